/*
 * Base activity for the login screens that records lifecycle state and keeps each instance
 * registered with ActivityStackControlUtil from onCreate to onDestroy. It reports pause and resume
 * to MobClickCombiner. onCreate also removes the title bar and runs the app-wide init hook unless
 * a subclass turned it off first. Helpers wire a back button and title, and finish with custom
 * transitions.
 */
package com.draratia.android.roommate.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.draratia.android.common.app.AppHooks;
import com.draratia.android.common.util.MobClickCombiner;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.utils.ActivityStackControlUtil;

public abstract class LoginBaseActivity extends Activity implements View.OnClickListener{

    /**
     * Starts false, so onCreate calls onError only if a subclass enabled it before super.onCreate;
     * onCreate then sets it true, so onResume and onPause report from then on unless it is turned
     * off again.
     */
    protected boolean mMobClickEnabled = false;
    protected boolean mInitHookEnabled = true;

    /**
     * Cleared in both onPause and onStop, so isActive is true only between onResume and the next
     * pause.
     */
    protected boolean mStatusActive = false;
    protected boolean mStatusDestroyed = false;

    protected Context mContext;

    /** 统计事件名, 子类按所在界面设置 */
    protected String UMENG_LABEL = "";

    protected void addMob(String label) {
        MobClickCombiner.onEvent(this, UMENG_LABEL, label);
    }

    protected void enableMobClick(boolean enable) {
        mMobClickEnabled = enable;
    }

    protected void enableInitHook(boolean enable) {
        mInitHookEnabled = enable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackControlUtil.add(this);
        mContext = this;
        // Must run before any content view is set, which holds because subclasses call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        if (mMobClickEnabled) {
            MobClickCombiner.onError(this);
        }
        AppHooks.InitHook hook = AppHooks.getInitHook();
        if (hook != null && mInitHookEnabled)
        {
            hook.tryInit(this);
        }
        enableMobClick(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusActive = true;

        if (mMobClickEnabled) {
            MobClickCombiner.onResume(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStatusActive = false;
    }
    @Override
    protected void onPause() {
        super.onPause();
        mStatusActive = false;

        if (mMobClickEnabled) {
            MobClickCombiner.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mStatusDestroyed = true;
        ActivityStackControlUtil.remove(this);
    }
    
    public boolean isActive() {
        return mStatusActive;
    }

    @Override
    @SuppressLint("Override")
    public boolean isDestroyed() {
        // Returns the flag set after super.onDestroy, not the platform's own state.
        return mStatusDestroyed;
    }

    public boolean onOptionsItemSelected(MenuItem item){
        return false;
    }

    public void setBackBtn(int mTextView,final LoginBaseActivity activity,String title){ 
        // Expects the layout to hold both the given back view and R.id.rent_list_title; clicks on
        // the back view go to the given activity's onClick.
        TextView mBackTextView=(TextView)findViewById(mTextView);
        final Typeface tf =Data.getCustomedTypeface();
        mBackTextView.setTypeface(tf);
        TextView mRentListTitle=(TextView)findViewById(R.id.rent_list_title);
        mRentListTitle.setText(title);
        mBackTextView.setOnClickListener(activity);
    }

    public void onFinish(LoginBaseActivity activity)
    {
        finish();
        overridePendingTransition(R.anim.push_up_out, R.anim.slide_top_to_bottom);
    }

    public void onFinishFromRight2Left(LoginBaseActivity activity) {
        // Opens MainSlideActivity before finishing, so leaving by this path always lands there.
        Intent intent = new Intent(activity,MainSlideActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

}
