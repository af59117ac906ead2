/*
 * Holds one user's profile, photos, listings and groups, and moves them between server JSON, a
 * local cache and the screen. Server data arrives through parseUserInfo for the profile fields and
 * parseRentsInfo for groups, listings and photos. Cached data arrives through loadData, which
 * reads one user cursor and then one cursor per cached listing or group. The static save methods
 * write the same fields back to the cache as tasks on a shared four-thread pool, so the write
 * happens after the call returns. All parse and load methods fill the bean passed in rather than
 * returning a new one.
 */
package com.draratia.android.roommate.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.utils.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    /**
     * Filled from the server's "siteid" or the cached site id column; stored as an int but
     * returned widened to long by getFromWhich.
     */
    private int fromWhich;

    /**
     * -1 marks a value that has not been set. The parse and load methods only overwrite these
     * fields when the source has a value, so -1 survives when the source omits it.
     */
    private int xingzuo = -1;
    private int sex = -1;
    private int age = -1;
    private String qq = "";
    private String phone = "";
    private String avatar = "";
    private String name = "";
    private String email;
    private String snsUrl;
    private String collectId;
    private String shareUrl;

    private int status;
    private boolean isCollected;
    private boolean isGroupMember;
    private String ownGroupId;

    /**
     * The lists start empty and never null; the parse and load methods clear and refill them in
     * place, while the setters replace the reference.
     */
    private ArrayList<PictureData> photoList = new ArrayList<PictureData>();
    private ArrayList<RoomDetailData> chuzuList = new ArrayList<RoomDetailData>();
    private ArrayList<RoomDetailData> qiuzuList = new ArrayList<RoomDetailData>();
    private ArrayList<RentDetailData> groupList = new ArrayList<RentDetailData>();

    public ArrayList<PictureData> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(ArrayList<PictureData> photoList) {
        this.photoList = photoList;
    }

    public ArrayList<RentDetailData> getGroupList() {
        return groupList;
    }

    public void setGroupList(ArrayList<RentDetailData> groupList) {
        this.groupList = groupList;
    }

    public ArrayList<RoomDetailData> getChuzuList() {
        return chuzuList;
    }

    public void setChuzuList(ArrayList<RoomDetailData> chuzuList) {
        this.chuzuList = chuzuList;
    }

    public ArrayList<RoomDetailData> getQiuzuList() {
        return qiuzuList;
    }

    public void setQiuzuList(ArrayList<RoomDetailData> qiuzuList) {
        this.qiuzuList = qiuzuList;
    }

    /**
     * Clears groupList and adds one entry per array element, each tagged with rent type 7, the
     * same type loadRents and saveGroups use for groups. A JSONException is caught inside the
     * loop, so only the failing element is dropped and later elements are still read.
     */
    public static void parseGroupList(JSONArray jsonArray, UserDetailData mBean) {
        mBean.groupList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            RentDetailData mData = new RentDetailData();
            try {
                JSONObject oj = jsonArray.getJSONObject(i);
                mData.setUserId(oj.getString("user_id"));
                mData.setNickname(oj.getString("name"));
                // A missing or null "locations" key leaves the entry's location list unset;
                // otherwise each raw location string is shortened by CommonUtil.getShortLocation.
                if (!oj.isNull("locations")) {
                    JSONArray array = oj.getJSONArray("locations");
                    ArrayList<LocationData> list = new ArrayList<LocationData>();
                    for (int j = 0; j < array.length(); j++) {
                        LocationData locationData = new LocationData();
                        locationData.setName(CommonUtil.getShortLocation(array.getString(j)));
                        list.add(locationData);
                    }
                    mData.setLocationList(list);
                }

                mData.setPrice(oj.getLong("price"));
                mData.setAvatar(oj.getString("thumbnail_path"));
                mData.setRentId(oj.getString("group_id"));
                mData.setRentType(7);
                if (oj.has("photos")) {
                    mData.setPicList(CommonUtil.parsePicture(oj, "photos"));
                }
                mBean.groupList.add(mData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends without clearing, so photos from several listings accumulate. parseRentsInfo clears
     * photoList once before its loops for this reason. The same string is used as both key and
     * URL.
     */
    public static void parseUserPicList(JSONArray jsonArray, UserDetailData mBean) {
        for (int j = 0; j < jsonArray.length(); j++) {
            try {
                PictureData mData = new PictureData();
                mData.setKey(jsonArray.getString(j));
                mData.setUrl(jsonArray.getString(j));
                mBean.photoList.add(mData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the groups first, then clears photos and both listing lists and refills them from
     * "chuzu" (rent type 5) and "qiuzu" (rent type 6). A single try covers the whole body, so the
     * first JSONException stops parsing and the bean keeps whatever was filled so far. For
     * example, a missing "chuzu" key throws before the clears, leaving freshly parsed groups
     * beside the previous photos and listings. The same bean is returned.
     */
    public static UserDetailData parseRentsInfo(String data, UserDetailData mBean) {
        try {
            JSONObject json = new JSONObject(data);
            JSONArray mRentList = new JSONArray();

            JSONArray array = json.getJSONArray("groups");
            parseGroupList(array, mBean);

            JSONArray jsonArray = json.getJSONArray("chuzu");
            mBean.photoList.clear();
            mBean.chuzuList.clear();
            mBean.qiuzuList.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each listing's "photos" array is required; its URLs go into the user's shared
                // photoList rather than into the listing.
                JSONArray mChuzuPicArray = jsonArray.getJSONObject(i).getJSONArray("photos");
                parseUserPicList(mChuzuPicArray, mBean);
                RoomDetailData mData = new RoomDetailData();
                int price = jsonArray.getJSONObject(i).getInt("price");
                String rentId = jsonArray.getJSONObject(i).getString("rent_id");
                // Chuzu locations are objects, and only the "name" of the first one is used. An
                // empty array throws and ends the parse.
                String name = jsonArray.getJSONObject(i).getJSONArray("locations").getJSONObject(0).getString("name");
                if (!jsonArray.getJSONObject(i).isNull("share_rent_type")) {
                    int roomType = jsonArray.getJSONObject(i).getInt("share_rent_type");
                    mData.setRoomType(roomType);
                }
                mData.setLocation(CommonUtil.getShortLocation(name));
                mData.setPrice(price);
                mData.setRentId(rentId);
                // Rent types are stored as strings here; loadRents sends type 5 to chuzuList and
                // every other type to qiuzuList.
                mData.setRentType(String.valueOf(5));
                mBean.chuzuList.add(mData);
            }

            jsonArray = json.getJSONArray("qiuzu");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray mQiuzuPicArray = jsonArray.getJSONObject(i).getJSONArray("photos");
                parseUserPicList(mQiuzuPicArray, mBean);
                RoomDetailData mData = new RoomDetailData();
                int price = jsonArray.getJSONObject(i).getInt("price");
                String rentId = jsonArray.getJSONObject(i).getString("rent_id");
                // Qiuzu locations are plain strings rather than objects as in chuzu.
                JSONArray array2 = jsonArray.getJSONObject(i).getJSONArray("locations");
                String name;
                // With one location the short name is used as is. With two or more, for example
                // ["A","B"], the result is the short form of "A" plus a fixed suffix marking that
                // more places follow. An empty array throws at getString(0).
                if (array2.length() == 1) {
                    name = CommonUtil.getShortLocation(array2.getString(0));
                } else {
                    name = CommonUtil.getShortLocation(array2.getString(0)) + "等地点";
                }
                mData.setLocation(name);

                mData.setPrice(price);
                mData.setRentId(rentId);
                mData.setRentType(String.valueOf(6));
                mBean.qiuzuList.add(mData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mBean;
    }

    /**
     * Copies each profile key only when it is present and not JSON null; absent keys leave the
     * bean's earlier value, such as the -1 defaults. Server keys differ from field names:
     * "memberid" is the user id, "siteid" is fromWhich, "gender" is sex and "constellation" is
     * xingzuo. One try covers all keys, so a value of the wrong type stops the copy and skips
     * every later key.
     */
    public static void parseUserInfo(String data, UserDetailData mBean) {
        try {
            JSONObject user = new JSONObject(data);
            if (!user.isNull("is_gm")) {
                mBean.setGroupMember(user.getBoolean("is_gm"));
            }

            if (!user.isNull("is_collected")) {
                mBean.setCollected(user.getBoolean("is_collected"));
            }

            if (!user.isNull("collect_id")) {
                mBean.setCollectId(user.getString("collect_id"));
            }

            if (!user.isNull("share_url")) {
                mBean.setShareUrl(user.getString("share_url"));
            }

            if (!user.isNull("age")) {
                mBean.setAge(user.getInt("age"));
            }

            if (!user.isNull("gender")) {
                mBean.setSex(user.getInt("gender"));
            }

            if (!user.isNull("constellation")) {
                mBean.setXingzuo(user.getInt("constellation"));
            }

            if (!user.isNull("rent_status")) {
                mBean.setStatus(user.getInt("rent_status"));
            }

            if (!user.isNull("email")) {
                mBean.setEmail(user.getString("email"));
            }

            if (!user.isNull("sns_url")) {
                mBean.setSnsUrl(user.getString("sns_url"));
            }

            if (!user.isNull("nickname")) {
                mBean.setName(user.getString("nickname"));
            }

            if (!user.isNull("memberid")) {
                mBean.setUserId(user.getString("memberid"));
            }

            if (!user.isNull("siteid")) {
                mBean.setFromWhich(user.getInt("siteid"));
            }

            if (!user.isNull("avatar")) {
                mBean.setAvatar(user.getString("avatar"));
            }

            if (!user.isNull("mobile")) {
                mBean.setPhone(user.getString("mobile"));
            }

            if (!user.isNull("qq")) {
                mBean.setQq(user.getString("qq"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the bean and the question data from the local cache. The cursor is read at once
     * without moving it, so it must come back from CommonUtil.loadUserInfo already on the user's
     * row. Columns are read by fixed position and must match the cache layout that saveUserInfo,
     * saveUserRents and saveWenda write. Column 10 holds the question JSON, 4 the favorite flag
     * and 16 the collect id.
     */
    public static void loadData(String userId, UserDetailData mBean, WendaData mWendaBean) {
        Cursor cursor = CommonUtil.loadUserInfo(RoomMate.newContext, userId);

        // An empty question JSON leaves mWendaBean as it was; otherwise WendaData.parseJson clears
        // and refills it.
        String q2a = cursor.getString(10);
        if (!TextUtils.isEmpty(q2a)) {
            WendaData.parseJson(q2a, mWendaBean);
        }

        mBean.setAvatar(cursor.getString(2));
        // Column 4 must hold an integer string; saveUserInfo writes "1" for collected and "0"
        // otherwise. The collect id is only read when the flag is 1.
        if (Integer.parseInt(cursor.getString(4)) == 1) {
            mBean.setCollected(true);
            mBean.setCollectId(cursor.getString(16));
        } else {
            mBean.setCollected(false);
        }
        String siteId = cursor.getString(6);
        if (!TextUtils.isEmpty(siteId)) {
            mBean.setFromWhich(Integer.parseInt(siteId));
        }
        mBean.setName(cursor.getString(8));
        mBean.setPhone(cursor.getString(9));
        mBean.setQq(cursor.getString(11));
        // Only digit strings are parsed. A cached -1 reads back as "-1", which has a minus sign,
        // so age keeps its current value instead of being parsed.
        if (TextUtils.isDigitsOnly(cursor.getString(1))) {
            mBean.setAge(Integer.parseInt(cursor.getString(1)));
        }

        if (TextUtils.isDigitsOnly(cursor.getString(13))) {
            mBean.setSex(Integer.parseInt(cursor.getString(13)));
        }

        if (TextUtils.isDigitsOnly(cursor.getString(15))) {
            mBean.setXingzuo(Integer.parseInt(cursor.getString(15)));
        }

        mBean.setShareUrl(cursor.getString(5));
        mBean.setSnsUrl(cursor.getString(17));
        mBean.setUserId(userId);

        // Pictures are read while the user cursor is still open, since loadPictrues takes it as an
        // argument.
        loadPictrues(mBean, cursor);

        // The rent and group JSON strings are copied out before the cursor is closed, because
        // loadRents opens a separate cursor for each listing.
        String rents = cursor.getString(12);
        String groups = cursor.getString(7);
        cursor.close();
        loadRents(mBean, rents, groups);
    }

    /**
     * Rebuilds listings and groups from the id lists written by saveUserRents. Each id is looked
     * up only when CommonUtil.canLoadRentInfo returns true, so ids without a cached row are
     * skipped. One try covers both parts, so a JSONException also skips the group part.
     */
    private static void loadRents(UserDetailData mBean, String rents, String groups) {
        try {
            Cursor cursor;
            // The listing lists are cleared only when the cached rents string is non-empty; an
            // empty string keeps the lists the bean already had.
            if (!TextUtils.isEmpty(rents)) {
                JSONArray rentsArray = new JSONArray(rents);
                mBean.qiuzuList.clear();
                mBean.chuzuList.clear();
                for (int j = 0; j < rentsArray.length(); j++) {
                    // Each entry has the {"rent_type", "rent_id"} shape written by saveUserRents.
                    // There rent_type was stored as a string, and getInt still reads it because
                    // org.json converts numeric strings.
                    JSONObject jo = rentsArray.getJSONObject(j);
                    if (CommonUtil.canLoadRentInfo(jo.getInt("rent_type"), jo.getString("rent_id"))) {
                        cursor = CommonUtil.loadRentInfo(RoomMate.newContext, jo.getInt("rent_type"),
                                jo.getString("rent_id"));
                        RoomDetailData mData = new RoomDetailData();
                        // Column 8 is the price, 12 the room type and 6 the location. The price
                        // must be an integer string for Integer.parseInt.
                        String price = cursor.getString(8);
                        String roomType = cursor.getString(12);
                        if (!TextUtils.isEmpty(roomType)) {
                            mData.setRoomType(Integer.parseInt(roomType));
                        }
                        mData.setLocation(cursor.getString(6));
                        mData.setPrice(Integer.parseInt(price));
                        mData.setRentId(jo.getString("rent_id"));
                        mData.setRentType(jo.getString("rent_type"));

                        // Rent type 5 goes to chuzuList and every other type to qiuzuList.
                        if (jo.getInt("rent_type") == 5) {
                            mBean.chuzuList.add(mData);
                        } else {
                            mBean.qiuzuList.add(mData);
                        }
                        cursor.close();
                    }
                }
            }

            // Unlike the listing lists, groupList is cleared even when the cached groups string is
            // empty, so an empty string leaves no groups.
            mBean.groupList.clear();
            if (!TextUtils.isEmpty(groups)) {
                JSONArray groupsArray = new JSONArray(groups);
                for (int i = 0; i < groupsArray.length(); i++) {
                    // Each group is cached as rent type 7, the type saveGroups writes under.
                    // Column 17 is the leader id, 10 the group id, 15 the name, 25 the location
                    // JSON, 8 the price and 14 the avatar.
                    if (CommonUtil.canLoadRentInfo(7, groupsArray.getString(i))) {
                        cursor = CommonUtil.loadRentInfo(RoomMate.newContext, 7, groupsArray.getString(i));
                        RentDetailData mData = new RentDetailData();
                        String leaderId = cursor.getString(17);
                        if (!TextUtils.isEmpty(leaderId)) {
                            mData.setUserId(leaderId);
                        }

                        mData.setRentId(cursor.getString(10));
                        mData.setNickname(cursor.getString(15));
                        if (!TextUtils.isEmpty(cursor.getString(25))) {
                            JSONArray locs = new JSONArray(cursor.getString(25));
                            mData.setLocationList(CommonUtil.parseLocations(locs));
                        }

                        String price = cursor.getString(8);
                        // An empty price leaves the group's price at whatever RentDetailData
                        // starts with.
                        if (!TextUtils.isEmpty(price)) {
                            mData.setPrice(Long.parseLong(price));
                        }

                        mData.setAvatar(cursor.getString(14));
                        mBean.groupList.add(mData);
                        cursor.close();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Column 3 holds the JSON array of photo URLs written under "picture" by saveUserRents.
     * photoList is cleared even when the column is empty. A JSONException keeps the photos added
     * before the failing element.
     */
    private static void loadPictrues(UserDetailData mBean, Cursor cursor) {
        try {
            String pictures = cursor.getString(3);
            mBean.photoList.clear();
            if (!TextUtils.isEmpty(pictures)) {
                JSONArray array = new JSONArray(pictures);
                for (int i = 0; i < array.length(); i++) {
                    PictureData mPicData = new PictureData();
                    mPicData.setKey(array.getString(i));
                    mPicData.setUrl(array.getString(i));
                    mBean.photoList.add(mPicData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by all save methods. With four threads, tasks can run at the same time and finish in
     * any order. Each task reads the bean when it runs, not when it is submitted, so changes made
     * after the call can end up in the cache.
     */
    private static ExecutorService sExecutor = Executors.newFixedThreadPool(4);

    /**
     * Writes the profile fields into the user's cache row; the column names here are the ones
     * loadData reads back by position.
     */
    public static void saveUserInfo(final UserDetailData data, final String userId) {
        sExecutor.execute(new Runnable() {

            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("age", data.getAge());
                values.put("avatar", data.getAvatar());
                values.put("name", data.getName());
                values.put("phone", data.getPhone());
                values.put("qq", data.getQq());
                values.put("sex", data.getSex());
                // The site id is stored as text, and loadData parses it back only when it is
                // non-empty.
                values.put("site_id", String.valueOf(data.getFromWhich()));
                values.put("user_id", userId);
                values.put("xingzuo", data.getXingzuo());
                values.put("share_url", data.getShareUrl());
                values.put("collect_id", data.getCollectId());
                values.put("sns_url", data.getSnsUrl());
                // Stored as "1" or "0" because loadData parses column 4 with Integer.parseInt and
                // treats only 1 as collected.
                if (data.isCollected) {
                    values.put("is_favorite", "1");
                } else {
                    values.put("is_favorite", "0");
                }

                CommonUtil.saveUserInfo(RoomMate.newContext, userId, values);
            }
        });

    }

    /**
     * Stores photo URLs, listing ids and group ids for the user, and loadPictrues and loadRents
     * read them back. Only ids are kept here; the listing and group details themselves come from
     * separately cached rent rows.
     */
    public static void saveUserRents(final UserDetailData data, final String userId) {
        sExecutor.execute(new Runnable() {

            @Override
            public void run() {
                ContentValues values = new ContentValues();
                JSONArray array1 = new JSONArray();

                for (PictureData bean : data.getPhotoList()) {
                    array1.put(bean.getUrl());
                }
                // With no photos the "picture" key is left out of the values, rather than being
                // written as an empty array.
                if (array1.length() > 0) {
                    values.put("picture", array1.toString());
                }

                try {
                    JSONArray array2 = new JSONArray();
                    // Chuzu entries come first, then qiuzu, each keeping its own rent type, so
                    // loadRents can sort them back by type.
                    for (RoomDetailData bean : data.getChuzuList()) {
                        JSONObject json = new JSONObject();
                        json.put("rent_type", bean.getRentType());
                        json.put("rent_id", bean.getRentId());
                        array2.put(json);
                    }
                    for (RoomDetailData bean : data.getQiuzuList()) {
                        JSONObject json = new JSONObject();
                        json.put("rent_type", bean.getRentType());
                        json.put("rent_id", bean.getRentId());
                        array2.put(json);
                    }
                    values.put("rent_ids", array2.toString());

                    JSONArray array3 = new JSONArray();
                    for (RentDetailData bean : data.getGroupList()) {
                        array3.put(String.valueOf(bean.getRentId()));
                    }
                    values.put("group_ids", array3.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                CommonUtil.saveUserInfo(RoomMate.newContext, userId, values);
            }
        });

    }

    /**
     * Writes one cached rent row per group under rent type 7, keyed by the group id. loadRents
     * later reads these rows by the ids saved under "group_ids".
     */
    public static void saveGroups(final UserDetailData data) {
        sExecutor.execute(new Runnable() {

            @Override
            public void run() {
                for (RentDetailData bean : data.getGroupList()) {
                    ContentValues values = new ContentValues();
                    values.put("rent_type", String.valueOf(7));
                    values.put("rent_id", String.valueOf(bean.getRentId()));
                    values.put("show_name", bean.getNickname());
                    values.put("show_avatar", bean.getAvatar());
                    values.put("price", String.valueOf(bean.getPrice()));
                    values.put("user_id", String.valueOf(bean.getUserId()));
                    // Locations are flattened to text by CommonUtil.getLocationsStr; loadRents
                    // expects a JSON array in the matching column (25) and parses it with
                    // CommonUtil.parseLocations.
                    values.put("locations", CommonUtil.getLocationsStr(bean.getLocationList()));

                    CommonUtil.saveRentInfo(RoomMate.newContext, 7, String.valueOf(bean.getRentId()), values);
                }
            }
        });
    }

    /**
     * Caches the JSON text that WendaData.parseJson kept, and loadData passes it back through
     * parseJson.
     */
    public static void saveWenda(final WendaData data, final String userId) {
        sExecutor.execute(new Runnable() {

            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("q2a", data.getWendaJson());
                CommonUtil.saveUserInfo(RoomMate.newContext, userId, values);
            }
        });
    }

    public int getXingzuo() {
        return xingzuo;
    }

    public void setXingzuo(int xingzuo) {
        this.xingzuo = xingzuo;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isCollected() {
        return isCollected;
    }

    public void setCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getFromWhich() {
        return fromWhich;
    }

    public void setFromWhich(int fromWhich) {
        this.fromWhich = fromWhich;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSnsUrl() {
        return snsUrl;
    }

    public void setSnsUrl(String snsUrl) {
        this.snsUrl = snsUrl;
    }

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public boolean isGroupMember() {
        return isGroupMember;
    }

    public void setGroupMember(boolean isGroupMember) {
        this.isGroupMember = isGroupMember;
    }

    public String getOwnGroupId() {
        return ownGroupId;
    }

    public void setOwnGroupId(String ownGroupId) {
        this.ownGroupId = ownGroupId;
    }
}
