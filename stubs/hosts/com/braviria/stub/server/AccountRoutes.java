// Part of the stand-in for the app's server (StubServer): accounts and start-up. SMS codes (kept per phone in
// smsCodes, checked by register, forgot password and WeChat binding), register, login with the MD5 password,
// forgot and change password, WeChat sign-in (a code the WeChat stand-in issued, redeemed for its account) and
// binding, the splash adverts with next_req, and the newest app version.
package com.braviria.stub.server;

import static com.braviria.stub.server.StubServer.map;

import com.braviria.stub.server.StubServer.Req;
import com.braviria.stub.server.StubServer.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class AccountRoutes {
    private static final Random RANDOM = new Random();

    private AccountRoutes() {
    }

    static void register(StubServer s) {
        s.routes.put("user/sendmsg", req -> sendCode(s, req.param("mobile"), "true".equals(req.param("is_forget"))));
        s.routes.put("user/savePost", req -> signUp(s, req));
        s.routes.put("user/checklogin", req -> login(s.userByMobile(req.param("mobile")), req.param("password")));
        s.routes.put("user/forgetpassword", req -> forgot(s, req));
        s.routes.put("user/reset", req -> change(s.user(req), req.param("password"), req.param("newpassword")));
        s.routes.put("user/wxLogin", req -> wxLogin(s, req.param("code")));
        s.routes.put("user/wxRegister", req -> wxBind(s, req));
        s.routes.put("user/adv", req -> adverts(s));
        s.routes.put("version", req -> version(s, req.host));
    }

    private static Map<String, Object> answer(boolean status, String message) {
        return map("status", status, "message", message);
    }

    static Object sendCode(StubServer s, String mobile, boolean forget) {
        if (mobile == null || !mobile.matches("1\\d{10}")) return answer(false, "手机号格式不正确");
        if (forget && s.userByMobile(mobile) == null) return answer(false, "该手机号未注册");
        s.smsCodes.put(mobile, String.format("%06d", RANDOM.nextInt(1_000_000)));
        return answer(true, "验证码已发送");
    }

    /** True when code is the one last sent to mobile; a code serves once. */
    private static boolean codeOk(StubServer s, String mobile, String code) {
        return code != null && mobile != null && s.smsCodes.remove(mobile, code);
    }

    static Object signUp(StubServer s, Req req) {
        String mobile = req.param("mobile");
        if (s.userByMobile(mobile) != null) return answer(false, "该手机号已注册");
        if (!codeOk(s, mobile, req.param("msgcode"))) return answer(false, "验证码错误");
        s.addUser(mobile, null).password = req.param("password");
        return answer(true, "注册成功");
    }

    /** LoginSuccessBean */
    private static Object loggedIn(User u, String message) {
        return map("status", true, "message", message, "id", u.id, "nickname", u.nickname, "mobile", u.mobile);
    }

    static Object login(User u, String password) {
        if (u == null || password == null || !password.equals(u.password)) return answer(false, "账号或密码错误");
        return loggedIn(u, "登录成功");
    }

    static Object forgot(StubServer s, Req req) {
        User u = s.userByMobile(req.param("mobile"));
        if (u == null) return answer(false, "该手机号未注册");
        if (!codeOk(s, u.mobile, req.param("msgcode"))) return answer(false, "验证码错误");
        u.password = req.param("password");
        return answer(true, "修改成功");
    }

    static Object change(User u, String old, String password) {
        if (u == null) return answer(false, "用户不存在");
        if (old == null || !old.equals(u.password)) return answer(false, "原密码错误");
        u.password = password;
        return answer(true, "修改成功");
    }

    /** A bound account logs in; an unbound one gets its WeChat profile back to bind a phone (bind = true). */
    static Object wxLogin(StubServer s, String code) {
        Map<String, Object> wx = code == null ? null : s.wxCodes.remove(code);
        if (wx == null) return answer(false, "微信授权失败");
        for (User u : s.users.values()) if (wx.get("openid").equals(u.openid)) return loggedIn(u, "登录成功");
        Map<String, Object> unbound = answer(false, "请绑定手机号");
        unbound.put("bind", true);
        unbound.putAll(wx);
        return unbound;
    }

    /** Binds the WeChat account to the phone: a registered phone needs its password, a new one becomes a user. */
    static Object wxBind(StubServer s, Req req) {
        String mobile = req.param("mobile"), openid = req.param("openid");
        if (openid == null || openid.isEmpty()) return answer(false, "微信授权失败");
        if (!codeOk(s, mobile, req.param("msgcode"))) return answer(false, "验证码错误");
        User u = s.userByMobile(mobile);
        if (u != null && !u.password.equals(req.param("password"))) return answer(false, "密码错误");
        if (u == null) {
            u = s.addUser(mobile, null);
            u.password = req.param("password");
            if (req.param("nickname") != null) u.nickname = req.param("nickname");
            u.headimg = req.param("headimgurl");
        }
        u.openid = openid;
        return loggedIn(u, "绑定成功");
    }

    /** Ads: ads[] of {res_url[], action_params{link_url}}, next_req in minutes. */
    static Object adverts(StubServer s) {
        List<Object> ads = new ArrayList<>();
        for (Map<String, Object> a : s.adverts) {
            ads.add(map("res_url", Collections.singletonList(a.get("res_url")), "action_params", map("link_url", a.get("link_url"))));
        }
        return map("ads", ads, "next_req", s.adNextReq);
    }

    /** UpdateAppBean: the newest published version, its apk served from the host asked. */
    static Object version(StubServer s, String host) {
        if (s.releases.isEmpty()) return map("status", 0, "msg", "暂无版本");
        Map<String, Object> newest = new java.util.LinkedHashMap<>(s.releases.get(s.releases.size() - 1));
        newest.put("url", "http://" + host + "/uploads/" + newest.get("url"));
        return map("status", 1, "msg", "", "result", newest);
    }
}
