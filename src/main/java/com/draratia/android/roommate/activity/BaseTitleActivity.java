/*
 * Extends BaseActivity with a shared screen frame: a title bar with left, title, right, favorite
 * and menu views, a content host that scrolls or not, a progress bar, an empty-state view and a
 * bottom action bar. Subclasses call setContentView, which installs base_title_layout and inflates
 * their own layout inside it. The other helpers use the views cached there, so they must run after
 * it. Title clicks go to onClick, which finishes the screen or toggles the share and report popups
 * built in BaseActivity. Each bottom helper replaces the bottom bar's contents with one inflated
 * cell.
 */
package com.draratia.android.roommate.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.views.CustomEmptyView;

public abstract class BaseTitleActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Integer codes for subclasses and callers; in this class only the BOTTOM_TYPE values are
	 * read, by showRentBottom and showSingleBottom.
	 */
	public static final int TYPE_SINA = 1;
	public static final int TYPE_QQ = 2;
	public static final int TYPE_RENREN = 3;
	public static final int TYPE_TENCENT = 4;

	public static final int COMPLAINS_SUCCESS = 5;
	public static final int COMPLAINS_FAILED = 6;

	public static final int USER_DETAIL_SUCCESS = 8;
	public static final int USER_DETAIL_FAILED = 9;

	public static final int RENT_IN_DETAIL_SUCCESS = 10;
	public static final int RENT_IN_DETAIL_FAILED = 11;

	public static final int ADD_COLLECT_SUCCESS = 12;
	public static final int ADD_COLLECT_FAILED = 13;

	public static final int RECOMMAND_DETAIL_SUCCESS = 14;
	public static final int RECOMMAND_DETAIL_FAILED = 15;

	public static final int CANCEL_COLLECT_SUCCESS = 16;
	public static final int CANCEL_COLLECT_FAILED = 17;

	public static final int GROUP_IN_SUCCESS = 18;
	public static final int GROUP_IN_FAILED = 19;
	public static final int GROUP_OUT_SUCCESS = 20;
	public static final int GROUP_OUT_FAILED = 21;
	public static final int INVATATION_SUCCEED = 22;
	public static final int INVATATION_FAILED = 23;

	// 经纬度请求获取
	public static final int REQUEST_LOCS_SUCCESS = 25;
	public static final int REQUEST_LOCS_FAILED = 26;

	public static final int REQUEST_PICS_SUCCESS = 27;
	public static final int REQUEST_PICS_FAILED = 28;

	public static final int REQUEST_RENTS_SUCCESS = 29;
	public static final int REQUEST_RENTS_FAILED = 30;
	
	public static final int REQUEST_WENDA_SUCCESS = 31;
	public static final int REQUEST_WENDA_FAILED = 32;
	
	public static final int SEND_QUEST_SUCCESS = 33;
	public static final int SEND_QUEST_FAILED = 34;
	
	public static final int SEND_SHARE_MSG_SUCCESS = 35;
	public static final int SEND_SHARE_MSG_FAILED = 36;

	/**
	 * GROUP_IN and MESSAGE apply to showSingleBottom, and ALL, PHONE and QQ to showRentBottom; any
	 * other value leaves the cell with no buttons.
	 */
	public static final int BOTTOM_TYPE_GROUP_IN = 37;
	public static final int BOTTOM_TYPE_MESSAGE = 38;
	public static final int BOTTOM_TYPE_ALL = 40;
	public static final int BOTTOM_TYPE_PHONE = 41;
	public static final int BOTTOM_TYPE_QQ = 42;

	/**
	 * Holds the subclass layout: a ScrollView or a LinearLayout, depending on isScrollContent when
	 * setContentView runs.
	 */
	protected ViewGroup mContent;
	private ProgressBar mProgress;
	private CustomEmptyView mEmpty;
	private TextView mLeftView;
	private TextView mTitleView;
	private TextView mRightView;
	private TextView mMenuView;
	private TextView mFavoriteView;
	protected LinearLayout mBottomContainer;

	/**
	 * When set, the left title view calls it instead of finish().
	 */
	private onFinishListener listener;

	/**
	 * Defaults to true; only the two-argument setContentView changes it, and it matters only at
	 * the moment the layout is inflated.
	 */
	private boolean isScrollContent = true;

	/**
	 * Custom typeface from Data, applied to the title and bottom-bar icon texts; null until
	 * setContentView runs.
	 */
	protected Typeface tf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void setFinishListener(onFinishListener listener) {
		this.listener = listener;
	}

	protected void setContentView(int layoutResID, boolean isScrollContent) {
		// Stored before delegating, because the one-argument method reads it to choose the content
		// host.
		this.isScrollContent = isScrollContent;
		setContentView(layoutResID);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Every layout id is wrapped: the base frame goes in first, and the subclass layout is
		// inflated into it at the end.
		super.setContentView(R.layout.base_title_layout);
		ViewGroup layout = (ViewGroup) findViewById(R.id.activity_layout);
		// The empty view is attached to the frame's root layout and starts hidden.
		mEmpty = new CustomEmptyView(this, layout);
		mEmpty.hide();
		if (isScrollContent) {
			mContent = (ScrollView) findViewById(R.id.content);
		} else {
			mContent = (LinearLayout) findViewById(R.id.content_linear);
		}
		// Only the chosen host is made visible here; the other keeps the visibility set in the
		// XML.
		mContent.setVisibility(View.VISIBLE);
		mLeftView = (TextView) findViewById(R.id.left_view);
		mTitleView = (TextView) findViewById(R.id.title_view);
		mRightView = (TextView) findViewById(R.id.right_view);
		mFavoriteView = (TextView) findViewById(R.id.favorite_icon);
		mMenuView = (TextView) findViewById(R.id.menu_layout);
		mBottomContainer = (LinearLayout) findViewById(R.id.bottom_container_layout);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		tf = Data.getCustomedTypeface();
		mLeftView.setTypeface(tf);
		mRightView.setTypeface(tf);
		mMenuView.setTypeface(tf);
		// The title views use this activity as listener, so a subclass that overrides onClick
		// without calling super loses the title handling.
		mLeftView.setOnClickListener(this);
		mRightView.setOnClickListener(this);
		mMenuView.setOnClickListener(this);
		mFavoriteView.setOnClickListener(this);
		// Passing mContent as root attaches the inflated views to it directly.
		LayoutInflater.from(this).inflate(layoutResID, mContent);
	}

	protected void showProgress() {
		mProgress.setVisibility(View.VISIBLE);
	}

	protected void hideProgress() {
		mProgress.setVisibility(View.GONE);
	}

	protected void showRentBottom(int type, View.OnClickListener listener) {
		// The old contents are removed first, so each call replaces the bar instead of adding to
		// it.
		mBottomContainer.removeAllViews();
		View v = LayoutInflater.from(this).inflate(R.layout.rent_bottom_cell,
				null);
		TextView icon = (TextView) v.findViewById(R.id.main_contact_icon);
		TextView text = (TextView) v.findViewById(R.id.main_contact_text);
		icon.setTypeface(tf);
		View contact = v.findViewById(R.id.main_contact_layout);
		LinearLayout container = (LinearLayout) v
				.findViewById(R.id.btn_container);
		int[] strId;
		int i = 0;
		switch (type) {
		case BOTTOM_TYPE_ALL:
			// The main contact area gets a fixed id so that one listener can tell by view id which
			// button was clicked.
			contact.setId(R.id.phone_layout);
			contact.setOnClickListener(listener);
			icon.setText(R.string.icon_phone);
			text.setText(R.string.bottom_phone);
			// With BOTTOM_TYPE_ALL the main area is phone, followed by three equal-weight buttons:
			// message, QQ and invite; index i pairs btnId[i] with strId[i].
			int[] btnId = { R.id.message, R.id.qq_layout, R.id.invite_layout };
			strId = new int[] { R.string.bottom_msg, R.string.bottom_qq,
					R.string.bottom_invite };
			for (i = 0; i < 3; i++) {
				TextView tv = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tv.setTextColor(getResources().getColorStateList(
						R.color.bottom_text_selector));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				tv.setGravity(Gravity.CENTER);
				params.weight = 1f;
				tv.setLayoutParams(params);
				tv.setId(btnId[i]);
				tv.setText(strId[i]);
				tv.setOnClickListener(listener);
				container.addView(tv);
			}
			break;
		case BOTTOM_TYPE_PHONE:
			contact.setId(R.id.phone_layout);
			contact.setOnClickListener(listener);
			icon.setText(R.string.icon_phone);
			text.setText(R.string.bottom_phone);
			// Same as ALL without the QQ button: two buttons, message and invite.
			int[] btnId2 = { R.id.message, R.id.invite_layout };
			strId = new int[] { R.string.bottom_msg, R.string.bottom_invite };
			for (i = 0; i < 2; i++) {
				TextView tv = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tv.setTextColor(getResources().getColorStateList(
						R.color.bottom_text_selector));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				tv.setGravity(Gravity.CENTER);
				params.weight = 1f;
				tv.setLayoutParams(params);
				tv.setId(btnId2[i]);
				tv.setText(strId[i]);
				tv.setOnClickListener(listener);
				container.addView(tv);
			}
			break;
		case BOTTOM_TYPE_QQ:
			// QQ is the main contact here; the single invite button gets no weight, so it keeps
			// its wrapped width.
			contact.setId(R.id.qq_layout);
			contact.setOnClickListener(listener);
			icon.setText(R.string.icon_qq);
			text.setText(R.string.bottom_qq);
			TextView tv = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv.setTextColor(getResources().getColorStateList(
					R.color.bottom_text_selector));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(params);
			tv.setId(R.id.invite_layout);
			tv.setText(R.string.bottom_invite);
			tv.setOnClickListener(listener);
			container.addView(tv);
			break;
		// An unknown type still adds the cell, with its icon and text as the layout sets them and
		// no buttons.
		default:
			break;
		}
		// The cell spans the full width, with a height of 50dp converted to pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				CommonUtil.getPixByDip(50));
		v.setLayoutParams(params);
		mBottomContainer.addView(v);
	}

	/**
	 * Both arrays need at least three entries: indexes 0, 1 and 2 fill the invite, message and
	 * contact slots. Icons are string resource ids drawn with the custom typeface, and one
	 * listener receives all three clicks, told apart by the layout ids.
	 */
	protected void showCustomBottom(int[] iconResList, String[] textStrList,
			View.OnClickListener listener) {
		mBottomContainer.removeAllViews();
		View v = LayoutInflater.from(this).inflate(R.layout.bottom_button_cell,
				null);
		TextView mInviteIcon = (TextView) v.findViewById(R.id.invite_icon);
		TextView mMessageIcon = (TextView) v.findViewById(R.id.message_icon);
		TextView mPhoneIcon = (TextView) v.findViewById(R.id.contact_icon);
		v.findViewById(R.id.invite_layout).setOnClickListener(listener);
		v.findViewById(R.id.message_layout).setOnClickListener(listener);
		v.findViewById(R.id.contact_layout).setOnClickListener(listener);
		TextView mInviteText = (TextView) v.findViewById(R.id.invite_text);
		TextView mMessageText = (TextView) v.findViewById(R.id.message_text);
		TextView mPhoneText = (TextView) v.findViewById(R.id.contact_text);
		mInviteIcon.setTypeface(tf);
		mMessageIcon.setTypeface(tf);
		mPhoneIcon.setTypeface(tf);
		mInviteIcon.setText(iconResList[0]);
		mMessageIcon.setText(iconResList[1]);
		mPhoneIcon.setText(iconResList[2]);
		mInviteText.setText(textStrList[0]);
		mMessageText.setText(textStrList[1]);
		mPhoneText.setText(textStrList[2]);
		mBottomContainer.addView(v);
	}

	protected void showSingleBottom(int type, View.OnClickListener listener,
			String message) {
		mBottomContainer.removeAllViews();
		View v = LayoutInflater.from(this).inflate(R.layout.xiaozu_in_bottom,
				null);
		TextView mIcon = (TextView) v.findViewById(R.id.xiaozu_in_icon);
		TextView mText = (TextView) v.findViewById(R.id.message_text);
		mIcon.setTypeface(tf);
		// The message argument is shown only for BOTTOM_TYPE_MESSAGE; GROUP_IN uses a fixed
		// string.
		switch (type) {
		case BOTTOM_TYPE_GROUP_IN:
			mIcon.setText(R.string.icon_group_in);
			mText.setText(R.string.xiaozu_in);
			break;
		case BOTTOM_TYPE_MESSAGE:
			mIcon.setText(R.string.icon_message);
			mText.setText(message);
			break;
		default:
			break;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				CommonUtil.getPixByDip(50));
		// The whole cell is the click target, not just the icon or the text.
		v.setOnClickListener(listener);
		v.setLayoutParams(params);
		mBottomContainer.addView(v);
	}

	/**
	 * A value of -1 means no new text: for bold the previous text stays, while for normal and btn
	 * that part is hidden. A null listener keeps the one set before. For example,
	 * showEmpty(R.string.x, -1, -1, null) shows only the bold line.
	 */
	protected void showEmpty(int bold, int normal, int btn,
			CustomEmptyView.onClickEmptyListener l) {
		if (bold != -1) {
			mEmpty.setBoldText(bold);
		}
		if (normal != -1) {
			mEmpty.setNormalText(normal);
		} else {
			mEmpty.hideNormalText();
		}
		if (btn != -1) {
			mEmpty.setBtnText(btn);
		} else {
			mEmpty.hideBtn();
		}
		if (l != null) {
			mEmpty.setListener(l);
		}
		mEmpty.show();
	}

	protected void hideEmpty() {
		mEmpty.hide();
	}

	protected void setTitle(String title) {
		// Long titles are shortened by getShortString with a limit of 10 before they are shown.
		mTitleView.setText(CommonUtil.getShortString(title, 10));
	}

	protected void setLeftView(int resId) {
		mLeftView.setText(resId);
	}

	@Override
	public void onClick(View v) {
		// Any id other than the three title views falls to default and does nothing here.
		switch (v.getId()) {
		case R.id.left_view:
			if (listener != null) {
				listener.onFinish();
			} else {
				finish();
			}
			break;
		case R.id.right_view:
			// isShowPopup is shared with the report popup, so this toggle depends on whichever
			// popup was last opened; initSharePopup must run before this view is clicked, or
			// mSharePopup is null.
			if (isShowPopup) {
				mSharePopup.dismiss();
				isShowPopup = false;
			} else {
				mSharePopup.show(mRightView, 0, 0);
				isShowPopup = true;
			}
			break;
		case R.id.menu_layout:
			// The same toggle for the report popup, which needs initReportPopup to have run first.
			if (isShowPopup) {
				mReportPopup.dismiss();
				isShowPopup = false;
			} else {
				mReportPopup.show(mMenuView, 0, 0);
				isShowPopup = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Lets a subclass replace the default finish() on the left title view.
	 */
	public interface onFinishListener {
		void onFinish();
	}

	/**
	 * Each concrete subclass must implement it.
	 */
	protected abstract void startRequest();

	/**
	 * Hides the whole title bar, which it finds by id in the frame.
	 */
	protected void hideTitle() {
		this.findViewById(R.id.title_layout).setVisibility(View.GONE);
	}

	protected void showTitleAll() {
		// The right, favorite and menu views are shown only through these methods; showShare shows
		// the share view alone.
		mRightView.setVisibility(View.VISIBLE);
		mFavoriteView.setVisibility(View.VISIBLE);
		mMenuView.setVisibility(View.VISIBLE);
	}

	protected void showShare() {
		mRightView.setVisibility(View.VISIBLE);
	}

	protected void loadWebView(String url, String title) {
		// The title is passed as "message" and the URL as "data".
		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("message", title);
		i.putExtra("data", url);
		startActivity(i);
	}

}
