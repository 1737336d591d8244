/*
 * Completes a WeChat sign-in by binding a phone number. The WeChat profile arrives in the starting
 * intent. The user requests an SMS code, then submits the phone number, the code, an MD5 of the
 * password and the profile fields to the registration endpoint. The code button is throttled by
 * TimeCount, a 90-second countdown created on the first tap and started only when the server
 * reports the code was sent. On successful registration the login screen is closed if still open,
 * a push alias is set to the mobile number, the user id and phone are saved to preferences, and
 * the main screen opens.
 */
package com.braviria.ypdq.ui.activity;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseActivity;
import com.braviria.ypdq.base.BaseLoadingStringCallBack;
import com.braviria.ypdq.bean.LoginSuccessBean;
import com.braviria.ypdq.ui.widget.CustomTextView;
import com.braviria.ypdq.util.helper.ActivityUtils;
import com.braviria.ypdq.util.helper.LogUtils;
import com.braviria.ypdq.util.helper.Md5Helper;
import com.braviria.ypdq.util.helper.RegexUtils;
import com.braviria.ypdq.util.helper.SPUtils;
import com.braviria.ypdq.util.helper.TagAliasOperatorHelper;
import com.braviria.ypdq.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 绑定微信
 */

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditPhone;
    private EditText mEditCode;
    private EditText mEditPwd;
    private TextView mGetCode;
    private String openId;
    private String name;
    private String city;
    private String iconUrl;
    private String province;

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void onSettingUpView() {
        // Closes the WeChat entry activity, if its static field still holds it, so that going back
        // does not return to it.
        if (WXEntryActivity.wxEntryActivity != null) {
            WXEntryActivity.wxEntryActivity.finish();
        }
        findViewById(R.id.back).setOnClickListener(this);

        CustomTextView title = (CustomTextView) findViewById(R.id.title);
        title.setText("手机号绑定");

        mEditPhone = (EditText) findViewById(R.id.edit_phone);
        mEditCode = (EditText) findViewById(R.id.edit_code);
        mGetCode = (TextView) findViewById(R.id.get_code);
        mEditPwd = (EditText) findViewById(R.id.edit_pwd);
        mGetCode.setOnClickListener(this);
        findViewById(R.id.confirm_config).setOnClickListener(this);
    }

    @Override
    protected void onSettingUpData() {
        // Profile fields come only from the starting intent, and any missing extra leaves its
        // field null.
        openId = getIntent().getStringExtra("open_id");
        name = getIntent().getStringExtra("name");
        city = getIntent().getStringExtra("city");
        iconUrl = getIntent().getStringExtra("icon_url");
        province = getIntent().getStringExtra("province");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.confirm_config:
                String phone = mEditPhone.getText().toString();
                String code = mEditCode.getText().toString();
                String pwd = mEditPwd.getText().toString();
                // All three inputs must be non-empty. Unlike the code request, this step does not
                // check the phone number's format.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd)) {
                    showToast("内容不能为空");
                    return;
                }
                PostRequest<String> request = OkGo.post("https://app.example/api/index.php?m=user&a=wxRegister");
                request.params("mobile", phone);
                request.params("msgcode", code);
                request.params("openid", openId);
                request.params("nickname", name);
                request.params("headimgurl", iconUrl);
                request.params("city", city);
                request.params("province", province);
                // Only the MD5 digest of the password is sent, never the typed text.
                request.params("password", Md5Helper.MD5(pwd));
                // This tag lets onBaseDestroy cancel the registration request when the activity is
                // destroyed.
                request.tag("wx_register");
                request.execute(new BaseLoadingStringCallBack(BaseLoadingStringCallBack.LOADING_REQUEST_TYPE, BindPhoneActivity.this, "登录中...") {
                    @Override
                    public void onRequestSuccess(Response<String> response) {
                        // The server's message is shown whether or not registration succeeded, and
                        // only a true status continues to navigation.
                        LoginSuccessBean bean = new Gson().fromJson(response.body(), LoginSuccessBean.class);
                        boolean status = bean.getStatus();
                        showToast(bean.getMessage());
                        if (status) {
                            if (LoginActivity.loginActivity != null) {
                                LoginActivity.loginActivity.finish();
                            }
                            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                            tagAliasBean.alias = bean.getMobile();
                            tagAliasBean.action = 2;
                            tagAliasBean.isAliasAction = true;
                            // The user id doubles as the sequence number here, so it must be a
                            // decimal integer string or parseInt throws NumberFormatException.
                            TagAliasOperatorHelper.getInstance().handleAction(BindPhoneActivity.this,
                                    Integer.parseInt(bean.getId()), tagAliasBean);
                            SPUtils.put(BindPhoneActivity.this, "userId", bean.getId());
                            SPUtils.put(BindPhoneActivity.this, "phone", bean.getMobile());
                            ActivityUtils.INSTANCE.startActivity(BindPhoneActivity.this, MainActivity.class, true);
                        }
                    }
                });
                break;
            case R.id.get_code:
                // The timer is created once and reused; CountDownTimer.start restarts it from the
                // full 90 seconds.
                if (mTime == null) {
                    mTime = new TimeCount(90000, 1000);
                }
                String phoneNumber = mEditPhone.getText().toString();
                getPhoneCode(phoneNumber);
                break;
        }
    }

    /**
     * Validates the number, then asks the server to send an SMS. On a true status the countdown
     * starts and locks the button. Otherwise the countdown is cancelled and the button is reset to
     * its clickable gray state. A malformed body only logs the JSONException.
     */
    private void getPhoneCode(String phoneNumber) {
        if (!checkPhoneAndCode(phoneNumber)) {
            return;
        }
        PostRequest<String> request = OkGo.post("https://app.example/api/index.php?m=user&a=sendmsg");
        request.params("mobile", phoneNumber);
        request.tag(this);
        request.execute(new BaseLoadingStringCallBack(BaseLoadingStringCallBack.NORMAL_REQUEST_TYPE, this) {
            @Override
            public void onRequestSuccess(Response<String> response) {
                LogUtils.e("response.body() = " + response.body());
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    boolean status = jsonObject.getBoolean("status");
                    String message = jsonObject.getString("message");
                    showToast(message);
                    if (status) {
                        mTime.start();
                    } else {
                        mTime.cancel();
                        mGetCode.setText(getString(R.string.get_code));
                        mGetCode.setBackgroundResource(R.drawable.corners_code_gray_bg);
                        mGetCode.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks network, then emptiness, then the phone pattern, and shows the message for the first
     * check that fails.
     */
    private boolean checkPhoneAndCode(String phoneNumber) {
        if (!isNetConnected()) {
            showToast(getString(R.string.no_intent));
            return false;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast(getString(R.string.input_phone_hint));
            return false;
        } else if (!RegexUtils.isPhoneNumber(phoneNumber)) {
            showToast(getString(R.string.phone_format_error));
            return false;
        }
        return true;
    }

    private TimeCount mTime;

    @Override
    public void onBaseDestroy() {
        super.onBaseDestroy();
        if (mTime != null)
            mTime = null;
        // Cancels only the registration request, found by the tag set in onClick.
        OkGo.getInstance().cancelTag("wx_register");
    }

    /**
     * 按钮录画定时计时器
     */
    private class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mGetCode.setText(getString(R.string.get_code_again));
            mGetCode.setBackgroundResource(R.drawable.corners_code_gray_bg);
            mGetCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mGetCode.setClickable(false);
            mGetCode.setBackgroundResource(R.drawable.corners_code_main_bg);
            // Integer division floors the seconds, so 89,400 ms remaining shows 89.
            mGetCode.setText(String.format(" %s 秒 ", millisUntilFinished / 1000));
        }
    }

}
