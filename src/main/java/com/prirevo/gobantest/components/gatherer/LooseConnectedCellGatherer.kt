package com.prirevo.gobantest.components.gatherer

import com.prirevo.goban.bean.StatefulGoBoard
import com.prirevo.goban.bean.StatelessBoardCell

/**
 * 松散（不严格）连接邻居Cell的等组码节点收集器。一个等四码的四个节点，或者一条线上的若干节点会被收集在一起。
 * A gatherer collects nodes based on loose (Non strict) criteria.
 * For example, adjacent nodes of same color. This will enclose triples, quads or lines(stable lines).
 */
class LooseConnectedCellGatherer(board: StatefulGoBoard, root: StatelessBoardCell) :
    CellGatherer(board, root) {
    /**
     * Cells equal to the root are gathered even if already processed. Free cells are crossed but
     * not gathered, so same-root cells joined through empty points end up in one group. Only newly
     * processed cells add neighbours, which keeps the search finite.
     */
    override fun processAndGetFollowup(toProcess: Set<StatelessBoardCell>): HashSet<StatelessBoardCell> {
        val followup = HashSet<StatelessBoardCell>()
        toProcess.forEach { cell ->
            val isNewlyProcessed = this.processed.add(cell)
            if (board.areCellsEqual(
                    cell,
                    root
                )) {//准则2条，同根的直接收集，同时再次漂移；若不同根且空位也再次漂移
                gatheredCells.add(cell)
                if (isNewlyProcessed) {
                    followup.addAll(cell.neighbors)
                }
            } else if (board.isCellFree(cell) && isNewlyProcessed) {//若不同根且空位也再次漂移
                followup.addAll(cell.neighbors)
            }
        }
        return followup
    }
}
