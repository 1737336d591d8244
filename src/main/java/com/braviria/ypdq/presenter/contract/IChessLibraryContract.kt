/*
 * A plain class nesting the view interface that receives chess library data and, per position,
 * whether a deletion succeeded.
 */
package com.braviria.ypdq.presenter.contract

import com.braviria.ypdq.base.IMvpBaseView
import com.braviria.ypdq.bean.ChessLibraryBean

class IChessLibraryContract{
    interface View : IMvpBaseView {
        fun setChessLibraryData(result : ChessLibraryBean.ResultBean)
        fun delChessStatus(isSuccess: Boolean,position:Int)
    }
}
