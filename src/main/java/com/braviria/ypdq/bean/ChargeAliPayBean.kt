package com.braviria.ypdq.bean

class ChargeAliPayBean {

    /**
     * status : 1
     * message : success
     */

    var status: Int = 0
    var message: String? = null
    /**
     * result is null until it is filled in, so check it before reading payinfo.
     */
    var result: ResultBean? = null

    class ResultBean {

        var payinfo: String? = null
    }
}
