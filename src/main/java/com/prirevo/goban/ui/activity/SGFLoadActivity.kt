/*
 * Finds an SGF address in the intent, downloads it with OkGo and parses it with SGFReader. A
 * successful parse stores the game in the shared GameProvider, sets the InteractionScope mode,
 * starts the next screen and finishes this one. A missing address, a network error and a parse
 * exception each end in failed(), which closes the dialog, shows a toast and finishes. Requests
 * carry this activity as their tag, so onDestroy can cancel one still in flight.
 */
package com.prirevo.goban.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.android.library.util.ToastUtils
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.prirevo.goban.App
import com.prirevo.goban.InteractionScope
import com.prirevo.goban.provider.GameProvider
import com.prirevo.goban.sgf.SGFReader
import com.prirevo.goban.ui.dialog.GameLoadingDialog

/**
 * Loads the SGF named by the intent (data, or in TSUMEGO mode practise[index]), reads it into the game provider and
 * opens the screen for MODE: REVIEW the replay, TSUMEGO and CHALLENGE the problem board. Extras: title; REVIEW
 * aiAnalyze with blacks/whites (the win rates after each move); TSUMEGO practise/practiseID (the set) and index.
 */
class SGFLoadActivity : AppCompatActivity() {

    private val gameProvider: GameProvider by App.kodein.lazy.instance<GameProvider>()
    private val interactionScope: InteractionScope by App.kodein.lazy.instance<InteractionScope>()
    private var loadingDialog: GameLoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing MODE extra falls back to REVIEW; a name that is no Mode makes valueOf throw
        // IllegalArgumentException.
        val mode = InteractionScope.Mode.valueOf(intent.getStringExtra("MODE") ?: InteractionScope.Mode.REVIEW.toString())
        var url = intent.data?.toString()
        if (mode == InteractionScope.Mode.TSUMEGO) {
            // 练习题组：记下题目与题号，从第 index 题开始
            val app = application as App
            app.currentPractiseGames = intent.getStringArrayListExtra("practise")
            app.currentPractiseID = intent.getStringArrayListExtra("practiseID")
            app.currentPractiseIndex = intent.getIntExtra("index", 0)
            // The ID index starts equal to the problem index, so both point at the same problem of
            // the set.
            app.currentPractiseIDIndex = app.currentPractiseIndex
            app.currentMaxMoveCount = 0
            // getOrNull turns an absent list or an index past its end into null, which the check
            // below reports as a failure; for example index 3 of a 3-item list gives null.
            url = app.currentPractiseGames?.getOrNull(app.currentPractiseIndex)
        }
        if (url == null) {
            failed()
            return
        }
        loadingDialog = GameLoadingDialog(this).apply { show() }
        OkGo.get<String>(url).tag(this).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>) {
                val game = try {
                    SGFReader.read(response.body())
                } catch (e: RuntimeException) {
                    failed()
                    return
                }
                intent.getStringExtra("title")?.let { game.metaData.name = it }
                if (intent.getBooleanExtra("aiAnalyze", false)) {
                    game.metaData.aiAnalyzed = true
                    game.aiAnalyzedBlacks = intent.getFloatArrayExtra("blacks")
                    game.aiAnalyzedWhites = intent.getFloatArrayExtra("whites")
                }
                interactionScope.mode = mode
                // Mode and game are stored before the next activity is started, so both are in
                // place when that screen comes up.
                gameProvider.set(game)
                loadingDialog?.dismiss()
                val screen = if (mode == InteractionScope.Mode.REVIEW) GameReviewActivity::class.java else TsumegoGameActivity::class.java
                // This activity's intent data is passed on unchanged to the screen chosen above.
                startActivity(Intent(this@SGFLoadActivity, screen).setData(intent.data))
                finish()
            }

            override fun onError(response: Response<String>) {
                failed()
            }
        })
    }

    private fun failed() {
        loadingDialog?.dismiss()
        ToastUtils.getInstance().showToast(this, "棋谱载入失败")
        finish()
    }

    override fun onDestroy() {
        OkGo.getInstance().cancelTag(this)
        super.onDestroy()
    }
}
