package com.draratia.android.roommate.sns;

import android.app.Activity;
import android.os.Bundle;

import com.renren.api.connect.android.Renren;

/** 人人网登录 */
public class RenrenUtil extends LoginBase {

    public RenrenUtil(Activity activity) {
        super(activity);
    }

    @Override
    public void auth() {
        new Renren().authorize(mActivity, new Renren.AuthListener() {
            @Override
            public void onComplete(Bundle values) {
                onAuthorized(values.getString("uid"), values.getString("access_token"));
            }
        });
    }

    @Override
    protected int getLogType() {
        return TYPE_RENREN;
    }
}
