/*
 * Stand-in for the Tencent Weibo SDK's post API (the SDK can't be had here): posting records the
 * post in `sent` (text under "content", picture URL under "pic", "access_token" and "openid")
 * instead of sending it, and reports success.
 */
package com.tencent.weibo.api;

import android.os.Bundle;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TAPI {

    /** every post, oldest first */
    public static final List<Bundle> sent = Collections.synchronizedList(new ArrayList<Bundle>());

    /** posts a text */
    public boolean add(OAuthV2 oAuth, String content) {
        return addPic(oAuth, content, null);
    }

    /** posts a text with a picture given by URL */
    public boolean addPic(OAuthV2 oAuth, String content, String picUrl) {
        Bundle b = new Bundle();
        b.putString("access_token", oAuth.getAccessToken());
        b.putString("openid", oAuth.getOpenid());
        b.putString("content", content);
        b.putString("pic", picUrl);
        sent.add(b);
        return true;
    }
}
