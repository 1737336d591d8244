/*
 * Loads the 打谱 record list through a single private request. Three entry points feed it: a first
 * load, a refresh and a load-more. The only differences between them are the page, the page size,
 * the loading style and whether the rows replace the list or are appended to it.
 */
package com.braviria.ypdq.presenter

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.braviria.ypdq.base.AbstractMvpPresenter
import com.braviria.ypdq.base.BaseLoadingStringCallBack
import com.braviria.ypdq.bean.ChallengeBean
import com.braviria.ypdq.datamgr.Urls
import com.braviria.ypdq.presenter.contract.IChallengeContract
import com.braviria.ypdq.util.helper.SPUtils

/**
 * 打谱 list: status 0 not played yet, 1 played, 2 all, or the records found by a keyword; 20 to a page.
 */
class ChallengePresenter(view: IChallengeContract.View) : AbstractMvpPresenter<IChallengeContract.View>(view) {

    /**
     * Starts with no keyword under the "challenge" tag.
     */
    fun getChallengeData(status: Int, isPagerRequest: Boolean) = getChallengeData(status, "", isPagerRequest, "challenge")

    /**
     * Always asks for page 1 with 20 rows. A paged request shows the loading page, and any other
     * request shows no overlay.
     */
    fun getChallengeData(status: Int, keyword: String, isPagerRequest: Boolean, tag: String) =
        request(status, keyword, 1, 20, tag, if (isPagerRequest) BaseLoadingStringCallBack.PAGE_REQUEST_TYPE else BaseLoadingStringCallBack.NORMAL_REQUEST_TYPE, false)

    /**
     * Reloads page 1 with no keyword and no loading page, under the caller's tag.
     */
    fun refresh(status: Int, tag: String) = getChallengeData(status, "", false, tag)

    /**
     * The caller picks the page and its size. The rows are then appended, not replaced.
     */
    fun loadMore(status: Int, keyword: String, page: Int, pageSize: Int, tag: String) =
        request(status, keyword, page, pageSize, tag, BaseLoadingStringCallBack.NORMAL_REQUEST_TYPE, true)

    /**
     * The uid is read from preferences on each call, and "" goes out when none is stored. The tag
     * lets the caller cancel the request.
     */
    private fun request(status: Int, keyword: String, page: Int, pageSize: Int, tag: String, requestType: Int, more: Boolean) {
        OkGo.post<String>(Urls.DRILL + "&a=challenge")
            .params("uid", SPUtils[mContext, "userId", ""].toString())
            .params("status", status)
            .params("keyword", keyword)
            .params("page", page)
            .params("pagesize", pageSize)
            .tag(tag)
            .execute(object : BaseLoadingStringCallBack(requestType, mContext, mView) {
                override fun onRequestSuccess(response: Response<String>) {
                    // The result is null when the body does not parse or has no result.
                    val result = Gson().fromJson(response.body(), ChallengeBean::class.java)?.result?.toMutableList()
                    if (more) {
                        // A null or empty page is passed on as it is, so the view decides when
                        // there is no more data.
                        mView.setLoadMorData(result)
                    } else {
                        // The list is replaced first, with an empty list standing in for null, and
                        // only then is the empty status shown.
                        mView.setChallengeData(result ?: mutableListOf())
                        if (result.isNullOrEmpty()) mView.setViewStatus(1)
                    }
                }
            })
    }
}
