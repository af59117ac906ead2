/*
 * A menu row that shows either a text icon in the custom typeface or an image icon, plus a content
 * text, an optional message indicator, an arrow and a divider line. Static factories inflate the
 * row from a given layout and set its content and icon, and the setIcon variants switch which of
 * the two icon views is visible. Remote icon images load through one ImageDownloader shared by all
 * rows. The row intercepts all touches, so it acts as a single clickable unit.
 */
package com.draratia.android.roommate.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDownloader;

public class MenuItem extends RelativeLayout {
	private TextView mTxtIcon;
	private ImageView mImageIcon;
	private TextView mContent;
	private TextView mIndicator;
	private ImageView mLine;
	/**
	 * Created once by the first row built, with the default cell picture as placeholder, then
	 * reused by every later row.
	 */
	private static ImageDownloader mImageDownloader;

	public MenuItem(Context context, int res) {
		this(context, null, res);
	}

	public MenuItem(Context context, AttributeSet attrs, int res) {
		this(context, attrs, 0, res);
	}

	/**
	 * context must be an Activity, since its layout inflater is used; res is the row layout, and
	 * it must contain every id looked up below, including the arrow.
	 */
	public MenuItem(Context context, AttributeSet attrs, int defStyle, int res) {
		super(context, attrs, defStyle);
		if (mImageDownloader == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.defaut_cell_pic);
			mImageDownloader = new ImageDownloader(bitmap);
			mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);
		}

		((Activity) context).getLayoutInflater().inflate(res, this);

		mTxtIcon = (TextView) findViewById(R.id.menu_txt_icon);
		mImageIcon = (ImageView) findViewById(R.id.menu_image_icon);
		mContent = (TextView) findViewById(R.id.menu_content);
		mIndicator = (TextView) findViewById(R.id.menu_msg_indicator);
		mLine = (ImageView) findViewById(R.id.menu_line);

		Typeface tf = Data.getCustomedTypeface();
		mTxtIcon.setTypeface(tf);
		TextView arrow = (TextView) findViewById(R.id.menu_arrow);
		arrow.setTypeface(tf);
		arrow.setText(">");
	}

	public void setIcon(String icon) {
		// Each setIcon variant leaves exactly one of the two icon views visible.
		mImageIcon.setVisibility(View.GONE);
		mTxtIcon.setVisibility(View.VISIBLE);
		mTxtIcon.setText(icon);
	}

	public void setIcon(Drawable icon) {
		mImageIcon.setVisibility(View.VISIBLE);
		mTxtIcon.setVisibility(View.GONE);
		mImageIcon.setImageDrawable(icon);

	}

	public void setContent(String content) {
		mContent.setText(content);
	}

	public void setIndicator(String msg) {
		mIndicator.setVisibility(View.VISIBLE);
		mIndicator.setText(msg);
	}

	public void dismissIndicator() {
		mIndicator.setVisibility(View.GONE);
	}

	private static MenuItem createMenuItem(String content, Context context, int res) {
		MenuItem item = new MenuItem(context, res);
		item.setContent(content);
		return item;
	}

	public void setLineVisible(int state) {
		mLine.setVisibility(state);
	}

	public TextView getTextIcon() {
		return mTxtIcon;
	}

	/**
	 * Text-icon rows also get the menu item background; drawable-icon rows keep the layout's own.
	 */
	public static MenuItem createMenuItem(String icon, String content, Context context, int res) {
		MenuItem item = createMenuItem(content, context, res);
		item.setIcon(icon);
		item.setBackgroundResource(R.drawable.activity_menuitem_bg);
		return item;
	}

	public static MenuItem createMenuItem(Drawable icon, String content, Context context, int res) {
		MenuItem item = createMenuItem(content, context, res);
		item.setIcon(icon);
		return item;
	}

	public void setIcon(String url, Context context) {
		// A null or empty url falls back to a fixed text icon instead of downloading.
		if (!TextUtils.isEmpty(url)) {
			mImageDownloader.download(CommonUtil.getImageUrl(url), mImageIcon);
			mImageIcon.setVisibility(View.VISIBLE);
			mTxtIcon.setVisibility(View.GONE);
		} else {
			setIcon("8");
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

}
