/*
 * Resets a forgotten password with an SMS code in two steps. The get-code button validates the
 * phone number and posts a send-message request; on success a 90-second TimeCount countdown keeps
 * the button disabled. The submit button checks the phone, code and password, confirms through a
 * dialog, and posts the mobile, the code and an MD5 hash of the new password. On success it opens
 * LoginActivity with the mobile and the plain password in extras. The timer and the request
 * callbacks share mGetCodeTv, and the timer is cancelled in onDestroy.
 */
package com.braviria.ypdq.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.braviria.common.ui.widget.DialogUtil;
import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseActivity;
import com.braviria.ypdq.base.BaseLoadingStringCallBack;
import com.braviria.ypdq.datamgr.AppConscant;
import com.braviria.ypdq.ui.widget.TitleBar;
import com.braviria.ypdq.util.helper.ActivityUtils;
import com.braviria.ypdq.util.helper.KeyBoardUtils;
import com.braviria.ypdq.util.helper.LogUtils;
import com.braviria.ypdq.util.helper.Md5Helper;
import com.braviria.ypdq.util.helper.RegexUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc : 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPhoneEdt;
    private EditText mCodeEdt;
    private TextView mGetCodeTv;
    private EditText mNewPwdEdt;
    /**
     * Created on the first get-code click and reused afterwards; cancelled and cleared in
     * onDestroy.
     */
    private TimeCount mTime;
    private TitleBar mTitleBar;

    @Override
    protected void onSettingUpView() {
        initViewAndListen();
        initTitleBar();
    }

    private void initTitleBar() {
        mTitleBar.setTitle(getStringByResId(R.string.forget_pwd));
        mTitleBar.setLeftImageResource(R.drawable.back);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViewAndListen() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mPhoneEdt = (EditText) findViewById(R.id.forget_password_edt);
        mCodeEdt = (EditText) findViewById(R.id.edit_code);
        mGetCodeTv = (TextView) findViewById(R.id.get_code);
        mGetCodeTv.setOnClickListener(this);
        mNewPwdEdt = (EditText) findViewById(R.id.edit_new_pwd);
        findViewById(R.id.config_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for all three inputs before any action.
        KeyBoardUtils.closeKeyboard(mPhoneEdt, this);
        KeyBoardUtils.closeKeyboard(mNewPwdEdt, this);
        KeyBoardUtils.closeKeyboard(mCodeEdt, this);
        // The inputs are trimmed once and made final so the dialog callback can use them.
        final String codeStr = mCodeEdt.getText().toString().trim();
        final String phoneStr = mPhoneEdt.getText().toString().trim();
        final String pwdStr = mNewPwdEdt.getText().toString().trim();
        switch (v.getId()) {
            case R.id.get_code:
                // The timer must exist before the request because the response callback calls
                // start or cancel on it.
                if (mTime == null) {
                    // A total of 90000 ms with 1000 ms ticks gives a 90-second countdown with one
                    // update per second.
                    mTime = new TimeCount(90000, 1000);// 构造CountDownTimer对象
                }
                getPhoneCode(phoneStr);
                break;
            // Only two views are registered, so the default branch is the confirm button.
            default:
                // Checks run in order: phone, code, password, then length; the first failure shows
                // a toast and stops.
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
                // The minimum password length comes from AppConscant.PWD_MIN_SIZ.
                if (pwdStr.length() < AppConscant.PWD_MIN_SIZ) {
                    showToast(getStringByResId(R.string.pwd_length_hint));
                    return;
                }
                // The reset request is sent only if the user accepts this dialog.
                DialogUtil.showDialog(this, getStringByResId(R.string.pwd_reset_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmChangePwd(phoneStr, codeStr, pwdStr);
                    }
                });
                break;
        }
    }

    //确定修改密码
    private void confirmChangePwd(final String phoneStr, final String msgCode, final String password) {
        PostRequest requestParams = OkGo.post("https://app-server.example/api/index.php?m=user&a=forgetpassword");
        requestParams.params("mobile", phoneStr, new boolean[0]);
        requestParams.params("msgcode", msgCode, new boolean[0]);
        // Only the MD5 hash is sent; the plain password is kept for the login extras.
        requestParams.params("password", Md5Helper.MD5(password), new boolean[0]);
        requestParams.tag(this).execute(new BaseLoadingStringCallBack(BaseLoadingStringCallBack.LOADING_REQUEST_TYPE, this, getStringByResId(R.string.change)) {
            @Override
            public void onRequestSuccess(Response<String> response) {
                LogUtils.e("response = " + response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // A reply without a boolean status throws JSONException, which is only logged,
                    // so no toast appears.
                    boolean status = jsonObject.getBoolean("status");
                    showToast(status ? getStringByResId(R.string.change_success) : getStringByResId(R.string.change_fail));
                    if (status) {
                        //修改密码成功
                        Bundle bundle = new Bundle();
                        // Passes the phone and the new plain password to LoginActivity.
                        bundle.putBoolean("is_Register", true);
                        bundle.putString("mobile", phoneStr);
                        bundle.putString("pwd", password);
                        ActivityUtils.INSTANCE.startActivityWithExtras(ForgetPwdActivity.this, LoginActivity.class, bundle, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取验证码
    private void getPhoneCode(String phone) {
        // A failed check returns before any request, so the countdown never starts.
        if (!checkPhoneAndCode(phone)) return;
        PostRequest params = OkGo.post("https://app-server.example/api/index.php?m=user&a=sendmsg");
        params.params("mobile", phone, new boolean[0]);
        // is_forget=true is sent with the mobile in the send-code request.
        params.params("is_forget", true, new boolean[0]);
        params.tag(this).execute(new BaseLoadingStringCallBack(BaseLoadingStringCallBack.NORMAL_REQUEST_TYPE, this) {
            @Override
            public void onRequestSuccess(Response<String> response) {
                try {
                    JSONObject res = new JSONObject(response.body());
                    boolean status = res.getBoolean("status");
                    String message = res.getString("message");
                    showToast(message);
                    if (status) {
                        // The countdown starts only when the server reports success.
                        mTime.start();
                    } else {
                        //获取验证码失败，初始化时间和界面
                        mTime.cancel();
                        mGetCodeTv.setText(getString(R.string.get_code));
                        mGetCodeTv.setBackgroundResource(R.drawable.corners_main_btn);
                        mGetCodeTv.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks run in order: network first, then a non-empty phone, then the phone pattern; each
     * failure shows its own toast.
     */
    private boolean checkPhoneAndCode(String phone) {
        if (!isNetConnected()) {
            showToast(getString(R.string.no_intent));
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.input_phone_hint));
            return false;
        }
        if (!RegexUtils.isPhoneNumber(phone)) {
            showToast(getString(R.string.phone_format_error));
            return false;
        }
        return true;
    }

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching views after destroy.
        if (mTime != null) {
            mTime.cancel();
            mTime = null;
        }
    }

    /**
     * The countdown drives the get-code button's text, background and clickability.
     */
    private class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * When the countdown ends, the button is re-enabled with the get-code-again text.
         */
        @Override
        public void onFinish() {
            //计时完毕时触发
            mGetCodeTv.setText(getString(R.string.get_code_again));
            mGetCodeTv.setBackgroundResource(R.drawable.corners_main_btn);
            mGetCodeTv.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //计时过程显示
            mGetCodeTv.setClickable(false);
            mGetCodeTv.setBackgroundResource(R.drawable.corners_btn_gray_bg);
            // Whole seconds come from integer division, so 89500 ms remaining shows 89.
            mGetCodeTv.setText(String.format(" %s 秒 ", millisUntilFinished / 1000));
        }
    }
}
