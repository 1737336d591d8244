/*
 * A board coordinate whose equality check compares x and y and rejects null.
 */
package com.prirevo.goban.bean

interface Cell {
    val x: Int
    val y: Int
    fun isEqual(other: Cell?): Boolean {
        return other != null && other.x == x && other.y == y
    }
}
