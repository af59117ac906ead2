/*
 * Shows an event screen whose lower section switches among three layouts by a status code. That
 * code comes first from the launching intent's "type" extra and is then replaced by the server's
 * "status". onCreate registers a broadcast receiver, builds the views and popup in init, then
 * sends two GET requests. Replies reach mHandler under the INFO_, USER_, CHECK_ and GET_CHARGE_
 * codes, which fill the rules and reward text, rebuild the section and set the footer state. cost,
 * total and myCodes are filled only by a USER_SUC reply and are read later by the footer, share
 * and confirm clicks.
 */
package com.draratia.android.roommate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.edit.ChooseRentTypeActivity;
import com.draratia.android.roommate.activity.edit.EditMineActivity;
import com.draratia.android.roommate.data.ShareData;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.sns.SnsShareUtil;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.UserDataKeeper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HuoDongActivity extends Activity implements View.OnClickListener {

	/**
	 * Both come from the user status reply: the footer shows total then cost, and the popup title
	 * shows total - cost.
	 */
	private int cost;
	private int total;
	private TextView icon;
	private TextView mMore;
	private TextView mRules;
	private TextView mRewards;
	private TextView mClose;
	private TextView mPopupTitle;
	private View mMoreBtn;
	private View mMoreLayout;
	private PopupWindow mPopupWindow;
	private EditText mCode;
	/**
	 * Text typed into the mCode field on a choujiang click; saved to shared preferences under
	 * "huodong_cod" only after the code check succeeds.
	 */
	private String shareCodes;
	/**
	 * The "code" value from the user status reply; it is inserted into every share text and into
	 * the copied link text.
	 */
	private String myCodes;
	/**
	 * 0 or 1 from the reply's "fn_status", or set to 2 after a charge succeeds; the footer click
	 * branches on 0, 1 and 2, and any other value does nothing.
	 */
	private int mFootStatus;

	private LinearLayout mContainer;

	/**
	 * These values match both the server's "status" field and the cases of freshUI; any other
	 * value, such as the -1 default for a missing extra, leaves the container empty.
	 */
	public static final int TYPE_NO_LOGIN = 0;
	public static final int TYPE_NO_DEMANDS = 1;
	public static final int TYPE_HAVE_DEMANDS = 2;

	private int mType;
	private TextView footer;

	/**
	 * On each ACTION_HUODONG broadcast the section is cleared and user status is requested again,
	 * so the USER_SUC reply rebuilds it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mContainer.removeAllViews();
			freshRequest();
		}
	};

	public static final String ACTION_HUODONG = "action_huodong";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobClickCombiner.onEvent(this, "Menu_v2_1", "Activity");

		setContentView(R.layout.activity_huodong);
		register();
		// init must run before startRequest so that mRules, mRewards and mContainer are assigned
		// before any reply reaches mHandler.
		init();
		startRequest();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with register in onCreate, so the receiver lives exactly as long as the activity.
		unregister();
	}

	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_HUODONG);
		registerReceiver(receiver, filter);
	}

	private void unregister() {
		unregisterReceiver(receiver);
	}

	void init() {
		// The popup layout is not attached to the activity, so its views are looked up through
		// content rather than findViewById.
		View content = LayoutInflater.from(this).inflate(
				R.layout.huodong_popup, null);

		icon = (TextView) content.findViewById(R.id.icon_yes);
		icon.setTypeface(Data.getCustomedTypeface());
		icon.setOnClickListener(this);
		// The icon starts selected, so confirming the popup shares by default unless the user
		// toggles it off.
		icon.setSelected(true);
		icon.setText(R.string.icon_yes);
		content.findViewById(R.id.confirm).setOnClickListener(this);

		mClose = (TextView) findViewById(R.id.close);
		mClose.setTypeface(Data.getCustomedTypeface());
		mClose.setOnClickListener(this);

		mPopupTitle = (TextView) content.findViewById(R.id.title);

		// The popup covers the whole screen on a translucent background and is shown only after a
		// GET_CHARGE_SUC reply.
		mPopupWindow = new PopupWindow(content, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPopupWindow
				.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_transparent)));

		mMore = (TextView) findViewById(R.id.more_icon);
		mMore.setTypeface(Data.getCustomedTypeface());

		mRules = (TextView) findViewById(R.id.guize_content);
		mRewards = (TextView) findViewById(R.id.mingdan_content);

		mMoreLayout = findViewById(R.id.more_layout);
		mMoreLayout.setOnClickListener(this);
		mMoreBtn = findViewById(R.id.more_button);

		mContainer = (LinearLayout) findViewById(R.id.container);

		// The -1 default matches no case in freshUI, so the section stays empty until the server's
		// status arrives.
		mType = getIntent().getIntExtra("type", -1);

		freshUI(mType);
	}

	void freshUI(int type) {
		// inflate attaches each layout to mContainer, so without this clear, repeated calls would
		// stack several layouts.
		mContainer.removeAllViews();

		LayoutInflater inflate = LayoutInflater.from(this);
		switch (type) {
		case TYPE_NO_LOGIN:
			inflate.inflate(R.layout.huodong_no_login, mContainer);
			// mCode is set only in this case; later layouts leave the earlier reference in place.
			mCode = (EditText) findViewById(R.id.yqm);
			findViewById(R.id.choujiang).setOnClickListener(this);
			break;
		case TYPE_NO_DEMANDS:
			inflate.inflate(R.layout.huodong_no_demands, mContainer);
			findViewById(R.id.fabu).setOnClickListener(this);
			break;
		case TYPE_HAVE_DEMANDS:
			inflate.inflate(R.layout.huodong_have_demands, mContainer);
			TextView arrow = (TextView) findViewById(R.id.arrow);
			arrow.setTypeface(Data.getCustomedTypeface());
			findViewById(R.id.share_code).setOnClickListener(this);
			break;
		}
	}

	/**
	 * The info request is sent once per creation, while freshRequest alone is reused by the
	 * receiver.
	 */
	void startRequest() {
		HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "activity/info/",
				null,
				new HttpHandler(mHandler, INFO_SUC, INFO_FAILED, 1));
		freshRequest();
	}

	void freshRequest() {
		HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER
				+ "activity/user_status/", null, new HttpHandler(mHandler,
				USER_SUC, USER_FAILED, 1));
	}

	public static final int INFO_SUC = 0;
	public static final int INFO_FAILED = 1;
	public static final int CHECK_SUC = 2;
	public static final int CHECK_FAILED = 3;
	public static final int USER_SUC = 4;
	public static final int USER_FAILED = 5;
	public static final int GET_CHARGE_SUC = 6;
	public static final int GET_CHARGE_FAILED = 7;

	/**
	 * Each reply body is read from the bundle key "data"; INFO_FAILED, USER_FAILED and
	 * GET_CHARGE_FAILED have no case, so those failures change nothing on screen.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INFO_SUC:
				String rewards = msg.getData().getString("data");
				try {
					JSONObject json = new JSONObject(rewards);
					// A null "rewards" leaves the default text, while an empty one hides both the
					// reward title and content; a JSONException is only printed and keeps any
					// updates made before it.
					if (!json.isNull("rewards")) {
						if (TextUtils.isEmpty(json.getString("rewards"))) {
							findViewById(R.id.mingdan_content)
									.setVisibility(View.GONE);
							findViewById(R.id.mingdan_title).setVisibility(
									View.GONE);
						} else {
							mRewards.setText(json.getString("rewards"));
						}
					}
					if (!json.isNull("rules")) {
						mRules.setText(json.getString("rules"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case USER_SUC:
				findViewById(R.id.huodong_content).setVisibility(View.VISIBLE);
				String user = msg.getData().getString("data");
				try {
					JSONObject json = new JSONObject(user);
					mType = json.getInt("status");
					// The section is rebuilt before the header and footer lookups because those
					// ids exist only in the newly inflated layout.
					freshUI(mType);
					if (mType == TYPE_NO_DEMANDS) {
						TextView header = (TextView) findViewById(R.id.huodong_header);
						header.setText(json.getString("headnote"));
					} else if (mType == TYPE_HAVE_DEMANDS) {
						TextView header = (TextView) findViewById(R.id.huodong_header);
						header.setText(json.getString("headnote"));
						cost = json.getInt("cost");
						total = json.getInt("total");

						TextView code = (TextView) findViewById(R.id.zhuanshu_text);
						myCodes = json.getString("code");
						code.setText(json.getString("code"));

						// The footer layout gets its click listener here, so footer clicks work
						// only after a reply with TYPE_HAVE_DEMANDS.
						View layout = findViewById(R.id.footer_layout);
						layout.setOnClickListener(HuoDongActivity.this);
						mFootStatus = json.getInt("fn_status");
						if (mFootStatus == 0) {
							footer = (TextView) findViewById(R.id.footer);
							footer.setText(R.string.huodong_footer_no_charge);
						} else {
							footer = (TextView) findViewById(R.id.footer);
							// With total 30 and cost 10, the format receives 30 then 10.
							footer.setText(getString(R.string.huodong_footer,
									total, cost));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case CHECK_FAILED:
				String error = msg.getData().getString("data");
				if (error != null) {
					try {
						JSONObject json = new JSONObject(error);
						// A ret of 2000 offers to open login, and 2001 shows the server's message;
						// other ret values and bodies without "ret" are ignored.
						if (json.getInt("ret") == 2000) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									HuoDongActivity.this);
							builder.setNegativeButton(R.string.cancel, null);
							builder.setMessage(R.string.huodong_check_warn)
									.setPositiveButton(
											R.string.huodong_check_positive,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													popupLogin();
												}
											});
							builder.show();
						} else if (json.getInt("ret") == 2001) {
							CommonUtil.showToast(HuoDongActivity.this,
									json.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case CHECK_SUC:
				// The entered code is stored before login opens.
				UserDataKeeper.setSharedPre(HuoDongActivity.this,
						"huodong_cod", shareCodes);
				popupLogin();
				break;
			case GET_CHARGE_SUC:
				// With total 30 and cost 10, the title is given 20; the footer is then formatted
				// with total twice.
				mPopupTitle.setText(getString(R.string.huodong_popup_title,
						total - cost));
				mPopupWindow.showAtLocation(getWindow().getDecorView(),
						Gravity.NO_GRAVITY, 0, 0);
				footer = (TextView) findViewById(R.id.footer);
				footer.setText(getString(R.string.huodong_footer, total, total));
				// Setting 2 here makes later footer clicks show the already-charged toast instead
				// of requesting again.
				mFootStatus = 2;
				break;
			}
		}
	};

	private void popUpChooseView() {
		Intent intent = new Intent(this, ChooseRentTypeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	private void popupLogin() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.more_layout:
			// Expands the rules to unlimited lines and hides the button; nothing collapses them
			// again.
			mRules.setMaxLines(Integer.MAX_VALUE);
			mMoreBtn.setVisibility(View.GONE);
			break;
		case R.id.share_code:
			MobClickCombiner.onEvent(this, "Menu_v2_1", "Activity_share");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			ArrayList<String> list = new ArrayList<String>();
			for (ShareData data : ShareData.getShareDatas("http://surl.example/share/")) {
				list.add(data.getTitle());
			}
			// The first share title is replaced with a fixed label, so the share list must hold at
			// least one entry.
			list.set(0, new String("分享到朋友圈"));
			String[] array = new String[list.size()];
			list.toArray(array);
			// first item shares to Moments, last copies the link, the rest go through ShareActivity
			builder.setSingleChoiceItems(array, -1,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int position) {
							if (position == 0) {
								SnsShareUtil
										.sendMessage2Pengyouquan(
												HuoDongActivity.this,
												HuoDongActivity.this.getString(
														R.string.huodong_pengyouquan_share,
														myCodes),
												"http://surl.example/share/");
							} else if (position == list.size() - 1) {
								ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

								cmb.setText(getString(R.string.huodong_share,
										myCodes)
										+ "http://surl.example/share/");
								CommonUtil.showToast(HuoDongActivity.this,
										"链接地址已复制!");
							} else {
								Intent i = new Intent();
								i.setClass(HuoDongActivity.this,
										ShareActivity.class);
								// ShareActivity receives the share text with the link appended,
								// the bare link, and the current login type.
								i.putExtra("title",
										getString(R.string.main_page));
								i.putExtra("account_type", Data.getUserData()
										.getLogType());
								i.putExtra(
										"data",
										getString(R.string.huodong_share, myCodes)
												+ "http://surl.example/share/");
								i.putExtra("data_1", "http://surl.example/share/");
								i.putExtra("with_pic", true);
								startActivity(i);
							}
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.footer_layout:
			if (mFootStatus == 0) {
				CommonUtil.showToast(this, R.string.huodong_no_charge);
			} else if (mFootStatus == 1) {
				// A phone number on the user record is required before the charge request, which
				// carries the member id in its path.
				if (!TextUtils.isEmpty(Data.getUserData().getUser().getPhone())) {
					HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER
							+ "activity/get_phone_charge/"
							+ Data.getUserData().getMemberId() + "/", null,
							new HttpHandler(mHandler, GET_CHARGE_SUC,
									GET_CHARGE_FAILED, 1));
				} else {
					AlertDialog.Builder builer = new AlertDialog.Builder(this);
					builer.setMessage(R.string.phone_warn)
							.setPositiveButton(R.string.phone_fill,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											startActivity(new Intent(
													HuoDongActivity.this,
													EditMineActivity.class));
										}
									});
					builer.setNegativeButton(R.string.cancel, null);
					builer.show();
				}
			} else if (mFootStatus == 2) {
				CommonUtil.showToast(this, R.string.huodong_have_charged);
			}
			break;
		case R.id.fabu:
			popUpChooseView();
			break;
		case R.id.choujiang:
			// An empty code skips the check and goes straight to login; a non-empty one is posted
			// with device details, and the reply arrives as CHECK_SUC or CHECK_FAILED.
			if (mCode != null) {
				shareCodes = mCode.getText().toString();
				RequestParams params = new RequestParams();
				if (!TextUtils.isEmpty(shareCodes)) {
					params.put("code", shareCodes);
					params.put("device_type", "1");
					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					String imei = telephonyManager.getDeviceId();
					params.put("device_id", imei);
					params.put("sim", telephonyManager.getSimSerialNumber());
					params.put("mac", wm.getConnectionInfo().getMacAddress());
					// Model and manufacturer are joined with no separator.
					params.put("dev_name", Build.MODEL
							+ Build.MANUFACTURER);
					HttpUtils.post(RoommateSettings.DEBUG_LEVEL_SERVER
							+ "activity/code_check/", params, new HttpHandler(
							mHandler, CHECK_SUC, CHECK_FAILED, 2));
				} else {
					popupLogin();
				}
			}
			break;
		case R.id.icon_yes:
			// Toggles the selection together with its glyph; the selection decides whether confirm
			// shares anything.
			if (icon.isSelected()) {
				icon.setSelected(false);
				icon.setText(R.string.icon_btn_false);
			} else {
				icon.setSelected(true);
				icon.setText(R.string.icon_yes);
			}
			break;
		case R.id.confirm:
			mPopupWindow.dismiss();
			// After the popup closes, the message built from total is sent by the SnsShareUtil
			// call matching login type 1 to 4; any other type shares nothing.
			if (icon.isSelected()) {
				String message = getString(R.string.huodong_huojiang_share,
						total);
				switch (Data.getUserData().getLogType()) {
				case 1:
					SnsShareUtil.sendSinaWithPic(message
							+ "http://surl.example/share/", HuoDongActivity.this,
							"http://static.example/image/huodong.jpg");
					break;
				case 2:
					SnsShareUtil.sendQQWithPic(message, HuoDongActivity.this,
							 "http://surl.example/share/",
							"http://static.example/image/huodong.jpg");
					break;
				case 3:
					SnsShareUtil.sendMessage2RenRen(message
							+ "http://surl.example/share/",
							HuoDongActivity.this);
					break;
				case 4:
					SnsShareUtil.sendTencentWithPic(message
							+ "http://surl.example/share/", HuoDongActivity.this,
							"http://static.example/image/huodong.jpg");
				}
			}
			break;
		}
	}

}
