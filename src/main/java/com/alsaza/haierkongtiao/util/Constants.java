package com.alsaza.haierkongtiao.util;

import android.os.Environment;

import java.io.File;

public class Constants {
    /** 安装图片最多数量 */
    public final static int INSTALL_PICTURE_MAX_NUMBER = 20;
    /** 安装图片的最小数量 */
    public final static int INSTALL_PICTURE_MIN_NUMBER = 5;
    /** 验收图片最多数量 */
    public final static int VERIFY_PICTURE_MAX_NUMBER = 10;
    /** 验收图片的最小数量 */
    public final static int VERIFY_PICTURE_MIN_NUMBER = 1;
    /** 手机号码的格式，注册和修改个人信息时检查 */
    public final static String MOBILE_PHONE_REGEX = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";

    // DATA
    public final static String IMG_SAVE_PATH = Environment.getExternalStorageDirectory() + File.separator + "HaierKT"; /*SD根目录*/
    /**
     * Mutable shared flag, not a constant.
     */
    public static boolean isLoading = false;
    /** 服务器地址，取系统属性 server.url */
    public final static String SERVER_URL = System.getProperty("server.url", "http://203.0.113.10:8096/");
    public final static String REQUEST_URL = SERVER_URL + "api/";
    public final static String DB_NAME = "haierkongtiao";
    public final static String UNLOCK_DB_NAME = "haierkongtiao1";


    /** 解锁相关 */
    public static final int MSG_UNLOCK_SUCCESS = 1000;
    public static final int MSG_UNLOCK_QUERY_ERROR1 = 1001;
    public static final int MSG_UNLOCK_QUERY_ERROR2 = 1002;
    public static final int MSG_UNLOCK_QUERY_ERROR3 = 1003;
    public static final int MSG_UNLOCK_FAIL = 1010;
    //解锁提示
    public static final String UNLOCK_SUCCESS = "解锁成功";
    public static final String UNLOCK_QUERY_ERROR1 = "查询命令返回不正确";
    public static final String UNLOCK_QUERY_ERROR2 = "查询和扫描的机器码不一致";
    public static final String UNLOCK_QUERY_ERROR3 = "已永久解锁，不能再解锁";
    public static final String UNLOCK_FAIL = "通信异常，解锁失败";
    //解锁的动作
    public static final String UNLOCK_SERVICE_ACTION = "com.alsaza.haierkongtiao.unlock";
    /**
     * Host and port that UnlockThread opens its socket to.
     */
    public static final String UNLOCK_SERVER_IP = System.getProperty("unlock.host", "192.168.4.1");
    public static final int UNLOCK_SERVER_PORT = 2880;
}
