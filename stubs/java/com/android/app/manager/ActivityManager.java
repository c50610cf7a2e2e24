// Stand-in for the outside Android toolkit's activity stack (not served by any registry): every
// BaseActivity is kept here from onCreate to onDestroy.
package com.android.app.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class ActivityManager {
    private static final ActivityManager INSTANCE = new ActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open page of the toolkit. */
    public void removeAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
