/*
 * A ScrollView whose touch interception can be overridden: once a touching view group is
 * registered, onInterceptTouchEvent returns the canScroll flag instead of ScrollView's default
 * decision. dispatchTouchEvent passes straight through.
 */
package com.draratia.android.roommate.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	private ViewGroup touchingViewGroup = null;
	private boolean canScroll = false;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/***
	 * 获取正在touching的viewGroup
	 * 
	 * @return
	 */
	public ViewGroup getTouchingViewGroup() {
		return touchingViewGroup;
	}

	/***
	 * 设置正在touching的viewGroup
	 */
	public void setTouchingViewGroup(ViewGroup touchingViewGroup) {

		this.touchingViewGroup = touchingViewGroup;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/***
	 * 设置了touchingViewGroup时按canScroll决定是否拦截，否则按ScrollView默认处理
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Setting the group back to null restores the default interception.
		if (touchingViewGroup != null) {

			return canScroll;
		} else
			return super.onInterceptTouchEvent(ev);

	}

}
