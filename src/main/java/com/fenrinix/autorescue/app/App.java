package com.fenrinix.autorescue.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. Gives its context to helpers without one, and keeps the pages that register with add(), so exit() can close them all.
 */
public class App extends Application {

    private static final List<Activity> ACTIVITIES = new ArrayList<>();
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /** The application context (FileUtils' picture files). */
    public static Context getContext() {
        return context;
    }

    /** Registers a page; pages already destroyed are dropped. */
    public static void add(Activity activity) {
        ACTIVITIES.removeIf(Activity::isDestroyed);
        if (!ACTIVITIES.contains(activity)) {
            ACTIVITIES.add(activity);
        }
    }

    /** Finishes every registered page. The process keeps running. */
    public static void exit() {
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        ACTIVITIES.clear();
    }
}
