package com.prirevo.goban.bean

/**
 * As a data class, equals and hashCode also use only x and y.
 */
data class CellImpl(override val x: Int, override val y: Int) : Cell {

    override fun toString(): String {
        return "x:$x y:$y"
    }
}
