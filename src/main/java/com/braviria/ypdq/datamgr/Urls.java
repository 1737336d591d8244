/*
 * Holds the server endpoints as string constants. Most are built by appending a module name, and
 * optionally an action as "&a=...", to the private BASE_URL query prefix. The resource prefix and
 * the ad endpoint are written out in full instead. No method is involved; callers read the fields
 * directly.
 */
package com.braviria.ypdq.datamgr;

/**
 * Every endpoint is assembled once, at class load, by string concatenation. For example, LOGIN is
 * BASE_URL followed by "user&a=checklogin", which selects the user module and its checklogin
 * action.
 */
public class Urls {

    /**
     * 服务器路径
     */
    private static final String BASE_URL = "https://server.example/api/index.php?m=";
    /**
     * This constant and ADV are complete literals rather than being built from BASE_URL, so
     * changing BASE_URL leaves both unchanged. Unlike BASE_URL, they use the http scheme.
     */
    public static final String RESOURCE_URL = "http://server.example/uploads/";
    public static final String ADV = "http://server.example/api/index.php?m=user&a=adv";

    /**
     * 搜索下棋
     */
    public static final String CHESS = BASE_URL + "chess";

    /**
     * 训练
     */
    public static final String DRILL = BASE_URL + "train";

    /**
     * 月报
     */
    public static final String MONTHLY = BASE_URL + "train&a=monthReport";

    /**
     * 勋章
     */
    public static final String MEDAL = BASE_URL + "medal";

    /**
     * 我的
     */
    public static final String MINE = BASE_URL + "user";

    /**
     * 填写修改我的资料
     */
    public static final String CHANGE_INFO = BASE_URL + "user&a=modification";

    /**
     * 练习
     */
    public static final String PRACTISE = BASE_URL + "train&a=exercise";

    /**
     * 训练练习题
     */
    public static final String EXERSISE = BASE_URL + "train&a=getExercise";

    /**
     * 我的棋盘
     */
    public static final String CHESS_BOARD = BASE_URL + "train&a=myChessboard";

    /**
     * 我的棋谱
     */
    public static final String CHESS_LIBRARY = BASE_URL + "train&a=myChess";

    /**
     * 删除我的棋谱
     */
    public static final String DEL_CHESS_LIBRARY = BASE_URL + "train&a=delChess";

    /**
     * 验证码
     */
    public static final String GET_CODE = BASE_URL + "user&a=sendmsg";

    /**
     * 注册
     */
    public static final String REGISTER = BASE_URL + "user&a=savePost";

    /**
     * 三方登录
     */
    public static final String THIRD_LOGIN = BASE_URL + "user&a=wxLogin";

    /**
     * 绑定手机号
     */
    public static final String BIND_PHONE = BASE_URL + "user&a=wxRegister";

    /**
     * 忘记密码
     */
    public static final String FORGET_PWD = BASE_URL + "user&a=forgetpassword";

    /**
     * 重置密码
     */
    public static final String CHANGE_PWD = BASE_URL + "user&a=reset";

    /**
     * 登录
     */
    public static final String LOGIN = BASE_URL + "user&a=checklogin";

    /**
     * 机器人
     */
    public static final String ROBOT = BASE_URL + "chess&a=chessAi";

    /**
     * 修改是否看过消息
     */
    public static final String CHANGE_MESSAGE_STATUS = "";

    /**
     * 充值记录
     */
    public static final String CHARGE_LIST = BASE_URL + "user&a=rechargeRecord";

    /**
     * 阿里支付
     */
    public static final String ALI_PAY = BASE_URL + "alipay";

    /**
     * 微信支付
     */
    public static final String WX_PAY = BASE_URL + "wxpay";

    /**
     * 状态
     */
    public static final String STATUS = BASE_URL + "index";

    /**
     * 在线升级
     */
    public static final String VERSION= BASE_URL + "version";
}
