/*
 * Declares the single view callback that receives one medal data result object.
 */
package com.braviria.ypdq.presenter.contract

import com.braviria.ypdq.base.IMvpBaseView
import com.braviria.ypdq.bean.MedalDataBean

interface IMedalContract {
    interface View : IMvpBaseView {
        fun setMedalData(data: MedalDataBean.ResultBean)
    }
}
