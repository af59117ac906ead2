/*
 * Stand-in for the WeChat SDK's answer base (the SDK can't be had here). errCode 0 is success.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
}
