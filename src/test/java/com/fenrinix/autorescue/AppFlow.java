package com.fenrinix.autorescue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Joins the screens as the app does: launches, taps, waits for the server's answers on the main looper. */
final class AppFlow {

    private AppFlow() {
    }

    /** The stand-in server with fresh seed data, and every permission the manifest asks for granted. */
    static void freshStart() throws Exception {
        StubServer.start();
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // FileProvider keeps its roots in a static cache, which would still name an earlier test's folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The device's location fix, as its GPS would report it. */
    static void deviceAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Launches the manifest's launcher activity as the app is launched. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that {@code from} asked for last, or fails if it asked for none. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        return start(intent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network answers arrive on it), at most 10 s. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    static boolean waitForToast(String text) throws InterruptedException {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** MainAty's offer of a newer version while it shows, else null. */
    static AlertDialog offer() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        boolean isOffer = dialog != null && dialog.isShowing()
                && "存在新版本是否下载安装?".equals(String.valueOf(shadowOf(dialog).getMessage()));
        return isOffer ? dialog : null;
    }

    /** Waits for MainAty's offer of a newer version (the loading dialog before it is an AlertDialog too). */
    static AlertDialog waitForOffer() throws InterruptedException {
        if (!waitFor(() -> offer() != null)) {
            throw new AssertionError("no update offer");
        }
        return offer();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** Logs in at the launcher screen and returns the screen the login opened (MainAty for a bound user). */
    static Activity logIn(String mobile, String password) throws Exception {
        Activity login = launch();
        type(login, R.id.et_user, mobile);
        type(login, R.id.et_pwd, password);
        click(login, R.id.bt_login);
        if (!waitFor(() -> shadowOf(login).peekNextStartedActivity() != null)) {
            throw new AssertionError("login opened nothing; toast: " + ShadowToast.getTextOfLatestToast());
        }
        return next(login);
    }
}
