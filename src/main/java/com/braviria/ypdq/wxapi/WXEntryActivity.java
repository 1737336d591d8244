package com.braviria.ypdq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braviria.common.util.helper.WxShareAndLoginUtils;
import com.braviria.ypdq.datamgr.Urls;
import com.braviria.ypdq.ui.activity.BindPhoneActivity;
import com.braviria.ypdq.ui.activity.LoginActivity;
import com.braviria.ypdq.ui.activity.MainActivity;
import com.braviria.ypdq.util.helper.SPUtils;
import com.braviria.ypdq.util.helper.TagAliasOperatorHelper;
import com.braviria.ypdq.util.helper.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信回调: WeChat answers the sign-in here with a code; the server redeems it (Urls.THIRD_LOGIN).
 * A bound account logs in, an unbound one goes on to BindPhoneActivity with its WeChat profile.
 */
public class WXEntryActivity extends Activity {

    public static WXEntryActivity wxEntryActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxEntryActivity = this;
        Intent intent = getIntent();
        String code = intent.getStringExtra("_wxapi_sendauth_resp_token");
        if (intent.getIntExtra("_wxapi_command_type", 0) != WxShareAndLoginUtils.COMMAND_SEND_AUTH
                || intent.getIntExtra("_wxapi_baseresp_errcode", -1) != 0 || code == null) {
            finish();
            return;
        }
        OkGo.<String>post(Urls.THIRD_LOGIN).params("code", code).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    onLogin(new JSONObject(response.body()));
                } catch (JSONException e) {
                    finish();
                }
            }

            @Override
            public void onError(Response<String> response) {
                ToastUtils.Companion.getInstance().showToast(WXEntryActivity.this, "请求失败");
                finish();
            }
        });
    }

    private void onLogin(JSONObject json) throws JSONException {
        if (json.getBoolean("status")) {
            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
            tagAliasBean.alias = json.getString("mobile");
            tagAliasBean.action = 2;
            tagAliasBean.isAliasAction = true;
            TagAliasOperatorHelper.getInstance().handleAction(this, Integer.parseInt(json.getString("id")), tagAliasBean);
            SPUtils.put(this, "userId", json.getString("id"));
            SPUtils.put(this, "userName", json.getString("nickname"));
            SPUtils.put(this, "phone", json.getString("mobile"));
            if (LoginActivity.loginActivity != null) {
                LoginActivity.loginActivity.finish();
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (json.optBoolean("bind")) {
            startActivity(new Intent(this, BindPhoneActivity.class)
                    .putExtra("open_id", json.getString("openid"))
                    .putExtra("name", json.optString("nickname"))
                    .putExtra("city", json.optString("city"))
                    .putExtra("icon_url", json.optString("headimgurl"))
                    .putExtra("province", json.optString("province")));
        } else {
            ToastUtils.Companion.getInstance().showToast(this, json.optString("message"));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        if (wxEntryActivity == this) {
            wxEntryActivity = null;
        }
    }
}
