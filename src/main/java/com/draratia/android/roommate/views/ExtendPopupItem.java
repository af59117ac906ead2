/*
 * Holds one menu row for ExtendPopup: either a string or a string resource id, plus the click
 * listener the row gets.
 */
package com.draratia.android.roommate.views;

import android.view.View;

public class ExtendPopupItem {
	private int mResId;
	private String content;
	private View.OnClickListener mClickListener;

	public ExtendPopupItem(int resid, View.OnClickListener l) {
		mResId = resid;
		mClickListener = l;
	}
	
	/**
	 * Leaves mResId at 0; ExtendPopup shows the string whenever it is non-empty.
	 */
	public ExtendPopupItem(String content, View.OnClickListener l){
		setContent(content);
		mClickListener = l;
	}

	public int getResid() {
		return mResId;
	}

	public View.OnClickListener getListener() {
		return mClickListener;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
