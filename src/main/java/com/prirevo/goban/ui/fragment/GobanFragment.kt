package com.prirevo.goban.ui.fragment

import android.support.v4.app.Fragment

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.prirevo.goban.App
import com.prirevo.goban.InteractionScope
import com.prirevo.goban.provider.GameProvider

/**
 * Base fragment giving subclasses shared access to the game provider and interaction scope.
 */
abstract class GobanFragment : Fragment() {

    /**
     * Both are resolved lazily from the app-wide Kodein container on first access, so the
     * container must be ready before either is first used.
     */
    protected val gameProvider: GameProvider by App.kodein.lazy.instance<GameProvider>()
    protected val interactionScope: InteractionScope by App.kodein.lazy.instance<InteractionScope>()
}
