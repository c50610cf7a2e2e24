package com.fenrinix.autorescue.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, and AMap search error codes turned into a readable message.
 */
public class ToastUtil {

    public static void show(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the message for an AMap search result code (1000 = success).
     */
    public static void showerror(Context context, int rCode) {
        show(context, errorText(rCode));
    }

    private static String errorText(int rCode) {
        switch (rCode) {
            case 1001:
                return "开发者签名未通过";
            case 1002:
                return "用户Key不正确或过期";
            case 1003:
                return "没有权限使用相应的服务";
            case 1008:
                return "MD5安全码未通过验证";
            case 1012:
                return "权限不足，服务请求被拒绝";
            case 1100:
            case 1101:
                return "服务响应错误";
            case 1102:
            case 1103:
                return "服务请求超时";
            case 1200:
            case 1201:
                return "请求参数非法";
            case 1802:
                return "连接超时";
            case 1804:
            case 1806:
                return "网络连接失败，请检查网络";
            default:
                return "查询失败：" + rCode;
        }
    }
}
