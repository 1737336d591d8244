/*
 * Declares the single view callback that receives the charge list results as a mutable list.
 */
package com.braviria.ypdq.presenter.contract

import com.braviria.ypdq.base.IMvpBaseView
import com.braviria.ypdq.bean.ChargeListBean

interface IChargeListContract{
    
    interface View : IMvpBaseView {
        fun setChargeListData(data: MutableList<ChargeListBean.ResultBean>)
    }
}
