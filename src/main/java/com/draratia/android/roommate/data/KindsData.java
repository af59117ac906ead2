/*
 * Parses the message category list and holds one category per object. parseKindsJson builds
 * entries from the "data" array, copying each field that is present. The getters then expose the
 * values: getTime turns the stored seconds into display text, and setChecked lets callers mark an
 * entry read.
 */
package com.draratia.android.roommate.data;

import com.draratia.android.roommate.utils.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息分类列表中的一条(latestmsgs/ 的 "data" 数组元素)。type 决定图标、标题和角标:
 * 1-6 为留言(4 求租, 5 出租, 6 小组), 7 邀请, 8 收藏我, 9 看过我, 10 问答, 11 系统消息。
 */
public class KindsData {

    private int type;

    private String avatar;

    private String title;

    private String msg;

    /** 秒 */
    private long time;

    /** 0 未读, 其他为已读 */
    private int checked;

    /** 未读条数 */
    private int times;

    private String rentId;

    /**
     * 解析 {"total":..,"data":[{...}]}。缺少的字段保持默认值; 出错时返回已解析的部分。
     */
    public static ArrayList<KindsData> parseKindsJson(String data) {
        // Returned even on failure: a missing "data" array or bad top-level JSON gives an empty
        // list.
        ArrayList<KindsData> list = new ArrayList<KindsData>();
        try {
            JSONArray array = new JSONObject(data).getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                KindsData bean = new KindsData();
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case leaves the field at its default: 0 for numbers, null for strings.
                if (!jo.isNull("type")) {
                    // A value that cannot be read as a number throws JSONException, which stops
                    // the loop. Entries added before stay in the list; the current one is dropped.
                    bean.type = jo.getInt("type");
                }
                if (!jo.isNull("avatar")) {
                    bean.avatar = jo.getString("avatar");
                }
                if (!jo.isNull("title")) {
                    bean.title = jo.getString("title");
                }
                if (!jo.isNull("msg")) {
                    bean.msg = jo.getString("msg");
                }
                if (!jo.isNull("created")) {
                    bean.time = jo.getLong("created");
                }
                if (!jo.isNull("checked")) {
                    bean.checked = jo.getInt("checked");
                }
                if (!jo.isNull("times")) {
                    bean.times = jo.getInt("times");
                }
                if (!jo.isNull("rent_id")) {
                    bean.rentId = jo.getString("rent_id");
                }
                // Added only after every field has parsed, so a partly read entry never reaches
                // the list.
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public int getType() {
        return type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * 返回 CommonUtil.getTime 格式化后的文字
     */
    public String getTime() {
        return CommonUtil.getTime(time);
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public int getTimes() {
        return times;
    }

    public String getRentId() {
        return rentId;
    }
}
