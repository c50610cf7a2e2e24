// Stand-in for the outside Android toolkit's date helper (not served by any registry).
package com.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Formats a Unix time in seconds (as text) with the pattern, in the device's time zone.
     * Text that is no number gives "".
     */
    public static String parseFromTimestamp(String seconds, String pattern) {
        long value;
        try {
            value = Long.parseLong(seconds.trim());
        } catch (RuntimeException e) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(value * 1000L));
    }
}
