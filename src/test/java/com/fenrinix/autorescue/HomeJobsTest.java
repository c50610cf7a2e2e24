/*
 * Robolectric tests of what follows login: MainAty's version check and update download, the bottom
 * tabs, HomeFgt's role-dependent page, and HomeSubordinateAty with the order pages it opens. Each
 * test starts from AppFlow.freshStart with a GPS fix set by deviceAt. It then logs in through the
 * launcher and idles or polls the main looper until server answers show. The update path is played
 * out by hand. The test accepts the offer, writes a small file where the download was to go,
 * registers package info for that file with the shadow package manager and broadcasts
 * ACTION_DOWNLOAD_COMPLETE. It then checks which settings or installer activity MainAty starts for
 * a result. Helpers at the end find the home fragment, the visible tab page and one ViewPager
 * tab's list.
 */
package com.fenrinix.autorescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenrinix.autorescue.home.HomeAddOrderFgt;
import com.fenrinix.autorescue.home.HomeFgt;
import com.fenrinix.autorescue.home.HomeSubordinateAty;
import com.fenrinix.autorescue.mine.MineAmendAty;
import com.fenrinix.autorescue.mine.MineFgt;
import com.fenrinix.autorescue.mine.MineMsgFgt;
import com.fenrinix.autorescue.order.OrderCaseAty;
import com.fenrinix.autorescue.order.OrderSizerAty;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Main screen and home: MainAty's start, HomeFgt, HomeSubordinateAty. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The Robolectric application, used for shared preferences, the package manager,
     * DownloadManager and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test starts with fresh server data, granted permissions and a known last GPS fix, which
     * MainAty stores on start.
     */
    @Before
    public void setUp() throws Exception {
        AppFlow.freshStart();
        // the device's fix: at 天安门广场 of the stand-in places
        AppFlow.deviceAt(39.90374, 116.397827);
    }

    // ---- MainAty's start ------------------------------------------------------------------------

    @Test
    public void upToDateStartStoresTheFixAndShowsHome() throws Exception {
        // With the installed versionCode raised to 2 no update offer shows, and MainAty goes
        // straight on to home.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        FragmentActivity main = (FragmentActivity) AppFlow.logIn("13800000002", "222222");
        assertTrue(AppFlow.waitFor(() -> home(main) != null));
        assertNull(AppFlow.offer());
        // MainAty stores the fix in user_info as strings, with the address found for that point.
        Map<String, ?> user = app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getAll();
        assertEquals("39.90374", user.get("latitude"));
        assertEquals("116.397827", user.get("longitude"));
        assertEquals("北京市东城区东长安街", user.get("address"));
    }

    @Test
    public void newerVersionIsOfferedAndCancelGoesOnToHome() throws Exception {
        FragmentActivity main = (FragmentActivity) AppFlow.logIn("13800000002", "222222");
        // While the offer shows, the home fragment is not added yet. Cancelling lets the start go
        // on, and the fix is stored as before.
        AlertDialog offer = AppFlow.waitForOffer();
        assertNull(home(main));
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppFlow.waitFor(() -> home(main) != null));
        assertEquals("39.90374", app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getAll().get("latitude"));
    }

    @Test
    public void downloadEnqueuesTheUpdateAndAForeignFileIsNotInstalled() throws Exception {
        Activity main = AppFlow.logIn("13800000002", "222222");
        DownloadManager.Request request = download();
        // The download's URI and title come from the server's version answer.
        assertEquals("http://server.example/uploads/app/autorescue-1.1.0.apk", shadowOf(request).getUri().toString());
        assertEquals("1.1.0", shadowOf(request).getTitle().toString());
        // An archive naming another package starts no install.
        complete(request, "other.package");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void ownUpdateIsOfferedForInstallAndTheReturnGoesOnToHome() throws Exception {
        FragmentActivity main = (FragmentActivity) AppFlow.logIn("13800000002", "222222");
        // A finished download of this app's own package first opens the unknown-sources settings
        // screen, started for a result.
        complete(download(), app.getPackageName());
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        // RESULT_OK from settings makes MainAty start the installer: a VIEW intent for an apk
        // type, with a URI from the app's FileProvider.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult install = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        assertEquals(app.getPackageName() + ".FileProvider", install.intent.getData().getAuthority());
        // Home stays absent while the installer is open; even a cancelled install goes on to home.
        assertNull(home(main));
        shadowOf(main).receiveResult(install.intent, Activity.RESULT_CANCELED, null);
        assertTrue(AppFlow.waitFor(() -> home(main) != null));
    }

    @Test
    public void cancelledDownloadIsNotInstalled() throws Exception {
        Activity main = AppFlow.logIn("13800000002", "222222");
        // The id is read before removal, so the broadcast below still names the removed download.
        long id = shadowOf(download()).getId();
        ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).remove(id);   // ends with no downloaded file
        // A completion broadcast for a removed download finds no file, and no activity starts.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppFlow.idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void onAndroid7TheInstallerMayReadTheUpdate() throws Exception {
        Activity main = AppFlow.logIn("13800000002", "222222");
        DownloadManager.Request request = download();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static, so it is forced to 25 only around complete() and restored in finally
        // for the later tests in this process.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            complete(request, app.getPackageName());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent install = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(app.getPackageName() + ".FileProvider", install.getData().getAuthority());
        // At this level the install intent must carry FLAG_GRANT_READ_URI_PERMISSION so the
        // installer can read the FileProvider URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void refusedPermissionsShowTheToast() throws Exception {
        Activity login = AppFlow.launch();
        AppFlow.type(login, R.id.et_user, "13800000002");
        AppFlow.type(login, R.id.et_pwd, "222222");
        AppFlow.click(login, R.id.bt_login);
        assertTrue(AppFlow.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        // The permission is denied after login but before MainAty is created, so MainAty's own
        // request finds it refused.
        shadowOf(app).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        Activity main = AppFlow.next(login);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // Robolectric doesn't answer permission requests, so the denial is delivered by hand with
        // the request code and permissions MainAty asked for.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您手机没有定位权限！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottomTabsSwitchPages() throws Exception {
        FragmentActivity main = (FragmentActivity) startedMain("13800000002", "222222");
        // pages[k] is the fragment expected after clicking tabs[k]. Home comes last, to check
        // switching back.
        Class<?>[] pages = {HomeAddOrderFgt.class, MineMsgFgt.class, MineFgt.class, HomeFgt.class};
        int[] tabs = {R.id.rb_addindent, R.id.rb_mymsg, R.id.rb_mine, R.id.rb_homepage};
        for (int k = 0; k < tabs.length; k++) {
            AppFlow.click(main, tabs[k]);
            // visible returns the first fragment that isn't hidden, which relies on the tabs
            // hiding the pages they leave.
            Fragment shown = visible(main);
            assertNotNull(shown);
            assertEquals(pages[k], shown.getClass());
        }
    }

    // ---- HomeFgt --------------------------------------------------------------------------------

    @Test
    public void managerHomeShowsRoleTotalsBadgesAndSubordinates() throws Exception {
        FragmentActivity main = (FragmentActivity) startedMain("13800000001", "123456");
        View page = home(main).requireView();
        // Name and totals arrive from a server answer, so the name is polled before the rest is
        // read.
        assertTrue(AppFlow.waitFor(() -> "王建国".equals(text(page, R.id.tv_name))));
        assertEquals("客户经理", text(page, R.id.tv_nameType));
        assertEquals("4", text(page, R.id.order1));
        assertEquals("2", text(page, R.id.order2));
        // The money total is shown with ¥ and two decimals.
        assertEquals("¥ 449.60", text(page, R.id.order3));
        int[] badges = {R.id.order4, R.id.order5, R.id.order6, R.id.order7, R.id.order8, R.id.order9, R.id.order10, R.id.order11};
        String[] counts = {"0", "1", "0", "1", "0", "1", "1", "0"};
        for (int k = 0; k < badges.length; k++) {
            TextView badge = page.findViewById(badges[k]);
            // A zero count hides its badge; any other count shows the number.
            assertEquals(counts[k].equals("0") ? View.GONE : View.VISIBLE, badge.getVisibility());
            if (!counts[k].equals("0")) {
                assertEquals(counts[k], badge.getText().toString());
            }
        }
        RecyclerView strip = page.findViewById(R.id.rv);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.text_xiashu).getVisibility());
        // A manager sees the subordinate strip and its heading; this account has two subordinates.
        assertEquals(2, strip.getAdapter().getItemCount());
    }

    @Test
    public void userHomeHidesTheStripAndRefusedOrders() throws Exception {
        FragmentActivity main = (FragmentActivity) startedMain("13800000002", "222222");
        View page = home(main).requireView();
        ListView list = page.findViewById(R.id.lv);
        // The list is polled on its own, since its rows and the name fill in separately.
        assertTrue(AppFlow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8));
        assertTrue(AppFlow.waitFor(() -> "李娜".equals(text(page, R.id.tv_name))));
        assertEquals("用户服务", text(page, R.id.tv_nameType));
        // For a plain user the strip and its heading are GONE.
        assertEquals(View.GONE, page.findViewById(R.id.rv).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.text_xiashu).getVisibility());
        // None of the eight rows has type "10", so this user's list leaves out orders of that
        // type.
        for (int k = 0; k < 8; k++) {
            assertFalse("10".equals(((Map<?, ?>) list.getAdapter().getItem(k)).get("type")));
        }
    }

    @Test
    public void homeTilesIconsAndRowsOpenTheirPages() throws Exception {
        FragmentActivity main = (FragmentActivity) startedMain("13800000002", "222222");
        View page = home(main).requireView();
        // Waiting for order1 to read 9 makes sure the summary arrived; the statistics extras below
        // rely on it.
        assertTrue(AppFlow.waitFor(() -> "9".equals(text(page, R.id.order1))));
        int[] tiles = {R.id.iv_sendOrder, R.id.iv_Ordering, R.id.iv_accept, R.id.rescue1, R.id.rescue2, R.id.rescue3, R.id.rescue4, R.id.rescue5};
        // Tile k opens OrderSizerAty with order_type k + 1: 1 for iv_sendOrder through 8 for
        // rescue5.
        for (int k = 0; k < tiles.length; k++) {
            page.findViewById(tiles[k]).performClick();
            Intent sizer = shadowOf(main).getNextStartedActivity();
            assertEquals(OrderSizerAty.class.getName(), sizer.getComponent().getClassName());
            assertEquals(k + 1, sizer.getIntExtra("order_type", -1));
        }
        // tv_ordersizer opens statistics with order_type 0 and the three totals as strings o1 to
        // o3.
        page.findViewById(R.id.tv_ordersizer).performClick();
        Intent stats = shadowOf(main).getNextStartedActivity();
        assertEquals(0, stats.getIntExtra("order_type", -1));
        assertEquals("9", stats.getStringExtra("o1"));
        assertEquals("4", stats.getStringExtra("o2"));
        assertEquals("876.80", stats.getStringExtra("o3"));
        page.findViewById(R.id.tv_set).performClick();
        assertEquals(MineAmendAty.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ListView list = page.findViewById(R.id.lv);
        assertTrue(AppFlow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8));
        // row 0 (101) has no driver: a row that showed 102's driver shows none, and no row shows a map
        View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals("", text(row, R.id.tv_car_name));
        assertEquals("", text(row, R.id.tv_car_name_phone));
        assertEquals(View.GONE, row.findViewById(R.id.map).getVisibility());
        // A row click opens that order in OrderCaseAty.
        row.performClick();
        Activity detail = AppFlow.next(main);
        assertTrue(detail instanceof OrderCaseAty);
    }

    // ---- HomeSubordinateAty ---------------------------------------------------------------------

    @Test
    public void subordinatePageShowsThatUsersCountersAndOpensTilesForThem() throws Exception {
        FragmentActivity main = (FragmentActivity) startedMain("13800000001", "123456");
        RecyclerView strip = home(main).requireView().findViewById(R.id.rv);
        assertTrue(AppFlow.waitFor(() -> strip.getAdapter().getItemCount() == 2));
        // A RecyclerView lays out no children until it is measured and laid out, so the strip is
        // sized by hand before position 0 is fetched.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        strip.layout(0, 0, 1080, 400);
        View first = strip.getLayoutManager().findViewByPosition(0);
        assertEquals("李娜", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        first.performClick();
        Activity sub = AppFlow.next(main);
        assertTrue(sub instanceof HomeSubordinateAty);
        // The subordinate page shows the chosen user's name, then that user's total of 9 once the
        // summary arrives.
        assertEquals("李娜", text(sub.getWindow().getDecorView(), R.id.tv_name));
        assertTrue(AppFlow.waitFor(() -> "9".equals(text(sub.getWindow().getDecorView(), R.id.order1))));
        ListView list = sub.findViewById(R.id.lv);
        assertEquals(9, list.getAdapter().getCount());
        AppFlow.click(sub, R.id.rescue2);
        Intent sizer = shadowOf(sub).getNextStartedActivity();
        // rescue2 gives order_type 5 as on the home page, and the subordinate's id goes along as
        // sonId.
        assertEquals(5, sizer.getIntExtra("order_type", -1));
        assertEquals("2", sizer.getStringExtra("sonId"));
        // its 完成救援 tab lists 李娜's order (王建国 has none in that status)
        FragmentActivity orders = (FragmentActivity) AppFlow.start(sizer);
        ViewPager vp = orders.findViewById(R.id.vp);
        // Tab 5 of the pager lists that order_type; tabList stays null until the pager has created
        // that page.
        assertTrue(AppFlow.waitFor(() -> tabList(orders, vp, 5) != null && tabList(orders, vp, 5).getAdapter().getCount() == 1));
        assertEquals("105", ((Map<?, ?>) tabList(orders, vp, 5).getAdapter().getItem(0)).get("id"));

        // her statistics open on 全部 with her counts, and a date search lists her orders (王建国 has 116, 117)
        AppFlow.click(sub, R.id.tv_ordersizer);
        FragmentActivity stats = (FragmentActivity) AppFlow.next(sub);
        // Statistics open on tab 0 with the count header shown and this user's counts.
        assertEquals(View.VISIBLE, stats.findViewById(R.id.ll_order_count).getVisibility());
        assertEquals("9", text(stats.getWindow().getDecorView(), R.id.order1));
        ViewPager statsVp = stats.findViewById(R.id.vp);
        assertEquals(0, statsVp.getCurrentItem());
        assertTrue(AppFlow.waitFor(() -> tabList(stats, statsVp, 0) != null && tabList(stats, statsVp, 0).getAdapter().getCount() == 9));
        ((TextView) stats.findViewById(R.id.et_start)).setText("2026-11-01");
        ((TextView) stats.findViewById(R.id.et_end)).setText("2026-12-11");
        AppFlow.click(stats, R.id.tv_search);
        ListView found = tabList(stats, statsVp, 0);
        // A count other than 9 shows that the search answer replaced the unfiltered list; the date
        // range leaves three orders.
        assertTrue(AppFlow.waitFor(() -> found.getAdapter().getCount() != 9));
        assertEquals(3, found.getAdapter().getCount());
        assertEquals("104", ((Map<?, ?>) found.getAdapter().getItem(0)).get("id"));
    }

    @Test
    public void statisticsTilesWaitForTheSummary() throws Exception {
        // the server refuses the summary (no such user): the statistics tile opens nothing
        Activity sub = AppFlow.start(new Intent(app, HomeSubordinateAty.class).putExtra("id", "99"));
        // The server's refusal shows as a toast, and with no totals received tv_ordersizer opens
        // nothing.
        assertTrue(AppFlow.waitForToast("用户不存在"));
        AppFlow.click(sub, R.id.tv_ordersizer);
        assertNull(shadowOf(sub).getNextStartedActivity());
        FragmentActivity main = (FragmentActivity) AppFlow.logIn("13800000002", "222222");
        // The stored uid becomes an unknown one before the offer is cancelled and home loads, so
        // the home page's summary fails the same way.
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("uid", "99").commit();
        AppFlow.waitForOffer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppFlow.waitFor(() -> home(main) != null && home(main).getView() != null));
        home(main).requireView().findViewById(R.id.tv_ordersizer).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** Logs in and goes past the update offer (cancel) to the home page. */
    private Activity startedMain(String mobile, String password) throws Exception {
        FragmentActivity main = (FragmentActivity) AppFlow.logIn(mobile, password);
        AppFlow.waitForOffer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A non-null view means the fragment's layout exists, which tests need before finding
        // views in it.
        assertTrue(AppFlow.waitFor(() -> home(main) != null && home(main).getView() != null));
        return main;
    }

    /** Accepts the update offer and returns the one download it enqueued. */
    private DownloadManager.Request download() throws Exception {
        // as on a device, the public Downloads folder lies in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Accepting the offer enqueues the download; idling runs the click's work.
        AppFlow.waitForOffer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request must be queued; the id in the first cursor row finds its shadow
        // request.
        assertEquals(1, shadowOf(manager).getRequestCount());
        Cursor queued = manager.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        return shadowOf(manager).getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID)));
    }

    /** Finishes the download with an apk of that package, signed as the installed app, and says so. */
    private void complete(DownloadManager.Request request, String packageName) throws Exception {
        // A few bytes make the destination file exist. The archive's package info is registered
        // separately below.
        File file = new File(shadowOf(request).getDestination().getPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("apk".getBytes(StandardCharsets.UTF_8));
        }
        // One Signature array is given to both the installed app and the archive, so any check
        // comparing them finds a match.
        Signature[] signed = {new Signature("30820122")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signed;
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = signed;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), archive);
        // Status SUCCESSFUL plus a broadcast naming the request id is what a finished download
        // sends.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        AppFlow.idle();
    }

    /**
     * HomeFgt is found by its class name as tag; null until MainAty adds it.
     */
    private static HomeFgt home(FragmentActivity main) {
        return (HomeFgt) main.getSupportFragmentManager().findFragmentByTag(HomeFgt.class.getName());
    }

    private static Fragment visible(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private static ListView tabList(FragmentActivity sizer, ViewPager vp, int tab) {
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so a tab's
        // fragment is found without the adapter.
        Fragment page = sizer.getSupportFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":" + tab);
        // null while the page or its view doesn't exist yet, so callers poll it.
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.lv);
    }

    /**
     * The current text of a TextView under root, which may be a page's view, a list row or a
     * window's decor view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
