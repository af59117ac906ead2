/*
 * Parses and holds one user entry for the several user lists. parseJson and parsePerson both walk
 * a "data" array and hand each element to parseItem, which copies every field that is present;
 * parsePerson also stamps each entry with the group leader id. On a parse error both return the
 * entries already built, and a missing "data" array gives an empty list.
 */
package com.draratia.android.roommate.data;

import com.draratia.android.roommate.utils.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条用户列表数据: 问答(1)、邀请(2)、看过我(3)、收藏我(4)和小组成员列表共用。
 * 可序列化, 作为 "data" extra 传给 InviteTogetherActivity 和 WendaDetailActivity。
 */
public class ViewListData implements Serializable {

    /**
     * Fixed so serialized copies keep deserializing while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private long userId;

    /**
     * Set together with nickName when the JSON has one, so both hold the same text.
     */
    private String refName;

    private String nickName;

    private String targetName;

    private String avatar;

    /** 秒 */
    private long time;

    /**
     * 问答: 1 为 Ta 回答了我的提问, 0 为 Ta 向我提问; 邀请: 0 个人, 1 求租, 3 小组, 其他为出租
     */
    private int type;

    private int questId;

    private int answerId;

    private int gender;

    private int age;

    private int constellation;

    private String content;

    private String rentId;

    private int rentType;

    private String groupName;

    private String location;

    private int roomType;

    private int price;

    /**
     * email, qq and phone start as "". parseItem assigns them only from present, non-null values,
     * so their getters never return null.
     */
    private String email = "";

    private String qq = "";

    private String phone = "";

    /**
     * Set only by parsePerson; entries from parseJson keep 0.
     */
    private long groupLeaderId;

    /**
     * 解析分页列表 {"total":..,"data":[{...}]}。listType 是 DiffListActivity 的列表类型,
     * 各类型条目的字段相同, 缺少的保持默认值。
     */
    public static ArrayList<ViewListData> parseJson(String data, int listType) {
        ArrayList<ViewListData> list = new ArrayList<ViewListData>();
        try {
            // Throws when "data" is absent, which the catch turns into an empty list.
            JSONArray array = new JSONObject(data).getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                // parseItem throws on a value of the wrong type, which ends this loop; entries
                // already added stay in the list.
                list.add(parseItem(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析小组成员 {"leader":组长id,"data":[{...}]}, 每个成员都记下组长 id。
     */
    public static ArrayList<ViewListData> parsePerson(String data) {
        ArrayList<ViewListData> list = new ArrayList<ViewListData>();
        try {
            JSONObject json = new JSONObject(data);
            // Stays 0 when the response has no leader, so every member then reports 0.
            long leader = 0;
            if (!json.isNull("leader")) {
                leader = json.getLong("leader");
            }
            JSONArray array = json.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                ViewListData bean = parseItem(array.getJSONObject(i));
                // For example, {"leader":12,"data":[{"memberid":5},{"memberid":12}]} gives two
                // entries with groupLeaderId 12. The second also has userId 12, so comparing
                // userId with getGroupLeaderId picks out the leader.
                bean.groupLeaderId = leader;
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds one entry from one JSON object. Each key is read only when present and not null, so
     * absent keys leave the defaults: 0, null, or "" for the contact fields.
     */
    private static ViewListData parseItem(JSONObject jo) throws JSONException {
        ViewListData bean = new ViewListData();
        if (!jo.isNull("memberid")) {
            bean.userId = jo.getLong("memberid");
        }
        if (!jo.isNull("nickname")) {
            bean.nickName = jo.getString("nickname");
            // refName is only ever a copy of the nickname here; without a nickname both stay null.
            bean.refName = bean.nickName;
        }
        if (!jo.isNull("target_name")) {
            bean.targetName = jo.getString("target_name");
        }
        if (!jo.isNull("avatar")) {
            bean.avatar = jo.getString("avatar");
        }
        if (!jo.isNull("created")) {
            bean.time = jo.getLong("created");
        }
        if (!jo.isNull("type")) {
            bean.type = jo.getInt("type");
        }
        if (!jo.isNull("question")) {
            bean.questId = jo.getInt("question");
        }
        if (!jo.isNull("answer")) {
            bean.answerId = jo.getInt("answer");
        }
        if (!jo.isNull("gender")) {
            bean.gender = jo.getInt("gender");
        }
        if (!jo.isNull("age")) {
            bean.age = jo.getInt("age");
        }
        if (!jo.isNull("constellation")) {
            bean.constellation = jo.getInt("constellation");
        }
        if (!jo.isNull("content")) {
            bean.content = jo.getString("content");
        }
        if (!jo.isNull("rent_id")) {
            bean.rentId = jo.getString("rent_id");
        }
        if (!jo.isNull("rent_type")) {
            bean.rentType = jo.getInt("rent_type");
        }
        if (!jo.isNull("group_name")) {
            bean.groupName = jo.getString("group_name");
        }
        if (!jo.isNull("loc_name")) {
            bean.location = jo.getString("loc_name");
        }
        // The JSON keys differ from the field names here: share_rent_type fills roomType and
        // loc_name fills location. A renamed key must be changed in this method.
        if (!jo.isNull("share_rent_type")) {
            bean.roomType = jo.getInt("share_rent_type");
        }
        if (!jo.isNull("price")) {
            bean.price = jo.getInt("price");
        }
        if (!jo.isNull("email")) {
            bean.email = jo.getString("email");
        }
        if (!jo.isNull("qq")) {
            bean.qq = jo.getString("qq");
        }
        // The "mobile" key fills phone.
        if (!jo.isNull("mobile")) {
            bean.phone = jo.getString("mobile");
        }
        return bean;
    }

    public long getUserId() {
        return userId;
    }

    public String getRefName() {
        return refName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * 返回 CommonUtil.getTime 格式化后的文字
     */
    public String getTime() {
        // Converts the stored seconds on every call rather than caching the text.
        return CommonUtil.getTime(time);
    }

    public int getType() {
        return type;
    }

    public int getQuestId() {
        return questId;
    }

    public int getAnswerId() {
        return answerId;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getConstellation() {
        return constellation;
    }

    public String getContent() {
        return content;
    }

    public String getRentId() {
        return rentId;
    }

    public int getRentType() {
        return rentType;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getLocation() {
        return location;
    }

    public int getRoomType() {
        return roomType;
    }

    public int getPrice() {
        return price;
    }

    /** 没有时为 "" */
    public String getEmail() {
        return email;
    }

    public String getQq() {
        return qq;
    }

    public String getPhone() {
        return phone;
    }

    public long getGroupLeaderId() {
        return groupLeaderId;
    }
}
