package com.braviria.common.util.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.braviria.common.base.BaseApplication;

import java.io.ByteArrayOutputStream;

/**
 * WeChat sign-in and sharing: the request goes to the WeChat app, which answers the app's
 * wxapi.WXEntryActivity (sign-in: the code in "_wxapi_sendauth_resp_token").
 */
public class WxShareAndLoginUtils {
    public static final String WX_PACKAGE = "com.tencent.mm";
    public static final String WX_ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
    public static final int COMMAND_SEND_AUTH = 1;
    public static final int COMMAND_SEND_MESSAGE = 2;
    /** 微信好友 */
    public static final int WECHAT_FRIEND = 0;
    /** 朋友圈 */
    public static final int WECHAT_MOMENT = 1;

    private static Intent request(int command) {
        Context context = BaseApplication.getInstance();
        return new Intent().setClassName(WX_PACKAGE, WX_ENTRY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("_mmessage_appPackage", context.getPackageName())
                .putExtra("_wxapi_command_type", command);
    }

    public static void WxLogin() {
        BaseApplication.getInstance().startActivity(request(COMMAND_SEND_AUTH)
                .putExtra("_wxapi_sendauth_req_scope", "snsapi_userinfo")
                .putExtra("_wxapi_sendauth_req_state", "wx_login"));
    }

    public static void WxUrlShare(String url, String title, String description, Bitmap thumb, int scene) {
        ByteArrayOutputStream thumbData = new ByteArrayOutputStream();
        if (thumb != null) {
            Bitmap.createScaledBitmap(thumb, 120, 120, true).compress(Bitmap.CompressFormat.JPEG, 80, thumbData);
        }
        BaseApplication.getInstance().startActivity(request(COMMAND_SEND_MESSAGE)
                .putExtra("_wxobject_webpage_url", url)
                .putExtra("_wxobject_title", title)
                .putExtra("_wxobject_description", description)
                .putExtra("_wxobject_thumbdata", thumbData.toByteArray())
                .putExtra("_wxapi_sendmessagetowx_req_scene", scene));
    }
}
