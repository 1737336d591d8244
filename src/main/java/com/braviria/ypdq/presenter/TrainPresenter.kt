/*
 * Posts a request with status=1 to the voyages endpoint under the tag "Train" and parses the JSON
 * body into TrainBean with Gson. The result list goes to the view, followed by status 0. A null
 * parse or an empty list sets status 1 instead and passes no data. interruptHttp cancels any
 * request still carrying that tag, so both methods must use the same tag string.
 */
package com.braviria.ypdq.presenter

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.braviria.ypdq.base.AbstractMvpPresenter
import com.braviria.ypdq.base.BaseLoadingStringCallBack
import com.braviria.ypdq.bean.TrainBean
import com.braviria.ypdq.presenter.contract.ITrainContract
import com.braviria.ypdq.util.helper.LogUtils

class TrainPresenter(requestView: ITrainContract.View) : AbstractMvpPresenter<ITrainContract.View>(requestView) {
    
    fun getTrainList() {
        OkGo.post<String>("http://api-one.example/api/index.php?type=app&m=voyages")
            .params("status", 1)
            .tag("Train")
            .execute(object : BaseLoadingStringCallBack(BaseLoadingStringCallBack.PAGE_REQUEST_TYPE, mContext, mView) {
                override fun onRequestSuccess(response: Response<String>) {
                    LogUtils.e(response.body())
                    val trainData = Gson().fromJson(response.body(), TrainBean::class.java)
                    // An empty body is shown with the same status as an empty list.
                    if (trainData == null) {
                        mView.setViewStatus(1)
                        return
                    }
        
                    if (trainData.result!!.isEmpty()) {
                        mView.setViewStatus(1)
                        return
                    }
                    // The list reaches the view before status 0 is set. The two early returns set
                    // status 1 without passing any list.
                    mView.setTrainList(trainData.result!!)
                    mView.setViewStatus(0)
                }
            })
    }
    
    fun interruptHttp() {
        // This string must match the tag set in getTrainList, or the pending request is not
        // cancelled.
        OkGo.getInstance().cancelTag("Train")
    }
    
}
