/*
 * Holds the shared vocabulary between the app and its server: integer result, type and handler
 * codes, request and preference key strings, and URL pieces that are joined or filled with
 * String.format. Every field of an interface is implicitly public static final, so these are
 * compile-time constants that an implementing class can use unqualified. Numeric codes are unique
 * only within their own group, and several names share one value, so a switch or map keyed on them
 * should draw from a single group.
 */
package com.draratia.android.roommate;

public interface DIConstServer {
	 
	public static final String APPTYPE = "iwanty";
	public static final String SITEID = "siteid";
	public static final String applicationName = "roommate";
	// 错误码声明
	public static final int RET_OK = 0;
	/**
	 * RET_LOGIN_OUT_EXPIRE is 1004, which NR_VIEW_ME_FAILED also uses; two int constants with one
	 * value cannot both be case labels in the same switch.
	 */
	public static final int RET_LOGIN_OUT_EXPIRE = 1004;

	/**
	 * Bit masks: RT_HUNT_FILTER is bit 6, RT_RENT_FILTER is bits 3, 4 and 5 (0x38), and
	 * RT_GROUP_FILTER is bit 7, so the three do not overlap and can be combined with | and tested
	 * with &.
	 */
	public static final int RT_HUNT_FILTER = 0x40;
	public static final int RT_RENT_FILTER = 0x38;
	public static final int RT_GROUP_FILTER = 0x80;
	/**
	 * Shifts bind tighter than |, so this is 0x80|0x40|0x20|0x10|0x4|0x2 = 0xF6 (246); it holds
	 * the hunt and group bits whole but only bits 4 and 5 of RT_RENT_FILTER, so RT_NOLIMIT_FILTER
	 * & RT_RENT_FILTER is 0x30.
	 */
	public static final int RT_NOLIMIT_FILTER = (0x1 << 7) | (0x1 << 6) | (0x1 << 5)
			| (0x1 << 4) | (0x1 << 2) | 0x1 << 1;

	/**
	 * Handler result codes in decimal; R_MY_MSG_SUC shares 1001 with ACCOUT_NOT_EXIST, and
	 * NR_VIEW_ME_FAILED shares 1004 with RET_LOGIN_OUT_EXPIRE, so a receiver cannot tell those
	 * pairs apart by value alone.
	 */
	public static final int R_MY_MSG_SUC = 1001;
	public static final int R_MY_MSG_FAILED = 1002;
	public static final int NR_VIEW_ME_SUC = 1003;
	public static final int NR_VIEW_ME_FAILED = 1004;

	public static final int NR_BAIKE_SUC = 1005;
	public static final int NR_BAIKE_FAILED = 1006;
	public static final int ACCOUT_EXIST_OUT_INFO = 1008;
	public static final int ACCOUT_NOT_EXIST = 1001;

	/**
	 * Delete-result codes are 1101, 1301 and 1501; XIAOZU_MSG_DELETE and XIAOZU_DELETE_RET are
	 * both 1501 and so compare equal wherever either is used.
	 */
	public static final int QIUZU_DELETE_RET = 1101;

	public static final int XIAOZU_MSG_DELETE = 1501;
	public static final int XIAOZU_DELETE_RET = 1501;

	public static final int CHUZU_DELETE_RET = 1301;

	/**
	 * Gender codes, with 0 as the unset value.
	 */
	public static final int GENDER_UNKNOWN = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;
	/**
	 * Durations in seconds: DAY is 86400, HOUR 3600 and MINUTE 60; Data declares same-named
	 * constants in milliseconds, so mixing the two classes is off by a factor of 1000.
	 */
	public static final int DAY = 60 * 60 * 24;
	public static final int HOUR = 60 * 60;
	public static final int MINUTE = 60;

	public static final int ROWS = 20;
	/**
	 * Direction codes between hunt and rent: 0 for hunt-to-hunt, 1 for hunt-to-rent, 2 for
	 * rent-to-hunt.
	 */
	public static final int RENT2HUNT_VALUE = 2;
	public static final int HUNT2HUNT_VALUE = 0;
	public static final int HUNT2RENT_VALUE = 1;

	/**
	 * USER_TYPE_NONE is -1, outside the 0 to 2 range of the real user types, so it cannot collide
	 * with them.
	 */
	public static final int USER_TYPE_QIUZU = 0;
	public static final int USER_TYPE_CHUZU = 1;
	public static final int USER_TYPE_ALL = 2;
	public static final int USER_TYPE_NONE = -1;

	public static final int TYPE_QUEST = 0;
	public static final int TYPE_ANSWER = 1;
	public static final int TYPE_INVITE = 7;
	public static final int TYPE_COLLECT_ME = 8;

	/**
	 * Collection targets are numbered 0 to 4; COLLECT_QIUZU is 1 while RENT_TYPE_QIUZU is 6, so
	 * the two numbering schemes are not interchangeable.
	 */
	public static final int COLLECT_USER = 0;
	public static final int COLLECT_QIUZU = 1;
	public static final int COLLECT_CHUZU = 2;
	public static final int COLLECT_XIAOZU = 3;
	public static final int COLLECT_ZHUAQU = 4;

	public static final int TYPE_VIEW_ME = 9;

	public static final int TYPE_WENDA = 10;
	public static final int TYPE_SYSTEM = 11;
	public static final int TYPE_BAIKE = 12;

	public static final int TYPE_RECOMMEND = 13;
	/**
	 * TYPE_MY_*_BOARD and TYPE_MY_JOIN_* reuse 1 to 6 and DIFF_* below reuse 1 to 5, overlapping
	 * TYPE_ANSWER, so each group must be compared only against its own members.
	 */
	public static final int TYPE_MY_QIUZU_BOARD = 1;
	public static final int TYPE_MY_CHUZU_BOARD = 2;
	public static final int TYPE_MY_GROUP_BOARD = 3;
	public static final int TYPE_MY_JOIN_QIUZU = 4;
	public static final int TYPE_MY_JOIN_CHUZU = 5;
	public static final int TYPE_MY_JOIN_XIAOZU = 6;
	public static final int DIFF_TYPE_WENDA = 1;
	public static final int DIFF_TYPE_INVITE = 2;
	public static final int DIFF_TYPE_VIEW_ME = 3;
	public static final int DIFF_TYPE_COLLECT_ME = 4;
	public static final int DIFF_GROUP_MEMBER = 5;

	public static final int MOBILE_SHOW = 0;
	public static final int MOBILE_HIDE = 3;

	/**
	 * Demand status uses 0 for yes and 1 for no, the reverse of NEEDREPORT and STATUS_CHECKED,
	 * where 1 is the positive case.
	 */
	public static final int DEMAIND_STATUS_YES = 0;
	public static final int DEMAIND_STATUS_NO = 1;

	/**
	 * DISTANCE_NOLIMIT is a finite 30000 rather than a negative sentinel, so it orders above the
	 * other three steps in numeric comparisons.
	 */
	public static final int DISTANCE500 = 500;
	public static final int DISTANCE1000 = 1000;
	public static final int DISTANCE3000 = 3000;
	public static final int DISTANCE_NOLIMIT = 30000;

	/**
	 * Search outcomes: 0 for success and 1 to 5 for distinct failures, so among these constants
	 * every nonzero state is a failure.
	 */
	public static final int SEARCH_STATE_SUCCEED = 0x000;
	public static final int SEARCH_STATE_ERROR_DATA = 0x001;
	public static final int SEARCH_STATE_ERROR_TIMEOUT = 0x002;
	public static final int SEARCH_STATE_ERROR_NETWORK_EXCPTION = 0x003;
	public static final int SEARCH_STATE_ERROR_NETWORK_QUIT = 0x004;
	public static final int SEARCH_STATE_ERROR_OTHER = 0x005;

	public static final int NEEDREPORT = 1;
	public static final int NO_NEEDREPORT = 0;

	public static final String ISDEBUG = "false";
	public static final String ISNOTDEBUG = "true";
	public static final String SUBMITFEEDBACK = "http://api.rentals.example/feedback/1/submit/";
	/**
	 * Scheme prefix that starts every host and image URL below; serverFullPath and imageServerPath
	 * are only this prefix, so each image URL spells out its host right after it.
	 */
	public static final String HOMEURL = "http://";

	/**
	 * Host roots without a trailing slash; SEARCH_URL and the *_SERVER bases append paths that
	 * begin with a slash.
	 */
	public static final String ONLINE_HOST = HOMEURL + "mapi.rentals.example";
	public static final String TEST_HOST = HOMEURL + "mapi.rentals-test.example";
	public static final String DEV_HOST = HOMEURL + "devmapi.rentals-dev.example";

	public static final String SEARCH_URL = ONLINE_HOST
			+ "/suggestion/search.fcgi";

	/**
	 * Versioned API bases, each ending in a slash, while relative endpoints such as CHUZU,
	 * SNS_CHECK or UPDATE_CONFIG have no leading slash, so base plus endpoint gives exactly one
	 * separator; only DEV_SERVER adds an explicit port before the path.
	 */
	public static final String ONLINE_SERVER = ONLINE_HOST + "/v2r6b3/";
	public static final String TEST_SERVER = TEST_HOST + "/v2r6b3/";
	public static final String DEV_SERVER = DEV_HOST + ":4321/v2r6b3/";
	public static final String SERVER_UPLOAD_IMAGE_PATH = "http://client.mediastore.example/upload";
	/**
	 * Format template for the Baidu static map taking four %s in order: center, width, height and
	 * markers; zoom and marker style are fixed in the string.
	 */
	public static final String BAIDU_STATIC_MAP_API = "http://api.map.baidu.com/staticimage?center=%s&width=%s&height=%s&zoom=16&markers=%s&markerStyles=L,C,68B600";
	public static final String AUDIO_SERVER = "http://client.mediastore.example/uploadmedia";
	public static final String serverFullPath = HOMEURL;
	public static final String imageServerPath = HOMEURL;
	/**
	 * PIC_PREFIX plus an image key, a slash and PIC_SUFFIX_600 or PIC_SUFFIX_800 gives the same
	 * string as formatting IMAGE_URL or IMAGE_URL800 with that key.
	 */
	public static final String PIC_SUFFIX_120 = "120x90.jpg";
	public static final String PIC_SUFFIX_600 = "600x600.jpg";
	public static final String PIC_SUFFIX_800 = "800x800.jpg";
	public static final String PIC_PREFIX = imageServerPath
			+ "client.mediastore.example/display/";
	/**
	 * Each of these takes one %s, the image key, placed between the display path and a fixed size;
	 * formatting ICON_IMAGE_URL with key k gives the display path, then k, then /160x160c.jpg.
	 */
	public static final String ICON_IMAGE_URL = imageServerPath
			+ "client.mediastore.example/display/%s/160x160c.jpg";
	public static final String RECTANGLE_IMAGE_URL = imageServerPath
			+ "client.mediastore.example/display/%s/160x120.jpg";
	public static final String IMAGE_URL = imageServerPath
			+ "client.mediastore.example/display/%s/600x600.jpg";
	public static final String IMAGE_URL800 = imageServerPath
			+ "client.mediastore.example/display/%s/800x800.jpg";
	/**
	 * Audio counterpart: the key fills %s under the download path and .mp3 follows it.
	 */
	public static final String RECORDEING_URL = imageServerPath
			+ "client.mediastore.example/download/%s.mp3";
	public static final String USERNAME = "username";
	public static final String USERICON = "userIcon.png";
	public static final String TENCENT = "QQ";
	public static final String TENCENTS = "qq";
	public static final String PARAMAPP = "app";

	/**
	 * Endpoint fragments ending in / are path segments for a *_SERVER base, while bare names such
	 * as REPORT, ADDPIC or COMPLAINS have no trailing slash, so another segment cannot follow them
	 * without adding one.
	 */
	public static final String CHUZU = "chuzu/";
	public static final String QIUZU = "qiuzu/";
	public static final String VIEWS = "views/";
	public static final String COLLECTS = "collects/";
	public static final String MSGS = "msgs/";
	/**
	 * COMMENTPATH is a host root like ONLINE_HOST but with a trailing slash and no version
	 * segment.
	 */
	public static final String COMMENTPATH = HOMEURL + "mapi.rentals.example/";
	public static final String INVITES = "invites/";
	public static final String INVITE = "invite/";
	public static final String REPORT = "report";
	public static final String FEEDBACKLIST = "list";
	public static final String ADDPIC = "addpic";
	public static final String TEMPPIC = ".temppic";

	/**
	 * Needs String.format with one argument; UPDATE_BASIC_INFO, UPDATE_REQUIRED_INFO, GROUP_LIST,
	 * EDIT_GROUP and DEL_GROUP follow the same one-%s pattern and still end in a slash after
	 * formatting.
	 */
	public static final String MINE = "home/" + "%s/";
	public static final String WENDA = "q2a/msglist/";
	public static final String FEEDBACK = "feedback/1/";
	public static final String SREPORT = "report/";
	public static final String COMPLAINS = "complains";
	public static final String DO_REPORT = "do_report";
	public static final String SDO_REPORT = "do_report/";
	public static final String COMPLAINSCOMMON = "common/complains/";

	public static final String SNS_CHECK = "login/";
	public static final String SNS_REGISTER = "register/";
	public static final String CLIENT_ASK_PUSH = "pull/msgs/";
	public static final String CLIENT_ASK_UNCHECKED = "client_ask_unchecked";

	public static final String CLIENT_NON_REALTIME_PUSH = "pull/vc/";

	public static final String UPDATE_CONFIG = "config/";

	public static final String VIEW_ACTION = "view_action";
	public static final String COLLECTION_ACTION = "collection_action";
	public static final String HUNTORRENT_KEY = "huntOrRent";

	// mail
	public static final String MSG_COUNT = "msg_count";
	/**
	 * Key strings need not be unique: CONTENT, MESSGAE_CONTENT and INVITE_CONTENT are all content,
	 * so they address the same field.
	 */
	public static final String MSG_TYPE = "msg_type";
	public static final String TITLE = "title";
	public static final String WENDA_HINT = "item";
	public static final String WENDA_DESCRIPTION = "description";
	public static final String GROUP_ID = "group_id";
	public static final String TYPE = "type";
	public static final String TYPE_NAME = "type_name";
	public static final String ACT_TYPE = "act_type";
	public static final String ACT_TYPE_NAME = "act_type_name";
	public static final String QUESTION = "question";
	public static final String ANSWER = "answer";
	public static final String QUESTION_TIME = "question_time";
	public static final String ANSWER_TIME = "answer_time";
	public static final String INTERVAL = "interval";
	public static final String STATUS = "status";
	public static final String CHECKED = "checked";
	public static final String CONTENT = "content";

	/**
	 * Integer values 1 and 0 for the checked state; CHECKED is the key string and not one of these
	 * values.
	 */
	public static final int STATUS_CHECKED = 1;
	public static final int STATUS_UNCHECKED = 0;

	public static final String FIND_ROOMATES = "find_roomates";
	public static final String GET_ROOMATE_DETAIL = "get_roomate_detail";

	// address
	public static final String SAVED_LOCATION = "saved_location";
	/**
	 * Plural keys (LOCATIONS, LATITUDES, LONGITUDES, LOC_NAMES) are different strings from
	 * singular ones (LAT, LNG, LOC_NAME); LOC_NAME and NAME are both name.
	 */
	public static final String LOCATIONS = "locations";
	public static final String LATITUDES = "latitudes";
	public static final String LONGITUDES = "longitudes";
	public static final String LOC_NAMES = "loc_names";
	public static final String LOC_NAME = "name";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	
	public static final String GET_LOCATIONS = "get_loc_info";
	public static final String ADD_LOCATIONS = "add_loc_info";
	public static final String DELETE_LOCATIONS = "delete_loc_info";

	public static final String LOCATION = "location";
	public static final String AVATAR = "avatar";
	public static final String AVATAR_LAGE = "avatar_lage";
	public static final String EMAIL = "email";
	public static final String MOBILE = "mobile";
	public static final String MOBILE_STATUS = "mobile_status";
	public static final String GENDER = "gender";
	public static final String BAIDU_LAT = "baidu_latitude";
	public static final String BAIDU_LNG = "baidu_longitude";
	public static final String AGE = "age";
	public static final String CONSTELLATION = "constellation";
	public static final String NAME = "name";
	public static final String USER = "user";
	/**
	 * DEMAIND_ID and RENT_ID are both rent_id, and WANT_TYPE and RENT_TYPE are both rent_type, so
	 * either name of a pair reads the same field.
	 */
	public static final String DEMAIND_ID = "rent_id";
	public static final String SEND_MESSGAE = "make_msg";
	public static final String CITY = "city";
	public static final String COMMUNITY = "community";

	public static final String MB_SYS = "mb_sys";
	public static final String NICKNAME = "nickname";
	public static final String IS_CHANGED = "is_changed";
	public static final String IS_EDIT = "is_edit";
	public static final String WANT_TYPE = "rent_type";

	public static final String NONREALTIME_LAST = "nonrealtime_last";
	public static final String REALTIME_LAST = "realtime_last";

	public static final String GET_BASIC_INFO = "get_basic_info";
	public static final String DELETE_BASIC_INFO = "delete_user";

	public static final String UPDATE_BASIC_INFO = "allprofile/%s/";
	public static final String UPDATE_REQUIRED_INFO = "simpleprofile/%s/";
	public static final String GUID = "_guid";

	public static final String DATA = "data";
	public static final String DATA1 = "data1";
	public static final String CONTACT = "contact";

	/**
	 * Names carrying version tags such as _v2_1, _2_5, v2r4 or v2r5b2 are whole strings, so
	 * changing a tag yields a different key rather than a variant of the same one.
	 */
	public static final String RECOMMEND_LIST = "Recommend_List_v2_1";
	public static final String RECOMMEND = "recommend";
	public static final String RECOMEND_DATA = "recomendData";
	public static final String MY_MESSAGE_LIST = "MessageList_v2_1";
	public static final String FAVOURITES_COUNT = "favourites_count";
	/**
	 * STATE holds the string message, not state.
	 */
	public static final String STATE = "message";

	public static final String STATE_SUCCEED = "success";
	public static final String STATE_EXCEPTION = "exception";
	public static final String STATE_QUIT = "quit";
	public static final String SNS_UID = "userid";
	public static final String SNS_ID_ID = "sns_id_id";
	public static final String SINA_TOKEN = "sina_token";
	public static final String SINA_EXPIRES_IN = "sina_expires_in";
	public static final String GET_USERMESSGAE = "get_msgs";
	/**
	 * GET_USERMESSGAEOFFSET and OFFSET are both offset, while MESSGAE_BROAD_OFFSET is count, equal
	 * to GET_USERMESSGAECOUNT, so that constant reads the count field.
	 */
	public static final String GET_USERMESSGAEOFFSET = "offset";
	public static final String GET_USERMESSGAECOUNT = "count";
	public static final String OFFSET = "offset";
	public static final String START = "start";
	public static final String TOTAL_NUMBER = "total_number";
	public static final String PUSH_MY_MSG = "push_my_msg_v2r4";
	public static final String PUSH_BAIKE = "push_baike_v2r4";
	public static final String USER_TOKEN = "access_token";

	public static final String MESSGAE_BROAD_FROM_WHOS = "from_whos";
	public static final String MESSGAE_BROAD_FROM_WHOS_AVATAR = "from_who_avatar";
	public static final String MESSGAE_BROAD_TO_WHO = "to_who";
	public static final String MESSGAE_BROAD_TIME = "time";
	public static final String MESSGAE_BROAD_OFFSET = "count";
	public static final String MESSGAE_BROAD_TOTAL_NUMBER = "total";
	/**
	 * MESSGAE_WANT_TYPE is the string avatar, identical to AVATAR.
	 */
	public static final String MESSGAE_WANT_TYPE = "avatar";
	public static final String MESSGAE_TOTAL_UNMBER = "total_number";
	public static final String MESSGAE_TIME = "time";
	public static final String MESSGAE_NICKNAME = "nickname";
	public static final String MESSGAE_SNS_TYPE = "sns_type";
	public static final String MESSGAE_SEX = "gender";
	public static final String MESSGAE_AGE = "age";
	public static final String MESSGAE_AUTHER = "auther";

	public static final String MESSGAE_CONTEXT = "context";
	public static final String MESSGAE_CONTENT = "content";
	public static final String MESSGAE_RECORDING = "recording";
	public static final String MESSGAE_RECORD_LEN = "recording_len";
	public static final String MESSGAE_PRICE = "price";
	public static final String MESSGAE_OWNER = "owner";
	public static final String MESSGAE_LOCATIONS = "locations";

	/**
	 * IMAGEURLKEY and IMAGEURLURL name file_key and url; RECORDING_LEN and MESSGAE_RECORD_LEN are
	 * both recording_len.
	 */
	public static final String IMAGE_KEY = "image_key";
	public static final String IMAGE_ARRAY_KEY = "image_array_key";
	public static final String IMAGEURLKEY = "file_key";
	public static final String IMAGEURLURL = "url";
	public static final String RECORDING_KEY = "recording_key";
	public static final String RECORDING_LEN = "recording_len";
	public static final String LOC_TYPE = "loc_type";

	public static final String CONFIRM_UPDATE = "confirm_update";
	public static final String DOWNLOAD_URL = "download_url";
	public static final String ACTIVITY_VERSION = "activity_version";
	public static final String ACTIVITY_STATUS = "activity_status_v2r5b2";
	public static final String ACTIVITY_URL = "activity_url_v2r5b2";
	public static final String AD_VERSION = "ad_version";
	public static final String AD_URL = "ad_url";
	public static final String IS_ACTIVITY = "IS_ACTIVITY";
	public static final String ACTION = "action";
	public static final String TIMES = "times";
	public static final String ACTIVITY_CLOSE = "activity_close";

	public static final String FROM_NOTIFICATION = "from_notification";

	public static final String USER_ID = "user_id";
	public static final String PICTURE_URL = "picture_url";
	public static final String PRICE_UPPER = "pu";
	public static final String PRICE_LOWER = "pl";
	public static final String BIRTHDAY = "birthday";
	public static final String XINGZUO = "xingzuo";
	public static final String SORT = "sort";

	public static final String USER_NAME = "user_name";
	public static final String OWNER_INFO = "owner_info";
	public static final String PRICE = "price";
	public static final String RENT_DECLARATION = "rent_declaration";
	public static final String DECLARATION = "declaration";

	public static final String RENT_TYPE = "rent_type";
	public static final String RENT_PRICE = "rent_price";
	public static final String ROOM_TYPE = "room_type";
	public static final String RENT_ID = "rent_id";

	/**
	 * Rent types run 3 to 7, above the USER_TYPE_* range of -1 to 2, but 3 and 4 also occur among
	 * COLLECT_*, so range alone does not identify the group.
	 */
	public static final int RENT_TYPE_ZHENGTAO = 3;
	public static final int RENT_TYPE_ZHUAQU = 4;
	public static final int RENT_TYPE_CHUZU = 5;
	public static final int RENT_TYPE_QIUZU = 6;
	public static final int RENT_TYPE_XIAOZU = 7;
	
	/**
	 * Handler codes in the 0x1000 block: 0x100B is 4107 and 0x100C is 4108, outside the decimal
	 * 1001 to 1501 codes above.
	 */
	public static final int GROUP_LIST_SUC = 0x100B;
	public static final int GROUP_LIST_FAILED = 0x100C;
	
	/**
	 * The sums give upload image 0x1001 and 0x1002, request 0x1003 and 0x1004, upload info 0x1005
	 * and 0x1006, audio 0x1007 success and 0x1008 failure, delete 0x1009 and 0x100A; with
	 * GROUP_LIST_* the block covers 0x1001 to 0x100C with no repeats.
	 */
	public static final int MSG_REQUEST_SUCCESSED = 0x1000+ 0x03;
	public static final int MSG_REQUEST_FAILED = 0x1000 + 0x04;
	public static final int MSG_UPLOAD_IMG_SUCCESSED = 0x1000 + 0x01;
	public static final int MSG_UPLOAD_IMG_FAILED = 0x1000 + 0x02;
	public static final int MSG_UPLOAD_INFO_SUCCESSED = 0x1000 + 0x05;
	public static final int MSG_UPLOAD_INFO_FAILED = 0x1000 + 0x06;
	public static final int MSG_UPLOAD_AUDIO_FAILED = 0x1000 + 0x08;
	
	public static final int MSG_UPLOAD_AUDIO_SUCCESS = 0x1000 + 0x07;
	public static final int MSG_DEL_SUCCESSED = 0x1000+0x09;
	public static final int MSG_DEL_FAILED = 0x1000+0x0A;
	
	public static final String GROUP_LIST = "group/joinlist/%s/";
	public static final String GROUP = "groups";

	public static final String JOIN_GROUP = "group/join/";
	public static final String CREATE_GROUP = "group/create/";
	public static final String ADD_GROUP_PIC_INFO = "group/photo/";
	public static final String EDIT_GROUP = "group/edit/"+"%s/";
	public static final String ADD_PIC_INFO = "photos/";
	public static final String ADD_LOC_INFO = "locs/";
	public static final String TAGS = "tags";
	public static final String PHOTOES = "photos";
	public static final String WITH_PIC = "with_pic";
	public static final String SNS_TYPE = "sns_type";

	public static final String EDETAIL = "Demand_Detail_v2_1";
	public static final String EFILTER = "Filter_v2_1";
	public static final String ELIST = "List_v2_1";
	public static final String EMENU = "Menu_v2_1";
	public static final String ENOTIFICATION = "Notification_v2_1";
	public static final String EPDETAIL = "Personal_Detail_v2_1";
	public static final String EVENTNAME = "eventname";
	public static final String EGROUP_DETAIL = "Group_Detail_v2_1";

	public static final String NET_STATUS = "net_status";

	public static final String USERNICK = "usernick";
	public static final String LOGIN_TYPE = "login_type";
	public static final String DEMAND_ADD_2_5 = "Demand_add_2_5";
	public static final String FILTER_2_5 = "Filter_2_5";
	public static final String LOGIN_2_5 = "Login_2_5";
	public static final String DEMAND_EDIT = "Demand_Edit_v2_1";
	public static final String PERSONAL_CENTER_2_5 = "Personal_center_2_5";

	public static final String SEARCH_KEY = "sKey";
	public static final String SEARCH_RESULT_SET = "ResultSet";
	public static final String SEARCH_RESULT = "Result";

	public static final String INVITE_CONTENT = "content";

	public static final String LOG_FILENAME = "log.txt";
	public static final String DESCRIPTION = "description";
	
	
	public static final String FOLLOWERS_COUNT = "followers_count";
	public static final String FRIENDS_COUNT = "friends_count";
	public static final String STATUSES_COUNT = "statuses_count";
	public static final String PROFILE_IMAGE_URL = "profile_image_url";
	public static final String VERIFIED = "verified";
	public static final String MEDIA_NAME = "media_name";
	public static final String MEDIA_SIZE = "media_size";
	public static final String DETAIL_RENT_RECORD_LEN = "rent_record_len";
	public static final String DETAIL_SHARE_RECORD_LEN = "share_record_len";
	public static final String RET = "ret";
	public static final String DISTANCE = "distance";

	public static final String PHONE = "phone";

	public static final int MESSAGE_NORMAL = 0;
	public static final int MESSAGE_SAHRE = 1;
	public static final int MESSAGE_JOIN_EXIT = 2;

	public static final String SHARE_TYPE = "share_rent_type";

	public static final String RECEIVE_INFORMS = "receive_informs";
	/**
	 * CAN_INFORM maps to push_level and CAN_TUIJIAN to recommend4me; the constant names differ
	 * from the strings they hold.
	 */
	public static final String CAN_INFORM = "push_level";
	public static final String CAN_TUIJIAN = "recommend4me";
	public static final String TUIJIAN_TIME = "tuijian_time";
	public static final String TUIJIAN_LOC = "tuijian_loc";
	public static final String TUIJIAN_FRESH = "tuijian_fresh";
	public static final String TUIJIAN_PRICE = "tuijian_price";

	public static final String ISNEED2REPORT = "isNeed2Report";
	public static final String GROUP_NAME = "group_name";
	public static final String DEBUG = "debug";
	public static final String APP_VERSION = "app_version";
	public static final String IS_CREATED_SHORTCUT = "is_created_shortcut";
	public static final String THUMBNAIL_PATH = "thumbnail_path";
	public static final int HAS_CREATED_SHORTCUT = 1;
	/**
	 * group_id holds GROUP_ID while GROUP_ID holds group_id; Java names are case-sensitive, so
	 * these are two constants with swapped-case values.
	 */
	public final static String group_id = "GROUP_ID";
	public static final String FIRST_IN_GROUP_MSG = "first_in_group_msg";
	public static final String TO_USER_NICKNAME = "to_user_nickname";
	public static final String GROUP_AVATAR = "group_avatar";
	public static final String SHARE_URL = "share_url";
	public static final String TO_USER = "to_user";
	public static final String FROM_USER = "from_user";
	public static final String FROM_UID = "from_uid";
	public static final String MEMB_UID = "memberid";
	public static final String GEO_TYPE = "geo_type";
	/**
	 * LIST is group_list; GROUPS is an endpoint path, unlike GROUP, which is the key groups.
	 */
	public static final String LIST = "group_list";
	public static final String DEL_GROUP = "group/delete/%s/";

	public static final String PUSH_TUIJIAN = "push_tuijian_v2r4";
	/**
	 * RENT_MSG_DELETE is 1, apart from the 1101, 1301 and 1501 delete-result codes.
	 */
	public static final int RENT_MSG_DELETE = 1;
	public static final String REFRESH_TOKEN = "refresh_token";

	public static final String GROUPS = "group/notify/list/";

	public static final String KICKOUT_GROUP_MEMBERS = "group/kickout/";
	
	/**
	 * 60 * 1000 = 60000, equal to Data.MINUTE in milliseconds and 1000 times MINUTE here, which
	 * counts seconds.
	 */
	public static final int RELOCATE_TIME_INTERVAL = 60*1000;

	
}
