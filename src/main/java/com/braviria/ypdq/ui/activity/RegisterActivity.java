/*
 * Registration screen: the user enters a phone number, requests an SMS code, enters the code and a
 * password, and confirms in a dialog before the account is created. The get-code button posts the
 * phone number, and when the response status is positive it starts the 90-second TimeCount, which
 * locks the button and shows the seconds left. The register button validates all fields, then
 * posts the mobile number, the code and the Md5Helper.MD5 of the password. Both requests use OkGo
 * with BaseLoadingStringCallBack and read a JSON body with status and message fields. A successful
 * registration opens LoginActivity with the phone number and the typed password in its extras.
 */
package com.braviria.ypdq.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.braviria.common.ui.widget.DialogUtil;
import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseActivity;
import com.braviria.ypdq.base.BaseLoadingStringCallBack;
import com.braviria.ypdq.ui.widget.CustomEidtText;
import com.braviria.ypdq.ui.widget.CustomTextView;
import com.braviria.ypdq.util.helper.ActivityUtils;
import com.braviria.ypdq.util.helper.KeyBoardUtils;
import com.braviria.ypdq.util.helper.LogUtils;
import com.braviria.ypdq.util.helper.Md5Helper;
import com.braviria.ypdq.util.helper.RegexUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**注册界面*/

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private CustomEidtText mPhoneEdt;
    private CustomEidtText mCodeEdt;
    private CustomTextView mGetCodeTv;
    private CustomEidtText mPwdEdt;
    private TimeCount mTime;
    /**
     * Minimum password length accepted before registering.
     */
    private static final int PWD_LENGTH = 6;

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_register;
    }

    @Override
    protected void onSettingUpView() {
        initViewAndListen();
    }

    private void initViewAndListen() {
        mPhoneEdt = (CustomEidtText) findViewById(R.id.edit_phone);
        mCodeEdt = (CustomEidtText)findViewById(R.id.edit_code);
        mGetCodeTv = (CustomTextView) findViewById(R.id.get_code);
        mGetCodeTv.setOnClickListener(this);

        mPwdEdt = (CustomEidtText) findViewById(R.id.edit_pwd);

        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.config_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three keyboards are closed before any branch runs.
        KeyBoardUtils.closeKeyboard(mPhoneEdt, this);
        KeyBoardUtils.closeKeyboard(mPwdEdt, this);
        KeyBoardUtils.closeKeyboard(mCodeEdt, this);

        // The fields are read once and trimmed. They are final so the dialog listener can pass
        // them to register.
        final String codeStr = mCodeEdt.getText().toString().trim();
        final String phoneStr = mPhoneEdt.getText().toString().trim();
        final String pwdStr = mPwdEdt.getText().toString().trim();
        switch (v.getId()) {
            case R.id.get_code:
                // The timer is created on the first tap and reused after that. It must exist
                // before getPhoneCode, because the response callback calls start or cancel on it.
                if (mTime == null) {
                    mTime = new TimeCount(90000, 1000);
                }
                getPhoneCode(phoneStr);
                break;
            case R.id.login:
                ActivityUtils.INSTANCE.startActivity(this, LoginActivity.class);
                break;
            // The default branch handles config_register. The checks run in order and the first
            // failure shows a toast and stops; for example, a 5-character password passes the
            // three empty checks and fails the length check.
            default:
                if (TextUtils.isEmpty(phoneStr)) {
                    showToast(getStringByResId(R.string.phone_format_error));
                    return;
                }

                if (TextUtils.isEmpty(codeStr)) {
                    showToast(getStringByResId(R.string.input_code_hint));
                    return;
                }

                if (TextUtils.isEmpty(pwdStr)) {
                    showToast(getStringByResId(R.string.login_pwd_hint));
                    return;
                }

                if (pwdStr.length() < PWD_LENGTH) {
                    showToast(getStringByResId(R.string.pwd_length_hint));
                    return;
                }
                // The request is sent only after the user confirms in the dialog.
                DialogUtil.showDialog(this,getStringByResId(R.string.confirm_register),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                register(phoneStr,codeStr, pwdStr);
                            }
                        });
                break;
        }
    }

    private void register(final String phoneStr, String codeStr, final String pwdStr) {
        // The "register" tag matches the cancelTag call in onBaseDestroy.
        PostRequest<String> postRequest = OkGo.<String>post("https://go-server.example/api/index.php?m=user&a=savePost");
        postRequest.params("mobile", phoneStr);
        postRequest.params("msgcode", codeStr);
        // The password is passed through Md5Helper.MD5 before sending, while the extras for
        // LoginActivity carry the typed string.
        postRequest.params("password", Md5Helper.MD5(pwdStr));
        postRequest.tag("register").execute(new BaseLoadingStringCallBack(BaseLoadingStringCallBack.LOADING_REQUEST_TYPE,
                this,getStringByResId(R.string.register_ing)) {

            @Override
            public void onRequestSuccess(Response<String> response) {
                try {
                    // A bad body, or a missing status or message field, throws a JSONException
                    // that is caught and printed, so no toast appears and no navigation happens.
                    JSONObject jsonObject = new JSONObject(response.body());
                    boolean status = jsonObject.getBoolean("status");
                    showToast(getDefValue(jsonObject.getString("message"),
                            status ? getStringByResId(R.string.register_success)
                                    : getStringByResId(R.string.register_fail)));
                    // Only a true status opens LoginActivity.
                    if (status) {
                        Bundle extras = new Bundle();
                        extras.putBoolean("is_Register", true);
                        extras.putString("mobile", phoneStr);
                        extras.putString("pwd", pwdStr);
                        ActivityUtils.INSTANCE.startActivityWithExtras(RegisterActivity.this,
                                LoginActivity.class, extras, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Countdown that calls onTick once per interval and onFinish at the end; the get-code tap
     * creates it with 90000 ms and 1000 ms.
     */
    private class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button becomes clickable again and reads "get code
            // again".
            mGetCodeTv.setText(getString(R.string.get_code_again));
            mGetCodeTv.setBackgroundResource(R.drawable.corners_code_gray_bg);
            mGetCodeTv.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the button disabled. The seconds shown come from integer division;
            // for example, 89400 ms shows 89.
            mGetCodeTv.setClickable(false);
            mGetCodeTv.setBackgroundResource(R.drawable.corners_code_main_bg);
            mGetCodeTv.setText(String.format(" %s 秒 ", millisUntilFinished / 1000));
        }
    }

    private void getPhoneCode(String phoneStr) {
        // If the check fails, no request is sent and the timer is not started.
        if (!checkPhoneAndCode(phoneStr)) return;

        PostRequest<String> postRequest = OkGo.<String>post("https://go-server.example/api/index.php?m=user&a=sendmsg");
        postRequest.params("mobile", phoneStr);
        // This request is tagged with the activity, not with "register".
        postRequest.tag(this).execute(
                new BaseLoadingStringCallBack(BaseLoadingStringCallBack.NORMAL_REQUEST_TYPE, this) {
            @Override
            public void onRequestSuccess(Response<String> response) {
                LogUtils.e("response.body() = " + response.body());
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    boolean status = jsonObject.getBoolean("status");
                    // The server's message is shown as it is, whatever the status.
                    showToast(jsonObject.getString("message"));
                    if (status) {
                        mTime.start();
                    } else {
                        // On a negative status, the timer is cancelled and the button returns to
                        // its initial get_code text and clickable state.
                        mTime.cancel();
                        mGetCodeTv.setText(getString(R.string.get_code));
                        mGetCodeTv.setBackgroundResource(R.drawable.corners_code_gray_bg);
                        mGetCodeTv.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks run in the order network, empty and format; the method returns true only when all
     * three pass.
     */
    private boolean checkPhoneAndCode(String phoneStr) {
        if (!isNetConnected()) {
            showToast(getString(R.string.no_intent));
            return false;
        }

        if (TextUtils.isEmpty(phoneStr)) {
            showToast(getString(R.string.input_phone_hint));
            return false;
        }

        if (!RegexUtils.isPhoneNumber(phoneStr)) {
            showToast(getString(R.string.phone_format_error));
            return false;
        }

        return true;
    }

    @Override
    public void onBaseDestroy() {
        super.onBaseDestroy();
        // Cancelling stops ticks after the screen is destroyed. Setting the field to null lets a
        // later tap create a fresh timer.
        if (mTime != null) {
            mTime.cancel();
            mTime = null;
        }
        // Cancels only requests tagged "register"; the code request carries the activity as its
        // tag.
        OkGo.getInstance().cancelTag("register");
    }

    /**
     * Ignores its argument and always returns the register status colour resource.
     */
    @Override
    public int getStatusColor(int mStatusColor) {
        return R.color.register_status_color;
    }

    @Override
    protected boolean onSettingFullScreenAndStatusText() {
        return true;
    }
}
