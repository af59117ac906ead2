/*
 * Shows the members of one group and lets the group's owner remove them. onCreate reads the
 * group's rent id from the "data" extra and starts a GET of group/members/<id>/. The reply reaches
 * mHandler, which refills mListData and refreshes the DiffListAdapter. Tapping a row opens that
 * member's UserDetailActivity. When the id equals the current user's own group, long presses are
 * enabled: after a confirm dialog, HttpRequest.kickOutMember is sent, and its reply in mHandler
 * either plays the delete animation and removes the row or shows a failure toast.
 */
package com.draratia.android.roommate.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.adapter.DiffListAdapter;
import com.draratia.android.roommate.data.ViewListData;
import com.draratia.android.roommate.net.HttpHandler;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.net.HttpUtils;
import com.draratia.android.roommate.utils.CommonUtil;

import java.util.ArrayList;

public class GroupMembersListActivity extends BaseTitleActivity implements AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener {
    private DiffListAdapter mAdapter;
    private ListView mListView;
    private String mRentId;
    /**
     * Codes that HttpHandler posts to mHandler. REQUEST_FAILED has no case there, so a failed load
     * leaves the list as it was.
     */
    public static final int REQUEST_SUCCESS = 1;
    public static final int REQUEST_FAILED = 2;
    /**
     * Backing list shared with mAdapter; each change to it here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ViewListData> mListData = new ArrayList<ViewListData>();
    private View currentView;
    private int delPos = 0;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    // Cleared first, so a repeated request replaces the members rather than
                    // appending to them.
                    mListData.clear();
                    mListData.addAll(ViewListData.parsePerson(msg.getData().getString("data")));
                    if (mRentId.equals(Data.getUserData().getOwnGroup().getRentId())) { // 用户是小组组长才支持踢人功能
                        CommonUtil.showToast(GroupMembersListActivity.this, R.string.longpress_delete);
                        // The long-press listener is attached only after a successful load, so no
                        // member can be kicked before the list is shown.
                        mListView.setOnItemLongClickListener(GroupMembersListActivity.this);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                case 16:
                    removeItem(currentView, delPos); // 踢人成功后播放删除动画
                    CommonUtil.showToast(mContext, R.string.kickout_member_success);
                    break;
                case 17: // 踢人失败
                    CommonUtil.showToast(mContext, R.string.kickout_member_failed);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouplist_layout, false);
        init();
        startRequest();
    }

    private void init() {
        setTitle(getString(R.string.group_member));
        mRentId = getIntent().getStringExtra("data");
        mListView = (ListView) this.findViewById(R.id.group_list);
        // The adapter wraps mListData itself, so refilling that list and notifying is enough to
        // redraw the rows.
        mAdapter = new DiffListAdapter(this, mListData, 5);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void startRequest() {
        // The rent id goes into the URL path. On success mHandler reads the response body from the
        // "data" bundle key.
        HttpUtils.get(RoommateSettings.DEBUG_LEVEL_SERVER + "group/members/" + mRentId + "/", null,
                new HttpHandler(mHandler, REQUEST_SUCCESS, REQUEST_FAILED, REQUEST_FAILED));
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        Intent intent = new Intent();
        // position indexes mListData directly, and the member's id is sent as a String extra.
        ViewListData mData = mListData.get(position);
        intent.setClass(this, UserDetailActivity.class);
        intent.putExtra("data", String.valueOf(mData.getUserId()));
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Read before the dialog opens, so the id belongs to the row that was pressed.
        final long userId = mAdapter.getUserId(position);
        // Kept in fields once confirmed, because the kick reply arrives later in mHandler, which
        // needs the row and position to animate and remove. A second confirmed kick before then
        // overwrites them.
        final View itemView = view;
        final int itemPos = position;
        new AlertDialog.Builder(this).setTitle("确认删除该成员").setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentView = itemView;
                        delPos = itemPos;
                        HttpRequest.kickOutMember(mHandler, mRentId, userId);
                    }
                }).setNegativeButton("否", null).show();
        // Returning true consumes the long press, so onItemClick does not also run.
        return true;
    }

    /**
     * The row is removed from mListData only when the animation ends, so it stays visible while it
     * animates; positon must still point to that row at that moment.
     */
    private void removeItem(final View itemView, final int positon) {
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
                mListData.remove(positon);
                mAdapter.notifyDataSetChanged();
                animation.cancel();
            }
        });
        itemView.startAnimation(anime);
    }
}
