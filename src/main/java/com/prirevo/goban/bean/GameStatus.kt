/*
 * Byte codes for a game's lifecycle: new is 0, started is 1 and stopped is 2.
 */
package com.prirevo.goban.bean

object GameStatus {
    val GAME_NEW: Byte = 0
    val GAME_STARTED: Byte = 1
    val GAME_STOPPED: Byte = 2
}
