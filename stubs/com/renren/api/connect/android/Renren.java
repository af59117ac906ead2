/*
 * Stand-in for the Renren SDK (the SDK can't be had here).
 * - authorize() grants at once, as the SDK's web authorization does: the listener gets, on the main
 *   thread, a Bundle with "uid", "access_token" and "expires_in". The uid comes from this device's
 *   ANDROID_ID, so one device always signs in as the same Renren account.
 * - publishStatus() records the status in `published` (under "status", with "access_token")
 *   instead of sending it, and reports success.
 */
package com.renren.api.connect.android;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Renren {

    public interface AuthListener {
        void onComplete(Bundle values);
    }

    /** every status published, oldest first */
    public static final List<Bundle> published = Collections.synchronizedList(new ArrayList<Bundle>());

    public void authorize(Activity activity, final AuthListener listener) {
        String seed = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(seed)) {
            seed = Build.FINGERPRINT;
        }
        final Bundle values = new Bundle();
        values.putString("uid", String.valueOf(200000000L
                + ((seed + "/renren").hashCode() & 0xffffffffL) % 700000000L));
        values.putString("access_token", "rr" + UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "2592000");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public boolean publishStatus(String accessToken, String status) {
        Bundle b = new Bundle();
        b.putString("access_token", accessToken);
        b.putString("status", status);
        published.add(b);
        return true;
    }
}
