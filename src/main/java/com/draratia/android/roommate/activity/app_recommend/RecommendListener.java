/*
 * Callback through which RecommendHandler delivers decoded banners or a failure.
 */
package com.draratia.android.roommate.activity.app_recommend;

import java.util.List;

/**
 * 
 * 监听推荐项信息的获取
 */
public interface RecommendListener {

    public void onBannerReceived(boolean successful, String jsonStr, List<Banner> data);
}
