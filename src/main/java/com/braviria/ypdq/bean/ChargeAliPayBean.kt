/*
 * Reply holding a status, a message and a result whose only field is the payinfo string.
 */
package com.braviria.ypdq.bean

class ChargeAliPayBean {

    /**
     * status : 1
     * message : success
     */

    var status: Int = 0
    var message: String? = null
    var result: ResultBean? = null

    class ResultBean {

        var payinfo: String? = null
    }
}
