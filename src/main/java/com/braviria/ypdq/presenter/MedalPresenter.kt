/*
 * Posts the stored uid to the medal address under the "medal" tag, with the loading page driven by
 * the view. The view gets either the parsed result or the empty status (1).
 */
package com.braviria.ypdq.presenter

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.braviria.ypdq.base.AbstractMvpPresenter
import com.braviria.ypdq.base.BaseLoadingStringCallBack
import com.braviria.ypdq.bean.MedalDataBean
import com.braviria.ypdq.datamgr.Urls
import com.braviria.ypdq.presenter.contract.IMedalContract
import com.braviria.ypdq.util.helper.SPUtils

/**
 * Loads the user's medals for an IMedalContract.View.
 */
class MedalPresenter(view: IMedalContract.View) : AbstractMvpPresenter<IMedalContract.View>(view) {

    fun getMedalData() {
        OkGo.post<String>(Urls.MEDAL)
            .params("uid", SPUtils[mContext, "userId", ""].toString())
            .tag("medal")
            .execute(object : BaseLoadingStringCallBack(BaseLoadingStringCallBack.PAGE_REQUEST_TYPE, mContext, mView) {
                override fun onRequestSuccess(response: Response<String>) {
                    // Null when the body does not parse or has no result.
                    val result = Gson().fromJson(response.body(), MedalDataBean::class.java)?.result
                    if (result == null) {
                        // Empty status, and setMedalData is not called.
                        mView.setViewStatus(1)
                        return
                    }
                    mView.setMedalData(result)
                }
            })
    }

    fun interruptHttp() {
        // Cancels a pending medal request by its tag.
        OkGo.getInstance().cancelTag("medal")
    }
}
