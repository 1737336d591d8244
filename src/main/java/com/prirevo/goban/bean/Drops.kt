/*
 * Converts board indices to and from labels such as D16; the column letters skip I, and rows count
 * down from 19, so index 0 is row 19.
 */
package com.prirevo.goban.bean

class Drops {
    // 给出 现在的 行和列，输出 如:D16

    fun setDrop(x: Int, y: Int): String {
        // For example, x=3 and y=3 give "d" plus 16, which is upper-cased to D16.
        var xy = "abcdefghjklmnopqrst"[x].toString() + (19 - y).toString()
        xy = xy.toUpperCase()
        return xy
    }

    // 给出 位置 如:D16，输出 列和行
    // 否则为空
    fun getDrop(position: String): IntArray? {
        var positions: IntArray? = null
        var hang = 0
        var lie = 0
        if (position.length > 0) {
            try {
                hang = position.toUpperCase()[0].toInt()
                if (hang <= 72) {
                    lie = hang - 65
                    hang = 19 - position.subSequence(1, position.length).toString().toInt()
                    positions = intArrayOf(lie, hang)
                } else if (hang >= 74 && hang <= 84) {
                    lie = hang - 65 - 1
                    hang = 19 - position.subSequence(1, position.length).toString().toInt()
                    positions = intArrayOf(lie, hang)
                } else if (hang == 73) {
                    if (position.subSequence(1, position.length).toString().toInt() == 1) {
                        positions = intArrayOf(-1, 1)
                    } else if (position.subSequence(1, position.length).toString().toInt() == 2) {
                        positions = intArrayOf(-1, 2)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                positions = null
            }
        }
        return positions
    }

}
