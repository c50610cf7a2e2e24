/*
 * Robolectric tests of the new-order form (HomeAddOrderFgt) in MainAty. They cover the price
 * worked out from the distance and company rules, the submit checks and their order, camera and
 * album photos with upload and delete, and the place picker PoiKeywordSearchActivity with its
 * search tips and map taps. openNewOrderTab() must run first in every test, because it sets
 * controller, main and fgt, which every form helper uses. pick() moves the device with
 * AppFlow.deviceAt, pauses MainAty while the picker is open, hands back the result and resumes
 * MainAty. Fields of the fragment and AMap's marker list are read by reflection.
 */
package com.fenrinix.autorescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.Manifest;
import android.content.ClipData;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.LatLng;
import com.fenrinix.autorescue.adapter.MainListAdapter;
import com.fenrinix.autorescue.home.HomeAddOrderFgt;
import com.fenrinix.autorescue.home.HomeFgt;
import com.fenrinix.autorescue.home.PoiKeywordSearchActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The new-order tab of MainAty, from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewOrderJobsTest {

    /**
     * Each pair is {latitude, longitude}, read as [0] and [1] by deviceAt and pick().
     */
    private static final double[] TIANANMEN = {39.90374, 116.397827};
    private static final double[] AIRPORT = {40.08011, 116.60399};

    /**
     * Kept so that pick() can pause and resume MainAty around the picker, as a real switch between
     * activities would.
     */
    private ActivityController<MainAty> controller;
    private MainAty main;
    private HomeAddOrderFgt fgt;

    @Before
    public void setUp() throws Exception {
        AppFlow.freshStart();
        // Every test starts with the device at TIANANMEN, so a picker opened without pick()
        // centres there.
        AppFlow.deviceAt(TIANANMEN[0], TIANANMEN[1]);
    }

    @Test
    public void newOrderIsPricedSubmittedAndListedAtHome() throws Exception {
        openNewOrderTab("13800000002", "222222");
        // The titles must match exactly and in order, because select() later relies on their
        // positions.
        assertSpinner(R.id.rescueTapeSpinner, "一般救援", "事故救援", "故障拖车", "搭电换胎", "困境救援");
        assertSpinner(R.id.carTapeSpinner, "小型拖车", "中型拖车", "大型拖车", "平板拖车");

        // The start is picked first, at AIRPORT with code 1, so the form asks for the destination
        // before any price.
        Intent start = pick(R.id.location, AIRPORT, 1, "自己所在地");
        assertEquals("请选择目的地", ShadowToast.getTextOfLatestToast());
        Intent end = pick(R.id.location_end, TIANANMEN, 2, "目的地");
        LatLng from = start.getParcelableExtra("latlng");
        LatLng to = end.getParcelableExtra("latlng");
        assertEquals(start.getStringExtra("address"), text(R.id.location));
        assertEquals(end.getStringExtra("address"), text(R.id.location_end));
        // company rules of the seed: begin 200 up to 10 km, 8 per km beyond
        float km = Float.parseFloat(String.format(Locale.CHINA, "%.2f", AMapUtils.calculateLineDistance(from, to) / 1000));
        assertTrue(km > 10);
        assertEquals(String.format(Locale.CHINA, "%.2f", 200 + (km - 10) * 8), text(R.id.et_baojia));

        // Positions 1 and 3 are the rescue type and tow type that the listed row must later report
        // as jyid and typeid.
        select(R.id.rescueTapeSpinner, 1);
        select(R.id.carTapeSpinner, 3);
        fillOwner();
        AppFlow.type(main, R.id.et_crane_price, "150");
        // Overwriting the computed price shows that the submitted price is the typed one.
        AppFlow.type(main, R.id.et_baojia, "480.00");   // the computed price can still be edited
        AppFlow.type(main, R.id.etBeiZhu, "后轮抱死");
        AppFlow.click(main, R.id.bt_commit);
        assertTrue(AppFlow.waitForToast("添加成功"));

        Fragment home = main.getSupportFragmentManager().findFragmentByTag(HomeFgt.class.getName());
        assertTrue(home.isVisible());
        // After a successful submit the home fragment is shown and the form is hidden, not
        // removed, so fgt stays valid.
        assertTrue(fgt.isHidden());
        MainListAdapter list = (MainListAdapter) ((ListView) main.findViewById(R.id.lv)).getAdapter();
        // The new order must come first in the home list, identified by its plate.
        assertTrue(AppFlow.waitFor(() -> list.getCount() > 0 && "浙A12345".equals(list.getItem(0).get("license"))));
        Map<String, String> row = list.getItem(0);
        assertEquals(start.getStringExtra("address"), row.get("site"));
        assertEquals(end.getStringExtra("address"), row.get("mdd_site"));
        assertEquals("张三", row.get("username"));
        assertEquals("13912345678", row.get("mobile"));
        assertEquals("480.00", row.get("price"));
        assertEquals("事故救援", row.get("jyid"));
        assertEquals("平板拖车", row.get("typeid"));
        assertEquals("BA2026001", row.get("bao_number"));
        assertEquals("后轮抱死", row.get("remark"));
        // The coordinates are sent as the plain String.valueOf of the picked LatLng values.
        assertEquals(String.valueOf(from.latitude), row.get("dimensionality"));
        assertEquals(String.valueOf(to.longitude), row.get("mdd_longitude"));
        assertEquals(field("juli"), row.get("mileage"));   // the driving distance (route searched on resume), sent as dis
        // The home counters must show the values the server reports after the new order.
        assertTrue(AppFlow.waitFor(() -> "10".equals(text(R.id.order1)) && "2".equals(text(R.id.order4))));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_homepage)).isChecked());
        // The home radio button being checked shows the tab bar switched along with the fragment;
        // tapping the new-order tab must then show the same hidden form again.
        AppFlow.click(main, R.id.rb_addindent);   // the tab bar follows, so the form opens again
        assertTrue(fgt.isVisible());
    }

    /** A user whose company has no pricing rules is asked to type the price. */
    @Test
    public void withoutCompanyRulesThePriceIsTypedByHand() throws Exception {
        // This user's company has no pricing rules.
        openNewOrderTab("13800000005", "555555");
        pick(R.id.location, TIANANMEN, 1, "自己所在地");
        pick(R.id.location_end, AIRPORT, 2, "目的地");
        // With both places picked but no rules, the form toasts and leaves the price empty.
        assertEquals("您暂无公司信息，请手动输入价格", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.et_baojia));
    }

    /** Each check stops the submit with its own toast, in this order; the crane switch drops its check. */
    @Test
    public void checksRunInOrderAndCraneSwitchHidesItsPrice() throws Exception {
        openNewOrderTab("13800000002", "222222");
        // Nothing is filled yet, so the plate is the first check.
        submitExpecting("请填写车牌号!!");
        AppFlow.type(main, R.id.et_license, "浙A12345");
        submitExpecting("请填写车主姓名");
        AppFlow.type(main, R.id.et_username, "张三");
        submitExpecting("请填写车主电话号码");
        AppFlow.type(main, R.id.et_mobile, "12345678901");
        // Eleven digits are not enough; the number must also pass the form's phone check.
        submitExpecting("请输入正确的电话号码");
        AppFlow.type(main, R.id.et_mobile, "13912345678");
        submitExpecting("请填写吊车价格");

        // With "no crane" selected the crane row is hidden and its check is skipped, so the next
        // missing item is the start address.
        AppFlow.click(main, R.id.rb_no);
        assertEquals(View.GONE, main.findViewById(R.id.ll_diaocar).getVisibility());
        submitExpecting("请选择开始地址");
        AppFlow.click(main, R.id.rb_yes);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_diaocar).getVisibility());
        // Switching the crane back on brings its check back before the address check.
        submitExpecting("请填写吊车价格");
        AppFlow.type(main, R.id.et_crane_price, "150");

        pick(R.id.location_end, AIRPORT, 2, "目的地");
        // Picking only the destination toasts a request for the start position.
        assertEquals("请选择所在位置", ShadowToast.getTextOfLatestToast());
        pick(R.id.location, TIANANMEN, 1, "自己所在地");
        // With both places set, the report number is the last check reached here.
        submitExpecting("请输入报案号码");
    }

    /** Add cell -> permissions -> picker popup -> camera / album; each picture previewed and uploaded; delete drops it and its id. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real pixels, so the preview can be told from the add icon
    public void photosAreUploadedJoinTheOrderAndCanBeDeleted() throws Exception {
        openNewOrderTab("13800000002", "222222");
        RecyclerView grid = main.findViewById(R.id.gvAddRecyclerView);
        // Only the add cell at first; pictures are added in front of it.
        assertEquals(1, grid.getChildCount());   // only the add cell

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        grid.getChildAt(0).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Tapping the add cell asks for a set of permissions that includes CAMERA.
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        // The denial is delivered by hand, because Robolectric records the request but never
        // answers it.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AppFlow.idle();
        assertEquals("你没有开启相关权限", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PopupWindow pop = openPicturePopup(grid);
        // While the popup shows, the window is dimmed to 0.6; closing it restores 1.
        assertEquals(0.6f, main.getWindow().getAttributes().alpha, 0.001);
        pop.getContentView().findViewById(R.id.buttonCamera).performClick();
        assertFalse(pop.isShowing());
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0.001);
        // get (not peek) takes the camera intent off the queue, so the album intent is the next
        // one found.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = main.getContentResolver().openOutputStream(out)) {
            os.write(picture());   // what the camera app writes
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Two children are one picture plus the add cell. A single non-null id means the upload
        // answered.
        assertTrue(AppFlow.waitFor(() -> grid.getChildCount() == 2 && ids().size() == 1 && !ids().contains(null)));
        // The new picture is at position 0, in front of older ones.
        ImageView preview = grid.getChildAt(0).findViewById(R.id.iv_imgadd);
        assertTrue(AppFlow.waitFor(() -> preview.getDrawable() instanceof BitmapDrawable));
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // Only with NATIVE graphics does the decoded bitmap keep the red pixels the camera wrote.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));   // the picture taken

        pop = openPicturePopup(grid);
        pop.getContentView().findViewById(R.id.buttonPhoto).performClick();
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        Intent picked = new Intent();
        // Two file uris in ClipData, as an album returns a multiple selection.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(pictureFile("a.png"))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(pictureFile("b.png"))));
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, picked);
        // After the album pick, the grid and the id list both hold the newest first, so the camera
        // picture is now at position 2.
        assertTrue(AppFlow.waitFor(() -> grid.getChildCount() == 4 && ids().size() == 3 && !ids().contains(null)));
        String cameraId = ids().get(2);

        // Deleting at position 2 must remove the camera picture and its id.
        grid.getChildAt(2).findViewById(R.id.imageDelete).performClick();   // the camera picture
        assertTrue(AppFlow.waitFor(() -> grid.getChildCount() == 3));
        assertEquals(2, ids().size());
        assertFalse(ids().contains(cameraId));
        // an album picture the server refuses (empty file): deleting it drops no other picture's id
        pop = openPicturePopup(grid);
        pop.getContentView().findViewById(R.id.buttonPhoto).performClick();
        album = shadowOf(main).getNextStartedActivityForResult();
        File empty = new File(main.getCacheDir(), "empty.png");
        assertTrue(empty.createNewFile());
        // An empty file is sent as a single data uri rather than ClipData; the server refuses it.
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        assertTrue(AppFlow.waitForToast("请选择图片"));
        // The refused picture still took position 0 in the grid; deleting it brings the grid back
        // to two pictures plus the add cell.
        grid.getChildAt(0).findViewById(R.id.imageDelete).performClick();
        assertTrue(AppFlow.waitFor(() -> grid.getChildCount() == 3));

        pick(R.id.location, TIANANMEN, 1, "自己所在地");
        pick(R.id.location_end, AIRPORT, 2, "目的地");
        fillOwner();
        // "No crane" skips the crane price check, so the submit reaches the server.
        AppFlow.click(main, R.id.rb_no);
        AppFlow.click(main, R.id.bt_commit);
        assertTrue(AppFlow.waitForToast("添加成功"));
        MainListAdapter list = (MainListAdapter) ((ListView) main.findViewById(R.id.lv)).getAdapter();
        assertTrue(AppFlow.waitFor(() -> list.getCount() > 0 && "浙A12345".equals(list.getItem(0).get("license"))));
        String imgurl = list.getItem(0).get("imgurl");
        // Two pictures, meaning the two album ones, with nothing from the deleted camera picture
        // or the refused file.
        assertEquals(2, new JSONArray(imgurl).length());
        // Splitting on ".png" gives one more part than there are matches, because the JSON array
        // text ends in ']' rather than ".png": 3 parts, so 2 matches.
        assertEquals(2, imgurl.split("\\.png").length - 1);   // the album pictures, not the camera's jpg
    }

    /** Title, tips, POI search in the current city (markers) or suggested cities, then a tap returns that point. */
    @Test
    public void placePickerSearchesTheCurrentCityAndReturnsTheTappedPoint() throws Exception {
        openNewOrderTab("13800000002", "222222");
        AppFlow.click(main, R.id.location_end);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The picker is started from the intent MainAty asked for, so it gets the same code extra.
        Activity picker = AppFlow.start(asked.intent);
        assertEquals("目的地", ((TextView) picker.findViewById(R.id.tvTextViewTitle)).getText().toString());
        MapView map = picker.findViewById(R.id.mapView);
        // The one marker is the phone's position before any search.
        assertEquals(1, markers(map).size());   // where the phone is

        AutoCompleteTextView keyWord = picker.findViewById(R.id.keyWord);
        keyWord.setText("北京");
        // The tips arrive after the text change once the looper is idled.
        AppFlow.idle();
        assertEquals(Arrays.asList("北京站", "北京西站", "北京南站", "北京路步行街"), tips(keyWord));
        // This street is not in Beijing, so the search answers with suggested cities in a toast
        // and adds no marker.
        choose(keyWord, "北京路步行街");   // a Guangzhou street: none in Beijing
        assertEquals("推荐城市\n城市名称:广州市城市区号:020城市编码:440100\n", ShadowToast.getTextOfLatestToast());
        assertEquals(1, markers(map).size());

        keyWord.setText("站");
        AppFlow.idle();
        // typing on narrows the shown tips (the drop-down's own filter) before new ones come
        ((Filterable) keyWord.getAdapter()).getFilter().filter("北京西");
        assertTrue(AppFlow.waitFor(() -> tips(keyWord).size() == 1));
        choose(keyWord, "北京西站");
        List<Marker> found = markers(map);
        assertEquals(1, found.size());
        // A chosen tip replaces the position marker with a single marker titled with the place.
        assertEquals("北京西站", found.get(0).getTitle());

        // The search centres the map on the found place, so a tap at the centre returns it.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);   // the map is centred on the place found
        assertTrue(AppFlow.waitFor(picker::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent answer = shadowOf(picker).getResultIntent();
        LatLng point = answer.getParcelableExtra("latlng");
        // The returned point must be the found place within 1e-4 degrees, with its address.
        assertEquals(39.89487, point.latitude, 1e-4);
        assertEquals(116.32147, point.longitude, 1e-4);
        assertEquals("北京市丰台区莲花池东路118号", answer.getStringExtra("address"));
        // Handing the answer back must write the address into the destination field.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        assertEquals(answer.getStringExtra("address"), text(R.id.location_end));
    }

    /** Without a location fix (no signal) the picker marks nothing, not a point near 0,0. */
    @Test
    public void pickerWithoutAFixMarksNothing() throws Exception {
        // A null last GPS location means the device has no fix.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // Started directly with code 2, without going through MainAty.
        Activity picker = AppFlow.start(new Intent(RuntimeEnvironment.getApplication(), PoiKeywordSearchActivity.class).putExtra("code", 2));
        assertEquals(0, markers(picker.findViewById(R.id.mapView)).size());
    }

    // ---- helpers ----

    /** Logs in, cancels the offered update, and opens the new-order tab. */
    private void openNewOrderTab(String mobile, String pwd) throws Exception {
        Activity login = AppFlow.launch();
        AppFlow.type(login, R.id.et_user, mobile);
        AppFlow.type(login, R.id.et_pwd, pwd);
        // The login is done by hand, instead of through AppFlow.logIn, so MainAty can be built
        // from the login's started intent and keep a controller.
        AppFlow.click(login, R.id.bt_login);
        assertTrue(AppFlow.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        controller = Robolectric.buildActivity(MainAty.class, shadowOf(login).getNextStartedActivity()).setup();
        main = controller.get();
        // The update offer is dismissed with its negative button before the tabs are used.
        AppFlow.waitForOffer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppFlow.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(HomeFgt.class.getName()) != null));
        AppFlow.click(main, R.id.rb_addindent);
        fgt = (HomeAddOrderFgt) main.getSupportFragmentManager().findFragmentByTag(HomeAddOrderFgt.class.getName());
        assertNotNull(fgt);
        // The adapters of both spinners and the fragment's company field must all be set, so later
        // picks find the form's data loaded.
        assertTrue(AppFlow.waitFor(() -> spinner(R.id.rescueTapeSpinner).getAdapter() != null
                && spinner(R.id.carTapeSpinner).getAdapter() != null && field("company") != null));
    }

    /**
     * Taps the place field, opens the picker it asked for (checking its title), taps the map just
     * below the current position and hands the picker's answer back; returns that answer.
     */
    private Intent pick(int field, double[] at, int code, String title) throws Exception {
        // The device moves before the tap, so the picker opens centred on the given point.
        AppFlow.deviceAt(at[0], at[1]);
        AppFlow.click(main, field);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // Code 1 is for the start field and 2 for the destination field.
        assertEquals(code, asked.intent.getIntExtra("code", 0));
        // MainAty is paused while the picker is in front. The resume after the result is when the
        // fragment searches the driving route that fills juli.
        controller.pause();
        Activity picker = AppFlow.start(asked.intent);
        assertEquals(title, ((TextView) picker.findViewById(R.id.tvTextViewTitle)).getText().toString());
        View map = picker.findViewById(R.id.mapView);
        // The tap lands 30 px below the centre, so the returned point is near the given point but
        // not the marker itself.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f + 30);
        assertTrue(AppFlow.waitFor(picker::isFinishing));
        Intent answer = shadowOf(picker).getResultIntent();
        LatLng point = answer.getParcelableExtra("latlng");
        // 0.05 degrees of tolerance covers the 30 px offset.
        assertEquals(at[0], point.latitude, 0.05);
        assertEquals(at[1], point.longitude, 0.05);
        shadowOf(main).receiveResult(asked.intent, shadowOf(picker).getResultCode(), answer);
        controller.resume();
        AppFlow.idle();
        return answer;
    }

    private void fillOwner() {
        AppFlow.type(main, R.id.et_license, "浙A12345");
        AppFlow.type(main, R.id.et_username, "张三");
        AppFlow.type(main, R.id.et_mobile, "13912345678");
        AppFlow.type(main, R.id.etBaoAnNumber, "BA2026001");
    }

    private void submitExpecting(String toast) {
        // Clearing first means a click that toasts nothing leaves null, not the previous toast.
        ShadowToast.reset();
        AppFlow.click(main, R.id.bt_commit);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private PopupWindow openPicturePopup(RecyclerView grid) {
        // The last child is always the add cell.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        AppFlow.idle();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop;
    }

    @SuppressWarnings("unchecked")
    private List<String> ids() {
        // picIdList holds one id per picture, null until its upload answers.
        return (List<String>) field("picIdList");
    }

    private Object field(String name) {
        try {
            Field f = HomeAddOrderFgt.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(fgt);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    private static byte[] picture() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8×8 all-red PNG, so any pixel of the preview, the centre included, must be red.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private File pictureFile(String name) throws Exception {
        // Written to the cache directory so that a file uri can point at it.
        File file = new File(main.getCacheDir(), name);
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(picture());
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(MapView view) throws Exception {
        Field f = AMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        // AMap's private marker list is copied, so later map changes do not alter the returned
        // list.
        return new ArrayList<>((List<Marker>) f.get(view.getMap()));
    }

    private static List<String> tips(AutoCompleteTextView view) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // String.valueOf turns each tip object into the text compared in the asserts.
            out.add(String.valueOf(view.getAdapter().getItem(i)));
        }
        return out;
    }

    /** Picks the tip as a tap on its row of the drop-down would. */
    private static void choose(AutoCompleteTextView view, String tip) {
        int i = tips(view).indexOf(tip);
        // The listener is called directly with null parent and view; the position and id carry the
        // choice. An absent tip gives -1.
        view.getOnItemClickListener().onItemClick(null, null, i, i);
        AppFlow.idle();
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppFlow.idle();
    }

    private AppCompatSpinner spinner(int id) {
        return main.findViewById(id);
    }

    private void assertSpinner(int id, String... titles) {
        SpinnerAdapter adapter = spinner(id).getAdapter();
        assertEquals(titles.length, adapter.getCount());
        for (int i = 0; i < titles.length; i++) {
            // The spinner items are compared with the titles by equals.
            assertEquals(titles[i], adapter.getItem(i));
        }
    }

    private void select(int id, int position) {
        // Idling after the selection lets the selection listener run before the next step.
        spinner(id).setSelection(position);
        AppFlow.idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
