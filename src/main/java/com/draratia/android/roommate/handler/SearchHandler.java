/*
 * Parses a community-name lookup reply into a list of CommunityData for the SearchLisener passed
 * in, tagging each entry with the city given at construction. handleMessage acts on what 4099 by
 * reading the JSON under "data" from the bundle, while other what values go to onFailed unchanged.
 */
package com.draratia.android.roommate.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draratia.android.common.util.StringUtils;
import com.draratia.android.roommate.data.CommunityData;
import com.draratia.android.roommate.myinterface.SearchLisener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHandler extends Handler {

    private SearchLisener<List<CommunityData>> callBack;
    private int error;
    private String city;
    public SearchHandler(String city,SearchLisener<List<CommunityData>> callBack){
        this.callBack = callBack;
        this.city=city;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what){
            case 4099:
                if(callBack != null){
                    Bundle bundle = msg.getData();
                    String json = bundle.getString(DATA);
                    List<CommunityData>  data = decode(json);
                    if(data != null){
                        callBack.onFinish(data);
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
     * Expects {"ResultSet":{"Result":[{"sKey":...},...]}} and takes each sKey as a community name.
     * Returns null, which leads to onFailed, for null or empty input, an empty Result array, or
     * any JSON error such as a missing key.
     */
    private List<CommunityData> decode(String json) {
        if(!StringUtils.isEmpty(json)) {
            try {
                    JSONObject obj = new JSONObject(json);
                    if(obj!=null){
                      JSONArray array= obj.getJSONObject("ResultSet").getJSONArray("Result");
                      if(array!=null&&array.length() > 0){
		                List<CommunityData> list = new ArrayList<CommunityData>(array.length());
		
		                for(int i = 0; i < array.length(); i++){
		                    CommunityData data = new CommunityData();
		                    data.setCity(city);
		                    data.setName(array.getJSONObject(i).getString("sKey"));
		                    list.add(data);
		                }
		            return list;
	                }
                  }
          }catch (JSONException e) {
            e.printStackTrace();
          }
        }
        return  null;
    }

}
