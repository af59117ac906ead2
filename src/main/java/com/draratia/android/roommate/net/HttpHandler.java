/*
 * Turns responses from the async HTTP client into Messages posted to a UI Handler. The constructor
 * fixes the Handler, the what codes for success and failure, and a type that picks how onSuccess
 * judges the body: by a ret field through isSuccessful, by a message field, or with no check at
 * all. Most posted messages carry a Bundle from getMessageByContent holding the status code and
 * the raw body, while onFailure puts the Throwable in obj instead. When the Handler is null,
 * neither callback posts anything.
 */
package com.draratia.android.roommate.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 处理请求回来的消息 
 */
public class HttpHandler extends AsyncHttpResponseHandler {
    private int success; // 成功时发送的消息what
    private int failed; // 失败时发送的消息what
    /**
     * One of the TYPE_ constants; any other value makes onSuccess post nothing.
     */
    private int type; // 请求类型
    private Handler mUIHandler;
    public static final int TYPE_GET = 1;
    public static final int TYPE_POST = 2;
    public static final int TYPE_POST_OUT_FLAG = 3;
    public static final int TYPE_WITH_COUNTER = 4;
    public static final int TYPE_RECOMMEND_GET = 5;
    /**
     * Put in arg1 only for TYPE_WITH_COUNTER messages, by both onSuccess and onFailure.
     */
    public static final int SUCCESS_FLAG = 6;
    public static final int FAILED_FLAG = 7;
    
    public HttpHandler(Handler handler, int success, int failed, int type) {
    	super();
        mUIHandler = handler;
        this.success = success;
        this.failed = failed;
        this.type = type;
    }

    protected void sendMessage(Message msg) {
    	super.handleMessage(msg);
    }
    
    /**
     * In the ret-checked branches, a body that is not JSON or has no ret posts an empty failed
     * message with no Bundle, while a null body posts failed with a null data string.
     */
    @Override
    public void onSuccess(int statuCode, String content) {
        if (mUIHandler != null) {
            CommonUtil.log("onSuccess:\t" + content);
            switch(type){
            case TYPE_GET: //get请求
                try{
                    if (isSuccessful(content)){
                        mUIHandler.sendMessage(getMessageByContent(statuCode, content, success));                    	
                    }else{
                        mUIHandler.sendMessage(getMessageByContent(statuCode, content, failed));
                    }
                }catch (JSONException e){
                    mUIHandler.sendEmptyMessage(failed);
                }
                break;
            case TYPE_POST:
                try{
                    if (isSuccessful(content)){
                        mUIHandler.sendMessage(getMessageByContent(statuCode, content, success));
                    }else{
                        mUIHandler.sendMessage(getMessageByContent(statuCode, content, failed));
                    }
                }catch (JSONException e){
                    mUIHandler.sendEmptyMessage(failed);
                }
                break;
            case TYPE_POST_OUT_FLAG:
                // Posts success for any body, even a null or unparsable one, because nothing is
                // checked.
                mUIHandler.sendMessage(getMessageByContent(statuCode, content,
                        success));
                break;
            case TYPE_WITH_COUNTER:
            	try {
            		// what 0 is only a placeholder; both branches overwrite it and set arg1.
            		Message msg = getMessageByContent(statuCode, content, 0);
            		// arg1 标记成功或失败
                    if (isSuccessful(content)){
                    	msg.arg1 = SUCCESS_FLAG;
                    	msg.what = success;
                        mUIHandler.sendMessage(msg);
                    } else{
                    	msg.arg1 = FAILED_FLAG;
                    	msg.what = failed;
                        mUIHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    mUIHandler.sendEmptyMessage(failed);
                }
            	break;
            case TYPE_RECOMMEND_GET: // 以message字段判断是否成功
                // A null body posts nothing at all here. Otherwise only a message exactly equal to
                // "success" counts, so {"message":"Success"} posts failed, and a missing key
                // throws into the empty failed message.
                if (content != null){
                	try{
	                    JSONObject json = new JSONObject(content);
	                    String retStr = json.getString("message");
	                    if(retStr.equals("success")){
	                        mUIHandler.sendMessage(getMessageByContent(statuCode, content, success));                    	
	                    }else{
	                        mUIHandler.sendMessage(getMessageByContent(statuCode, content, failed));
	                    }
                	}catch (JSONException e){
                		mUIHandler.sendEmptyMessage(failed);
                	}
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * The content is logged even when no Handler is set.
     */
    @Override
    public void onFailure(Throwable arg0, String content) {
        if(!TextUtils.isEmpty(content)){
            CommonUtil.log(content);       	
        }
        if (mUIHandler != null) {
                // No Bundle is attached, so receivers of failed cannot rely on data or net_status
                // being present; obj holds the Throwable.
                Message msg = new Message();
                msg.what = failed;
                msg.obj = arg0;
                if (type == TYPE_WITH_COUNTER) {
                	msg.arg1 = HttpHandler.FAILED_FLAG;
                }
                mUIHandler.sendMessage(msg);
            }
    }
    
    protected Message obtainMessage(int responseMessage, Object response) {
    	return super.obtainMessage(responseMessage, response);
    }
    
    
    /**
     * @param content
     * @return 返回码是0表示成功返回，1004表示登录过期
     * @throws JSONException
     */
    private boolean isSuccessful(String content) throws JSONException{
        // ret 0 means success. ret 1004 shows a toast and calls CommonUtil.logout before returning
        // false, so {"ret":1004} both logs out and leads to a failed message. A null body returns
        // false, and a missing ret throws JSONException to the caller.
        if (content != null){
            JSONObject json = new JSONObject(content);
            int ret = json.getInt("ret");
            if (ret == 0){
                return true;
            }else if(ret == 1004){
                CommonUtil.showToast(RoomMate.newContext, R.string.login_out_expire, Toast.LENGTH_LONG);
                CommonUtil.logout(RoomMate.newContext);
            }
        }
        return false;
    }
    
    /**
     * flag becomes what, arg1 and obj stay unset, and the body is stored unparsed under "data"
     * beside "net_status".
     */
    private Message getMessageByContent(int net_status, String data, int flag){    
        Bundle bundle = new Bundle();
        bundle.putInt("net_status", net_status);
        bundle.putString("data", data);
        Message msg = new Message();
        msg.setData(bundle);
        msg.what = flag;
        return msg;
    }
}
