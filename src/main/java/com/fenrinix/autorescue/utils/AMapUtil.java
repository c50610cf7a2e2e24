package com.fenrinix.autorescue.utils;

import java.util.Locale;

/**
 * Text helpers for map results.
 */
public class AMapUtil {
    /** True for null, "" and whitespace only. */
    public static boolean IsEmptyOrNullString(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** "850米" below a kilometre, "12.3公里" from there on. */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter < 1000) {
            return lenMeter + "米";
        }
        return String.format(Locale.CHINA, "%.1f公里", lenMeter / 1000f);
    }

    /** "2小时5分钟", "25分钟" or "40秒". */
    public static String getFriendlyTime(int second) {
        if (second >= 3600) {
            return (second / 3600) + "小时" + (second % 3600 / 60) + "分钟";
        }
        if (second >= 60) {
            return (second / 60) + "分钟";
        }
        return second + "秒";
    }

    /**
     * The distance in kilometres as a plain number with two decimals, e.g. 14500 -> "14.50": the
     * order's "dis", which the order page shows with " 公里" after it and adds to with parseFloat.
     */
    public static String getFriendlyLength_juli(int lenMeter) {
        return String.format(Locale.CHINA, "%.2f", lenMeter / 1000f);
    }
}
