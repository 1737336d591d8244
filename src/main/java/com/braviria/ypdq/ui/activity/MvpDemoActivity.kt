/*
 * Exercises the MVP base class with TrainPresenter. A background thread waits three seconds and
 * then requests the train list, and setTrainList writes the size of the returned list into a text
 * view. The loading-layout retry callbacks repeat the request, and onDestroys interrupts it.
 */
package com.braviria.ypdq.ui.activity

import android.view.View
import android.widget.TextView
import com.braviria.ypdq.R
import com.braviria.ypdq.base.AbstractMvpActivity
import com.braviria.ypdq.bean.TrainBean
import com.braviria.ypdq.presenter.TrainPresenter
import com.braviria.ypdq.presenter.contract.ITrainContract
import com.braviria.ypdq.ui.widget.LoadingLayout
import java.util.Locale

class MvpDemoActivity : AbstractMvpActivity<ITrainContract.View, TrainPresenter>(), ITrainContract.View, LoadingLayout.OnReloadListener {

    private var mTextView: TextView? = null
    private var mLoadingLayout: LoadingLayout? = null

    override fun onSettingUpContentViewResourceID(): Int {
        return R.layout.activity_mvp_demo
    }

    override fun onSettingUpView() {
        mTextView = findViewById<TextView>(R.id.firmwareUpdateInfo)
        mLoadingLayout = findViewById<LoadingLayout>(R.id.loading_layout)

        // The request is started from this worker thread, not from the main thread.
        object : Thread() {
            override fun run() {
                super.run()
                try {
                    // If the sleep is interrupted, the stack trace is printed and the request
                    // still goes ahead.
                    Thread.sleep(3000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                presenter.getTrainList()
            }
        }.start()
    }

    override fun setViewStatus(status: Int) {
        setViewStatus(mLoadingLayout, status, this)
    }

    override fun createPresenter(): TrainPresenter {
        return TrainPresenter(this)
    }

    override fun setTrainList(data: MutableList<TrainBean.ResultBean>) {
        // For example, a five-item result displays "data.size() = 5".
        mTextView!!.text = String.format(Locale.CHINA, "data.size() = %s", data.size)
    }

    override fun onReload(v: View) {
        presenter.getTrainList()
    }

    override fun onNetworkError(view: View) {
        presenter.getTrainList()
    }

    override fun onEmpty(view: View) {
        presenter.getTrainList()
    }

    override fun onDestroys() {
        presenter.interruptHttp()
    }
}
