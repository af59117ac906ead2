/*
 * Turns an image-upload response into a message for a UI Handler. On success it bundles the status
 * code, response body, rent id and rent type into a message whose what is the success code. On
 * failure it sends an empty message carrying the failure code. Success is forwarded only when the
 * handler was built with type TYPE_POST_OUT_FLAG; any other type drops it, while failures are sent
 * whatever the type.
 */
package com.draratia.android.roommate.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.draratia.android.roommate.utils.CommonUtil;

public class UploadImageHttpHandler extends AsyncHttpResponseHandler {
    /**
     * May be null, in which case both callbacks only log.
     */
    private Handler mUIHandler;
    private int success;
    private int failed;
    private int type;
    private int rentType;
    private long rentId;

    /**
     * The only type value for which onSuccess sends a message to the UI handler.
     */
    public final static int TYPE_POST_OUT_FLAG = 3;

    public UploadImageHttpHandler(Handler handler, int successCode,
            int failureCode, int type, int rentType, long rentId) {
        mUIHandler = handler;
        this.success = successCode;
        this.failed = failureCode;
        this.type = type;
        this.rentType = rentType;
        this.rentId = rentId;
    }

    @Override
    public void onSuccess(int statusCode, String content) {
        if (mUIHandler != null) {
            CommonUtil.log("onSuccess: " + content);
            switch (type) {
                case TYPE_POST_OUT_FLAG:
                    mUIHandler.sendMessage(getMessageByContent(statusCode,
                            content, success, rentId, rentType));
                    break;
                default:
                    // do nothing
                    break;

            }
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        CommonUtil.log("onFailure:" + content);
        // The body has already been logged once with its prefix above; a non-empty body is logged
        // a second time on its own.
        if (!TextUtils.isEmpty(content)) {
            CommonUtil.log(content);
        }
        if (mUIHandler != null) {
            mUIHandler.sendEmptyMessage(failed);
        }
    }

    private Message getMessageByContent(int status, String content,
            int isSuccess, long rentId, int rentType) {
        // The receiver reads the keys net_status, data, rent_id and rent_type; the message's what
        // carries the success code given to the constructor.
        Bundle result = new Bundle();
        result.putInt("net_status", status);
        result.putString("data", content);
        result.putLong("rent_id", rentId);
        result.putInt("rent_type", rentType);

        Message msg = new Message();
        msg.setData(result);
        msg.what = isSuccess;

        return msg;
    }

    @Override
    protected Message obtainMessage(int what, Object obj) {
        return super.obtainMessage(what, obj);
    }

}
