/*
 * Shows the splash layout, then at once starts MainSlideActivity and finishes, so the splash
 * screen does not stay on the back stack.
 */
package com.draratia.android.roommate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.draratia.android.roommate.R;

/**
 * 启动页: 显示 splash_activity 后直接进入 MainSlideActivity 并结束自己。
 * 通知栏在应用未运行时也打开这里。
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_activity);
        startActivity(new Intent(this, MainSlideActivity.class));
        finish();
    }
}
