/*
 * Parses the users recommended after a group is created and exposes each one's id, nickname and
 * avatar as strings. The fields have no setters and are assigned only inside parseJson.
 */
package com.draratia.android.roommate.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新建小组后服务器推荐邀请的用户(建组结果里的 "recommend" 数组)。
 */
public class RecommendUserData {

    private String user;

    private String name;

    private String avatar;

    /**
     * 没有 "recommend" 或解析失败时返回空列表, 调用方据此不弹窗。
     */
    public static ArrayList<RecommendUserData> parseJson(String data) {
        ArrayList<RecommendUserData> list = new ArrayList<RecommendUserData>();
        try {
            JSONObject json = new JSONObject(data);
            if (!json.isNull("recommend")) {
                JSONArray array = json.getJSONArray("recommend");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    // A missing or null key leaves that field null; an entry with all three keys
                    // missing is still added.
                    RecommendUserData bean = new RecommendUserData();
                    if (!jo.isNull("memberid")) {
                        bean.user = jo.getString("memberid");
                    }
                    if (!jo.isNull("nickname")) {
                        bean.name = jo.getString("nickname");
                    }
                    if (!jo.isNull("avatar")) {
                        bean.avatar = jo.getString("avatar");
                    }
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** 用户 id */
    public String getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
