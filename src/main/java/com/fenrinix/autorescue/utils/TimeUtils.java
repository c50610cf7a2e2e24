package com.fenrinix.autorescue.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Formats a server time stamp. Callers pass create_time as sent: Unix seconds.
     */
    public static String longTimeToString(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
    }
}
