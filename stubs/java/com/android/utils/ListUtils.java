// Stand-in for the outside Android toolkit's list helper (not served by any registry).
package com.android.utils;

import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    /** The list's size; 0 for null. */
    public static int getSize(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
