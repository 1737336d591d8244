package com.braviria.ypdq.bean

class ChallengeBean {

    /**
     * status : 1
     * msg : success
     */

    var status: Int = 0
    var msg: String? = null
    /**
     * result stays null when the response has no result field.
     */
    var result: List<ResultBean>? = null

    class ResultBean {

        /**
         * title : 英雄会
         * status : 1
         */

        var title: String? = null
        var bname: String? = null
        var wname: String? = null
        /**
         * status is an Int here, while the other fields are nullable strings.
         */
        var status: Int = 0
        var picpath: String? = null
        var sgfpath: String? = null
    }
}
