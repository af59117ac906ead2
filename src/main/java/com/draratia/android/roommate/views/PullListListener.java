package com.draratia.android.roommate.views;

/**
 * scrollview的刷新处理
 */
public interface PullListListener {

	/**
	 * 刷新相关操作
	 * */
	public void pullToRefresh(int style);

	/** scroll内部的第一个listview */
	public void goFirstList(int style);
}
