/*
 * Base fragment whose subclasses share a GameProvider and an InteractionScope taken from
 * App.kodein. Lazy delegation means each is resolved only when a subclass first reads it.
 */
package com.prirevo.goban.ui.fragment

import android.support.v4.app.Fragment

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.prirevo.goban.App
import com.prirevo.goban.InteractionScope
import com.prirevo.goban.provider.GameProvider

abstract class GobanFragment : Fragment() {

    /**
     * Both come from the app-wide Kodein container.
     */
    protected val gameProvider: GameProvider by App.kodein.lazy.instance<GameProvider>()
    protected val interactionScope: InteractionScope by App.kodein.lazy.instance<InteractionScope>()
}
