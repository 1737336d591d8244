/*
 * Loads one month's report. The view gets the whole result only when both its top and bottom parts
 * are present, and the empty status (1) otherwise.
 */
package com.braviria.ypdq.presenter

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.braviria.ypdq.base.AbstractMvpPresenter
import com.braviria.ypdq.base.BaseLoadingStringCallBack
import com.braviria.ypdq.bean.MonthlyBean
import com.braviria.ypdq.datamgr.Urls
import com.braviria.ypdq.presenter.contract.IMonthlyContract
import com.braviria.ypdq.util.helper.SPUtils

/**
 * Loads the month report of date ("yyyy-MM-01", or "" for this month); a page request drives the
 * loading layout, a month picked afterwards does not.
 */
class MonthlyPresenter(view: IMonthlyContract.View) : AbstractMvpPresenter<IMonthlyContract.View>(view) {

    fun getMonthlyData(date: String, isPageRequest: Boolean) {
        // True shows the loading page, as on the first load. A month picked later reloads without
        // it.
        val type = if (isPageRequest) BaseLoadingStringCallBack.PAGE_REQUEST_TYPE else BaseLoadingStringCallBack.NORMAL_REQUEST_TYPE
        OkGo.post<String>(Urls.MONTHLY)
            .params("uid", SPUtils[mContext, "userId", ""].toString())
            .params("date", date)
            .tag("monthly")
            .execute(object : BaseLoadingStringCallBack(type, mContext, mView) {
                override fun onRequestSuccess(response: Response<String>) {
                    val result = Gson().fromJson(response.body(), MonthlyBean::class.java)?.result
                    // Both parts are required, so a result missing either one shows as empty.
                    if (result?.top == null || result.bottom == null) {
                        mView.setViewStatus(1)
                        return
                    }
                    mView.setMonthlyData(result)
                }
            })
    }

    fun interruptHttp() {
        // Cancels a pending month request by its tag.
        OkGo.getInstance().cancelTag("monthly")
    }
}
