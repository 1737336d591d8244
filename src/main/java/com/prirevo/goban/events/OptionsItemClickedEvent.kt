package com.prirevo.goban.events

/**
 * Posted on the EventBus for every options-menu click, with the menu item's id.
 */
class OptionsItemClickedEvent(val itemId: Int)
