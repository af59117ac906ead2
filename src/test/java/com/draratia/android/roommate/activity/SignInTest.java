/*
 * Drives LoginActivity's popup for each sign-in platform and checks the accounts the server then
 * holds. tap() builds LoginActivity, advances the main looper by 200 ms so the popup is up, and
 * clicks one platform's row. Sign-in then runs in the background, so each test polls
 * LoginBase.isLogin. Whether the login screen goes on to EditUserActivity or simply finishes
 * depends on whether the server's profile has a nickname, and the second test tries both cases.
 * The third test points the app at a closed port to get the failure toast.
 */
package com.draratia.android.roommate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.draratia.android.roommate.AppTestBase;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.edit.EditUserActivity;
import com.draratia.android.roommate.sns.LoginBase;
import com.draratia.android.roommate.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import server.RoommateServer;

/** Signing in from LoginActivity's popup through each platform to the server's register/ and login/. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {

    /** Opens LoginActivity as the screens do, waits for its popup and taps the platform's row. */
    private LoginActivity tap(int platform) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class)).setup().get();
        // The popup is not showing straight after setup; idling for 200 ms lets it appear before
        // it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PopupWindow popup = shadowOf((Application) app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(platform).performClick();
        return login;
    }

    @Test
    public void eachPlatformRegistersANewAccount() throws Exception {
        // rows and siteids run in parallel: rows[k] is the popup row for the platform whose site
        // id is siteids[k], so both arrays must keep the same order.
        int[] rows = {R.id.sina, R.id.qq, R.id.renren, R.id.tencent};
        int[] siteids = {LoginBase.TYPE_SINA, LoginBase.TYPE_QQ, LoginBase.TYPE_RENREN, LoginBase.TYPE_TENCENT};
        for (int k = 0; k < rows.length; k++) {
            // Logging out before each platform makes every pass a fresh sign-in through that
            // platform's row.
            CommonUtil.logout(app);
            LoginActivity login = tap(rows[k]);
            // Only Tencent Weibo starts an authorization screen for a result, which must be
            // answered before sign-in can go on.
            if (rows[k] == R.id.tencent) {
                returnResultOfStarted(login); // Tencent Weibo's authorization page
            }
            waitFor(LoginBase::isLogin, 20000);
            // The server looks the user up by account and platform site id, so a sign-in stored
            // under another platform would find no user here.
            RoommateServer.User user = server.findUser(Data.getUserData().getAccount(), siteids[k]);
            assertEquals(String.valueOf(user.id), Data.getUserData().getMemberId());
            // a new account goes on to fill in its profile
            assertEquals(EditUserActivity.class.getName(),
                    shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        }
        // Four users, one per platform: no pass reused another pass's account.
        assertEquals(4, server.users.size());
    }

    @Test
    public void signingInAgainLogsInWithoutRegistering() throws Exception {
        LoginActivity login = tap(R.id.sina);
        waitFor(LoginBase::isLogin, 20000);
        String member = Data.getUserData().getMemberId();
        // The EditUserActivity start from registering is taken off here, so the next check sees
        // only the start from the second sign-in.
        shadowOf(login).getNextStartedActivity(); // registered: on to the profile

        // the profile still lacks a nickname: signed in, and asked for the profile again
        CommonUtil.logout(app);
        login = tap(R.id.sina);
        waitFor(LoginBase::isLogin, 20000);
        assertEquals(member, Data.getUserData().getMemberId());
        assertEquals(EditUserActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // with the profile complete, signing in just closes the login screen
        server.user(member).nickname = "小王";
        CommonUtil.logout(app);
        login = tap(R.id.sina);
        waitFor(LoginBase::isLogin, 20000);
        assertEquals(member, Data.getUserData().getMemberId());
        assertTrue(login.isFinishing());
        // This time nothing was started after sign-in, and the login screen finished instead.
        assertNull(shadowOf(login).getNextStartedActivity());
        // Still one user: the later sign-ins found the existing account rather than registering
        // again.
        assertEquals(1, server.users.size());
    }

    @Test
    public void unreachableServerSaysLoginFailed() throws Exception {
        // Port 0 asks for any free port, and closing the socket at the end of the try block leaves
        // nothing listening there, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            // The app's requests are pointed at the closed port, so sign-in fails and shows
            // login_failed.
            RoommateSettings.DEBUG_LEVEL_SERVER = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        tap(R.id.sina);
        String failed = app.getString(R.string.login_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertFalse(LoginBase.isLogin());
    }
}
