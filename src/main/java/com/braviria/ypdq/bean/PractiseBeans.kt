package com.braviria.ypdq.bean

/**
 * A generated problem set: status 200 on success, else msg says why; data holds the problems in order.
 */
class PractiseBeans {
    var status: Int = 0
    var msg: String = ""
    var data: List<DataBean> = ArrayList()

    class DataBean {
        var id: String = ""
        /** The problem's SGF file below the uploads directory. */
        var sgfSrc: String = ""
    }
}
