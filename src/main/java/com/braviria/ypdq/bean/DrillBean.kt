/*
 * Holds a drill-statistics response: a top block of three totals kept as text and a bottom block
 * of three series, each given as paired x and y integer lists. In the sample, spectrum pairs x 10
 * to 14 with y 48, 62, 60, 76, 45, so index i of x goes with index i of y. The two lists of each
 * sample series have equal length.
 */
package com.braviria.ypdq.bean

class DrillBean {

    /**
     * status : 1
     * msg :
     * result : {"top":{"trainingtimes":"58","correctrate":"89","practicetimes":"26"},"bottom":{"spectrum":{"x":[10,11,12,13,14],"y":[48,62,60,76,45]},"pritice":{"x":[10,11],"y":[48,62]},"replay":{"x":[10,11,12],"y":[48,62,60]}}}
     */

    var status = 0
    var msg: String? = null
    var result: ResultBean? = null

    class ResultBean {
        /**
         * trainingtimes : 58
         * correctrate : 89
         * practicetimes : 26
         */

        var top: TopBean? = null
        /**
         * spectrum : {"x":[10,11,12,13,14],"y":[48,62,60,76,45]}
         * pritice : {"x":[10,11],"y":[48,62]}
         * replay : {"x":[10,11,12],"y":[48,62,60]}
         */

        var bottom: BottomBean? = null

        class TopBean {
            var trainingtimes: String? = null
            /**
             * A percentage as text, such as "89".
             */
            var correctrate: String? = null
            var practicetimes: String? = null
        }

        class BottomBean {
            var spectrum: SpectrumBean? = null
            /**
             * The field name matches the key pritice in the sample, so renaming the field breaks
             * that match.
             */
            var pritice: PriticeBean? = null
            var replay: ReplayBean? = null

            class SpectrumBean {
                /**
                 * Mutable, so callers can edit a series in place; null rather than empty when the
                 * series is absent.
                 */
                var x: MutableList<Int>? = null
                var y: MutableList<Int>? = null
            }

            class PriticeBean {
                var x: MutableList<Int>? = null
                var y: MutableList<Int>? = null
            }

            class ReplayBean {
                var x: MutableList<Int>? = null
                var y: MutableList<Int>? = null
            }
        }
    }
}
