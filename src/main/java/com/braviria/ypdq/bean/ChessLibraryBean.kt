/*
 * Holds a game-library response: a status code and message, then a result whose top block carries
 * two counts as text and whose bottom list has one entry per stored game, each with its own
 * status, creation time and record path. Field names match the keys of the JSON sample shown
 * below.
 */
package com.braviria.ypdq.bean

class ChessLibraryBean {
    /**
     * status : 1
     * msg :
     * result : {"top":{"total":"96","victoryCount":"65"},"bottom":[{"id":"1","bname":"前手","title":"官子取胜","status":"2","createtime":'201912071941",', totalno:0, toSumTime:0"},{"id":"2","bname":"前手","title":"官子","status":"1","createtime":"201912071941","sgfpath":"/xxxxx/xxx.sgf"},{"id":"3","bname":"前手","title":"官子取胜","status":"2","createtime":"201912071941","sgfpath":"/xxxxx/xxx.sgf"}]}
     */
    var status = 0
    var msg: String? = null
    var result: ResultBean? = null
    class ResultBean {
        /**
         * total : 96
         * victoryCount : 65
         */
        var top: TopBean? = null
        /**
         * Stays null, not empty, unless the response supplies a list, so callers must check it
         * before iterating.
         */
        var bottom: List<BottomBean>? = null

        class TopBean {
            /**
             * Counts arrive as text in the sample ("96" and "65"), so a win rate needs parsing
             * first; 65 of 96 gives about 68%.
             */
            var total: String? = null
            var victoryCount: String? = null
        }
        class BottomBean {
            /**
             * id : 1
             * bname : 前手
             * title : 官子取胜
             * status : 2
             * createtime : '201912071941","
             */
            var id: String? = null
            var wname: String? = null
            var bname: String? = null
            var title: String? = null
            var status = 0
            var createtime: String? = null
            /**
             * Defaults to 0 when absent and is numeric, unlike totalno, which is kept as text.
             */
            var toSumTime :Int = 0
            var totalno : String ?= null
            /**
             * In the sample this is a relative path ending in .sgf, with no host.
             */
            var sgfpath: String? = null
        }
    }
}
