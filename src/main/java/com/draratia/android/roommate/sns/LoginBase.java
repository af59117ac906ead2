package com.draratia.android.roommate.sns;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.data.SnsUserInfo;

/**
 * 社交平台登录的基类。loginUtil 是当前所用的平台。
 */
public abstract class LoginBase {

    public static LoginBase loginUtil;

    /** 已保存授权令牌 */
    public static boolean isAccessTokenValid() {
        return !TextUtils.isEmpty(AccessTokenKeeper.readAccessToken().getToken());
    }

    /** 已授权且已在后台登录(有会员 id) */
    public static boolean isLogin() {
        return isAccessTokenValid() && !TextUtils.isEmpty(Data.getUserData().getMemberId());
    }

    /** 发起平台授权 */
    public abstract void auth();

    /** 授权成功后在后台登录或注册 */
    public abstract void onAuthSuccess(Context context);

    /** 平台上的用户资料 */
    public abstract SnsUserInfo getUserInfo();

    /** 向平台请求用户资料, 结果发给 handler */
    public abstract void requestUserInfo(Handler handler);
}
