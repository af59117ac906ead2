package com.draratia.android.roommate.sns;

import android.app.Activity;

import com.tencent.tauth.TencentOpenAPI;

/**
 * QQ 登录。授权结果以广播 com.tencent.auth.BROWSER 送回, 由 LoginActivity 的 AuthReceiver
 * 取 openid 后调用 onAuthSuccess。
 */
public class TencentQQUtil extends LoginBase {

    public TencentQQUtil(Activity activity) {
        super(activity);
    }

    @Override
    public void auth() {
        TencentOpenAPI.logIn(mActivity);
    }

    @Override
    protected int getLogType() {
        return TYPE_QQ;
    }
}
