/*
 * A plain class nesting the view interface that receives one practise result.
 */
package com.braviria.ypdq.presenter.contract

import com.braviria.ypdq.base.IMvpBaseView
import com.braviria.ypdq.bean.PractiseBean

class IMyPractiseContract {
 
    interface View : IMvpBaseView {
        fun setMyPractiseData(resultBean: PractiseBean.ResultBean)
    }
}
