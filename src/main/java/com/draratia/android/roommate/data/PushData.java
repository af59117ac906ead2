/*
 * Parses the push poll response into a count and a list of notification beans. parseJson fills
 * both from the top-level object. The list is created with the object, so getList never returns
 * null, and a parse error still returns the partial result.
 */
package com.draratia.android.roommate.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取推送(pull/notify/、pull/view/)的结果: 未读消息总数和要弹出的通知。
 * 每条通知的 type 与消息分类相同(见 KindsData), 也用作通知 id。
 */
public class PushData {

    private int count;

    /**
     * getList returns this list itself, not a copy.
     */
    private ArrayList<PushBean> list = new ArrayList<PushBean>();

    /**
     * 解析 {"count":..,"data":[{"type":..,"alert":".."}]}; 出错时返回已解析的部分。
     */
    public static PushData parseJson(String data) {
        PushData push = new PushData();
        try {
            JSONObject json = new JSONObject(data);
            if (!json.isNull("count")) {
                push.count = json.getInt("count");
            }
            // Unlike in KindsData, "data" is optional here; without it the result holds only the
            // count.
            if (!json.isNull("data")) {
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    PushBean bean = new PushBean();
                    if (!jo.isNull("type")) {
                        bean.type = jo.getInt("type");
                    }
                    if (!jo.isNull("alert")) {
                        bean.alert = jo.getString("alert");
                    }
                    // Each bean is added only after both of its fields have parsed. A field that
                    // fails to parse ends the loop and drops that bean.
                    push.list.add(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return push;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<PushBean> getList() {
        return list;
    }

    public static class PushBean {

        private int type;

        private String alert;

        public int getType() {
            return type;
        }

        public String getAlert() {
            return alert;
        }
    }
}
