/*
 * Turns a JSON message-list response into the state of a caller-supplied MessageParser that is
 * kept across pages. parseJson reads the header fields, advances start by the page count, and
 * rebuilds the message list from msgs, choosing which keys to read by each item's mtype. The list
 * object is reused, so a reference from getMessageList sees each new page replace the old one.
 */
package com.draratia.android.roommate.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {

    private String name;
    private String userid;
    private int totalCount = 0;
    private int msgCount = 0;
    private int count = 0;
    private int start = 0;
    private ArrayList<MessageDetailData> list = new ArrayList<MessageDetailData>();

    /**
     * Writes into the given parser instead of returning. Keys that are absent or JSON null leave
     * earlier values in place.
     */
    public static void parseJson(String result, MessageParser parser) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            if (!jsonObject.isNull("nickname")) {
                parser.setName(jsonObject.getString("nickname"));
            } else if (!jsonObject.isNull("name")) {
                parser.setName(jsonObject.getString("name"));
            }

            if (!jsonObject.isNull("memberid")) {
                parser.setUserid(jsonObject.getString("memberid"));
            }

            if (!jsonObject.isNull("total")) {
                parser.setTotalCount(jsonObject.getInt("total"));
            }

            if (!jsonObject.isNull("msgs_count")) {
                parser.setMsgCount(jsonObject.getInt("msgs_count"));
            }

            // start accumulates: with count 20 on each of two calls from 0, start becomes 20 and
            // then 40. Use setStart to reset it.
            if (!jsonObject.isNull("count")) {
                parser.count = jsonObject.getInt("count");
                parser.start = parser.start + parser.count;
            }

            if (!jsonObject.isNull("msgs")) {
                // The list is cleared only when msgs is present, so a response without msgs keeps
                // the previous page.
                parser.list.clear();
                JSONArray jsonArray = jsonObject.getJSONArray("msgs");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    MessageDetailData bean = new MessageDetailData();
                    // A missing or null mtype counts as type 0.
                    if (!json.isNull("mtype")) {
                        bean.setMsgType(json.getInt("mtype"));
                    } else
                        bean.setMsgType(0);

                    // Type 2 reads only content and created, type 0 reads sender and recording
                    // keys, and any other value reads rent and share keys.
                    if (bean.getMsgType() == 2) {
                        bean.setContent(json.getString("content"));
                        bean.setMessageTime(json.getLong("created"));
                    } else if(bean.getMsgType() == 0) {
	                    bean.setImageUrl(json.getString("avatar"));
	                    bean.setUserId(json.getLong("memberid"));
	                    bean.setRefName(json.getString("nickname"));
	                    bean.setMessageTime(json.getLong("created"));
	                    bean.setContent(json.getString("content"));
	                    bean.setRecording_len(json.getInt("recording_len"));
	                    bean.setRecording(json.getString("recording_key"));
	                    // A recording_len of 0 leaves hasRecording false even when recording_key
	                    // holds text.
	                    if (bean.getRecording_len() != 0)
	                        bean.setRecording(true);
                    }
                    else 
                    {
	                    bean.setImageUrl(json.getString("avatar"));
	                    bean.setUserId(json.getLong("memberid"));
	                    bean.setRefName(json.getString("nickname"));
	                    bean.setMessageTime(json.getLong("created"));
	                    bean.setRentType(json.getInt("rent_type"));
	                    bean.setRentId(json.getString("rent_id"));
	                    bean.setShareContent(json.getString("share_content"));
	                    bean.setContent(json.getString("share_msg"));
                        if(!json.isNull("share_user"))
                            bean.setShareUser(json.getLong("share_user"));
                    }
                    parser.list.add(bean);
                }
            }
        } catch (JSONException e) {
            // A missing required key in one item stops the parse there: earlier items stay in the
            // list, later items are skipped, and the error is only printed.
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStart() {
        return start;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<MessageDetailData> getMessageList() {
        return list;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }
}
