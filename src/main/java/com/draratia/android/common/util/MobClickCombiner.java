/*
 * Records usage events and screen resume and pause by writing them to the debug log under one tag.
 */
package com.draratia.android.common.util;

import android.content.Context;
import android.util.Log;

/**
 * 统计事件。统计服务不在此处, 事件只写入日志。
 */
public class MobClickCombiner {

    private static final String TAG = "MobClick";

    public static void onEvent(Context context, String event, String label) {
        Log.d(TAG, event + ":" + label);
    }

    public static void onError(Context context) {
        // Only the simple class name of the context is logged, such as an activity's class name.
        Log.d(TAG, "error report on " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }
}
