/*
 * Shows the app name and current version. The back button and the system back key both leave
 * through the same right-to-left finish.
 */
package com.draratia.android.roommate.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;

/**
 * 关于我们: 显示应用名称和版本号, 从设置页进入。
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_layout);
        super.setBackBtn(R.id.back_btn, this, getString(R.string.about_us));

        TextView name = (TextView) findViewById(R.id.app_name);
        TextView version = (TextView) findViewById(R.id.app_version);
        name.setText(R.string.app_name);
        // The version name is inserted into the about_app_version format string.
        version.setText(getString(R.string.about_app_version, RoomMate.getVersionName(this)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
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
}
