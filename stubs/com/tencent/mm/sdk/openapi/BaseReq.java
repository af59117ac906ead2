/*
 * Stand-in for the WeChat SDK's request base (the SDK can't be had here).
 */
package com.tencent.mm.sdk.openapi;

public class BaseReq {
    /** the caller's id of this request, echoed in the answer */
    public String transaction;
}
