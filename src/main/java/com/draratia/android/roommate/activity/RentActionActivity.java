/*
 * Runs as a mask-style screen that shows a popup of actions for one rent entry passed in through
 * the intent. The popup items are routed to onClick: edit and view start other screens, while
 * forward and delete only record a choice in mType. Every item then hides the popup. The popup's
 * dismiss listener is the single place where the follow-up runs: a share dialog, a delete
 * confirmation, or finishing the activity. Delete requests report back through mHandler, which
 * updates the user's local data, shows a toast and finishes.
 */
package com.draratia.android.roommate.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.PopupWindow;

import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.detail.RentDetailActivity;
import com.draratia.android.roommate.activity.edit.EditRentActivity;
import com.draratia.android.roommate.data.RentDetailData;
import com.draratia.android.roommate.data.ShareData;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.sns.SnsShareUtil;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.views.LoginPopup;

import java.util.ArrayList;

public class RentActionActivity extends BaseActivity {
    /**
     * Codes for the follow-up that the dismiss listener runs; they are stored in mType by onClick.
     */
    private static final int FORWARD = 0;
    private static final int DELETE = 1;
    private static final int DEFAULT = 2;
    
    /**
     * Read from the "data" extra. Its rent type 5, 6 or 7 picks the analytics labels, request
     * paths and strings used below, and type 7 is handled as a group rather than a rent.
     */
    private RentDetailData mRentData;
    private LoginPopup popup;
    /**
     * Starts as DEFAULT, so dismissing the popup without choosing an item finishes the activity.
     */
    private int mType = DEFAULT;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mask_layout);
        Intent i = getIntent();
        String title = i.getStringExtra("title");
        mRentData = (RentDetailData)i.getSerializableExtra("data");
        // The popup gets this activity as its click listener, which is how its item views reach
        // onClick.
        popup = new LoginPopup(this, 1);
        popup.setTitle(getString(R.string.rent_action_title, title));
        popup.setListener(this);
        // Runs only after the popup is hidden, so any dialog it shows never overlaps the popup.
        popup.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                switch (mType) {
                    case FORWARD:
                        showShareDialog();
                        break;
                    case DELETE:
                        showDeleteDialog();
                        break;
                    default:
                        finish();
                        break;
                }
            }
        });
        // Deferred by 100 ms, so show runs after onCreate has returned rather than during it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popup.show(getWindow().getDecorView());
            }
        }, 100);
    }
    
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Type 5 deletes under the "chuzu/" path and type 6 under "qiuzu/", while type 7
                // uses the group call instead. Each reply arrives at mHandler as message 4105 or
                // 4106.
                switch(mRentData.getRentType()){
                    case 5:
                        MobClickCombiner.onEvent(RentActionActivity.this, "Personal_center_2_5",
                                "Mychuzu_delete");
                        HttpRequest.delRent(mHandler, "chuzu/",mRentData.getRentId());
                        break;
                    case 6:
                        MobClickCombiner.onEvent(RentActionActivity.this, "Personal_center_2_5",
                                "Myqiuzu_delete");
                        HttpRequest.delRent(mHandler, "qiuzu/",mRentData.getRentId());
                        break;
                    case 7:
                        MobClickCombiner.onEvent(RentActionActivity.this, "Personal_center_2_5",
                                "Mygroup_delete");
                        HttpRequest.delGroup(mHandler, mRentData.getRentId());
                        break;
                }
                // The progress indicator stays up until mHandler cancels it on either reply code.
                CommonUtil.showProgress(RentActionActivity.this, getString(R.string.rent_delete_progress));
            }
        };
        // Groups (type 7) get their own warning and confirm-button text; every other type uses the
        // rent wording.
        if (mRentData.getRentType() == 7) {
            builder.setMessage(R.string.xiaozu_delete_warn);
            builder.setPositiveButton(R.string.xiaozu_delete_ok, listener);
        } else {
            builder.setMessage(R.string.rent_delete_warn);
            builder.setPositiveButton(R.string.rent_delete_ok, listener);
        }
        // Both the cancel button and cancelling the dialog finish the activity, so no exit from
        // the dialog leaves the empty mask screen open.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    private void showShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ArrayList<String> list = new ArrayList<String>();
        String mShareUrl = mRentData.getShareUrl();
        // Titles are added in the same order as the ShareData list, because the clicked index
        // which is later used to index that list.
        for(ShareData data : ShareData.getShareDatas(mShareUrl)) {
            list.add(data.getTitle());
        }
        String[] array = new String[list.size()];
        list.toArray(array);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // Passing -1 preselects nothing, and a tap acts at once because there is no confirm
        // button.
        builder.setSingleChoiceItems(array, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(mRentData.getRentType()) {
                    case 5:
                        MobClickCombiner.onEvent(RentActionActivity.this, "Personal_center_2_5",
                                "Mychuzu_share");
                        break;
                    case 6:
                        MobClickCombiner.onEvent(RentActionActivity.this, "Personal_center_2_5",
                                "Myqiuzu_share");
                        break;
                    case 7:
                        MobClickCombiner.onEvent(RentActionActivity.this, "Personal_center_2_5",
                                "Mygroup_share");
                        break;
                }
                
                // The message stays an empty string for a rent type other than 5, 6 or 7.
                String message = "";
                switch (mRentData.getRentType()) {
                    case 5:
                        message = getString(R.string.chuzu_share_content);
                        break;
                    case 6:
                        message = getString(R.string.qiuzu_share_content);
                        break;
                    case 7:
                        message = getString(R.string.xiaozu_share_content);
                        break;
                }
                // first entry shares to Weixin, last entry copies the link
                if(which == 0){
                    SnsShareUtil.sendMessage2Weixin(mContext, message, mShareUrl);
                } else if (which == list.size()-1) {
                    // The list is rebuilt from the same URL, and the last entry's own URL is what
                    // gets copied to the clipboard.
                    ShareData share = ShareData.getShareDatas(mShareUrl).get(which);
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
                    cmb.setText(share.getUrl());
                    CommonUtil.showToast(mContext, R.string.link_have_copied);
                } else {
                    // These extras match what ShareActivity reads: "account_type" picks the
                    // target, "data" is the text and "data_1" is the link.
                    Intent i = new Intent();
                    i.setClass(mContext, ShareActivity.class);
                    i.putExtra("title", getString(R.string.share));
                    i.putExtra("account_type", Data.getUserData().getLogType());
                    i.putExtra("data", message);
                    i.putExtra("data_1", mShareUrl);
                    startActivity(i);;
                }
                // Whatever entry is picked, the dialog is closed and the activity finishes.
                dialog.dismiss();
                finish();
            }
        }).show();    
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.edit_layout:
                switch(mRentData.getRentType()){
                    case 5:
                        MobClickCombiner.onEvent(RentActionActivity.this, "Personal_center_2_5",
                                "Mychuzu_edit");
                        break;
                    case 6:
                        MobClickCombiner.onEvent(RentActionActivity.this, "Personal_center_2_5",
                                "Myqiuzu_edit");
                        break;
                    case 7:
                        MobClickCombiner.onEvent(RentActionActivity.this, "Personal_center_2_5",
                                "Mygroup_edit");
                        break;
                }
                // Set to DEFAULT so that hiding the popup finishes this screen behind the newly
                // started edit screen.
                mType = DEFAULT;
                Intent intent2 = new Intent(this, EditRentActivity.class);
                intent2.putExtra("rent_type", mRentData.getRentType());
                intent2.putExtra("locations", mRentData.getLocationList());
                intent2.putExtra("data", mRentData);
                startActivity(intent2);
                popup.hide();
                break;
            case R.id.view_layout:
                switch(mRentData.getRentType()){
                    case 5:
                        MobClickCombiner.onEvent(RentActionActivity.this, "Personal_center_2_5",
                                "Mychuzu_scan");
                        break;
                    case 6:
                        MobClickCombiner.onEvent(RentActionActivity.this, "Personal_center_2_5",
                                "Myqiuzu_scan");
                        break;
                    case 7:
                        MobClickCombiner.onEvent(RentActionActivity.this, "Personal_center_2_5",
                                "Mygroup_scan");
                        break;
                }
                mType = DEFAULT;
                Intent intent = new Intent();
                intent.setClass(this, RentDetailActivity.class);
                // The detail screen receives the id as a String, the rent type under "message",
                // and the current member id as a Long.
                intent.putExtra("data", String.valueOf(mRentData.getRentId()));
                intent.putExtra("message", mRentData.getRentType());
                intent.putExtra("user_id", Long.valueOf(Data.getUserData().getMemberId()));
                startActivity(intent);
                popup.hide();
                break;
            case R.id.forward_layout:
                mType = FORWARD;
                // The mask is made transparent before the popup is hidden, so the dialog that
                // follows appears over a clear background.
                findViewById(R.id.mask_layout).setBackgroundResource(R.color.transparent);
                popup.hide();
                break;
            case R.id.delete_layout:
                mType = DELETE;
                findViewById(R.id.mask_layout).setBackgroundResource(R.color.transparent);
                popup.hide();
                break;
        }
    }
    
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4105:
                    // On success, the entry is also removed from the user's local data: groups
                    // through deleteGroup and other types through deleteRent.
                    if(mRentData.getRentType() ==  7){
                        Data.getUserData().deleteGroup(mRentData);
                    }else{
                        Data.getUserData().deleteRent(mRentData);
                    }
                    CommonUtil.cancelProgress();
                    CommonUtil.showToast(RentActionActivity.this, R.string.rent_delete_suc);
                    finish();
                    break;
                case 4106:
                    CommonUtil.cancelProgress();
                    CommonUtil.showToast(RentActionActivity.this, R.string.rent_delete_failed);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the popup so that its window is not left showing after the activity is destroyed.
        popup.hide();
    }
}
