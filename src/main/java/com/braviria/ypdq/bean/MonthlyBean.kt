/*
 * Holds a monthly study report: status and msg, then a result whose top block has a learning
 * index, a title, a description and timestamps, and whose bottom block groups four activity
 * summaries. Score and replay carry a nullable total and a time; exercise and chess add rates, and
 * chess also adds a contrast rate and a contrast time. Totals are Int?, so an absent total stays
 * null, while the other numbers default to 0 and cannot show absence.
 */
package com.braviria.ypdq.bean

class MonthlyBean {

    /**
     * status : 1
     * msg :
     * result : {"top":{"learnExponent":102,"title":"勇於進取","description":"連續10天學棋，你好棋寶","createtime":"2019-07-02 11:20:33"},"bottom":{"score":{"total":0,"time":0},"replay":{"total":0,"time":0},"exercise":{"correctrate":84,"trialerror":27,"total":456,"time":246},"chess":{"correctrate":22,"contrastRate":34,"total":*********,"time":*******,"contrasTime":750}}}
     */

    var status = 0
    var msg: String? = null
    var result: ResultBean? = null

    class ResultBean {
        /**
         * learnExponent : 102
         * title : 勇於進取
         * description : 連續10天學棋，你好棋寶
         * createtime : 2019-07-02 11:20:33
         * date:"2019-07"
         */

        var top: TopBean? = null
        /**
         * score : {"total":0,"time":0}
         * replay : {"total":0,"time":0}
         * exercise : {"correctrate":84,"trialerror":27,"total":456,"time":246}
         * chess : {"correctrate":22,"contrastRate":34,"total":*********,"time":*******,"contrasTime":750}
         */

        var bottom: BottomBean? = null

        class TopBean {
            var learnExponent :Int = 0
            var title :String ?= null
            var description :  String ?= null
            /**
             * A full date-and-time text, finer than date, which holds only the month.
             */
            var createtime :  String ?= null
            /**
             * The report's month, such as "2019-07".
             */
            var date: String? = null

        }

        class BottomBean {
            var score: ScoreBean? = null
            var replay: ReplayBean? = null
            var exercise: ExerciseBean? = null
            var chess: ChessBean? = null

            class ScoreBean {
                /**
                 * total : 0
                 * time : 0
                 */

                var total: Int? = null
                var time = 0
            }

            class ReplayBean {
                var total: Int? = null
                var time = 0
            }

            class ExerciseBean {
                /**
                 * correctrate : 84
                 * trialerror : 27
                 * total : 456
                 * time : 246
                 */

                var correctrate = 0
                var trialerror = 0
                var total: Int? = null
                var time = 0
            }

            class ChessBean {
                /**
                 * correctrate : 22
                 * contrastRate : 34
                 * total : *********
                 * time : *******
                 * contrasTime : 750
                 */

                var correctrate = 0
                var contrastRate = 0
                var total: Int? = null
                var time = 0
                var contrasTime = 0
            }
        }
    }
}
