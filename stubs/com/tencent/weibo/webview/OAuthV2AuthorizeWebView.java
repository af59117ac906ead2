/*
 * Stand-in for the Tencent Weibo SDK's authorization page (the SDK can't be had here). Started for
 * result with the OAuthV2 under "oauth", it grants at once instead of showing the web page: it fills
 * in a new token and the openid, sets status 0 and returns the OAuthV2 under "oauth". The openid
 * comes from this device's ANDROID_ID, so one device always signs in as the same account.
 */
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class OAuthV2AuthorizeWebView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OAuthV2 oAuth = (OAuthV2) getIntent().getSerializableExtra("oauth");
        if (oAuth == null) {
            oAuth = new OAuthV2();
        }
        String seed = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(seed)) {
            seed = Build.FINGERPRINT;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((seed + "/t.qq").getBytes("UTF-8"));
            oAuth.setOpenid(String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        oAuth.setAccessToken(UUID.randomUUID().toString().replace("-", ""));
        oAuth.setStatus(0);
        Intent data = new Intent();
        data.putExtra("oauth", oAuth);
        setResult(RESULT_OK, data);
        finish();
    }
}
