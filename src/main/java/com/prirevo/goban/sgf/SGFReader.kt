/*
 * Parses SGF text into a GoGame in two stages. Parser first builds a tree of Node property maps.
 * read then takes size, metadata, handicap and setup stones from the root node and replays the
 * moves through the game's own move rules. The replay is depth first: each move is played, its
 * subtree is replayed, then it is undone, so sibling variations become children of the same
 * position in file order.
 */
package com.prirevo.goban.sgf

import com.prirevo.goban.bean.CellImpl
import com.prirevo.goban.bean.GoGame
import com.prirevo.goban.bean.GoGameMetadata
import com.prirevo.goban.bean.GoPlayers
import com.prirevo.goban.bean.GoStones

/**
 * 读入 SGF 棋谱：棋局信息（名称、黑白棋手与棋力、日期、地点、结果）、让子与摆子（HA、AB、AW）、
 * 含变化的着法树（第一个变化为主线）和注释。读完后停在第一手之前。
 */
object SGFReader {

    /**
     * Each key keeps all of its values in file order. value returns the first one, or an empty
     * string when the key is absent.
     */
    private class Node(val props: Map<String, List<String>>) {
        val children = mutableListOf<Node>()
        fun value(key: String) = props[key]?.firstOrNull() ?: ""
    }

    fun read(text: String): GoGame {
        val root = Parser(text).tree()
        // SZ may be written as "columns:rows"; only the part before the colon is used. A missing
        // or unreadable value means 19.
        val size = root.value("SZ").substringBefore(':').trim().toIntOrNull() ?: 19
        val meta = GoGameMetadata(name = root.value("GN"), blackName = root.value("PB"), blackRank = root.value("BR"),
                whiteName = root.value("PW"), whiteRank = root.value("WR"), date = root.value("DT"),
                location = root.value("PC"), result = root.value("RE"))
        var first = root
        // Walks down the first variation past setup-only nodes to find the first node that holds a
        // move.
        while (first.children.isNotEmpty() && !first.props.containsKey("B") && !first.props.containsKey("W")) first = first.children[0]
        // White moves first if that first move is a white one or the root says PL[W].
        val firstPlayer = if (first.props.containsKey("W") || root.value("PL") == "W") GoPlayers.PLAYER_WHITE else GoPlayers.PLAYER_BLACK
        val game = GoGame(size, 0, firstPlayer.toInt(), meta)
        // HA of 0 or 1 counts as no handicap, so the game's default value is kept.
        root.value("HA").trim().toIntOrNull()?.let { if (it > 1) game.handicap = it }
        for ((key, stone) in listOf("AB" to GoStones.STONE_BLACK, "AW" to GoStones.STONE_WHITE))
            for (point in root.props[key].orEmpty().flatMap { points(it, size) })
                // Setup stones are placed directly on the board without move checks, before any
                // move is replayed.
                game.visualBoard.setCellStatus(game.visualBoard.getCell(point), stone)
        game.findFirstMove().comment = root.value("C")
        // play only plays a node's children. A root that itself holds a move is therefore wrapped
        // under an empty node so that its move is played too.
        play(game, if (root.props.containsKey("B") || root.props.containsKey("W")) Node(emptyMap()).also { it.children.add(root) } else root)
        game.jump(game.findFirstMove())
        return game
    }

    // 依次走每个变化，走完退回，再走下一个变化，这样各变化按顺序成为同一手的子节点
    private fun play(game: GoGame, node: Node) {
        for (child in node.children) {
            // B wins when a node has both B and W. A node with neither is still descended into,
            // without making a move.
            val value = child.props["B"]?.firstOrNull() ?: child.props["W"]?.firstOrNull()
            var played = false
            if (value != null) {
                val point = points(value, game.size).firstOrNull()
                // No point means a pass. An illegal move is not played, but its subtree is still
                // replayed from the unchanged position.
                played = if (point == null) { game.pass(); true } else game.do_move(point) == GoGame.MoveStatus.VALID
                if (played) game.actMove.comment = child.value("C")
            }
            play(game, child)
            // Stepping back restores the position, so the next sibling variation starts from the
            // same point.
            if (played) game.undo(true)
        }
    }

    // "cd" 一点，"aa:cc" 一个矩形；空值或 "tt"（19 路及以下）为停一手
    private fun points(value: String, size: Int): List<CellImpl> {
        val parts = value.trim().split(':')
        // An empty or malformed value gives no points, which the caller treats as a pass. "tt"
        // counts as a pass only on boards of 19 or less, where t is off the board.
        if (parts[0].length != 2 || (size <= 19 && parts[0] == "tt")) return emptyList()
        val to = if (parts.size == 2 && parts[1].length == 2) parts[1] else parts[0]
        // A rectangle covers both ranges: "ab:bc" gives (0,1), (0,2), (1,1) and (1,2). A reversed
        // range such as "cc:aa" gives nothing, and off-board points are dropped.
        return (parts[0][0]..to[0]).flatMap { x -> (parts[0][1]..to[1]).map { y -> CellImpl(x - 'a', y - 'a') } }
                .filter { it.x in 0 until size && it.y in 0 until size }
    }

    private class Parser(private val text: String) {
        private var at = 0

        // 一棵棋谱树：节点序列，最后一个节点的子节点是各个变化的首节点
        fun tree(): Node {
            // Moves past the next '('. If there is none, indexOf gives -1 and at becomes 0, so the
            // text is scanned from the start.
            at = text.indexOf('(', at) + 1
            var first: Node? = null
            var last: Node? = null
            while (at < text.length) {
                when (text[at]) {
                    ';' -> {
                        at++
                        val node = Node(props())
                        if (last == null) first = node else last.children.add(node)
                        last = node
                    }
                    '(' -> last?.children?.add(tree()) ?: at++
                    ')' -> { at++; break }
                    else -> at++
                }
            }
            // Text with no nodes yields an empty root, which read turns into a 19 board with no
            // moves.
            return first ?: Node(emptyMap())
        }

        private fun props(): Map<String, List<String>> {
            val props = LinkedHashMap<String, MutableList<String>>()
            var key = ""
            while (at < text.length) {
                val c = text[at]
                when {
                    c.isUpperCase() -> {
                        val start = at
                        while (text[at].isLetter()) at++
                        key = text.substring(start, at).filter { it.isUpperCase() }
                    }
                    // Each bracketed value is added under the most recent key, so AB[aa][bb]
                    // stores two values under AB.
                    c == '[' -> props.getOrPut(key) { mutableListOf() }.add(value())
                    // Returns without consuming the structural character, so tree sees it next.
                    c == ';' || c == '(' || c == ')' -> return props
                    else -> at++
                }
            }
            return props
        }

        private fun value(): String {
            val v = StringBuilder()
            at++
            while (at < text.length && text[at] != ']') {
                // A backslash makes the next character literal, so "\]" stays inside the value
                // instead of ending it.
                if (text[at] == '\\') at++
                if (at < text.length) v.append(text[at])
                at++
            }
            // Steps past the closing bracket.
            at++
            return v.toString()
        }
    }
}
