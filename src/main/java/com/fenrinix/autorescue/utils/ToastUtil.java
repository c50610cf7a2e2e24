package com.fenrinix.autorescue.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, and AMap search error codes.
 */
public class ToastUtil {

    public static void show(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /** Shows the AMap search result code that was not success (1000). */
    public static void showerror(Context context, int rCode) {
        show(context, "查询失败：" + rCode);
    }
}
