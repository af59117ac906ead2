/*
 * Builds an empty-state panel inside a given parent: the constructor inflates and attaches it,
 * chainable setters fill or hide its bold line, normal line and button, and show() and hide()
 * toggle the whole panel. A tap on the button is routed through onClick to the single optional
 * listener.
 */
package com.draratia.android.roommate.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.draratia.android.roommate.R;

public class CustomEmptyView implements View.OnClickListener {
	private View mEmptyView;
	private Context mContext;
	private TextView mBoldText;
	private TextView mNormalText;
	private TextView mBtnText;

	private onClickEmptyListener listener;

	public CustomEmptyView(Context c, ViewGroup parent) {
		mContext = c;

		// Inflated with no root, so it is not attached yet; the MATCH_PARENT params set next make
		// it fill the parent once it is added.
		mEmptyView = LayoutInflater.from(mContext).inflate(R.layout.custom_empty_layout, null);
		mEmptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(mEmptyView);

		mBoldText = (TextView) mEmptyView.findViewById(R.id.bold_text);
		mNormalText = (TextView) mEmptyView.findViewById(R.id.normal_text);
		mBtnText = (TextView) mEmptyView.findViewById(R.id.btn_text);
		mBtnText.setOnClickListener(this);
	}

	/**
	 * Each setter and hide method returns this, so calls can be chained right after construction.
	 */
	public CustomEmptyView setBoldText(int res) {
		mBoldText.setText(res);
		return this;
	}

	public CustomEmptyView setNormalText(int res) {
		mNormalText.setText(res);
		return this;
	}

	public CustomEmptyView setBtnText(int res) {
		mBtnText.setText(res);
		return this;
	}
	
	public void show() {
		// Only moves GONE to VISIBLE; a panel left INVISIBLE stays INVISIBLE.
		if(mEmptyView.getVisibility() == View.GONE){
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}

	public CustomEmptyView hideNormalText() {
		mNormalText.setVisibility(View.GONE);
		return this;
	}

	public CustomEmptyView hideBtn() {
		mBtnText.setVisibility(View.GONE);
		return this;
	}

	public void hide() {
		if (mEmptyView.getVisibility() == View.VISIBLE) {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	public CustomEmptyView setListener(onClickEmptyListener l) {
		this.listener = l;
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_text:
			if (listener != null) {
				listener.onClickEmpty(v);
			}
			break;
		}
	}

	public interface onClickEmptyListener {
		public void onClickEmpty(View v);
	}
}
