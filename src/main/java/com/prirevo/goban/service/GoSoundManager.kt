/*
 * Game sound effects: each Sound entry is loaded into one SoundPool when the manager is built, and
 * playSound plays it by its pool id. Loading is asynchronous, so a sound played right after
 * construction may not be ready yet.
 */
package com.prirevo.goban.service

import android.content.Context
import android.media.SoundPool
import com.prirevo.goban.GobanAndroidEnvironment
import com.prirevo.goban.R

/**
 * 棋局音效：每种声音从 res/raw 预先载入 SoundPool。
 */
class GoSoundManager(context: Context, env: GobanAndroidEnvironment) {

    enum class Sound(val resId: Int) {
        REVIEW(R.raw.review), CHALLENGE(R.raw.challenge), TSUMEGO(R.raw.tsumego), START_GAME2(R.raw.start_game2),
        PLACE1(R.raw.place1), PLACE2(R.raw.place2), PICKUP1(R.raw.pickup1), PLACE_CONFIRM(R.raw.place_confirm),
        WIN_WHITE(R.raw.win_white), WIN_BLACK(R.raw.win_black), PEACE(R.raw.peace)
    }

    /**
     * At most two sounds can play at the same time.
     */
    private val soundPool = SoundPool.Builder().setMaxStreams(2).build()
    private val soundIds = Sound.values().associate { it to soundPool.load(context, it.resId, 1) }

    fun playSound(sound: Sound) {
        soundPool.play(soundIds.getValue(sound), 1f, 1f, 1, 0, 1f)
    }
}
