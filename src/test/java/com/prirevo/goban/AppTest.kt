/*
 * Checks that starting the application sets up the Kodein container: App's static env and APIs are
 * the same instances the container hands out, GameProvider is bound as one shared instance wired
 * to that env, and the SGF save directory exists.
 */
package com.prirevo.goban

import com.github.salomonbrys.kodein.instance
import com.prirevo.goban.api.FirmwareUpdateApi
import com.prirevo.goban.api.GobanAnalyzeApi
import com.prirevo.goban.provider.GameProvider
import com.prirevo.gobantest.api.WebGameApi
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun applicationStartBindsTheContainer() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        assertSame(App.env, App.kodein.instance<GobanAndroidEnvironment>())
        assertSame(App.api, App.kodein.instance<WebGameApi>())
        assertSame(App.firmwareApi, App.kodein.instance<FirmwareUpdateApi>())
        assertSame(App.gobanAnalyzeApi, App.kodein.instance<GobanAnalyzeApi>())
        val provider = App.kodein.instance<GameProvider>()
        // Two lookups giving the same object show the provider is bound once, not made anew on
        // each call.
        assertSame(provider, App.kodein.instance<GameProvider>())
        assertSame(App.env, provider.env)
        assertTrue(App.env.SGFSavePath.isDirectory)
    }
}
