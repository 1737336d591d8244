package com.braviria.ypdq.bean

/**
 * Monthly report: a top summary and four category stats under bottom.
 */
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
            /**
             * Primitive Int, so an absent key reads as 0, which looks the same as a real zero.
             */
            var learnExponent :Int = 0
            var title :String ?= null
            var description :  String ?= null
            var createtime :  String ?= null
            /**
             * Listed as "2019-07" in the note above but not in the sample payload, so it is often
             * null.
             */
            var date: String? = null

        }

        class BottomBean {
            var score: ScoreBean? = null
            var replay: ReplayBean? = null
            var exercise: ExerciseBean? = null
            var chess: ChessBean? = null

            /**
             * total is nullable while time defaults to 0, so callers must handle null total
             * separately.
             */
            class ScoreBean {
                /**
                 * total : 0
                 * time : 0
                 */

                var total: Int? = null
                var time = 0
            }

            class ReplayBean {
                /**
                 * Same shape as ScoreBean, but a separate type, so changes to one do not carry
                 * over.
                 */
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
                /**
                 * The sample gives 456 total next to a correctrate of 84; the rate arrives
                 * precomputed and is not derived here.
                 */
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
                /**
                 * The key contrastRate and the next one, contrasTime, differ in spelling; each
                 * must match its JSON key exactly.
                 */
                var contrastRate = 0
                /**
                 * The sample value is masked, so no range can be assumed here; null means absent.
                 */
                var total: Int? = null
                var time = 0
                var contrasTime = 0
            }
        }
    }
}
