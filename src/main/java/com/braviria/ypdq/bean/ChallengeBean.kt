/*
 * Holds a status, a message and a list of results; each result carries a title, two names, a
 * status and two path strings, all nullable except the Int statuses.
 */
package com.braviria.ypdq.bean

class ChallengeBean {

    /**
     * status : 1
     * msg : success
     */

    var status: Int = 0
    var msg: String? = null
    var result: List<ResultBean>? = null

    class ResultBean {

        /**
         * title : 英雄会
         * status : 1
         */

        var title: String? = null
        var bname: String? = null
        var wname: String? = null
        var status: Int = 0
        var picpath: String? = null
        var sgfpath: String? = null
    }
}
