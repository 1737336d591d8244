/*
 * Base activity that gives subclasses lazily resolved Kodein instances (the environment, the
 * interaction scope and the game provider), plus a `game` shortcut to whatever game the provider
 * currently holds. onSettingUpView asks for READ_EXTERNAL_STORAGE at runtime on API 23 and above,
 * using PERMISSION_REQUEST_READ_STORAGE as the request code that onRequestPermissionsResult
 * matches.
 */
package com.prirevo.goban.ui.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.braviria.common.base.BaseActivity
import com.prirevo.goban.App
import com.prirevo.goban.GobanAndroidEnvironment
import com.prirevo.goban.InteractionScope
import com.prirevo.goban.R
import com.prirevo.goban.bean.GoGame
import com.prirevo.goban.provider.GameProvider

open class GobanActivity : BaseActivity() {

    /**
     * App.kodein must be set up before a subclass first reads this.
     */
    val env: GobanAndroidEnvironment by App.kodein.lazy.instance<GobanAndroidEnvironment>()

    val interactionScope: InteractionScope by App.kodein.lazy.instance<InteractionScope>()

    val gameProvider: GameProvider by App.kodein.lazy.instance<GameProvider>()

    override fun onSettingUpContentViewResourceID(): Int {
        return R.layout.activity_go_with_ble
    }

    override fun onSettingUpView() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_REQUEST_READ_STORAGE)
            }
        }
    }

    val app: App
        get() = applicationContext as App

    val game: GoGame
        get() = gameProvider.get()

    val PERMISSION_REQUEST_READ_STORAGE = 1

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        if (requestCode == PERMISSION_REQUEST_READ_STORAGE) {
            val hasPermission = grantResults.firstOrNull()


        }

    }
}
