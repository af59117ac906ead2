/*
 * Stand-in for the WeChat SDK's callback interface (the SDK can't be had here).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
