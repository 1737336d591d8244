package com.prirevo.goban.bean

/**
 * A square board that holds one GoStones code per point; every point starts free.
 */
class StatefulGoBoard(override val size: Int) : GoBoard {
    private val cells = Array(size) { x -> Array(size) { y -> StatelessBoardCell(x, y) } }
    private val status = Array(size) { ByteArray(size) }

    init {
        for (column in cells) for (cell in column)
            for ((dx, dy) in listOf(-1 to 0, 1 to 0, 0 to -1, 0 to 1)) {
                val neighbor = CellImpl(cell.x + dx, cell.y + dy)
                if (isCellOnBoard(neighbor)) cell.neighbors.add(getCell(neighbor))
            }
    }

    override fun getCell(x: Int, y: Int): StatelessBoardCell = cells[x][y]

    override fun getCell(cell: Cell): StatelessBoardCell = getCell(cell.x, cell.y)

    override fun isCellOnBoard(cell: Cell): Boolean = cell.x in 0 until size && cell.y in 0 until size

    fun getCellStatus(cell: Cell): Byte = status[cell.x][cell.y]

    fun setCellStatus(cell: Cell, stone: Byte) {
        status[cell.x][cell.y] = stone
    }

    fun isCellFree(cell: Cell): Boolean = getCellStatus(cell) == GoStones.STONE_NONE

    /** True when both cells hold the same stone code (both free counts too). */
    fun areCellsEqual(cell: StatelessBoardCell, other: StatelessBoardCell): Boolean =
        getCellStatus(cell) == getCellStatus(other)
}
