// Stand-in for WeChat on the phone (the app and its sign-in), for tests and the start command only. The app's
// sign-in request (an intent to the WeChat app, WxShareAndLoginUtils.WxLogin) is answered as the signed-in WeChat
// user agreeing: a fresh code is issued for this account (kept in StubServer.wxCodes, which the app's server
// redeems at user&a=wxLogin) and handed back to the requesting app's <package>.wxapi.WXEntryActivity.
package com.braviria.stub.wechat;

import android.content.Intent;

import com.braviria.stub.server.StubServer;

import java.util.UUID;

public final class WeChat {
    public final String openid, nickname, city, province, headimgurl;
    private final StubServer server;

    public WeChat(StubServer server, String openid, String nickname, String city, String province) {
        this.server = server;
        this.openid = openid;
        this.nickname = nickname;
        this.city = city;
        this.province = province;
        this.headimgurl = "http://images.example/uploads/wx/" + openid + ".png";
    }

    /** The answer to a sign-in request sent to WeChat (an intent for the app's WXEntryActivity), or null for any other intent. */
    public Intent answer(Intent request) {
        if (request == null || request.getComponent() == null || !"com.tencent.mm".equals(request.getComponent().getPackageName())
                || request.getIntExtra("_wxapi_command_type", 0) != 1) {
            return null;
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        server.wxCodes.put(code, StubServer.map("openid", openid, "nickname", nickname, "headimgurl", headimgurl,
                "city", city, "province", province));
        String app = request.getStringExtra("_mmessage_appPackage");
        return new Intent().setClassName(app, app + ".wxapi.WXEntryActivity")
                .putExtra("_wxapi_command_type", 1)
                .putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_sendauth_resp_token", code)
                .putExtra("_wxapi_sendauth_resp_state", request.getStringExtra("_wxapi_sendauth_req_state"));
    }
}
