package com.draratia.android.roommate.sns;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.data.UserBasicInfo;

/** 保存社交平台授权得到的账号、令牌、授权时间和登录类型 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "roommate_access_token";

    public static void keepAccessToken(Context context, UserBasicInfo info) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE).edit();
        editor.putString("account", info.getAccount());
        editor.putString("token", info.getToken());
        editor.putLong("auth_time", info.getAuthTime());
        editor.putInt("log_type", info.getLogType());
        editor.commit();
    }

    public static UserBasicInfo readAccessToken() {
        SharedPreferences pref = RoomMate.newContext.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        UserBasicInfo info = new UserBasicInfo();
        info.setAccount(pref.getString("account", ""));
        info.setToken(pref.getString("token", ""));
        info.setAuthTime(pref.getLong("auth_time", 0));
        info.setLogType(pref.getInt("log_type", -1));
        return info;
    }

    public static void clear(Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
