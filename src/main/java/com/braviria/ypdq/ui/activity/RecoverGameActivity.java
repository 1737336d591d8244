/*
 * Shows a list of challenge records under a title bar whose left button closes the screen. The
 * list is not fetched: onSettingUpData builds it locally and hands it to RecoverAdapter.
 */
package com.braviria.ypdq.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.braviria.ypdq.R;
import com.braviria.ypdq.adapter.RecoverAdapter;
import com.braviria.ypdq.base.BaseActivity;
import com.braviria.ypdq.bean.RecoverBean;
import com.braviria.ypdq.ui.widget.DividerItemDecoration;
import com.braviria.ypdq.ui.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我要挑战 Activity
 */
public class RecoverGameActivity extends BaseActivity {
    private TitleBar       mTitleBar;
    private RecyclerView   mRecyclerView;

    @Override protected void onSettingUpView() {
        // The views must be bound before initTitleBar, which uses mTitleBar.
        mTitleBar = findViewById(R.id.title_bar);
        mRecyclerView = findViewById(R.id.recycler_view);
        initTitleBar();
    }

    private void initTitleBar() {
        mTitleBar.setTitle(getStringByResId(R.string.challenge));
        mTitleBar.setLeftImageResource(R.drawable.back);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    @Override protected void onSettingUpData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 1, R.color.line_color));
        List<RecoverBean> listTemp = new ArrayList<>();
        // i runs from 1 to 9, so the list has nine entries, from "1分钟" to "9分钟". All nine share
        // the same fixed second string.
        for (int i = 1; i < 10; i++) {
            listTemp.add(new RecoverBean((i+"分钟"),"2018-01-19 15:30"));
        }
        mRecyclerView.setAdapter(new RecoverAdapter(this,listTemp));
    }

    @Override protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_recover;
    }
}
