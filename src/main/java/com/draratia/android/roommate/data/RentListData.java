/*
 * Turns a JSON listing response into RentListData rows and mirrors those rows into local storage
 * through CommonUtil. parseJson reads each element of the "data" array into a bean and marks it as
 * seen when a local record says so. setTimeFlags then marks the first row of each date run on an
 * ordered list. saveRentInfo writes a list back on a shared four-thread pool without blocking the
 * caller. getQuantity is a standalone string helper that uses no instance state.
 */
package com.draratia.android.roommate.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentListData {
    /**
     * Key of the array inside the response object; when it is absent, parseJson returns an empty
     * list.
     */
    private static final String DATA = "data";

    private static final String DISTANCE = "distance";

    private static final String TIME = "publish_time";
    private static final String RENT_ID = "rent_id";
    private static final String RENT_STATUS = "rent_status";
    private static final String ROOM_TYPE = "share_rent_type";
    private static final String RENT_TYPE = "rent_type";
    /**
     * Same key string as DISTANCE, so parseJson stores the same JSON value in both distance and
     * rawDistance.
     */
    private static final String RAW_DISTANCE = "distance";
    private static final String MSG_COUNT = "msg_count";
    private static final String MB_UID = "user_id";
    private static final String NICKNAME = "nickname";
    private static final String AVATAR = "avatar";
    private static final String PRICE = "price";
    private static final String AGE = "age";
    private static final String LOCATIONS = "loc_name";
    private static final String GENDER = "gender";
    private static final String SNS_TYPE = "siteid";
    private static final String TYPE = "type";
    private static final String CONSTELLATION = "constellation";

    /**
     * Shared by every saveRentInfo call, so at most four saves run at once and later ones queue
     * behind them.
     */
    private static ExecutorService sExecutor = Executors.newFixedThreadPool(4);

    /**
     * Kept when the JSON has no name field for the branch parseJson takes.
     */
    private String nickName = "99fang";
    private String avatar;
    private long rentStatus;

    private String locations;
    private String declaration;
    private long id;
    private long age;
    private long rental = 0;
    private long rentId;
    private long time;
    private long msgCount = 0;
    private long distance;
    private long rawDistance;
    private long houseType;
    private long gender = 0;
    private long accoutType = 0;
    private long userId;
    private long rentType;
    private int constellation;

    private String imageUri;
    private String imageHash;

    private String collectId;
    /**
     * -1 means no "cur_count" was given; saveRentInfo writes member_ids only when the count is
     * above zero.
     */
    private long personCount = -1;
    private boolean hasSeen = false;

    // 用于控制列表中每天第一条推荐前显示时间
    private boolean timeFlag;

    /**
     * Stays -1 unless the JSON carries a "type" value.
     */
    private int type = -1;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getConstellation() {
        return constellation;
    }

    public void setConstellation(int constellation) {
        this.constellation = constellation;
    }

    public void setGender(long gender) {
        this.gender = gender;
    }

    public long getRentStatus() {
        return rentStatus;
    }

    public void setRentStatus(long rentStatus) {
        this.rentStatus = rentStatus;
    }

    public String getName() {
        return nickName;
    }

    public void setName(String name) {
        this.nickName = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRentType() {
        return rentType;
    }

    public void setRentType(int rentType) {
        this.rentType = rentType;
    }

    public String getRental() {
        // Zero counts as "no price": a fixed placeholder text is returned. Otherwise the amount is
        // followed by a unit suffix, so 1500 gives "1500" plus that suffix.
        return rental == 0 ? "\u79df\u91d1\u5f85\u5b9a"
                : rental + "\u5143/\u6708";
    }

    public long getPrice() {
        return rental;
    }

    /**
     * Returns the run of leading digits. For "12abc": i=0 and i=1 are digits, 'a' at i=2 sets
     * num=2 and stops, giving "12". For "123", the last digit sets num=3, giving the whole string.
     * For "abc", num stays 0 and "" is returned. For null, "" is returned.
     */
    public static String getQuantity(String str) {
        int num = 0;
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (Character.isDigit(ch)) {
                    num = i;
                    if (i == str.length() - 1) {
                        num = i + 1;
                    }
                } else {
                    num = i;
                    break;
                }
            }
            return str.substring(0, num);
        }
        return "";
    }

    public void setRental(long rental) {
        this.rental = rental;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getLocations() {
        return locations;
    }

    public void setLocations(String locations) {
        this.locations = locations;
    }

    public long getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int idle) {
        this.msgCount = idle;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public long getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getAge() {
        return age;
    }

    public void setAge(long age) {
        this.age = age;
    }

    public long getAccoutType() {
        return accoutType;
    }

    public void setAccoutType(int accoutType) {
        this.accoutType = accoutType;
    }

    public String getImageHash() {
        return imageHash;
    }

    public void setImageHash(String imageHash) {
        this.imageHash = imageHash;
    }

    public long getHouseType() {
        return houseType;
    }

    public void setHouseType(int shareType) {
        this.houseType = shareType;
    }

    public static List<RentListData> parseJson(String str) {
        // Builds one bean per array element. If JSON parsing throws, the exception is printed and
        // the beans added so far are returned, so a bad element silently truncates the list.
        List<RentListData> beans = new ArrayList<RentListData>();
        try {
            JSONObject jsonObj = new JSONObject(str);
            JSONArray jsonArray;

            if (jsonObj.has(DATA)) {
                jsonArray = jsonObj.getJSONArray(DATA);
            } else {
                jsonArray = new JSONArray();
            }

            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                RentListData rented = new RentListData();
                JSONObject jsonRented = jsonArray.getJSONObject(i);

                // Fields are read only when present and not JSON null, so absent keys leave the
                // defaults from the field declarations.
                if (!jsonRented.isNull("cur_count")) {
                    rented.setPersonCount(jsonRented.getLong("cur_count"));
                }

                if (!jsonRented.isNull(DISTANCE)) {
                    rented.distance = jsonRented.getLong(DISTANCE);
                }

                // The rent type decides where the name and image come from. Type 7 uses "title"
                // and "thumbnail_path". Type 4 uses the nickname and "thumbnail_path". Any other
                // type, and a missing type, uses the nickname and the avatar.
                if (!jsonRented.isNull(RENT_TYPE)) {
                    rented.rentType = jsonRented.getLong(RENT_TYPE);
                    if (rented.rentType == 7) {
                        if (!jsonRented.isNull("title")) {
                            rented.nickName = jsonRented.getString("title");
                        }
                        if (!jsonRented.isNull("thumbnail_path")) {
                            rented.imageUri = jsonRented.getString("thumbnail_path");
                        }
                    } else if (rented.rentType == 4) {
                        if (!jsonRented.isNull(NICKNAME)) {
                            rented.nickName = jsonRented.getString(NICKNAME);
                        }
                        if (!jsonRented.isNull("thumbnail_path")) {
                            rented.imageUri = jsonRented.getString("thumbnail_path");
                        }

                    } else {
                        if (!jsonRented.isNull(NICKNAME)) {
                            rented.nickName = jsonRented.getString(NICKNAME);
                        }
                        if (!jsonRented.isNull(AVATAR)) {
                            rented.imageUri = jsonRented.getString(AVATAR);
                        }

                    }
                } else {
                    if (!jsonRented.isNull(NICKNAME)) {
                        rented.nickName = jsonRented.getString(NICKNAME);
                    }
                    if (!jsonRented.isNull(AVATAR)) {
                        rented.imageUri = jsonRented.getString(AVATAR);
                    }
                }


                if (!jsonRented.isNull(GENDER)) {
                    rented.gender = jsonRented.getLong(GENDER);
                }
                if (!jsonRented.isNull(AGE)) {
                    rented.age = jsonRented.getLong(AGE);
                }
                if (!jsonRented.isNull(LOCATIONS)) {
                    rented.setLocations(CommonUtil.getShortLocation(jsonRented.getString(LOCATIONS)));
                }
                if (!jsonRented.isNull(SNS_TYPE)) {
                    rented.accoutType = jsonRented.getLong(SNS_TYPE);
                }
                if (!jsonRented.isNull(MB_UID)) {
                    rented.id = jsonRented.getLong(MB_UID);
                }
                if (!jsonRented.isNull("abstract")) {
                    rented.setDeclaration(jsonRented.getString("abstract"));
                }
                if (!jsonRented.isNull(PRICE)) {
                    rented.rental = jsonRented.getLong(PRICE);
                }
                if (!jsonRented.isNull(MSG_COUNT)) {
                    rented.msgCount = jsonRented.getLong(MSG_COUNT);
                }
                if (!jsonRented.isNull(RAW_DISTANCE)) {
                    rented.rawDistance = jsonRented.getLong(RAW_DISTANCE);
                }
                if (!jsonRented.isNull(ROOM_TYPE)) {
                    rented.houseType = jsonRented.getLong(ROOM_TYPE);
                }
                if (!jsonRented.isNull(TIME)) {
                    rented.time = jsonRented.getLong(TIME);
                }
                if (!jsonRented.isNull(RENT_ID)) {
                    rented.setRentId(jsonRented.getLong(RENT_ID));
                }
                if (!jsonRented.isNull(RENT_STATUS)) {
                    rented.rentStatus = jsonRented.getLong(RENT_STATUS);
                }
                // The avatar field is filled whatever the rent type, so getAvatar and getImageUri
                // can differ for types 4 and 7.
                if (!jsonRented.isNull(AVATAR)) {
                    rented.setAvatar(jsonRented.getString(AVATAR));
                }
                if (!jsonRented.isNull(CONSTELLATION)) {
                    rented.constellation = jsonRented.getInt(CONSTELLATION);
                }

                if (!jsonRented.isNull(TYPE)) {
                    rented.type = jsonRented.getInt(TYPE);
                }

                // A missing or null "user" is written as 0 rather than left unset.
                if (!jsonRented.isNull("user")) {
                    long user = jsonRented.getLong("user");
                    rented.setUserId(user);
                } else {
                    rented.setUserId(0);
                }

                if (!jsonRented.isNull("collect_id")) {
                    String collectId = jsonRented.getString("collect_id");
                    rented.setCollectId(collectId);
                }

                // Runs on the calling thread once per element, so a large list costs one local
                // lookup per row. rentType is narrowed to int here and in saveRentInfo, so both
                // use the same key.
                if (CommonUtil.canLoadRentInfo((int) rented.getRentType(),
                        String.valueOf(rented.getRentId()))) {
                    Cursor cursor = CommonUtil.loadRentInfo(
                            RoomMate.newContext, (int) rented.getRentType(),
                            String.valueOf(rented.getRentId()));
                    // Column index 4 of the loaded row is parsed as an integer, and only a value
                    // of 1 marks the item as seen.
                    if (Integer.parseInt(cursor.getString(4)) == 1) {
                        rented.setHasSeen(true);
                    }
                    cursor.close();
                }
                beans.add(rented);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return beans;
    }

    public static void saveRentInfo(final List<RentListData> list) {
        // Returns at once, while the list is read later on a pool thread. Changing the list after
        // this call races with that loop.
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (RentListData bean : list) {
                    ContentValues values = new ContentValues();

                    values.put("show_avatar", bean.getAvatar());
                    values.put("show_name", bean.getName());
                    // Gender and member count are written only when positive, so the defaults (0
                    // and -1) never reach storage.
                    if (bean.getGender() > 0) {
                        values.put("show_sex", String.valueOf(bean.getGender()));
                    }
                    values.put("rent_id", String.valueOf(bean.getRentId()));
                    values.put("rent_type", String.valueOf(bean.getRentType()));
                    values.put("user_id", String.valueOf(bean.getUserId()));
                    values.put("room_type", String.valueOf(bean.getHouseType()));
                    values.put("msg_count", String.valueOf(bean.getMsgCount()));
                    values.put("last_loc_name", bean.getLocations());
                    values.put("price", String.valueOf(bean.getPrice()));
                    values.put("description", bean.getDeclaration());
                    if (bean.getPersonCount() > 0) {
                        values.put("member_ids", String.valueOf(bean.getPersonCount()));
                    }
                    // The rent type and rent id passed here form the same key that parseJson uses
                    // with canLoadRentInfo and loadRentInfo.
                    CommonUtil.saveRentInfo(RoomMate.newContext,
                            (int) bean.getRentType(), String.valueOf(bean.getRentId()), values);
                }
            }
        });
    }

    public long getRawDistance() {
        return rawDistance;
    }

    public void setRawDistance(int rawDistance) {
        this.rawDistance = rawDistance;
    }

    /**
     * Relies on the list already being ordered by time, since it compares only neighbouring rows.
     * Example: dates A, A, B, A flag rows 0, 2 and 3. It only sets flags and never clears them,
     * and it changes and returns the same list. An empty list comes back unchanged.
     */
    public static List<RentListData> setTimeFlags(List<RentListData> list) {
        String prevDate = null;
        for (int i = 0; i < list.size(); i++) {
            String date = list.get(i).getTime();
            // The first row always gets a flag because prevDate starts as null. A null date on any
            // later row would throw here.
            if (prevDate == null || !date.equals(prevDate)) {
                list.get(i).timeFlag = true;
            }

            prevDate = date;
        }
        return list;
    }

    /**
     * Returns the stored epoch value formatted by CommonUtil, and setTimeFlags groups rows by this
     * string.
     */
    public String getTime() {
        return CommonUtil.getTime(time);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isTimeFlag() {
        return timeFlag;
    }

    public void setTimeFlag(boolean timeFlag) {
        this.timeFlag = timeFlag;
    }

    public long getRentId() {
        return rentId;
    }

    public void setRentId(long rentId) {
        this.rentId = rentId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public long getPersonCount() {
        return personCount;
    }

    public void setPersonCount(long personCount) {
        this.personCount = personCount;
    }

    public String getDeclaration() {
        return declaration;
    }

    public void setDeclaration(String declaration) {
        this.declaration = declaration;
    }

    public boolean hasSeen() {
        return hasSeen;
    }

    public void setHasSeen(boolean hasSeen) {
        this.hasSeen = hasSeen;
    }
}
