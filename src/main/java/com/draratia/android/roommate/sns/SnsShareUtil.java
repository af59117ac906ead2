package com.draratia.android.roommate.sns;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.data.UserBasicInfo;
import com.renren.api.connect.android.Renren;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.api.StatusesAPI;

/**
 * 分享到微信、朋友圈和登录所用的社交平台。平台分享用保存的授权令牌和账号。
 */
public class SnsShareUtil {

    /** 以网页形式发给微信好友 */
    public static void sendMessage2Weixin(Context context, String message, String url) {
        sendWeixin(url, message, message, SendMessageToWX.Req.WXSceneSession);
    }

    /** 带标题发给微信好友 */
    public static void sendWeixinWithTitle(Context context, String content, String url, String title) {
        sendWeixin(url, title, content, SendMessageToWX.Req.WXSceneSession);
    }

    /** 分享到朋友圈, 朋友圈只显示标题 */
    public static void sendMessage2Pengyouquan(Context context, String message, String url) {
        sendWeixin(url, message, message, SendMessageToWX.Req.WXSceneTimeline);
    }

    private static void sendWeixin(String url, String title, String description, int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        RoomMate.getWXAPI().sendReq(req);
    }

    /** 发一条新浪微博 */
    public static void sendMessage2Weibo(String message, Context context) {
        new StatusesAPI(AccessTokenKeeper.readAccessToken().getToken()).update(message);
    }

    /** 发一条带图片的新浪微博, 没有图片时只发文字 */
    public static void sendSinaWithPic(String message, Context context, String picUrl) {
        StatusesAPI api = new StatusesAPI(AccessTokenKeeper.readAccessToken().getToken());
        if (TextUtils.isEmpty(picUrl)) {
            api.update(message);
        } else {
            api.uploadUrlText(message, picUrl);
        }
    }

    /** 分享链接到 QQ 空间 */
    public static void sendMessage2Qzone(String message, Context context, String url) {
        sendQQWithPic(message, context, url, null);
    }

    /** 分享链接和图片到 QQ 空间 */
    public static void sendQQWithPic(String message, Context context, String url, String picUrl) {
        UserBasicInfo token = AccessTokenKeeper.readAccessToken();
        Bundle params = new Bundle();
        params.putString("title", context.getString(R.string.app_title));
        params.putString("url", url);
        params.putString("summary", message);
        if (!TextUtils.isEmpty(picUrl)) {
            params.putString("images", picUrl);
        }
        TencentOpenAPI.addShare(token.getToken(), token.getAccount(), params, null);
    }

    /** 发一条腾讯微博 */
    public static void sendMessage2TencentWeibo(String message, Context context) {
        new TAPI().add(getOAuth(), message);
    }

    /** 发一条带图片的腾讯微博, 没有图片时只发文字 */
    public static void sendTencentWithPic(String message, Context context, String picUrl) {
        if (TextUtils.isEmpty(picUrl)) {
            new TAPI().add(getOAuth(), message);
        } else {
            new TAPI().addPic(getOAuth(), message, picUrl);
        }
    }

    /** 发一条人人网状态 */
    public static void sendMessage2RenRen(String message, Context context) {
        new Renren().publishStatus(AccessTokenKeeper.readAccessToken().getToken(), message);
    }

    private static OAuthV2 getOAuth() {
        UserBasicInfo token = AccessTokenKeeper.readAccessToken();
        OAuthV2 oAuth = new OAuthV2();
        oAuth.setAccessToken(token.getToken());
        oAuth.setOpenid(token.getAccount());
        oAuth.setStatus(0);
        return oAuth;
    }
}
