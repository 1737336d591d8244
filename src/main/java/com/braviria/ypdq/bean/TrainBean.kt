package com.braviria.ypdq.bean

/**
 * TrainPresenter's list (m=voyages): status, msg and the entries of the status asked for.
 */
class TrainBean {
    var status = 0
    var msg: String? = null
    var result: MutableList<ResultBean>? = null

    class ResultBean {
        var status = 0
    }
}
