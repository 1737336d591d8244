package com.prirevo.goban.provider

import com.prirevo.goban.GobanAndroidEnvironment
import com.prirevo.goban.bean.GoGame
import com.prirevo.goban.events.GameChangedEvent
import org.greenrobot.eventbus.EventBus

/**
 * Holds the game every board screen shows. A new game is announced with GameChangedEvent.
 */
class GameProvider(val env: GobanAndroidEnvironment) {
    private var game = GoGame(19)

    fun get(): GoGame = game

    fun set(game: GoGame) {
        this.game = game
        EventBus.getDefault().post(GameChangedEvent)
    }
}
