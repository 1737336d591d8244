package com.prirevo.goban.bean

/**
 * A stone of the given GoStones code at (x, y), as sent to the BLE board.
 */
data class StoneInCell(val x: Int, val y: Int, val stone: Byte)
