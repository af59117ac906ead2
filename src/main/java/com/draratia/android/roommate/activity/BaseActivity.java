/*
 * Base for the app's activities: it tracks lifecycle state in flags, can forward lifecycle events
 * to MobClickCombiner, and offers helpers for share and report popups, contact intents and finish
 * animations. initSharePopup and initReportPopup create their ExtendPopup once and refill its
 * items on each call. Both popups clear the shared isShowPopup flag when dismissed, and subclasses
 * read that flag to toggle them. reportUs sends at most one report per instance, guarded by
 * canClickReport. Contact helpers log a labelled event through addMob before starting the dialer,
 * SMS, mail or clipboard action.
 */
package com.draratia.android.roommate.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.draratia.android.common.app.AppHooks;
import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.data.ShareData;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.sns.SnsShareUtil;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.views.ExtendPopup;
import com.draratia.android.roommate.views.ExtendPopupItem;

public abstract class BaseActivity extends Activity implements
		OnClickListener {

	/**
	 * Both popups are created on the first init call and kept for the activity's life; later init
	 * calls only clear and re-add their items.
	 */
	protected ExtendPopup mReportPopup;
	protected ExtendPopup mSharePopup;
	/**
	 * Shared by both popups: callers set it when they show one, and either popup's dismiss
	 * listener clears it.
	 */
	protected boolean isShowPopup;

	/**
	 * Guards reportUs so it sends one report per activity instance; nothing in this class sets it
	 * back to true.
	 */
	protected boolean canClickReport = true;

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous listeners and the popups can use the activity as a Context.
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The flag starts false and is set true only at the end of this method, so this branch
		// runs only if a subclass enabled it before calling super.onCreate.
		if (mMobClickEnabled) {
			MobClickCombiner.onError(this);
		}
		AppHooks.InitHook hook = AppHooks.getInitHook();
		// A subclass can skip the global init hook by calling enableInitHook(false) before
		// super.onCreate.
		if ((hook != null) && mInitHookEnabled) {
			hook.tryInit(this);
		}
		enableMobClick(true);
	}

	protected void initSharePopup(final String mShareUrl) {
		if (mSharePopup == null) {
			mSharePopup = new ExtendPopup(mContext);
			mSharePopup.setOndismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					isShowPopup = false;
				}
			});
		}
		mSharePopup.clearItems();
		// An item's role depends on its position: index 0 shares to Weixin, the last index copies
		// the link, and any index between opens ShareActivity. With four entries, 0 is Weixin, 3
		// copies, and 1 and 2 start ShareActivity; with one entry, index 0 is also the last, but
		// the Weixin branch is checked first.
		final int len = ShareData.getShareDatas(mShareUrl).size();
		for (int i = 0; i < len; i++) {
			final ShareData share = (ShareData) ShareData.getShareDatas(mShareUrl)
					.get(i);
			// Copied into a final local so each anonymous listener captures its own item's index.
			final int position = i;
			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position == 0) {
						addMob("share_weixin");
						SnsShareUtil.sendMessage2Weixin(mContext,getString(R.string.detail_share_message), mShareUrl);
					} else if (position == len - 1) {
						ShareData share = (ShareData) ShareData
								.getShareDatas(mShareUrl).get(position);
						ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
					    cmb.setText(share.getUrl());
						addMob("share_copy");
						CommonUtil.showToast(
								mContext,
								R.string.link_have_copied);
					} else {
						// ShareActivity gets the title, the user's login type, the share message
						// and the URL as extras.
						Intent i = new Intent();
						i.setClass(mContext, ShareActivity.class);
						i.putExtra("title",
								getString(R.string.share));
						i.putExtra("account_type",
								Data.getUserData().getLogType());
						i.putExtra("data",
								getString(R.string.detail_share_message));
						i.putExtra(
								"data_1",
								mShareUrl);
						startActivity(i);
					}
					// Every branch ends by closing the popup, whose dismiss listener then clears
					// isShowPopup.
					mSharePopup.dismiss();
				}
			};
			ExtendPopupItem item = new ExtendPopupItem(share.getTitle(),
					listener);
			mSharePopup.addItem(item);
		}
	}

	protected void initReportPopup(final Handler handler, final String userId) {
		initReportPopup(handler, userId, null);
	}

	protected void initReportPopup(final Handler handler, final String userId,
			OnClickListener l) {
		if (mReportPopup == null) {
			mReportPopup = new ExtendPopup(mContext);
			mReportPopup.setOndismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					isShowPopup = false;
				}
			});
		}
		mReportPopup.clearItems();
		// One listener serves both report items, so either choice makes the same reportUs call and
		// logs the same label.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				addMob("report_person");
				reportUs(handler, userId);
				mReportPopup.dismiss();
			}
		};
		ExtendPopupItem item1 = new ExtendPopupItem(R.string.report_person,
				listener);
		ExtendPopupItem item2 = new ExtendPopupItem(
				R.string.report_information, listener);
		mReportPopup.addItem(item1);
		mReportPopup.addItem(item2);
		// The third item, which uses the caller's listener, appears only when one is given; the
		// two-argument overload passes null and so shows only the two report items.
		if (l != null) {
			ExtendPopupItem item3 = new ExtendPopupItem(R.string.group_out, l);
			mReportPopup.addItem(item3);
		}
	}

	protected void reportUs(Handler handler, String userId) {
		// The first call sends the request through the handler and shows a toast; later calls send
		// nothing and show a different toast.
		if (canClickReport) {
			HttpRequest.reportUs(handler, userId);
			CommonUtil.showToast(mContext, R.string.complains_title);
			canClickReport = false;
		} else {
			CommonUtil
					.showToast(mContext, R.string.complains_title_not);
		}
	}
	
	protected boolean mMobClickEnabled = false;
	protected void enableMobClick(boolean enabled) {
		mMobClickEnabled = enabled;
	}
	
	protected boolean mInitHookEnabled = true;
	protected void enableInitHook(boolean enabled) {
		mInitHookEnabled = enabled;
	}
	
	/**
	 * True from onResume until onPause or onStop; isActive returns it.
	 */
	protected boolean mStatusActive = false;
	// onResume lies between onStart and onStop
	@Override
	protected void onResume() {
		super.onResume();
		mStatusActive = true;
		if (mMobClickEnabled) {
			MobClickCombiner.onResume(this);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mStatusActive = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mStatusActive = false;
		if (mMobClickEnabled) {
			MobClickCombiner.onPause(this);
		}
	}
	
	/**
	 * Set in onDestroy and never cleared; isDestroyed returns it instead of the framework's own
	 * state.
	 */
	protected boolean mStatusDestroyed = false;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mStatusDestroyed = true;
	}
	
	public boolean isActive() {
		return mStatusActive;
	}
	
	@Override
	@SuppressLint("Override")
	public boolean isDestroyed() {
		return mStatusDestroyed;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always returns false, so this class never consumes a menu selection.
		return false;
	}

	/**
	 * The given activity becomes the back view's click listener, and the title goes into the fixed
	 * rent_list_title view; both views must exist in the current layout.
	 */
	public void setBackBtn(int id, BaseActivity activity, String title) {
		TextView backTextView = (TextView) findViewById(id);
		Typeface tf = Data.getCustomedTypeface();
		backTextView.setTypeface(tf);
		TextView titleTextView = (TextView) findViewById(R.id.rent_list_title);
		titleTextView.setText(title);
		backTextView.setOnClickListener(activity);

	}

	public void onFinish(BaseActivity activity) {
		// overridePendingTransition comes after finish so the two animations apply to this exit.
		finish();
		overridePendingTransition(R.anim.push_up_out,
				R.anim.slide_top_to_bottom);
	}

	public void onFinishFromRight2Left(BaseActivity activity) {
		// Starts MainSlideActivity from the given activity; this activity is not finished here.
		Intent intent = new Intent(activity, MainSlideActivity.class);
		startActivity(intent);
	}

	public void onFinishRight2LeftWithoutStartNewActivity() {
		this.finish();
		this.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	/**
	 * All contact and share analytics go under one event id and are told apart by the label.
	 */
	private void addMob(String lable) {
		MobClickCombiner.onEvent(this, "Demand_Detail_v2_1",
				lable);
	}

	protected void callPhone(String phone) {
		addMob("phone_contact");
		// Encoding keeps characters such as '#' from breaking the tel: URI; ACTION_DIAL only fills
		// in the dialer and places no call.
		String fPhoneToCallStr = Uri.encode(phone);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + fPhoneToCallStr));
		startActivity(intent);
	}

	protected void sendMessage(String phone, String content) {
		addMob("message_contact");
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		// A null or empty phone gives a bare smsto:, so the SMS app opens with no recipient but
		// with the body filled in.
		if (!TextUtils.isEmpty(phone)) {
			intent.setData(Uri.parse("smsto:" + phone));
		} else {
			intent.setData(Uri.parse("smsto:"));
		}
		intent.putExtra("sms_body", content);
		startActivity(intent);
	}
	
	protected void sendMessage(String phone) {
		addMob("message_contact");
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		// Unlike the two-argument version, the number is appended with no empty check, and the
		// body is empty.
		intent.setData(Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", "");
		startActivity(intent);
	}

	protected void copyQQ(Context context, String qq) {
		// Puts the raw QQ number on the clipboard and confirms it with a toast on the given
		// context.
		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
	    cmb.setText(qq);
		addMob("qq_contact");
		CommonUtil.showToast(context, getString(R.string.select_d));
	}
	
	protected void sendMail(String[] emailAddress){
		// Sends with a fixed subject and no body through a chooser, so the user picks the mail
		// app.
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setType("plain/text");
		String emailSubject = "你有一条新邮件";
		email.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddress);  
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);  
        startActivity(Intent.createChooser( email, "请选择邮件发送软件"));  
	}

}
