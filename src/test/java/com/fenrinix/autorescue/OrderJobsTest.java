/*
 * Drives the order screens through the app's own flow under Robolectric, logging in with a seeded
 * account that has nine orders. Each test starts from the home fragment hosted in `main`, then
 * opens `OrderSizerAty` (tabs, counts, date search) or `OrderCaseAty` (one order's details). The
 * tests check visible texts, adapter rows and the polylines drawn on the detail map. Helpers find
 * ViewPager pages by their fragment tag and read the map's lines by reflection. Waits go through
 * `AppFlow.waitFor`, and each screen a click starts is fetched with `AppFlow.next` from the
 * activity that launched it.
 */
package com.fenrinix.autorescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Handler;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.fenrinix.autorescue.bigimage.ImagePagerActivity;
import com.fenrinix.autorescue.home.HomeFgt;
import com.fenrinix.autorescue.order.OrderCaseAty;
import com.fenrinix.autorescue.order.OrderSizerAty;

import java.lang.reflect.Field;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Orders: OrderSizerAty (tabs, counts, date search) and OrderCaseAty (detail per status). */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Activity returned by the login; `home()` looks up the home fragment in its fragment manager,
     * and every test starts its navigation from it.
     */
    private FragmentActivity main;

    @Before
    public void setUp() throws Exception {
        // Setup runs in a fixed order: reset the app, place the device, log in, then dismiss the
        // update offer, so each test begins on the home screen.
        AppFlow.freshStart();
        AppFlow.deviceAt(39.90374, 116.397827);
        // 李娜 (orders 101-109, one in each status 1-8 and a refused one), past the update offer
        main = (FragmentActivity) AppFlow.logIn("13800000002", "222222");
        // The offer is declined with its negative button so the flow continues on the home screen
        // without the update.
        AppFlow.waitForOffer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The fragment may not exist yet, hence the null check; waiting until its `order1` total
        // reads "9" (the same total the statistics screen shows) means the orders have loaded
        // before a test acts.
        assertTrue(AppFlow.waitFor(() -> home() != null && "9".equals(text(home().requireView(), R.id.order1))));
    }

    // ---- OrderSizerAty --------------------------------------------------------------------------

    @Test
    public void tileOpensItsStatusTabAndEveryTabListsThatStatus() throws Exception {
        // This tile opens the list screen with tab 5 of the 9 already selected, and the count
        // strip stays hidden on this path.
        home().requireView().findViewById(R.id.rescue2).performClick();
        OrderSizerAty sizer = (OrderSizerAty) AppFlow.next(main);
        ViewPager vp = sizer.findViewById(R.id.vp);
        assertEquals(9, vp.getAdapter().getCount());
        assertEquals(5, vp.getCurrentItem());
        assertEquals("完成救援", vp.getAdapter().getPageTitle(5));
        assertEquals(View.GONE, sizer.findViewById(R.id.ll_order_count).getVisibility());
        // Walking from tab 8 down to 0 selects each page in turn so its fragment gets created;
        // `tabList` then waits for it. Tab 0 lists all nine orders, and every other tab lists
        // exactly one order whose "type" equals the tab index, e.g. tab 3 holds type "3".
        for (int tab = 8; tab >= 0; tab--) {
            vp.setCurrentItem(tab);
            ListView list = tabList(vp, tab);
            int expected = tab == 0 ? 9 : 1;
            // `expected` and `list` are effectively final, so the lambda can capture them.
            assertTrue("tab " + tab, AppFlow.waitFor(() -> list.getAdapter().getCount() == expected));
            if (tab > 0) {
                assertEquals(String.valueOf(tab), row(list, 0).get("type"));
            }
        }
        // the search bar's toggle
        View bar = sizer.findViewById(R.id.ll_search);
        assertEquals(View.GONE, bar.getVisibility());
        // The `tv_menu` label toggles the search bar: the first click shows it and relabels the
        // button, the second hides it and restores the label.
        AppFlow.click(sizer, R.id.tv_menu);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("收起", text(sizer.getWindow().getDecorView(), R.id.tv_menu));
        AppFlow.click(sizer, R.id.tv_menu);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("查询", text(sizer.getWindow().getDecorView(), R.id.tv_menu));
    }

    @Test
    public void statisticsShowTheCountsAndSearchADateRange() throws Exception {
        // The statistics link opens the same activity with its title, three totals and the search
        // bar already showing.
        home().requireView().findViewById(R.id.tv_ordersizer).performClick();
        OrderSizerAty sizer = (OrderSizerAty) AppFlow.next(main);
        View page = sizer.getWindow().getDecorView();
        assertEquals("订单统计筛选", text(page, R.id.tv_title));
        assertEquals("9", text(page, R.id.order1));
        assertEquals("4", text(page, R.id.order2));
        assertEquals("876.80", text(page, R.id.order3));
        assertEquals(View.VISIBLE, sizer.findViewById(R.id.ll_search).getVisibility());
        ViewPager vp = sizer.findViewById(R.id.vp);
        ListView all = tabList(vp, 0);
        // Waiting for all nine rows first means the later count of 3 comes from the search and not
        // from a load still in progress.
        assertTrue(AppFlow.waitFor(() -> all.getAdapter().getCount() == 9));

        // Search checks the start date first and then the end date, each with its own toast, so
        // search is clicked at each stage to see both messages.
        AppFlow.click(sizer, R.id.tv_search);
        assertEquals("请选择开始日期", ShadowToast.getTextOfLatestToast());
        // Months are passed 1-based here; `pickDate` converts them for the picker.
        pickDate(sizer, R.id.et_start, 2026, 11, 1);
        AppFlow.click(sizer, R.id.tv_search);
        assertEquals("请选择结束日期", ShadowToast.getTextOfLatestToast());
        pickDate(sizer, R.id.et_end, 2026, 12, 11);
        // The start field shows the day zero-padded to two digits.
        assertEquals("2026-11-01", text(page, R.id.et_start));
        AppFlow.click(sizer, R.id.tv_search);
        // The search result replaces the all-tab list's rows in place, and its three rows come
        // back in ascending id order.
        assertTrue(AppFlow.waitFor(() -> all.getAdapter().getCount() == 3));
        String[] ids = {"104", "105", "106"};
        for (int k = 0; k < ids.length; k++) {
            assertEquals(ids[k], row(all, k).get("id"));
        }
    }

    // ---- OrderCaseAty ---------------------------------------------------------------------------

    @Test
    public void dispatchedOrderShowsItsFieldsWithoutMap() throws Exception {
        // On the home list, position 1 is order 102, whose status 2 means dispatched but not yet
        // accepted by a driver.
        Activity detail = openHomeRow(1);   // 102, status 2
        View page = detail.getWindow().getDecorView();
        assertEquals("已派单", text(page, R.id.tv_orderState));
        assertEquals("杭州市上城区解放路118号", text(page, R.id.tv_site));
        // Without an accepting driver, the start site shows a placeholder and the distance shows
        // the ordered distance as "N.N 公里", with a space.
        assertEquals("救援师傅尚未接单，暂无", text(page, R.id.tvSiteStart));
        assertEquals("杭州市上城区秋涛北路356号4S店", text(page, R.id.tvSiteEnd));
        assertEquals("4.7 公里", text(page, R.id.tvAllKm));
        assertEquals("200.00", text(page, R.id.tv_price));
        assertEquals("事故救援", text(page, R.id.tv_rescue));
        assertEquals("中型拖车", text(page, R.id.tv_car_type));
        assertEquals("浙A8M209", text(page, R.id.tv_car_id));
        assertEquals("吴女士", text(page, R.id.tv_dr_name));
        assertEquals("BA2026003774", text(page, R.id.tvBaoAnNumber));
        assertEquals("陈师傅", text(page, R.id.tv_user_name));
        assertEquals(View.GONE, page.findViewById(R.id.mapView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_car_img).getVisibility());
        // The back arrow finishes the detail activity.
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void startedRescueDrawsTheTrailAddsItsKmAndFollowsTheReportedPosition() throws Exception {
        Activity detail = openHomeRow(2);   // 103, status 3: driver 33 on his way to the order site
        View page = detail.getWindow().getDecorView();
        MapView map = page.findViewById(R.id.mapView);
        assertTrue(AppFlow.waitFor(() -> !routes(map).isEmpty()));
        // The distance adds the ordered and driven kilometres: 6.4 + 4.1 = 10.50. It is printed
        // with two decimals and no space, unlike the status 2 and 4 formats.
        assertEquals("10.50公里", text(page, R.id.tvAllKm));   // 6.4 ordered + 4.1 driven
        // The first polyline starts at the driver's start point, passes through the trail points
        // and ends at the order site.
        List<LatLng> line = routes(map).get(0).getPoints();
        assertPoint(30.352, 120.117, line.get(0));              // where the driver set out
        assertTrue(passes(line, 30.33714, 120.12896));          // a trail point
        assertPoint(30.322, 120.142, line.get(line.size() - 1)); // the order site
        // the poll (after 5 s) routes from the driver's latest reported position
        assertTrue(AppFlow.waitFor(() -> routes(map).size() > 1));
        List<LatLng> polled = routes(map).get(routes(map).size() - 1).getPoints();
        assertPoint(30.305, 120.095, polled.get(0));
        assertPoint(30.322, 120.142, polled.get(polled.size() - 1));
        // the next poll (a tick as the timer posts it) routes the same way: the site is not added again
        ((Handler) ReflectionHelpers.getField(detail, "handler")).sendEmptyMessage(1234);
        assertTrue(AppFlow.waitFor(() -> routes(map).size() > 2));
        // Equal point counts show the endpoint list did not grow; had the site been appended
        // again, the new line would have one more point.
        assertEquals(polled.size(), routes(map).get(routes(map).size() - 1).getPoints().size());
    }

    @Test
    public void towingOrderRoutesToTheDestinationAndItsPhotosOpenThePager() throws Exception {
        // For status 4 the route runs from the pickup site to the destination.
        Activity detail = openHomeRow(3);   // 104, status 4
        View page = detail.getWindow().getDecorView();
        MapView map = page.findViewById(R.id.mapView);
        assertTrue(AppFlow.waitFor(() -> !routes(map).isEmpty()));
        List<LatLng> line = routes(map).get(0).getPoints();
        assertPoint(30.208, 120.21, line.get(0));
        assertPoint(30.299, 120.161, line.get(line.size() - 1));
        assertEquals("8.1 公里", text(page, R.id.tvAllKm));   // no km after the trail's "|"
        assertEquals(View.GONE, page.findViewById(R.id.shiguLinear).getVisibility());   // null photo lists
        assertEquals(View.GONE, page.findViewById(R.id.mddLinear).getVisibility());

        RecyclerView photos = page.findViewById(R.id.gvXianChangRecyclerView);
        // Measuring and laying out the RecyclerView makes its layout manager create child views;
        // without that, `findViewByPosition` has no view to return.
        layOut(photos);
        assertEquals(3, photos.getAdapter().getItemCount());
        photos.getLayoutManager().findViewByPosition(1).findViewById(R.id.imagePicView).performClick();
        Activity pager = AppFlow.next(detail);
        assertTrue(pager instanceof ImagePagerActivity);
        // The pager gets the full URL list and opens on the tapped index. Tapping position 1 gives
        // `urls.get(1)` and a current item of 1.
        List<String> urls = pager.getIntent().getStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS);
        assertEquals("http://rescue.example/uploads/seed/o104-xc2.png", urls.get(1));
        ViewPager vp = pager.findViewById(R.id.vp_image);
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals(1, vp.getCurrentItem());
    }

    @Test
    public void finishedRescueShowsThePhotoGroupsAndSignatures() throws Exception {
        // Status 5 shows three groups with their own adapters: signatures (2), accident photos (2)
        // and destination photos (1).
        Activity detail = openHomeRow(4);   // 105, status 5; the owner has not signed
        View page = detail.getWindow().getDecorView();
        assertEquals("完成救援", text(page, R.id.tv_orderState));
        assertEquals(View.VISIBLE, page.findViewById(R.id.signLinear).getVisibility());
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.signNameRecyclerView)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.shiGuRecyclerView)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.mudidiRecyclerView)).getAdapter().getItemCount());
        MapView map = page.findViewById(R.id.mapView);
        assertTrue(AppFlow.waitFor(() -> !routes(map).isEmpty()));
        List<LatLng> line = routes(map).get(0).getPoints();
        assertPoint(30.293, 119.99, line.get(0));
        assertPoint(30.306, 120.099, line.get(line.size() - 1));
    }

    @Test
    public void refusedOrderShowsTheRefusedTexts() throws Exception {
        // The refused order is the last row (position 8) of the all tab. Its type is "10", which
        // is outside the tab indexes 1–8, so it appears only in tab 0.
        home().requireView().findViewById(R.id.tv_ordersizer).performClick();
        OrderSizerAty sizer = (OrderSizerAty) AppFlow.next(main);
        ListView all = tabList(sizer.findViewById(R.id.vp), 0);
        assertTrue(AppFlow.waitFor(() -> all.getAdapter().getCount() == 9));
        assertEquals("10", row(all, 8).get("type"));
        // 104's trail comes after its row went on to 101: no route of 104 is drawn there
        MapView recycled = all.getAdapter().getView(0, all.getAdapter().getView(3, null, all), all).findViewById(R.id.map);
        MapView fresh = all.getAdapter().getView(3, null, all).findViewById(R.id.map);
        assertTrue(AppFlow.waitFor(() -> !routes(fresh).isEmpty()));
        assertTrue(routes(recycled).isEmpty());
        // 109 has no driver: a row that showed 108's driver shows none
        View reused = all.getAdapter().getView(8, all.getAdapter().getView(7, null, all), all);
        assertEquals("", text(reused, R.id.tv_car_name));
        assertEquals("", text(reused, R.id.tv_car_name_phone));
        // `performClick` on the row view fires the click listener the adapter set, so the detail
        // that opens is for the order bound last, 109.
        reused.performClick();
        View page = AppFlow.next(sizer).getWindow().getDecorView();
        // made at 22:10 in China (14:10 UTC): an afternoon time reads as one, on the 24-hour clock
        String made = Instant.ofEpochSecond(Long.parseLong(row(all, 8).get("create_time")))
                .atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        assertEquals(made, text(page, R.id.tv_start_time));
        assertEquals("已拒单", text(page, R.id.tv_orderState));
        assertEquals("已拒单,暂无", text(page, R.id.tvSiteStart));
        assertEquals("已拒单，暂无", text(page, R.id.tvAllKm));
        assertEquals(View.GONE, page.findViewById(R.id.mapView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.mddLinear).getVisibility());
    }

    // ---- helpers --------------------------------------------------------------------------------

    private HomeFgt home() {
        // The home fragment is added under its class name as the tag; this returns null until it
        // is attached.
        return (HomeFgt) main.getSupportFragmentManager().findFragmentByTag(HomeFgt.class.getName());
    }

    /** Taps the home list's row (newest first) and returns the OrderCaseAty it opened. */
    private Activity openHomeRow(int position) throws Exception {
        ListView list = home().requireView().findViewById(R.id.lv);
        // Waits until an adapter is set and the home list shows its 8 rows.
        assertTrue(AppFlow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8));
        // A detached row built with a null convertView is clicked directly, which relies on the
        // row's own click listener and not on the ListView's item-click callback.
        list.getAdapter().getView(position, null, list).performClick();
        Activity detail = AppFlow.next(main);
        assertTrue(detail instanceof OrderCaseAty);
        return detail;
    }

    /**
     * The ViewPager's context is the hosting activity; the method waits until the page fragment
     * has a view, then returns that page's `lv` list.
     */
    private static ListView tabList(ViewPager vp, int tab) throws InterruptedException {
        FragmentActivity sizer = (FragmentActivity) vp.getContext();
        assertTrue(AppFlow.waitFor(() -> tabView(sizer, vp, tab) != null));
        return tabView(sizer, vp, tab).findViewById(R.id.lv);
    }

    private static View tabView(FragmentActivity sizer, ViewPager vp, int tab) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". A page not
        // yet created has no fragment, and a fragment without a view also yields null.
        androidx.fragment.app.Fragment f = sizer.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + vp.getId() + ":" + tab);
        return f == null ? null : f.getView();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return (Map<String, String>) adapter.getItem(position);
    }

    /**
     * Clicking the field opens a DatePickerDialog, taken as the latest dialog. The 1-based month
     * is lowered by one for `updateDate`, and the positive button commits the date before
     * `AppFlow.idle` runs.
     */
    private static void pickDate(Activity sizer, int field, int year, int month, int day) {
        AppFlow.click(sizer, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
    }

    /** The route lines on the stand-in map, oldest first. */
    @SuppressWarnings("unchecked")
    private static List<Polyline> routes(MapView map) {
        try {
            // The map's line list is reached through the declared field "polylines" on `AMap`. A
            // missing field or a failed access becomes an AssertionError, which fails the test.
            Field lines = AMap.class.getDeclaredField("polylines");
            lines.setAccessible(true);
            return (List<Polyline>) lines.get(map.getMap());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void assertPoint(double lat, double lng, LatLng p) {
        // A tolerance of 1e-6 degrees is about a tenth of a metre of latitude.
        assertEquals(lat, p.latitude, 1e-6);
        assertEquals(lng, p.longitude, 1e-6);
    }

    /**
     * Linear scan that returns true at the first point within 1e-6 on both axes; an empty line
     * gives false.
     */
    private static boolean passes(List<LatLng> line, double lat, double lng) {
        for (LatLng p : line) {
            if (Math.abs(p.latitude - lat) < 1e-6 && Math.abs(p.longitude - lng) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    private static void layOut(View view) {
        // Exactly 1080 px wide and at most 2000 px tall; `layout` then uses the measured height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    private static String text(View root, int id) {
        // Assumes the id names a TextView under `root`.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
