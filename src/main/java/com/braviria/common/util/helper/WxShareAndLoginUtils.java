package com.braviria.common.util.helper;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import com.braviria.common.base.BaseApplication;

/**
 * WeChat sharing: hands a link with its title and description to the WeChat app's share screen
 * for a friend (WECHAT_FRIEND) or the moments (WECHAT_MOMENT). WeChat sign-in: the request goes to
 * the WeChat app, which answers the app's wxapi.WXEntryActivity with a code
 * ("_wxapi_sendauth_resp_token").
 */
public class WxShareAndLoginUtils {
    public static final int WECHAT_FRIEND = 0;
    public static final int WECHAT_MOMENT = 1;
    public static final int COMMAND_SEND_AUTH = 1;

    public static void WxLogin() {
        BaseApplication app = BaseApplication.getInstance();
        app.startActivity(new Intent()
                .setClassName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity")
                .putExtra("_mmessage_appPackage", app.getPackageName())
                .putExtra("_wxapi_command_type", COMMAND_SEND_AUTH)
                .putExtra("_wxapi_sendauth_req_scope", "snsapi_userinfo")
                .putExtra("_wxapi_sendauth_req_state", "wx_login")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void WxUrlShare(String url, String title, String description, Bitmap thumb, int scene) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setComponent(new ComponentName("com.tencent.mm", scene == WECHAT_MOMENT
                        ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"))
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TITLE, title)
                .putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getInstance().startActivity(intent);
    }
}
