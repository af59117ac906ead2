/*
 * Lists the user's latest messages in a pull-down list, loading them from the latestmsgs endpoint
 * twenty at a time and opening a detail or list screen when a row is tapped. Requests go out
 * through HttpUtils and come back to mHandler as REQUEST_SUC or REQUEST_FAILED; dealRequestSuccess
 * then appends rows or shows an empty view. The fields start, total_number, mIsRefreshList and
 * mIsLoading carry paging state between onRefresh, onLoadMore and the handler. An ignore-all
 * action posts to discardmsgs and resets the stored message count.
 */
package com.draratia.android.roommate.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.detail.MessageDetailActivity;
import com.draratia.android.roommate.activity.edit.EditMineActivity;
import com.draratia.android.roommate.adapter.KindsListAdapter;
import com.draratia.android.roommate.data.KindsData;
import com.draratia.android.roommate.data.PushKeeper;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.views.CustomEmptyView;
import com.draratia.android.roommate.views.RoommatePullDownListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RoommatePullDownListView.OnRefreshListioner,
        CustomEmptyView.onClickEmptyListener {

	/**
	 * Backing list shared with mResultAdapter; it is cleared and refilled in place, so the adapter
	 * keeps the same reference.
	 */
	private ArrayList<KindsData> mDataList = new ArrayList<KindsData>();
	/**
	 * Decides whether the next reply replaces the rows (true) or adds to them (false).
	 */
	private boolean mIsRefreshList;
	/**
	 * Set when a request leaves and cleared on either reply, so onLoadMore never starts a second
	 * page request while one is out.
	 */
	private boolean mIsLoading;
	private RoommatePullDownListView mPullListView;
	private ListView mListView;
	private KindsListAdapter mResultAdapter;

	private TextView mTitle;
	private TextView mMenu;
	private TextView mIgnore;
	private CustomEmptyView mEmpty;

	public static final int REQUEST_SUC = 1;
	public static final int REQUEST_FAILED = 2;
	public static final int IGNORE_SUC = 3;
	public static final int IGNORE_FAILED = 4;

	/**
	 * Offset sent as the start parameter; it grows by 20 per parsed reply and goes back to 0 on
	 * refresh.
	 */
	private int start = 0;
	/**
	 * Offset saved when a refresh begins and restored if that refresh fails.
	 */
	private int mStartBeforeRefresh = 0;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_collect);

                // 点击后取消消息条
                NotificationManager mNotificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                //从1到已经创建的最大Id都取消
                for (int i = 1; i < 12; i++) {
                        // Cancels notification ids 1 through 11; any id outside that range is left
                        // in place.
                        mNotificationManager.cancel(i);
                }
                if (getIntent().getBooleanExtra("from_notification", false)) {
                    MobClickCombiner.onEvent(MyMessageActivity.this, "Notification_v2_1", "Enter_my_message");
                }
                initView();
				// With mIsRefreshList already true from initView, the first reply clears and fills
				// the list.
				mPullListView.scrollToUpdate(true);
        }

        /**
         * The callback returns false, so Handler.handleMessage still receives each message after
         * it.
         */
        private Handler mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                        case REQUEST_SUC:
                                mIsLoading = false;
                                dealRequestSuccess(msg);
                                break;
                        case REQUEST_FAILED:
                                CommonUtil.showToast(MyMessageActivity.this, R.string.network_toast);
                                mIsLoading = false;
                                // A failed refresh restores the offset saved in onRefresh because
                                // the old rows stay; a failed page leaves start unchanged, so the
                                // next onLoadMore asks for the same page.
                                if (mIsRefreshList) {
                                        mIsRefreshList = false;
                                        // The old rows stay, so paging resumes after them.
                                        start = mStartBeforeRefresh;
                                        mPullListView.onRefreshComplete();
                                } else {
                                        mPullListView.onLoadMoreComplete();
                                }
                                break;
                        case IGNORE_SUC:
                                // Only the success reply is handled: rows are marked ignored and
                                // the stored count is set to 0.
                                mResultAdapter.ignoreAll();
                                PushKeeper pushKeeper = new PushKeeper(MyMessageActivity.this);
                                pushKeeper.setMyMsgCount(0);
                                break;
                        }
                        return false;
                }
        });


        /**
         * Requests the page at offset start for the current member; the reply arrives in mHandler.
         */
        private void startRequestThread() {
                mIsLoading = true;
                RequestParams params = new RequestParams();
                params.put("user", "" + Data.getUserData().getMemberId());
                params.put("start", "" + start);
                HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "latestmsgs/", params, new HttpHandler(mHandler, REQUEST_SUC, REQUEST_FAILED,1));
        }
        /**
         * Total from the last reply's total field; it keeps its old value when a reply lacks that
         * field and is 0 before any reply.
         */
        int total_number = 0;
        private void dealRequestSuccess(Message msg) {
                // On a refresh the old rows are dropped only once new data has arrived, and paging
                // is re-enabled before the total check below may turn it off again.
                if (mIsRefreshList) {
                    mIsRefreshList = false;
                    mPullListView.onRefreshComplete();
                    mPullListView.setMore(true);
                    mDataList.clear();
                    mResultAdapter.notifyDataSetChanged();
                } else {
                    mPullListView.onLoadMoreComplete();
                }
                // for load more
				if (msg != null) {
					final String msgData = msg.getData().getString("data");
					CommonUtil.log(msgData);
					JSONObject mJsonObject;
					try {
						// If the reply is not valid JSON, the exception is caught before start
						// moves, so the offset is not advanced.
						mJsonObject = new JSONObject(msgData);
						// Worked example with total 45: start goes 20, 40, 60, giving more, more,
						// then no more, since 60 is not below 45.
						start += 20;
						if (mJsonObject.has("total")) {
							total_number = mJsonObject.getInt("total");
						}
						CommonUtil.log(start + "start:");
						if (start < total_number) {
							mPullListView.setMore(true);
						} else {
							mPullListView.setMore(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Rows come from the reply's data array; when that array is empty or missing, an
				// empty view whose button leads to EditMineActivity is built over R.id.content
				// instead, on a refresh or on a later page alike.
				if (getLengthWithMsg(msg) > 0) {
						mDataList.addAll(KindsData.parseKindsJson(msg.getData().getString("data")));
						mResultAdapter.notifyDataSetChanged();
				} else { // 显示空页面
					final ViewGroup root = (ViewGroup) findViewById(R.id.content);
					mEmpty = new CustomEmptyView(this, root);
					mEmpty.setBoldText(R.string.my_msg_bold)
								.setNormalText(R.string.my_msg_normal)
								.setBtnText(R.string.my_msg_btn)
								.setListener(this);
				}
        }

        /**
         * Counts the entries of the data array inside the reply; a missing key or a JSON error
         * gives 0, which sends the caller to the empty view.
         */
        private int getLengthWithMsg(Message msg) {
                int length = 0;
                JSONArray jsonArray = null;
                try {
                    JSONObject jsonDatas = new JSONObject(msg.getData().getString("data"));
                    if (jsonDatas.has("data")) {
                            jsonArray = jsonDatas.getJSONArray("data");
                    }
                    if (jsonArray != null) {
                        length = jsonArray.length();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return length;
        }

        protected void initView() {
                mTitle = (TextView) findViewById(R.id.collect_title);
                mMenu = (TextView) findViewById(R.id.collect_menu);
                mIgnore = (TextView) findViewById(R.id.ignore);
                mIgnore.setVisibility(View.VISIBLE);
                mPullListView = (RoommatePullDownListView) findViewById(R.id.collect_list);
                mPullListView.setRefreshListioner(this);
                mPullListView.setAutoLoadMore(true); // 设置支持自动加载
                // The inner ListView is used directly, so the adapter and item clicks attach to
                // it.
                mListView = mPullListView.mListView;
                mListView.setOnItemClickListener(this);
                // Marks the first load as a refresh so its reply clears and replaces the list.
                mIsRefreshList = true;
                mResultAdapter = new KindsListAdapter(this, mDataList);
                mListView.setAdapter(mResultAdapter);
                mListView.setOnItemClickListener(this);

                mMenu.setOnClickListener(this);

                final Typeface tf = Data.getCustomedTypeface();
                mMenu.setTypeface(tf);
                mMenu.setText("L");
                mTitle.setText(getString(R.string.message));

                mIgnore.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.ignore:
                    MobClickCombiner.onEvent(MyMessageActivity.this, "MessageList_v2_1", "Ignore_all");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.ignore_warn);
                    // The positive button, labelled cancel, only closes the dialog; the negative
                    // button sends the discard request.
                    builder.setPositiveButton(R.string.cancel, null);
                    builder.setNegativeButton(R.string.ignore_all, new AlertDialog.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RequestParams params = new RequestParams();
                            params.put("user", Data.getUserData().getMemberId() + "");
                            // The reply goes to mHandler as IGNORE_SUC or IGNORE_FAILED, and only
                            // IGNORE_SUC is acted on.
                            HttpUtils.post(RoommateSettings.DEBUG_LEVEL_SERVER + "discardmsgs/", params, new HttpHandler( mHandler,
                                    IGNORE_SUC, IGNORE_FAILED, 2));
                        }
                    });
                    builder.show();
                    break;
                case R.id.collect_menu:
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            
            Intent intent = new Intent();
            // The list view's position 0 is not a data row, so the data index is position - 1: a
            // tap at position 3 reads mDataList[2].
            KindsData data = mDataList.get(position-1);
            data.setChecked(1);
            View mIndicator = (View)view.findViewById(R.id.indicator);
            mIndicator.setVisibility(View.INVISIBLE);
            PushKeeper pushKeeper = new PushKeeper(MyMessageActivity.this);
            int mTimes = data.getTimes();
            int mMyMsgSum = pushKeeper.getMyMsgCount();
            // The stored unread count drops by this row's times value; for example, 7 stored and
            // times 3 leaves 4.
            pushKeeper.setMyMsgCount(mMyMsgSum - mTimes);
            // Types map in pairs to the detail screen with a fixed rent_type: 1 and 4 give 6, 2
            // and 5 give 5, 3 and 6 give 7. Types 7 to 10 open DiffListActivity with data 2, 4, 3
            // and 1, and 11 opens SystemMsgActivity. Any other type only updates the indicator and
            // the count.
            switch (data.getType())
            {
                case 1:
                case 4:
                {
                    // Types 1 and 2 are logged as My_comment, and 4 and 5 as Others_comment.
                    if (data.getType() == 1) {
                        MobClickCombiner.onEvent(MyMessageActivity.this, "MessageList_v2_1", "My_comment");
                    } else {
                        MobClickCombiner.onEvent(MyMessageActivity.this, "MessageList_v2_1", "Others_comment");
                    }
                    intent.setClass(this, MessageDetailActivity.class);
                    intent.putExtra("rent_id", data.getRentId());
                    intent.putExtra("rent_type", 6);
                    startActivity(intent);
                    break;
                }
                case 2:
                case 5:
                {
                    if (data.getType() == 2) {
                        MobClickCombiner.onEvent(MyMessageActivity.this, "MessageList_v2_1", "My_comment");
                    } else {
                        MobClickCombiner.onEvent(MyMessageActivity.this, "MessageList_v2_1", "Others_comment");
                    }
                    intent.setClass(this, MessageDetailActivity.class);
                    intent.putExtra("rent_id", data.getRentId());
                    intent.putExtra("rent_type", 5);
                    startActivity(intent);
                    break;
                }
                case 3:
                case 6:
                {
                    MobClickCombiner.onEvent(MyMessageActivity.this, "MessageList_v2_1", "Group");
                    intent.setClass(this, MessageDetailActivity.class);
                    intent.putExtra("rent_id", data.getRentId());
                    intent.putExtra("rent_type", 7);
                    startActivity(intent);
                    break;
                }
                case 7:
                {
                    MobClickCombiner.onEvent(MyMessageActivity.this, "MessageList_v2_1", "Invite");
                    intent.setClass(this, DiffListActivity.class);
                    intent.putExtra("data", 2);
                    startActivity(intent);
                    break;
                }
                case 8:
                {
                    MobClickCombiner.onEvent(MyMessageActivity.this, "MessageList_v2_1", "Interested_me");
                    intent.setClass(this, DiffListActivity.class);
                    intent.putExtra("data", 4);
                    startActivity(intent);
                    break;
                }
                case 9:
                {
                    MobClickCombiner.onEvent(MyMessageActivity.this, "MessageList_v2_1", "Interested_me");
                    intent.setClass(this, DiffListActivity.class);
                    intent.putExtra("data", 3);
                    startActivity(intent);
                    break;
                }
                case 10:
                {
                    MobClickCombiner.onEvent(MyMessageActivity.this, "MessageList_v2_1", "Questions");
                    intent.setClass(this, DiffListActivity.class);
                    intent.putExtra("data", 1);
                    startActivity(intent);
                    break;
                }
                case 11: {
                    MobClickCombiner.onEvent(MyMessageActivity.this, "MessageList_v2_1", "System_message");
                    Intent i = new Intent(MyMessageActivity.this, SystemMsgActivity.class);
                    startActivity(i);
                    break;
                }
            }
        }

        @Override
        public void onBackPressed() {
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        @Override
        public void onRefresh() {
            if (!mIsRefreshList) {
                // The offset is saved only when no refresh is pending, so a second pull before the
                // reply does not overwrite it with 0.
                mStartBeforeRefresh = start;
            }
            mIsRefreshList = true;
            start = 0;
            startRequestThread();
        }

        @Override
        public void onLoadMore() {
            // Nothing is requested while a request is in flight or once start has reached
            // total_number; before the first reply total_number is 0, so no page loads.
            if (!mIsLoading && start < total_number) {
                startRequestThread();
            }
        }

        @Override
        public void onClickEmpty(View v) {
            Intent intent = new Intent(this, EditMineActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.new_dync_in_from_right,
                    R.anim.new_dync_out_to_left);
        }

        @Override
        public void onMyscroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
}
