/*
 * A plain class nesting the view interface that receives one monthly result.
 */
package com.braviria.ypdq.presenter.contract

import com.braviria.ypdq.base.IMvpBaseView
import com.braviria.ypdq.bean.MonthlyBean

class IMonthlyContract{
    interface View : IMvpBaseView {
        fun setMonthlyData(result: MonthlyBean.ResultBean)
    }

}
