/*
 * Loads the signed-in user's profile with a page request. The view gets either the result or the
 * error status (2).
 */
package com.braviria.ypdq.presenter;

import com.braviria.ypdq.base.AbstractMvpPresenter;
import com.braviria.ypdq.base.BaseLoadingStringCallBack;
import com.braviria.ypdq.bean.MineBean;
import com.braviria.ypdq.datamgr.Urls;
import com.braviria.ypdq.presenter.contract.IMineContract;
import com.braviria.ypdq.util.helper.SPUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * 我的: the signed-in user's profile (Urls.MINE).
 */
public class MinePresenter extends AbstractMvpPresenter<IMineContract.View> {

    public MinePresenter(IMineContract.View view) {
        super(view);
    }

    public void getMineData() {
        OkGo.<String>post(Urls.MINE)
                .params("uid", String.valueOf(SPUtils.get(mContext, "userId", "")))
                .tag("mine")
                .execute(new BaseLoadingStringCallBack(BaseLoadingStringCallBack.PAGE_REQUEST_TYPE, mContext, mView) {
                    @Override
                    public void onRequestSuccess(Response<String> response) {
                        MineBean mineBean = new Gson().fromJson(response.body(), MineBean.class);
                        // The view is null after detachMvpView, so a late reply is dropped before
                        // the view is touched.
                        if (mView == null) {
                            return;
                        }
                        // Unlike the empty status the other presenters use, a missing result here
                        // shows the error status.
                        if (mineBean == null || mineBean.getResult() == null) {
                            mView.setViewStatus(2);
                            return;
                        }
                        mView.setMineData(mineBean.getResult());
                    }
                });
    }
}
