package com.prirevo.goban.ui.activity

import android.content.Intent
import android.os.Handler
import android.widget.TextView
import com.android.library.util.ToastUtils
import com.prirevo.goban.InteractionScope
import com.prirevo.goban.R
import com.prirevo.goban.bean.Cell
import com.prirevo.goban.bean.GameStatus
import com.prirevo.goban.bean.GoGame
import com.prirevo.goban.bean.GoStones
import com.prirevo.goban.ui.fragment.TsumegoGameExtrasFragment

/**
 * Problems (TSUMEGO, a set from App's practice state) and challenges (CHALLENGE, playing through a record) on the
 * board. The position's stones are lit for the user to set up; a stone the user places is checked against the
 * moves of the record at this point (any variation): on the path it is played and the record's answer is lit for
 * the user to place, off the path a hint says so. A line that ends on the user's move is solved (in a challenge
 * every line is); one that ends on the answer is wrong.
 */
class TsumegoGameActivity : GoWithBleActivity(), TsumegoGameExtrasFragment.TsumegoActionsCallBack {

    override val gameExtraFragment: TsumegoGameExtrasFragment by lazy { TsumegoGameExtrasFragment() }

    /** The answer lit on the board and not placed yet; the user's next stone waits for it. */
    private var answerCell: Cell? = null
    private var offPath = false
    private val gameStart = Handler()

    /** The side of the record's first move plays the user's part. */
    private val userPlayer: Byte
        get() = game.findFirstMove().getNextMove(0)?.player ?: GoStones.STONE_BLACK

    override fun onResume() {
        super.onResume()
        if (gameStatus === GameStatus.GAME_NEW || gameStatus === GameStatus.GAME_STOPPED) {
            startGame()
            gameStatus = GameStatus.GAME_STARTED
        }
    }

    override fun startGame() {
        gameStart.postDelayed({
            super.startGame()
            game.jump(game.findFirstMove())
            app.currentMaxMoveCount = 0
            showPosition()
        }, if (disconnected) 3000L else 100L)
    }

    // 盘上应有的棋子全部点亮，最后一手的提示灯随后
    private fun showPosition() {
        ClearBoard()
        val board = game.visualBoard
        for (x in 0 until game.size) for (y in 0 until game.size) {
            val stone = board.getCellStatus(board.getCell(x, y))
            if (stone != GoStones.STONE_NONE) SwitchBoardPoint(board.getCell(x, y), stone, 1)
        }
        findViewById<TextView>(R.id.go_stones).text = "第${game.actMove.movePos}手"
        if (game.isBlackToMove) boardBlackIndicateOn() else boardWhiteIndicateOn()
        notifyGoGameChange()
    }

    override fun initializeStoneMove() {
    }

    override fun doMoveWithUIFeedback(cell: Cell?): GoGame.MoveStatus {
        if (cell == null) return GoGame.MoveStatus.INVALID_NOT_ON_BOARD
        if (!game.visualBoard.isCellFree(cell)) {
            // a stone of the position being set up, or the lit answer
            if (answerCell?.isEqual(cell) == true) {
                answerCell = null
                if (game.actMove.isFinalMove) showResult()
            }
            return GoGame.MoveStatus.INVALID_CELL_NOT_FREE
        }
        if (answerCell != null) return GoGame.MoveStatus.INVALID_NOT_ON_BOARD
        var variation = 0
        while (game.actMove.getNextMove(variation)?.isOnCell(cell) == false) variation++
        if (game.actMove.getNextMove(variation) == null) {
            offPath = true
            gameExtraFragment.setOffPathVisibility(true)
            return GoGame.MoveStatus.INVALID_NOT_ON_BOARD
        }
        offPath = false
        gameExtraFragment.setOffPathVisibility(false)
        game.redo(variation)
        game.actMove.captures.forEach { SetBoardPointOff(it) }
        app.currentMaxMoveCount = Math.max(app.currentMaxMoveCount, game.actMove.movePos)
        if (game.actMove.isFinalMove) {
            showResult()
        } else {
            nextMove()
        }
        showPosition()
        return GoGame.MoveStatus.VALID
    }

    /** Takes back the user's last move with its answer, or only the hint of a stone off the path. */
    override fun lastMove() {
        if (offPath) {
            offPath = false
            gameExtraFragment.setOffPathVisibility(false)
            return
        }
        answerCell = null
        gameExtraFragment.setCorrectVisibility(false)
        while (game.canUndo()) {
            val user = game.actMove.player == userPlayer
            game.undo(true)
            if (user) break
        }
        showPosition()
    }

    override fun showResult() {
        if (interactionScope.mode == InteractionScope.Mode.CHALLENGE || game.actMove.player == userPlayer) {
            gameExtraFragment.setCorrectVisibility(true)
        } else {
            offPath = true
            gameExtraFragment.setOffPathVisibility(true)
        }
    }

    /** Plays the record's answer and lights it for the user to place. */
    override fun nextMove() {
        game.redo(0)
        answerCell = game.actMove.cell
        findViewById<TextView>(R.id.go_stones).text = "第${game.actMove.movePos}手"
    }

    /** The next problem of the set, or back when the set (or the challenge) is done. */
    override fun nextGame() {
        val games = app.currentPractiseGames
        if (interactionScope.mode == InteractionScope.Mode.TSUMEGO && games != null && app.currentPractiseIndex + 1 < games.size) {
            startActivity(Intent(this, SGFLoadActivity::class.java)
                    .putExtra("title", game.metaData.name)
                    .putStringArrayListExtra("practise", games)
                    .putStringArrayListExtra("practiseID", app.currentPractiseID)
                    .putExtra("index", app.currentPractiseIndex + 1)
                    .putExtra("MODE", InteractionScope.Mode.TSUMEGO.toString()))
        } else {
            ToastUtils.getInstance().showToast(this, "练习完成")
        }
        finish()
    }
}
