package com.prirevo.goban.events

/**
 * Posted on the EventBus whenever the current game changed (a move, an undo, a new game).
 */
object GameChangedEvent
