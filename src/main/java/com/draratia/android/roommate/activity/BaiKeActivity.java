/*
 * Shows the paged wiki list. onRefresh resets the offset and onLoadMore requests the next page,
 * both through startRequestThread, which calls HttpRequest.requestBaiKe with the current start.
 * Results come back to mHandler on the main thread. On success, a refresh replaces mDataList while
 * a load-more appends to it. On failure, a refresh restores the saved offset. mIsLoading,
 * mIsRefreshList, start and total_number together track the paging state, and the adapter and item
 * click both read mDataList.
 */
package com.draratia.android.roommate.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.data.PushKeeper;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.views.RoommatePullDownListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租房百科: 分页显示百科条目(每页 20 条), 点击一条在 WebViewActivity 中打开其页面。
 * 从侧边菜单或百科通知(id 12)进入, 进入时清零百科未读数。
 */
public class BaiKeActivity extends BaseActivity implements
        RoommatePullDownListView.OnRefreshListioner, AdapterView.OnItemClickListener {

    /** requestBaiKe 的成功/失败消息 */
    private static final int BAIKE_SUC = 14;
    private static final int BAIKE_FAILED = 15;

    private TextView mMenu;
    private TextView mTitle;
    private RoommatePullDownListView mPullListView;
    private ListView mListView;
    private BaiKeAdapter mAdapter;
    /**
     * Shared by the adapter and onItemClick. It is changed only on the main thread, inside handler
     * callbacks.
     */
    private ArrayList<BaiKeData> mDataList = new ArrayList<BaiKeData>();

    /** 是否正在加载请求 **/
    private boolean mIsLoading;
    /** 是否是刷新列表 **/
    private boolean mIsRefreshList;
    /** 当前start **/
    private int start = 0;
    /**
     * The offset before the current refresh began. It is restored if the refresh fails, because
     * the old rows stay on screen.
     */
    private int mStartBeforeRefresh = 0;
    /**
     * Stays 0 until the first successful response, so onLoadMore does nothing before then.
     */
    private int total_number = 0;

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case BAIKE_SUC:
                    mIsLoading = false;
                    dealRequestSuccess(msg);
                    break;
                case BAIKE_FAILED:
                    CommonUtil.showToast(BaiKeActivity.this, R.string.network_toast);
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
            // Returning false lets the Handler's own handleMessage run as well; here that method
            // does nothing.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baike_webivew_layout);
        // The event is counted only when the screen was opened from a notification.
        if (getIntent().getBooleanExtra("from_notification", false)) {
            MobClickCombiner.onEvent(this, "Notification_v2_1", "Enter_baike");
        }
        // 清掉百科通知和未读数
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(12);
        new PushKeeper(this).setBaikeCount(0);
        initView();
        mPullListView.scrollToUpdate(true);
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.collect_title);
        mTitle.setText(R.string.baike);
        mMenu = (TextView) findViewById(R.id.collect_menu);
        mMenu.setTypeface(Data.getCustomedTypeface());
        mMenu.setText(R.string.icon_back);
        mMenu.setOnClickListener(this);
        mPullListView = (RoommatePullDownListView) findViewById(R.id.collect_list);
        mPullListView.setRefreshListioner(this);
        mPullListView.setAutoLoadMore(true);
        mListView = mPullListView.mListView;
        // Starting in refresh mode means the first successful response replaces the list rather
        // than appending to it.
        mIsRefreshList = true;
        mAdapter = new BaiKeAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void startRequestThread() {
        // Set before the request goes out and cleared only in the handler, which blocks duplicate
        // load-more requests in between.
        mIsLoading = true;
        HttpRequest.requestBaiKe(mHandler, String.valueOf(start));
    }

    private void dealRequestSuccess(Message msg) {
        // The old rows are cleared only here, on success, so a failed refresh leaves the current
        // list untouched.
        if (mIsRefreshList) {
            mIsRefreshList = false;
            mPullListView.onRefreshComplete();
            mPullListView.setMore(true);
            mDataList.clear();
        } else {
            mPullListView.onLoadMoreComplete();
        }
        String msgData = msg.getData().getString("data");
        try {
            JSONObject json = new JSONObject(msgData);
            // Assumes 20 items per page. For example, with total 45, start goes 20, 40, 60, and
            // setMore gives true, true, then false. If the JSON fails to parse, start does not
            // advance.
            start += 20;
            // A response without "total" keeps the previous total.
            if (json.has("total")) {
                total_number = json.getInt("total");
            }
            mPullListView.setMore(start < total_number);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Parsed from the same string again. Broken JSON adds nothing but still refreshes the
        // list.
        mDataList.addAll(BaiKeData.parseJson(msgData));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 是下拉头
        if (position < 1 || position > mDataList.size()) {
            return;
        }
        BaiKeData data = mDataList.get(position - 1);
        MobClickCombiner.onEvent(this, "Menu_v2_1", "enter_baike_detail");
        // WebViewActivity 从 "data" 读网址, 从 "message" 读标题
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("data", data.getUrl());
        i.putExtra("message", data.getTitle());
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_menu:
                onFinishRight2LeftWithoutStartNewActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        onFinishRight2LeftWithoutStartNewActivity();
    }

    @Override
    public void onRefresh() {
        // The offset is saved only if no refresh is already pending, so back-to-back refreshes
        // keep the offset from before the first one.
        if (!mIsRefreshList) {
            mStartBeforeRefresh = start;
        }
        mIsRefreshList = true;
        start = 0;
        startRequestThread();
    }

    @Override
    public void onLoadMore() {
        // Ignored while a request is in flight or once every item has been fetched.
        if (!mIsLoading && start < total_number) {
            startRequestThread();
        }
    }

    @Override
    public void onMyscroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    private class BaiKeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and only the title is rebound.
            if (convertView == null) {
                // Inflates with a null parent, so the row is created without parent layout params.
                convertView = LayoutInflater.from(BaiKeActivity.this).inflate(R.layout.baike_item,
                        null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(mDataList.get(position).getTitle());
            return convertView;
        }
    }

    /**
     * 一条百科: 标题和页面地址
     */
    public static class BaiKeData {

        private String title;
        private String url;

        /**
         * 解析 {"total":..,"data":[{"title":..,"url":..}]}; 出错时返回已解析的部分。
         */
        public static ArrayList<BaiKeData> parseJson(String data) {
            ArrayList<BaiKeData> list = new ArrayList<BaiKeData>();
            try {
                // Invalid JSON or a missing "data" array throws, and the result is an empty list
                // or the items parsed so far.
                JSONArray array = new JSONObject(data).getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    BaiKeData bean = new BaiKeData();
                    // isNull is true for a missing key or a JSON null, and then the field stays
                    // null.
                    if (!jo.isNull("title")) {
                        bean.title = jo.getString("title");
                    }
                    if (!jo.isNull("url")) {
                        bean.url = jo.getString("url");
                    }
                    list.add(bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
