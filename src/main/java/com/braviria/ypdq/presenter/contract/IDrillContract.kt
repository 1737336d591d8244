/*
 * Declares the single view callback that receives one drill result object.
 */
package com.braviria.ypdq.presenter.contract

import com.braviria.ypdq.base.IMvpBaseView
import com.braviria.ypdq.bean.DrillBean

interface IDrillContract {
    interface View : IMvpBaseView {
        fun setDrillData(data: DrillBean.ResultBean)
    }
}
