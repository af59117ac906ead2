package com.draratia.android.roommate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.draratia.android.roommate.data.UserBasicInfo;
import com.draratia.android.roommate.db.PCDZAddressManager;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.sns.AccessTokenKeeper;
import com.draratia.android.roommate.sns.LoginBase;
import com.draratia.android.roommate.sns.SinaUtil;
import com.draratia.android.roommate.table.RentInfoTable;
import com.renren.api.connect.android.Renren;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.weibo.api.TAPI;
import com.weibo.sdk.android.api.StatusesAPI;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.RoommateServer;

/**
 * Base of the app's Robolectric tests (subclasses carry @RunWith(RobolectricTestRunner.class)).
 * One RoommateServer runs per JVM on a free port; before each test its data is cleared, the app is
 * pointed at it, the network reads as connected and nobody is signed in.
 */
public abstract class AppTestBase {

    protected static RoommateServer server;

    protected Context app;

    @Before
    public void setUpServerAndApp() throws Exception {
        synchronized (AppTestBase.class) {
            if (server == null) {
                server = RoommateServer.start(0);
            }
        }
        server.reset();
        RoommateSettings.HOST = "127.0.0.1";
        RoommateSettings.DEBUG_LEVEL_SERVER = server.base();
        RoomMate.domainString = "127.0.0.1";

        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // statics of the app and the stand-ins outlive a test: start each test afresh
        HttpUtils.sClient = null;
        Data.setUserData(new UserBasicInfo());
        Data.setLocated(false);
        Data.setLatitude(0);
        Data.setLongitude(0);
        Data.setCity(null);
        Data.setLocationName("");
        LoginBase.loginUtil = null;
        StatusesAPI.sent.clear();
        TencentOpenAPI.shared.clear();
        TAPI.sent.clear();
        Renren.published.clear();
        WXAPIFactory.sent.clear();
        // the app's databases stay open across tests: empty the rent cache, reopen the pcdz one
        app.getContentResolver().delete(RentInfoTable.CONTENT_URI, null, null);
        Field pcdz = PCDZAddressManager.class.getDeclaredField("mPCDZAddressManager");
        pcdz.setAccessible(true);
        pcdz.set(null, null);
    }

    /** Runs the main looper (where the HTTP answers arrive) until cond holds; fails after timeoutMs. */
    protected void waitFor(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        // counted in steps rather than read from the clock, which Robolectric may hold still
        for (long waited = 0; waited <= timeoutMs; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("condition not met within " + timeoutMs + " ms", cond.getAsBoolean());
    }

    /**
     * Signs the given Sina account in as the app does after the platform authorized it: the token
     * is kept and LoginBase.onAuthSuccess logs in at the server, registering the account there
     * first when it is new. Returns the signed-in user data.
     */
    protected UserBasicInfo signIn(String account) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserBasicInfo info = Data.getUserData();
        info.setAccount(account);
        info.setToken("token-" + account);
        info.setAuthTime(System.currentTimeMillis() / 1000);
        AccessTokenKeeper.keepAccessToken(activity, info);
        new SinaUtil(activity).onAuthSuccess(activity);
        waitFor(LoginBase::isLogin, 10000);
        return Data.getUserData();
    }

    /**
     * Runs the activity that caller last started for a result (e.g. a platform's authorization
     * page) and hands its result back to caller's onActivityResult.
     */
    protected void returnResultOfStarted(Activity caller) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity page = Robolectric.buildActivity(type, started.intent).setup().get();
        Intent data = shadowOf(page).getResultIntent();
        shadowOf(caller).receiveResult(started.intent, shadowOf(page).getResultCode(), data);
    }
}
