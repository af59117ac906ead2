/*
 * Main screen of the app: a sliding layout with a left menu page and a body page that holds a
 * pull-to-refresh list of rent listings. The list is filled in pages: startRequestThread sends the
 * current FilterData to HttpRequest, the reply comes back to mHandler as MSG_REQUEST_SUCCESS or
 * MSG_REQUEST_FAILED, and dealRequestSuccess either replaces or appends rows, moving the offset
 * kept in start and mFilterCondition. Location comes either from Data at creation or from the
 * LocationUtil callbacks onLatLonGot and onLocateTimeout, or from the filter and change-location
 * screens through onActivityResult. Two broadcast receivers, registered in onCreate and
 * unregistered in onDestroy, update menu badges and show or hide the activity and ad entries.
 */
package com.draratia.android.roommate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draratia.android.common.MoreContext;
import com.draratia.android.common.MoreHelper;
import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.common.util.NetworkUtils;
import com.draratia.android.map.data.MapPoint;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.activity.city.SelectDistrictActivity;
import com.draratia.android.roommate.activity.detail.RentDetailActivity;
import com.draratia.android.roommate.activity.edit.EditMineActivity;
import com.draratia.android.roommate.activity.edit.EditRentActivity;
import com.draratia.android.roommate.activity.menu.CollectActivity;
import com.draratia.android.roommate.activity.menu.RecommendForMeActivity;
import com.draratia.android.roommate.activity.menu.SettingActivity;
import com.draratia.android.roommate.adapter.RentListAdapter;
import com.draratia.android.roommate.data.CityKeeper;
import com.draratia.android.roommate.data.FilterData;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.PictureData;
import com.draratia.android.roommate.data.PushKeeper;
import com.draratia.android.roommate.data.RentListData;
import com.draratia.android.roommate.data.UserBasicInfo;
import com.draratia.android.roommate.myinterface.OnLocationComplete;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.sns.LoginBase;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.FilterDataPreference;
import com.draratia.android.roommate.utils.ImageDownloader;
import com.draratia.android.roommate.utils.LocationUtil;
import com.draratia.android.roommate.utils.StableKeeper;
import com.draratia.android.roommate.utils.UserDataKeeper;
import com.draratia.android.roommate.views.MenuItem;
import com.draratia.android.roommate.views.RoommatePullDownListView;
import com.draratia.android.roommate.views.SlidingMenuView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainSlideActivity extends BaseActivity implements
		RoommatePullDownListView.OnRefreshListioner, View.OnClickListener,
		OnLocationComplete, MoreContext {
	/**
	 * Broadcast action carrying activity or ad JSON; the "type" extra picks TYPE_ACTIVITY or
	 * TYPE_AD handling in mActivityReceiver.
	 */
	public static final String ACTION_ACTIVITY_RECEIVER = "com.draratia.android.roommate.activity";
	/**
	 * Broadcast action that makes mFreshReceiver re-read the unread counts; onCreate also sends it
	 * once so the badges are filled at start.
	 */
	public static final String ACTION_PUSH_RECEIVER = "com.draratia.android.roommate.push";
	/** held by this app alone, so only its own broadcasts reach the receivers registered with it */
	public static final String PERMISSION_BROADCAST = "com.draratia.android.roommate.permission.BROADCAST";

	/**
	 * Values of the "type" int extra on ACTION_ACTIVITY_RECEIVER broadcasts; any other value,
	 * including the default -1, is ignored.
	 */
	public static final int TYPE_ACTIVITY = 2;
	public static final int TYPE_AD = 3;
	public static final String FLAG_LIST_DETAIL = "mb_uid";
	public static final String FILTER_CONDITION = "filter_condition";
	public static final int RENTLIST_REQUEST_SUCCESS = 1;
	public static final int RENTLIST_REQUEST_FAILED = 2;
	/**
	 * Message codes the list request posts to mHandler.
	 */
	public static final int MSG_REQUEST_SUCCESS = 257;
	public static final int MSG_REQUEST_FAILED = 258;
	public static final String ASKPUSH_ACTION ="android.draratia.action.askpush";
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private static final int REQUEST_FILTER = 0;
	private static final int REQUEST_LOCATION = 1;

	private ListView mListView;
	private TextView mLeftBtn;
	private TextView mRightBtn;
	private TextView mSaveConditionBtn;
	private TextView mChangeLocation;
	private TextView mTitleText;
	private View bodyView, leftView;
	private LayoutInflater inflater;
	// menu
	private SlidingMenuView slidingMenuView;
	private MenuItem mMyItem, mMyMessage, mTuijian, mMyCollect, mPhoneList,
			mBaiKe, mSetting;
	private LinearLayout mUserLayout;
	private LinearLayout mOtherLayout;
	private TextView mMenuIndicator;
	private ImageView mActivityEnter;

	private FilterData mFilterCondition;
	private LocationData mCurrentLocation;
	
	/**
	 * Offset of the next page to request; parseExtraFromResponce adds 20 per reply that has a
	 * "count" key and copies it into mFilterCondition.
	 */
	private int start = 0;
	/**
	 * Server-side item count from the last reply; onLoadMore only requests more while start <=
	 * total.
	 */
	private int total = 0;
	/**
	 * Paging state saved by refreshList so dealRequestFailed can restore it when a refresh fails
	 * and the old rows stay on screen.
	 */
	private int mStartBeforeRefresh = 0;
	private int mTotalBeforeRefresh = 0;
	/**
	 * Number of list positions ahead of the first data row; item clicks subtract it, so position 2
	 * maps to mDataList index 0.
	 */
	private int mListOffset = 2;

	/**
	 * True while the pending or next reply should replace the list instead of appending to it; set
	 * on creation, location change and pull-down.
	 */
	private boolean mIsRefreshList;
	/**
	 * True from sending a list request until mHandler gets its result; blocks overlapping refresh
	 * and load-more requests.
	 */
	private boolean mIsLoading;

	private TextView mConditionText;

	private RentListAdapter mResultAdapter;
	private RoommatePullDownListView mPullList;
	/**
	 * Backing list shared with mResultAdapter; it is only changed on the main thread, in
	 * dealRequestSuccess.
	 */
	private ArrayList<RentListData> mDataList = new ArrayList<RentListData>();

	// activity header
	private View mActivityHeaderEnter;
	private ImageView mHeaderImage;

	private ImageDownloader mImageDownloader;
	private CityKeeper mCityKeeper;

	/**
	 * Back presses counted within a two-second window; see dispatchKeyEvent.
	 */
	private int mBackCount = 0;

	/**
	 * Runs on the main thread, so the list and adapter can be touched here; clearing mIsLoading
	 * before handling lets the next refresh or load-more start.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REQUEST_SUCCESS:// list info loaded
				mIsLoading = false;
				dealRequestSuccess(msg);
				break;
			case MSG_REQUEST_FAILED:// list info failed
				mIsLoading = false;
				dealRequestFailed();
				break;

			default:
				break;
			}

			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// here.
			return false;
		}
	});

	/**
	 * Receives only broadcasts sent with PERMISSION_BROADCAST (see register); the "data" extra is
	 * JSON parsed by onReceiveActivity or onReceiveAd.
	 */
	private BroadcastReceiver mActivityReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String data = intent.getStringExtra("data");
			int type = intent.getIntExtra("type", -1);
			if (type == TYPE_ACTIVITY) {
				onReceiveActivity(data);
			} else if (type == TYPE_AD) {
				onReceiveAd(data);
			}
		}
	};
	/**
	 * Reads the stored push counts afresh on every broadcast and shows a dot on the menu button
	 * and on each item with a count above zero, or hides it at zero.
	 */
	private BroadcastReceiver mFreshReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			PushKeeper keeper = new PushKeeper(context);
			if (keeper.getAllCount() > 0) {
				mMenuIndicator.setVisibility(View.VISIBLE);
				mMenuIndicator.setText(CommonUtil.getDot(keeper.getAllCount()));
			} else {
				mMenuIndicator.setVisibility(View.GONE);
			}
			if (keeper.getTuijianCount() > 0) {
				mTuijian.setIndicator(CommonUtil.getDot(keeper.getTuijianCount()));
			} else {
				mTuijian.dismissIndicator();
			}
			if (keeper.getBaikeCount() > 0) {
				mBaiKe.setIndicator(CommonUtil.getDot(keeper.getBaikeCount()));
			} else {
				mBaiKe.dismissIndicator();
			}
			if (keeper.getMyMsgCount() > 0) {
				mMyMessage.setIndicator(CommonUtil.getDot(keeper.getMyMsgCount()));
			} else {
				mMyMessage.dismissIndicator();
			}

		}
	};

	/**
	 * The order matters: views are built before any request, because startRequestThread writes
	 * mConditionText and completes mPullList, and receivers are registered before the broadcasts
	 * sent at the end.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_page);
		// A stale session state is cleared when LoginBase reports no login.
		if (!LoginBase.isLogin()) {
			CommonUtil.logout(this);
		}
        // Session cookies of WebView pages are dropped at each start of this screen.
        CookieSyncManager.createInstance(this);  
        CookieManager cookieManager = CookieManager.getInstance();  
        cookieManager.removeSessionCookie();
		mCityKeeper = new CityKeeper(this);
		mImageDownloader = new ImageDownloader(null);
		mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);
		MoreHelper mMoreHelper = new MoreHelper(this, true);
		// The update check runs only under this exact package name, so builds with another package
		// skip it.
		if (getPackageName().equals("com.draratia.android.roommate")) {
			mMoreHelper.updateCheck2();
		}
		CommonUtil
				.log(CommonUtil._FILE_() + CommonUtil._FUNC_());
		mFilterCondition = FilterDataPreference
				.readAccessToken(MainSlideActivity.this);
		mCurrentLocation = new LocationData();

		initMain();
		addMob("enter");
		initRentListViews();
		setRentListener();
		initMenuView();

		// Stamping the locate time now means a pull-down within the next minute starts a request
		// instead of another locate (see refreshList).
		mFilterCondition.setLastLocateDate(System.currentTimeMillis());
		// A usable fix needs Data to report located and both coordinates non-zero; otherwise a
		// locate is started and the list waits for onLatLonGot or onLocateTimeout.
		if (Data.isLocated() && Data.getLatitude() != 0 && Data.getLongitude() != 0) {
			// Posted so the pull-down header animates after layout; the request itself is sent
			// directly by startRequestThread below.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPullList.scrollToUpdate(true);
				}
			});
			// Both the search point and the current point are set to the device position, and the
			// label becomes the nearby string.
			mFilterCondition
					.setLocationName(getString(R.string.nearby));
			mFilterCondition.setLocation(new MapPoint(Data
					.getLatitude(), Data.getLongitude()));
			mFilterCondition.setCurrentPoint(new MapPoint(Data
					.getLatitude(), Data.getLongitude()));
			mCurrentLocation.setLatitude(mFilterCondition.getCurrentPoint()
					.getLat());
			mCurrentLocation.setLongitude(mFilterCondition.getCurrentPoint()
					.getLon());
			mCurrentLocation.setName(Data.getLocationName());
			startRequestThread();
		} else {
			LocationUtil.getLocationInfo(MainSlideActivity.this);
		}
		register();
		// Sent after register so mFreshReceiver fills the badges from stored counts straight away.
		Intent intent = new Intent(ACTION_PUSH_RECEIVER);
		sendBroadcast(intent);
		sendBroadcast(new Intent(ASKPUSH_ACTION));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Gives the list touch focus each time the screen becomes visible.
		mListView.requestFocusFromTouch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume so name and avatar changes made in other screens show in the menu.
		setUserHeadAndUserName();
		mCityKeeper.fresh();
		// The phone list entry is shown only when the city is the literal 北京; the city comes from
		// CityKeeper when it reports a change, otherwise from Data.
		if (mCityKeeper.isChanged()) {
			if ("北京".equals(mCityKeeper.getCity())) {
				mPhoneList.setVisibility(View.VISIBLE);
			} else {
				mPhoneList.setVisibility(View.GONE);
			}
		} else {
			if (Data.hasCity() && "北京".equals(Data.getCity())) {
				mPhoneList.setVisibility(View.VISIBLE);
			} else {
				mPhoneList.setVisibility(View.GONE);
			}
		}
	}
	

	@Override
	protected void onDestroy() {
		// Receivers are unregistered before super.onDestroy; both were registered in onCreate, so
		// each is registered exactly once here.
		unRegister();
		super.onDestroy();
	}
	
	/**
	 * Builds the two sliding pages: index 0 is the menu, index 1 the list body, and the menu view
	 * gets the screen width in pixels to size them.
	 */
	private void initMain() {
		slidingMenuView = (SlidingMenuView) findViewById(R.id.sliding_menu_view);
		List<View> views = new ArrayList<View>();
		inflater = getLayoutInflater();
		leftView = inflater.inflate(R.layout.activity_menu, null);
		bodyView = inflater.inflate(R.layout.activity_body, null);
		views.add(leftView);
		views.add(bodyView);
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		slidingMenuView.setWindowWidth(width);
		slidingMenuView.setViews(views);
		// Badge on the menu button, updated by mFreshReceiver.
		mMenuIndicator = (TextView) findViewById(R.id.menu_indicator);

		mLeftBtn = (TextView) bodyView.findViewById(R.id.rent_list_menu_view);
		mLeftBtn.setOnClickListener(this);
		mRightBtn = (TextView) bodyView.findViewById(R.id.rent_list_filter);
		mRightBtn.setOnClickListener(this);
		mTitleText = (TextView) bodyView.findViewById(R.id.rent_list_title);
		mTitleText.setOnClickListener(this);
		Typeface tf = Data.getCustomedTypeface();
		mLeftBtn.setTypeface(tf);
		mRightBtn.setTypeface(tf);
	}

	/**
	 * For a refresh the old rows are cleared only now that the reply has arrived, so they stay
	 * visible during loading; load-more just appends.
	 */
	private void dealRequestSuccess(Message msg) {
		if (mIsRefreshList) {
			mPullList.onRefreshComplete();
			mListView.setSelection(0);
			mDataList.clear();
			mPullList.setMore(true);
		} else {
			mPullList.onLoadMoreComplete();
		}
		// Paging fields are updated before the rows are added, so setMore reflects the new offset.
		parseExtraFromResponce(msg.getData().getString("data"));
		mDataList.addAll(RentListData.parseJson(msg.getData().getString("data")));
		// The reply is parsed a second time so the stored copy is a separate list from the rows
		// held by the adapter.
		RentListData.saveRentInfo(RentListData.parseJson(msg.getData()
				.getString("data")));
		// A refresh invalidates the adapter since the whole list changed; an append only notifies
		// a change.
		if (mIsRefreshList) {
			mIsRefreshList = false;
			mResultAdapter.notifyDataSetInvalidated();
		} else {
			mResultAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * The failed rows stay; only the loading indicator is closed.
	 */
	private void dealRequestFailed() {
		if (mIsRefreshList) {
			mIsRefreshList = false;
			// The old rows stay, so paging resumes after them.
			start = mStartBeforeRefresh;
			total = mTotalBeforeRefresh;
			mFilterCondition.setOffset(start);
			mPullList.onRefreshComplete();
		} else {
			mPullList.onLoadMoreComplete();
		}
	}

	
	/**
	 * Sends one page request for the current filter; the label is filled first so it updates even
	 * with no network.
	 */
	private void startRequestThread() {
		fillDemandsView();
		if (!NetworkUtils
				.isNetworkAvailable(MainSlideActivity.this)) {
			// With no network nothing is sent and mIsLoading stays false; the pull-down header is
			// closed a second later so the user sees the gesture finish.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullList.onRefreshComplete();
				}
			}, 1000);
		} else {
			// A refresh restarts at offset 0; load-more keeps the offset set by the last reply.
			if (mIsRefreshList) {
				start = 0;
				mFilterCondition.setOffset(start);
			}
			mIsLoading = true;

			// Both history writers run before the request and share the same gate: a current point
			// with non-zero latitude and longitude.
			parseFilter2Json(mFilterCondition);
			saveLocation(mFilterCondition);

			HttpRequest.requestRentListData(mHandler,
					mFilterCondition);
		}
	}

	/**
	 * The label is prefixed with the literal 附近 and a colon when the filter location name is that
	 * same literal, otherwise it shows only the location name.
	 */
	private void fillDemandsView() {
		if (mFilterCondition.getLocationName().equalsIgnoreCase("附近")) {
			mConditionText.setText("附近:" + mCurrentLocation.getName());
		} else {
			mConditionText.setText(mCurrentLocation.getName());
		}
	}
	
	/**
	 * Appends the current location to the "saved_location" history in StableKeeper when it has a
	 * name and is not already listed, then keeps the newest five; a corrupt stored string ends in
	 * the JSONException branch with nothing written.
	 */
	private void saveLocation(FilterData data) {
		try {
			if (data.getCurrentPoint().getLat() != 0 && data.getCurrentPoint().getLon() != 0) {
				String location = StableKeeper
						.getSharedPre(MainSlideActivity.this,
								"saved_location", "");
				JSONArray joArray;
				if (!TextUtils.isEmpty(location)) {
					joArray = new JSONArray(location);
				} else {
					joArray = new JSONArray();
				}
				ArrayList<LocationData> result = CommonUtil
						.parseLocations(joArray);
				LocationData loc = new LocationData();
				loc.setName(mCurrentLocation.getName());
				loc.setLatitude(mCurrentLocation.getLatitude());
				loc.setLongitude(mCurrentLocation.getLongitude());
				// The duplicate check runs on a copy of the parsed list.
				ArrayList<LocationData> list = new ArrayList<LocationData>();
				list.addAll(result);
				if (!TextUtils.isEmpty(loc.getName()) && !CommonUtil.containsInLocationList(loc, list)) {
					result.add(loc);
				}
				// keep only the five most recent locations
				int size = result.size();
				if (size > 5) {
					// New entries are appended at the end, so the oldest sit at the front: with 7
					// entries, i runs 1 then 0, removing indexes 1 and 0 and leaving the last
					// five.
					for (int i = size - 6; i >= 0; i--) {
						result.remove(i);
					}
				}

				StableKeeper.setSharedPre(MainSlideActivity.this,
						"saved_location", CommonUtil
								.getJsonArray(result).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps a five-entry history of searched points under "tuijian_loc" in UserDataKeeper, plus
	 * the price ceiling under "tuijian_price"; "tuijian_fresh" becomes "1" when the point is new
	 * and "0" when it was already listed.
	 */
	private void parseFilter2Json(FilterData data) {
		try {
			if (data.getCurrentPoint().getLat() != 0 && data.getCurrentPoint().getLon() != 0) {
				String condition = UserDataKeeper
						.getSharedPre(MainSlideActivity.this,
								"tuijian_loc", "");
				JSONArray array;
				if (!TextUtils.isEmpty(condition)) {
					array = new JSONArray(condition);
				} else {
					array = new JSONArray();
				}
				ArrayList<LocationData> result = CommonUtil
						.parseLocations(array);
				LocationData loc = new LocationData();
				// The stored point is the search location, while the gate above tests the current
				// point; the two differ after a manual location change.
				loc.setLatitude(data.getLocation().getLat());
				loc.setLongitude(data.getLocation().getLon());
				ArrayList<LocationData> list = new ArrayList<LocationData>();
				list.addAll(result);
				if (!CommonUtil.containsInLocationList(loc, list)) {
					result.add(loc);
					UserDataKeeper.setSharedPre(MainSlideActivity.this,
							"tuijian_fresh", "1");
				} else {
					UserDataKeeper.setSharedPre(MainSlideActivity.this,
							"tuijian_fresh", "0");
				}
				// Same trimming as in saveLocation: keep the last five entries.
				int size = result.size();
				if (size > 5) {
					for (int i = size - 6; i >= 0; i--) {
						result.remove(i);
					}
				}

				UserDataKeeper.setSharedPre(MainSlideActivity.this,
						"tuijian_loc", CommonUtil
								.getJsonArray(result).toString());
				UserDataKeeper.setSharedPre(MainSlideActivity.this,
						"tuijian_price",
						String.valueOf(data.getPriceUpper()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets up the pull list, the adapter and the ad header; mIsRefreshList starts true so the
	 * first reply is treated as a refresh.
	 */
	private void initRentListViews() {
		mPullList = (RoommatePullDownListView) bodyView
				.findViewById(R.id.search_list_view);
		mPullList.setRefreshListioner(this);
		mPullList.setAutoLoadMore(true);
		mIsRefreshList = true;
		// The inner ListView of the pull view is used for headers, adapter and clicks.
		mListView = mPullList.mListView;
		mResultAdapter = new RentListAdapter(MainSlideActivity.this,
				mDataList, 0);
		mSaveConditionBtn = (TextView) findViewById(R.id.modify_hunt);
		mSaveConditionBtn.setText(R.string.save_demands);
		mSaveConditionBtn.setOnClickListener(this);

		mConditionText = (TextView) findViewById(R.id.condition_text);
		mConditionText
				.setMaxWidth((int) (RoomMate.getScreenWidth() / 3));
		mChangeLocation = (TextView) findViewById(R.id.change_location);
		mChangeLocation.setOnClickListener(this);

		// activity header
		mActivityHeaderEnter = LayoutInflater.from(this).inflate(
				R.layout.activity_header_layout, null);
		mActivityHeaderEnter.setOnClickListener(this);
		mHeaderImage = (ImageView) mActivityHeaderEnter
				.findViewById(R.id.header_enter);
		TextView close = (TextView) mActivityHeaderEnter
				.findViewById(R.id.header_close);
		// The ad header is wrapped in a LinearLayout so hiding the inner view collapses the row
		// while the header stays added to the list.
		LinearLayout layout = new LinearLayout(this);
		layout.addView(mActivityHeaderEnter);
		mActivityHeaderEnter.setVisibility(View.GONE);
		mListView.addHeaderView(layout);
		close.setTypeface(Data.getCustomedTypeface());
		close.setOnClickListener(this);

		// Headers are added before setAdapter, as required on older ListView versions.
		mListView.setAdapter(mResultAdapter);
		mListView.setEmptyView(bodyView.findViewById(R.id.empty_view));

	}

	private void setRentListener() {

		// Header rows and any row past the data are skipped by the range test; a valid click marks
		// the row as seen and greys its community text before opening the detail.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				addMob("enter_detail");

				if (position >= mListOffset && position < mDataList.size() + mListOffset) {
					RentListData data = mDataList.get(position - mListOffset);
					data.setHasSeen(true);
					TextView tv = (TextView) view.findViewById(R.id.community);
					tv.setTextColor(getResources().getColor(R.color.nine));
					String rentId = String.valueOf(data.getRentId());
					int type = (int) data.getRentType();
					Intent intent = new Intent();
					intent.setClass(MainSlideActivity.this,
							RentDetailActivity.class);
					intent.putExtra("data", rentId);
					intent.putExtra("message", type);
					intent.putExtra("user_id", data.getUserId());
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Shared click handler for the header ad, the title, the menu activity entry, the top buttons,
	 * the save-condition button and the empty view.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_layout:
			// The tag was set by onReceiveAd: a digits-only value names an in-app target through
			// the AD_ constants, any other value is opened as a page in WebViewActivity.
			String value = (String) mActivityHeaderEnter.getTag();
			if (TextUtils.isDigitsOnly(value)) {
				Integer type = Integer.valueOf(value);
				switch (type) {
				case AD_MINE:
					send2EditMineActivity();
					break;
				case AD_BAIKE:
					send2BaikeActivity();
					break;
				case AD_PHONE:
					send2PhoneListActivity();
					break;
				case AD_SETTING:
					send2SettingActivity();
					break;
				default:
					break;
				}
			} else {
				Intent i = new Intent(this, WebViewActivity.class);
				i.putExtra("data", value);
				i.putExtra("IS_ACTIVITY", true);
				startActivity(i);
			}
			break;
		case R.id.header_close:
			mActivityHeaderEnter.setVisibility(View.GONE);
			// Closing the ad is remembered until a broadcast brings a different ad version (see
			// onReceiveAd).
			StableKeeper.setSharedPre(MainSlideActivity.this,
					"activity_close", true);
			break;
		case R.id.rent_list_title:
			mListView.smoothScrollToPosition(0);
			break;
		case R.id.activity_layout: {
			MobClickCombiner.onEvent(MainSlideActivity.this, "Menu_v2_1",
					"Activity_frommenu");
			// Opens the URL stored by onReceiveActivity under "activity_url_v2r5b2".
			Intent i = new Intent(this, WebViewActivity.class);
			i.putExtra(
					"data",
					StableKeeper.getSharedPre(MainSlideActivity.this,
							"activity_url_v2r5b2"));
			i.putExtra("IS_ACTIVITY", true);
			startActivity(i);
		}
			break;
		case R.id.rent_list_menu_view:
			// The menu button toggles the sliding menu: it closes the menu when it is open and
			// opens it otherwise.
			if (slidingMenuView.isLeftOut()) {
				slidingMenuView.scrollRight();
			} else {
				slidingMenuView.scrollLeft();
			}
			break;
		case R.id.rent_list_filter:
			startActivityForResult(new Intent(this, FilterActivity.class),
					REQUEST_FILTER);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.change_location:
			startActivityForResult(new Intent(this,
					ChangeLocationActivity.class), REQUEST_LOCATION);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		// Adds the current location to the saved demand of a logged-in, located user; it is
		// refused at 8 or more saved locations or when already present, and with no demand yet the
		// user is sent to create one.
		case R.id.modify_hunt:
			addMob("Follow_result");
			if (LoginBase.isLogin()) {
				if (Data.isLocated()) {
					if (CommonUtil.hasHunt()) {
						LocationData tmpData = new LocationData();
						tmpData.setLatitude(mCurrentLocation.getLatitude());
						tmpData.setLongitude(mCurrentLocation.getLongitude());
						tmpData.setName(mCurrentLocation.getName());
						if (Data.getUserData().getQiuzu()
								.getLocationList().size() >= 8) {
							CommonUtil.showToast(MainSlideActivity.this, R.string.save_demands_limit);
						} else if (CommonUtil.containsInLocationList(tmpData,
								Data.getUserData().getQiuzu()
										.getLocationList())) {
							CommonUtil.showToast(MainSlideActivity.this, R.string.save_demands_failed);
						} else {
							CommonUtil.showToast(MainSlideActivity.this, R.string.save_demands_success);
							// The location is added in memory, then sent to the server and saved
							// to the database; the toast is shown before those calls.
							Data.getUserData().getQiuzu()
									.getLocationList().add(tmpData);
							HttpRequest.updateLocations(new Handler(),
									Data.getUserData().getQiuzu()
											.getLocationList(), Data
											.getUserData().getQiuzu()
											.getRentId());
							UserBasicInfo.saveToDB(Data
									.getUserData());
						}
					} else {
						go2DemandInfoFind();
					}
				} else {
					CommonUtil.showToast(MainSlideActivity.this, R.string.located_failed);
				}
			} else {
				popupLogin();
			}
			break;
		case R.id.empty_view:
			refreshList();
			break;

		default:
			break;

		}

	}

	/**
	 * Only RESULT_OK results are used; a cancelled screen leaves the filter and location
	 * unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_FILTER:
				// Missing extras fall back to defaults, e.g. an upper price of 2500 and a distance
				// of 30000.
				mFilterCondition.setPriceLower(data.getIntExtra("pl", 0));
				mFilterCondition.setPriceUpper(data.getIntExtra("pu", 2500));
				mFilterCondition.setGender(data.getIntExtra("gender", 0));
				mFilterCondition.setWantType(data.getIntExtra("rent_type", 246));
				mFilterCondition.setDistance(data.getIntExtra("distance", 30000));
				mListView.setSelection(0);
				// The filter result only starts the pull-down animation; no request is sent from
				// this method.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mPullList.scrollToUpdate(true);
					}
				});
				break;

			case REQUEST_LOCATION:
				mListView.setSelection(0);
				// The "data" extra must hold a LocationData; onLocationChange then refreshes the
				// list for it.
				onLocationChange((LocationData) data
						.getSerializableExtra("data"));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Updates the paging state from the reply JSON: each reply with "count" moves start on by 20,
	 * and "total" sets whether more can load. With total 45, start goes 20, 40, 60, and at 60
	 * setMore(false) stops further loading.
	 */
	private void parseExtraFromResponce(String content) {
		try {
			JSONObject mJsonObject = new JSONObject(content);
			if (mJsonObject.has("count")) {
				start += 20;
				mFilterCondition.setOffset(start);
				CommonUtil.log("count" + start);
			}
			if (mJsonObject.has("total")) {
				total = mJsonObject.getInt("total");
				CommonUtil.log("total:\t" + total);
				if (start <= mJsonObject.getInt("total")) {
					mPullList.setMore(true);
				} else {
					mPullList.setMore(false);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Back closes an open menu; otherwise the first press shows a toast and a second press within
	 * two seconds finishes the screen.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (slidingMenuView.isLeftOut()) {
					slidingMenuView.scrollRight();
				} else {
					mBackCount++;
					if (mBackCount == 2) {
						CommonUtil.cancelToast();
						MainSlideActivity.this.finish();
					} else {
						CommonUtil.showToast(MainSlideActivity.this,R.string.exit_toast);
					}

					// Every press schedules a reset of the counter to 0 after two seconds, so two
					// presses further apart only show the toast again.
					mHandler.postDelayed(new Runnable() {

						public void run() {
							mBackCount = 0;
						}
					}, 2000);
				}
			}
		}
		// Returning false means the back key is not consumed here.
		return false;
	}

	private void addMob(String lable) {
		MobClickCombiner.onEvent(MainSlideActivity.this, "List_v2_1", lable);
	}

	/**
	 * Searches around the chosen location: filter point, label and mCurrentLocation all take its
	 * values, and a refresh request is sent at once.
	 */
	private void onLocationChange(LocationData data) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPullList.scrollToUpdate(true);
			}
		});
		mFilterCondition.setLocation(new MapPoint(data.getLatitude(),
				data.getLongitude()));
		mFilterCondition.setLocationName(data.getName());
		mCurrentLocation.setLatitude(data.getLatitude());
		mCurrentLocation.setLongitude(data.getLongitude());
		mCurrentLocation.setName(data.getName());
		mIsRefreshList = true;
		startRequestThread();
	}

	/**
	 * Fills the sliding menu: the user section gets home, profile, favourites, recommendations and
	 * messages; the other section gets the activity image entry, the phone list, the encyclopedia
	 * and settings.
	 */
	private void initMenuView() {
		mUserLayout = (LinearLayout) leftView
				.findViewById(R.id.menu_user_info_lo);
		mOtherLayout = (LinearLayout) leftView
				.findViewById(R.id.menu_other_items_lo);

		MenuItem item1 = MenuItem.createMenuItem(getString(R.string.icon_logo),
				getString(R.string.main_page), this, R.layout.menu_item_normal);
		item1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobClickCombiner.onEvent(MainSlideActivity.this, "Menu_v2_1",
						"enter_main");
				slidingMenuView.scrollRight();
			}
		});
		mUserLayout.addView(item1);

		// Filled with the avatar key but not used later in this method.
		PictureData tmpData = new PictureData();
		tmpData.setKey(Data.getUserData().getUser().getAvatar());
		mMyItem = MenuItem.createMenuItem("8",
				getString(R.string.my_home_page), this, R.layout.menu_item_normal);
		mMyItem.setBackgroundResource(R.drawable.activity_menuitem_bg);
		mMyItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Profile, favourites and messages need a login and open the login screen
				// otherwise; recommendations, phone list, encyclopedia and settings open directly.
				if (LoginBase.isLogin()) {
					MainSlideActivity.this.send2EditMineActivity();
				} else {
					popupLogin();
				}
			}
		});
		mUserLayout.addView(mMyItem);
		mMyCollect = MenuItem.createMenuItem("H",
				getString(R.string.my_favor), this, R.layout.menu_item_normal);
		mMyCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginBase.isLogin()) {
					MainSlideActivity.this.send2CollectActivity();
				} else {
					popupLogin();
				}
			}
		});
		mUserLayout.addView(mMyCollect);
		mTuijian = MenuItem.createMenuItem(getString(R.string.icon_house),
				getString(R.string.tuijian), this, R.layout.menu_item_normal);
		mTuijian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainSlideActivity.this.send2RecommendForMe();
			}
		});
		mUserLayout.addView(mTuijian);
		mMyMessage = MenuItem.createMenuItem("N", getString(R.string.message),
				this, R.layout.menu_item_normal);
		mMyMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginBase.isLogin()) {
					MainSlideActivity.this.send2MyMessagesActivity();
				} else {
					popupLogin();
				}
			}
		});
		mUserLayout.addView(mMyMessage);
		// Hidden until onReceiveActivity gets a status of 1; its id routes clicks to the
		// activity_layout case of onClick.
		mActivityEnter = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.getPixByDip(45));
		mActivityEnter.setLayoutParams(params);
		mActivityEnter.setId(R.id.activity_layout);
		mActivityEnter.setOnClickListener(this);
		mActivityEnter.setVisibility(View.GONE);
		mOtherLayout.addView(mActivityEnter);
		mPhoneList = MenuItem.createMenuItem("W",
				getString(R.string.phone_list), this, R.layout.menu_item_normal);
		mPhoneList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainSlideActivity.this.send2PhoneListActivity();
			}
		});
		// Hidden at first; onResume shows it based on the city.
		mPhoneList.setVisibility(View.GONE);
		mOtherLayout.addView(mPhoneList);
		mBaiKe = MenuItem.createMenuItem("o",
				getString(R.string.baike), this, R.layout.menu_item_normal);
		mBaiKe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainSlideActivity.this.send2BaikeActivity();
			}
		});
		mOtherLayout.addView(mBaiKe);
		mSetting = MenuItem.createMenuItem("E", getString(R.string.setting),
				this, R.layout.menu_item_normal);
		mSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainSlideActivity.this.send2SettingActivity();
			}
		});
		mOtherLayout.addView(mSetting);

	}

	private void popupLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	private void send2EditMineActivity() {
		MobClickCombiner.onEvent(MainSlideActivity.this, "Menu_v2_1",
				"enter_profile");
		Intent intent = new Intent(this, EditMineActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.new_dync_in_from_right,
				R.anim.new_dync_out_to_left);
	}
	
	/**
	 * Opens the demand editor prefilled from this search: the current location, the rent type
	 * 0x00000006 and type 5, and the price ceiling only when it is above 0 and below 2500.
	 */
	private void go2DemandInfoFind() {
			Intent intent = new Intent(this, EditRentActivity.class);
			if (mFilterCondition.getPriceUpper() != 0 && mFilterCondition.getPriceUpper() < 2500) {
				intent.putExtra("price", mFilterCondition.getPriceUpper());
			}
			ArrayList<LocationData> list = new ArrayList<LocationData>();
			list.add(mCurrentLocation);
			intent.putExtra("locations", list);
			
			intent.putExtra("rent_type", 0x00000006);
			intent.putExtra("type", 5);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	private void send2CollectActivity() {
		MobClickCombiner.onEvent(MainSlideActivity.this, "Menu_v2_1",
				"enter_favorite");
		startActivity(new Intent(this, CollectActivity.class));
		overridePendingTransition(R.anim.new_dync_in_from_right,
				R.anim.new_dync_out_to_left);

	}

	private void send2MyMessagesActivity() {
		startActivity(new Intent(this, MyMessageActivity.class));
		overridePendingTransition(R.anim.new_dync_in_from_right,
				R.anim.new_dync_out_to_left);

	}

	private void send2RecommendForMe() {
		Intent intent = new Intent(this, RecommendForMeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.new_dync_in_from_right,
				R.anim.new_dync_out_to_left);

	}

	private void send2SettingActivity() {

		MobClickCombiner.onEvent(MainSlideActivity.this, "Menu_v2_1",
				"enter_setting");
		startActivity(new Intent(this, SettingActivity.class));
		overridePendingTransition(R.anim.new_dync_in_from_right,
				R.anim.new_dync_out_to_left);
	}
	

	private void send2BaikeActivity() {
		MobClickCombiner.onEvent(MainSlideActivity.this, "Menu_v2_1",
				"enter_baike_list");
		startActivity(new Intent(this, BaiKeActivity.class));
		overridePendingTransition(R.anim.new_dync_in_from_right,
				R.anim.new_dync_out_to_left);
	}

	private void send2PhoneListActivity() {
		MobClickCombiner.onEvent(MainSlideActivity.this, "Menu_v2_1",
				"Phonebook_list");
		startActivity(new Intent(this, PhoneListActivity.class));
		overridePendingTransition(R.anim.new_dync_in_from_right,
				R.anim.new_dync_out_to_left);
	}

	/**
	 * Falls back to the default menu label when the user has no name.
	 */
	private void setUserHeadAndUserName() {
		mMyItem.setIcon(Data.getUserData().getUser().getAvatar(), this);
		if (TextUtils.isEmpty(Data.getUserData().getUser().getName())) {
			mMyItem.setContent(getString(R.string.my_home_page));
		} else {
			mMyItem.setContent(Data.getUserData().getUser().getName());
		}
	}

	/**
	 * Only the activity receiver requires PERMISSION_BROADCAST; the push receiver takes any
	 * ACTION_PUSH_RECEIVER broadcast, including the unprotected one onCreate sends.
	 */
	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PUSH_RECEIVER);
		registerReceiver(mFreshReceiver, filter);
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(ACTION_ACTIVITY_RECEIVER);
		registerReceiver(mActivityReceiver, filter1, PERMISSION_BROADCAST, null);
	}

	private void unRegister() {
		unregisterReceiver(mFreshReceiver);
		unregisterReceiver(mActivityReceiver);

	}
	
	/**
	 * Targets an ad can open inside the app; isAdValueValid accepts only these four.
	 */
	private static final int AD_MINE = 4;
	private static final int AD_BAIKE = 5;
	private static final int AD_PHONE = 6;
	private static final int AD_SETTING = 7;

	/**
	 * Shows or hides the list header ad. Only status 1 changes anything: a new "version" clears
	 * the stored close flag, and an ad not closed by the user is shown with its image, background
	 * colour and target value stored as the view tag.
	 */
	private void onReceiveAd(String data) {
		boolean isClose = StableKeeper.getSharedPre(MainSlideActivity.this, "activity_close", false);
		try {
			JSONObject jo = new JSONObject(data);
			int status = -1;
			String image = null;
			int color = 0;
			if (!jo.isNull("status")) {
				status = jo.getInt("status");
			}
			if (!jo.isNull("image")) {
				image = jo.getString("image");
			}
			if (!jo.isNull("bgcolor")) {
				color = jo.getInt("bgcolor");
			}

			if (status == 1) {
				if (!jo.isNull("version")) {
					String versionOld = StableKeeper.getSharedPre(
							MainSlideActivity.this, "ad_version", "");
					String versionNew = jo.getString("version");
					if (!versionNew.equals(versionOld)) {
						isClose = false;
						StableKeeper.setSharedPre(
								MainSlideActivity.this,
								"activity_close", isClose);
						StableKeeper.setSharedPre(MainSlideActivity.this,
								"ad_version", versionNew);
					}
				}
				if (!isClose) {
					mImageDownloader.download(image, mHeaderImage);
					mActivityHeaderEnter.setBackgroundColor(color);
					String value = jo.getString("value");
					// A numeric value is shown only when it is one of the AD_ targets; e.g. "5"
					// shows the ad and "9" hides it. A non-numeric value is treated as a page
					// address.
					if (TextUtils.isDigitsOnly(value)) {
						if (isAdValueValid(Integer.parseInt(value))) {
							mActivityHeaderEnter.setVisibility(View.VISIBLE);
						} else {
							mActivityHeaderEnter.setVisibility(View.GONE);
						}
					} else {
						mActivityHeaderEnter.setVisibility(View.VISIBLE);
					}
					mActivityHeaderEnter.setTag(value);
				} else {
					mActivityHeaderEnter.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isAdValueValid(int value) {
		switch (value) {
		case AD_MINE:
		case AD_BAIKE:
		case AD_PHONE:
		case AD_SETTING:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Shows or hides the activity entry in the menu. The "index_url" is stored whenever present,
	 * even when status is not 1, so the menu entry opens the latest known page.
	 */
	private void onReceiveActivity(String data) {
		int status = 0;
		int color = 0;
		String url = null;
		String img = null;
		try {
			JSONObject jo = new JSONObject(data);
			if (!jo.isNull("status")) {
				status = jo.getInt("status");
			}
			if (!jo.isNull("enter_image_url")) {
				img = jo.getString("enter_image_url");
			}
			if (!jo.isNull("index_url")) {
				url = jo.getString("index_url");
				StableKeeper.setSharedPre(MainSlideActivity.this,
						"activity_url_v2r5b2", url);
			}
			if (!jo.isNull("enter_image_bg")) {
				color = jo.getInt("enter_image_bg");
			}

			// A status other than 1, or none, hides the entry.
			if (status == 1) {
				if (!jo.isNull("popup_version")) {
					String versionOld = StableKeeper.getSharedPre(
							MainSlideActivity.this,
							"activity_version", "");
					String versionNew = jo.getString("popup_version");
					// Each new "popup_version" opens the page once, then the version is stored so
					// the same popup is not shown again.
					if (!versionOld.equals(versionNew)) {
						MobClickCombiner.onEvent(MainSlideActivity.this,
								"Menu_v2_1", "Activity_frompop");
						StableKeeper.setSharedPre(MainSlideActivity.this,
								"activity_version", versionNew);
						Intent i = new Intent(this, WebViewActivity.class);
						i.putExtra("data", url);
						i.putExtra("IS_ACTIVITY", true);
						startActivity(i);
						overridePendingTransition(R.anim.push_up_in,
								R.anim.push_up_out);
					}
				}
				mImageDownloader.download(img, mActivityEnter);
				mActivityEnter.setBackgroundColor(color);
				mActivityEnter.setVisibility(View.VISIBLE);
			} else {
				mActivityEnter.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Pull-down callback from the list view.
	 */
	@Override
	public void onRefresh() {
		CommonUtil.log(CommonUtil
				._FUNC_());
		refreshList();
	}

	/**
	 * While a request is running a new refresh is ignored; if that request is a load-more, the
	 * pull-down header is closed at once, while a running refresh is left to finish the header
	 * itself.
	 */
	private void refreshList() {
		addMob("refresh");
		if (!mIsLoading) {
			// Saved first so dealRequestFailed can restore the old paging if this refresh fails.
			mStartBeforeRefresh = start;
			mTotalBeforeRefresh = total;
			mIsRefreshList = true;
			start = 0;
			total = 0;
			long curLocateDate = System.currentTimeMillis();
			// relocate only if no location is known and the last attempt is over a minute old
			if (mFilterCondition.getLocation().getLat() == 0
					&& curLocateDate - mFilterCondition.getLastLocateDate() > 60000) {
				mFilterCondition.setLastLocateDate(curLocateDate);
				LocationUtil.getLocationInfo(MainSlideActivity.this);
			} else {
				startRequestThread();
			}
		} else if (!mIsRefreshList) {
			mPullList.onRefreshComplete();
		}
	}

	/**
	 * Sends the next page only when idle and the offset has not passed the total set by the last
	 * reply.
	 */
	@Override
	public void onLoadMore() {
		CommonUtil.log(CommonUtil._FUNC_());
		if (!mIsLoading && start <= total) {
			addMob("load_more");
			startRequestThread();
		}

	}

	@Override
	public void onMyscroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onLocationComplete() {
	}

	/**
	 * Locate success: mirrors the located branch of onCreate, then refreshes around the new point;
	 * mIsRefreshList is not set here, so the reply is handled as a refresh only when that flag is
	 * already true.
	 */
	@Override
	public void onLatLonGot() {
		CommonUtil
				.log(CommonUtil._FUNC_());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPullList.scrollToUpdate(true);
			}
		});
		mFilterCondition
				.setLocationName(getString(R.string.nearby));
		mFilterCondition.setLocation(new MapPoint(Data
				.getLatitude(), Data.getLongitude()));
		mFilterCondition.setCurrentPoint(new MapPoint(Data
				.getLatitude(), Data.getLongitude()));
		mCurrentLocation.setLatitude(mFilterCondition.getCurrentPoint()
				.getLat());
		mCurrentLocation.setLongitude(mFilterCondition.getCurrentPoint()
				.getLon());
		mCurrentLocation.setName(Data.getLocationName());
		startRequestThread();
	}

	/**
	 * Locate failure: closes a pending refresh and offers district selection, whose result comes
	 * back as REQUEST_LOCATION.
	 */
	@Override
	public void onLocateTimeout() {
		CommonUtil
				.log(CommonUtil._FUNC_());
		// Posted to the main thread so the dialog and list calls work when this callback runs off
		// it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mIsRefreshList) {
					mPullList.onRefreshComplete();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainSlideActivity.this);
				builder.setMessage(R.string.locateFailedTip);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										MainSlideActivity.this,
										SelectDistrictActivity.class);
								startActivityForResult(intent,
										REQUEST_LOCATION);
								overridePendingTransition(R.anim.push_up_in,
										R.anim.push_up_out);
							}
						});
				builder.setNegativeButton(R.string.cancel, null);
				builder.create().show();
			}
		});
	}

	/**
	 * Both MoreContext methods return this activity.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Context getContext() {
		return this;
	}

}
