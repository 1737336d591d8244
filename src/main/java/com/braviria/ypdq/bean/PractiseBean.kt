/*
 * Holds a practice-history response: status and msg, then a top block with two totals and a bottom
 * list with one entry per practice session. Each session gives minutes, question count, correct
 * rate, score and creation time.
 */
package com.braviria.ypdq.bean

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
         * Null unless supplied; the sample lists three sessions, each with 45 questions.
         */
        var bottom: List<BottomBean>? = null
        class TopBean {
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
             * Stays 0 when absent, so a missing score reads the same as the first sample session's
             * real 0.
             */
            var score: Int = 0
            /**
             * Compact yyyyMMddHHmm text, e.g. 201912071941.
             */
            var createtime: String? = null
        }
    }
}
