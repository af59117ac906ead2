/*
 * Stand-in for the Tencent Open API (QQ) SDK's openid answer (the SDK can't be had here).
 */
package com.tencent.tauth.bean;

public class OpenId {

    private final String mOpenId;

    public OpenId(String openId) {
        mOpenId = openId;
    }

    public String getOpenId() {
        return mOpenId;
    }
}
