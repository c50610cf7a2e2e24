/*
 * Robolectric tests that log in through AppFlow and then drive MainAty's message list, the "mine"
 * profile tab, avatar upload, WeChat binding and the WeChat pay callback. The tests synchronise on
 * things they can observe: toasts, adapter counts, view text and keys in the "user_info"
 * preferences. The helper answered() relies on the app writing msgid there after each message-page
 * answer. pullDown() imitates a finger drag and then draws frames by hand, so that
 * SwipeRefreshLayout's refresh listener fires. png() and ratio() let a picture's width-to-height
 * ratio be followed from the bytes written to what the head ImageView shows.
 */
package com.fenrinix.autorescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.net.HttpResponse;
import com.android.net.OkHttp;
import com.fenrinix.autorescue.mine.MineFgt;
import com.fenrinix.autorescue.mine.MineMsgCaseAty;
import com.fenrinix.autorescue.mine.MineMsgFgt;
import com.fenrinix.autorescue.wxapi.WXEntryActivity;
import com.fenrinix.autorescue.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MessageProfileJobsTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from the launcher state, so the order of messages, the read marks and
        // the profile fields are those held by the server data.
        AppFlow.freshStart();
    }

    @Test
    public void messagesShowUnreadMarksAndARowOpensItsDetailsThenShowsRead() throws Exception {
        Activity main = AppFlow.logIn("13800000002", "222222");
        ListView list = messageList(main);
        // newest first: 201, 202, 203, 205, 204, 207, ...; 201 202 205 207 unread
        assertEquals("1101010", marks(list, 7));

        // Position 0 is the newest message, which the marks string shows as unread. The null view
        // and zero id are only placeholders for the click.
        list.performItemClick(null, 0, 0);
        // The detail screen is whatever activity MainAty started last, taken from the activity
        // that started it.
        Activity caseAty = AppFlow.next(main);
        assertTrue(caseAty instanceof MineMsgCaseAty);
        // The detail fields fill after a server answer, so the plate number is awaited first and
        // the other fields are read at once after it.
        assertTrue(AppFlow.waitFor(() -> "浙A8M209".equals(text(caseAty, R.id.tvCarNumber))));
        assertEquals("订单已派单", text(caseAty, R.id.tvMessageTitle));
        assertEquals("陈师傅", text(caseAty, R.id.tvCarDriver));
        assertEquals("事故救援", text(caseAty, R.id.tvJiuType));
        // A response built by hand, with a null create_time, is fed straight into onHttpSucceed.
        // The title check that follows shows that a missing time does not stop the other fields
        // from being set.
        String noTime = "{\"code\":200,\"data\":{\"title\":\"无时间\",\"create_time\":null}}";
        ((MineMsgCaseAty) caseAty).onHttpSucceed(ReflectionHelpers.callConstructor(HttpResponse.class,
                ClassParameter.from(String.class, ""), ClassParameter.from(String.class, noTime)));
        assertEquals("无时间", text(caseAty, R.id.tvMessageTitle));
        AppFlow.click(caseAty, R.id.iv_back);
        // The back arrow only finishes the detail activity; MainAty is still underneath.
        assertTrue(caseAty.isFinishing());

        // Switching away and back to the messages tab reloads the first page. After that,
        // "1101010" must turn into "0101010": only the opened row loses its mark, and the count is
        // again one page of 30.
        AppFlow.click(main, R.id.rb_mine);
        AppFlow.click(main, R.id.rb_mymsg);
        assertTrue(AppFlow.waitFor(() -> list.getAdapter().getCount() == 30 && marks(list, 7).equals("0101010")));
    }

    @Test
    public void reachingTheListEndLoadsTheNextPageAndPullDownOrComingBackReloadsTheFirst() throws Exception {
        Activity main = AppFlow.logIn("13800000002", "222222");
        ListView list = messageList(main);

        // answered() clears msgid before scrolling, so a true result means a new page answer
        // arrived and not an old one.
        assertTrue("no page loaded at the list's end", answered(() -> scrollToEnd(list)));
        // 30 rows from page 1 plus 2 from page 2 gives 32.
        assertEquals(32, list.getAdapter().getCount());   // page 2 adds the last 2 of 32

        list.setSelection(0);   // back at the top, where a pull-down reloads
        // SwipeRefreshLayout only starts a pull when its list cannot scroll further up, so the
        // list is settled at the top first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("no reload on pull-down", answered(() -> pullDown(main.findViewById(R.id.swipeRefreshView))));
        // The reload replaces the rows instead of adding to them: 30, not 32 + 30.
        assertEquals(30, list.getAdapter().getCount());   // page 1 again

        assertTrue(answered(() -> scrollToEnd(list)));
        // Here the tab switch itself must trigger a page answer, not only change the count.
        assertTrue(answered(() -> {
            AppFlow.click(main, R.id.rb_mine);
            AppFlow.click(main, R.id.rb_mymsg);
        }));
        assertEquals(30, list.getAdapter().getCount());   // back on the tab: page 1 again
    }

    @Test
    public void profileShowsReportInfoAndSavesNameAndSexShownAgainAfterReload() throws Exception {
        // mineTab() returns once the phone field shows text, that is, after the profile answer.
        View mine = mineTab(AppFlow.logIn("13800000002", "222222"));
        assertEquals("李娜", text(mine, R.id.user_name));
        assertEquals("13800000002", text(mine, R.id.text_phone));
        assertEquals("杭州安行汽车救援服务有限公司", text(mine, R.id.text_company));
        assertEquals("用户服务", text(mine, R.id.text_type));
        assertEquals("女", text(mine, R.id.xb));

        // the name alone: the sex stays as it was; pull-down shows what the server holds
        ((EditText) mine.findViewById(R.id.user_name)).setText("李娜娜");
        // Only the name was changed before this save, so the later check that sex is still female
        // shows the save keeps the unchanged sex.
        mine.findViewById(R.id.tv_amend).performClick();
        assertTrue(AppFlow.waitForToast("修改成功"));
        ((EditText) mine.findViewById(R.id.user_name)).setText("未保存");
        // The field was overwritten with unsaved text just before, so the pulled-down value can
        // only come from the server.
        pullDown(mine.findViewById(R.id.swipeRefresh));
        assertTrue(AppFlow.waitFor(() -> "李娜娜".equals(text(mine, R.id.user_name))));
        assertEquals("女", text(mine, R.id.xb));

        mine.findViewById(R.id.sex).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking a sex changes xb right away and closes the dialog, before any save.
        dialog.findViewById(R.id.rb_man).performClick();
        assertEquals("男", text(mine, R.id.xb));
        assertFalse(dialog.isShowing());
        // The second save shows the same success toast as the first, so the earlier toast is
        // cleared and cannot satisfy the wait.
        ShadowToast.reset();
        mine.findViewById(R.id.tv_amend).performClick();
        assertTrue(AppFlow.waitForToast("修改成功"));

        // The relaunch skips the login screen, and next() takes the MainAty it starts. The fresh
        // tab load therefore proves both saves are held by the server.
        View again = mineTab(AppFlow.next(AppFlow.launch()));   // the app started again, still logged in
        assertEquals("李娜娜", text(again, R.id.user_name));
        assertEquals("男", text(again, R.id.xb));

        again.findViewById(R.id.iv_back).performClick();
        // The back arrow on the profile starts MainAty instead of only finishing; the started
        // intent is taken from the application shadow.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainAty.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void failedPullDownStopsTheSpinnerAndSaysSo() throws Exception {
        View mine = mineTab(AppFlow.logIn("13800000002", "222222"));
        SwipeRefreshLayout swipe = mine.findViewById(R.id.swipeRefresh);
        // no network: plain HTTP goes to a proxy where nothing listens, over no kept connection
        ((OkHttpClient) ReflectionHelpers.getStaticField(OkHttp.class, "CLIENT")).connectionPool().evictAll();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        // The try/finally clears the proxy properties even when the wait fails, so later tests in
        // the same JVM are not sent to a dead port.
        try {
            pullDown(swipe);
            assertTrue(AppFlow.waitForToast("连接失败"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // After the failure the spinner must already be stopped, not just the toast shown.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void avatarFromCameraOrAlbumIsUploadedAndShownAsHead() throws Exception {
        Activity main = AppFlow.logIn("13800000001", "123456");
        View mine = mineTab(main);
        ImageView head = mine.findViewById(R.id.iv_head);
        // The icon path the upload answer stores under "icon" is read from here to follow each
        // upload.
        SharedPreferences user = userPrefs();

        // the camera permission asked and refused: no picker
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // With CAMERA denied, tapping the head only asks for permission; Robolectric records the
        // request but never answers it.
        mine.findViewById(R.id.ll_head).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The denial is delivered by hand, using the recorded request code and permissions, as the
        // system would.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(AppFlow.waitForToast("你没有开启相关权限"));
        // No picker popup may appear after a refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // Granted from here on, so pick() sees the popup open at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // camera: the picture (2:1) is written where the camera intent asks
        Intent camera = pick(main, mine, R.id.buttonCamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test acts as the camera app and writes a 40×20 PNG to the uri the capture intent
        // gave as EXTRA_OUTPUT.
        try (OutputStream os = main.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            os.write(png(40, 20));
        }
        // The result data is null, as a camera that was told where to write returns it, so the
        // picture can only be found through that output uri.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // The upload is done once "icon" holds the path the server gave the new picture.
        assertTrue(AppFlow.waitFor(() -> user.getString("icon", "").startsWith("/uploads/2")));
        // 40 / 20 = 2, so the head must show the camera picture itself.
        assertTrue(AppFlow.waitFor(() -> ratio(head) == 2f));
        String fromCamera = user.getString("icon", "");

        // album: the device's pictures as MediaStore lists them; one (1:2) chosen
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, "album.png");
        picture.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // A MediaStore row is inserted so that the album screen finds exactly one picture on the
        // device.
        Uri row = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        try (OutputStream os = main.getContentResolver().openOutputStream(row)) {
            // 20×40 is the inverse of the camera picture, so a ratio of 0.5 can only mean the
            // album picture.
            os.write(png(20, 40));
        }
        Intent album = pick(main, mine, R.id.buttonPhoto);
        // The album intent is started as a real activity, so its grid and confirm button run as
        // they would on a device.
        Activity picker = AppFlow.start(album);
        GridView grid = picker.findViewById(R.id.gv_picture);
        assertEquals(1, grid.getCount());
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.bt_confirm).performClick();
        assertTrue(picker.isFinishing());
        // The picker's own result code and intent are handed back to MainAty unchanged.
        shadowOf(main).receiveResult(album, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The default is the camera path, so a missing key also counts as no change.
        assertTrue(AppFlow.waitFor(() -> !user.getString("icon", fromCamera).equals(fromCamera)));
        assertTrue(AppFlow.waitFor(() -> ratio(head) == 0.5f));
    }

    @Test
    public void weChatIsUnboundAndBoundAgainFromTheProfile() throws Exception {
        Activity main = AppFlow.logIn("13800000001", "123456");
        View mine = mineTab(main);
        TextView label = mine.findViewById(R.id.textBangWeiChat);
        // User 13800000001 starts with WeChat bound.
        assertEquals("微信已绑定,点击解绑", label.getText().toString());

        mine.findViewById(R.id.bangWeiChatLinear).performClick();
        assertTrue(AppFlow.waitForToast("微信解绑成功"));
        assertEquals("去绑定微信", label.getText().toString());

        // bind: WeChat answers the auth request by starting the entry activity
        mine.findViewById(R.id.bangWeiChatLinear).performClick();
        // The test starts WXEntryActivity itself, as the WeChat app would after the auth request
        // sent by the tap above.
        WXEntryActivity entry = (WXEntryActivity) AppFlow.start(new Intent(main, WXEntryActivity.class));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-bound";
        // An auth response with ERR_OK and a code goes straight into onResp.
        entry.onResp(resp);
        assertTrue(AppFlow.waitForToast("绑定微信成功"));
        // The entry activity finishes after handing on the code, and the profile label flips back
        // to bound in the same MainAty.
        assertTrue(entry.isFinishing());
        assertEquals("微信已绑定,点击解绑", label.getText().toString());
        // The "bang" preference records the binding as "1".
        assertEquals("1", userPrefs().getString("bang", ""));
    }

    @Test
    public void payResultReachesTheListenerAsZeroMinusOneOrMinusTwo() throws Exception {
        List<Integer> codes = new ArrayList<>();
        // The listener is set once and keeps collecting across all three entry activities started
        // below.
        WXPayEntryActivity.setBack(codes::add);
        // The SDK codes ERR_OK, ERR_COMM and ERR_USER_CANCEL must reach the listener unchanged, in
        // this order, as 0, -1 and -2.
        for (int err : new int[]{BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_USER_CANCEL}) {
            Activity entry = AppFlow.start(new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class));
            PayResp resp = new PayResp();
            resp.errCode = err;
            ((WXPayEntryActivity) entry).onResp(resp);
            // Each entry activity finishes after reporting, whatever the code.
            assertTrue(entry.isFinishing());
        }
        assertEquals(Arrays.asList(0, -1, -2), codes);
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Opens the messages tab and waits for the seeded messages of the user. */
    private static ListView messageList(Activity main) throws Exception {
        AppFlow.click(main, R.id.rb_mymsg);
        // The tab's fragment is found by its class name, which serves as its fragment tag.
        Fragment fgt = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(MineMsgFgt.class.getName());
        ListView list = fgt.getView().findViewById(R.id.lv_msg);
        // 30 rows is one full first page; 32 are on the server in all.
        assertTrue(AppFlow.waitFor(() -> list.getCount() == 30));
        return list;
    }

    /** Runs the action and waits for an answer of App/news/message (each one stores its top-level id as msgid). */
    private static boolean answered(Runnable action) throws InterruptedException {
        SharedPreferences user = userPrefs();
        // Removing msgid first makes its reappearance a sign of a new answer; a key left from an
        // earlier answer would let the wait pass at once.
        user.edit().remove("msgid").commit();
        action.run();
        return AppFlow.waitFor(() -> user.contains("msgid"));
    }

    private static void scrollToEnd(ListView list) {
        list.smoothScrollToPosition(list.getCount() - 1);
        // Two seconds of main-looper time let the smooth scroll reach the last row, where the list
        // asks for the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** "1" for each of the first n rows that shows the unread mark. */
    private static String marks(ListView list, int n) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // A fresh row is built for each position, with a null convertView, so the marks can be
            // read without laying the list out.
            View row = list.getAdapter().getView(i, null, list);
            out.append(row.findViewById(R.id.imagePicRead).getVisibility() == View.VISIBLE ? '1' : '0');
        }
        return out.toString();
    }

    private static String text(Activity activity, int id) {
        // The decor view holds the whole window, so ids from the activity's layout can be found
        // from it.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static SharedPreferences userPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /** Opens the "mine" tab and waits for the profile from the server. */
    private static View mineTab(Activity main) throws Exception {
        AppFlow.click(main, R.id.rb_mine);
        View mine = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(MineFgt.class.getName()).getView();
        // An empty phone text means the profile answer has not yet arrived.
        assertTrue(AppFlow.waitFor(() -> text(mine, R.id.text_phone).length() > 0));
        return mine;
    }

    /** Taps the head, then a button of the picker popup; returns the intent it started for a result. */
    private static Intent pick(Activity main, View mine, int button) {
        mine.findViewById(R.id.ll_head).performClick();
        // The popup is the latest one the application shadow recorded, since it is not reachable
        // from the fragment.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        // The button must close the popup before it starts the camera or album.
        assertFalse(popup.isShowing());
        // peek leaves the intent queued, so the test can still find it later through the activity
        // shadow.
        return shadowOf(main).peekNextStartedActivityForResult().intent;
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image is enough, because only the width and height are checked later.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Width over height of the picture the view shows, 0 for none. */
    private static float ratio(ImageView view) {
        Drawable d = view.getDrawable();
        // A missing drawable or zero height gives 0 instead of dividing by zero; a 40×20 picture
        // gives 2.0.
        return d == null || d.getIntrinsicHeight() <= 0 ? 0 : (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
    }

    /**
     * A finger dragged down the view from its top. The spinner's animation then runs as the view is
     * drawn frame by frame at the window's drawing time (Robolectric's own animation runner never
     * calls the view's end callback, which is where the refresh listener is told).
     */
    private static void pullDown(View view) {
        // Real view animations are needed so that the spinner's end callback, which tells the
        // refresh listener, actually runs.
        ShadowView.setUseRealViewAnimations(true);
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart push y from 50 to 410 in 40 px steps, far enough past the pull
            // threshold.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 10 + 40 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 410, 0));
        // An off-screen canvas the size of the view, so draw() can run without a real surface.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms is about one second of animation.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // The drawing time is set to the current clock before each draw, so the animation
            // moves forward; otherwise it stays at its start.
            ReflectionHelpers.setField(ReflectionHelpers.getField(view, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            view.draw(canvas);
        }
    }
}
