/*
 * The Application class, which keeps global state in statics. onCreate stores the instance and
 * application context, creates the map engine and loads Data. The static helpers then read
 * newContext, so they must not run before onCreate. The map engine is created here but started and
 * stopped through startMapEngine and stopMapEngine. The WeChat API is created lazily on its first
 * use.
 */
package com.draratia.android.roommate;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import com.baidu.mapapi.BMapManager;

/**
 * 应用入口: 保存全局 Context, 提供屏幕与版本信息
 */
public class RoomMate extends Application {

    /**
     * Null until onCreate runs. Every static helper that reads it fails if called earlier.
     */
    public static Context newContext;

    /** cookie 所属的域, 即后台主机 */
    public static String domainString = RoommateSettings.HOST;

    private static RoomMate sInstance;

    /** 微信开放平台的应用 id */
    private static final String WX_APP_ID = "wx_roommate";
    private static IWXAPI sWXAPI;

    /** 地图引擎, 随应用创建 */
    private static BMapManager sMapManager;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        newContext = getApplicationContext();
        // Only created here. Map screens must start it, and AbsMapActivity stops it when
        // destroyed.
        sMapManager = new BMapManager(this);
        Data.load(this);
    }

    public static RoomMate getAppContext() {
        return sInstance;
    }

    public Context getContext() {
        return newContext;
    }

    public static BMapManager getBMapManager() {
        return sMapManager;
    }

    public static void startMapEngine() {
        getBMapManager().start();
    }

    public static void stopMapEngine() {
        getBMapManager().stop();
    }

    /** 微信接口, 首次使用时创建并注册 */
    public static synchronized IWXAPI getWXAPI() {
        // The synchronized lazy check creates and registers the API once, even when several
        // threads call at the same time.
        if (sWXAPI == null) {
            sWXAPI = WXAPIFactory.createWXAPI(newContext, WX_APP_ID);
            sWXAPI.registerApp(WX_APP_ID);
        }
        return sWXAPI;
    }

    public static int getScreenWidth() {
        // Read from the current display metrics, so the value changes with rotation.
        return newContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeigth() {
        return newContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string on failure. MoreHelper then compares "" as version 0.
            return "";
        }
    }

    public static String getPakageName() {
        return newContext.getPackageName();
    }

    public static String getAppSdk() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
