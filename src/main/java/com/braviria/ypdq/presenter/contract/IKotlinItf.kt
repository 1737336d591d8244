/*
 * Declares a view callback that receives a read-only list of train results.
 */
package com.braviria.ypdq.presenter.contract

import com.braviria.ypdq.base.IMvpBaseView
import com.braviria.ypdq.bean.TrainBean

interface IKotlinItf {
    interface View : IMvpBaseView {
        fun getData(data: List<TrainBean.ResultBean>)
    }
}
