/*
 * Shows an editable share message and sends it to the service chosen by the "account_type" extra.
 * Title, message text, link, picture URL and the picture flag all come from intent extras read in
 * initView. On send, the text in the view is dispatched through SnsShareUtil, a toast may be
 * shown, and a refresh broadcast is sent before the screen closes. The back button and the back
 * key close it without sending.
 */
package com.draratia.android.roommate.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.common.util.NetworkUtils;
import com.draratia.android.common.util.StringUtils;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.sns.SnsShareUtil;
import com.draratia.android.roommate.utils.CommonUtil;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle;
    private TextView mMessage;
    private TextView mSend;
    private String mMsgStr;
    private String mUri;
    /**
     * Filled from "account_type". A missing extra gives -1, which matches no case, so nothing is
     * sent but the toast, broadcast and finish below still happen.
     */
    private int mShareType = 1;
    private String mPictureUrl;
    /**
     * When set, the targets that support pictures get mPictureUrl through their picture-variant
     * calls.
     */
    boolean isWithPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initView();
    }

    private void initView() {

        Typeface tf = Data.getCustomedTypeface();
        mTitle = (TextView) findViewById(R.id.share_title);
        mMessage = (TextView) findViewById(R.id.share_message);
        mSend = (TextView) findViewById(R.id.share_send);
        mSend.setTypeface(tf);
        TextView back = (TextView) findViewById(R.id.share_back);
        back.setTypeface(tf);
        back.setOnClickListener(this);

        Intent i = getIntent();
        isWithPic = i.getBooleanExtra("with_pic", false);
        mPictureUrl = i.getStringExtra("picture_url");
        String title = i.getStringExtra("title");
        mTitle.setText(title);
        mMsgStr = i.getStringExtra("data");
        mUri = i.getStringExtra("data_1");
        mMessage.setText(mMsgStr);
        mShareType = i.getIntExtra("account_type", -1);
        mSend.setOnClickListener(this);
    }

    private void onFinish() {

        finish();
    }
    
    private void addMob(String lable){
        MobClickCombiner.onEvent(ShareActivity.this, "Demand_Detail_v2_1",
                lable);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.share_send) {
            // The text is read from the view when send is tapped, not taken from mMsgStr. If it is
            // empty, nothing happens and the screen stays open.
            String message = mMessage.getText().toString();
            if (!StringUtils.isEmpty(message)) {
                // Types 1, 3 and 4 append the link to the text. Types 2, 0 and 6 pass the link as
                // a separate argument, and only types 1, 2 and 4 have picture variants.
                switch (mShareType) {
                    case 1:
                        addMob("share_sns");
                        if (isWithPic) {
                            SnsShareUtil.sendSinaWithPic(message + mUri, this, mPictureUrl);
                        } else {
                            SnsShareUtil.sendMessage2Weibo(message + mUri, this);
                        }
                        break;
                    case 2:
                        addMob("share_sns");
                        if (isWithPic) {
                            SnsShareUtil.sendQQWithPic(message, this, mUri, mPictureUrl);
                        } else {
                            SnsShareUtil.sendMessage2Qzone(message, this, mUri);
                        }
                        break;
                    case 0:
                        addMob("share_weixin");
                        SnsShareUtil.sendMessage2Weixin(this, message, mUri);
                        break;
                    case 6:
                        SnsShareUtil.sendMessage2Pengyouquan(this, message, mUri);
                        break;
                    case 3:
                        addMob("share_sns");
                        SnsShareUtil.sendMessage2RenRen(message + mUri, this);
                        break;
                    case 4:
                        addMob("share_sns");
                        if (isWithPic) {
                            SnsShareUtil.sendTencentWithPic(message + mUri, ShareActivity.this,
                                    mPictureUrl);
                        } else {
                            SnsShareUtil.sendMessage2TencentWeibo(message + mUri, this);
                        }
                        break;
                    default:
                        break;

                }
                // The completion toast appears only with a network connection and never for type
                // 0.
                if (NetworkUtils.isNetworkAvailable(this) && mShareType != 0) {
                    CommonUtil.showToast(this, R.string.share_complete);
                }
                // Sent after every send attempt with a non-empty message, whichever type was used,
                // carrying true under "data".
                Intent i = new Intent("com.draratia.android.roommate.freshwebview");
                i.putExtra("data", true);
                sendBroadcast(i);
                onFinish();
            }
        }

        if (v.getId() == R.id.share_back) {

            onFinish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Finishes on the back key's down event, then still passes the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
