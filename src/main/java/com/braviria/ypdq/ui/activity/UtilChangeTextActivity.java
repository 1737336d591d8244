/*
 * Reusable one-field text editor whose title, label, initial text, hints, length limit, line
 * count, phone check and dialog wording all come from intent extras keyed by the public constants.
 * The title-bar confirm action validates the input and then shows a confirm dialog. Only that
 * dialog's confirm button calls onSaveBtnClick, which returns the text under RET_STR and finishes.
 * Subclasses can override initParams and onSaveBtnClick and reach the protected view fields.
 */
package com.braviria.ypdq.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseActivity;
import com.braviria.ypdq.ui.widget.TitleBar;
import com.braviria.ypdq.ui.widget.ViewHolder;
import com.braviria.ypdq.ui.widget.dialogfragment.BaseDialogFragment;
import com.braviria.ypdq.ui.widget.dialogfragment.ViewConvertListener;
import com.braviria.ypdq.util.helper.RegexUtils;
import com.braviria.ypdq.util.project.TitleBarActionUtil;

public class UtilChangeTextActivity extends BaseActivity {

    /**
     * Keys for the intent extras read in initParams; RET_STR is the key of the extra that
     * onSaveBtnClick returns.
     */
    public static final String INIT_TITLE = "init_title";
    public static final String INIT_LABEL = "init_label";
    public static final String INIT_TEXT = "init_text";
    public static final String INIT_TEXT_HINT = "init_text_hint";
    public static final String INIT_HINT = "init_hint";
    public static final String RET_STR = "return_str";
    public static final String MAX_TEXT_LEN = "max_text_len";
    public static final String MAX_TEXT_LINES = "max_text_lines";
    public static final String IS_CHANGE_PHONE = "is_change_phone";

    public static final String DIALOG_TITLE = "dialog_title";
    public static final String DIALOG_MESSAGE = "dialog_message";

    /**
     * Defaults to 10; initParams replaces it with the MAX_TEXT_LEN extra, which also defaults to
     * 10.
     */
    protected int mMaxTextLen = 10;
    private boolean mIsChangePhone;
    private String mDialogTitle;
    private String mDialogMessage;

    protected TitleBar mTitleBar;
    protected TextView mTvLeftLabel;
    protected EditText mInputEdit;
    protected TextView mTvHint;

    @Override
    protected void onSettingUpView() {
        // initView must run first, because initTitleBar uses mTitleBar.
        initView();
        initTitleBar();
    }

    @Override
    protected void onSettingUpData() {
        initParams();
        afterSettings();
    }

    public void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        mTvLeftLabel = findViewById(R.id.left_tv);
        mInputEdit = findViewById(R.id.change_tv);
        mTvHint = findViewById(R.id.hint_tv);
    }

    private void initTitleBar() {
        mTitleBar.setBackgroundColor(getColorByResId(R.color.main));
        mTitleBar.setLeftImageResource(R.mipmap.back);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvSaveBtn = TitleBarActionUtil.getTextView(getApplicationContext(), R.drawable.corners_main_btn, R.color.white, getStringByResId(R.string.confirm));
        mTitleBar.addAction(new TitleBar.ViewAction(tvSaveBtn) {
            @Override
            public void performAction(View view) {
                String inputStr = mInputEdit.getText().toString();
                // Checks run in order and stop at the first failure: empty text, then length, then
                // phone format when mIsChangePhone is set. With the default limit of 10, an
                // 11-character entry gets the over-max toast. Length is counted as String.length,
                // in UTF-16 chars.
                if (TextUtils.isEmpty(inputStr)) {
                    showToast(getStringByResId(R.string.input_no_empty));
                    return;
                } else if (inputStr.length() > mMaxTextLen) {
                    showToast(getStringByResId(R.string.content_over_max));
                    return;
                }

                if (mIsChangePhone && !RegexUtils.isPhoneNumber(inputStr)) {
                    showToast(getString(R.string.phone_format_error));
                    return;
                }

                BaseDialogFragment dialogFragment = BaseDialogFragment.getInstance();
                dialogFragment.setDialogLayout(R.layout.fragment_dialog_confirm).setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, final BaseDialogFragment fragment) {
                        // The wording comes from the DIALOG_TITLE and DIALOG_MESSAGE extras, with
                        // a fixed fallback string passed to getDefValue.
                        holder.setText(R.id.title, getDefValue(mDialogTitle, "提示"));

                        holder.setText(R.id.message, getDefValue(mDialogMessage, "确定执行该操作吗?"));
                        holder.setOnClickListener(R.id.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogFragment.dismiss();
                            }
                        });
                        holder.setOnClickListener(R.id.confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Saving happens only on the dialog's confirm. onSaveBtnClick
                                // finishes the activity before the dialog is dismissed.
                                onSaveBtnClick();
                                dialogFragment.dismiss();
                            }
                        });
                    }
                }).setMargin(60).show(getSupportFragmentManager());
            }
        });
    }

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_util_change_text;
    }

    protected void initParams() {
        mTitleBar.setTitle(getIntent().getStringExtra(UtilChangeTextActivity.INIT_TITLE));

        mInputEdit.setText(getIntent().getStringExtra(UtilChangeTextActivity.INIT_TEXT));
        mInputEdit.setHint(getIntent().getStringExtra(UtilChangeTextActivity.INIT_TEXT_HINT));
        mTvHint.setText(getIntent().getStringExtra(UtilChangeTextActivity.INIT_HINT));
        mTvLeftLabel.setText(getIntent().getStringExtra(UtilChangeTextActivity.INIT_LABEL));

        // Missing extras fall back to a 10-character limit and no phone check; the string extras
        // read here are null when absent.
        mMaxTextLen = getIntent().getIntExtra(UtilChangeTextActivity.MAX_TEXT_LEN, 10);
        mIsChangePhone = getIntent().getBooleanExtra(UtilChangeTextActivity.IS_CHANGE_PHONE, false);

        mDialogTitle = getIntent().getStringExtra(UtilChangeTextActivity.DIALOG_TITLE);
        mDialogMessage = getIntent().getStringExtra(UtilChangeTextActivity.DIALOG_MESSAGE);

        // Defaults to a single line when MAX_TEXT_LINES is absent.
        mInputEdit.setMaxLines(getIntent().getIntExtra(UtilChangeTextActivity.MAX_TEXT_LINES, 1));
    }

    protected void onSaveBtnClick() {
        Intent intent = new Intent();
        intent.putExtra(UtilChangeTextActivity.RET_STR, mInputEdit.getText().toString());
        // Callers must read RET_STR rather than check for RESULT_OK.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void afterSettings() {
        // Puts the cursor after the initial text, so it relies on initParams having set that text
        // first.
        mInputEdit.setSelection(mInputEdit.getText().length());
    }
}
