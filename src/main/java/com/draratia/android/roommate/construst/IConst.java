/*
 * Compile-time constants shared across the app: the debug flag, app identity strings, network-type
 * labels, text encoding and separators, image-type codes, camera and gallery request codes, and
 * preference keys. As interface fields they are implicitly public static final, so any class can
 * read them by name.
 */
package com.draratia.android.roommate.construst;

public interface IConst {
    boolean ISDEBUG = false;
    /**
     * 公司名称
     */
    String COMPANY_NAME = "draratia_roomate";
    /**
     * 包名
     */
    String PACKNAME = "com.draratia.android.roommate";
    /** 应用程序名称 **/
    String APPNAME = "roommate";
    /** TAG **/
    String TAG = "Roommate";

    String key_versionName = "";
    String key_versionCode = "";

    String nettype_no = "noNet";
    String nettype_wifi = "wifi";
    String nettype_cmnet = "cmNet";
    String nettype_cmwap = "cmWap";
    String nettype_noknown = "noKnown";
    String CHARENCODE = "utf-8";
    int YEARBASE = 1900;

    String CHARSPLIT = ",";
    String ADKEYSPLIT = "##";
    String ADKEYREPLACE = " 或 ";

    byte Default_IMAGE_TYPE_CATEGORY = 1;
    byte Default_IMAGE_TYPE_ICON = 0;
    /**
     * Avatar and category share the value 1, so these codes alone cannot tell the two apart.
     */
    byte Default_IMAGE_TYPE_AVATAR = 1;
    byte Default_IMAGE_TYPE_AD = 2;
    byte Default_IMAGE_TYPE_SCREENSHOT = 3;
    /**
     * 标志拍摄图片
     */
    int TAKE_PICTURE = 1;
    /**
     * 标志图片来自图库返回
     */
    int ACTIVITY_GET_IMAGE = 0;

    String MIME_TYPE_IMAGE_JPEG = "image/*";

    String DOWNFILEEXT = ".APK";

    String access_token = "access_token";
    String RECORD_FIRST = "record_first";

    int guestid = 0;

}
