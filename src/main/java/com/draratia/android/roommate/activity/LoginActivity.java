/*
 * Shows a login popup over a mask layout and starts third-party login with the helper chosen by
 * the tapped button, which it stores in the shared static LoginBase.loginUtil. Results return
 * along three paths. SSO results and OAuth results with request code 2 arrive in onActivityResult.
 * When the QQ app is missing, AuthReceiver catches the token broadcast. That receiver posts to
 * mHandler, which shows or hides progress and, on success, hands control to
 * loginUtil.onAuthSuccess.
 */
package com.draratia.android.roommate.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.data.UserBasicInfo;
import com.draratia.android.roommate.sns.AccessTokenKeeper;
import com.draratia.android.roommate.sns.LoginBase;
import com.draratia.android.roommate.sns.RenrenUtil;
import com.draratia.android.roommate.sns.SinaUtil;
import com.draratia.android.roommate.sns.TencentQQUtil;
import com.draratia.android.roommate.sns.TencentWeiboUtil;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.views.LoginPopup;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.sso.SsoHandler;

public class LoginActivity extends LoginBaseActivity
        implements View.OnClickListener {

    /**
     * Message codes for mHandler: AuthReceiver sends SHOW_PROGRESS when a token broadcast arrives,
     * then CANCEL_PROGRESS on failure or AUTH_SUCCESS once the account data is stored.
     */
    private static final int SHOW_PROGRESS = 0;
    private static final int CANCEL_PROGRESS = 1;
    private static final int AUTH_SUCCESS = 2;

    /**
     * Stays null unless the QQ button was tapped without the QQ app installed; onDestroy relies on
     * that null check to decide whether to unregister.
     */
    private AuthReceiver mQQAuthReceiver;
    private LoginPopup popup;
    /**
     * Created while the activity is constructed, so its messages run on the activity's thread;
     * this lets the openid callback reach the progress dialog and the login helper through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    CommonUtil.showProgress(LoginActivity.this,
                            getString(R.string.complains_title_not));
                    break;
                case CANCEL_PROGRESS:
                    CommonUtil.cancelProgress();
                    break;
                case AUTH_SUCCESS:
                    CommonUtil.cancelProgress();
                    // Relies on loginUtil still being the TencentQQUtil set in onClick, since only
                    // the QQ receiver sends this code.
                    LoginBase.loginUtil.onAuthSuccess(LoginActivity.this);
                    break;
                default:
                    break;
            }
        }
    };
      
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mask_layout);
        
        MobClickCombiner.onEvent(this, "Login_2_5", "Login_enter");
        // Dismissing the popup by any means finishes the activity, so the mask layout never stays
        // up on its own.
        popup = new LoginPopup(this, 0);
        popup.setListener(this);
        popup.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        // Showing is delayed 100 ms so the decor view is attached to a window before the popup is
        // anchored to it.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                popup.show(getWindow().getDecorView());
            }
        }, 100);
    }

    private void registerIntentReceivers() {
        
        IntentFilter intentFilter = new IntentFilter();
        // AuthReceiver expects the token in the access_token extra of broadcasts carrying this
        // action.
        intentFilter.addAction("com.tencent.auth.BROWSER");
        registerReceiver(mQQAuthReceiver, intentFilter);
    }
    private void unregisterIntentReceivers() {
        unregisterReceiver(mQQAuthReceiver);
    }
        
    
    @Override
    protected void onDestroy() {
        // The receiver exists only after a QQ tap without the app, and unregistering a receiver
        // that was never registered throws.
        if(mQQAuthReceiver!= null) {
            unregisterIntentReceivers();
        }
        popup.hide();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Once LoginBase reports a logged-in state, later results are ignored, so a login is not
        // completed twice.
        if (LoginBase.isLogin()) {
            return;
        }
        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if(LoginBase.loginUtil != null && LoginBase.loginUtil instanceof SinaUtil) {
            SinaUtil mSinaUtil = (SinaUtil) LoginBase.loginUtil;
            SsoHandler ssoHandler = mSinaUtil.getSsoHandler();
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }

        // Request code 2 is handled as the OAuthV2 result; a null data intent is skipped, and
        // status 0 is the only outcome accepted.
        if (requestCode == 2) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                OAuthV2 oAuth = (OAuthV2) bundle.getSerializable("oauth");
                if (oAuth.getStatus() == 0) {
                    // A fresh TencentWeiboUtil, not LoginBase.loginUtil, receives the OAuthV2
                    // object and finishes the login.
                    final TencentWeiboUtil mTencentWeiboUtil = new TencentWeiboUtil(this);
                    
                    UserBasicInfo authInfo = Data.getUserData();

                    authInfo.setToken(oAuth.getAccessToken());
                    // Auth time is stored in whole seconds: 12,345 ms gives 12.
                    authInfo.setAuthTime(System.currentTimeMillis()/1000);
                    authInfo.setAccount(oAuth.getOpenid());

                    mTencentWeiboUtil.setoAuth(oAuth);
                    // The token is persisted and the shared user data replaced before
                    // onAuthSuccess runs.
                    AccessTokenKeeper.keepAccessToken(this, authInfo);
                    Data.setUserData(authInfo);
                    mTencentWeiboUtil.onAuthSuccess(this);
                }
            }
        }
        
    }
    
    @Override
    public void onClick(View v) {
        // Every tap on the popup is logged, whichever button it was.
        MobClickCombiner.onEvent(this, "Login_2_5", "Login_button_clicks");
        switch (v.getId())
        {
            case R.id.qq:
                LoginBase.loginUtil = new TencentQQUtil(this);

                boolean installed = CommonUtil.isAppInstalled(this, "com.tencent.mobileqq");
                // Without the QQ app the token comes back by broadcast, so the receiver is
                // registered before auth() starts; with the app installed no receiver is created.
                if (!installed) {
                    mQQAuthReceiver = new AuthReceiver();  
                    registerIntentReceivers();
                }
                break;
            case R.id.sina:
                LoginBase.loginUtil = new SinaUtil(this);
                break;
            case R.id.tencent:
                LoginBase.loginUtil = new TencentWeiboUtil(this);
                break;
            case R.id.renren:
                LoginBase.loginUtil = new RenrenUtil(this);
                break;
        }
        // For an id outside the four cases, loginUtil keeps its previous value, and auth() still
        // runs on it when it is non-null.
        if(LoginBase.loginUtil != null) {
            LoginBase.loginUtil.auth();
        }
    
    }
    /**
     * Handles the QQ token broadcast. It shows progress and looks up the openid for the token. It
     * then stores token, time and account and signals success, or cancels progress on a missing
     * token or a failed lookup.
     */
    private class AuthReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
            final String access_token = intent.getExtras().getString("access_token");
            if(access_token != null) {
                    TencentOpenAPI.openid(access_token, new com.tencent.tauth.http.Callback() {
                        @Override
                        public void onSuccess(Object obj) {
                            Data.getUserData().setToken(access_token);
                            Data.getUserData().setAuthTime(System.currentTimeMillis()/1000);
                            Data.getUserData().setAccount(((OpenId)obj).getOpenId());
                            
                            // mContext is this activity, assigned in LoginBaseActivity.onCreate.
                            AccessTokenKeeper.keepAccessToken(mContext, Data.getUserData());
                            mHandler.sendEmptyMessage(AUTH_SUCCESS);
                        }
                        @Override
                        public void onFail(int ret, String msg) {
                            mHandler.sendEmptyMessage(CANCEL_PROGRESS);
                        }
                    });
            } else {
                mHandler.sendEmptyMessage(CANCEL_PROGRESS);
            }
        }
    }
}
