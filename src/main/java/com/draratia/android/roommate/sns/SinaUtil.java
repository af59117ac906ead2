package com.draratia.android.roommate.sns;

import android.app.Activity;
import android.os.Bundle;

import com.weibo.sdk.android.sso.SsoHandler;

/** 新浪微博登录 */
public class SinaUtil extends LoginBase {

    private SsoHandler mSsoHandler;

    public SinaUtil(Activity activity) {
        super(activity);
    }

    @Override
    public void auth() {
        mSsoHandler = new SsoHandler(mActivity);
        mSsoHandler.authorize(new SsoHandler.AuthListener() {
            @Override
            public void onComplete(Bundle values) {
                onAuthorized(values.getString("uid"), values.getString("access_token"));
            }
        });
    }

    /** 经微博客户端授权时, LoginActivity.onActivityResult 把结果交给它 */
    public SsoHandler getSsoHandler() {
        return mSsoHandler;
    }

    @Override
    protected int getLogType() {
        return TYPE_SINA;
    }
}
