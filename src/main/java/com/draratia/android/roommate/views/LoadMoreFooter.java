/*
 * Wraps a footer view and shows or hides it by switching between VISIBLE and GONE.
 */
package com.draratia.android.roommate.views;

import android.view.View;

public class LoadMoreFooter {
	private View mView;
	
	public LoadMoreFooter(View v){
		mView = v;
	}
	
	public void show(){
		mView.setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		mView.setVisibility(View.GONE);
	}
}
