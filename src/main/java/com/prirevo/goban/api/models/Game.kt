/*
 * Holds one game record's details and move list, plus small reply wrappers that pair a success
 * flag with nothing, a string payload or a full Game.
 */
package com.prirevo.goban.api.models

import java.util.Date

/**
 * Model holding one game's record fields.
 */
class Game {

    var id: String? = null

    var moves: List<String?>? = null
    var gameName: String? = null
    var event: String? = null
    var place: String? = null
    var date: Date? = null
    var round = 0
    var playerBlack: String? = null
    var blackRank = 0
    var playerWhite: String? = null
    var whiteRank = 0
    /**
     * Board size starts at 19, while the other numeric fields start at 0.
     */
    var size = 19
    var handicap = 0
    var komi = 0
    var result: String? = null
    var comment: String? = null
    var application: String? = null
    var owner: String? = null

    class SimpleResponse {
        var success = false
    }

    class NewGameResponse {
        var data: String? = null
        var success = false
    }

    class GameResponse {
        var data: Game? = null
        var success = false
    }

    class InfoResponse {
        var data: String? = null
        var success = false
    }

}
