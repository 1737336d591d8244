/*
 * Writes a GoGame to a file as a single SGF game. The output holds a fixed header and size, an
 * optional handicap, the non-empty metadata, the setup stones, the root comment and then the whole
 * move tree. Setup stones are not stored separately; they are recovered by taking the current
 * board and undoing every move back to the root. Missing parent folders are created, and an
 * existing file is overwritten.
 */
package com.prirevo.goban.sgf

import com.prirevo.goban.bean.Cell
import com.prirevo.goban.bean.GoGame
import com.prirevo.goban.bean.GoMove
import com.prirevo.goban.bean.GoStones
import java.io.File

/**
 * 把棋局写成 SGF：棋局信息、让子（开局时盘上的棋子）以及含变化的着法树，坐标 aa..ss，左上角为 aa。
 */
object SGFWriter {

    fun saveSGF(game: GoGame, file: File) {
        val meta = game.metaData
        val sgf = StringBuilder("(;FF[4]GM[1]CA[UTF-8]AP[goban]SZ[${game.size}]")
        if (game.handicap > 1) sgf.append("HA[${game.handicap}]")
        listOf("GN" to meta.name, "PB" to meta.blackName, "BR" to meta.blackRank, "PW" to meta.whiteName,
                "WR" to meta.whiteRank, "DT" to meta.date, "PC" to meta.location, "RE" to meta.result)
                .filter { it.second.isNotEmpty() }
                .forEach { sgf.append(it.first).append('[').append(escape(it.second)).append(']') }
        val setup = setupBoard(game)
        for ((key, stone) in listOf("AB" to GoStones.STONE_BLACK, "AW" to GoStones.STONE_WHITE)) {
            val points = StringBuilder()
            // Points are listed row by row, each in its own brackets. For example, black stones at
            // (3,3) and (15,3) give AB[dd][pd].
            for (y in 0 until game.size) for (x in 0 until game.size)
                if (setup[x][y] == stone) points.append('[').append(point(game.visualBoard.getCell(x, y))).append(']')
            if (points.isNotEmpty()) sgf.append(key).append(points)
        }
        val root = game.findFirstMove()
        if (root.comment.isNotEmpty()) sgf.append("C[").append(escape(root.comment)).append(']')
        appendVariations(sgf, root)
        file.parentFile?.mkdirs()
        file.writeText(sgf.append(")\n").toString())
    }

    // 一条主线连续写出；有多个变化时每个变化各用一对括号
    private fun appendVariations(sgf: StringBuilder, move: GoMove) {
        // Collects the children by asking getNextMove for 0, 1, 2 and so on until it returns null.
        val children = generateSequence(0) { it + 1 }.map { move.getNextMove(it) }.takeWhile { it != null }.map { it!! }.toList()
        for (child in children) {
            // With a single child no parentheses are written, so a line without branches stays a
            // flat run of nodes.
            if (children.size > 1) sgf.append('(')
            sgf.append(';').append(if (child.player == GoStones.STONE_BLACK) "B" else "W")
                    .append('[').append(child.cell?.let { point(it) } ?: "").append(']')
            if (child.comment.isNotEmpty()) sgf.append("C[").append(escape(child.comment)).append(']')
            appendVariations(sgf, child)
            if (children.size > 1) sgf.append(')')
        }
    }

    // 从当前局面倒推出第一手之前盘上的棋子（让子）
    private fun setupBoard(game: GoGame): Array<ByteArray> {
        val board = Array(game.size) { x -> ByteArray(game.size) { y -> game.visualBoard.getCellStatus(game.visualBoard.getCell(x, y)) } }
        // Starts from the current move and walks back to the root. Each step clears the move's
        // stone and puts back the stones it captured, in the colour opposite to the mover's, which
        // leaves only the stones placed before the first move.
        var move: GoMove = game.actMove
        while (!move.isFirstMove) {
            move.cell?.let { board[it.x][it.y] = GoStones.STONE_NONE }
            val taken = if (move.player == GoStones.STONE_BLACK) GoStones.STONE_WHITE else GoStones.STONE_BLACK
            move.captures.forEach { board[it.x][it.y] = taken }
            move = move.parent
        }
        return board
    }

    /**
     * x becomes the first letter and y the second, so (2,3) gives "cd".
     */
    private fun point(cell: Cell) = "${'a' + cell.x}${'a' + cell.y}"

    /**
     * Backslashes are doubled before brackets are escaped, so the backslashes added for brackets
     * are not doubled again.
     */
    private fun escape(text: String) = text.replace("\\", "\\\\").replace("]", "\\]")
}
