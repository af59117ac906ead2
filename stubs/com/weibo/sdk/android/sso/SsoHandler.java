/*
 * Stand-in for the Sina Weibo SDK's sign-in handler (the SDK can't be had here). authorize()
 * grants at once, as the SDK's web authorization does when the Weibo client isn't installed: the
 * listener gets, on the main thread, a Bundle with "uid", "access_token" and "expires_in". The uid
 * comes from this device's ANDROID_ID, so one device always signs in as the same Weibo account;
 * each authorization hands out a new token.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class SsoHandler {

    /** request code of a sign-in through the Weibo client */
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    public interface AuthListener {
        void onComplete(Bundle values);
    }

    private final Activity mActivity;
    private AuthListener mListener;

    public SsoHandler(Activity activity) {
        mActivity = activity;
    }

    public void authorize(AuthListener listener) {
        mListener = listener;
        String seed = Settings.Secure.getString(mActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(seed)) {
            seed = Build.FINGERPRINT;
        }
        final Bundle values = new Bundle();
        values.putString("uid", String.valueOf(1000000000L
                + ((seed + "/weibo").hashCode() & 0xffffffffL) % 9000000000L));
        values.putString("access_token", "2." + UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "157679999");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onComplete(values);
            }
        });
    }

    /** Result of a sign-in through the Weibo client: passes a granted token on to the listener. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // Any other result is dropped silently; the Weibo SDK tells its listener of a cancelled or
        // failed sign-in through onCancel or an error callback.
        if (requestCode == REQUEST_CODE_SSO_AUTH && resultCode == Activity.RESULT_OK
                && data != null && mListener != null && data.getStringExtra("access_token") != null) {
            mListener.onComplete(data.getExtras());
        }
    }
}
