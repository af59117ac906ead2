/*
 * Stand-in for the WeChat SDK's web page object (the SDK can't be had here).
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
    public String webpageUrl;

    public WXWebpageObject(String url) {
        webpageUrl = url;
    }
}
