/*
 * Holds one rent listing's details and its poster's user profile. The parse methods fill a
 * caller-supplied bean from a server JSON response, and loadData fills it from cached rows read
 * through CommonUtil cursors. The static save methods write the bean back to that cache on a
 * shared worker pool. Parsing and loading change the bean in place rather than build a new one,
 * and a key or column that is absent leaves the field's earlier value. The save tasks read the
 * bean's getters only when they run, so edits made after calling a save method may or may not be
 * stored.
 */
package com.draratia.android.roommate.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.utils.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentDetailData implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * All four save methods queue their work on this one pool. Up to four tasks can run at once,
     * so two saves aimed at the same cached row have no guaranteed order.
     */
    private static ExecutorService sExecutor = Executors.newFixedThreadPool(4);

    private String collectId;
    private String msgCount;
    private String shareUrl;
    /**
     * Filled from "member_count" or cached column 2. saveRentInfo stores it under "member_ids"
     * only when it is above zero.
     */
    private long personCount;
    private String domainName;
    private boolean isMember;
    private boolean isHeadman;
    /**
     * Raw text of the "photos" array as received, kept so saveRentInfo can store it as "picture".
     * Until something sets it, it stays null.
     */
    private String rentPicsJson;
    /**
     * Raw text of the "member_avatars" array, which saveGroupPics writes back. It keeps its old
     * text when a later response lacks that key.
     */
    private String memberPicsJson;

    private int status = 0;
    
    private int rentType = 0;
    private String rentId = "";
    

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    // User info
    private String userId;
    private String nickname;
    private String avatar;
    private int sex;
    private int age;
    private long time;
    private int xingzuo;
    private String qq;
    private String phone;
    private boolean isCollected;
    /**
     * Taken from "siteid" or the cached site id, and saved as decimal text under "site_id".
     */
    private long fromWhich;

    // Rent info
    private String rentCount;
    
    /**
     * The constructor sets -1 until "share_rent_type" or a non-empty cached value replaces it.
     */
    private int roomType;
    private String description;
    private String recording;
    private long recordingTime;
    private long price;
    /**
     * Each entry is one string from a JSON array, used both as the key and as the url of its
     * PictureData.
     */
    private ArrayList<PictureData> pictureList;
    private ArrayList<PictureData> memberPicList;
    private ArrayList<LocationData> locationList;
    private String location;
    private String snsUrl;
    private boolean isQiuzu;
    private boolean isChuzu;
    private boolean isHezu;

    /**
     * Sex, age, xingzuo and roomType start at -1, and the counters start at the text "0". The
     * three lists are created here so the parse and load methods can clear them without a null
     * check. avatar, shareUrl, domainName, collectId, location, snsUrl and both picture JSON
     * strings stay null until set.
     */
    public RentDetailData() {
        pictureList = new ArrayList<PictureData>();
        locationList = new ArrayList<LocationData>();
        memberPicList = new ArrayList<PictureData>();
        recording = "";
        userId = "";
        nickname = "";
        xingzuo = -1;
        sex = -1;
        age = -1;
        time = 0;
        qq = "";
        phone = "";
        fromWhich = 0;
        description = "";
        rentCount = "0";
        isQiuzu = false;
        isChuzu = false;
        isHezu = false;
        isMember = false;
        isHeadman = false;
        roomType = -1;
        msgCount = "0";
    }

    public void setLocationList(ArrayList<LocationData> list) {
        this.locationList = list;
    }

    public ArrayList<LocationData> getLocationList() {
        return locationList;
    }

    /**
     * Replaces the location list only when "locations" is present and not null; otherwise the old
     * entries stay. If an element fails to parse, the list keeps only the entries added before it,
     * because it was cleared first.
     */
    public static void parseLocations(JSONObject json, RentDetailData bean) {
        if (!json.isNull("locations")) {
            try {
                JSONArray jsonList = json.getJSONArray("locations");
                bean.getLocationList().clear();
                for (int i = 0; i < jsonList.length(); i++) {
                    bean.getLocationList().add(
                            LocationData.parseJson(jsonList.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike parseLocations, this clears the member picture list even when "member_avatars" is
     * missing, so the list ends empty. The list and memberPicsJson can then disagree, because
     * memberPicsJson keeps its previous text.
     */
    public static void parseGroupMembers(JSONObject json, RentDetailData bean) {
        try {
            if (!json.isNull("member_count")) {
                bean.setPersonCount(json.getLong("member_count"));
            }
            bean.getMemberPicList().clear();
            if (!json.isNull("member_avatars")) {
                JSONArray jsonArray = json.getJSONArray("member_avatars");
                bean.setMemberPicsJson(jsonArray.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    PictureData mPicData = new PictureData();
                    mPicData.setKey(jsonArray.getString(i));
                    mPicData.setUrl(jsonArray.getString(i));
                    bean.getMemberPicList().add(mPicData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One try block covers every key. A JSONException stops at the failing key, so fields read
     * before it are updated and later ones keep their old values. The same bean is returned either
     * way; if the text is not valid JSON, nothing changes. Fallback chains pick the first non-null
     * key: nickname then name; login_time, then create_time, then publish_time; avatar then
     * thumbnail_path; memberid then user_id.
     */
    public static RentDetailData parseRentDetail(String data, RentDetailData bean) {
        try {
            JSONObject json = new JSONObject(data);
            if (!json.isNull("rent_count")) {
                bean.setRentCount(json.getString("rent_count"));
            }
            if (!json.isNull("is_group_member")) {
                // Any non-zero value counts as membership, so 1 and 2 both set member to true.
                if (json.getInt("is_group_member") == 0) {
                    bean.setMember(false);
                } else {
                    bean.setMember(true);
                }
            }
            if (!json.isNull("user_id")) {
                // The bean is marked as headman when the poster's id equals the signed-in user's
                // member id. For example, "42" against a member id of "42" gives true, and against
                // "7" gives false.
                if (json.getString("user_id").equals(Data.getUserData().getMemberId())) {
                    bean.setHeadman(true);
                } else {
                    bean.setHeadman(false);
                }
            }
            if (!json.isNull("domain_name")) {
                bean.setDomainName(json.getString("domain_name"));
            }
            if (!json.isNull("share_url")) {
                bean.setShareUrl(json.getString("share_url"));
            }
            if (!json.isNull("nickname")) {
                bean.setNickname(json.getString("nickname"));
            } else if (!json.isNull("name")) {
                bean.setNickname(json.getString("name"));
            }
            
            if (!json.isNull("login_time")) {
                bean.setTime(json.getLong("login_time"));
            } else if (!json.isNull("create_time")) {
                bean.setTime(json.getLong("create_time"));
            } else if (!json.isNull("publish_time")) {
                bean.setTime(json.getLong("publish_time"));
            }
            if (!json.isNull("is_collected")) {
                bean.setCollected(json.getBoolean("is_collected"));
            }
            if (!json.isNull("age")) {
                bean.setAge(json.getInt("age"));
            }
            if (!json.isNull("gender")) {
                bean.setSex(json.getInt("gender"));
            }
            if (!json.isNull("constellation")) {
                bean.setXingzuo(json.getInt("constellation"));
            }
            if (!json.isNull("qq")) {
                bean.setQq(json.getString("qq"));
            }
            if (!json.isNull("mobile")) {
                bean.setPhone(json.getString("mobile"));
            }
            if (!json.isNull("avatar")) {
                bean.setAvatar(json.getString("avatar"));
            } else if (!json.isNull("thumbnail_path")) {
                bean.setAvatar(json.getString("thumbnail_path"));
            }
            if (!json.isNull("siteid")) {
                bean.setFromWhich(json.getLong("siteid"));
            }
            if (!json.isNull("declaration")) {
                bean.setDescription(json.getString("declaration"));
            }
            if (!json.isNull("price")) {
                bean.setPrice(json.getLong("price"));
            }
            if (!json.isNull("recording_key")) {
                bean.setRecording(json.getString("recording_key"));
            }
            if (!json.isNull("recording_len")) {
                bean.setRecordingTime(json.getLong("recording_len"));
            }
            if (!json.isNull("memberid")) {
                bean.setUserId(json.getString("memberid"));
            } else if (!json.isNull("user_id")) {
                bean.setUserId(json.getString("user_id"));
            }
            if(!json.isNull("sns_url")) {
            	bean.setSnsUrl(json.getString("sns_url"));
            }
            if(!json.isNull("can_invite")) {
            	bean.setChuzu(json.getBoolean("can_invite"));
            }
            if(!json.isNull("can_rent")) {
            	bean.setQiuzu(json.getBoolean("can_rent"));
            }
            if(!json.isNull("can_livetogether")) {
            	bean.setHezu(json.getBoolean("can_livetogether"));
            }
            if(!json.isNull("collect_id")) {
            	bean.setCollectId(json.getString("collect_id"));
            }
            // Unlike the other keys, a missing "msg_count" resets the count to "0" rather than
            // keeping the previous value.
            if(!json.isNull("msg_count")) {
            	bean.setMsgCount(json.getString("msg_count"));
            } else {
            	bean.setMsgCount("0");
            }
            
            if (!json.isNull("share_rent_type")) {
                bean.setRoomType(json.getInt("share_rent_type"));
            }

            // The photo list is cleared before the check, so a response without "photos" leaves it
            // empty while rentPicsJson keeps its earlier text.
            bean.getPicList().clear();
            if (!json.isNull("photos")) {
                JSONArray jsonArray = json.getJSONArray("photos");
                bean.setRentPicsJson(jsonArray.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    PictureData mPicData = new PictureData();
                    mPicData.setKey(jsonArray.getString(i));
                    mPicData.setUrl(jsonArray.getString(i));
                    bean.getPicList().add(mPicData);
                }
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Reads the cached rent row by fixed column index and never moves the cursor, so it relies on
     * loadRentInfo returning a cursor already on a row. Columns 5 and 23 go straight into
     * Integer.parseInt and Long.parseLong, so an empty or non-numeric value there throws
     * NumberFormatException. Price, recording length, room type and person count are parsed only
     * when non-empty; otherwise they keep their current values.
     */
    public static void loadData(final int rentType, final String rentId,
            RentDetailData data, WendaData wenda) {
        Cursor cursor = CommonUtil.loadRentInfo(RoomMate.newContext, rentType, rentId);
        data.setAvatar(cursor.getString(14));
        if (Integer.parseInt(cursor.getString(5)) == 1) {
            data.setCollected(true);
            data.setCollectId(cursor.getString(18));
        } else {
            data.setCollected(false);
        }
        data.setDescription(cursor.getString(1));
        data.setTime(Long.parseLong(cursor.getString(23)));
        // Type 4 adds the domain name. Type 7 adds headman, membership, person count and member
        // pictures, the same fields that parseRentDetail and parseGroupMembers fill from JSON.
        if (rentType == 4) {
            data.setDomainName(cursor.getString(20));
        } else if (rentType == 7) {
            // Same headman test as in parseRentDetail, but on the cached poster id in column 17. A
            // null in that column would throw here.
            if (cursor.getString(17).equals(Data.getUserData().getMemberId())) {
                data.setHeadman(true);
            } else {
                data.setHeadman(false);
            }
            if (Integer.parseInt(cursor.getString(21)) == 1) {
                data.setMember(true);
            } else {
                data.setMember(false);
            }
            String personCount = cursor.getString(2);
            if (!TextUtils.isEmpty(personCount)) {
                data.setPersonCount(Long.parseLong(personCount));
            }
            loadMemberPics(data, cursor);
        }
        data.setLocation(cursor.getString(6));
        data.setNickname(cursor.getString(15));
        String price = cursor.getString(8);
        if (!TextUtils.isEmpty(price)) {
            data.setPrice(Long.parseLong(price));
        }
        data.setRecording(cursor.getString(9));
        String recordLen = cursor.getString(19);
        if(!TextUtils.isEmpty(recordLen)) {
            data.setRecordingTime(Long.parseLong(recordLen));
        }
        String roomType = cursor.getString(12);
        if(!TextUtils.isEmpty(roomType)) {
            data.setRoomType(Integer.parseInt(roomType));
        }
        data.setShareUrl(cursor.getString(13));
        data.setUserId(cursor.getString(17));
        data.setMsgCount(cursor.getString(22));
        // A null in the cached message count column becomes "0", matching the default that
        // parseRentDetail sets when "msg_count" is missing.
        if(data.getMsgCount() == null) {
            data.setMsgCount("0");
        }
        loadPictrues(data, cursor);
        // The poster id is copied out before close, because the cursor cannot be read after that.
        // It is needed as the key for the user-info lookup.
        String userId = cursor.getString(17);
        cursor.close();
        // Load user info
        if ((rentType == 5 || rentType == 6) && CommonUtil.canLoadUserInfo(userId)) {
            cursor = CommonUtil.loadUserInfo(RoomMate.newContext, userId);
            if(rentType == 6) {
                String q2a = cursor.getString(10);
                if(!TextUtils.isEmpty(q2a)) {
                    WendaData.parseJson(q2a, wenda);
                }
            }
            data.setSnsUrl(cursor.getString(17));
            String siteId = cursor.getString(6);
            if(!TextUtils.isEmpty(siteId)) {
                data.setFromWhich(Long.parseLong(siteId));
            }
            data.setPhone(cursor.getString(9));
            data.setQq(cursor.getString(11));
            // Only digit-only strings are parsed. A value such as "-1" or "abc" fails the check
            // and leaves age, sex or xingzuo at its current value.
            if (TextUtils.isDigitsOnly(cursor.getString(1))) {
                data.setAge(Integer.parseInt(cursor.getString(1)));
            }
            if (TextUtils.isDigitsOnly(cursor.getString(13))) {
                data.setSex(Integer.parseInt(cursor.getString(13)));
            }
            
            if (TextUtils.isDigitsOnly(cursor.getString(15))) {
                data.setXingzuo(Integer.parseInt(cursor.getString(15)));
            }
            cursor.close();
        }
    }

    /**
     * Column 3 holds a JSON array of member picture strings. The list is cleared first, so an
     * empty column leaves it empty. Malformed JSON leaves it holding only the entries added before
     * the error.
     */
    private static void loadMemberPics(RentDetailData data, Cursor cursor) {
        try {
            String pictures = cursor.getString(3);
            data.getMemberPicList().clear();
            if (!TextUtils.isEmpty(pictures)) {
                JSONArray array = new JSONArray(pictures);
                for (int i = 0; i < array.length(); i++) {
                    PictureData mPicData = new PictureData();
                    mPicData.setKey(array.getString(i));
                    mPicData.setUrl(array.getString(i));
                    data.getMemberPicList().add(mPicData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the rent photo list from the JSON array in column 7, the same way loadMemberPics
     * does for members. It does not set rentPicsJson, so that field keeps whatever it held before.
     */
    private static void loadPictrues(RentDetailData data, Cursor cursor) {
        try {
            String pictures = cursor.getString(7);
            data.getPicList().clear();
            if (!TextUtils.isEmpty(pictures)) {
                JSONArray array = new JSONArray(pictures);
                for (int i = 0; i < array.length(); i++) {
                    PictureData mPicData = new PictureData();
                    mPicData.setKey(array.getString(i));
                    mPicData.setUrl(array.getString(i));
                    data.getPicList().add(mPicData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once and builds the row on a pool thread, reading the bean's fields when the task
     * runs. rentType is parsed with Integer.parseInt inside the task, so a non-numeric value
     * throws on the worker thread and not in the caller. Boolean flags are stored as the text "1"
     * or "0", and "have_seen" is always "1".
     */
    public static void saveRentInfo(final RentDetailData bean, final String rentId,
            final String rentType) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("description", bean.getDescription());
                values.put("have_seen", "1");
                if (bean.isCollected()) {
                    values.put("is_collect", "1");
                } else {
                    values.put("is_collect", "0");
                }
                values.put("price", String.valueOf(bean.getPrice()));
                values.put("record", bean.getRecording());
                values.put("record_len", bean.getRecordingTime());
                values.put("rent_id", rentId);
                values.put("rent_type", rentType);
                values.put("room_type", String.valueOf(bean.getRoomType()));
                values.put("share_url", bean.getShareUrl());
                values.put("show_avatar", bean.getAvatar());
                values.put("show_name", bean.getNickname());
                values.put("show_sex", bean.getSex());
                values.put("user_id", bean.getUserId());
                values.put("picture", bean.getRentPicsJson());
                values.put("collect_id", bean.getCollectId());
                values.put("domain_name", bean.getDomainName());
                values.put("msg_count", bean.getMsgCount());
                // Stores the raw time number rather than the text from getTime. loadData reads it
                // back with Long.parseLong, so a formatted value here would break that load.
                values.put("show_time", String.valueOf(bean.time));
                if(bean.isMember()) {
                    values.put("is_member", "1");
                } else {
                    values.put("is_member", "0");
                }
                // The member count key is left out entirely when the count is zero or less, for
                // example when no group data was ever parsed.
                if(bean.getPersonCount() > 0) {
                    values.put("member_ids", String.valueOf(bean.getPersonCount()));
                }
                CommonUtil.saveRentInfo(RoomMate.newContext, Integer.parseInt(rentType), rentId, values);
            }
        });
    }

    /**
     * Writes only the "member_avatars" value to the rent row. The value is null if memberPicsJson
     * was never set by parseGroupMembers.
     */
    public static void saveGroupPics(final RentDetailData data, final String rentId, 
    		final String rentType) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("member_avatars", data.getMemberPicsJson());
                CommonUtil.saveRentInfo(RoomMate.newContext, Integer.parseInt(rentType), rentId, values);
            }
        });
    }

    /**
     * Keys the user row by the bean's userId. Age, sex and xingzuo are written as-is, so a -1
     * sentinel that was never replaced is stored too.
     */
    public static void saveUserInfo(final RentDetailData bean) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("age", bean.getAge());
                values.put("avatar", bean.getAvatar());
                values.put("name", bean.getNickname());
                values.put("phone", bean.getPhone());
                values.put("qq", bean.getQq());
                values.put("sex", bean.getSex());
                values.put("site_id", String.valueOf(bean.getFromWhich()));
                values.put("user_id", bean.getUserId());
                values.put("xingzuo", bean.getXingzuo());
                values.put("sns_url", bean.getSnsUrl());
                CommonUtil.saveUserInfo(RoomMate.newContext, bean.getUserId(), values);
            }
        });
    }
    
    /**
     * Stores the question-and-answer JSON under "q2a" for the given user. loadData reads that
     * value back for type 6 and passes it to WendaData.parseJson.
     */
    public static void saveWenda(final WendaData data, 
            final String userId) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("q2a", data.getWendaJson());
                CommonUtil.saveUserInfo(RoomMate.newContext, userId, values);
            }
        });
    }

    /**
     * Returns the live list, not a copy. The parse and load methods clear and refill this same
     * list, so anyone holding it sees those changes.
     */
    public ArrayList<PictureData> getMemberPicList() {
        return memberPicList;
    }
    
    public ArrayList<PictureData> getPicList() {
        return pictureList;
    }

    /**
     * The parse and load methods call clear() on whatever list is set here, so passing null would
     * make them throw.
     */
    public void setPicList(ArrayList<PictureData> list) {
        this.pictureList = list;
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

    /**
     * Returns text formatted by CommonUtil.getTime, while the setter takes the raw long. Code that
     * needs the number reads the field directly, as saveRentInfo does.
     */
    public String getTime() {
        return CommonUtil.getTime(time);
    }

    public void setTime(long time) {
        this.time = time;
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

    public void setFromWhich(long fromWhich) {
        this.fromWhich = fromWhich;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getRecording() {
        return recording;
    }

    public void setRecording(String recording) {
        this.recording = recording;
    }

    public long getRecordingTime() {
        return recordingTime;
    }

    public void setRecordingTime(long recordingTime) {
        this.recordingTime = recordingTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSnsUrl() {
        return snsUrl;
    }

    public void setSnsUrl(String snsUrl) {
        this.snsUrl = snsUrl;
    }

    public boolean isQiuzu() {
        return isQiuzu;
    }

    public void setQiuzu(boolean isQiuzu) {
        this.isQiuzu = isQiuzu;
    }

    public boolean isChuzu() {
        return isChuzu;
    }

    public void setChuzu(boolean isChuzu) {
        this.isChuzu = isChuzu;
    }

    public boolean isHezu() {
        return isHezu;
    }

    public void setHezu(boolean isHezu) {
        this.isHezu = isHezu;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    /**
     * Kept as text because it comes from getString on both the JSON and the cursor. It is stored
     * back without conversion.
     */
    public String getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(String msgCount) {
        this.msgCount = msgCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public long getPersonCount() {
        return personCount;
    }

    public void setPersonCount(long personCount) {
        this.personCount = personCount;
    }

    public boolean isMember() {
        return isMember;
    }

    public void setMember(boolean isMember) {
        this.isMember = isMember;
    }

    public boolean isHeadman() {
        return isHeadman;
    }

    public void setHeadman(boolean isHeadman) {
        this.isHeadman = isHeadman;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRentPicsJson() {
        return rentPicsJson;
    }

    public void setRentPicsJson(String rentPicsJson) {
        this.rentPicsJson = rentPicsJson;
    }

    public String getMemberPicsJson() {
        return memberPicsJson;
    }

    public void setMemberPicsJson(String memberPicsJson) {
        this.memberPicsJson = memberPicsJson;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRentType() {
        return rentType;
    }

    public void setRentType(int rentType) {
        this.rentType = rentType;
    }

    public String getRentId() {
        return rentId;
    }

    public void setRentId(String rentId) {
        this.rentId = rentId;
    }

    public String getRentCount() {
        return rentCount;
    }

    public void setRentCount(String rentCount) {
        this.rentCount = rentCount;
    }

}
