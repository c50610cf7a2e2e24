/*
 * Robolectric tests of the login screen that the launcher opens. An empty mobile field is refused
 * with a toast that is read at once. A wrong password shows a toast that comes back from the
 * server. The right password reaches MainAty and leaves exactly one non-empty push tag in the
 * "jpush" preferences.
 */
package com.fenrinix.autorescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginAtyTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, because each test begins at AppFlow.launch() and expects the
        // login screen.
        AppFlow.freshStart();
    }

    @Test
    public void launcherShowsLoginAndEmptyMobileIsRefused() throws Exception {
        Activity login = AppFlow.launch();
        assertTrue(login instanceof LoginAty);
        assertNotNull(login.findViewById(R.id.et_user));
        assertNotNull(login.findViewById(R.id.et_pwd));
        AppFlow.click(login, R.id.bt_login);
        // Read at once, without a wait, so the empty-field check must toast during the click
        // itself.
        assertEquals("用户名为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seededUserReachesMainAndWrongPasswordShowsServerMessage() throws Exception {
        Activity login = AppFlow.launch();
        AppFlow.type(login, R.id.et_user, "13800000001");
        AppFlow.type(login, R.id.et_pwd, "wrong");
        AppFlow.click(login, R.id.bt_login);
        // This toast only comes after a server answer, so it is awaited rather than read at once.
        assertTrue(AppFlow.waitForToast("账号或密码错误"));

        // The same mobile number logs in with its real password right after the refusal, so one
        // failed attempt does not block the next.
        assertTrue(AppFlow.logIn("13800000001", "123456") instanceof MainAty);
        // the login tags the device for push
        Set<String> tags = RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE)
                .getStringSet("tags", Collections.emptySet());
        // Only the count and non-emptiness of the tag are checked, not its value.
        assertEquals(1, tags.size());
        assertFalse(tags.iterator().next().isEmpty());
    }
}
