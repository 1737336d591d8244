/*
 * Declares the single view callback that receives one mine result object.
 */
package com.braviria.ypdq.presenter.contract

import com.braviria.ypdq.base.IMvpBaseView
import com.braviria.ypdq.bean.MineBean

interface IMineContract {
    interface View : IMvpBaseView {
        fun setMineData(data: MineBean.ResultBean)
    }
}
