package com.draratia.android.roommate.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.draratia.android.roommate.DIConstServer;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.edit.EditUserActivity;
import com.draratia.android.roommate.data.SnsUserInfo;
import com.draratia.android.roommate.data.UserBasicInfo;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.UserDataKeeper;

/**
 * 社交平台登录的基类。loginUtil 是当前所用的平台。
 */
public abstract class LoginBase {

    public static LoginBase loginUtil;

    /** 登录类型, 也是提交给后台的 siteid */
    public static final int TYPE_SINA = 1;
    public static final int TYPE_QQ = 2;
    public static final int TYPE_RENREN = 3;
    public static final int TYPE_TENCENT = 4;

    /** 平台资料已取到, 与 UserInfoCompleteActivityA.MSG_USERINFO_COMPLETE 相同 */
    public static final int MSG_USERINFO_COMPLETE = 1;

    protected Activity mActivity;
    protected SnsUserInfo mUserInfo = new SnsUserInfo();

    protected LoginBase(Activity activity) {
        mActivity = activity;
    }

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

    /** 本平台的登录类型 */
    protected abstract int getLogType();

    /** 平台授权完成: 保存账号和令牌, 再到后台登录 */
    protected void onAuthorized(String account, String token) {
        UserBasicInfo info = Data.getUserData();
        info.setAccount(account);
        info.setToken(token);
        info.setAuthTime(System.currentTimeMillis() / 1000);
        AccessTokenKeeper.keepAccessToken(mActivity, info);
        onAuthSuccess(mActivity);
    }

    /**
     * 授权成功后在后台登录; 后台没有此账号时取平台资料后注册。
     * 登录成功关闭登录界面, 新注册或资料不全时转到填写资料 (EditUserActivity)。
     */
    public void onAuthSuccess(Context context) {
        loginUtil = this;
        UserBasicInfo info = Data.getUserData();
        info.setLogType(getLogType());
        AccessTokenKeeper.keepAccessToken(context, info);
        CommonUtil.showProgress(context, context.getString(R.string.logining));
        HttpRequest.login(new LoginHandler(context));
    }

    /** 平台上的用户资料 */
    public SnsUserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * 取平台资料, 完成后发 MSG_USERINFO_COMPLETE 给 handler。
     * 平台只给出账号, 昵称、性别、头像由用户在资料页填写。
     */
    public void requestUserInfo(Handler handler) {
        mUserInfo.setUsername(Data.getUserData().getAccount());
        handler.sendEmptyMessage(MSG_USERINFO_COMPLETE);
    }

    /** 后台登录和注册的结果 */
    private class LoginHandler extends Handler {
        private final Context mContext;

        LoginHandler(Context context) {
            super(Looper.getMainLooper());
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            String data = msg.getData().getString("data");
            switch (msg.what) {
                case 261: // 登录成功
                    onLogin(data, false);
                    break;
                case 262: {
                    String ret = CommonUtil.parseJsonField("ret", msg);
                    if (String.valueOf(DIConstServer.ACCOUT_NOT_EXIST).equals(ret)) {
                        // 后台没有此账号: 取平台资料后注册
                        requestUserInfo(this);
                    } else if (String.valueOf(DIConstServer.ACCOUT_EXIST_OUT_INFO).equals(ret)) {
                        // 账号已有, 资料未填完
                        onLogin(data, true);
                    } else {
                        onFailed();
                    }
                    break;
                }
                case MSG_USERINFO_COMPLETE:
                    HttpRequest.register(this);
                    break;
                case 4: // 注册成功
                    onLogin(data, true);
                    break;
                case 5:
                    onFailed();
                    break;
                default:
                    break;
            }
        }

        /** 按 UserBasicInfo.parseJson 读出会员资料, 带上授权信息后保存 */
        private void onLogin(String data, boolean completeProfile) {
            CommonUtil.cancelProgress();
            UserBasicInfo auth = Data.getUserData();
            UserBasicInfo info = UserBasicInfo.parseJson(data);
            if (TextUtils.isEmpty(info.getMemberId())) {
                onFailed();
                return;
            }
            info.setAccount(auth.getAccount());
            info.setToken(auth.getToken());
            info.setAuthTime(auth.getAuthTime());
            info.setLogType(auth.getLogType());
            Data.setUserData(info);
            AccessTokenKeeper.keepAccessToken(mContext, info);
            UserDataKeeper.setSharedPre(mContext, "memberid", info.getMemberId());
            UserBasicInfo.saveToDB(info);

            if (completeProfile) {
                // 填写资料, 保存成功后由 EditUserActivity 关闭登录界面
                mContext.startActivity(new Intent(mContext, EditUserActivity.class));
            } else {
                mContext.sendBroadcast(new Intent("com.draratia.android.roommate.freshwebview"));
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        }

        private void onFailed() {
            CommonUtil.cancelProgress();
            CommonUtil.showToast(mContext, R.string.login_failed);
        }
    }
}
