/*
 * Shows the entries returned by HttpRequest.requestMyCollectData in a pull-down list, fetched a
 * page at a time at offset start, and lets a long press cancel one entry. Every network reply
 * arrives as a Message on mHandler. The handler sends list pages to dealRequestSuccess and cancel
 * results to removeItem. A refresh resets start to 0 and clears the rows when its reply lands,
 * while load-more appends pages as long as start is below the server's total. mIsRefreshList,
 * mIsLoading, start and total_number are shared between the list callbacks and the handler, and
 * they must stay in step.
 */
package com.draratia.android.roommate.activity.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.BaseActivity;
import com.draratia.android.roommate.activity.UserDetailActivity;
import com.draratia.android.roommate.activity.detail.RentDetailActivity;
import com.draratia.android.roommate.adapter.RentListAdapter;
import com.draratia.android.roommate.data.RentListData;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.views.CustomEmptyView;
import com.draratia.android.roommate.views.RoommatePullDownListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RoommatePullDownListView.OnRefreshListioner,
        AdapterView.OnItemLongClickListener {

    public static final int CACEL_COLLECT_REQUEST_SUCCESS = 1;
    public static final int CACEL_COLLECT_REQUEST_FAILED = 2;
    public static final int COLLECT_REQUEST_SUCCESS = 3;
    public static final int COLLECT_REQUEST_FAILED = 4;

    private TextView mTitle, mMenu;
    private ListView mListView;
    private RentListAdapter mResultAdapter;
    private RoommatePullDownListView mPullListView;

    /**
     * Backing list read by mResultAdapter. It is cleared only when a refresh reply arrives, and it
     * shrinks by one when a cancel animation ends.
     */
    private ArrayList<RentListData> mDataList = new ArrayList<RentListData>();
    /**
     * True from initView and from onRefresh until a reply or failure comes back. It decides
     * whether a reply replaces the rows or appends to them.
     */
    private boolean mIsRefreshList;
    /**
     * Set while a page request is pending, so onLoadMore does not start a second one; onRefresh
     * does not check it.
     */
    private boolean mIsLoading;
    /**
     * Offset of the next page to request. Each parsed reply adds 20. For example, with a total of
     * 45 the offsets run 0, 20, 40; after that, 60 is not below 45, so loading more stops.
     */
    private int start = 0;
    /**
     * Offset restored by the failure branch when a refresh request fails.
     */
    private int mStartBeforeRefresh = 0;

    private CustomEmptyView mEmpty;
    /**
     * Row view and adapter index (delPos) saved by the latest confirmed cancel, for the handler to
     * animate and remove.
     */
    private View currentView;

    private int delPos = 0;

    /**
     * The handler is created while the activity is built, so replies are handled on that thread
     * and may touch views and mDataList directly. Returning false lets Handler's own handleMessage
     * run after this callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case COLLECT_REQUEST_FAILED:
                    CommonUtil.showToast(CollectActivity.this,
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
                case COLLECT_REQUEST_SUCCESS:
                    mIsLoading = false;
                    dealRequestSuccess(msg);
                    break;
                // result codes of HttpRequest.cancelCollect
                case 16:
                    // Uses the view and index saved by the most recent confirmed cancel. A second
                    // confirmed cancel before this reply replaces them.
                    removeItem(currentView, delPos);
                    CommonUtil.showToast(mContext, R.string.cancel_collect_success);
                    if(mResultAdapter.getCount() <= 0) {
                    }
                    break;
                case 17:
                    CommonUtil.showToast(mContext, R.string.cancel_collect_faild);
                    break;
            }
            return false;
        }
    });
    
    /**
     * Plays the delete animation on the row and removes the entry from mDataList only when the
     * animation ends, so the row stays drawn while it animates. The index positon must still point
     * to the same entry at that moment.
     */
    private void removeItem(View itemView, final int positon) {
        Animation anime = AnimationUtils.loadAnimation(this, R.anim.item_delete_anim);
        anime.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                mDataList.remove(positon);
                mResultAdapter.notifyDataSetChanged();
                animation.cancel();
            }
        });
        itemView.startAnimation(anime);
    }

    private void startRequestThread() {
        mIsLoading = true;
        HttpRequest.requestMyCollectData(mHandler, start);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        initView();
        mPullListView.scrollToUpdate(true);
    }

    /**
     * Row count reported by the server, used by onLoadMore and by the more-pages check.
     */
    int total_number = 0;

    /**
     * Handles a page reply. On a refresh it ends the refresh indicator and empties the list first;
     * otherwise it ends the load-more indicator. It then advances start, records the total when
     * present and sets whether more pages exist. A reply with no rows puts a CustomEmptyView into
     * the content container instead of adding rows. If the text is not valid JSON, the constructor
     * throws before start is advanced.
     */
    private void dealRequestSuccess(Message msg) {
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
                start += 20;
                // Without a total the value from an earlier reply is kept. So if no reply has
                // carried one, it is still 0 and setMore(false) follows.
                if (mJsonObject.has("total"))
                    total_number = mJsonObject.getInt("total");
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

        if (getLengthWithMsg(msg) > 0) {
            mDataList.addAll(RentListData.parseJson(msg.getData().getString(
                    "data")));
            mResultAdapter.notifyDataSetChanged();
        } else {
            ViewGroup content = (ViewGroup) findViewById(R.id.content);
            mEmpty = new CustomEmptyView(this, content);
            mEmpty.setBoldText(R.string.collect_bold)
                    .setNormalText(R.string.collect_normal).hideBtn();

        }
    }

    /**
     * Counts the elements of the reply's data array. Invalid JSON or a missing data array yields
     * 0.
     */
    private int getLengthWithMsg(Message msg) {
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

    /**
     * Setting mIsRefreshList here makes the first page reply empty the list and end the refresh
     * indicator rather than the load-more one.
     */
    protected void initView() {
        mTitle = (TextView) findViewById(R.id.collect_title);
        mMenu = (TextView) findViewById(R.id.collect_menu);
        mPullListView = (RoommatePullDownListView) findViewById(R.id.collect_list);
        mPullListView.setRefreshListioner(this);
        mPullListView.setAutoLoadMore(true);
        mListView = mPullListView.mListView;
        mIsRefreshList = true;
        mResultAdapter = new RentListAdapter(this, mDataList, 1);
        mListView.setAdapter(mResultAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mMenu.setOnClickListener(this);
        Typeface tf = Data.getCustomedTypeface();
        mMenu.setTypeface(tf);
        mTitle.setText(getString(R.string.my_favor));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_menu:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Adapter indexes are the list position minus one, so a tap at list position 3 reads
        // adapter item 2. Type 0 opens UserDetailActivity with the item id as a string. Any other
        // type opens RentDetailActivity with the id, the rent type under message and the user id.
        int type = mResultAdapter.getItemViewType(position - 1);
        Intent intent = new Intent();
        if (type == 0) {
            intent.setClass(this, UserDetailActivity.class);
            intent.putExtra("data", (mResultAdapter.getItemId(position - 1))
                    + "");
        } else {
            intent.setClass(this, RentDetailActivity.class);
            intent.putExtra("data", (mResultAdapter.getItemId(position - 1))
                    + "");
            intent.putExtra("message",
                    mResultAdapter.getRentType(position - 1));
            intent.putExtra("user_id", mResultAdapter.getUserId(position - 1));
        }
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Rent type and collect id are read when the row is pressed, so the request sends the id
        // of that row even if the list changes while the dialog is open.
        final int type = mResultAdapter.getRentType(position - 1);
        final String collectId = mResultAdapter.getCollectId(position - 1);
        // Saved for the cancel reply once confirmed; the reply removes this row with an animation.
        final View itemView = view;
        final int itemPos = position - 1;
        // The confirmation dialog sends the cancel request only from its positive button; the
        // negative button just dismisses it.
        new AlertDialog.Builder(this).setTitle("确认删除此收藏")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentView = itemView;
                        delPos = itemPos;
                        if (type == 0) {
                            HttpRequest
                                    .cancelCollect(mHandler,  collectId);
                        } else {
                            HttpRequest
                                    .cancelCollect(mHandler, collectId);
                        }
                    }
                }).setNegativeButton("否", null).show();
        // Returning true consumes the long press.
        return true;
    }

    @Override
    public void onMyscroll(AbsListView view, int f, int v, int t) {
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    public void onRefresh() {
        if (!mIsRefreshList) {
            mStartBeforeRefresh = start;
        }
        mIsRefreshList = true;
        start = 0;
        startRequestThread();

    }

    @Override
    public void onLoadMore() {
        // Asks for the next page only when none is pending and start is below total_number. Until
        // a reply has supplied a total, total_number is 0 and nothing is requested.
        if (!mIsLoading) {
            if (start < total_number) {
                startRequestThread();
            }
        }

    }
}
