/*
 * Loads the user's game records for one period and deletes single records. The list request
 * reports empty (status 1) when the result has no top part. A deletion shows a "正在删除..." dialog
 * and returns its outcome together with the row's position.
 */
package com.braviria.ypdq.presenter

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.braviria.ypdq.base.AbstractMvpPresenter
import com.braviria.ypdq.base.BaseLoadingStringCallBack
import com.braviria.ypdq.bean.BaseBean
import com.braviria.ypdq.bean.ChessLibraryBean
import com.braviria.ypdq.datamgr.Urls
import com.braviria.ypdq.presenter.contract.IChessLibraryContract
import com.braviria.ypdq.util.helper.SPUtils

/**
 * 我的棋库: the user's recorded games of type 0 this week, 1 this month, 2 all, and their deletion.
 */
class ChessLibraryPresenter(view: IChessLibraryContract.View) : AbstractMvpPresenter<IChessLibraryContract.View>(view) {

    /** A paged request shows the loading page; a pull-to-refresh keeps its own spinner instead. */
    fun getChessLibraryData(type: Int, isPagerRequest: Boolean, isRefresh: Boolean) {
        // For example, a paged first load (true, false) shows the loading page. A paged refresh
        // (true, true) or any plain request shows no overlay.
        val requestType = if (isPagerRequest && !isRefresh) BaseLoadingStringCallBack.PAGE_REQUEST_TYPE else BaseLoadingStringCallBack.NORMAL_REQUEST_TYPE
        OkGo.post<String>(Urls.CHESS_LIBRARY)
            .params("uid", SPUtils[mContext, "userId", ""].toString())
            .params("type", type)
            .tag("chess_library")
            .execute(object : BaseLoadingStringCallBack(requestType, mContext, mView) {
                override fun onRequestSuccess(response: Response<String>) {
                    val result = Gson().fromJson(response.body(), ChessLibraryBean::class.java)?.result
                    // A missing result or a missing top part both count as empty.
                    if (result?.top == null) {
                        mView.setViewStatus(1)
                        return
                    }
                    mView.setChessLibraryData(result)
                }
            })
    }

    fun delChessByChessLibrary(id: String, position: Int) {
        OkGo.post<String>(Urls.DEL_CHESS_LIBRARY)
            .params("uid", SPUtils[mContext, "userId", ""].toString())
            .params("id", id)
            .tag("del_chess")
            .execute(object : BaseLoadingStringCallBack(BaseLoadingStringCallBack.LOADING_REQUEST_TYPE, mContext, "正在删除...") {
                override fun onRequestSuccess(response: Response<String>) {
                    // A body that cannot be parsed counts as a failure. The position is handed
                    // back so the view can drop the matching row.
                    mView.delChessStatus(Gson().fromJson(response.body(), BaseBean::class.java)?.status == true, position)
                }
            })
    }

    fun interruptHttp() {
        // Cancels the list request and the delete request by their two tags.
        OkGo.getInstance().cancelTag("chess_library")
        OkGo.getInstance().cancelTag("del_chess")
    }
}
