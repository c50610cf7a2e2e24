// Stand-in for the outside Android toolkit's stored user (not served by any registry): the user
// map and the login flag, kept in SharedPreferences across launches.
package com.android.app.page;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

final class UserStore {
    /** Preferences file of the user map: one string entry per key. */
    static final String USER_PREFS = "user_info";
    /** Preferences file of the login flag, boolean entry "login". */
    static final String LOGIN_PREFS = "login_state";

    private UserStore() {
    }

    static Map<String, String> getUserInfo(Context context) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs(context, USER_PREFS).getAll().entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }

    /** Replaces the stored map; null values are not kept. */
    static void setUserInfo(Context context, Map<String, String> map) {
        SharedPreferences.Editor editor = prefs(context, USER_PREFS).edit().clear();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    editor.putString(entry.getKey(), entry.getValue());
                }
            }
        }
        editor.apply();
    }

    static boolean isLogin(Context context) {
        return prefs(context, LOGIN_PREFS).getBoolean("login", false);
    }

    static void setLogin(Context context, boolean login) {
        prefs(context, LOGIN_PREFS).edit().putBoolean("login", login).apply();
    }

    private static SharedPreferences prefs(Context context, String name) {
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
