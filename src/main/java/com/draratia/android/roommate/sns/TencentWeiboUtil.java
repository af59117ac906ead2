package com.draratia.android.roommate.sns;

import android.app.Activity;
import android.content.Intent;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

/**
 * 腾讯微博登录。授权页以 requestCode 2 返回, 结果在 "oauth" 中, 由 LoginActivity.onActivityResult
 * 保存后调用 onAuthSuccess。
 */
public class TencentWeiboUtil extends LoginBase {

    public static final int REQUEST_CODE_AUTH = 2;

    private OAuthV2 oAuth;

    public TencentWeiboUtil(Activity activity) {
        super(activity);
    }

    @Override
    public void auth() {
        oAuth = new OAuthV2();
        Intent intent = new Intent(mActivity, OAuthV2AuthorizeWebView.class);
        intent.putExtra("oauth", oAuth);
        mActivity.startActivityForResult(intent, REQUEST_CODE_AUTH);
    }

    public void setoAuth(OAuthV2 oAuth) {
        this.oAuth = oAuth;
    }

    @Override
    protected int getLogType() {
        return TYPE_TENCENT;
    }
}
