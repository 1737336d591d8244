/*
 * Charge reply whose field names match the sample JSON's keys: status, message, and a result
 * holding the prepay id, the order id and a nested block of wx signing values. Every field starts
 * at null or 0 and keeps that value until assigned.
 */
package com.braviria.ypdq.bean

class ChargeBean {

    /**
     * status : 1
     * message : success
     * result : {"prepay_id":"<prepay-id>","sign_info":{"wx_appid":"<app-id>","wx_partnerid":"<partner-id>","wx_prepayid":"<prepay-id>","wx_package":"Sign=WXPay","wx_noncestr":"7u0x0j","wx_timestamp":1450076002,"wx_sign":"<sign>"},"charge_order_id":"1512141314235"}
     */

    var status: Int = 0
    var message: String? = null
    var result: ResultBean? = null

    class ResultBean {

        /**
         * prepay_id : <prepay-id>
         * sign_info : {"wx_appid":"<app-id>","wx_partnerid":"<partner-id>","wx_prepayid":"<prepay-id>","wx_package":"Sign=WXPay","wx_noncestr":"7u0x0j","wx_timestamp":1450076002,"wx_sign":"<sign>"}
         * charge_order_id : 1512141314235
         */

        var prepay_id: String? = null
        /**
         * The order id stays text; the sample's 1512141314235 has 13 digits, beyond Int's limit of
         * 2147483647.
         */
        var charge_order_id: String? = null
        var sign_info: SignInfoBean? = null

        class SignInfoBean {

            /**
             * wx_appid : <app-id>
             * wx_partnerid : <partner-id>
             * wx_prepayid : <prepay-id>
             * wx_package : Sign=WXPay
             * wx_noncestr : 7u0x0j
             * wx_timestamp : 1450076002
             * wx_sign : <sign>
             */

            var wx_appid: String? = null
            var wx_partnerid: String? = null
            var wx_prepayid: String? = null
            var wx_package: String? = null
            var wx_noncestr: String? = null
            /**
             * An Int holds values up to 2147483647; the sample's 1450076002 fits.
             */
            var wx_timestamp: Int = 0
            var wx_sign: String? = null
        }
    }
}
