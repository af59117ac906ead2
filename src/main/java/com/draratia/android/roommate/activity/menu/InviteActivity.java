/*
 * Builds the invite menu. A contact row passes a share message containing the download URL to
 * sendMessage. The weixin row and the social row open ShareActivity with an account type. The
 * social row is shown only when LoginBase reports a login, and its icon and label follow the
 * user's login type. Each row tap is logged with MobClickCombiner before it acts.
 */
package com.draratia.android.roommate.activity.menu;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.BaseActivity;
import com.draratia.android.roommate.activity.ShareActivity;
import com.draratia.android.roommate.data.UserBasicInfo;
import com.draratia.android.roommate.sns.LoginBase;

public class InviteActivity extends BaseActivity implements View.OnClickListener{
    
    private TextView mInviteText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        
        mInviteText = (TextView)findViewById(R.id.weibo);
        findViewById(R.id.contact).setOnClickListener(this);
        mInviteText.setOnClickListener(this);
        findViewById(R.id.weixin).setOnClickListener(this);
        Typeface tf = Data.getCustomedTypeface();
        TextView back = (TextView)findViewById(R.id.back);
        back.setTypeface(tf);
        back.setOnClickListener(this);
        
        TextView arrow1 = (TextView)findViewById(R.id.arrow1);
        arrow1.setTypeface(tf);
        TextView arrow2 = (TextView)findViewById(R.id.arrow2);
        arrow2.setTypeface(tf);
        TextView arrow3 = (TextView)findViewById(R.id.arrow3);
        arrow3.setTypeface(tf);
        
        TextView contact_icon = (TextView)findViewById(R.id.contact_icon);
        contact_icon.setTypeface(tf);
        TextView weixin_icon = (TextView)findViewById(R.id.weixin_icon);
        weixin_icon.setTypeface(tf);
        
        // When logged out, the social row is hidden, so only the contact, weixin and back views
        // respond.
        if (!LoginBase.isLogin()) {
            RelativeLayout social_layout = (RelativeLayout)findViewById(R.id.social_layout);
            social_layout.setVisibility(View.GONE);
        }
        else {
            TextView weibo_icon = (TextView)findViewById(R.id.weibo_icon);
            weibo_icon.setTypeface(tf);
            
            // the icon font maps "1", "2" and "4" to the login type's glyph
            UserBasicInfo u = Data.getUserData();
            // Login types other than 1, 2 and 4 keep the icon and text from the layout.
            switch (u.getLogType()) {
            case 1:
                weibo_icon.setText("1");
                mInviteText.setText(R.string.invite_by_sina_weibo);
                break;
            case 2:
                weibo_icon.setText("2");
                mInviteText.setText(R.string.invite_by_qq);
                break;
            case 4:
                weibo_icon.setText("4");
                mInviteText.setText(R.string.invite_by_qq_weibo);
                break;
            default:
                break;
            }
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.contact:
            MobClickCombiner.onEvent(this, "Menu_v2_1", "enter_invite");
            // Fills the download URL into the share_message_prefix format string and hands the
            // result to sendMessage with null as the first argument.
            sendMessage(null,String.format(getString(R.string.share_message_prefix), Data.getUserData().getDownloadUrl()));
            break;
        case R.id.weixin:
            MobClickCombiner.onEvent(this, "Menu_v2_1", "enter_invite ");
            // Passes account type 0. The social row passes the user's login type instead, the same
            // value that chose its icon in onCreate.
            onSend(0, getString(R.string.weixin_friend));
            break;
        case R.id.weibo:
            MobClickCombiner.onEvent(this, "Menu_v2_1", "enter_invite");
            UserBasicInfo u = Data.getUserData();
            onSend(u.getLogType(), getString(R.string.invite_friends));
            break;
        case R.id.back:
            finish();
            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
            break;
        }
    }

    /**
     * Starts ShareActivity with the title, account type, share text and download URL as extras.
     * The same share_message text is sent whatever the type.
     */
    private void onSend(int type, String title) {
        Intent i = new Intent(this, ShareActivity.class);
        i.putExtra("title", title);
        i.putExtra("account_type", type);
        if (type != 0) {
            i.putExtra("data", getString(R.string.share_message));
        }
        else {
            i.putExtra("data", getString(R.string.share_message));
        }
        i.putExtra("data_1", Data.getUserData().getDownloadUrl());
        startActivity(i);
    }
    
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On the key-down of back, the screen closes with the same slide as the back row. The
        // method returns false for every event.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
                overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
            }
        }
        return false;
    }
}
