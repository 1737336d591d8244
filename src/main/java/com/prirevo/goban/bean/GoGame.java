/*
 * The game model and rules engine: a move tree with variations, captures, suicide and simple ko
 * checks, handicap stones, undo/redo. visualBoard always shows the position after actMove.
 */
package com.prirevo.goban.bean;

import com.prirevo.gobantest.components.gatherer.CellGatherer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoGame {

    public enum MoveStatus {
        VALID, INVALID_NOT_ON_BOARD, INVALID_CELL_NOT_FREE, INVALID_CELL_NOT_LIBERTIES, INVALID_IS_KO
    }

    private final int size;
    private final GoGameMetadata metaData;
    private int handicap;
    private StatefulGoBoard visualBoard;
    private GoMove root;
    private GoMove actMove;
    // Stones taken by black / by white
    private int capturesBlack;
    private int capturesWhite;
    private float[] aiAnalyzedBlacks;
    private float[] aiAnalyzedWhites;

    public GoGame(int size) {
        this(size, 0);
    }

    // With more than one handicap stone white moves first.
    public GoGame(int size, int handicap) {
        this(size, handicap, handicap > 1 ? GoPlayers.PLAYER_WHITE : GoPlayers.PLAYER_BLACK, null);
    }

    /**
     * @param firstPlayer the GoPlayers code of the side that moves first (2 = black)
     * @param metaData    the game info, or null for an empty one
     */
    public GoGame(int size, int handicap, int firstPlayer, GoGameMetadata metaData) {
        this.size = size;
        this.handicap = handicap;
        this.metaData = metaData == null ? new GoGameMetadata() : metaData;
        setUp((byte) firstPlayer);
    }

    // A new board with the handicap stones and an empty move tree.
    private void setUp(byte firstPlayer) {
        visualBoard = new StatefulGoBoard(size);
        int[][] stars = GoBoardStarPoint.getHandicapArray(size);
        for (int i = 0; handicap > 1 && stars != null && i < stars.length; i++)
            // Up to 5 stones take the first points; 6-9 take the corners and side pairs, the
            // centre only for an odd count.
            if (handicap <= 5 ? i < handicap : i < 4 || (i == 4 ? handicap % 2 == 1 : i < 7 || handicap >= 8))
                visualBoard.setCellStatus(visualBoard.getCell(stars[i][0], stars[i][1]), GoStones.STONE_BLACK);
        root = actMove = new GoMove(null, GoPlayers.theOtherKind(firstPlayer), null, Collections.<Cell>emptySet());
    }

    public int getSize() {
        return size;
    }

    public GoGameMetadata getMetaData() {
        return metaData;
    }

    public int getHandicap() {
        return handicap;
    }

    // While no move is played this also re-places the stones and sets who moves first.
    public void setHandicap(int handicap) {
        this.handicap = handicap;
        if (root.isFinalMove())
            setUp(handicap > 1 ? GoPlayers.PLAYER_WHITE : GoPlayers.PLAYER_BLACK);
    }

    public StatefulGoBoard getVisualBoard() {
        return visualBoard;
    }

    public GoMove getActMove() {
        return actMove;
    }

    public int getCapturesBlack() {
        return capturesBlack;
    }

    public int getCapturesWhite() {
        return capturesWhite;
    }

    // Number of nodes on the main line, root included.
    public int getMaxCounts() {
        int count = 0;
        for (GoMove move = root; move != null; move = move.getNextMove(0))
            count++;
        return count;
    }

    public float[] getAiAnalyzedBlacks() {
        return aiAnalyzedBlacks;
    }

    public void setAiAnalyzedBlacks(float[] aiAnalyzedBlacks) {
        this.aiAnalyzedBlacks = aiAnalyzedBlacks;
    }

    public float[] getAiAnalyzedWhites() {
        return aiAnalyzedWhites;
    }

    public void setAiAnalyzedWhites(float[] aiAnalyzedWhites) {
        this.aiAnalyzedWhites = aiAnalyzedWhites;
    }

    public boolean isBlackToMove() {
        return actMove.getPlayer() != GoPlayers.PLAYER_BLACK;
    }

    /**
     * Plays a stone for the side to move. A new move after an undo becomes a new variation.
     */
    public MoveStatus do_move(Cell cell) {
        if (!visualBoard.isCellOnBoard(cell))
            return MoveStatus.INVALID_NOT_ON_BOARD;
        if (!visualBoard.isCellFree(cell))
            return MoveStatus.INVALID_CELL_NOT_FREE;
        byte player = GoPlayers.theOtherKind(actMove.getPlayer());
        StatelessBoardCell stone = visualBoard.getCell(cell);
        // Try the stone, collect the opponent groups left without liberties, then take it back.
        visualBoard.setCellStatus(stone, player);
        Set<Cell> captures = new HashSet<>();
        for (StatelessBoardCell neighbor : stone.getNeighbors())
            if (visualBoard.getCellStatus(neighbor) == GoPlayers.theOtherKind(player) && !hasLiberties(neighbor))
                captures.addAll(group(neighbor));
        boolean suicide = captures.isEmpty() && !hasLiberties(stone);
        visualBoard.setCellStatus(stone, GoStones.STONE_NONE);
        if (suicide)
            return MoveStatus.INVALID_CELL_NOT_LIBERTIES;
        // Simple ko: retaking at once the single stone that has just taken a single stone here.
        if (captures.size() == 1 && actMove.getCaptures().size() == 1
                && actMove.getCaptures().contains(stone) && captures.contains(actMove.getCell()))
            return MoveStatus.INVALID_IS_KO;
        apply(new GoMove(actMove, player, stone, captures));
        return MoveStatus.VALID;
    }

    public void pass() {
        apply(new GoMove(actMove, GoPlayers.theOtherKind(actMove.getPlayer()), null, Collections.<Cell>emptySet()));
    }

    public boolean canUndo() {
        return !actMove.isFirstMove();
    }

    // Takes back the last move and drops it from the tree.
    public void undo() {
        undo(false);
    }

    /**
     * @param keepVariation keep the move in the tree, so that redo can play it again
     */
    public void undo(boolean keepVariation) {
        if (!canUndo())
            return;
        GoMove move = actMove;
        if (move.getCell() != null)
            visualBoard.setCellStatus(move.getCell(), GoStones.STONE_NONE);
        for (Cell cell : move.getCaptures())
            visualBoard.setCellStatus(cell, GoPlayers.theOtherKind(move.getPlayer()));
        addCaptures(move.getPlayer(), -move.getCaptures().size());
        actMove = move.getParent();
        if (!keepVariation)
            actMove.children.remove(move);
    }

    // Plays the child of the given variation again, if there is one.
    public void redo(int variation) {
        GoMove next = actMove.getNextMove(variation);
        if (next != null)
            apply(next);
    }

    // Shows the position after the given move of this game.
    public void jump(GoMove move) {
        List<GoMove> path = new ArrayList<>();
        for (GoMove step = move; !step.isFirstMove(); step = step.getParent())
            path.add(0, step);
        while (canUndo())
            undo(true);
        for (GoMove step : path)
            apply(step);
    }

    // The root, before any move.
    public GoMove findFirstMove() {
        return root;
    }

    // The end of the main line (variation 0) from actMove on.
    public GoMove findLastMove() {
        GoMove move = actMove;
        while (!move.isFinalMove())
            move = move.getNextMove(0);
        return move;
    }

    // Drops every move after actMove, so that play goes on from here without a side line.
    public void removeVariations() {
        actMove.children.clear();
    }

    // Moves the last stone to the given cell; if it is not a valid move there, it stays.
    public void repositionActMove(Cell cell) {
        Cell old = actMove.getCell();
        if (old == null)
            return;
        undo();
        if (do_move(cell) != MoveStatus.VALID)
            do_move(old);
    }

    // Puts the move on the board and makes it actMove. Player codes equal the GoStones codes.
    private void apply(GoMove move) {
        if (move.getCell() != null)
            visualBoard.setCellStatus(move.getCell(), move.getPlayer());
        for (Cell cell : move.getCaptures())
            visualBoard.setCellStatus(cell, GoStones.STONE_NONE);
        addCaptures(move.getPlayer(), move.getCaptures().size());
        actMove = move;
    }

    private void addCaptures(byte player, int count) {
        if (player == GoPlayers.PLAYER_BLACK)
            capturesBlack += count;
        else
            capturesWhite += count;
    }

    // The strictly connected group of same-coloured stones.
    private Set<StatelessBoardCell> group(StatelessBoardCell cell) {
        return new CellGatherer(visualBoard, cell) {
        }.getGatheredCells();
    }

    private boolean hasLiberties(StatelessBoardCell cell) {
        for (StatelessBoardCell stone : group(cell))
            for (StatelessBoardCell neighbor : stone.getNeighbors())
                if (visualBoard.isCellFree(neighbor))
                    return true;
        return false;
    }
}
