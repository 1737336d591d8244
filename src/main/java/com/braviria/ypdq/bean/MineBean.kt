/*
 * Holds a profile response whose only mapped part is result, a set of text fields that includes
 * two image paths, plus an integer status.
 */
package com.braviria.ypdq.bean

class MineBean {

    /**
     * status : 1
     * msg :
     * result : {"id":"100046","dan":"业余五段","picpath":"/uploadfile/images/member/20190902/100780.png","standard":"业余五段","money":"1845","chessNumber":"1314","headimg":"/uploadfile/images/member/20190902/100780.png","birthday":"2019-09-02","exercise":"0天13小时33分钟"}
     */

    var result: ResultBean? = null

    class ResultBean {
        var id: String? = null
        var nickname: String? = null
        var mobile: String? = null
        var dan: String? = null
        var picpath: String? = null
        var standard: String? = null
        var money: String? = null
        /**
         * Gson reads the key chessNumber into chessnumber; without this annotation the case
         * difference would leave the field null.
         */
        @com.google.gson.annotations.SerializedName("chessNumber")
        var chessnumber: String? = null
        var headimg: String? = null
        var birthday: String? = null
        var exercise: String? = null
        var status :Int = 0
    }
}
