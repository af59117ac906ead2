/*
 * Stand-in for the Tencent Open API (QQ) SDK's result callback (the SDK can't be had here).
 */
package com.tencent.tauth.http;

public interface Callback {

    void onSuccess(Object obj);

    void onFail(int ret, String msg);
}
