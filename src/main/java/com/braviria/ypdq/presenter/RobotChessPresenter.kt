/*
 * Posts a request with no parameters for the robot list and gives the view a non-empty list, or
 * status 1 when there is nothing to show. The request is tagged Robot so interruptHttp can cancel
 * it.
 */
package com.braviria.ypdq.presenter

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.braviria.ypdq.base.AbstractMvpPresenter
import com.braviria.ypdq.base.BaseLoadingStringCallBack
import com.braviria.ypdq.bean.RobotBean
import com.braviria.ypdq.datamgr.Urls
import com.braviria.ypdq.presenter.contract.IRobotChessContract

/**
 * Loads the server's robot list (Urls.ROBOT) for the AI game screen; an empty list shows the empty page.
 */
class RobotChessPresenter(view: IRobotChessContract.View) : AbstractMvpPresenter<IRobotChessContract.View>(view) {

    fun getRobotChessData() {
        // PAGE_REQUEST_TYPE is fixed here, while the other presenters choose the type per call.
        OkGo.post<String>(Urls.ROBOT).tag("Robot").execute(object : BaseLoadingStringCallBack(BaseLoadingStringCallBack.PAGE_REQUEST_TYPE, mContext, mView) {
            override fun onRequestSuccess(response: Response<String>) {
                val robots = Gson().fromJson(response.body(), RobotBean::class.java)?.result
                // Null covers both a body Gson parses to null and an answer with no result field.
                if (robots == null || robots.isEmpty()) {
                    mView?.setViewStatus(1)
                    return
                }
                // toMutableList hands the view a new list, so changes there do not touch the
                // parsed result.
                mView?.setRobotData(robots.toMutableList())
            }
        })
    }

    fun interruptHttp() {
        OkGo.getInstance().cancelTag("Robot")
    }
}
