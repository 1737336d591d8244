/*
 * Order-history reply: a status, a message and a nullable list of order records, with field names
 * matching the keys in the sample JSON. Each record holds a payment code, an amount string, an
 * order number and a creation-time string. All fields start at null or 0 until assigned.
 */
package com.braviria.ypdq.bean

class ChargeListBean {

    /**
     * status : 1
     * msg : success
     * result : [{"payment":1,"price":"10.00","orderno":"1511121042204","createtime":"2015-11-12 10:42:04"},{"payment":1,"price":"10.00","orderno":"1511051623288","createtime":"2015-11-05 16:23:28"},{"payment":1,"price":"10.00","orderno":"1510221633982","createtime":"2015-10-22 16:33:40"},{"payment":1,"price":"10.00","orderno":"1510221619391","createtime":"2015-10-22 16:19:40"},{"payment":1,"price":"20.00","orderno":"1510081711340","createtime":"2015-10-08 17:11:36"},{"payment":1,"price":"10.00","orderno":"1510081707087","createtime":"2015-10-08 17:07:12"},{"payment":1,"price":"10.00","orderno":"1509221546781","createtime":"2015-09-22 15:46:54"},{"payment":1,"price":"10.00","orderno":"1507291532521","createtime":"2015-07-29 15:32:56"},{"payment":1,"price":"10.00","orderno":"1507231141926","createtime":"2015-07-23 11:41:34"},{"payment":1,"price":"10.00","orderno":"1507231136965","createtime":"2015-07-23 11:36:40"},{"payment":1,"price":"10.00","orderno":"1507221157719","createtime":"2015-07-22 11:57:24"},{"payment":1,"price":"10.00","orderno":"1507211515197","createtime":"2015-07-21 15:15:42"},{"payment":1,"price":"10.00","orderno":"1507211441678","createtime":"2015-07-21 14:41:36"},{"payment":1,"price":"10.00","orderno":"1507191346063","createtime":"2015-07-19 13:46:16"},{"payment":1,"price":"10.00","orderno":"1507161148009","createtime":"2015-07-16 11:48:04"},{"payment":1,"price":"10.00","orderno":"1507081440802","createtime":"2015-07-08 14:40:40"},{"payment":2,"price":"100.00","orderno":"1507071206620","createtime":"2015-07-07 12:06:04"},{"payment":1,"price":"10.00","orderno":"1507031355560","createtime":"2015-07-03 13:55:52"},{"payment":1,"price":"10.00","orderno":"1507021130107","createtime":"2015-07-02 11:30:12"}]
     */

    var status: Int = 0
    /**
     * The message pairs with status; the sample shows msg "success" with status 1.
     */
    var msg: String? = null
    /**
     * Each element is one order record.
     */
    var result: List<ResultBean>? = null

    /**
     * One order record; the sample lists 19 of them, with payment 1 on 18 and payment 2 on the
     * single one priced "100.00". The code gives no meaning to these codes.
     */
    class ResultBean {

        /**
         * payment : 1
         * price : 10.00
         * orderno : 1511121042204
         * createtime : 2015-11-12 10:42:04
         */

        var payment: Int = 0
        /**
         * The amount as text, such as "10.00".
         */
        var price: String? = null
        /**
         * Order numbers stay text; 13-digit values such as 1511121042204 exceed Int's limit of
         * 2147483647.
         */
        var orderno: String? = null
        /**
         * The creation time is plain text in the form yyyy-MM-dd HH:mm:ss, as in the sample;
         * nothing here parses it.
         */
        var createtime: String? = null
    }
}
