/*
 * Stand-in for the WeChat SDK's API handle (the SDK can't be had here); WXAPIFactory makes it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** hands a request (e.g. SendMessageToWX.Req) to WeChat */
    boolean sendReq(BaseReq req);

    /** passes WeChat's answer carried by intent to handler; false when intent carries none */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
