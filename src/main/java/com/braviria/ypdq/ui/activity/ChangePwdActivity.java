/*
 * Checks the password form on the client, then posts both passwords as MD5 hashes with the stored
 * user id. The screen closes once the server reports success. onSettingUpView wires the back and
 * confirm buttons to onClick, which tells them apart by id. The request is tagged with the
 * activity, so onBaseDestroy can cancel it.
 */
package com.braviria.ypdq.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseActivity;
import com.braviria.ypdq.base.BaseLoadingStringCallBack;
import com.braviria.ypdq.datamgr.AppConscant;
import com.braviria.ypdq.datamgr.Urls;
import com.braviria.ypdq.ui.widget.CustomTextView;
import com.braviria.ypdq.util.helper.Md5Helper;
import com.braviria.ypdq.util.helper.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码: the old password, the new one twice (at least 6 characters).
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText mOldPwdEdt;
    private EditText mNewPwdEdt;
    private EditText mConfirmPwdEdt;

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_change_pwd;
    }

    @Override
    protected void onSettingUpView() {
        findViewById(R.id.back).setOnClickListener(this);
        CustomTextView titleTv = findViewById(R.id.title);
        titleTv.setText("修改密码");
        mOldPwdEdt = findViewById(R.id.edit_old_pwd);
        mNewPwdEdt = findViewById(R.id.edit_new_pwd);
        mConfirmPwdEdt = findViewById(R.id.edit_confirm_pwd);
        findViewById(R.id.confirm_config).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than back is handled as the confirm button.
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        // Both values are trimmed, so leading and trailing spaces are dropped before checking and
        // hashing.
        String oldPwd = mOldPwdEdt.getText().toString().trim();
        String newPwd = mNewPwdEdt.getText().toString().trim();
        // The confirm field is not tested for emptiness; an empty confirm fails the match check
        // further down instead.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            showToast(getStringByResId(R.string.login_pwd_hint));
            return;
        }
        // Only the new password is measured against AppConscant.PWD_MIN_SIZ; the old one only has
        // to be non-empty.
        if (newPwd.length() < AppConscant.PWD_MIN_SIZ) {
            showToast(getStringByResId(R.string.pwd_length_hint));
            return;
        }
        if (!newPwd.equals(mConfirmPwdEdt.getText().toString().trim())) {
            showToast("两次输入的密码不一致");
            return;
        }
        // The id comes from SPUtils under userId, and both passwords leave the device only as MD5
        // hashes.
        OkGo.<String>post(Urls.CHANGE_PWD)
                .params("id", String.valueOf(SPUtils.get(this, "userId", "")))
                .params("password", Md5Helper.MD5(oldPwd))
                .params("newpassword", Md5Helper.MD5(newPwd))
                .tag(this).execute(new BaseLoadingStringCallBack(BaseLoadingStringCallBack.LOADING_REQUEST_TYPE, this, getStringByResId(R.string.change)) {
            @Override
            public void onRequestSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // getBoolean throws when status is missing or cannot be read as a boolean,
                    // which lands in the catch and shows no toast.
                    boolean status = jsonObject.getBoolean("status");
                    // getDefValue receives the server's message and a fallback string picked by
                    // status.
                    showToast(getDefValue(jsonObject.optString("message"), getStringByResId(status ? R.string.change_success : R.string.change_fail)));
                    if (status) {
                        finish();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only logged, and the screen stays open.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBaseDestroy() {
        super.onBaseDestroy();
        // Cancels any change request tagged with this activity that is still running.
        OkGo.getInstance().cancelTag(this);
    }
}
