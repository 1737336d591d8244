package com.braviria.ypdq.presenter

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.braviria.ypdq.base.AbstractMvpPresenter
import com.braviria.ypdq.base.BaseLoadingStringCallBack
import com.braviria.ypdq.bean.ChessBean
import com.braviria.ypdq.datamgr.Urls
import com.braviria.ypdq.presenter.contract.IChessContract
import com.braviria.ypdq.util.helper.SPUtils

/**
 * Loads the play tab (win rate, games per week) for the signed-in user. A page request (first
 * load, reload) drives the loading layout; a pull-to-refresh shows no overlay.
 */
class ChessPresenter(view: IChessContract.View) : AbstractMvpPresenter<IChessContract.View>(view) {

    fun getChessData(isPageRequest: Boolean) {
        OkGo.post<String>(Urls.CHESS)
            .params("uid", SPUtils[mContext, "userId", ""].toString())
            .execute(object : BaseLoadingStringCallBack(if (isPageRequest) BaseLoadingStringCallBack.PAGE_REQUEST_TYPE else BaseLoadingStringCallBack.NORMAL_REQUEST_TYPE, mContext, mView) {
                override fun onRequestSuccess(response: Response<String>) {
                    val result = Gson().fromJson(response.body(), ChessBean::class.java)?.result
                    if (result == null) {
                        mView.setViewStatus(1)
                        return
                    }
                    mView.setChessData(result)
                }
            })
    }
}
