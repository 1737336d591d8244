/*
 * Settings screen that sends each row to its own activity and logs out after a confirm dialog.
 * onSettingUpView registers this activity as the click listener for the back button and every row,
 * and onClick branches on the view id. The about-us row has an empty case, while btn_exit and any
 * other unmatched id fall to the default logout branch. Logout deletes the push alias tied to the
 * stored phone, clears preferences, finishes every activity ActivityContainer tracks and then
 * opens LoadingActivity.
 */
package com.braviria.ypdq.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseActivity;
import com.braviria.ypdq.ui.widget.CustomTextView;
import com.braviria.ypdq.ui.widget.ViewHolder;
import com.braviria.ypdq.ui.widget.dialogfragment.BaseDialogFragment;
import com.braviria.ypdq.ui.widget.dialogfragment.ViewConvertListener;
import com.braviria.ypdq.util.helper.ActivityContainer;
import com.braviria.ypdq.util.helper.ActivityUtils;
import com.braviria.ypdq.util.helper.SPUtils;
import com.braviria.ypdq.util.helper.TagAliasOperatorHelper;
import com.prirevo.goban.ui.activity.UpdateLEDActivity;

public class SetActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onSettingUpView() {
        initView();
        initTitleBar();
    }

    private void initTitleBar() {
        findViewById(R.id.back).setOnClickListener(this);

        CustomTextView titleTv = findViewById(R.id.title);
        titleTv.setText("设置");
    }

    public void initView() {
        findViewById(R.id.change_password_rl).setOnClickListener(this);
        findViewById(R.id.update_rl).setOnClickListener(this);
        findViewById(R.id.change_audio_rl).setOnClickListener(this);
        findViewById(R.id.about_us_rl).setOnClickListener(this);
        // btn_exit has no case of its own; it reaches onClick's default branch.
        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.change_board_light).setOnClickListener(this);
    }

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_set;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.change_password_rl:
                ActivityUtils.INSTANCE.startActivity(this, ChangePwdActivity.class);
                break;
            case R.id.change_board_light:
                ActivityUtils.INSTANCE.startActivity(this, UpdateLEDActivity.class);
                break;
            case R.id.update_rl:
                // The full class name is needed because this package has its own UpdateActivity.
                ActivityUtils.INSTANCE.startActivity(this, com.prirevo.goban.ui.activity.UpdateActivity.class);
                break;
            case R.id.change_audio_rl:
                ActivityUtils.INSTANCE.startActivity(this, VoiceSetActivity.class);
                break;
            case R.id.about_us_rl:
                break;
            // btn_exit: logout.
            default:
                // Nothing is done until the dialog's confirm button is pressed; cancel only
                // dismisses the dialog.
                BaseDialogFragment dialogFragment = BaseDialogFragment.getInstance();
                dialogFragment.setDialogLayout(R.layout.fragment_dialog_confirm).setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, BaseDialogFragment fragment) {
                        holder.setText(R.id.title, "提示");
                        holder.setText(R.id.message, "确定要退出吗?");
                        holder.setOnClickListener(R.id.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogFragment.dismiss();
                            }
                        });
                        holder.setOnClickListener(R.id.confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Phone and userId are read here, before SPUtils.clear below wipes
                                // them. The phone value is cast to String, so it must have been
                                // stored as one.
                                Object phone = SPUtils.get(SetActivity.this, "phone", "");
                                TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                                tagAliasBean.alias = (String) phone;
                                tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE;
                                tagAliasBean.isAliasAction = true;
                                // A non-empty userId that isn't a decimal integer makes
                                // Integer.parseInt throw before the toast or the clearing runs.
                                Object userId = SPUtils.get(SetActivity.this, "userId", "");
                                // With no userId stored the sequence is 0.
                                TagAliasOperatorHelper.getInstance().handleAction(SetActivity.this,
                                        TextUtils.isEmpty(String.valueOf(userId)) ? 0 : Integer.parseInt(String.valueOf(userId)), tagAliasBean);
                                showToast("退出成功");
                                // Clears all shared preferences, not just the login keys.
                                SPUtils.clear(SetActivity.this);
                                dialogFragment.dismiss();
                                // Finishes every activity ActivityContainer tracks, then opens
                                // LoadingActivity from this context.
                                ActivityContainer.getInstance().finishAllActivity();
                                ActivityUtils.INSTANCE.startActivity(SetActivity.this, LoadingActivity.class);
                            }
                        });
                    }
                }).setMargin(60).isShowBottom(false).show(getSupportFragmentManager());
                break;
        }
    }
}
