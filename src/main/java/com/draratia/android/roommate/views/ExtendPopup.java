/*
 * A drop-down menu window: items are appended as fixed-size rows in a vertical container, each row
 * showing its text and calling its own click listener, and show() anchors the window below a view.
 * clearItems empties the rows so the same popup can be refilled.
 */
package com.draratia.android.roommate.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratia.android.roommate.R;
import com.draratia.android.roommate.utils.CommonUtil;

public class ExtendPopup {
	private Context mContext;
	private LayoutInflater mInflater;
	private LinearLayout mContentLayout;
	private PopupWindow mPopupWindow;

	public ExtendPopup(Context c) {
		mContext = c;
		mInflater = LayoutInflater.from(mContext);
		mContentLayout = (LinearLayout) mInflater.inflate(R.layout.quickaction, null);
		mContentLayout.setOrientation(LinearLayout.VERTICAL);
		// Sized to wrap its rows; it is focusable and outside-touchable with a transparent
		// background, so a touch outside closes it.
		mPopupWindow = new PopupWindow(mContentLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void show(View parent, int x, int y) {
		// x and y are offsets from the anchor's bottom-left corner.
		mPopupWindow.showAsDropDown(parent, x, y);
	}

	public void addItem(ExtendPopupItem item) {
		View v = mInflater.inflate(R.layout.quickaction_item, null);

		// Every row gets the same size, 130 by 35 passed through getPixByDip.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(CommonUtil.getPixByDip(130),
				CommonUtil.getPixByDip(35));
		v.setLayoutParams(rl);

		mContentLayout.addView(v);

		TextView text = (TextView) v.findViewById(R.id.item_text);
		// A non-empty string wins; otherwise the resource id is shown, so an item built from a
		// resource id alone, whose content is null, shows that resource.
		if (!TextUtils.isEmpty(item.getContent())) {
			text.setText(item.getContent());
		} else {
			text.setText(item.getResid());
		}

		v.setOnClickListener(item.getListener());
	}

	public void clearItems() {
		mContentLayout.removeAllViews();
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	public void setOndismissListener(PopupWindow.OnDismissListener listener) {
		mPopupWindow.setOnDismissListener(listener);
	}
}
