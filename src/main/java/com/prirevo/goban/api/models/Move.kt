package com.prirevo.goban.api.models

/**
 * One move of a server game: board coordinates and its number in the game. x = 99 and y = 99 stand for a pass.
 */
class Move {
    var x = 0
    var y = 0
    var index = 0

    class NewMoveResult {
        var success = false
    }

    class LastMoveResult {
        var last: Move? = null
        var success = false
    }
}
