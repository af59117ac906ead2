/*
 * Builds the app's server requests and sends them without waiting for a reply. Each static method
 * puts together a path under RoommateSettings.DEBUG_LEVEL_SERVER and a set of RequestParams, then
 * hands both to HttpUtils.get or HttpUtils.post with an HttpHandler. The values come from the
 * arguments, the shared user record in Data.getUserData(), saved preferences or the device. The
 * HttpHandler carries the caller's Handler, a success code, a failure code and a third integer, so
 * results reach the caller only as Handler messages and no method returns data. The class keeps no
 * state of its own; anything shared is read when the method is called, so methods that read the
 * user record need it set first.
 */
package com.draratia.android.roommate.net;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.draratia.android.common.util.StringUtils;
import com.draratia.android.roommate.DIConstServer;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.RoommateSettings;
import com.draratia.android.roommate.data.FilterData;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.data.MessageDetailData;
import com.draratia.android.roommate.data.PushKeeper;
import com.draratia.android.roommate.data.SnsUserInfo;
import com.draratia.android.roommate.data.UserBasicInfo;
import com.draratia.android.roommate.sns.AccessTokenKeeper;
import com.draratia.android.roommate.sns.LoginBase;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.utils.UserDataKeeper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Only static request builders with no fields, so each call stands alone and the order of calls
 * does not matter beyond the user record and preferences they read.
 */
public class HttpRequest {


    /***
     * 更新推荐条件.
     */
    public static void updateRecommendCondition(Handler mHandler, Context context) {
        // The whole update is gated on the PushKeeper count: at 50 or more nothing is sent, and
        // the handler gets no message at all.
        PushKeeper pushKeeper = new PushKeeper(context);
        if (pushKeeper.getTuijianCount() < 50) {
            try {
                final String path = RoommateSettings.DEBUG_LEVEL_SERVER +
                        "recommend4me/update/";

                // Reads the saved locations as JSON text and the price as a string that defaults
                // to "0"; both may be replaced below when the user has a hunt.
                String locations = UserDataKeeper.getSharedPre(context, "tuijian_loc", "");
                String price = UserDataKeeper.getSharedPre(context, "tuijian_price", "0");
                final JSONArray locarry;
                // TextUtils.isEmpty is true for null or "", so a missing preference becomes an
                // empty array; malformed JSON throws JSONException, which is caught below and
                // leaves the request unsent.
                if (!TextUtils.isEmpty(locations))
                    locarry = new JSONArray(locations);
                else
                    locarry = new JSONArray();

                ArrayList<LocationData> list = CommonUtil.parseLocations(locarry);
                //复制一份已保存的地点，用于判断求租地点是否已存在
                ArrayList<LocationData> tmpList = new ArrayList();
                tmpList.addAll(list);
                // Each hunt location not found in the snapshot is appended, and the price is
                // overwritten by the hunt price. For example, saved [A, B] and hunt [B, C] give
                // [A, B, C]. Because the check uses the snapshot rather than the growing list, a
                // location repeated inside the hunt list and missing from the snapshot is added
                // once per repeat.
                if (CommonUtil.hasHunt()) {
                    List<LocationData> huntList = Data.getUserData().getQiuzu().getLocationList();
                    for (LocationData locationData : huntList) {
                        if (!CommonUtil.containsInLocationList(locationData, tmpList)) {
                            list.add(locationData);
                        }
                    }
                    price = String.valueOf(Data.getUserData().getQiuzu().getPrice());
                }

                RequestParams params = new RequestParams();
                // These preferences are read through RoomMate.newContext, not the context
                // argument, so that static context must already be set.
                params.put("fresh", UserDataKeeper.getSharedPre(RoomMate.newContext,"tuijian_fresh","0"));
                params.put("price", price);
                // The stored long is divided by 1000 with integer division before sending. For
                // example, 1234567 becomes "1234", and the default 0 is sent as "0".
                params.put("last_update", String.valueOf(
                        UserDataKeeper.getSharedPre(RoomMate.newContext, "tuijian_time", 0l) / 1000
                ));
                if (list.size() >= 0)
                    params.put("locations", CommonUtil.getJsonArray(list).toString());
                else
                    params.put("locations", "");

                // Success is reported as 0 and failure as 1.
                HttpUtils.post(path, params, new HttpHandler(mHandler, 0, 1, 2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /***
     * 获取用户的群组列表
     *
     * @param handler
     * @param userId
     */
    public static void requestGroups(Handler handler, String userId) {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "group/joinlist/%s/";
        // String.format inserts userId into the %s slot, for example "7" gives
        // ".../group/joinlist/7/"; a null userId becomes the text "null".
        path = String.format(path, userId);

        HttpUtils.get(path, null, new HttpHandler(handler,
                4107, 4108,
                2));

    }


    /***
     * 用户注册：将用户的uid、token、用户类型及sns资料提交给后台
     *
     * @param mHandler
     */
    public static void register(Handler mHandler) {

        RequestParams params = new RequestParams();
        // Registration needs the user's account and log type, an access token from
        // AccessTokenKeeper, and SNS user info from LoginBase.loginUtil, so it can only run after
        // an SNS login has filled them.
        params.put("userid", Data.getUserData().getAccount());
        params.put("access_token", AccessTokenKeeper.readAccessToken().getToken());
        params.put("siteid", String.valueOf(Data.getUserData().getLogType()));

        SnsUserInfo userInfo = LoginBase.loginUtil.getUserInfo();
        params.put("avatar_lage", userInfo.getAvatar_large());
        params.put("birthday", userInfo.getBirthday());
        params.put("description", userInfo.getDescription());
        params.put("profile_image_url", userInfo.getProfile_image_url());
        params.put("xingzuo", userInfo.getXingzuo());
        // Numeric SNS counters and flags are sent as their String.valueOf text, since every
        // RequestParams value here is a string.
        params.put("favourites_count", String.valueOf(userInfo.getFavourites_count()));
        params.put("followers_count", String.valueOf(userInfo.getFollowers_count()));
        params.put("friends_count", String.valueOf(userInfo.getFriends_count()));
        params.put("gender", String.valueOf(userInfo.getGender()));
        params.put("username", userInfo.getUsername());
        params.put("usernick", userInfo.getUsernick());
        params.put("tags", userInfo.getTags());
        params.put("verified", String.valueOf(userInfo.getVerified()));
        params.put("refresh_token", userInfo.getRefresh_token());
        params.put("statuses_count", String.valueOf(userInfo.getStatuses_count()));


        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "register/";
        HttpUtils.post(path, params, new HttpHandler(mHandler,
                4, 5,
                2));
    }

    /***
     * 用户登录(提交uid和用户类型)
     * @param mHandler
     */
    public static void login(Handler mHandler) {
        String path;
        path = RoommateSettings.DEBUG_LEVEL_SERVER + "login/";

        RequestParams params = new RequestParams();
        // Unlike register, login sends only the account and site type; success is 261 and failure
        // is 262.
        params.put("userid", Data.getUserData().getAccount());
        params.put("siteid", String.valueOf(Data.getUserData().getLogType()));
        HttpUtils.post(path, params, new HttpHandler(mHandler,
                261, 262,
                2));
    }


    /***
     * 上传用户基本信息
     *
     * @param mHandler
     */
    public static void uploadUserBasic(Handler mHandler, RequestParams params) {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "allprofile/%s/";
        // getMemberId() fills the %s slot, so the member id is part of the URL rather than a
        // parameter.
        path = String.format(path, Data.getUserData().getMemberId());
        // uploadUserBasic, uploadUserRequired, upLoadPhotos and upLoadGroupPhotos all report
        // MSG_UPLOAD_INFO_SUCCESSED/MSG_UPLOAD_INFO_FAILED, so a handler shared by them cannot tell
        // them apart by code.
        HttpUtils.post(path, params, new HttpHandler(mHandler,
                DIConstServer.MSG_UPLOAD_INFO_SUCCESSED,
                DIConstServer.MSG_UPLOAD_INFO_FAILED,
                2));
    }


    /***
     * 上传用户必填信息
     *
     * @param mHander
     * @param params
     */
    public static void uploadUserRequired(Handler mHander, RequestParams params) {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "simpleprofile/%s/";
        // Posts to simpleprofile/ rather than allprofile/, but the handler codes are the same as
        // those of the other profile uploads.
        path = String.format(path, Data.getUserData().getMemberId());

        HttpUtils.post(path, params, new HttpHandler(mHander,
                DIConstServer.MSG_UPLOAD_INFO_SUCCESSED,
                DIConstServer.MSG_UPLOAD_INFO_FAILED,
                2));

    }

    /***
     * 完善资料时上传用户信息(头像、昵称、性别、手机、QQ)
     *
     * @param mHandler
     * @param params
     */
    public static void uploadUserInfo(Handler mHandler, RequestParams params) {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "allprofile/%s/";
        // Same allprofile/ path and the same codes as uploadUserBasic, so a handler cannot tell
        // which of the two calls finished.
        path = String.format(path, Data.getUserData().getMemberId());

        HttpUtils.post(path, params, new HttpHandler(mHandler,
                DIConstServer.MSG_UPLOAD_INFO_SUCCESSED,
                DIConstServer.MSG_UPLOAD_INFO_FAILED,
                2));
    }


    /**
     * 获取推荐列表
     *
     * @param handler
     * @param userId
     * @param start
     */
    public static void requestRecommend4Me(Handler handler, String userId, String start) {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "recommend4me/list/";
        RequestParams params = new RequestParams();
        // Asks for pages of 20 rows; start is passed through unchanged as the offset string.
        params.put("user", userId);
        params.put("start", start);
        params.put("rows", "20");
        HttpUtils.get(path, params, new HttpHandler(handler,
                14, 15,
                1));
    }

    /**
     * 发链接,拿数据(百科)
     *
     * @param handler
     * @param start
     */
    public static void requestBaiKe(Handler handler, String start) {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "baike/list/";

        RequestParams params = new RequestParams();
        params.put("start", start);
        params.put("rows", "20");
        // Uses the same 14/15 codes as requestRecommend4Me, so one handler receiving both must
        // tell them apart by something other than the code.
        HttpUtils.get(path, params, new HttpHandler(handler,
                14, 15,
                1));
    }


    /***
     * 获取消息列表
     * @param handler
     * @param rentId
     * @param count
     * @param type
     * @param rows
     */
    public static void requestMessageListData(Handler handler, String rentId, String count, int type, String rows) {
        String path;
        // type chooses the endpoint: 5 gives chuzumsgs/, 6 gives qiuzumsgs/, 7 gives
        // group/msg/list/{rentId}/, and any other value gives group/info/msglist/{rentId}/.
        switch (type) {
            case 5:
                path = RoommateSettings.DEBUG_LEVEL_SERVER + "chuzumsgs/";
                break;
            case 6:
                path = RoommateSettings.DEBUG_LEVEL_SERVER + "qiuzumsgs/";
                break;
            case 7:
                path = RoommateSettings.DEBUG_LEVEL_SERVER + "group/msg/list/" + rentId + "/";
                break;
            default:
                path = RoommateSettings.DEBUG_LEVEL_SERVER + "group/info/msglist/" + rentId + "/";
                break;
        }

        RequestParams params = new RequestParams();
        // For type 7 the id travels only in the path. Every other type, including the default,
        // also sends it as "rent". For example, type 7 with rentId "42" and count "0" requests
        // .../group/msg/list/42/ with only start=0 and rows.
        if (type != 7) {
            params.put("rent", rentId);
        }
        params.put("start", count);
        params.put("rows", rows);

        HttpUtils.get(path, params, new HttpHandler(handler,
                1,
                2,
                4));
    }


    /***
     * 排序，过滤后重新加载RentList
     *
     * @param mHandler
     * @param filterData
     */
    public static void requestRentListData(Handler mHandler, FilterData filterData) {
        RequestParams params = new RequestParams();
        // Reads the member id from the user record without a null check, so a user record must be
        // set before filtering.
        params.put("memberid", String.valueOf(Data.getUserData().getMemberId()));
        params.put("sort", String.valueOf(filterData.getSort()));
        params.put("lat", String.valueOf(filterData.getLocation().getLat()));
        params.put("lng", String.valueOf(filterData.getLocation().getLon()));
        params.put("rent_type", String.valueOf(filterData.getWantType()));
        params.put("gender", String.valueOf(filterData.getGender()));
        params.put("pl", String.valueOf(filterData.getPriceLower()));
        int price_upper = filterData.getPriceUpper();
        // An upper price of exactly 2500 is sent as 0 and any other value is sent as is. For
        // example, 2500 gives pu=0 and 2400 gives pu=2400.
        if (price_upper == 2500) price_upper = 0;
        params.put("pu", String.valueOf(price_upper));
        // The filter's offset becomes start, so paging is done by changing the offset on the same
        // FilterData and calling again.
        params.put("start", String.valueOf(filterData.getOffset()));
        params.put("d", String.valueOf(filterData.getDistance()));

        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "search/";
        HttpUtils.get(path, params, new HttpHandler(mHandler,
                257, 258,
                2));

    }

    /***
     * 删除用户
     * @param mHandler
     */
    public static void deleteUserInfo(Handler mHandler) {
        UserBasicInfo userBasicInfo = Data.getUserData();

        // With no user record nothing is sent and the handler receives no message.
        if (userBasicInfo != null) {
            RequestParams params = new RequestParams();
            params.put("memberid", String.valueOf(userBasicInfo.getMemberId()));
            String path = RoommateSettings.DEBUG_LEVEL_SERVER + "delete_user";
            HttpUtils.get(path, params, new HttpHandler(mHandler, 1,
                    2, 1));
        }
    }

    /***
     * Aotuerender search
     *
     * @param mHandler
     * @param city
     * @param keyword
     * @param type
     */
    public static void search(Handler mHandler, String city, String keyword, int type) {

        // An empty city or keyword returns silently, without a request or a handler message.
        if (StringUtils.isEmpty(city) || StringUtils.isEmpty(keyword)) {
            return;
        }

        // A trailing "市" is dropped, so "北京市" is sent as "北京".
        if (city.endsWith("市")) {
            city = city.substring(0, city.length() - 1);
        }

        // The suffix added here has no format specifiers, so city, keyword and type reach the
        // server only through the parameters below.
        String path = String.format(RoommateSettings.DEBUG_LEVEL_SERVER + "suggestion/search.fcgi", city, keyword, type);
        RequestParams params = new RequestParams();
        params.put("count", String.valueOf(10));
        params.put("ch", "Fang");
        params.put("format", "json");
        params.put("callback", "");
        params.put("city", city);
        params.put("q", keyword);
        params.put("stype", String.valueOf(type));
        // Success and failure are both 4099, which is also the success code of requestUserInfo, so
        // the message code alone does not show the outcome.
        HttpUtils.get(path, params, new HttpHandler(mHandler, 4099,
                4099,
                3));

    }

    /***
     * 发问卷调查问题
     *
     * @param handler      Hander
     * @param selfRoommate 发送人id
     * @param towerMaid    接收人id
     * @param arrayList    issuearray
     */
    public static void sendQuest(Handler handler, String selfRoommate, String towerMaid, ArrayList<Integer> arrayList) {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "q2a/question/";
        RequestParams params = new RequestParams();
        params.put("from_user", selfRoommate);
        params.put("to_user", towerMaid);
        // ArrayList.toString renders the ids as bracketed, comma-separated text. For example, [1,
        // 2, 3] is sent as "[1, 2, 3]".
        params.put("questions", arrayList.toString());
        HttpUtils.post(path, params, new HttpHandler(handler,
                33,
                34,
                2));
    }

    /***
     * 回复问卷调查
     *
     * @param handler handler
     * @param questId questionid
     * @param ansStr  answer
     */
    public static void sendAnswer(Handler handler, String questId, String ansStr) {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "q2a/answer/";
        RequestParams params = new RequestParams();
        params.put("question", questId);
        params.put("answer", ansStr);
        // Success is 5 and failure is 6, the same pair reportUs uses.
        HttpUtils.post(path, params, new HttpHandler(handler,
                5,
                6,
                2));
    }

    /***
     * 发送信息
     *
     * @param handler        handler
     * @param messageDetailData bean
     * @param type         type
     */
    public static void sendMessage(Handler handler, MessageDetailData messageDetailData, int type, String rid) {
        String path = "";

        // Uses the same type numbers as requestMessageListData: 5 for chuzu, 6 for qiuzu and 7 for
        // groups, but these are create endpoints rather than list endpoints.
        switch (type) {
            case 6:
                path = RoommateSettings.DEBUG_LEVEL_SERVER + "qiuzumsg/";
                break;
            case 5:
                path = RoommateSettings.DEBUG_LEVEL_SERVER + "chuzumsg/";
                break;
            case 7:
                path = RoommateSettings.DEBUG_LEVEL_SERVER + "group/msg/create/";
                break;
        }

        RequestParams params = new RequestParams();
        params.put("user", "" + Data.getUserData().getMemberId());
        // The same rid is sent as "group" for type 7 and as "rent" for the other types, so the
        // caller passes a group id or a rent id to match the type.
        if (type != 7) {
            params.put("rent", rid);
        } else {
            params.put("group", rid);
        }
        params.put("content", messageDetailData.getContent());
        params.put("recording_key", messageDetailData.getRecording());
        // The recording length is always sent, even when the message has no recording, as its
        // String.valueOf text.
        params.put("recording_len", String.valueOf(messageDetailData.getRecording_len()));

        // Success and failure share code 3.
        HttpUtils.post(path, params, new HttpHandler(handler,
                3,
                3,
                2));
    }

    /***
     * 上传照片
     *
     * @param mHandler
     * @param params
     */
    public static void upLoadPhotos(Handler mHandler, RequestParams params) {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "photos/";
        // Photos are posted to photos/ with no id in the path, so whatever identifies the owner
        // must already be in params.
        HttpUtils.post(path, params, new HttpHandler(mHandler,
                DIConstServer.MSG_UPLOAD_INFO_SUCCESSED, DIConstServer.MSG_UPLOAD_INFO_FAILED,
                2));
    }

	public static void upLoadGroupPhotos(Handler mHandler,RequestParams params){
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "group/photo/";
        // Group photos go to group/photo/, and updateGroup also reports these same upload codes.
        HttpUtils.post(path,params,new HttpHandler(mHandler, DIConstServer.MSG_UPLOAD_INFO_SUCCESSED,
                DIConstServer.MSG_UPLOAD_INFO_FAILED, 2));
	}

    /***
     * 根据type查询message/collect/views/diff
     *
     * @param mHandler 句柄
     * @param start 起始
     * @param type  type
     * @param context 上下文
     */
    public static void requestDiffListData(Handler mHandler, int start, int type, Context context) {
        // Calls HttpUtils.cancelRequset with the context before starting a new load. Only types 1
        // and 2 are then tied to that context through getWithContext; types 3 and 4 use plain get.
        HttpUtils.cancelRequset(context);

        String path = RoommateSettings.DEBUG_LEVEL_SERVER;
        RequestParams params = new RequestParams();
        // The user record is used below without a null check, so it must be set when this is
        // called.
        UserBasicInfo userBasicInfo = Data.getUserData();
        // Type 1 sends "user" to q2a/msglist/ with codes 11/12. Type 2 sends "to_user" to invites/
        // with 7/8. Type 3 sends "to_user" to views/ with 3/4. Type 4 sends "to_user" to collects/
        // with 1/2. Any other type sends nothing.
        switch (type) {
            case 1:
                path = path + "q2a/msglist/";
                params.put("user", String.valueOf(userBasicInfo.getMemberId()));
                params.put("start", String.valueOf(start));
                HttpUtils.getWithContext(context, path, params, new HttpHandler(mHandler,
                        11,
                        12,
                        1));
                break;
            case 2:
                path = path + "invites/";
                params.put("to_user", String.valueOf(userBasicInfo.getMemberId()));
                params.put("start", String.valueOf(start));
                HttpUtils.getWithContext(context, path, params, new HttpHandler(mHandler,
                        7,
                        8,
                        1));
                break;
            case 3:
                path = path + "views/";
                params.put("to_user", String.valueOf(userBasicInfo.getMemberId()));
                params.put("start", String.valueOf(start));
                HttpUtils.get(path, params, new HttpHandler(mHandler,
                        3,
                        4,
                        1));
                break;
            case 4:
                path = path + "collects/";
                params.put("to_user", String.valueOf(userBasicInfo.getMemberId()));
                params.put("start", String.valueOf(start));
                HttpUtils.get(path, params, new HttpHandler(mHandler,
                        1,
                        2,
                        1));
                break;
        }

    }

    /***
     * 我的反馈数据
     * @param mHandler
     * @param context
     */
    public static void requestFeedBackData(Handler mHandler, Context context) {

        // The path is fixed, and no member id is sent; only the device id and app name identify
        // the request.
        String path =  RoommateSettings.DEBUG_LEVEL_SERVER + "feedback/1/list";
        UserBasicInfo userBasicInfo = Data.getUserData();
        if (userBasicInfo != null) {

            RequestParams params = new RequestParams();

            // The device id comes from TelephonyManager.getDeviceId, which Android serves only
            // when the app holds phone-state permission.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            params.put("uuid", imei);
            params.put("app_name", "找室友");
            HttpUtils.post(path, params, new HttpHandler(mHandler,
                    1,
                    2,
                    2));
        }
    }

    /***
     * get Collect data
     *
     * @param mHandler
     * @param offset   start
     */
    public static void requestMyCollectData(Handler mHandler, int offset) {
        // Hits the same collects/ path as type 4 of requestDiffListData, but filters by
        // "from_user" instead of "to_user" and reports 3/4.
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "collects/";
        UserBasicInfo userBasicInfo = Data.getUserData();
        if (userBasicInfo != null) {
            RequestParams params = new RequestParams();
            params.put("from_user", String.valueOf(userBasicInfo.getMemberId()));
            params.put("start", String.valueOf(offset));
            HttpUtils.get(path, params, new HttpHandler(mHandler,
                    3,
                    4,
                    2));
        }
    }

    /***
     * 添加收藏，type为0时不带rent_id，为4时to_user为空
     *
     * @param handler
     * @param type
     * @param params
     */
    public static void addCollect(Handler handler, int type, String... params) {

        RequestParams mParams = new RequestParams();
        // The varargs are read by position: params[0] is from_user, params[1] is to_user and
        // params[2] is rent_id. Type 0 needs two values, and types 1 to 4 need three. Type 4 skips
        // params[1] but still reads params[2], so calling addCollect(h, 4, "7", "x", "9") sends
        // from_user 7, an empty to_user and rent_id 9. Too few values throws
        // ArrayIndexOutOfBoundsException. A type outside 0 to 4 posts with no fields.
        switch (type) {
            case 0:
                mParams.put("type", "" + type);
                mParams.put("from_user", params[0]);
                mParams.put("to_user", params[1]);
                break;
            case 1:
                mParams.put("type", "" + type);
                mParams.put("from_user", params[0]);
                mParams.put("to_user", params[1]);
                mParams.put("rent_id", params[2]);
                break;
            case 2:
                mParams.put("type", "" + type);
                mParams.put("from_user", params[0]);
                mParams.put("to_user", params[1]);
                mParams.put("rent_id", params[2]);
                break;
            case 3:
                mParams.put("type", "" + type);
                mParams.put("from_user", params[0]);
                mParams.put("to_user", params[1]);
                mParams.put("rent_id", params[2]);
                break;
            case 4:
                mParams.put("type", "" + type);
                mParams.put("from_user", params[0]);
                mParams.put("to_user", "");
                mParams.put("rent_id", params[2]);
                break;
        }

        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "collect/";
        HttpUtils.post(path, mParams, new HttpHandler(handler,
                12,
                13,
                2));
    }

    /***
     * 删除Collect
     *
     * @param handler
     * @param params
     */
    public static void cancelCollect(Handler handler, String params) {
        RequestParams mParams = new RequestParams();
        mParams.put("action", "delete");
        // The id is put into the path, so "15" gives collect/15/; the delete is sent as a POST
        // carrying action=delete.
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "collect/" + params + "/";
        HttpUtils.post(path, mParams, new HttpHandler(handler,
                16,
                17,
                2));
    }

    /***
     * 将成员移出群组
     */
    public static void kickOutMember(Handler handler, String groupId, long userId){
        RequestParams mParams = new RequestParams();
        mParams.put("group_id",groupId);
        mParams.put("user_id",String.valueOf(userId));
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "group/kickout/";
        // Sent as a GET with codes 16/17, the same codes cancelCollect uses.
        HttpUtils.get(path,mParams,new HttpHandler(handler,
                16,
                17,
                1));
    }



    public static void getSetting(Handler mHandler) {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "config/";
        RequestParams params = new RequestParams();
        // Reads the member id without a null check, unlike addSetting, which posts to the same
        // config/ path.
        params.put("user", String.valueOf(Data.getUserData().getMemberId()));

        HttpUtils.get(path, params, new HttpHandler(mHandler,
                3,
                4,
                1));
    }


    /***
     * 提交推送和推荐设置
     *
     * @param mHandler
     * @param can_inform
     * @param can_tuijian
     */

    public static void addSetting(Handler mHandler, int can_inform,int can_tuijian) {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "config/";
        UserBasicInfo userBasicInfo = Data.getUserData();
        if (userBasicInfo != null) {
            RequestParams params = new RequestParams();
            params.put("user", String.valueOf(userBasicInfo.getMemberId()));
            // The two int flags are sent as their decimal text under "push_level" and
            // "recommend4me".
            params.put("push_level",String.valueOf(can_inform));
            params.put("recommend4me",String.valueOf(can_tuijian));
            HttpUtils.post(path, params, new HttpHandler(mHandler,
                    1,
                    2,
                    2));
        }
    }

    /***
     * 举报
     *
     * @param mHandler handler
     */
    public static void reportUs(Handler mHandler, String to_user) {

        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "common/complains/";
        UserBasicInfo userBasicInfo = Data.getUserData();
        if (userBasicInfo != null) {
            RequestParams params = new RequestParams();
            params.put("from_user", String.valueOf(userBasicInfo.getMemberId()));
            // String.valueOf on a String returns it unchanged, except that a null to_user becomes
            // the text "null".
            params.put("to_user",String.valueOf(to_user));
            params.put("app","iwanty");
            HttpUtils.get(path, params, new HttpHandler(mHandler,
                    5,
                    6,
                    1));
        }
    }

    /***
     * 用户提交 baseFeedBac
     *
     * @param mHandler
     * @param feedbackContent
     * @param context
     */
    public static void submitFeedBack(Handler mHandler, String feedbackContent,Context context) {
        String path =  RoommateSettings.DEBUG_LEVEL_SERVER + "feedback/1/submit/";
        UserBasicInfo userBasicInfo = Data.getUserData();
        if (userBasicInfo != null) {
            RequestParams params = new RequestParams();
            params.put("memberid", String.valueOf(userBasicInfo.getMemberId()));
            // The nested user object must be non-null, because its name is read here without a
            // check.
            params.put("user_name", userBasicInfo.getUser().getName());
            params.put("subject", "找室友");
            params.put("user_agent","andriod " + android.os.Build.VERSION.RELEASE);
            // The version name is read through the given context, so the context must belong to
            // the running app.
            params.put("referer", "Roommate " + RoomMate.getVersionName(context));

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            params.put("uuid", imei);
            // The contact field is added only when a phone number exists; otherwise the server
            // receives no contact key.
            if (userBasicInfo.getUser().getPhone() != null)
                params.put("contact", userBasicInfo.getUser().getPhone());
            params.put("question", feedbackContent);
            params.put("debug", "true");
            params.put("mb_sys",RoomMate.getAppSdk());
            HttpUtils.post(path, params, new HttpHandler(mHandler,
                    3,
                    4,
                    2));

        }
    }

    /***
     * 主动推荐我的
     * @param handler
     */
    public static void requestNRViewMe(Handler handler, long interval) {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "pull/view/";
        CommonUtil.log(CommonUtil._FUNC_() + path);
        RequestParams params = new RequestParams();
        params.put("user", String.valueOf(Data.getUserData().getMemberId()));
        params.put("interval", String.valueOf(interval));
        // Codes 1003/1004 differ from those of requestRMyMsg (1001/1002) and requestNRBaike
        // (1005/1006), so one handler can receive all three polls and tell them apart.
        HttpUtils.get(path, params, new HttpHandler(handler,
                1003,
                1004,
                1));
    }


    /**
     * 主动推荐系统消息
     *
     * @param handler
     * @param interval 时间间隔
     */
    public static void requestRMyMsg(final Handler handler, long interval) {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "pull/notify/";
        CommonUtil.log(CommonUtil._FUNC_() + path);
        RequestParams params = new RequestParams();
        // interval is sent as its decimal text next to the member id, which is read without a null
        // check.
        params.put("user", String.valueOf(Data.getUserData().getMemberId()));
        params.put("interval", String.valueOf(interval));

        HttpUtils.get(path, params, new HttpHandler(handler,
                1001,
                1002,
                1));
    }

    public static void requestNRBaike(Handler handler, long interval) {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "pull/baike/";
        RequestParams params
                = new RequestParams();
        // This is the only poll that sends no user; only the interval goes to the server.
        params.put("interval", String.valueOf(interval));

        HttpUtils.get(path, params, new HttpHandler(handler,
                1005,
                1006,
                1));
    }

    /**
     * 获取用户主页信息
     *
     * @param handler
     * @param userId
     */
    public static void requestUserInfo(Handler handler, String userId) {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "home/%s/";
        path = String.format(path, userId);

        // Passes null params, so the user id travels only in the formatted path; success is 4099,
        // the same code search uses.
        HttpUtils.get(path, null, new HttpHandler(handler,
                4099,
                4100,
                2));
    }


    /***
     * 更新rent信息
     *
     * @param mHandler
     * @param params
     */
    public static void updateRentInfo(String path, Handler mHandler, RequestParams params) {
        // The caller supplies the full URL, so DEBUG_LEVEL_SERVER is not prefixed here; success is
        // 0 and failure is 1.
        HttpUtils.post(path, params, new HttpHandler(mHandler,
                0, 1,
                2));
    }

    /***
     * 发布或修改出租信息, path 为完整地址
     *
     * @param path
     * @param mHandler
     * @param params
     */
    public static void updateChuzuInfo(String path, Handler mHandler, RequestParams params) {
        // updateChuzuInfo and updateQiuzuInfo are the same apart from their names: both post to
        // the caller's full URL with codes 1/2.
        HttpUtils.post(path, params, new HttpHandler(mHandler,
                1, 2,
                2));
    }

    /***
     * 发布或修改求租信息, path 为完整地址
     *
     * @param path
     * @param mHandler
     * @param params
     */
    public static void updateQiuzuInfo(String path, Handler mHandler, RequestParams params) {
        HttpUtils.post(path, params, new HttpHandler(mHandler,
                1, 2,
                2));
    }

    public static void updateLocations(Handler mHandler,List<LocationData> locationsList,String rid){
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "locs/";

        RequestParams params = new RequestParams();
        // The locations are turned into text by CommonUtil.getLocationsStr, not by the
        // getJsonArray call that updateRecommendCondition uses.
        params.put("locations",CommonUtil.getLocationsStr(locationsList));
        params.put("rent_id",rid);
        HttpUtils.post(path,params,new HttpHandler(mHandler, 1,
                2,2));

    }

    public static void sendInvatation(Handler handler, RequestParams params, int success, int failed) {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "invite/";
        // The only request whose success and failure codes come from the caller, so callers can
        // give each invitation its own codes.
        HttpUtils.post(path, params, new HttpHandler(handler,
                success, failed,
                2));
    }

    public static void delRent(Handler mHandler, String type, String rentId) {
        StringBuffer path = new StringBuffer(RoommateSettings.DEBUG_LEVEL_SERVER);
        // type is added directly before rentId, so it must carry its own trailing slash. For
        // example, "chuzu/" and "9" give ".../chuzu/9/".
        path.append(type).append(rentId).append("/");

        RequestParams params = new RequestParams();
        params.put("action", "delete");
        HttpUtils.post(path.toString(), params, new HttpHandler(mHandler,
                4105, 4106,
                1));
    }

	public static void delGroup(Handler mHandler, String rid) {
        RequestParams params = new RequestParams();
        // rid fills the %s slot, for example "3" gives group/delete/3/. The params are empty, and
        // the delete codes 4105/4106 are shared with delRent and delDemandInfo.
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + String.format("group/delete/%s/", rid);
        HttpUtils.post(path.toString(), params, new HttpHandler(mHandler,
                4105, 4106,
                1));
    }

    /**
     * 删除求租/出租信息, 与 delRent 相同: type 带结尾斜杠, 如 "qiuzu/" 和 "42" 得到 "qiuzu/42/"。
     */
    public static void delDemandInfo(Handler mHandler, String type, String rentId) {
        StringBuffer path = new StringBuffer(RoommateSettings.DEBUG_LEVEL_SERVER);
        path.append(type).append(rentId).append("/");

        RequestParams params = new RequestParams();
        params.put("action", "delete");
        HttpUtils.post(path.toString(), params, new HttpHandler(mHandler,
                4105, 4106,
                1));
    }

    /**
     * 创建或修改小组, path 为完整地址(group/create/ 或 group/edit/{id}/)
     */
    public static void updateGroup(Handler mHandler, RequestParams params, String path) {
        // Reports the same upload codes as the profile and photo uploads, so a handler shared with
        // them sees the same codes for a group save.
        HttpUtils.post(path, params, new HttpHandler(mHandler,
                DIConstServer.MSG_UPLOAD_INFO_SUCCESSED, DIConstServer.MSG_UPLOAD_INFO_FAILED,
                2));
    }

    /*
     *请求日志上报
     */
    public static void doReport(Handler mHandler) {
        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "do_report/";
        // A GET with no parameters; the handler receives 3 on success and 4 on failure.
        HttpUtils.get(path, null, new HttpHandler(mHandler, 3,
                4, 1));
    }


    /***
     * 上报日志
     * @param mHandler
     * @param logList
     */
    public static void report(Handler mHandler, List<String> logList) {

        String path = RoommateSettings.DEBUG_LEVEL_SERVER + "report/";
        RequestParams requestParams = new RequestParams();
        // The log lines are joined into one "data" value by CommonUtil.getLogStr; success is 1 and
        // failure is 2.
        requestParams.put("data", CommonUtil.getLogStr(logList));

        HttpUtils.post(path, requestParams, new HttpHandler(mHandler,
                1, 2,
                1));
    }


}
