/*
 * Star points (hoshi) of the 9, 13 and 19 boards, in the order handicap stones are placed.
 */
package com.prirevo.goban.bean;

public class GoBoardStarPoint {

    /**
     * Rows are [x, y] with y = 0 at the top: 0-3 the corners (upper right, lower left, lower
     * right, upper left), 4 the centre, 5/6 the left and right side points, 7/8 the top and
     * bottom ones.
     *
     * @return null for any other board size
     */
    public static int[][] getHandicapArray(int size) {
        if (size != 9 && size != 13 && size != 19)
            return null;
        int near = size == 9 ? 2 : 3;
        int far = size - 1 - near;
        int mid = size / 2;
        return new int[][]{
                {far, near}, {near, far}, {far, far}, {near, near},
                {mid, mid},
                {near, mid}, {far, mid},
                {mid, near}, {mid, far}
        };
    }
}
