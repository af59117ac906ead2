/*
 * Shows the settings screen. Two switches control push notifications and activity recommendations,
 * and their states are saved to shared preferences. A row of entries opens other screens or runs
 * actions. initViews loads the stored switch values, remembers them as a baseline and wires every
 * row to onClick; which rows appear depends on the login state and the build channel. Both the
 * back key and the on-screen back control go through saveAndBack. It writes the preferences and
 * sends a settings request only when a switch differs from its baseline, then closes the screen.
 */
package com.draratia.android.roommate.activity.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draratia.android.common.MoreContext;
import com.draratia.android.common.MoreHelper;
import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.activity.AboutActivity;
import com.draratia.android.roommate.activity.BaseActivity;
import com.draratia.android.roommate.activity.app_recommend.RecommendActivity;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.sns.LoginBase;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.ImageDaoImpl;
import com.draratia.android.roommate.utils.UserDataKeeper;

public class SettingActivity extends BaseActivity implements View.OnClickListener, MoreContext {
	private static MoreHelper mMoreHelper;
	public static final int MSG_REQUEST_FAILED = 2;
	public static final int MSG_REQUEST_SUCCESS = 1;
	public final static int GET_SETTING_SUCCESS = 3;
	public final static int GET_SETTING_FAILED = 4;
	private TextView logouTextView;

	private Handler mHandler = new Handler() {};
	/**
	 * Values loaded from preferences when the screen opens; saveAndBack compares the current
	 * values against them to decide whether anything needs saving.
	 */
	private int last_can_inform = 0;
	private int last_can_tuijian = 0;// 是否推荐活动 1为不推荐
	/**
	 * Current switch states in the stored encoding: 0 when the switch is on, 1 when it is off; the
	 * listeners below rewrite them on every toggle.
	 */
	private int can_inform = 0;
	private int can_tuijian = 0;// 是否推荐活动 1为不推荐

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initViews();
	}

	private void initViews() {
		Typeface tf = Data.getCustomedTypeface();
		mMoreHelper = new MoreHelper(this, false);
		// The preference is a string with default "0", so with nothing stored the switch shows on;
		// a non-numeric stored value makes Integer.valueOf throw NumberFormatException.
		can_tuijian = Integer.valueOf(UserDataKeeper.getSharedPre(mContext, "recommend4me", "0"));
		CheckBox tuijian = (CheckBox) findViewById(R.id.tuijian_switch);
		tuijian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					MobClickCombiner.onEvent(SettingActivity.this, "Menu_v2_1", "Recommend_notification_off");
				}
				can_tuijian = isChecked ? 0 : 1;
			}
		});
		// The listener is already attached, so setChecked may fire it, but it writes back the same
		// value it came from; the baseline is copied only afterwards, so the initial state never
		// counts as a change.
		if (can_tuijian == 0) {
			tuijian.setChecked(true);
		} else {
			tuijian.setChecked(false);
		}
		last_can_tuijian = can_tuijian;

		can_inform = Integer.valueOf(UserDataKeeper.getSharedPre(mContext, "push_level", "0"));
		CheckBox push = (CheckBox) findViewById(R.id.push_switch);
		push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					MobClickCombiner.onEvent(SettingActivity.this, "Menu_v2_1", "notification_off");
				}
				can_inform = isChecked ? 0 : 1;
			}
		});
		if (can_inform == 0) {
			push.setChecked(true);
		} else {
			push.setChecked(false);
		}
		last_can_inform = can_inform;
		// Logged-out users do not see the push row, though can_inform is still loaded and is
		// written again whenever the recommend switch changes.
		if(!LoginBase.isLogin()){
			findViewById(R.id.push_notification_layout).setVisibility(View.GONE);
			findViewById(R.id.push_notification_hr).setVisibility(View.GONE);
		}
		
		findViewById(R.id.clear_cache_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.clear_cache_arrow)).setTypeface(tf);
		
		findViewById(R.id.score_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.score_arrow)).setTypeface(tf);

		findViewById(R.id.invite_friends_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.invite_friends_arrow)).setTypeface(tf);


		findViewById(R.id.feedback_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.feedback_arrow)).setTypeface(tf);

		findViewById(R.id.about_us_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.about_us_arrow)).setTypeface(tf);
		
		// The channel decides which rows show: "ltwo" hides both the app-recommend and
		// update-check rows, "goapk" hides the recommend entry but keeps update check, and any
		// other channel wires both rows to onClick.
		String channel = CommonUtil.getChannel();
		if(channel.equals("ltwo")){
			((View) findViewById(R.id.app_recommand_layout)).setVisibility(View.GONE);
			findViewById(R.id.app_recommand_hr).setVisibility(View.GONE);
			findViewById(R.id.checkupdate_layout).setVisibility(View.GONE);
			findViewById(R.id.about_us_hr).setVisibility(View.GONE);
		}else if(channel.equals("goapk")){
			findViewById(R.id.app_recommand).setVisibility(View.GONE);
			findViewById(R.id.app_recommand_hr).setVisibility(View.GONE);
			
			findViewById(R.id.checkupdate_layout).setOnClickListener(this);
			((TextView) findViewById(R.id.check_update_arrow)).setTypeface(tf);
		}else{
			((View) findViewById(R.id.app_recommand_layout)).setOnClickListener(this);
			((TextView) findViewById(R.id.app_recommand_arrow)).setTypeface(tf);
			
			findViewById(R.id.checkupdate_layout).setOnClickListener(this);
			((TextView) findViewById(R.id.check_update_arrow)).setTypeface(tf);
		}
		
		logouTextView = (TextView) findViewById(R.id.logout);
		// The logout entry is visible and clickable only when logged in, so the R.id.logout case
		// in onClick is reachable only then.
		if(LoginBase.isLogin()){
			logouTextView.setVisibility(View.VISIBLE);
			logouTextView.setOnClickListener(this);
		}else{
			logouTextView.setVisibility(View.GONE);
		}

		TextView tx_setting_back = (TextView) findViewById(R.id.setting_back);
		tx_setting_back.setTypeface(tf);
		// The label is drawn with the custom typeface set just above, so what it shows depends on
		// that font.
		tx_setting_back.setText("L");
		tx_setting_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back:
			saveAndBack();
			break;

		case R.id.clear_cache_layout:
			MobClickCombiner.onEvent(SettingActivity.this, "Menu_v2_1", "clear_cache");
			// The success toast appears right after tryClearCache returns, without checking any
			// result, and uses the app-wide RoomMate.newContext.
			ImageDaoImpl.getImageDao().tryClearCache(this);
			CommonUtil.showToast(RoomMate.newContext, R.string.clean_succed);
			break;

		case R.id.score_layout:
			// Opens this app's own store page through the market: scheme with the package name as
			// id; FLAG_ACTIVITY_NEW_TASK lets the store start in its own task.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;

		case R.id.invite_friends_layout:
			send2InviteActivity();
			break;

		case R.id.feedback_layout:
			MobClickCombiner.onEvent(SettingActivity.this, "Menu_v2_1", "feedback");
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.app_recommand_layout:
			MobClickCombiner.onEvent(SettingActivity.this, "Menu_v2_1", "recommend");
			startActivity(new Intent(this, RecommendActivity.class));
			break;
		case R.id.about_us_layout:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.checkupdate_layout:
			// The update check runs only when the package name is exactly this one; builds with
			// any other package name ignore the tap.
			if (getPackageName().equals("com.draratia.android.roommate")) {
				mMoreHelper.updateCheck2();
			}
			break;
		case R.id.logout:
			handleLogoutAction();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Logout is confirmed through a dialog; the cancel button just closes it with no action.
	 */
	private void handleLogoutAction(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.logout_warn)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// CommonUtil.logout runs on a background thread and the activity finishes right
				// away without waiting for it to finish.
				new Thread(new Runnable(){
					@Override
					public void run() {
						CommonUtil.logout(SettingActivity.this);
					}
				}).start();
			    finish();
			    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	@Override
	public void onBackPressed() {
		// The back key goes through the same save path as the on-screen back control, so switch
		// changes are kept either way.
		saveAndBack();
	}

	private void saveAndBack() {
		// Nothing is written or sent unless at least one switch differs from its baseline; then
		// both preferences are rewritten and one request carries both values, e.g. turning only
		// push off sends can_inform=1 with the unchanged can_tuijian.
		if (last_can_inform != can_inform || last_can_tuijian != can_tuijian) {
			//用sharepreference 保存推送和推荐的值，用于修改用户信息的web请求
			UserDataKeeper.setSharedPre(mContext, "push_level", String.valueOf(can_inform));
			UserDataKeeper.setSharedPre(mContext, "recommend4me", String.valueOf(can_tuijian));
			//开始设置中的web请求
			HttpRequest.addSetting(mHandler, can_inform, can_tuijian);	
		} 
		// Closing uses the same slide-out animation as the logout path.
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);		
	}

	private void send2InviteActivity() {
        MobClickCombiner.onEvent(SettingActivity.this, "Menu_v2_1", "enter_invite");
		startActivity(new Intent(this, InviteActivity.class));
		// The invite screen slides in from the right, unlike the slide-left exit used when leaving
		// settings.
		overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
	}

	/**
	 * MoreContext hooks for the MoreHelper built in initViews with this activity.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Context getContext() {
		return mContext;
	}
}
