/*
 * Shows the user's profile from the launching Intent's extras and lets each field be edited before
 * one combined save. Name and mobile open UtilChangeTextActivity, level opens ChangeLevelActivity,
 * birthday opens a date picker, and the avatar comes from the album or the camera. Edited values
 * come back through onActivityResult or the picker callback. They are kept in the TextViews and in
 * the fields realPath, birthDay and mOutPutFileUri. The confirm action in the title bar asks for
 * confirmation and then posts everything, including compressed images, as one form; on a true
 * status it posts an UpdateUserInfoEvent and closes.
 */
package com.braviria.ypdq.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.library.util.permission.Permission;
import com.android.library.util.permission.PermissionUtil;
import com.android.library.util.permission.callback.Action;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.braviria.common.ui.widget.CircleImageView;
import com.braviria.common.ui.widget.DialogUtil;
import com.braviria.common.util.helper.FileUtils;
import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseActivity;
import com.braviria.ypdq.base.BaseLoadingStringCallBack;
import com.braviria.ypdq.bean.BaseBean;
import com.braviria.ypdq.event.UpdateUserInfoEvent;
import com.braviria.ypdq.ui.widget.BottomMenuDialog;
import com.braviria.ypdq.ui.widget.TitleBar;
import com.braviria.ypdq.ui.widget.ViewHolder;
import com.braviria.ypdq.ui.widget.dialogfragment.BaseDialogFragment;
import com.braviria.ypdq.ui.widget.dialogfragment.ViewConvertListener;
import com.braviria.ypdq.util.helper.CompressHelper;
import com.braviria.ypdq.util.helper.DateUtils;
import com.braviria.ypdq.util.helper.SPUtils;
import com.braviria.ypdq.util.helper.SystemUtils;
import com.braviria.ypdq.util.project.TitleBarActionUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes match each launched activity to its branch in onActivityResult;
     * OPEN_ALBUM_CODE is also handed to SystemUtils.openAlbum so the album result returns under
     * it.
     */
    public static final int OPEN_CAMERA_CODE = 1;
    public static final int OPEN_ALBUM_CODE = 2;
    private static final int CHANGE_USER_NAME_CODE = 4;
    private static final int CHANGE_USER_PHONE_CODE = 5;
    private static final int CHANGE_LEVEL_CODE = 6;
    private TitleBar mTitleBar;
    private CircleImageView mUserHeadImg;
    private TextView mUserNameTv;
    private TextView mUserBirthdayTv;
    private TextView mWqLevelTv;
    private TextView mUserMobileTv;
    private BottomMenuDialog mBottomMenuDialog;
    /**
     * Content URI the camera is told to write to; it is set before the camera starts and read when
     * the result returns, because the camera result is not read from the returned Intent.
     */
    private Uri mOutPutFileUri;
    /**
     * Set only by the date picker, in yyyy-MM-dd form, and sent as the birthday parameter on save.
     */
    private String birthDay;
    /**
     * Local path of a newly chosen avatar, from the album or the camera; while it is empty, the
     * save request carries no picpath file.
     */
    private String realPath;

    @Override
    protected void onSettingUpView() {
        // initView must run first because it assigns mTitleBar, which initTitleBar uses.
        initView();
        initTitleBar();
    }

    @Override
    protected void onSettingUpData() {
        Intent intent = getIntent();
        String headUrl = intent.getStringExtra("head_url");
        // An absent or empty head_url falls back to the round launcher icon.
        Glide.with(this).load(TextUtils.isEmpty(headUrl) ? R.mipmap.ic_launcher_round : headUrl).into(mUserHeadImg);
        mUserNameTv.setText(intent.getStringExtra("nick_name"));
        mUserBirthdayTv.setText(intent.getStringExtra("birth_day"));
        int level_status = intent.getIntExtra("level_status", 0);
        // level_status indexes this array, so it is expected to be 0, 1 or 2: 0 shows the rejected
        // label, 1 the pending-review label, and 2 the level text from the extras.
        String[] status_array = {"已拒绝", "待审核", intent.getStringExtra("level")};
        mWqLevelTv.setText(status_array[level_status]);
        // Once the level is approved (status 2), the stored level_path is removed, so a later save
        // no longer uploads a level image.
        if (level_status == 2) {
            SPUtils.remove(this,"level_path");
        }
        mUserMobileTv.setText(intent.getStringExtra("mobile"));
    }

    private void initTitleBar() {
        mTitleBar.setTitle(getStringByResId(R.string.edit_user_info));
        mTitleBar.setLeftImageResource(R.mipmap.back);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Adds a confirm text button as a title-bar action; pressing it only opens the
        // confirmation dialog.
        final TextView tv = TitleBarActionUtil.getTextView(this, getStringByResId(R.string.confirm));
        mTitleBar.addAction(new TitleBar.ViewAction(tv) {
            @Override
            public void performAction(View view) {
                // The try covers only building and showing the dialog; the request code inside the
                // confirm click runs later, outside it.
                try {
                    saveUserInfo();
                } catch (Exception e) {
                    showToast("提交失败");
                }
            }

            // Nothing is sent until the dialog's confirm button is pressed; cancel only dismisses
            // the dialog.
            private void saveUserInfo() {
                final BaseDialogFragment dialogFragment = BaseDialogFragment.getInstance();
                dialogFragment.setDialogLayout(R.layout.fragment_dialog_confirm)
                        .setConvertListener(new ViewConvertListener() {
                            @Override
                            public void convertView(ViewHolder holder, final BaseDialogFragment fragment) {
                                holder.setText(R.id.title, "提示");
                                holder.setText(R.id.message, "确定修改以下个人信息吗?");
                                holder.setOnClickListener(R.id.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogFragment.dismiss();
                                    }
                                });
                                holder.setOnClickListener(R.id.confirm, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // All values are read at the moment of the click, so the
                                        // latest TextView contents and field values are sent.
                                        PostRequest request = OkGo.post("https://app-server.example/api/index.php?m=user&a=modification");
                                        // The user id comes from SPUtils under "userId", with an
                                        // empty-string default.
                                        request.params("id", String.valueOf(SPUtils.get(EditUserInfoActivity.this, "userId", "")), new boolean[0]);
                                        if (!TextUtils.isEmpty(realPath)) {
                                            // The avatar file is compressed before upload and sent
                                            // under picpath with the file name image.jpg and type
                                            // image/jpg.
                                            request.params("picpath", CompressHelper.getDefault(EditUserInfoActivity.this).compressToFile(new File(realPath)),
                                                    "image.jpg", MediaType.parse("image/jpg"));
                                        }
                                        request.params("birthday", birthDay, new boolean[0]);
                                        request.params("nickname", mUserNameTv.getText().toString(), new boolean[0]);
                                        request.params("mobile", mUserMobileTv.getText().toString(), new boolean[0]);
                                        // The level image path and position are read from SPUtils;
                                        // they are not fields of this activity.
                                        String level_path = (String) SPUtils.get(EditUserInfoActivity.this, "level_path", "");
                                        int position = (int) SPUtils.get(EditUserInfoActivity.this, "level_position", -1);
                                        // A value of -1 means no position is stored. A stored
                                        // position is zero-based and is sent one-based, so stored
                                        // 0 sends 1 and stored 2 sends 3.
                                        if (position >= 0) {
                                            ++position;
                                            request.params("position", position, new boolean[0]);
                                        }
                                        // The level image is compressed and uploaded under imgpath
                                        // only while a path is stored.
                                        if (!TextUtils.isEmpty(level_path)) {
                                            request.params("imgpath", CompressHelper.getDefault(EditUserInfoActivity.this).compressToFile(new File(level_path)),
                                                    "image.jpg", MediaType.parse("image/jpg"));
                                        }
                                        // The "edit_info" tag lets onBaseDestroy cancel this
                                        // request. The reply is parsed as a BaseBean, and its
                                        // message is shown whatever the status is.
                                        request.tag("edit_info").execute(new BaseLoadingStringCallBack(BaseLoadingStringCallBack.LOADING_REQUEST_TYPE, EditUserInfoActivity.this) {
                                            @Override
                                            public void onRequestSuccess(Response<String> response) {
                                                BaseBean baseBean = new Gson().fromJson(response.body(), BaseBean.class);
                                                showToast(baseBean.getMessage());
                                                // Only a true status notifies listeners and closes
                                                // the screen; on a false status the user stays here
                                                // with the edits intact.
                                                if (baseBean.getStatus()) {
                                                    EventBus.getDefault().post(new UpdateUserInfoEvent(true));
                                                    finish();
                                                }
                                            }
                                        });
                                        // The dialog closes as soon as the request is queued,
                                        // without waiting for the reply.
                                        dialogFragment.dismiss();
                                    }
                                });

                            }
                        })
                        .setMargin(60)
                        .show(getSupportFragmentManager());
            }
        });
    }

    /**
     * Binds the views and routes each row's click to onClick.
     */
    public void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mUserHeadImg = (CircleImageView) findViewById(R.id.user_head_img);
        mUserNameTv = (TextView) findViewById(R.id.user_name_tv);
        mUserBirthdayTv = (TextView) findViewById(R.id.user_birthday_tv);
        mWqLevelTv = (TextView) findViewById(R.id.wq_level_tv);
        mUserMobileTv = (TextView) findViewById(R.id.user_mobile_tv);
        findViewById(R.id.user_name_rl).setOnClickListener(this);
        findViewById(R.id.user_head_rl).setOnClickListener(this);
        findViewById(R.id.user_birthday_rl).setOnClickListener(this);
        findViewById(R.id.wq_level_rl).setOnClickListener(this);
        findViewById(R.id.user_mobile_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only five rows are registered, so the default branch is reached by the head row and
        // opens the photo menu.
        switch (v.getId()) {
            case R.id.user_name_rl:
                // The name is limited to 20 characters, and the edited text comes back under
                // CHANGE_USER_NAME_CODE as "return_str".
                changeUserInfo("修改昵称", "昵称", mUserNameTv.getText().toString(),
                        "请输入昵称", getStringByResId(R.string.change_name_hint), false, 20, "", "确定需改该昵称吗？", CHANGE_USER_NAME_CODE);
                break;
            case R.id.user_birthday_rl:
                changeBirthDay();
                break;
            case R.id.wq_level_rl:
                // The new level text comes back as "RET_STR".
                startActivityForResult(new Intent(this, ChangeLevelActivity.class), CHANGE_LEVEL_CODE);
                break;
            case R.id.user_mobile_rl:
                // The is_change_phone flag is true and input is limited to 11 characters; the
                // result returns as "return_str".
                changeUserInfo("修改手机号","手机号",mUserMobileTv.getText().toString(),
                        "请输入手机号",getStringByResId(R.string.change_phone_hint),true,11,"","确定修改该手机号吗？",CHANGE_USER_PHONE_CODE);
                break;
            default:
                showBottomMenuDialog();
                break;
        }
    }

    /**
     * Opens a year/month/day picker preset to the year 2000, with month and day from the current
     * date. The range runs from 100 years before the current year up to the current year. A
     * selection only updates birthDay and the text; nothing is sent until the user confirms.
     */
    private void changeBirthDay() {
        // Only the year is overwritten, so the remaining fields keep today's values.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(Calendar.YEAR, 2000);
        Calendar endDate = Calendar.getInstance(Locale.CHINA);
        endDate.setTimeInMillis(System.currentTimeMillis());
        int nowYear = endDate.get(Calendar.YEAR);

        //时间选择器
        TimePickerView pvCustomTime = new TimePickerView.Builder(EditUserInfoActivity.this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                birthDay = DateUtils.format(date, "yyyy-MM-dd");
                mUserBirthdayTv.setText(birthDay);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText(getStringByResId(R.string.cancel))
                .setSubmitText(getStringByResId(R.string.confirm))
                .setContentSize(18)
                .setTitleSize(20)
                .setTitleText(getStringByResId(R.string.choose_year_month))
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setRange(nowYear - 100, nowYear)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setDate(calendar)
                .isCenterLabel(true)
                .isDialog(false)
                .build();
        pvCustomTime.show();
    }

    /**
     * Packs the screen texts, limits and dialog strings into extras for UtilChangeTextActivity;
     * the edited text comes back in onActivityResult under requestCode.
     */
    private void changeUserInfo(String title, String label, String initText,String hint,String initHint,boolean isChangePhone, int maxTextLen, String dialogTitle, String dialogMessage, int requestCode) {
        Intent intent = new Intent(this, UtilChangeTextActivity.class);
        intent.putExtra("init_title", title);
        intent.putExtra("init_label", label);
        intent.putExtra("init_text", initText);
        intent.putExtra("init_text_hint",hint);
        intent.putExtra("is_change_phone",isChangePhone);
        intent.putExtra("init_hint",initHint);
        intent.putExtra("dialog_title", dialogTitle);
        intent.putExtra("dialog_message", dialogMessage);
        intent.putExtra("max_text_len",maxTextLen);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Builds a two-item bottom menu; each item closes the menu and then asks for its runtime
     * permission before acting.
     */
    private void showBottomMenuDialog() {
        mBottomMenuDialog = new BottomMenuDialog.Builder(this)
                .addMenu("从手机相册选择", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //打开相册
                        mBottomMenuDialog.dismiss();
                        // Storage permission must be granted before the album opens; if it is
                        // denied, a dialog explains where to enable it.
                        PermissionUtil.with(EditUserInfoActivity.this)
                                .permission(Permission.Group.STORAGE)
                                .onGranted(new Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        SystemUtils.openAlbum(EditUserInfoActivity.this, OPEN_ALBUM_CODE);

                                    }
                                }).onDenied(new Action() {
                            @Override
                            public void onAction(List<String> data) {
                                DialogUtil.showDialog(EditUserInfoActivity.this, "没有存储空间权限，请在权限管理->存储空间打开");
                            }
                        }).start();
                    }
                })
                .addMenu("拍照", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //打开照相机
                        mBottomMenuDialog.dismiss();
                        PermissionUtil.with(EditUserInfoActivity.this)
                                .permission(Manifest.permission.CAMERA)
                                .onGranted(new Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // Photos are saved in a ypdq folder on external storage,
                                        // which is created if absent, and each file is named by
                                        // the current milliseconds.
                                        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/ypdq/");
                                        if (!dir.exists()) {
                                            dir.mkdirs();
                                        }
                                        File file = new File(dir, System.currentTimeMillis() + ".jpg");
                                        // On Android 7.0 and above, the flag grants the camera app
                                        // read access to the content URI.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //安卓7.0及以上
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }
                                        // The authority is the package name plus ".fileprovider",
                                        // which must match the provider declared for the app. The
                                        // URI is kept in the field for the result handler.
                                        mOutPutFileUri = FileProvider.getUriForFile(EditUserInfoActivity.this, getPackageName() + ".fileprovider", file);
                                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                                        startActivityForResult(intent, OPEN_CAMERA_CODE);
                                    }
                                }).onDenied(new Action() {
                            @Override
                            public void onAction(List<String> data) {
                                DialogUtil.showDialog(EditUserInfoActivity.this, "没有存储空间权限，请在权限管理->存储空间打开");
                            }
                        }).start();

                    }
                })
                .create();
        mBottomMenuDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera is kept out of the first branch because it returns its result through the
        // output URI and may return null data. Its result is handled in the else branch whether
        // data is null or not; an album result with null data also lands there and is ignored.
        if (data != null && requestCode != OPEN_CAMERA_CODE) {
            switch (requestCode) {
                case OPEN_ALBUM_CODE:
                    Uri uri = data.getData();
                    // The picked URI is resolved to a file path and shown at once, but the image
                    // is uploaded only on save.
                    realPath = FileUtils.getRealFilePath(this, uri);
                    Glide.with(EditUserInfoActivity.this).load(realPath).into(mUserHeadImg);
                    break;
                case CHANGE_USER_NAME_CODE:
                    String user_name = data.getStringExtra("return_str");
                    mUserNameTv.setText(user_name);
                    break;
                case CHANGE_USER_PHONE_CODE:
                    String user_phone = data.getStringExtra("return_str");
                    mUserMobileTv.setText(user_phone);
                    break;
                case CHANGE_LEVEL_CODE:
                    mWqLevelTv.setText(data.getStringExtra("RET_STR"));
                    break;
                default:
                    break;
            }
        } else {
            switch (requestCode) {
                case OPEN_CAMERA_CODE:
                    // A cancelled capture leaves realPath and the shown avatar unchanged.
                    if (resultCode != RESULT_OK) {
                        break;
                    }
                    // The file path is derived from the saved output URI string, not from the
                    // returned Intent.
                    realPath = FileUtils.getImgRealPath(mOutPutFileUri.toString());
                    Glide.with(this).load(realPath).into(mUserHeadImg);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the URI lets a recreated activity still find the photo when the camera result
        // arrives.
        outState.putParcelable("output_uri", mOutPutFileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the output URI before onActivityResult can need it.
        mOutPutFileUri = savedInstanceState.getParcelable("output_uri");
    }

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_edit_user_info;
    }

    @Override
    public void onBaseDestroy() {
        super.onBaseDestroy();
        // Cancels a pending save so its callback does not run after the activity is gone.
        OkGo.getInstance().cancelTag("edit_info");
    }
}
