package com.prirevo.goban.bean

/**
 * A point of a board. equals and hashCode use only x and y, not neighbors. The owning board
 * fills neighbors with the up to four adjacent points.
 */
data class StatelessBoardCell(override val x: Int, override val y: Int) : Cell {
    val neighbors = ArrayList<StatelessBoardCell>()
}
