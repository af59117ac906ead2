/*
 * Holds a cancel flag that any thread can set.
 */
package com.draratia.android.common.util;

/** 任务取消标记 */
public class TaskInfo {

    private volatile boolean mCanceled;

    public void setCanceled() {
        mCanceled = true;
    }
}
