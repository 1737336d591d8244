/*
 * Posts the stored user id to the status endpoint and hands the parsed result to setStatusData, or
 * sets status 1 when there is none. The isPageRequest flag only selects the request type given to
 * BaseLoadingStringCallBack.
 */
package com.braviria.ypdq.presenter

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.braviria.ypdq.base.AbstractMvpPresenter
import com.braviria.ypdq.base.BaseLoadingStringCallBack
import com.braviria.ypdq.bean.StatusBean
import com.braviria.ypdq.datamgr.Urls
import com.braviria.ypdq.presenter.contract.IStatusContract
import com.braviria.ypdq.util.helper.SPUtils

/**
 * Loads the status tab for the signed-in user. A page request (first load, reload) drives the
 * loading layout; a pull-to-refresh shows no overlay.
 */
class StatusPresenter(view: IStatusContract.View) : AbstractMvpPresenter<IStatusContract.View>(view) {

    fun getStatusData(isPageRequest: Boolean) {
        OkGo.post<String>(Urls.STATUS)
            .params("uid", SPUtils[mContext, "userId", ""].toString())
            .execute(object : BaseLoadingStringCallBack(if (isPageRequest) BaseLoadingStringCallBack.PAGE_REQUEST_TYPE else BaseLoadingStringCallBack.NORMAL_REQUEST_TYPE, mContext, mView) {
                override fun onRequestSuccess(response: Response<String>) {
                    val result = Gson().fromJson(response.body(), StatusBean::class.java)?.result
                    // Only a null result counts as empty; any non-null result goes to
                    // setStatusData.
                    if (result == null) {
                        mView.setViewStatus(1)
                        return
                    }
                    mView.setStatusData(result)
                }
            })
    }
}
