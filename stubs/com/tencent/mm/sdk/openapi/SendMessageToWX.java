/*
 * Stand-in for the WeChat SDK's send-message request (the SDK can't be had here).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        /** to a chat */
        public static final int WXSceneSession = 0;
        /** to the friends' timeline (朋友圈) */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
