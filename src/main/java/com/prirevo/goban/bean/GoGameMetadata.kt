package com.prirevo.goban.bean

/**
 * An instance can be built with no arguments and filled in later.
 */
data class GoGameMetadata(
    var name: String = "",
    var result: String = "",
    var whiteHeadUrl: String = "",
    var blackHeadUrl: String = "",
    var source: String = "",
    var location: String = "",
    var fileName: String = "",
    var blackName: String = "",
    var blackRank: String = "",
    var whiteName: String = "",
    var whiteRank: String = "",
    var difficulty: String = "",
    var situation: String = "",
    var date : String = "",
    var aiAnalyzed: Boolean = false
)
