/*
 * Shows the user's top-up records in a vertical list fed by ChargeListPresenter. onSettingUpData
 * starts the first load. The presenter answers with either setChargeListData or setViewStatus, and
 * setViewStatus is forwarded to the LoadingLayout with this activity as the listener. A tap on the
 * empty, error or no-network page repeats the same load, and onBaseDestroy asks the presenter to
 * drop any request in flight.
 */
package com.braviria.ypdq.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.braviria.ypdq.R;
import com.braviria.ypdq.adapter.ChargeListAdapter;
import com.braviria.ypdq.base.AbstractMvpActivity;
import com.braviria.ypdq.bean.ChargeListBean;
import com.braviria.ypdq.presenter.ChargeListPresenter;
import com.braviria.ypdq.presenter.contract.IChargeListContract;
import com.braviria.ypdq.ui.widget.CustomTextView;
import com.braviria.ypdq.ui.widget.LoadingLayout;

import java.util.List;

/**充值记录 Activity*/
public class ChargeListActivity extends AbstractMvpActivity<IChargeListContract.View, ChargeListPresenter>
        implements IChargeListContract.View, LoadingLayout.OnReloadListener {

    private LoadingLayout mLoadingLayout;
    private RecyclerView mRecyclerView;

    @Override protected int onSettingUpContentViewResourceID() {
        return R.layout.activity_charge_list;
    }

    @Override protected void onSettingUpView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        ((CustomTextView) findViewById(R.id.title)).setText("充值记录");
        mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // RecyclerView lays out nothing without a layout manager, so the manager is set here
        // before any adapter arrives.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override protected void onSettingUpData() {
        getPresenter().getChargeListData();
    }

    @Override public void setChargeListData(List<ChargeListBean.ResultBean> data) {
        // Each delivery builds a new adapter, so a reload replaces the list instead of appending
        // to it.
        mRecyclerView.setAdapter(new ChargeListAdapter(this, data));
    }

    @Override public void setViewStatus(int status) {
        // Passes this activity as the reload listener, so taps on the state pages come back to the
        // three callbacks below.
        setViewStatus(mLoadingLayout, status, this);
    }

    @Override protected ChargeListPresenter createPresenter() {
        return new ChargeListPresenter(this);
    }

    /**
     * The empty, error and no-network pages all retry in the same way; nothing here treats them
     * differently.
     */
    @Override public void onReload(View v) {
        getPresenter().getChargeListData();
    }

    @Override public void onNetworkError(View v) {
        getPresenter().getChargeListData();
    }

    @Override public void onEmpty(View v) {
        getPresenter().getChargeListData();
    }

    @Override public void onBaseDestroy() {
        super.onBaseDestroy();
        getPresenter().interruptHttp();
    }
}
