package com.prirevo.goban.bean

interface GoBoard {
    val size: Int
    fun getCell(x: Int, y: Int): StatelessBoardCell
    fun getCell(cell: Cell): StatelessBoardCell

    /**
     * Check if given cell is on the go board. (x, y) coordinate could be out of the range of the board.
     *
     * @param cell the cell to check
     * @return true if the cell is on the board, or false otherwise.
     */

    fun isCellOnBoard(cell: Cell): Boolean
}
