package com.draratia.android.roommate;

/**
 * 后台地址等设置。后台地址取自系统属性 roommate.server, 未设置时指向本机。
 */
public class RoommateSettings {

    /** 后台主机, 设置 roommate.host, 默认本机 */
    public static String HOST = System.getProperty("roommate.host", "127.0.0.1");

    /** 后台接口的根地址, 各接口路径接在其后 */
    public static String DEBUG_LEVEL_SERVER = System.getProperty("roommate.server",
            "http://" + HOST + ":8000/");

    /** 为 true 时 CommonUtil.log 输出日志 */
    public static boolean ISDEBUG = Boolean.getBoolean("roommate.debug");
}
