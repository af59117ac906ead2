/*
 * Stand-in for the Sina Weibo SDK's status API (the SDK can't be had here): posting a status
 * records it in `sent` (text under "status", picture URL under "pic", the token under
 * "access_token") instead of sending it, and reports success.
 */
package com.weibo.sdk.android.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatusesAPI {

    /** every status posted, oldest first */
    public static final List<Bundle> sent = Collections.synchronizedList(new ArrayList<Bundle>());

    private final String mAccessToken;

    public StatusesAPI(String accessToken) {
        mAccessToken = accessToken;
    }

    /** posts a text status */
    public boolean update(String status) {
        return uploadUrlText(status, null);
    }

    /** posts a status with a picture given by URL */
    public boolean uploadUrlText(String status, String picUrl) {
        // Runs at once, answering true; the Sina Weibo SDK posts asynchronously and reports to a
        // RequestListener.
        Bundle b = new Bundle();
        b.putString("access_token", mAccessToken);
        b.putString("status", status);
        b.putString("pic", picUrl);
        sent.add(b);
        return true;
    }
}
