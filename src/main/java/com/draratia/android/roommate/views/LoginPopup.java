/*
 * Slides up a bottom popup in one of two layouts: a set of login options, or edit, view, forward
 * and delete actions for a rental. Every clickable row in either layout is routed through onClick
 * to one listener set by the caller, which tells the rows apart by view id. Icon text views use
 * the shared custom typeface from Data. The isShow flag follows calls to show() and hide().
 */
package com.draratia.android.roommate.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;

public class LoginPopup implements View.OnClickListener {
	public static final int TYPE_LOGIN = 0;
	public static final int TYPE_OPERATE_RENT = 1;

	private View.OnClickListener listener;
	private Context mContext;
	private PopupWindow mPopupWindow;
	private boolean isShow = false;
	private TextView mTitle;

	private int mType;

	/**
	 * mContext and mType are assigned first because getContentView reads them to choose the
	 * layout.
	 */
	public LoginPopup(Context context, int type) {
		mContext = context;
		mType = type;
		// Full width, with height wrapping its content; it is outside-touchable and focusable with
		// a transparent background so a touch outside dismisses it, and the animation style
		// applies when it opens and closes.
		mPopupWindow = new PopupWindow(getContentView(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private View getContentView() {
		// The same typeface is applied to each icon text view in both layouts.
		Typeface tf = Data.getCustomedTypeface();

		View v = null;
		switch (mType) {
		// Each of the four option rows gets this class as its click listener, and each icon text
		// gets the typeface.
		case TYPE_LOGIN:
			v = LayoutInflater.from(mContext).inflate(R.layout.login_popup_layout, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			mTitle = (TextView) v.findViewById(R.id.title);
			LinearLayout qq = (LinearLayout) v.findViewById(R.id.qq);
			TextView qqIcon = (TextView) v.findViewById(R.id.qq_icon);
			qqIcon.setTypeface(tf);
			qq.setOnClickListener(this);

			LinearLayout sina = (LinearLayout) v.findViewById(R.id.sina);
			TextView sinaIcon = (TextView) v.findViewById(R.id.sina_icon);
			sinaIcon.setTypeface(tf);
			sina.setOnClickListener(this);

			LinearLayout renren = (LinearLayout) v.findViewById(R.id.renren);
			TextView renrenIcon = (TextView) v.findViewById(R.id.renren_icon);
			renrenIcon.setTypeface(tf);
			renren.setOnClickListener(this);

			LinearLayout tencent = (LinearLayout) v.findViewById(R.id.tencent);
			TextView tencentIcon = (TextView) v.findViewById(R.id.tencent_icon);
			tencentIcon.setTypeface(tf);
			tencent.setOnClickListener(this);
			break;
		case TYPE_OPERATE_RENT:

			v = LayoutInflater.from(mContext).inflate(R.layout.edit_rent_popup_layout, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			mTitle = (TextView) v.findViewById(R.id.title);

			TextView editIcon = (TextView) v.findViewById(R.id.edit_icon);
			TextView viewIcon = (TextView) v.findViewById(R.id.view_icon);
			TextView forwardIcon = (TextView) v.findViewById(R.id.forward_icon);
			TextView deleteIcon = (TextView) v.findViewById(R.id.delete_icon);

			editIcon.setTypeface(tf);
			viewIcon.setTypeface(tf);
			forwardIcon.setTypeface(tf);
			deleteIcon.setTypeface(tf);

			v.findViewById(R.id.edit_layout).setOnClickListener(this);
			v.findViewById(R.id.view_layout).setOnClickListener(this);
			v.findViewById(R.id.forward_layout).setOnClickListener(this);
			v.findViewById(R.id.delete_layout).setOnClickListener(this);

			break;
		}

		return v;
	}

	/**
	 * mTitle is looked up in both layouts, so this works for either type.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public boolean isShow() {
		return isShow;
	}

	public void show(View parent) {
		isShow = true;
		// Anchored at the bottom of the parent's window with no offset.
		mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void hide() {
		isShow = false;
		mPopupWindow.dismiss();
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public void setDismissListener(PopupWindow.OnDismissListener listener) {
		mPopupWindow.setOnDismissListener(listener);
	}

	@Override
	public void onClick(View v) {
		// Passes the clicked row on unchanged; with no listener the tap is ignored and the popup
		// stays open.
		if (listener != null) {
			listener.onClick(v);
		}
	}
}
