/*
 * Collects a mobile number and password, rejects empty values, and posts them under the request
 * tag "login" with the password passed through Md5Helper.MD5. On a true status it hands the mobile
 * to TagAliasOperatorHelper as an alias, saves id, nickname and mobile with SPUtils, and opens
 * MainActivity. The other buttons open the forgot-password or registration screens or call
 * WxShareAndLoginUtils.WxLogin. When started right after registration, the form is filled from
 * intent extras.
 */
package com.braviria.ypdq.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.braviria.common.util.helper.WxShareAndLoginUtils;
import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseActivity;
import com.braviria.ypdq.base.BaseLoadingStringCallBack;
import com.braviria.ypdq.bean.LoginSuccessBean;
import com.braviria.ypdq.util.helper.ActivityUtils;
import com.braviria.ypdq.util.helper.Md5Helper;
import com.braviria.ypdq.util.helper.SPUtils;
import com.braviria.ypdq.util.helper.TagAliasOperatorHelper;

/**
 * 用户登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onSettingUpData: a caller sets IS_REGISTER_DATA to true and passes
     * REGISTER_MOBILE and REGISTER_PWD to fill the form.
     */
    public final static String REGISTER_MOBILE = "mobile";
    public final static String REGISTER_PWD = "pwd";
    public final static String IS_REGISTER_DATA = "is_Register";
    private EditText mEdtUsername;
    private EditText mEdtPassword;
    /**
     * Set to the current instance in onSettingUpData, so it refers to the last instance that
     * reached that method.
     */
    public static LoginActivity loginActivity;

    @Override
    protected void onSettingUpView() {
        initView();
    }

    @Override
    protected void onSettingUpData() {
        // Uses the EditText fields assigned in initView, so onSettingUpView must have run before
        // this.
        loginActivity = this;
        // 注册完成后的登录
        if (getIntent().getBooleanExtra(IS_REGISTER_DATA, false)) {
            // A missing extra gives null, which a TextView shows as empty text.
            mEdtUsername.setText(getIntent().getStringExtra(REGISTER_MOBILE));
            mEdtPassword.setText(getIntent().getStringExtra(REGISTER_PWD));
        }
    }

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_login;
    }

    public void initView() {
        mEdtUsername = (EditText) findViewById(R.id.edt_username);
        mEdtPassword = (EditText) findViewById(R.id.edt_password);

        findViewById(R.id.forget_password).setOnClickListener(this);
        findViewById(R.id.now_register).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.login_wx).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_password:
                //忘记密码
                ActivityUtils.INSTANCE.startActivity(this, ForgetPwdActivity.class);
                break;
            case R.id.now_register:
                //立即注册
                ActivityUtils.INSTANCE.startActivity(this, RegisterActivity.class);
                break;

            case R.id.login_wx:
                //微信授权登录
                WxShareAndLoginUtils.WxLogin();
                break;

            // Only R.id.login reaches this branch, because it is the one registered view without
            // its own case.
            default:
                confirmLogin();
                break;
        }
    }

    private void confirmLogin() {
        String userName = mEdtUsername.getText().toString();
        String pwd = mEdtPassword.getText().toString();
        // TextUtils.isEmpty rejects only zero-length text, so a value made of spaces is sent
        // unchanged.
        if (TextUtils.isEmpty(userName)) {
            showToast("账号不能为空");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            showToast(getStringByResId(R.string.login_pwd_hint));
            return;
        }

        PostRequest<String> params = OkGo.<String>post("https://api.example/api/index.php?m=user&a=checklogin")
                .params("mobile", userName)
                .params("password", Md5Helper.MD5(pwd));
        // The tag "login" pairs this call with cancelTag in onBaseDestroy.
        params.tag("login").execute(new BaseLoadingStringCallBack(BaseLoadingStringCallBack.LOADING_REQUEST_TYPE, this, "登录中...") {
            @Override
            public void onRequestSuccess(Response<String> response) {
                LoginSuccessBean loginBean = new Gson().fromJson(response.body(), LoginSuccessBean.class);
                // A toast is shown either way, but alias, preferences and navigation run only when
                // getStatus() is true.
                final boolean isSuccess = loginBean.getStatus();
                LoginActivity.this.showToast(isSuccess ? "登录成功" : "登录失败");
                if (isSuccess) {
                    //推送 设置别名
                    TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                    tagAliasBean.alias = loginBean.getMobile();
                    // getId() must parse as an int, or parseInt throws before any preference is
                    // written.
                    tagAliasBean.action = 2;
                    tagAliasBean.isAliasAction = true;
                    TagAliasOperatorHelper.getInstance().handleAction(LoginActivity.this,
                            Integer.parseInt(loginBean.getId()), tagAliasBean);
                    // The id is stored as the original string, not the parsed int.
                    SPUtils.put(LoginActivity.this, "userId", loginBean.getId());
                    SPUtils.put(LoginActivity.this, "userName", loginBean.getNickname());
                    SPUtils.put(LoginActivity.this, "phone", loginBean.getMobile());
                    ActivityUtils.INSTANCE.startActivity(LoginActivity.this, MainActivity.class, true);
                }
            }
        });
    }

    @Override
    public int getStatusColor(int oldStatusColor) {
        return oldStatusColor = R.color.register_status_color;
    }

    @Override
    protected boolean onSettingFullScreenAndStatusText() {
        return true;
    }

    @Override
    public void onBaseDestroy() {
        super.onBaseDestroy();
        // Cancels a login request still pending from confirmLogin, so its callback does not run
        // after this activity is torn down.
        OkGo.getInstance().cancelTag("login");
    }

}
