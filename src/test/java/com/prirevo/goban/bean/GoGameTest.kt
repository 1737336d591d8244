/*
 * Exercises GoGame's rules through do_move: captures with their counters, refused suicide and ko,
 * undo, redo and jumps along variations, and handicap placement. Moves are (x, y) pairs with Black
 * first, and the play helper asserts each one is VALID, so a slip in a setup fails at once.
 */
package com.prirevo.goban.bean

import com.prirevo.goban.bean.GoGame.MoveStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GoGameTest {

    // Plays the moves in turn, each one must be valid.
    private fun GoGame.play(vararg moves: Pair<Int, Int>) =
        moves.forEach { assertEquals(MoveStatus.VALID, do_move(CellImpl(it.first, it.second))) }

    /**
     * Reads a cell from the visual board, which is what the tests check after undo, redo and jump.
     */
    private fun GoGame.stone(x: Int, y: Int) = visualBoard.getCellStatus(CellImpl(x, y))

    // Black surrounds the white stone at (1,1) on a 9x9 board.
    private fun captureGame() = GoGame(9).apply {
        // Black plays 1,0, 0,1, 2,1 and 1,2 around White's 1,1, while White's other moves at 8,8
        // and 8,7 are far away; Black's fourth stone, the seventh move, captures.
        play(1 to 0, 1 to 1, 0 to 1, 8 to 8, 2 to 1, 8 to 7, 1 to 2)
    }

    @Test
    fun captureRemovesGroupAndCounts() {
        val game = captureGame()
        assertTrue(game.visualBoard.isCellFree(CellImpl(1, 1)))
        assertEquals(1, game.capturesBlack)
        assertEquals(0, game.capturesWhite)
        assertEquals(setOf<Cell>(StatelessBoardCell(1, 1)), game.actMove.captures)
        // The capturing move is the seventh, so movePos is 7.
        assertEquals(7, game.actMove.movePos)
    }

    @Test
    fun suicideIsRefused() {
        val game = GoGame(9)
        // Black's 1,0 and 0,1 close the corner, so a White stone at 0,0 would have no liberty;
        // after the refusal it is still White's turn.
        game.play(1 to 0, 8 to 8, 0 to 1)
        assertEquals(MoveStatus.INVALID_CELL_NOT_LIBERTIES, game.do_move(CellImpl(0, 0)))
        assertTrue(game.visualBoard.isCellFree(CellImpl(0, 0)))
        assertFalse(game.isBlackToMove)
    }

    @Test
    fun koRetakeIsRefusedOnlyAtOnce() {
        val game = GoGame(9)
        // Black's ninth move at 3,2 takes White's 2,2, and leaves 3,2 with 2,2 as its only
        // liberty.
        game.play(1 to 2, 3 to 1, 2 to 1, 3 to 3, 2 to 3, 4 to 2, 8 to 8, 2 to 2, 3 to 2)
        assertEquals(1, game.capturesBlack)
        // Retaking at 2,2 at once would repeat the position, so it is refused as ko.
        assertEquals(MoveStatus.INVALID_IS_KO, game.do_move(CellImpl(2, 2)))
        game.play(8 to 0, 8 to 1, 2 to 2)
        assertEquals(1, game.capturesWhite)
        assertTrue(game.visualBoard.isCellFree(CellImpl(3, 2)))
    }

    @Test
    fun undoAndRedoRestoreBoardAndCounts() {
        val game = captureGame()
        // Undoing the capture brings back White's 1,1, empties 1,2 and resets Black's count.
        game.undo(true)
        assertEquals(GoStones.STONE_WHITE, game.stone(1, 1))
        assertTrue(game.visualBoard.isCellFree(CellImpl(1, 2)))
        assertEquals(0, game.capturesBlack)
        game.redo(0)
        assertTrue(game.visualBoard.isCellFree(CellImpl(1, 1)))
        assertEquals(1, game.capturesBlack)

        // A new move after an undo is a second variation; redo(0) still follows the first.
        game.undo(true)
        game.play(5 to 5)
        // The new move is the second child of its parent, at index 1.
        assertEquals(game.actMove, game.actMove.parent!!.getNextMove(1))
        game.undo(true)
        game.redo(0)
        assertEquals(GoStones.STONE_BLACK, game.stone(1, 2))
        assertEquals(1, game.capturesBlack)

        // After jumping to findFirstMove, 1,0 is empty and no captures are counted; jumping to the
        // end restores them.
        game.jump(game.findFirstMove())
        assertEquals(0, game.capturesBlack)
        assertTrue(game.visualBoard.isCellFree(CellImpl(1, 0)))
        game.jump(game.findLastMove())
        // Both lines end at movePos 7, so the count of 1 is what shows the jump followed the
        // capturing first line rather than the 5,5 branch.
        assertEquals(7, game.actMove.movePos)
        assertEquals(1, game.capturesBlack)
    }

    @Test
    fun handicapStonesOnStarPoints() {
        // Six handicap stones take the four corner star points and the points at 3,9 and 15,9, and
        // then White moves.
        val game = GoGame(19, 6)
        val expected = listOf(15 to 3, 3 to 15, 15 to 15, 3 to 3, 3 to 9, 15 to 9)
        for (x in 0 until 19) for (y in 0 until 19)
            assertEquals(if ((x to y) in expected) GoStones.STONE_BLACK else GoStones.STONE_NONE, game.stone(x, y))
        assertFalse(game.isBlackToMove)
    }
}
