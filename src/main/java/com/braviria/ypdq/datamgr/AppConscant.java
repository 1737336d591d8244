/*
 * Shared constants for the app: a success status code, string names for user profile fields, cache
 * entries and launch-ad state, numeric request and action codes, two process status values and a
 * minimum length of 6. All are compile-time constants, so referencing classes take a copy of each
 * value when they are compiled.
 */
package com.braviria.ypdq.datamgr;

/**
 * app常量
 */
public class AppConscant {

    /**
     * 请求成功
     */
    public static final int SUCCESS = 200;

    /**
     * 用户名称
     */
    public static final String USER_NAME = "userName";
    /**
     * 头像地址
     */
    public static final String USER_HEAD = "userHead";

    /**
     * 电话号码
     */
    public static final String USER_PHONE = "phone";

    /**
     * 登录用户级别
     */
    public static final String USER_LEVEL = "userLevel";

    /**
     * 用户id
     */
    public static final String USER_ID = "userId";

    /**
     * 关键字搜索
     */
    public static final int SEARCH_CODE = 0x01;
    /**
     * 缓存文件名称
     */
    public static final String CACHE_FILE_NAME = "cacheName";
    /**
     * 切换账号
     */
    public static final int ACTION_RESTART_APP = 0x09;

    /**
     * Counterpart of STATUS_NORMAL at the end of the class; the two process status values are
     * distinct, -1 versus 2.
     */
    public static final int STATUS_FORCE_KILLED = -1;

    /**
     * 设置的最小长度
     */
    public static final int PWD_MIN_SIZ = 6;

    /**
     * 用于home key的启动参数
     */
    public static final String KEY_HOME_ACTION = "key_home_action";


    /**
     * 启动广告上一次缓存的json
     */
    public static final String AD_JSON_CACHE = "ad_json";

    /**
     * 启动广告上一次轮播的图片索引
     */
    public static final String AD_IMAGE_INDEX = "ad_image_index";

    /**
     * 启动广告上一次加载成功的时间
     */
    public static final String AD_LAST_SUCCESS = "ad_last_time";

    /**
     * 启动广告过期时间
     */
    public static final String AD_TIME_OUT = "ad_time_out";

    /**
     * 应用进程状态
     */
    public static final int STATUS_NORMAL = 0x02;
}
