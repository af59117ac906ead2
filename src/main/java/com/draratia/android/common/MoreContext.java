/*
 * Lets MoreHelper reach the hosting screen's Activity and Context.
 */
package com.draratia.android.common;

import android.app.Activity;
import android.content.Context;

/** 给 MoreHelper 用的宿主页面 */
public interface MoreContext {
    Activity getActivity();

    Context getContext();
}
