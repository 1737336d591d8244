/*
 * Declares the view callback through which TrainPresenter passes the non-empty train result list.
 */
package com.braviria.ypdq.presenter.contract

import com.braviria.ypdq.base.IMvpBaseView
import com.braviria.ypdq.bean.TrainBean

interface ITrainContract {
    interface View : IMvpBaseView {
        fun setTrainList(data: MutableList<TrainBean.ResultBean>)
    }
}
