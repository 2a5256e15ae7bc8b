package com.evterel.component;

/**
 * Shared settings. MainConfig fills the hosts and platform ids at start; runs and tests may
 * repoint any of them.
 */
public class Config {

    public static String MQTT_HOST;
    public static int MQTT_PORT = 9123;
    public static String ENTERPRISE_ID;
    public static boolean COMM_USE;
    public static String QQ_APP_ID;
    public static String WX_APP_ID;
    public static String HOST;
    public static String WEB_APP;
    public static String REGISTER_URL;

    //图片地址前缀
    public static String IMG_SERVER = "http://127.0.0.1:8080/";

    //七牛上传token地址
    public static String QINIU_TOKEN_URL = "http://203.0.113.10/usercenter/qiniuyun";

    //七牛上传地址，为空时使用SDK默认区域
    public static String UPLOAD_HOST;
}
