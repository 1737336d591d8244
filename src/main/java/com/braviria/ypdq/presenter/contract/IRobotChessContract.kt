package com.braviria.ypdq.presenter.contract

import com.braviria.ypdq.base.IMvpBaseView
import com.braviria.ypdq.bean.RobotBean

/**
 * View side of the robot chess screen.
 */
class IRobotChessContract {
    interface View : IMvpBaseView {
        fun setRobotData(rootBean: MutableList<RobotBean.ResultBean>)
    }
}
