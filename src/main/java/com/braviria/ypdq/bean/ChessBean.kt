package com.braviria.ypdq.bean

class ChessBean {

    /**
     * status : 1
     * msg : success
     * result : {"top":{"chesstimes":"0","correctrate":0},"bottom":{"time":"2015-11-01","outcome":{"x":[6,4,8,6,4,0,1,1,2,6,6,3,1,9,9,3,2,7,9,6,6,5,10,7,0,5,5,10,8,10,8,5,2,10,6,3],"y":{"win":[7,12,14,18,20,10,7,8,6,18,14,10,8,19,26,18,11,33,24,17,16,14,19,15,10,9,1,6,7,3,1,2,3,1,2,0],"defeat":[1,3,1,0,0,0,0,0,0,1,0,0,0,0,1,1,0,2,1,0,0,0,1,1,0,0,0,0,0,0,0,0,0,0,0,0]}}}}
     */

    var status: Int = 0
    var msg: String? = null
    var result: ResultBean? = null

    class ResultBean {

        /**
         * top : {"chesstimes":"0","correctrate":0}
         * bottom : {"time":"2015-11-01","outcome":{"x":[6,4,8,6,4,0,1,1,2,6,6,3,1,9,9,3,2,7,9,6,6,5,10,7,0,5,5,10,8,10,8,5,2,10,6,3],"y":{"win":[7,12,14,18,20,10,7,8,6,18,14,10,8,19,26,18,11,33,24,17,16,14,19,15,10,9,1,6,7,3,1,2,3,1,2,0],"defeat":[1,3,1,0,0,0,0,0,0,1,0,0,0,0,1,1,0,2,1,0,0,0,1,1,0,0,0,0,0,0,0,0,0,0,0,0]}}}
         */

        var top: TopBean? = null
        var bottom: BottomBean? = null

        class TopBean {

            /**
             * chesstimes : 0
             * correctrate : 0
             */

            var chesstimes: String? = null
            var correctrate: Int = 0
        }

        class BottomBean {

            /**
             * time : 2015-11-01
             * outcome : {"x":[6,4,8,6,4,0,1,1,2,6,6,3,1,9,9,3,2,7,9,6,6,5,10,7,0,5,5,10,8,10,8,5,2,10,6,3],"y":{"win":[7,12,14,18,20,10,7,8,6,18,14,10,8,19,26,18,11,33,24,17,16,14,19,15,10,9,1,6,7,3,1,2,3,1,2,0],"defeat":[1,3,1,0,0,0,0,0,0,1,0,0,0,0,1,1,0,2,1,0,0,0,1,1,0,0,0,0,0,0,0,0,0,0,0,0]}}
             */

            var time: String? = null
            var outcome: OutcomeBean? = null

            class OutcomeBean {

                /**
                 * x : [6,4,8,6,4,0,1,1,2,6,6,3,1,9,9,3,2,7,9,6,6,5,10,7,0,5,5,10,8,10,8,5,2,10,6,3]
                 * y : {"win":[7,12,14,18,20,10,7,8,6,18,14,10,8,19,26,18,11,33,24,17,16,14,19,15,10,9,1,6,7,3,1,2,3,1,2,0],"defeat":[1,3,1,0,0,0,0,0,0,1,0,0,0,0,1,1,0,2,1,0,0,0,1,1,0,0,0,0,0,0,0,0,0,0,0,0]}
                 */

                var x: List<Int>? = null
                var y: YBean? = null

                class YBean {
                    /**
                     * Any of these lists may be null, so check before indexing.
                     */
                    var win: List<Int>? = null
                    var defeat: List<Int>? = null
                }
            }
        }
    }
}
