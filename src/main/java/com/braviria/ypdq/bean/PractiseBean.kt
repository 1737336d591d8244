package com.braviria.ypdq.bean

/**
 * Practice history: overall counts plus a list of sessions.
 */
class PractiseBean {

    /**
     * status : 1
     * msg :
     * result : {"top":{"frequency":84,"totalquestions":145},"bottom":[{"minutes":2,"totalquestions":45,"correctrate":84,"score":0,"createtime":"201912071941"},{"minutes":2,"totalquestions":45,"correctrate":84,"score":80,"createtime":"201912071941"},{"minutes":2,"totalquestions":45,"correctrate":84,"score":95,"createtime":"201912071941"}]}
     */

    var status = 0
    var msg: String? = null
    var result: ResultBean? = null
    class ResultBean {
        /**
         * frequency : 84
         * totalquestions : 145
         */
        var top: TopBean? = null
        /**
         * Null when missing; the sample sends three sessions, one with a score of 0.
         */
        var bottom: List<BottomBean>? = null
        class TopBean {
            /**
             * A primitive default of 0 cannot tell a missing value from a zero one.
             */
            var frequency: Int = 0
            var totalquestions = 0
        }
        class BottomBean {
            /**
             * minutes : 2
             * totalquestions : 45
             * correctrate : 84
             * score : 0
             * createtime : 201912071941
             */
            var minutes: Int = 0
            var totalquestions = 0
            var correctrate: Int = 0
            /**
             * 0 is a real value in the sample, not only the default.
             */
            var score: Int = 0
            /**
             * Compact yyyyMMddHHmm text, e.g. 201912071941; it is kept as a string and not parsed.
             */
            var createtime: String? = null
        }
    }
}
