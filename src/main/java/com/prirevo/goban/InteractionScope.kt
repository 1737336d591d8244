package com.prirevo.goban

import com.prirevo.goban.bean.Cell

/**
 * What the user is doing on the board now: the kind of game, and the cell last touched on the screen.
 */
class InteractionScope {
    enum class Mode { NETGAME, GNUGO, REVIEW, CHALLENGE, TSUMEGO, COUNT }

    var mode: Mode = Mode.NETGAME
    var touchCell: Cell? = null
}
