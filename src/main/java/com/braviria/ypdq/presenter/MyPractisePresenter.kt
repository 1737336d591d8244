/*
 * Fetches the signed-in user's practice record for one period and passes it to the view.
 * getMyPractiseData posts the stored user id and the period type, and the callback parses the body
 * into PractiseBean. It then either sets the empty status or hands the result to
 * setMyPractiseData. Every request carries the tag my_practise, so interruptHttp can cancel
 * whichever one is still running.
 */
package com.braviria.ypdq.presenter

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.braviria.ypdq.base.AbstractMvpPresenter
import com.braviria.ypdq.base.BaseLoadingStringCallBack
import com.braviria.ypdq.bean.PractiseBean
import com.braviria.ypdq.datamgr.Urls
import com.braviria.ypdq.presenter.contract.IMyPractiseContract
import com.braviria.ypdq.util.helper.SPUtils

/**
 * Loads the practice list of type 0 all, 1 this week, 2 this month.
 */
class MyPractisePresenter(view: IMyPractiseContract.View) : AbstractMvpPresenter<IMyPractiseContract.View>(view) {

    fun getMyPractiseData(type: Int, isPagerRequest: Boolean) {
        // The flag only chooses the request type given to BaseLoadingStringCallBack:
        // PAGE_REQUEST_TYPE for a pager request, NORMAL_REQUEST_TYPE otherwise.
        val requestType = if (isPagerRequest) BaseLoadingStringCallBack.PAGE_REQUEST_TYPE else BaseLoadingStringCallBack.NORMAL_REQUEST_TYPE
        OkGo.post<String>(Urls.PRACTISE)
            .params("uid", SPUtils[mContext, "userId", ""].toString())
            .params("type", type)
            .tag("my_practise")
            .execute(object : BaseLoadingStringCallBack(requestType, mContext, mView) {
                override fun onRequestSuccess(response: Response<String>) {
                    val result = Gson().fromJson(response.body(), PractiseBean::class.java)?.result
                    // A null parse, a missing result and a result without top all count as empty
                    // and set status 1 instead of data.
                    if (result?.top == null) {
                        mView.setViewStatus(1)
                        return
                    }
                    mView.setMyPractiseData(result)
                }
            })
    }

    fun interruptHttp() {
        OkGo.getInstance().cancelTag("my_practise")
    }
}
