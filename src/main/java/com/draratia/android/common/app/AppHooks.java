/*
 * Exposes one static InitHook. It has no setter here, so callers must null-check getInitHook
 * before calling tryInit.
 */
package com.draratia.android.common.app;

import android.app.Activity;

/** 界面创建时的初始化钩子, 未设置时为 null */
public class AppHooks {

    public interface InitHook {
        void tryInit(Activity activity);
    }

    private static InitHook sInitHook;

    public static InitHook getInitHook() {
        return sInitHook;
    }
}
