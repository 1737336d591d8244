/*
 * An immutable Cell with data-class equality; toString gives, for example, "x:3 y:4".
 */
package com.prirevo.goban.bean

data class CellImpl(override val x: Int, override val y: Int) : Cell {

    override fun toString(): String {
        return "x:$x y:$y"
    }
}
