// Stand-in for the outside Android toolkit's run-time permission check (not served by any
// registry): the part shared by BaseActivity and BaseFragment.
package com.android.app.page;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Permissions {
    /** Request code of checkRunTimePermissions (lower 16 bits, as FragmentActivity demands). */
    static final int REQUEST_CODE = 0x2F01;

    private Permissions() {
    }

    /** The permissions not granted yet. */
    static String[] missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /** Results for permissions that were all granted already. */
    static int[] allGranted(String[] permissions) {
        int[] results = new int[permissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        return results;
    }

    /** True when the request was answered and every permission granted. */
    static boolean granted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
