package com.prirevo.gobantest.components.gatherer

import com.prirevo.goban.bean.StatefulGoBoard
import com.prirevo.goban.bean.StatelessBoardCell

/**
 *  A gatherer traverses cells in a game board to collect a subset of the cells with some criteria to its neighbors. It can also pick the neighbors that will be traversed to in following steps.
 *  @param board The game board context that contains the gatherable cells
 *  @param root The first cell that will be processed in a gatherer
 */
abstract class CellGatherer(protected val board: StatefulGoBoard, protected val root: StatelessBoardCell) {
    val gatheredCells = HashSet<StatelessBoardCell>()
    val processed = HashSet<StatelessBoardCell>() //记录所有处理过的cell，防止回到重复处理; Keeps record of the processed cells to avoid repeated process

    /**
     * Gathering runs inside the base constructor.
     */
    init {
        process(root)
    }

    protected fun process(cell: StatelessBoardCell) {
        //BFS后续流程
        //BFS follow up
        var followup = hashSetOf(cell)
        // Each pass handles one BFS layer.
        while (!followup.isEmpty()) {
            followup = processAndGetFollowup(followup)
        }
    }

    /** 根据给定的准则，处理并过滤后续待处理的邻居
     * @param toProcess 一个待处理的cell列表
     * @return 经过处理和过滤后的后续需要被BFS到的邻居
     * Process with a given criterion and filter the neighbors for next BFS step
     * @param toProcess the cells that needs to be processed
     * @return the neighbor cells for next BFS step filtered by this gatherer
    */
    open fun processAndGetFollowup(toProcess: Set<StatelessBoardCell>): HashSet<StatelessBoardCell> {
        val followup = HashSet<StatelessBoardCell>()
        // Cells that fail the criterion are also marked processed and never revisited.
        toProcess.forEach { cell ->
            if (this.processed.add(cell) && board.areCellsEqual(
                    cell,
                    root
                )
            ) {//本轮准则：单纯等同于根节点 / The strictest criterion: single equal to the root node
                gatheredCells.add(cell)
                //subclasses needs to deal with this redundant followup.addAll(cell.neighbors). This could be optimized
                followup.addAll(cell.neighbors)
            }
        }
        return followup
    }
}
