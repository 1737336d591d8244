/*
 * Replays a recorded game on the board one move at a time. The player advances it by placing the
 * stone of the current move, or uses the navigation callbacks, and each step refreshes the capture
 * counts, the move counter, the side-to-move indicator and, for analyzed games, the win-rate text
 * in the fragment. Replay begins from a delayed callback in startGame, which rewinds to the first
 * move and shows it. currentCell links go2Next, which records the expected point, to
 * doMoveWithUIFeedback, which compares the placed stone against it.
 */
package com.prirevo.goban.ui.activity

import android.os.Bundle
import android.os.Handler
import android.widget.TextView

import com.android.library.util.LogUtils
import com.prirevo.goban.R
import com.prirevo.goban.bean.Cell
import com.prirevo.goban.bean.CellImpl
import com.prirevo.goban.bean.GameStatus
import com.prirevo.goban.bean.GoGame
import com.prirevo.goban.bean.GoPlayers
import com.prirevo.goban.ui.fragment.NavigationAndCommentFragment
import com.prirevo.goban.ui.view.GoBoardView

class GameReviewActivity : GoWithBleActivity(), NavigationAndCommentFragment.StoneMovementCallback {

    /**
     * Coordinates of the move last shown by go2Next; stays null until a move is displayed, so
     * placed stones are ignored before then.
     */
    var currentCell: Cell? = null
    var maxMoveCount = 0
    var currentCellIndex = 1
    override val gameExtraFragment: NavigationAndCommentFragment by lazy { NavigationAndCommentFragment() }

    private var gameStart = Handler()


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        val goBoardView: GoBoardView = findViewById<GoBoardView>(R.id.go_board)
        goBoardView.do_actpos_highlight = false
        // The shown total is one less than game.maxCounts, e.g. maxCounts 121 displays 120 moves.
        maxMoveCount = game.maxCounts - 1


        if (game.metaData.aiAnalyzed) {
            LogUtils.i("Game is Ai Analyzed")
        }
    }


    override fun onResume() {
        super.onResume()

        // Only a new or stopped game is started, so resuming an already started review keeps its
        // position.
        if (gameStatus === GameStatus.GAME_NEW || gameStatus === GameStatus.GAME_STOPPED) {
            startGame()
            gameStatus = GameStatus.GAME_STARTED
        }
    }

    override fun startGame() {

        // When the link is disconnected the start waits 3000 ms instead of 100 ms.
        val delay: Int = if (disconnected) 3000 else 100

        gameStart.postDelayed(object : Runnable {
            override fun run() {

                super@GameReviewActivity.startGame()

                // With moves present the game rewinds to the first move and then advances once, so
                // the first stone is on the board.
                if (game.maxCounts != 0) {
                    go2First()
                    go2Next()
                }
            }
        }, delay.toLong())
    }


    override fun go2First() {
        game.jump(game.findFirstMove())
        updateAiAnalyzedInfo()
        // The board is cleared after the jump so only moves replayed from here on are drawn.
        ClearBoard()
        currentCellIndex = 1
    }

    override fun go2Prev() {

        if (game.canUndo()) {

            game.undo(true)

            val whitePickUpStones = findViewById<TextView>(R.id.white_pick_stones)
            whitePickUpStones.text = "提" + game.capturesWhite + "子"
            val blackPickUpStones = findViewById<TextView>(R.id.black_pick_stones)
            blackPickUpStones.text = "提" + game.capturesBlack + "子"

            val goStones = findViewById<TextView>(R.id.go_stones)
            goStones.text = "第" + game.actMove.movePos + "手" + "/" + "总" + maxMoveCount.toString() + "手"
            updateAiAnalyzedInfo()

            // The indicator marks the side to play next: after a white move the black one lights.
            if (game.actMove.player == GoPlayers.PLAYER_WHITE) {
                boardBlackIndicateOn()
            } else {
                boardWhiteIndicateOn()
            }
        }

    }

    override fun go2Next() {

        // Variation 0 is always followed; a move without a cell stops here and leaves the labels
        // unchanged.
        game.redo(0)
        if (game.actMove.cell == null) return

        // A copy of the coordinates is kept as the point the next placed stone must match.
        val cell = CellImpl(game.actMove.cell!!.x, game.actMove.cell!!.y)
        currentCell = cell

        val player = game.actMove.player
        SwitchBoardPoint(cell, player, 1.toByte())


        val whitePickUpStones = findViewById<TextView>(R.id.white_pick_stones)
        whitePickUpStones.text = "提" + game.capturesWhite + "子"
        val blackPickUpStones = findViewById<TextView>(R.id.black_pick_stones)
        blackPickUpStones.text = "提" + game.capturesBlack + "子"

        val goStones = findViewById<TextView>(R.id.go_stones)
        goStones.text = "第" + game.actMove.movePos + "手" + "/" + "总" + maxMoveCount.toString() + "手"
        updateAiAnalyzedInfo()

        if (game.actMove.player == GoPlayers.PLAYER_WHITE) {
            boardBlackIndicateOn()
        } else {
            boardWhiteIndicateOn()
        }


    }


    override fun getCount() {
        getGameScoreRequest()
    }

    fun updateAiAnalyzedInfo() {

        if (!game.metaData.aiAnalyzed) return


        val currentIndex = game.actMove.movePos

        LogUtils.d("Max Length: " + game.aiAnalyzedWhites?.size)
        LogUtils.d("Current Index: " + currentIndex)

        // Position 0 has no entry, since movePos is 1-based and index movePos-1 holds the current
        // move's rate.
        if (currentIndex == 0) return
        var infoMessage = "获取胜率失败"
        if (game.aiAnalyzedBlacks != null && game.aiAnalyzedWhites != null) {
            infoMessage = "本步当前黑胜率:  ${getRoundFloat(game.aiAnalyzedBlacks!![game.actMove.movePos - 1])}%\r\n"

            // The size checks keep lookahead indices in range: with 20 entries at move 5, 15
            // exceeds 3 and 10, so indices 7 and 14 are read.
            if (game.aiAnalyzedBlacks!!.size - currentIndex > 3)
                infoMessage += "3步内黑胜率变化: ${getRoundFloat(game.aiAnalyzedBlacks!![game.actMove.movePos + 2])}%\r\n"
            if (game.aiAnalyzedBlacks!!.size - currentIndex > 10)
                infoMessage += "10步内黑胜率变化:${getRoundFloat(game.aiAnalyzedBlacks!![game.actMove.movePos + 9])}%\r\n"

        }
        gameExtraFragment.updateGameInfo(infoMessage)

    }

    // Converts a 0..1 win rate into a percentage with one decimal place
    fun getRoundFloat(winRate: Float): Float {
        // A rate of 0.4567 becomes 456.7, rounds to 457, and returns 45.7.
        val roundByScale = Math.round(winRate * 1000)
        return roundByScale / 10f
    }

    override fun initializeStoneMove() {

    }


    // Advances the review only when the placed stone matches the current move
    override fun doMoveWithUIFeedback(cell: Cell?): GoGame.MoveStatus {
        // Every path returns INVALID_NOT_ON_BOARD; a placed stone only moves the review forward
        // through go2Next.
        if (cell == null || currentCell == null)
            return GoGame.MoveStatus.INVALID_NOT_ON_BOARD
        if (cell.x == currentCell!!.x && cell.y == currentCell!!.y) {
            // With no following move on variation 0 the completion message is shown instead of
            // advancing.
            if (null == game.actMove.getNextMove(0))
                gameExtraFragment.updateGameInfo("恭喜你，对局完成")
            else
                go2Next()

            Thread.sleep(50)
        }
        return GoGame.MoveStatus.INVALID_NOT_ON_BOARD
    }
}
