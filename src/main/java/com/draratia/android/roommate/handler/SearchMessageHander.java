/*
 * Decodes a paged leave-message reply into a MessagesDetail that holds the paging counters, the
 * message list and the owner's profile, then reports it to the SearchLisener given at
 * construction. When what is 1, handleMessage decodes the bundle's "data" string and calls
 * onFinish, or calls onFailed with the error code that decode stored in the instance field. Other
 * what values are passed to onFailed directly.
 */
package com.draratia.android.roommate.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draratia.android.roommate.data.LeaveMessage;
import com.draratia.android.roommate.data.MessagesDetail;
import com.draratia.android.roommate.data.OwnerData;
import com.draratia.android.roommate.myinterface.SearchLisener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMessageHander extends Handler {
	
    private SearchLisener<MessagesDetail> callBack;
    private int error;
    
    public SearchMessageHander(SearchLisener<MessagesDetail> callBack){
        this.callBack = callBack;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what){
            case 1:
                if(callBack != null){
                    Bundle bundle = msg.getData();
                    String json = bundle.getString(DATA);
                    MessagesDetail  mDetail= decode(json);
                    if(mDetail != null){
                    	callBack.onFinish(mDetail);
                    }else{
                    	callBack.onFailed(error);
                    }

                }
                break;
            default:
                if(callBack != null){
                    callBack.onFailed(msg.what);
                }
                break;
        }
        super.handleMessage(msg);
    }

    private static final String  DATA = "data";

    /**
     * Unlike the detail decoder, most keys here are required: count, total_number, offset, the
     * "msgs/" array and "owner_info" must all be present, or the JSONException path returns null
     * with error 5. A status of "exception" gives 3, "quit" gives 4, and anything else 5.
     */
    private  MessagesDetail decode(String json) {
        MessagesDetail data=null;
        if(json != null) {
            try {
                    JSONObject job = new JSONObject(json);
                    String state=job.getString("message");
                    if("success".equals(state)){
                    int count=job.getInt("count");
                    int total_number=job.getInt("total_number");
                    String offset=job.getString("offset");
                    data=new MessagesDetail();
                    data.returnCount=count;
                    data.totalNumber=total_number;
                    data.offset=offset;
                    JSONArray obj=job.getJSONArray("msgs/");
                    if(obj!=null){
                    	// total_number only sets the list's initial capacity; the loop still
                    	// follows the array's own length.
                    	ArrayList<LeaveMessage> list = new ArrayList<LeaveMessage>(total_number);
		                for(int i = 0; i < obj.length(); i++){
		                    JSONObject o = obj.getJSONObject(i);
		                    LeaveMessage e = new LeaveMessage();
		                    e.message=o.getString("content");
		                    // recording is optional, but when present recording_len must be too;
		                    // content, nickname, avatar and time are required for every message.
		                    if (o.has("recording")) {
		                     e.recording=o.getString("recording");
		                     e.recordingLength=o.getDouble("recording_len");
	                       }
		                    e.name=o.getString("nickname");
		                    e.thumbNailUrl=o.getString("avatar");
		                    e.time = o.getString("time");
		                    list.add(e);
		                }
		                data.messages=list;
                    } else {
						error=5;
					}
                    JSONObject own=job.getJSONObject("owner_info");
                    if(own!=null){
                    	// Every owner field is required, so one missing key discards the whole
                    	// reply, messages included.
                    	OwnerData u=new OwnerData();
                    	u.wantType=own.getString("avatar");
                    	u.gender=own.getInt("gender");
                    	u.age=own.getString("age");
                    	u.locations=own.getString("locations");
                    	u.userId=own.getLong("userid");
                    	u.thumbNailUrl=own.getString("avatar");
                    	u.snsType=own.getInt("sns_type");
                    	u.nickName=own.getString("nickname");
                    	u.price=own.getString("price");
                        data.owner=u;
                    }else{
                    	error=5;
                    }
                }else if("exception".equals(state)){
					error=3;
				}else if("quit".equals(state)){
					error=4;
				}else{
					error=5;
				}
          }catch (JSONException e) {
            e.printStackTrace();
            error=5;
            data=null;
          }
        }
        return  data;
    }

}
