/*
 * Holds the signed-in member's credentials, profile, rent entries and groups in memory, and moves
 * them between a server JSON reply, shared preferences and the local database. parseJson turns a
 * reply into a new instance through parseRents and parseUser. loadToMem and saveToDB copy an
 * instance from and to storage on a shared four-thread pool, reading and writing database rows
 * through CommonUtil by fixed column index and field key. saveRent, deleteRent, saveGroup and
 * deleteGroup edit the in-memory lists, comparing owners against the global Data.getUserData()
 * instance, which need not be the instance being edited.
 */
package com.draratia.android.roommate.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.sns.AccessTokenKeeper;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.UserDataKeeper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group lists are not held here but inside mUserDetailData, so group edits go through
 * getUser().getGroupList().
 */
public class UserBasicInfo extends BaseData {

    private static final long serialVersionUID = 7043665009869459452L;

    /**
     * loadToMem and saveToDB each submit one task here, so up to four of them run at once in no
     * fixed order; a caller reading an instance right after loadToMem may still see it unfilled.
     */
    private static ExecutorService sExecutor = Executors.newFixedThreadPool(4);

    /**
     * Stays -1 until loadPreferenceToMem copies the value from AccessTokenKeeper.
     */
    private int logType = -1;

    /**
     * Starts as an empty string, while token and downloadUrl start as null.
     */
    private String account = "";

    private String token;

    private long authTime;

    private String downloadUrl;
    /**
     * An empty member id means no signed-in member: loadPreferenceToMem, loadToMem and saveToDB
     * all skip their member work when it is empty.
     */
    private String memberId = "";
    /**
     * Filled from the reply key "private_level" and kept in preferences under "mobile_status".
     */
    private int mobileStatus;
    private UserDetailData mUserDetailData = new UserDetailData();
    private ArrayList<RentDetailData> mRentDetailList = new ArrayList<RentDetailData>();

    /**
     * Starts as an empty RentDetailData rather than null, so code tests for an own group by
     * checking getRentId() for emptiness.
     */
    private RentDetailData mOwnGroup = new RentDetailData();

    /**
     * Upserts by the pair of rent id and rent type: every matching entry is replaced, and the item
     * is appended only when none matched. With [(a,5),(b,6)], saving (a,6) matches nothing because
     * the type differs, so it is appended. Stored entries need non-null rent ids, since equals is
     * called on them.
     */
    public void saveRent(RentDetailData data) {
        boolean isSave = false;
        for (int i = 0;i < getRentList().size();i++) {
            RentDetailData tmp = getRentList().get(i);
            if (tmp.getRentId().equals(data.getRentId())&&(tmp.getRentType() == data.getRentType())) {
                getRentList().set(i, data);
                isSave = true;
            }
        }
        if (!isSave) {
            getRentList().add(data);
        }
    }

    /**
     * Removes entries whose rent id and rent type both match the given item, using the same key as
     * saveRent.
     */
    public void deleteRent(RentDetailData data) {
        for (int i = 0; i < getRentList().size(); i++) {
            RentDetailData tmp = getRentList().get(i);
            if (tmp.getRentId().equals(data.getRentId())
                    && (tmp.getRentType() == data.getRentType())) {
                getRentList().remove(i);
            }
        }
    }

    /**
     * Ownership is decided by comparing the group's userId with the global user's member id. An
     * owned group replaces mOwnGroup; any other group is appended to the group list with no
     * duplicate check.
     */
    public void saveGroup(RentDetailData data) {
        if (Data.getUserData().getMemberId().equals(data.getUserId())) {
            setOwnGroup(data);
        } else {
            getUser().getGroupList().add(data);
        }
    }

    /**
     * An owned group is reset to a fresh RentDetailData so emptiness checks on getRentId() see no
     * own group; other groups are removed from the group list by id and type.
     */
    public void deleteGroup(RentDetailData data) {
        if (Data.getUserData().getMemberId().equals(data.getUserId())) {
            setOwnGroup(new RentDetailData());
        } else {
            for (int i = 0; i < getUser().getGroupList().size(); i++) {
                RentDetailData tmp = getUser().getGroupList().get(i);
                if (tmp.getRentId().equals(data.getRentId())
                        && (tmp.getRentType() == data.getRentType())) {
                    getUser().getGroupList().remove(i);
                }
            }
        }
    }
    public UserDetailData getUser() {
        return mUserDetailData;
    }

    /**
     * Returns the live list, so callers and the edit methods change it in place.
     */
    public ArrayList<RentDetailData> getRentList() {
        return mRentDetailList;
    }

    public RentDetailData getOwnGroup() {
        return mOwnGroup;
    }

    public void setOwnGroup(RentDetailData data) {
        mOwnGroup = data;
    }

    /**
     * Returns the first entry of type 6 in list order, or null when there is none.
     */
    public RentDetailData getQiuzu() {
        for (RentDetailData data : getRentList()) {
            if (data.getRentType() == 6) {
                return data;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call holding every type-5 entry; adding to or removing from it
     * leaves mRentDetailList unchanged, though the entries themselves are shared.
     */
    public ArrayList<RentDetailData> getChuzu() {
        ArrayList<RentDetailData> list = new ArrayList<RentDetailData>();
        for (RentDetailData bean : getRentList()) {
            if (bean.getRentType() == 5) {
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Rebuilds one entry from the row CommonUtil.loadRentInfo returns for the given type and id,
     * reading columns by fixed index, so these indices must follow that row's column order. Column
     * 25 and column 7 must hold valid JSON when non-empty, or a JSONException propagates to
     * loadToMem. Columns 23 and 24 are parsed without an emptiness guard, so they must hold
     * numeric text.
     */
    private static RentDetailData loadRentToMem(int rentType, String rentId) throws JSONException {
        RentDetailData data = new RentDetailData();
        data.setRentId(rentId);
        data.setRentType(rentType);
        Cursor cursor = CommonUtil.loadRentInfo(RoomMate.newContext, rentType, rentId);
        // Column 25 is parsed as a JSON array of locations; an empty or null value leaves the
        // default location list.
        if (!TextUtils.isEmpty(cursor.getString(25))) {
            JSONArray locs = new JSONArray(cursor.getString(25));
            data.setLocationList(CommonUtil.parseLocations(locs));
        }

        // Optional numeric columns are guarded with isEmpty, so a missing value keeps the
        // RentDetailData default instead of throwing.
        String personCount = cursor.getString(2);
        if (!TextUtils.isEmpty(personCount)) {
            data.setPersonCount(Long.parseLong(personCount));
        }
        data.setAvatar(cursor.getString(14));
        data.setDescription(cursor.getString(1));
        data.setTime(Long.parseLong(cursor.getString(23)));
        data.setStatus(Integer.parseInt(cursor.getString(24)));

        // Type 4 reads column 20 as the domain name. Type 7 marks headman only when column 17
        // equals the global member id, and marks member only when column 21 parses to 1, matching
        // the "1"/"0" that saveRentToDB writes under "is_member".
        if (rentType == 4) {
            data.setDomainName(cursor.getString(20));
        } else if (rentType == 7) {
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
        }

        data.setNickname(cursor.getString(15));
        String price = cursor.getString(8);
        if (!TextUtils.isEmpty(price)) {
            data.setPrice(Long.parseLong(price));
        }
        data.setRecording(cursor.getString(9));

        String recordLen = cursor.getString(19);
        if (!TextUtils.isEmpty(recordLen)) {
            data.setRecordingTime(Long.parseLong(recordLen));
        }
        String roomType = cursor.getString(12);
        if (!TextUtils.isEmpty(roomType)) {
            data.setRoomType(Integer.parseInt(roomType));
        }
        data.setShareUrl(cursor.getString(13));
        data.setUserId(cursor.getString(17));
        data.setMsgCount(cursor.getString(22));
        // A null message count becomes "0", so readers of a loaded entry get a string; an empty
        // string is kept as it is.
        if (data.getMsgCount() == null) {
            data.setMsgCount("0");
        }

        // The picture list is cleared first, so loading into the entry again does not duplicate
        // pictures; each string in the JSON array becomes both the key and the url of one
        // PictureData.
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
        cursor.close();
        return data;
    }

    /**
     * Loads a shorter record for a joined group: leader id, id, nickname, locations, price and
     * avatar, with the type fixed at 7. These are the fields saveGroupListToDB writes. The id
     * comes from column 10 of the row, not from the groupId argument.
     */
    private static RentDetailData loadGroupListToMem(String groupId) throws JSONException {
        Cursor cursor = CommonUtil.loadRentInfo(RoomMate.newContext, 7, groupId);

        RentDetailData d = new RentDetailData();
        String leaderId = cursor.getString(17);
        // An empty leader column leaves userId at its default.
        if (!TextUtils.isEmpty(leaderId)) {
            d.setUserId(leaderId);
        }
        d.setRentId(cursor.getString(10));
        d.setRentType(7);
        d.setNickname(cursor.getString(15));
        if (!TextUtils.isEmpty(cursor.getString(25))) {
            JSONArray locs = new JSONArray(cursor.getString(25));
            d.setLocationList(CommonUtil.parseLocations(locs));
        }
        String price = cursor.getString(8);
        if (!TextUtils.isEmpty(price)) {
            d.setPrice(Long.parseLong(price));
        }
        d.setAvatar(cursor.getString(14));

        cursor.close();
        return d;

    }

    /**
     * Does nothing unless a "memberid" preference is set. Otherwise it copies the member id, the
     * download url (defaulting to the share_url string resource), and the mobile status, which is
     * read with a long default of 0 and narrowed to int. It then copies account, auth time, log
     * type and token from AccessTokenKeeper. It runs synchronously; loadToMem calls it on a pool
     * thread.
     */
    public static void loadPreferenceToMem(UserBasicInfo info) {
        String userid = UserDataKeeper.getSharedPre(RoomMate.newContext,
                "memberid");
        if (!TextUtils.isEmpty(userid)) {
            info.setMemberId(UserDataKeeper.getSharedPre(
                    RoomMate.newContext, "memberid"));

            String mUri = UserDataKeeper.getSharedPre(RoomMate.newContext,
                    "download_url",
                    RoomMate.newContext.getString(R.string.share_url));
            info.setDownloadUrl(mUri);

            info.setMobileStatus((int) UserDataKeeper.getSharedPre(RoomMate.newContext,
                    "mobile_status", 0L));


            UserBasicInfo tmp = AccessTokenKeeper.readAccessToken();
            info.setAccount(tmp.getAccount());
            info.setAuthTime(tmp.getAuthTime());
            info.setLogType(tmp.getLogType());
            info.setToken(tmp.getToken());
        }

    }

    /**
     * Returns at once; the fill happens later on a pool thread, in this order: preferences, the
     * user row, rent entries, own group, joined groups. When preferences yield no member id, only
     * the preference step runs.
     */
    public static void loadToMem(final UserBasicInfo info) {

        sExecutor.execute(new Runnable() {

            @Override
            public void run() {
                loadPreferenceToMem(info);

                if (!TextUtils.isEmpty(info.getMemberId())) {
                    String rentIds;
                    String groupIds;
                    String ownGroupId;
                    // The three id strings are read before the user cursor is closed, because each
                    // later load opens its own cursor through loadRentToMem or loadGroupListToMem.
                    Cursor cursor = CommonUtil.loadUserInfo(RoomMate.newContext,
                            info.getMemberId());

                    info.getUser().setAvatar(cursor.getString(2));
                    String siteId = cursor.getString(6);
                    if (!TextUtils.isEmpty(siteId)) {
                        info.getUser().setFromWhich(Integer.parseInt(siteId));
                    }
                    info.getUser().setName(cursor.getString(8));
                    info.getUser().setPhone(cursor.getString(9));
                    info.getUser().setQq(cursor.getString(11));

                    // Age, sex and xingzuo are parsed only when the column text passes
                    // isDigitsOnly, so letters leave the current value.
                    if (TextUtils.isDigitsOnly(cursor.getString(1))) {
                        info.getUser().setAge(Integer.parseInt(cursor.getString(1)));
                    }
                    if (TextUtils.isDigitsOnly(cursor.getString(13))) {
                        info.getUser().setSex(Integer.parseInt(cursor.getString(13)));
                    }
                    if (TextUtils.isDigitsOnly(cursor.getString(15))) {
                        info.getUser().setXingzuo(Integer.parseInt(cursor.getString(15)));
                    }
                    info.getUser().setShareUrl(cursor.getString(5));
                    info.getUser().setSnsUrl(cursor.getString(17));
                    // The profile's user id is set from the member id, not read from a column.
                    info.getUser().setUserId(info.getMemberId());

                    // These are parsed in the shapes saveUserToDB writes: rent ids as an array of
                    // objects with rent_type and rent_id, group ids as an array of id strings, and
                    // the own group as a bare id. Type is written as the string "5" and read with
                    // getInt, which org.json converts to 5.
                    rentIds = cursor.getString(12);
                    groupIds = cursor.getString(7);
                    ownGroupId = cursor.getString(18);

                    cursor.close();

                    // The rent list is cleared before reloading, and only ids that
                    // CommonUtil.canLoadRentInfo accepts are loaded. A JSONException stops the
                    // rest of this block, so the lists can be left partly filled.
                    try {
                        info.getRentList().clear();
                        if (!TextUtils.isEmpty(rentIds)) {
                            JSONArray rent = new JSONArray(rentIds);
                            for (int j = 0; j < rent.length(); j++) {
                                JSONObject jo = rent.getJSONObject(j);
                                int rentType = jo.getInt("rent_type");
                                String rentId = jo.getString("rent_id");
                                if (CommonUtil.canLoadRentInfo(rentType, rentId)) {
                                    info.getRentList().add(loadRentToMem(rentType, rentId));
                                }
                            }
                        }
                        // The own group goes through the full loadRentToMem with type 7, while
                        // joined groups use the shorter loader below.
                        if (!TextUtils.isEmpty(ownGroupId)) {
                            info.setOwnGroup(loadRentToMem(7, ownGroupId));
                        }
                        info.getUser().getGroupList().clear();
                        if (!TextUtils.isEmpty(groupIds)) {
                            JSONArray groups = new JSONArray(groupIds);
                            for (int i = 0; i < groups.length(); i++) {
                                if (CommonUtil.canLoadRentInfo(7, groups.getString(i))) {
                                    info.getUser().getGroupList()
                                            .add(loadGroupListToMem(groups.getString(i)));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

    }

    /**
     * Writes the user row keyed by the member id. own_group_id is put only when an own group id
     * exists. Rent entries are stored as objects holding the type as a string and the id; groups
     * are stored as an array of id strings. If building the JSON throws, the row is still saved,
     * lacking whichever arrays were not yet put.
     */
    private static void saveUserToDB(UserBasicInfo info) {
        ContentValues userValues = new ContentValues();
        userValues.put("age", info
                .getUser().getAge());
        userValues.put("avatar", info
                .getUser().getAvatar());
        userValues.put("name", info
                .getUser().getName());
        userValues.put("phone", info
                .getUser().getPhone());
        userValues.put("qq", info
                .getUser().getQq());
        userValues.put("sex", info
                .getUser().getSex());
        userValues.put("site_id", String.valueOf(info
                .getUser().getFromWhich()));
        userValues.put("user_id", info
                .getMemberId());
        userValues
                .put("xingzuo", info.getUser().getXingzuo());
        userValues.put("share_url", info
                .getUser().getShareUrl());
        userValues.put("sns_url", info
                .getUser().getSnsUrl());
        if (!TextUtils.isEmpty(info.getOwnGroup().getRentId())) {
            userValues.put("own_group_id", info.getOwnGroup().getRentId());
        }
        try {
            JSONArray rentArray = new JSONArray();
            for (RentDetailData bean : info.getRentList()) {
                JSONObject json = new JSONObject();
                json.put("rent_type", String.valueOf(bean.getRentType()));
                json.put("rent_id", bean.getRentId());
                rentArray.put(json);
            }
            userValues.put("rent_ids", rentArray.toString());
            JSONArray groupArray = new JSONArray();
            for (RentDetailData bean : info.getUser().getGroupList()) {
                groupArray.put(String.valueOf(bean.getRentId()));
            }
            userValues.put("group_ids", groupArray.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonUtil.saveUserInfo(RoomMate.newContext, info.getMemberId(), userValues);
    }
    /**
     * Writes one full rent row keyed by type and id. The avatar and sex come from the global user,
     * not the entry, and the display name falls back to the global user's name when the entry has
     * no nickname. member_ids holds the person count only when that count is non-zero.
     */
    private static void saveRentToDB(RentDetailData bean) {
        ContentValues rentValues = new ContentValues();
        rentValues.put("description", bean.getDescription());
        rentValues.put("price", String.valueOf(bean.getPrice()));
        rentValues.put("record", bean.getRecording());

        rentValues.put("record_len", bean.getRecordingTime());
        rentValues.put("rent_id", bean.getRentId());

        rentValues.put("rent_type", String.valueOf(bean.getRentType()));
        rentValues.put("room_type", String.valueOf(bean.getRoomType()));

        rentValues.put("share_url", bean.getShareUrl());
        rentValues.put("show_avatar", Data.getUserData().getUser().getAvatar());

        if (!TextUtils.isEmpty(bean.getNickname())) {
            rentValues.put("show_name", bean.getNickname());
        } else {
            rentValues.put("show_name", Data.getUserData().getUser().getName());
        }

        if (bean.getPersonCount() != 0) {
            rentValues.put("member_ids",
                    String.valueOf(bean.getPersonCount()));
        }
        rentValues.put("rent_status", bean.getStatus());
        rentValues.put("show_sex", Data.getUserData().getUser().getSex());
        rentValues.put("user_id", bean.getUserId());
        rentValues.put("msg_count", bean.getMsgCount());

        // Stored as "1" or "0", the values loadRentToMem checks for type 7.
        if (bean.isMember()) {
            rentValues.put("is_member", "1");
        } else {
            rentValues.put("is_member", "0");
        }
        rentValues.put("locations",
                CommonUtil.getLocationsStr(bean.getLocationList()));
        CommonUtil.saveRentInfo(RoomMate.newContext,
                bean.getRentType(), bean.getRentId(), rentValues);
    }
    /**
     * Writes only the fields loadGroupListToMem reads back, always under type 7, so a joined
     * group's row holds less than a full rent row.
     */
    private static void saveGroupListToDB(RentDetailData bean) {
        ContentValues values = new ContentValues();
        values.put("rent_type", String.valueOf(7));
        values.put("rent_id", String.valueOf(bean.getRentId()));
        values.put("show_name", bean.getNickname());
        values.put("show_avatar", bean.getAvatar());
        values.put("price", String.valueOf(bean.getPrice()));
        values.put("user_id", String.valueOf(bean.getUserId()));
        values.put("locations", CommonUtil.getLocationsStr(bean.getLocationList()));
        CommonUtil.saveRentInfo(RoomMate.newContext, 7, String.valueOf(bean.getRentId()), values);

    }

    /**
     * Runs on a pool thread. Preferences, the user row, rent rows and the own-group row are
     * written only when the member id is non-empty. The own group is written as a full rent row so
     * loadRentToMem can read it back.
     */
    public static void saveToDB(final UserBasicInfo info) {

        sExecutor.execute(new Runnable() {

            @Override
            public void run() {

                if (!TextUtils.isEmpty(info.getMemberId())) {
                    UserDataKeeper.setSharedPre(RoomMate.newContext, "memberid",
                            info.getMemberId());

                    UserDataKeeper.setSharedPre(RoomMate.newContext, "mobile_status",
                            info.getMobileStatus());

                    UserDataKeeper.setSharedPre(RoomMate.newContext, "download_url",
                            info.getDownloadUrl());

                    saveUserToDB(info);
                    for (RentDetailData data : info.getRentList()) {
                        saveRentToDB(data);
                    }
                    if (!TextUtils.isEmpty(info.getOwnGroup().getRentId())) {
                        saveRentToDB(info.getOwnGroup());
                    }

                }
                // Joined-group rows are written even when the member id is empty.
                for (RentDetailData bean : info.getUser().getGroupList()) {
                    saveGroupListToDB(bean);
                }
            }

        });

    }

    /**
     * Turns each element into a RentDetailData, with every field optional behind an isNull check.
     * The list is not cleared here; parseJson does that. A JSONException stops the remaining
     * elements, but entries already added stay.
     */
    public static void parseRents(JSONArray rentArray, UserBasicInfo info) {
        try {
            for (int i = 0; i < rentArray.length(); i++) {
                JSONObject rentJson = rentArray.getJSONObject(i);
                RentDetailData rent = new RentDetailData();
                if (!rentJson.isNull("status")) {
                    rent.setStatus(rentJson.getInt("status"));
                }
                if (!rentJson.isNull("publish_time")) {
                    rent.setTime(rentJson.getLong("publish_time"));
                }
                if (!rentJson.isNull("price")) {
                    rent.setPrice(rentJson.getLong("price"));
                }
                // The id comes from rent_id, or from group_id when rent_id is absent.
                if (!rentJson.isNull("rent_id")) {
                    rent.setRentId(rentJson.getString("rent_id"));
                } else if (!rentJson.isNull("group_id")) {
                    rent.setRentId(rentJson.getString("group_id"));
                }

                // A "user" key sets only the owner id. A "user_id" key instead also marks the
                // entry as headman and member, which is how group elements arrive in the example
                // under parseJson.
                if (!rentJson.isNull("user")) {
                    rent.setUserId(rentJson.getString("user"));
                } else if (!rentJson.isNull("user_id")) {
                    rent.setUserId(rentJson.getString("user_id"));
                    rent.setHeadman(true);
                    rent.setMember(true);
                }
                if (!rentJson.isNull("name")) {
                    rent.setNickname(rentJson.getString("name"));
                }
                if (!rentJson.isNull("rent_type")) {
                    rent.setRentType(rentJson.getInt("rent_type"));
                }
                if (!rentJson.isNull("locations")) {
                    rent.getLocationList().addAll(CommonUtil.parseLocations(rentJson
                            .getJSONArray("locations")));
                }
                // Photos are kept both as parsed PictureData and as the raw JSON text in
                // rentPicsJson.
                if (!rentJson.isNull("photos")) {
                    rent.getPicList().addAll(CommonUtil.parsePicture(rentJson, "photos"));
                    JSONArray jsonArray = rentJson.getJSONArray("photos");
                    rent.setRentPicsJson(jsonArray.toString());
                }

                if (!rentJson.isNull("declaration")) {
                    rent.setDescription(rentJson.getString("declaration"));
                }
                if (!rentJson.isNull("msg_count")) {
                    rent.setMsgCount(rentJson.getString("msg_count"));
                }
                if (!rentJson.isNull("share_url")) {
                    rent.setShareUrl(rentJson.getString("share_url"));
                }
                if (!rentJson.isNull("share_rent_type")) {
                    rent.setRoomType(rentJson.getInt("share_rent_type"));
                }
                if (!rentJson.isNull("recording_key")) {
                    rent.setRecording(rentJson.getString("recording_key"));
                }
                if (!rentJson.isNull("recording_len")) {
                    rent.setRecordingTime(rentJson.getLong("recording_len"));
                }

                if (!rentJson.isNull("member_count")) {
                    rent.setPersonCount(rentJson.getLong("member_count"));
                }

                // A type-7 element replaces mOwnGroup instead of joining the list, so with several
                // type-7 elements the last one wins.
                if (rent.getRentType() == 7) {
                    info.mOwnGroup = rent;
                } else {

                    info.mRentDetailList.add(rent);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies optional keys onto the instance and its profile. "private_level" becomes the mobile
     * status, and "memberid" sets both the member id and the profile's user id. Each string in
     * "all_photos" becomes the key and url of one PictureData, appended without clearing the photo
     * list first.
     */
    public static void parseUser(JSONObject json, UserBasicInfo info) {
        try {
            if (!json.isNull("private_level")) {
                info.setMobileStatus(json.getInt("private_level"));
            }
            if (!json.isNull("download_url")) {
                info.setDownloadUrl(json.getString("download_url"));
            }
            if (!json.isNull("qq")) {
                info.mUserDetailData.setQq(json.getString("qq"));
            }
            if (!json.isNull("rent_status")) {
                info.mUserDetailData.setStatus(json.getInt("rent_status"));
            }
            if (!json.isNull("mobile")) {
                info.mUserDetailData.setPhone(json.getString("mobile"));
            }
            if (!json.isNull("gender")) {
                info.mUserDetailData.setSex(json.getInt("gender"));
            }
            if (!json.isNull("age")) {
                info.mUserDetailData.setAge(json.getInt("age"));
            }
            if (!json.isNull("constellation")) {
                info.mUserDetailData.setXingzuo(json.getInt("constellation"));
            }
            if (!json.isNull("share_url")) {
                info.mUserDetailData.setShareUrl(json.getString("share_url"));

            }
            if (!json.isNull("memberid")) {
                info.setMemberId(json.getString("memberid"));
                info.mUserDetailData.setUserId(json.getString("memberid"));

            }
            if (!json.isNull("all_photos")) {
                JSONArray picArray = json.getJSONArray("all_photos");
                for (int j = 0; j < picArray.length(); j++) {
                    PictureData mData = new PictureData();
                    mData.setKey(picArray.getString(j));
                    mData.setUrl(picArray.getString(j));
                    info.mUserDetailData.getPhotoList().add(mData);
                }
            }
            if (!json.isNull("siteid")) {
                info.mUserDetailData.setFromWhich(json.getInt("siteid"));
            }
            if (!json.isNull("avatar")) {
                info.mUserDetailData.setAvatar(json.getString("avatar"));
            }
            if (!json.isNull("sns_url")) {
                info.mUserDetailData.setSnsUrl(json.getString("sns_url"));
            }
            if (!json.isNull("nickname")) {
                info.mUserDetailData.setName(json.getString("nickname"));
            }
            if (!json.isNull("email")) {
                info.mUserDetailData.setEmail(json.getString("email"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects a top-level object with a "data" object and reads "chuzu", "qiuzu", "group" and then
     * "user". A new instance is always returned: if "data" is missing or the text is malformed it
     * stays empty, and a later failure leaves it partly filled.
     */
    public static UserBasicInfo parseJson(String data) {
        JSONObject json = null;
        UserBasicInfo info = new UserBasicInfo();
        try {
            json = new JSONObject(data).getJSONObject("data");
            info.getRentList().clear();
            // For
            // {"data":{"chuzu":[{"rent_id":"a","rent_type":5}],"group":[{"group_id":"g","user_id":"m","rent_type":7}]}},
            // the rent list ends up holding a, and the own group becomes g with user id m, headman
            // true and member true.
            if (!json.isNull("chuzu")) {
                JSONArray chuzuArray = json.getJSONArray("chuzu");
                parseRents(chuzuArray, info);
            }
            if (!json.isNull("qiuzu")) {
                JSONArray qiuzuArray = json.getJSONArray("qiuzu");
                parseRents(qiuzuArray, info);
            }
            if (!json.isNull("group")) {
                JSONArray groupArray = json.getJSONArray("group");
                parseRents(groupArray, info);
            }
            // The user is parsed last, so the member id is not set while the rent arrays are being
            // parsed.
            if (!json.isNull("user")) {
                JSONObject user = json.getJSONObject("user");
                parseUser(user, info);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Returns -1 until a value is copied in from AccessTokenKeeper.
     */
    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getAuthTime() {
        return authTime;
    }

    public void setAuthTime(long authTime) {
        this.authTime = authTime;
    }

    /**
     * Null until set by parseUser or loadPreferenceToMem; loadPreferenceToMem falls back to the
     * share_url string resource.
     */
    public String getDownloadUrl()
    {
        return downloadUrl;
    }
    public void setDownloadUrl(String downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }
    /**
     * An empty string here makes loadToMem and saveToDB skip their member-specific work.
     */
    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /**
     * Holds the reply's "private_level" value, which saveToDB stores under the "mobile_status"
     * preference.
     */
    public int getMobileStatus() {
        return mobileStatus;
    }

    public void setMobileStatus(int mobileStatus) {
        this.mobileStatus = mobileStatus;
    }

}
