/*
 * Has the same shape as ChargeBean's reply, but the result names its order number orderno instead
 * of charge_order_id and lists sign_info first. Field names match the sample's keys, and fields
 * start at null or 0 until assigned.
 */
package com.braviria.ypdq.bean

class ChargeWXBean {

    /**
     * status : 1
     * message : success
     * result : {"sign_info":{"wx_appid":"<app-id>","wx_partnerid":"<partner-id>","wx_prepayid":"<prepay-id>","wx_package":"Sign=WXPay","wx_noncestr":"3GLmt8","wx_timestamp":1476959484,"wx_sign":"<sign>"},"prepay_id":"<prepay-id>","orderno":"1016201111444"}
     */

    var status: Int = 0
    var message: String? = null
    var result: ResultBean? = null

    class ResultBean {

        /**
         * sign_info : {"wx_appid":"<app-id>","wx_partnerid":"<partner-id>","wx_prepayid":"<prepay-id>","wx_package":"Sign=WXPay","wx_noncestr":"3GLmt8","wx_timestamp":1476959484,"wx_sign":"<sign>"}
         * prepay_id : <prepay-id>
         * orderno : 1016201111444
         */

        var sign_info: SignInfoBean? = null
        var prepay_id: String? = null
        /**
         * Kept as text; the sample's 1016201111444 has 13 digits, beyond Int's limit of
         * 2147483647.
         */
        var orderno: String? = null

        /**
         * Nested signing block with the same fields and types as ChargeBean's SignInfoBean, but a
         * separate class that is not shared with it.
         */
        class SignInfoBean {

            /**
             * wx_appid : <app-id>
             * wx_partnerid : <partner-id>
             * wx_prepayid : <prepay-id>
             * wx_package : Sign=WXPay
             * wx_noncestr : 3GLmt8
             * wx_timestamp : 1476959484
             * wx_sign : <sign>
             */

            var wx_appid: String? = null
            var wx_partnerid: String? = null
            var wx_prepayid: String? = null
            var wx_package: String? = null
            var wx_noncestr: String? = null
            /**
             * The sample's 1476959484 fits below Int's limit of 2147483647.
             */
            var wx_timestamp: Int = 0
            var wx_sign: String? = null
        }
    }
}
