/*
 * Posts the stored uid to the recharge-list address under the "charge_list" tag. It shows either
 * the records or the empty status (1) in the view.
 */
package com.braviria.ypdq.presenter

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.braviria.ypdq.base.AbstractMvpPresenter
import com.braviria.ypdq.base.BaseLoadingStringCallBack
import com.braviria.ypdq.bean.ChargeListBean
import com.braviria.ypdq.datamgr.Urls
import com.braviria.ypdq.presenter.contract.IChargeListContract
import com.braviria.ypdq.util.helper.SPUtils

/**
 * Loads the user's recharge records for an IChargeListContract.View.
 */
class ChargeListPresenter(view: IChargeListContract.View) : AbstractMvpPresenter<IChargeListContract.View>(view) {

    fun getChargeListData() {
        OkGo.post<String>(Urls.CHARGE_LIST)
            .params("uid", SPUtils[mContext, "userId", ""].toString())
            .tag("charge_list")
            .execute(object : BaseLoadingStringCallBack(BaseLoadingStringCallBack.PAGE_REQUEST_TYPE, mContext, mView) {
                override fun onRequestSuccess(response: Response<String>) {
                    // Null when the body does not parse or has no result.
                    val result = Gson().fromJson(response.body(), ChargeListBean::class.java)?.result
                    // A null or empty result shows the empty status, and the view's list is left
                    // untouched.
                    if (result.isNullOrEmpty()) {
                        mView.setViewStatus(1)
                        return
                    }
                    // The records are copied into a mutable list for the view.
                    mView.setChargeListData(result.toMutableList())
                }
            })
    }

    fun interruptHttp() {
        // Cancels any pending list request, for example when the view is closing.
        OkGo.getInstance().cancelTag("charge_list")
    }
}
