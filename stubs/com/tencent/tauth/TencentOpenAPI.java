/*
 * Stand-in for the Tencent Open API (QQ) SDK (the SDK can't be had here).
 * - logIn() grants at once, as the SDK's browser sign-in does when QQ isn't installed: it sends the
 *   broadcast "com.tencent.auth.BROWSER" with "access_token" and "expires_in".
 * - openid() answers the openid of a token it handed out. The openid comes from this device's
 *   ANDROID_ID, so one device always signs in as the same QQ account.
 * - addShare() records what would be shared to Qzone in `shared` and reports success.
 */
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TencentOpenAPI {

    public static final String ACTION_BROWSER_AUTH = "com.tencent.auth.BROWSER";

    /** every Qzone share, oldest first: the share's params plus "access_token" and "openid" */
    public static final List<Bundle> shared = Collections.synchronizedList(new ArrayList<Bundle>());

    /** tokens handed out, with the openid each belongs to */
    private static final Map<String, String> sTokens = Collections.synchronizedMap(
            new HashMap<String, String>());

    public static void logIn(Context context) {
        String seed = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(seed)) {
            seed = Build.FINGERPRINT;
        }
        String openid;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((seed + "/qq").getBytes("UTF-8"));
            openid = String.format("%032X", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sTokens.put(token, openid);
        Intent intent = new Intent(ACTION_BROWSER_AUTH);
        intent.putExtra("access_token", token);
        intent.putExtra("expires_in", "7776000");
        context.sendBroadcast(intent);
    }

    public static void openid(String accessToken, Callback callback) {
        String openid = sTokens.get(accessToken);
        if (openid != null) {
            callback.onSuccess(new OpenId(openid));
        } else {
            callback.onFail(100016, "access token check failed");
        }
    }

    public static void addShare(String accessToken, String openid, Bundle params, Callback callback) {
        Bundle b = new Bundle(params);
        b.putString("access_token", accessToken);
        b.putString("openid", openid);
        shared.add(b);
        if (callback != null) {
            callback.onSuccess(b);
        }
    }
}
