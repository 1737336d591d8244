package com.braviria.ypdq.presenter.contract

import com.braviria.ypdq.base.IMvpBaseView
import com.braviria.ypdq.bean.ChessBean

/**
 * View side of the chess screen.
 */
interface IChessContract {
    interface View : IMvpBaseView {
        fun setChessData(data: ChessBean.ResultBean)
    }
}
