package com.braviria.ypdq.bean

/**
 * TrainPresenter's list (m=voyages): the entries of the status asked for.
 */
class TrainBean {
    var result: MutableList<ResultBean>? = null

    class ResultBean
}
