/*
 * Player colour codes as boxed bytes, plus a helper for the opposing colour; any input other than
 * black yields black.
 */
package com.prirevo.goban.bean;

public class GoPlayers {
    public static final Byte PLAYER_NONE = (byte) 0;
    public static final Byte PLAYER_WHITE = (byte) 1;
    public static final Byte PLAYER_BLACK = (byte) 2;

    public static byte theOtherKind(byte player) {
        if (player == PLAYER_BLACK)
            return PLAYER_WHITE;
        return PLAYER_BLACK;
    }
}
