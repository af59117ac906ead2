package com.draratia.android.roommate;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 应用入口: 保存全局 Context, 提供屏幕与版本信息
 */
public class RoomMate extends Application {

    public static Context newContext;

    /** cookie 所属的域, 即后台主机 */
    public static String domainString = RoommateSettings.HOST;

    private static RoomMate sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        newContext = getApplicationContext();
        Data.load(this);
    }

    public static RoomMate getAppContext() {
        return sInstance;
    }

    public Context getContext() {
        return newContext;
    }

    public static int getScreenWidth() {
        return newContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeigth() {
        return newContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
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
