package com.draratia.android.roommate.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** 记录打开着的登录相关界面, 流程结束时一并关闭 */
public class ActivityStackControlUtil {

    private static final List<Activity> sStack = new ArrayList<Activity>();

    public static void add(Activity activity) {
        sStack.add(activity);
    }

    public static void remove(Activity activity) {
        sStack.remove(activity);
    }

    /** 关闭记录中的全部界面 */
    public static void clearCurrentStack() {
        for (Activity activity : new ArrayList<Activity>(sStack)) {
            activity.finish();
        }
        sStack.clear();
    }
}
