/*
 * Turns a network reply message into a RecommendListener call: a message with what 1 reports
 * failure, and any other message has its "data" string decoded into banners. Each message leads to
 * exactly one callback, true with the list on success, otherwise false with nulls.
 */
package com.draratia.android.roommate.activity.app_recommend;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class RecommendHandler extends Handler{
    public static final String BUNDLE_JSON_STR = "json_str";

    protected RecommendListener mListener;
    public RecommendHandler(RecommendListener listener){
        mListener=listener;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 1: network unavailable
        if (msg.what==1) {
            mListener.onBannerReceived(false, null, null);
        }else{
            String jsonStr=msg.getData().getString("data");
            ArrayList<Banner> data=new ArrayList<Banner>();
            boolean isSuccess=false;
            try {
           	 isSuccess= Banner.decode(jsonStr, data);
           	 if (isSuccess) {
				mListener.onBannerReceived(true, jsonStr, data);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
            // Covers both a false result and an exception from decode, because isSuccess stays
            // false in either case.
            if (!isSuccess) {
                mListener.onBannerReceived(false, null, null);
            }
        }
    }
}
