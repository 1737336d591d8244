/*
 * Declares the single view callback that receives one status result object.
 */
package com.braviria.ypdq.presenter.contract

import com.braviria.ypdq.base.IMvpBaseView
import com.braviria.ypdq.bean.StatusBean

interface IStatusContract {
    interface View : IMvpBaseView {
        fun setStatusData(data: StatusBean.ResultBean)
    }
}
