/*
 * Robolectric tests that drive login, WeChat sign-in and binding, password reset and change, and
 * logout, each starting from the launcher activity. Each test types into fields and clicks views,
 * then idles or polls the main looper through AppFlow until a toast, dialog or started activity
 * shows the server's answer. WeChat's side is played by weChatReplies, which builds
 * WXEntryActivity and hands it a SendAuth reply after the app has asked to sign in. Helpers at the
 * end find the newest real dialog, open the settings screen and fill the two password forms.
 */
package com.fenrinix.autorescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.fenrinix.autorescue.home.HomeFgt;
import com.fenrinix.autorescue.mine.MineAmendAty;
import com.fenrinix.autorescue.mine.MineAmendSetAty;
import com.fenrinix.autorescue.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Login and account jobs, each from the app's launch, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs before each test, resetting the server's seed data and granting permissions, so codes
     * sent or passwords changed in one test don't reach another.
     */
    @Before
    public void setUp() throws Exception {
        AppFlow.freshStart();
    }

    @Test
    public void emptyPasswordIsRefusedAndUnboundUserCancellingBindGoesToMain() throws Exception {
        // The mobile is typed but the password is left empty. The toast is read without waiting
        // because the refusal comes from the click itself.
        Activity login = AppFlow.launch();
        AppFlow.type(login, R.id.et_user, "13800000003");
        AppFlow.click(login, R.id.bt_login);
        assertEquals("密码为空", ShadowToast.getTextOfLatestToast());

        AppFlow.type(login, R.id.et_pwd, "333333");
        AppFlow.click(login, R.id.bt_login);
        // This account is not bound to WeChat, so after login a dialog asks about binding; passing
        // null skips only the loading dialog.
        AlertDialog ask = waitForDialog(null);
        // Declining the bind still lets the login go on to MainAty.
        assertEquals(MainAty.class.getName(), clickAndNext(ask, DialogInterface.BUTTON_NEGATIVE, login));
    }

    @Test
    public void unboundUserBindsWeChatAfterLogin() throws Exception {
        Activity login = AppFlow.launch();
        AppFlow.type(login, R.id.et_user, "13800000003");
        AppFlow.type(login, R.id.et_pwd, "333333");
        AppFlow.click(login, R.id.bt_login);
        // Accepting starts the WeChat bind, which the reply below completes.
        waitForDialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();

        // The server binds the code sent here, then the success toast shows and MainAty follows.
        weChatReplies(BaseResp.ErrCode.ERR_OK, "wx-code-new");
        assertTrue(AppFlow.waitForToast("绑定微信成功"));
        assertEquals(MainAty.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextLaunchAfterLoginGoesStraightToMain() throws Exception {
        // The first login stores the session, so the next launch finishes the login screen at once
        // and forwards to MainAty.
        AppFlow.logIn("13800000002", "222222");
        Activity again = AppFlow.launch();
        assertTrue(again.isFinishing());
        assertTrue(AppFlow.next(again) instanceof MainAty);
    }

    @Test
    public void boundWeChatAccountLogsIn() throws Exception {
        LoginAty login = (LoginAty) AppFlow.launch();
        // Tapping the WeChat icon shows a ProgressDialog until WeChat answers.
        AppFlow.click(login, R.id.imageWeiChatLogin);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        // This code belongs to an account already bound to a phone, so login needs no dialog, and
        // getUserInfo then holds that account's mobile.
        weChatReplies(BaseResp.ErrCode.ERR_OK, "wx-code-bound");
        // peek leaves the intent in place, so AppFlow.next can still start it.
        assertTrue(AppFlow.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertTrue(AppFlow.next(login) instanceof MainAty);
        assertEquals("13800000001", login.getUserInfo().get("mobile"));
    }

    @Test
    public void weChatAccountWithoutPhoneBindsOneAndLogsInWithFirstPassword() throws Exception {
        LoginAty login = (LoginAty) AppFlow.launch();
        AppFlow.click(login, R.id.imageWeiChatLogin);
        // This code's account has no phone, so the app asks for one in a bind dialog.
        weChatReplies(BaseResp.ErrCode.ERR_OK, "wx-code-nophone");
        AlertDialog bind = waitForDialog(null);
        EditText phone = bind.findViewById(R.id.editTextPhone);
        Button send = bind.findViewById(R.id.buttonSend);

        // Sending with an empty phone field is refused by a toast and starts no countdown.
        send.performClick();
        AppFlow.idle();
        assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
        phone.setText("13900000099");
        send.performClick();
        assertTrue(AppFlow.waitForToast("验证码发送成功，请注意查收"));
        // After a successful send the button stays disabled and counts down once per second of
        // looper time: 60s right away, 59s after idling one second.
        assertFalse(send.isEnabled());
        assertEquals("60s", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", send.getText().toString());

        ((EditText) bind.findViewById(R.id.editTextYan)).setText(StubServer.codeFor("13900000099"));
        // The code the server recorded for this phone is typed in. The first-password dialog that
        // follows is a new dialog, so the bind dialog is passed as the one to skip.
        bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog firstPwd = waitForDialog(bind);
        // Accepting fills the login form with the bound phone and the first password 123456, which
        // the click below logs in with.
        firstPwd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertEquals("13900000099", text(login, R.id.et_user));
        assertEquals("123456", text(login, R.id.et_pwd));

        AppFlow.click(login, R.id.bt_login);
        assertTrue(AppFlow.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertTrue(AppFlow.next(login) instanceof MainAty);
    }

    @Test
    public void deniedWeChatReplyEndsTheWait() throws Exception {
        LoginAty login = (LoginAty) AppFlow.launch();
        AppFlow.click(login, R.id.imageWeiChatLogin);
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(wait.isShowing());
        // A denied reply carries no code, so the wait dialog must close and no screen may start.
        weChatReplies(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertFalse(wait.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordResetsItWithTheCode() throws Exception {
        Activity login = AppFlow.launch();
        // tv_unpwd opens ForgetPwdAty.
        AppFlow.click(login, R.id.tv_unpwd);
        Activity forget = AppFlow.next(login);
        assertTrue(forget instanceof ForgetPwdAty);
        AppFlow.type(forget, R.id.tv_phone, "13800000002");
        AppFlow.click(forget, R.id.tv_get_yzm);
        // The poll ends once the server holds a code for this phone, which proves the send request
        // arrived.
        assertTrue(AppFlow.waitFor(() -> StubServer.codeFor("13800000002") != null));

        // Each row holds code, new password, repeat and the expected toast. The checks run in this
        // order, so each row fills just enough to get past the earlier checks.
        String[][] wrong = {{"", "", "", "请输入验证码"}, {"1", "", "", "请输入密码"}, {"1", "n1", "", "请确认密码"},
                {"1", "n1", "n2", "两次密码不一样"}};
        for (String[] w : wrong) {
            fillForget(forget, w[0], w[1], w[2]);
            assertEquals(w[3], ShadowToast.getTextOfLatestToast());
        }
        // A right code with matching passwords finishes the screen, and the new password then logs
        // in.
        fillForget(forget, StubServer.codeFor("13800000002"), "newpass", "newpass");
        assertTrue(AppFlow.waitFor(forget::isFinishing));

        assertTrue(AppFlow.logIn("13800000002", "newpass") instanceof MainAty);
    }

    @Test
    public void changePasswordLogsOutAndOldPasswordFails() throws Exception {
        // Goes through MainAty and the settings screen, then tv_amendpwd opens MineAmendSetAty.
        Activity amend = openSettings(AppFlow.logIn("13800000002", "222222"));
        AppFlow.click(amend, R.id.tv_amendpwd);
        Activity set = AppFlow.next(amend);
        assertTrue(set instanceof MineAmendSetAty);

        // A wrong old password is refused by the server, so that toast is waited for. Mismatched
        // new passwords are refused on the device, so that toast is read at once.
        fillChange(set, "000000", "abc123", "abc123");
        assertTrue(AppFlow.waitForToast("原密码错误"));
        fillChange(set, "222222", "abc123", "abc124");
        assertEquals("两次密码不一样", ShadowToast.getTextOfLatestToast());
        fillChange(set, "222222", "abc123", "abc123");
        assertTrue(AppFlow.waitForToast("密码修改成功，请重新登录"));
        // Two seconds of looper time let the delayed step after the success toast run: the screen
        // finishes and opens LoginAty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(set.isFinishing());

        Activity login = AppFlow.next(set);
        assertTrue(login instanceof LoginAty);
        // The login screen opened after the change stays open, unlike a launch with a stored
        // session.
        assertFalse(login.isFinishing());
        // The old password is typed again and must now fail with 账号或密码错误.
        AppFlow.type(login, R.id.et_pwd, "222222");
        AppFlow.click(login, R.id.bt_login);
        assertTrue(AppFlow.waitForToast("账号或密码错误"));
    }

    @Test
    public void logoutReturnsToLoginAndNextLaunchStaysThere() throws Exception {
        Activity main = AppFlow.logIn("13800000002", "222222");
        Activity amend = openSettings(main);
        // bt_exit finishes MainAty as well as opening LoginAty.
        AppFlow.click(amend, R.id.bt_exit);
        assertTrue(main.isFinishing());
        assertTrue(AppFlow.next(amend) instanceof LoginAty);

        // After logout a fresh launch stays on the login screen and forwards nowhere.
        Activity again = AppFlow.launch();
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("", text(again, R.id.et_pwd));   // the password is not kept
    }

    /** Delivers WeChat's auth reply to a WXEntryActivity started as the WeChat app starts it. */
    private static void weChatReplies(int errCode, String code) throws Exception {
        // WXEntryActivity is built from a plain explicit intent and set up before onResp is called
        // directly with the reply.
        Context app = RuntimeEnvironment.getApplication();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class)).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        entry.onResp(resp);
        // Idling runs whatever the reply posted on the main looper before the caller checks.
        AppFlow.idle();
    }

    /** The newest shown dialog that is neither a loading dialog nor {@code other}. */
    private static AlertDialog waitForDialog(AlertDialog other) throws InterruptedException {
        // The poll is needed because the dialog only comes after a server answer. The loading
        // ProgressDialog and the dialog passed in don't count as that answer.
        assertTrue(AppFlow.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != other && !(d instanceof ProgressDialog) && d.isShowing();
        }));
        // The dialog is looked up again, since waitFor returns only whether the condition held.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks the button, runs the looper and returns the class name of the next activity that from
     * started.
     */
    private static String clickAndNext(AlertDialog dialog, int button, Activity from) {
        dialog.getButton(button).performClick();
        AppFlow.idle();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** MainAty -> (update offer cancelled) HomeFgt -> tv_set -> MineAmendAty. */
    private static Activity openSettings(Activity main) throws Exception {
        // MainAty shows the update offer first; it must be cancelled before HomeFgt is added,
        // under its class name as tag.
        assertTrue(main instanceof MainAty);
        AppFlow.waitForOffer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MainAty mainAty = (MainAty) main;
        assertTrue(AppFlow.waitFor(() -> {
            Fragment home = mainAty.getSupportFragmentManager().findFragmentByTag(HomeFgt.class.getName());
            return home != null && home.getView() != null;
        }));
        mainAty.getSupportFragmentManager().findFragmentByTag(HomeFgt.class.getName()).getView()
                .findViewById(R.id.tv_set).performClick();
        // tv_set on the home page opens MineAmendAty, which is started from main.
        AppFlow.idle();
        Activity amend = AppFlow.next(main);
        assertTrue(amend instanceof MineAmendAty);
        return amend;
    }

    /**
     * Types the code, the password and its repeat into ForgetPwdAty and submits; an empty string
     * leaves that field blank.
     */
    private static void fillForget(Activity forget, String code, String pwd, String again) {
        AppFlow.type(forget, R.id.et_yzm, code);
        AppFlow.type(forget, R.id.et_pwd, pwd);
        AppFlow.type(forget, R.id.et_tpwd, again);
        AppFlow.click(forget, R.id.bt_commit);
    }

    /**
     * Types the old password, the new one and its repeat into MineAmendSetAty and submits.
     */
    private static void fillChange(Activity set, String old, String pwd, String again) {
        AppFlow.type(set, R.id.et_pwd, old);
        AppFlow.type(set, R.id.et_newPwd, pwd);
        AppFlow.type(set, R.id.et_t_newPwd, again);
        AppFlow.click(set, R.id.bt_commit);
    }

    /**
     * The current text of an EditText on the activity.
     */
    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
