package com.prirevo.goban.bean

object GameStatus {
    /**
     * Stored as Byte codes. They must stay distinct.
     */
    val GAME_NEW: Byte = 0
    val GAME_STARTED: Byte = 1
    val GAME_STOPPED: Byte = 2
}
