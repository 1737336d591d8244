/*
 * One node of the move tree: a move, a pass (no cell) or the root (no cell, no parent).
 */
package com.prirevo.goban.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GoMove {
    private final GoMove parent;
    private final byte player;
    private final Cell cell;
    private final Set<Cell> captures;
    private final int movePos;
    private String comment = "";
    // Variations; child 0 is the main line.
    final List<GoMove> children = new ArrayList<>();

    /**
     * Adds the new move as the last child of parent.
     */
    GoMove(GoMove parent, byte player, Cell cell, Set<Cell> captures) {
        this.parent = parent;
        this.player = player;
        this.cell = cell;
        this.captures = captures;
        movePos = parent == null ? 0 : parent.movePos + 1;
        if (parent != null)
            parent.children.add(this);
    }

    public GoMove getParent() {
        return parent;
    }

    /**
     * The GoPlayers code of the side that made this move. For the root it is the side that does
     * not move first.
     */
    public byte getPlayer() {
        return player;
    }

    public Cell getCell() {
        return cell;
    }

    // The opponent stones this move took off the board.
    public Set<Cell> getCaptures() {
        return captures;
    }

    // 0 for the root, then 1, 2, ... along the line.
    public int getMovePos() {
        return movePos;
    }

    public String getComment() {
        return comment;
    }

    // For game loaders (SGF comments).
    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isFirstMove() {
        return parent == null;
    }

    // True when no move follows.
    public boolean isFinalMove() {
        return children.isEmpty();
    }

    public boolean isOnCell(Cell other) {
        return cell != null && cell.isEqual(other);
    }

    // The child of the given variation, or null.
    public GoMove getNextMove(int variation) {
        return variation < children.size() ? children.get(variation) : null;
    }
}
