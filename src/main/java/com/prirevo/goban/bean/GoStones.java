/*
 * Stone codes and a converter that turns a cell code into one display character, either a symbol
 * or a letter.
 */
package com.prirevo.goban.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GoStones {
    // region 预定义的常量
    // 预定义一些常量
    public static final byte STONE_NONE  = 0;
    public static final byte STONE_WHITE = 1;
    public static final byte STONE_BLACK = 2;
    // endregion

    //region 棋盘格子的状态
    @Retention(RetentionPolicy.SOURCE)
    public @interface CellStatus {
    }
    // endregion


    public char getStringFromCellStatus(@GoStones.CellStatus int status, boolean displayTwoKinds) {
        // In letter mode, codes -2 and -1 give lowercase b and w, and any unknown code falls to
        // the empty-point dot. In symbol mode, every non-stone code shows the plus sign.
        switch (status) {
            case -2         : return displayTwoKinds ? '➕' : 'b';
            case -1         : return displayTwoKinds ? '➕' : 'w';
            case STONE_BLACK: return displayTwoKinds ? '⚫' : 'B';
            case STONE_WHITE: return displayTwoKinds ? '⚪' : 'W';
            case STONE_NONE : return displayTwoKinds ? '➕' : '.';
            default         : return displayTwoKinds ? '➕' : '.';
        }
    }
}
