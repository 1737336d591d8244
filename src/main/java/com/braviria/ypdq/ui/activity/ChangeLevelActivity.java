/*
 * Lets the user pick a playing level from a string-array list, attach a proof photo taken with the
 * camera or chosen from the album, and confirm both. On start, the level index and image path are
 * read from SPUtils. They are written back only when the confirmation dialog is accepted, after
 * which the activity returns a status text to its caller and finishes. Photo capture goes through
 * runtime permission requests, a FileProvider URI held in mOutPutFileUri, and onActivityResult,
 * which sets realPath. That URI is saved and restored with instance state so a recreated activity
 * can still read the captured file.
 */
package com.braviria.ypdq.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.util.permission.Permission;
import com.android.library.util.permission.PermissionUtil;
import com.android.library.util.permission.callback.Action;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.braviria.common.ui.widget.DialogUtil;
import com.braviria.common.util.helper.BitmapUtil;
import com.braviria.common.util.helper.FileUtils;
import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseActivity;
import com.braviria.ypdq.ui.widget.BottomMenuDialog;
import com.braviria.ypdq.ui.widget.TitleBar;
import com.braviria.ypdq.ui.widget.ViewHolder;
import com.braviria.ypdq.ui.widget.dialogfragment.BaseDialogFragment;
import com.braviria.ypdq.ui.widget.dialogfragment.ViewConvertListener;
import com.braviria.ypdq.util.helper.LogUtils;
import com.braviria.ypdq.util.helper.SPUtils;
import com.braviria.ypdq.util.helper.SystemUtils;
import com.braviria.ypdq.util.project.TitleBarActionUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ChangeLevelActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult and SystemUtils.openAlbum, and checked again
     * in onActivityResult to tell the two sources apart.
     */
    public static final int OPEN_CAMERA_CODE = 1;//相机
    public static final int OPEN_ALBUM_CODE = 2;//相册
    private TextView mSelectLevelTv;
    private String[] mLevelNameArr;
    private BottomMenuDialog mBottomMenuDialog;
    /**
     * Target URI for the camera capture; set just before the camera starts and read when its
     * result comes back.
     */
    private Uri mOutPutFileUri;
    /**
     * Path of the chosen proof image, set only by a camera or album result. The stored level_path
     * fills the image view but not this field, so it starts empty each time and the confirm action
     * refuses while it is empty.
     */
    private String realPath;
    private ImageView mLevelImg;
    /**
     * Index into mLevelNameArr of the chosen level; -1 means none has been chosen.
     */
    private int position;

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_change_level;
    }

    @Override
    protected void onSettingUpView() {
        initTitleBar();

        mLevelImg = findViewById(R.id.img);
        //获取path 设置图片
        String path = (String) SPUtils.get(this, "level_path", "");
        if (!TextUtils.isEmpty(path)) {
            Glide.with(this).load(path).into(mLevelImg);
        }

        mSelectLevelTv = findViewById(R.id.select_level);
        mLevelNameArr = getResources().getStringArray(R.array.level_name);
        // The stored index defaults to -1, which leaves the label at its layout text. Any index of
        // 0 or more is used directly against the array, so it must still lie within level_name.
        position = (int) SPUtils.get(this, "level_position", -1);
        if (position >= 0) {
            mSelectLevelTv.setText(mLevelNameArr[position]);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("棋力修改");
        titleBar.setBackgroundColor(getColorByResId(R.color.main));
        titleBar.setLeftImageResource(R.mipmap.back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = TitleBarActionUtil.getTextView(getApplicationContext(), R.drawable.corners_main_btn,
                R.color.white, getStringByResId(R.string.confirm));

        titleBar.addAction(new TitleBar.ViewAction(textView) {
            @Override
            public void performAction(View view) {
                // The image is checked before the level, so with neither set only the image prompt
                // appears.
                if (TextUtils.isEmpty(realPath)) {
                    showToast("请上传棋力证明");
                    return;
                }
                LogUtils.e("POSITION =" + position);
                if (position <= -1) {
                    showToast("请选择棋力");
                    return;
                }
                final BaseDialogFragment dialogFragment = BaseDialogFragment.getInstance();
                dialogFragment.setDialogLayout(R.layout.fragment_dialog_confirm)
                        .setConvertListener(new ViewConvertListener() {
                            @Override
                            public void convertView(ViewHolder holder, BaseDialogFragment fragment) {
                                holder.setText(R.id.title, "提示");
                                holder.setText(R.id.message, "确定提交该棋力证明吗?");
                                holder.setOnClickListener(R.id.cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogFragment.dismiss();
                                    }
                                });
                                holder.setOnClickListener(R.id.confirm, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The level and image are persisted only here, so
                                        // cancelling the dialog leaves the stored values as they
                                        // were.
                                        SPUtils.put(ChangeLevelActivity.this, "level_path", realPath);
                                        SPUtils.put(ChangeLevelActivity.this, "level_position", position);
                                        Intent intent = new Intent();
                                        // The caller gets the status text under "RET_STR".
                                        intent.putExtra("RET_STR", "待审核");
                                        // The result code sent is RESULT_CANCELED, so a caller
                                        // sees the submission through the RET_STR extra and not
                                        // through RESULT_OK.
                                        setResult(RESULT_CANCELED, intent);
                                        dialogFragment.dismiss();
                                        finish();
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
     * Takes the clicked View, which it does not use, and opens the photo-source menu.
     */
    public void addPhoto(View view) {
        showBottomMenuDialog();
    }

    public void selectLevel(View view) {
        // The picker shows a single column of level names. The picked first-column index becomes
        // position and the label text, and is persisted only on confirm.
        OptionsPickerView pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                mSelectLevelTv.setText(mLevelNameArr[options1]);
                position = options1;
            }
        }).setTitleText("选择棋力").build();
        pickerView.setPicker(Arrays.asList(mLevelNameArr));
        pickerView.show();
    }

    private void showBottomMenuDialog() {
        // Each of the two entries dismisses the menu first, then requests its permission, and acts
        // only in onGranted; on denial it shows a dialog instead.
        mBottomMenuDialog = new BottomMenuDialog.Builder(this)
                .addMenu("从手机相册选择", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBottomMenuDialog.dismiss();
                        //通过6.0以上的动态权限申请
                        PermissionUtil.with(ChangeLevelActivity.this)
                                .permission(Permission.Group.STORAGE)
                                .onGranted(new Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        SystemUtils.openAlbum(ChangeLevelActivity.this, OPEN_ALBUM_CODE);
                                    }
                                }).onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                DialogUtil.showDialog(ChangeLevelActivity.this, "没有存储空间权限，请在权限管理->存储空间打开");
                            }
                        }).start();
                    }
                })
                .addMenu("拍照", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBottomMenuDialog.dismiss();
                        //申请动态权限
                        PermissionUtil.with(ChangeLevelActivity.this)
                                .permission("android.permission.CAMERA")
                                .onGranted(new Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        Intent openCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                                        // Captures go into a ypdq folder under external storage,
                                        // created on demand, and the millisecond timestamp in the
                                        // file name keeps successive photos apart.
                                        File imgSavaDir = new File(Environment.getExternalStorageDirectory().toString() + "/ypdq/");
                                        if (!imgSavaDir.exists()) {
                                            imgSavaDir.mkdirs();
                                        }
                                        File file = new File(imgSavaDir, System.currentTimeMillis() + ".jpg");
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            // From API 24 on, the read-grant flag lets the camera
                                            // app open the content URI; setFlags replaces any
                                            // flags already on the intent.
                                            openCameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }
                                        // The authority is the package name plus ".fileprovider",
                                        // which must match a provider declared for the app, or
                                        // getUriForFile throws.
                                        mOutPutFileUri = FileProvider.getUriForFile(ChangeLevelActivity.this, getPackageName() + ".fileprovider", file);
                                        openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                                        startActivityForResult(openCameraIntent, OPEN_CAMERA_CODE);
                                    }
                                })
                                .onDenied(new Action() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        DialogUtil.showDialog(ChangeLevelActivity.this, "没有存储空间权限，请在权限管理->存储空间打开");
                                    }
                                })
                                .start();

                    }
                })
                .create();
        mBottomMenuDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera capture with EXTRA_OUTPUT may or may not return a data Intent, so the camera
        // result is taken through the saved mOutPutFileUri either way.
        if (data == null || requestCode == OPEN_CAMERA_CODE) {
            //拍照
            if (requestCode == OPEN_CAMERA_CODE && resultCode == RESULT_OK) {
                // Only a successful capture is used; a cancelled camera leaves the previous image
                // and realPath unchanged.
                mLevelImg.setImageBitmap(BitmapUtil.getBitmapFromUri(mOutPutFileUri, this));
                realPath = FileUtils.getImgRealPath(mOutPutFileUri.toString());
            }
        } else if (requestCode == OPEN_ALBUM_CODE) {
            //相册
            mLevelImg.setImageBitmap(BitmapUtil.getBitmapFromUri(data.getData(), this));
            // This branch is reached only with a non-null data Intent and does not check
            // resultCode; realPath comes from resolving the returned content URI to a file path.
            realPath = FileUtils.getRealFilePath(this, data.getData());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the capture URI if the activity is recreated while the camera app is in front;
        // onRestoreInstanceState puts it back before onActivityResult reads it.
        outState.putParcelable("output_uri", mOutPutFileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mOutPutFileUri = savedInstanceState.getParcelable("output_uri");
    }

}
