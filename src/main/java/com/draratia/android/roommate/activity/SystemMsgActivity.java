/*
 * Shows the logged-in user's system messages in a pull-down list that fetches them from the server
 * a page at a time. onRefresh and onLoadMore set the paging offset and call startRequestThread.
 * Its HttpHandler reports back through mHandler with SYS_SUC or SYS_FAILED. dealRequestSuccess
 * then clears and refills the list (refresh) or appends to it (load more), advances start, and
 * uses the server's total to decide whether more pages remain. mIsLoading, mIsRefreshList, start
 * and mStartBeforeRefresh are the state these steps share.
 */
package com.draratia.android.roommate.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.activity.menu.FeedBackActivity;
import com.draratia.android.roommate.adapter.SystemAdapter;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.views.RoommatePullDownListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgActivity extends BaseActivity implements RoommatePullDownListView.OnRefreshListioner {

    private TextView mMenu;
    private TextView mFeedBack;
    private TextView mTitle;
    private ListView mListView;
    private SystemAdapter mResultAdapter;
    /**
     * Backing list handed to SystemAdapter; it is changed in place and each change is followed by
     * notifyDataSetChanged so the adapter sees it.
     */
    private ArrayList<SystemMsgData> mDataList = new ArrayList<SystemMsgData>();
    private RoommatePullDownListView mPullListView;

    /**
     * Codes given to HttpHandler so that a response arrives in mHandler under one of these cases.
     */
    public final static int SYS_SUC = 0;
    public final static int SYS_FAILED = 1;
    /** 是否正在加载请求 **/
    private boolean mIsLoading;
    /** 是否是刷新列表 **/
    private boolean mIsRefreshList;
    /** 当前start **/
    private int start = 0;
    /**
     * Offset saved when a refresh begins, so a failed refresh can put paging back where it was.
     */
    private int mStartBeforeRefresh = 0;

    /**
     * Created in a field initializer on the main thread, so both cases run on the UI thread and
     * may touch views directly; returning false also lets the Handler's own handleMessage run.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SYS_SUC:
                    // Cleared before processing so the next onLoadMore is not blocked by this
                    // finished request.
                    mIsLoading = false;
                    dealRequestSuccess(msg);
                    break;
                case SYS_FAILED:
                    CommonUtil.showToast(SystemMsgActivity.this, R.string.network_toast);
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
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);
        initView();
        // initView has already set mIsRefreshList, so the first successful response is handled as
        // a refresh that clears the list.
        mPullListView.scrollToUpdate(true);
    }

    private void startRequestThread() {
        mIsLoading = true;
        RequestParams params = new RequestParams();
        params.put("user", Data.getUserData().getMemberId() + "");
        params.put("start", start + "");
        // The reply comes back to mHandler as SYS_SUC with the body under the "data" key of the
        // message bundle, or as SYS_FAILED.
        HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "usersysmsgs/", params, new HttpHandler(mHandler, SYS_SUC, SYS_FAILED, 1));
    }

    /**
     * Set from each response's "total" and kept when a response lacks it; while it is still 0,
     * onLoadMore sends nothing.
     */
    int total_number = 0; // total number of messages on the server

    /**
     * Example: with total 45, pages set start to 20, 40 and 60; setMore stays true after the first
     * two (20 and 40 < 45) and becomes false after the third (60 >= 45).
     */
    private void dealRequestSuccess(Message msg) {
        if (mIsRefreshList) {
            mIsRefreshList = false;
            mPullListView.onRefreshComplete();
            // Provisional; when the body parses, the start/total check below overrides it.
            mPullListView.setMore(true);
            mDataList.clear();
            mResultAdapter.notifyDataSetChanged();
        } else {
            mPullListView.onLoadMoreComplete();
        }
        if (msg != null) {
            String msgData = msg.getData().getString("data");
            try {
                JSONObject mJsonObject = new JSONObject(msgData);
                // Advances by a fixed 20 per successful response, whatever number of rows came
                // back.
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

        // getLengthWithMsg parses the body again and returns 0 for a body without a "data" array,
        // so an empty page appends nothing.
        if (getLengthWithMsg(msg) > 0) {
            mDataList.addAll(SystemMsgData.parseJson(msg.getData().getString("data")));
            mResultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取msg 的 length
     *
     * @param msg
     * @return
     */
    private int getLengthWithMsg(Message msg) {
        // Returns the size of the "data" array in the response body, or 0 when that key is absent
        // or the body fails to parse.
        int length = 0;
        try {
            JSONObject object = new JSONObject(msg.getData().getString("data"));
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
        mTitle = (TextView) findViewById(R.id.collect_title);
        mTitle.setText(R.string.system_msg);
        mMenu = (TextView) findViewById(R.id.collect_menu);
        mPullListView = (RoommatePullDownListView) findViewById(R.id.collect_list);
        mPullListView.setRefreshListioner(this);
        mPullListView.setAutoLoadMore(true);
        mListView = mPullListView.mListView;
        // Marks the first request as a refresh so its result replaces the list instead of being
        // appended.
        mIsRefreshList = true;
        mResultAdapter = new SystemAdapter(this, mDataList);
        mListView.setAdapter(mResultAdapter);
        mMenu.setOnClickListener(this);
        Typeface tf = Data.getCustomedTypeface();
        mMenu.setTypeface(tf);
        mMenu.setText(R.string.icon_back);
        mFeedBack = (TextView) findViewById(R.id.ignore);
        mFeedBack.setText(R.string.feedback);
        mFeedBack.setOnClickListener(this);
        mFeedBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_menu: {
                finish();
                // Plays a slide-out animation while this screen closes.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
                break;
            case R.id.ignore: {
                Intent mIntent = new Intent(this, FeedBackActivity.class);
                startActivity(mIntent);
            }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }



    public static class SystemMsgData {

        private String content;
        private long time;
        private int msgType;
        private String url;

        /**
         * Fields that are missing or JSON null keep their defaults (null or 0). A JSONException
         * stops the loop but keeps the rows already added, so a partly bad array yields its
         * leading valid entries.
         */
        public static ArrayList<SystemMsgData> parseJson(String data) {
            ArrayList<SystemMsgData> list = new ArrayList<SystemMsgData>();
            try {
                JSONArray array = new JSONObject(data).getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    SystemMsgData bean = new SystemMsgData();
                    if (!jo.isNull("content")) {
                        bean.setContent(jo.getString("content"));
                    }
                    if (!jo.isNull("time")) {
                        bean.setTime(jo.getLong("time"));
                    }
                    if (!jo.isNull("msg_type")) {
                        bean.setMsgType(jo.getInt("msg_type"));
                    }
                    if (!jo.isNull("url")) {
                        bean.setUrl(jo.getString("url"));
                    }
                    list.add(bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Returns formatted text rather than the stored long; an unset time passes 0 to the
         * formatter.
         */
        public String getTime() {
            return CommonUtil.getTime(time);
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getMsgType() {
            return msgType;
        }

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }

    }

    @Override
    public void onRefresh() {
        // Saves the offset only on the first of overlapping refreshes. Example: start 40 → saved
        // 40, start 0; a second refresh before the reply leaves the saved 40 intact.
        if (!mIsRefreshList) {
            mStartBeforeRefresh = start;
        }
        mIsRefreshList = true;
        start = 0;
        startRequestThread();
    }

    @Override
    public void onLoadMore() {
        // Skips the request while one is in flight or once start has reached the server total.
        if (!mIsLoading && start < total_number) {
            startRequestThread();
        }
    }

    @Override
    public void onMyscroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

}
