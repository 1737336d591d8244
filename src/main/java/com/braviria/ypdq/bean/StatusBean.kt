package com.braviria.ypdq.bean

/**
 * The status tab: level ring and this week's counters (top), the last game and the last problem
 * set (medinum), and the weekly rate chart (bottom).
 */
class StatusBean {

    var result: ResultBean? = null

    class ResultBean {
        var top: TopBean? = null
        var medinum: MedinumBean? = null
        var bottom: BottomBean? = null

        class TopBean {
            var dan: String? = null
            /** Share of learners with a lower rate, in percent. */
            var morepercent: Int = 0
            var avgrate: Int = 0
            /** [this week, in all] for games, problem sets and replayed records. */
            var gamemode: List<String>? = null
            var exercise: List<String>? = null
            var makeplan: List<String>? = null
        }

        class MedinumBean {
            var chess: ChessBean? = null
            var chessMake: ChessMakeBean? = null

            /** The last game; chessboard "0" when the user held black. */
            class ChessBean {
                var starttime: String? = null
                var type: String? = null
                var raisin: String? = null
                var situation: String? = null
                var longtime: String? = null
                var totalno: String? = null
                var chessboard: String? = null
            }

            /** The last problem set. */
            class ChessMakeBean {
                var starttime: String? = null
                var type: String? = null
                var score: String? = null
                var tquestions: String? = null
                var longtime: String? = null
                var correctrate: String? = null
            }
        }

        class BottomBean {
            var time: String? = null
            var report: ReportBean? = null

            /** x: week numbers, newest first; y: that week's rate in percent. */
            class ReportBean {
                var x: List<Int>? = null
                var y: List<Int>? = null
            }
        }
    }
}
