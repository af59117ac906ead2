/*
 * Shows a paged list of recommended rentals, fetched from the server 20 at a time. onCreate
 * cancels notification 13 and asks the pull-down list for an initial update. onRefresh resets the
 * offset and onLoadMore continues from it; both go through startRequest, whose reply arrives on
 * mHandler as message 14 (success) or 15 (failure). dealRequestSuccess replaces or appends to
 * mDataList depending on mIsRefreshList, moves the offset forward, and shows either the end footer
 * or an empty view. Tapping a row opens the detail screen; the header button and the empty view
 * lead to editing the user's hunt entry, or to login.
 */
package com.draratia.android.roommate.activity.menu;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.BaseActivity;
import com.draratia.android.roommate.activity.LoginActivity;
import com.draratia.android.roommate.activity.detail.RentDetailActivity;
import com.draratia.android.roommate.activity.edit.EditLocationActivity;
import com.draratia.android.roommate.activity.edit.EditRentActivity;
import com.draratia.android.roommate.adapter.RentListAdapter;
import com.draratia.android.roommate.data.PushKeeper;
import com.draratia.android.roommate.data.RentListData;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.sns.LoginBase;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.views.CustomEmptyView;
import com.draratia.android.roommate.views.RoommatePullDownListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendForMeActivity extends BaseActivity implements
		RoommatePullDownListView.OnRefreshListioner,
		AdapterView.OnItemClickListener,
		CustomEmptyView.onClickEmptyListener {

	private ArrayList<RentListData> mDataList = new ArrayList<RentListData>();
	private TextView mTitle;
	private TextView mMenu;
	private TextView mModifyBtn;
	private ListView mListView;
	private RentListAdapter mResultAdapter;
	/**
	 * True while a request is in flight; onLoadMore uses it to avoid starting a second request.
	 */
	private boolean mIsLoading;
	/**
	 * Chooses what a reply does: true clears the list and ends the refresh spinner, false appends
	 * and ends the load-more spinner.
	 */
	private boolean mIsRefreshList;
	private RoommatePullDownListView mPullListView;
	/**
	 * Offset sent with each request. It moves forward by 20 for each successful reply, and
	 * total_number is taken from the reply's "total".
	 */
	private int start = 0;
	private int total_number = 0;
	private RelativeLayout mFooter;
	private View mHeader;
	private CustomEmptyView mEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		boolean from_notification = getIntent().getBooleanExtra(
				"from_notification", false);
		if (from_notification) {
			MobClickCombiner.onEvent(this, "Notification_v2_1",
					"Enter_recommend");
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(13);
		init();
		mPullListView.scrollToUpdate(true);
	}

	protected void init() {
		MobClickCombiner.onEvent(this, "Recommend_List_v2_1", "enter");
		mPullListView = (RoommatePullDownListView) findViewById(R.id.collect_list);
		mPullListView.setRefreshListioner(this);
		mPullListView.setAutoLoadMore(true);
		mListView = mPullListView.mListView;
		mIsRefreshList = true;
		mResultAdapter = new RentListAdapter(this, mDataList, 0);
		mListView.setOnItemClickListener(this);
		mTitle = (TextView) findViewById(R.id.collect_title);
		mTitle.setText(R.string.tuijian);
		mMenu = (TextView) findViewById(R.id.collect_menu);
		Typeface tf = Data.getCustomedTypeface();
		mMenu.setTypeface(tf);
		mMenu.setOnClickListener(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		mHeader = inflater.inflate(R.layout.header_cell, null);
		mHeader.setPadding(CommonUtil.getPixByDip(5), 0,
				CommonUtil.getPixByDip(5), 0);
		mModifyBtn = (TextView) mHeader.findViewById(R.id.modify_hunt);
		mModifyBtn.setOnClickListener(this);
		// The header is added before setAdapter, as older Android versions require.
		mListView.addHeaderView(mHeader);
		mFooter = (RelativeLayout) inflater.inflate(R.layout.bottom_more_layout,
				null);
		mFooter.setPadding(0, CommonUtil.getPixByDip(30), 0,
				CommonUtil.getPixByDip(30));
		mFooter.setOnClickListener(this);
		TextView tv = (TextView) mFooter.findViewById(R.id.add);
		tv.setTypeface(tf);
		mListView.setAdapter(mResultAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 are treated as non-data rows, so position 2 opens mDataList.get(0);
		// positions past size+1 are also ignored.
		if (position < 2 || position > mDataList.size() + 1) {
			return;
		}
		MobClickCombiner.onEvent(this, "Recommend_List_v2_1",
				"enter_detail");
		RentListData data = mDataList.get(position - 2);
		String rentId = String.valueOf(data.getRentId());
		int type = (int) data.getRentType();
		Intent intent = new Intent();
		intent.setClass(this, RentDetailActivity.class);
		intent.putExtra("data", rentId);
		intent.putExtra("message", type);
		intent.putExtra("user_id", data.getUserId());
		startActivity(intent);
	}

	private void startRequest() {
		mIsLoading = true;
		HttpRequest.requestRecommend4Me(mHandler, String.valueOf(Data
				.getUserData().getMemberId()), String.valueOf(start));
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success also resets the stored recommendation count to 0 and cancels notification 13
			// again.
			case 14:
				mIsLoading = false;
				dealRequestSuccess(msg);
				PushKeeper keeper = new PushKeeper(RecommendForMeActivity.this);
				keeper.setTuijianCount(0);
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(13);
				break;
			// On failure the offset is not advanced, so the next load-more asks for the same page.
			case 15:
				CommonUtil.showToast(RecommendForMeActivity.this,
						R.string.network_toast);
				mIsLoading = false;
				if (mIsRefreshList) {
					mIsRefreshList = false;
					mPullListView.onRefreshComplete();
				} else {
					mPullListView.onLoadMoreComplete();
				}
				break;
			default:
				break;
			}
		}
	};

	private void dealRequestSuccess(Message msg) {
		// A refresh empties the list and turns load-more back on before the new page is parsed.
		if (mIsRefreshList) {
			mIsRefreshList = false;
			mPullListView.onRefreshComplete();
			mPullListView.setMore(true);
			mDataList.clear();
		} else {
			mPullListView.onLoadMoreComplete();
		}
		if (msg != null) {
			String msgData = msg.getData().getString("data");
			CommonUtil.log(msgData);
			JSONObject mJsonObject;
			try {
				mJsonObject = new JSONObject(msgData);
				// The offset advances before the check. With total 45: after page one start is 20
				// and more is allowed; after page three start is 60, so the footer is shown and
				// load-more is turned off.
				start += 20;
				if (mJsonObject.has("total")) {
					total_number = mJsonObject.getInt("total");
				}

				if (start < total_number) {
					mPullListView.setMore(true);
					// The footer is removed on both branches so the else branch never adds it
					// twice.
					mListView.removeFooterView(mFooter);
				} else {
					mListView.removeFooterView(mFooter);
					mPullListView.setMore(false);
					mListView.addFooterView(mFooter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The reply is parsed again to count items. Zero items, or a parse failure, creates the
		// empty view, including when a load-more page comes back empty.
		if (getLengthWithMsg(msg) > 0) {
			mDataList.addAll(RentListData.parseJson(msg.getData().getString(
					"data")));
			mResultAdapter.notifyDataSetChanged();
		} else {
			ViewGroup content = (ViewGroup) findViewById(R.id.content);
			mEmpty = new CustomEmptyView(this, content);
			mEmpty.setBoldText(R.string.recommend_bold)
					.setNormalText(R.string.recommend_normal)
					.setBtnText(R.string.recommend_btn).setListener(this);
		}
	}

	private void go2DemandInfoFind() {
		// Both targets get rent_type 6; EditRentActivity also receives the existing hunt entry and
		// its location list.
		if (CommonUtil.hasHunt()) {
			Intent intent = new Intent(this, EditRentActivity.class);
			intent.putExtra("data", Data.getUserData().getQiuzu());
			intent.putExtra("rent_type", 6);
			intent.putExtra("locations", Data.getUserData().getQiuzu()
					.getLocationList());
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, EditLocationActivity.class);
			intent.putExtra("rent_type", 6);
			startActivity(intent);
		}
		overridePendingTransition(R.anim.new_dync_in_from_right,
				R.anim.new_dync_out_to_left);
	}

	private void popupLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_menu:
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		// There is no break here, so more_layout logs add_place, then also logs My_qiuzu and runs
		// the login check below.
		case R.id.more_layout:
			MobClickCombiner.onEvent(this, "Recommend_List_v2_1",
					"add_place");
		case R.id.modify_hunt:
			MobClickCombiner.onEvent(this, "Recommend_List_v2_1",
					"My_qiuzu");
			if (LoginBase.isLogin()) {
				go2DemandInfoFind();
			} else {
				popupLogin();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the length of the "data" array in the reply JSON, or 0 when the array is missing or
	 * the JSON can't be parsed.
	 */
	private int getLengthWithMsg(Message msg) {
		int length = 0;
		try {
			JSONObject mJsonObject = new JSONObject(msg.getData().getString(
					"data"));
			JSONArray mJsonArray = null;
			if (mJsonObject.has("data")) {
				mJsonArray = mJsonObject.getJSONArray("data");
			}
			if (mJsonArray != null) {
				length = mJsonArray.length();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return length;
	}

	@Override
	public void onRefresh() {
		MobClickCombiner.onEvent(this, "Recommend_List_v2_1",
				"refresh");
		mIsRefreshList = true;
		// A refresh restarts at offset 0 and does not check mIsLoading.
		start = 0;
		startRequest();
	}

	@Override
	public void onLoadMore() {
		if (mIsLoading) {
			return;
		}
		// Before the first successful reply total_number is 0, so load-more sends nothing until a
		// total is known.
		if (start < total_number) {
			MobClickCombiner.onEvent(this, "Recommend_List_v2_1",
					"load_more");
			startRequest();
		}
	}

	@Override
	public void onMyscroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public void onClickEmpty(View v) {
		// Unlike modify_hunt, this goes straight to the edit flow with no login check.
		go2DemandInfoFind();
	}
}
