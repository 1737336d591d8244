/*
 * Account screen that shows a balance string received in the "mine_money" intent extra and links
 * to charging and to the charge history. The balance is shown as given and passed on unchanged to
 * ChargeSelectMoneyActivity under the same key; nothing here reloads it.
 */
package com.braviria.ypdq.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braviria.ypdq.R;
import com.braviria.ypdq.base.BaseActivity;
import com.braviria.ypdq.ui.widget.CustomTextView;
import com.braviria.ypdq.util.helper.ActivityUtils;

public class UserAccountActivity extends BaseActivity implements View.OnClickListener {

    private TextView mBalanceTv;
    private String mMineMoney;

    @Override
    protected void onSettingUpView() {
        initTitleBar();
        mBalanceTv = findViewById(R.id.balance_tv);
        // If the extra is missing this is null, and the balance view shows empty text.
        mMineMoney = getIntent().getStringExtra("mine_money");
        mBalanceTv.setText(mMineMoney);
        findViewById(R.id.charge).setOnClickListener(this);
        findViewById(R.id.charge_list).setOnClickListener(this);
    }

    private void initTitleBar() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CustomTextView titleTv = findViewById(R.id.title);
        titleTv.setText("我的账户");
    }

    @Override
    protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_user_account;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charge:
                // The charge screen gets the balance value read at launch, not a refreshed one.
                Bundle bundle = new Bundle();
                bundle.putString("mine_money", mMineMoney);
                ActivityUtils.INSTANCE.startActivityWithExtras(this, ChargeSelectMoneyActivity.class, bundle);
                break;
            case R.id.charge_list:
                ActivityUtils.INSTANCE.startActivity(this, ChargeListActivity.class);
                break;
        }
    }
}
