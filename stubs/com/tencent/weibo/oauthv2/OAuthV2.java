/*
 * Stand-in for the Tencent Weibo SDK's OAuth 2 state (the SDK can't be had here): the token and
 * openid an authorization handed back. Status 0 means authorized.
 */
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {
    private static final long serialVersionUID = 1L;

    private String accessToken = "";
    private String openid = "";
    private int status = 1;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
