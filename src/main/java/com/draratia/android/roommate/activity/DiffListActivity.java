/*
 * Shows one of several message lists, picked by the int "data" extra (types 1 to 4), in a
 * pull-down list that pages 20 rows at a time. Each page is requested through
 * HttpRequest.requestDiffListData, which reports back to mHandler with a success or failure code.
 * Refresh resets start to 0 and replaces the rows, while load-more appends to them. The state
 * shared between the callbacks and the handler is start, total_number, mIsLoading and
 * mIsRefreshList. initView marks the first load as a refresh.
 */
package com.draratia.android.roommate.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.adapter.DiffListAdapter;
import com.draratia.android.roommate.data.ViewListData;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.views.RoommatePullDownListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiffListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        RoommatePullDownListView.OnRefreshListioner {

    private RoommatePullDownListView mPullListView;
    private ListView mListView;
    /**
     * True from the start of a request until the handler gets its result; onLoadMore does nothing
     * while it is set.
     */
    private boolean mIsLoading;
    /**
     * True while the pending response should replace the list rather than append to it.
     */
    private boolean mIsRefreshList;
    private TextView mMenu;
    private TextView mTitle;
    private DiffListAdapter mResultAdapter;
    private ArrayList<ViewListData> mDataList = new ArrayList<ViewListData>();
    /**
     * Offset sent with the next request; each successful response moves it on by 20.
     */
    private int start = 0;
    /**
     * Offset saved when a refresh starts and restored if that refresh fails.
     */
    private int mStartBeforeRefresh = 0;

    public static final int COLLECT_ME_REQUEST_SUC = 1;
    public static final int COLLECT_ME_REQUEST_FAILED = 2;
    public static final int LOOK_ME_REQUEST_SUC = 3;
    public static final int LOOK_ME_REQUEST_FAILED = 4;
    public static final int ANSWER_REQUEST_SUC = 5;
    public static final int ANSWER_REQUEST_FAILED = 6;
    public static final int INVITE_REQUEST_SUC = 7;
    public static final int INVITE_REQUEST_FAILED = 8;
    public static final int GROUP_REQUEST_SUC = 9;
    public static final int GROUP_REQUEST_FAILED = 10;
    public static final int WENDA_REQUEST_SUC = 11;
    public static final int WENDA_REQUEST_FAILED = 12;
    public static final int REFRESH = 13;

    /**
     * Taken from the "data" extra: 4, 3, 2 and 1 each pick a title and an item target; any other
     * value leaves both unset.
     */
    private int type = 0;

    /**
     * The Handler takes the looper of the thread that builds the activity, so results are handled
     * there and can touch views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case COLLECT_ME_REQUEST_SUC:
            case LOOK_ME_REQUEST_SUC:
            case INVITE_REQUEST_SUC:
            case WENDA_REQUEST_SUC:
                mIsLoading = false;
                dealRequestSuccess(msg);
                break;
            case COLLECT_ME_REQUEST_FAILED:
            case LOOK_ME_REQUEST_FAILED:
            case INVITE_REQUEST_FAILED:
            case WENDA_REQUEST_FAILED:
                CommonUtil.showToast(DiffListActivity.this,
                        R.string.network_toast);
                mIsLoading = false;
                if (mIsRefreshList) {
                    mIsRefreshList = false;
                    // The old rows stay, so paging resumes after them.
                    start = mStartBeforeRefresh;
                    mPullListView.onRefreshComplete();
                } else {
                    mPullListView.onLoadMoreComplete();
                }
                break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        initView();
        // type is assigned inside initView, so this switch must come after it.
        switch (type) {
        case 4:
            mTitle.setText(R.string.msg_collect_me);
            break;
        case 3:
            mTitle.setText(R.string.msg_view_me);
            break;
        case 2:
            mTitle.setText(R.string.msg_invite);
            break;
        case 1:
            mTitle.setText(R.string.msg_wenda);
            break;
        default:
            break;
        }
        mPullListView.scrollToUpdate(true);
    }

    private void startRequestThread() {
        mIsLoading = true;
        // The current start and type go with the request; the result comes back as a message to
        // mHandler.
        HttpRequest.requestDiffListData(mHandler, start, type, this);
    }

    private void dealRequestSuccess(Message msg) {
        // For a refresh, the old rows are cleared before parsing, and more-loading is turned back
        // on until total says otherwise.
        if (mIsRefreshList) {
            mIsRefreshList = false;
            mPullListView.onRefreshComplete();
            mPullListView.setMore(true);
            mDataList.clear();
            mResultAdapter.notifyDataSetChanged();
        } else {
            mPullListView.onLoadMoreComplete();
        }
        if (msg != null) {
            String msgData = msg.getData().getString("data");
            CommonUtil.log(msgData);
            try {
                JSONObject mJsonObject = new JSONObject(msgData);
                // Example with total 45: after the first page start is 20 and more stays on, after
                // the second it is 40, and after the third it is 60, which is at least 45, so
                // paging stops.
                start += 20;
                if (mJsonObject.has("total")) {
                    // Without "total", the previous total_number is kept.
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
        // Rows are appended only when the response holds a non-empty "data" array.
        if (getLengthWithMsg(msg) > 0) {
            mDataList.addAll(ViewListData.parseJson(msg.getData().getString(
                    "data"), type));
            mResultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts the entries in the response's "data" array; missing data or malformed JSON gives 0.
     */
    private int getLengthWithMsg(Message msg) {
        int length = 0;
        try {
            JSONObject object = new JSONObject(msg.getData()
                    .getString("data"));
            JSONArray jsonArray = null;
            if (object.has("data")) {
                jsonArray = object.getJSONArray("data");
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
        // type must be read before the adapter is created, because the adapter receives it.
        type = getIntent().getIntExtra("data", 0);
        mTitle = (TextView) findViewById(R.id.collect_title);
        mMenu = (TextView) findViewById(R.id.collect_menu);
        mPullListView = (RoommatePullDownListView) findViewById(R.id.collect_list);
        mPullListView.setRefreshListioner(this);
        mPullListView.setAutoLoadMore(true);
        mListView = mPullListView.mListView;
        mListView.setOnItemClickListener(this);
        // The first response replaces the (empty) list, as a refresh does.
        mIsRefreshList = true;
        mResultAdapter = new DiffListAdapter(this, mDataList, type);
        mListView.setAdapter(mResultAdapter);
        mListView.setOnItemClickListener(this);
        mMenu.setOnClickListener(this);
        Typeface tf = Data.getCustomedTypeface();
        mMenu.setTypeface(tf);
        mMenu.setText(R.string.icon_back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.collect_menu:
            finish();
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent();
        // mDataList is indexed at position - 1, so data row n sits at list position n + 1.
        ViewListData data = mDataList.get(position - 1);
        switch (type) {
        case 4:
        case 3:
            intent.setClass(this, UserDetailActivity.class);
            intent.putExtra("data",
                    String.valueOf(data.getUserId()));
            startActivity(intent);
            break;
        case 2:
            intent.setClass(this, InviteTogetherActivity.class);
            intent.putExtra("user_id", data.getUserId());
            intent.putExtra("data", data);
            startActivity(intent);
            break;
        case 1:
            intent.setClass(this, WendaDetailActivity.class);
            intent.putExtra("data", data);
            // Q&A detail is opened for result; RESULT_OK under REFRESH reloads the list through
            // onRefresh.
            startActivityForResult(intent, REFRESH);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REFRESH && resultCode == RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    public void onRefresh() {
        // The offset is saved only when no refresh is pending, so back-to-back refreshes keep the
        // offset from before the first one.
        if (!mIsRefreshList) {
            mStartBeforeRefresh = start;
        }
        mIsRefreshList = true;
        start = 0;
        startRequestThread();
    }

    /**
     * Server-reported total from "total"; it stays 0 until a response sets it, so onLoadMore
     * requests nothing before then.
     */
    int total_number = 0;

    @Override
    public void onLoadMore() {
        if (mIsLoading) {
            return;
        }
        // Another page is requested only while start is below total_number, for example 40 < 45.
        if (start < total_number) {
            startRequestThread();
        }
    }

    @Override
    public void onMyscroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }
}
