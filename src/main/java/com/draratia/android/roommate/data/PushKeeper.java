/*
 * Tracks three push badge counts through UserDataKeeper. It reads them once in the constructor and
 * broadcasts an intent whenever one is written.
 */
package com.draratia.android.roommate.data;

import android.content.Context;
import android.content.Intent;

import com.draratia.android.roommate.utils.UserDataKeeper;

public class PushKeeper {
    private Context mContext;
    private int tuijian;
    private int mymsg;
    private int baike;
    public PushKeeper(Context context) {
        mContext = context;
        // Each count is read as a long with default 0L and narrowed to int.
        tuijian = (int) UserDataKeeper.getSharedPre(mContext, "push_tuijian_v2r4", 0L);
        mymsg = (int) UserDataKeeper.getSharedPre(mContext, "push_my_msg_v2r4", 0L);
        baike = (int) UserDataKeeper.getSharedPre(mContext, "push_baike_v2r4", 0L);
    }

    /**
     * Writes the preference and broadcasts, but leaves the cached field unchanged, so getters on
     * this instance still return the values read at construction.
     */
    public void setTuijianCount(int count) {
        UserDataKeeper.setSharedPre(mContext, "push_tuijian_v2r4", count);
        Intent intent = new Intent("com.draratia.android.roommate.push");
        mContext.sendBroadcast(intent);
    }

    public void setMyMsgCount(int msgCount) {
        UserDataKeeper.setSharedPre(mContext, "push_my_msg_v2r4", msgCount);
        Intent intent = new Intent("com.draratia.android.roommate.push");
        mContext.sendBroadcast(intent);
    }

    public void setBaikeCount(int msgCount) {
        UserDataKeeper.setSharedPre(mContext, "push_baike_v2r4", msgCount);
        Intent intent = new Intent("com.draratia.android.roommate.push");
        mContext.sendBroadcast(intent);
    }

    public int getTuijianCount() {
        return tuijian;
    }

    public int getMyMsgCount() {
        return mymsg;
    }

    public int getBaikeCount() {
        return baike;
    }

    /**
     * Sums the cached values, so 2, 3 and 0 give 5, and ignores setters called later on this
     * object.
     */
    public int getAllCount() {
        return tuijian + mymsg + baike;
    }
}
