// Part of the stand-in (StubServer): the analysis server of IGobanAnalyzeApi (api.analyze.example). A start call
// names an uploaded SGF (its stored path, or a URL or text ending in it); the matching get call, keyed by the text
// after the last '=', answers from that record's main line: the score by area counting of the final position
// (stones plus empty regions bordered by one colour only, komi KM or 6.5) as "B+3.5" / "W+6.5", black's win rate
// derived from that margin (1 / (1 + e^(-margin / 10))), and the same win rate after every move for the history.
package com.braviria.stub.server;

import static com.braviria.stub.server.StubServer.map;

import com.prirevo.goban.bean.CellImpl;
import com.prirevo.goban.bean.GoGame;
import com.prirevo.goban.bean.GoStones;
import com.prirevo.goban.bean.StatefulGoBoard;
import com.prirevo.goban.bean.StatelessBoardCell;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class AnalyzeRoutes {
    private AnalyzeRoutes() {
    }

    static void register(StubServer s) {
        for (String kind : new String[]{"winrate", "score", "winratehistory"}) {
            s.routes.put("/api/startto" + kind, req -> {
                String path = req.param("sgfpath"), stored = stored(s, path);
                if (stored != null) s.analyses.put(kind + ":" + path.substring(path.lastIndexOf('=') + 1), stored);
                return map("success", stored != null);
            });
            s.routes.put("/api/get" + kind, req -> {
                String stored = s.analyses.get(kind + ":" + req.param("sgfname"));
                if (stored == null) return map("success", false);
                Sgf sgf = new Sgf(new String(s.uploads.get(stored), StandardCharsets.UTF_8));
                float margin = sgf.margin(sgf.moves.size());
                if (kind.equals("score")) {
                    return map("success", true, "data", margin == 0 ? "0" : (margin > 0 ? "B+" : "W+")
                            + String.format(Locale.ROOT, "%s", Math.abs(margin)).replaceAll("\\.0$", ""));
                }
                if (kind.equals("winrate")) return map("success", true, "data", String.valueOf(rate(margin)));
                float[] black = new float[sgf.moves.size()], white = new float[black.length];
                for (int i = 0; i < black.length; i++) {
                    black[i] = rate(sgf.margin(i + 1));
                    white[i] = 1 - black[i];
                }
                return map("success", true, "data", map("black", black, "white", white));
            });
        }
    }

    private static float rate(float margin) {
        return (float) (1 / (1 + Math.exp(-margin / 10)));
    }

    /** The stored upload a path, URL or "…=name" text names, or null. */
    private static String stored(StubServer s, String path) {
        if (path == null) return null;
        String p = path.contains("/uploads/") ? path.substring(path.indexOf("/uploads/") + 9) : path;
        String name = p.substring(p.lastIndexOf('=') + 1);
        for (String key : s.uploads.keySet()) {
            if (key.equals(p) || key.equals(name) || key.endsWith("/" + name)) return key;
        }
        return null;
    }

    /** The main line of an SGF record: size, handicap, komi and moves ({x, y}, null for a pass). */
    static final class Sgf {
        int size = 19, handicap;
        float komi = 6.5f;
        final List<int[]> moves = new ArrayList<>();
        private final String text;
        private int at;

        Sgf(String text) {
            this.text = text;
            at = text.indexOf('(') + 1;
            sequence();
        }

        // nodes up to the end of this variation; only the first of several child variations is followed
        private void sequence() {
            while (at < text.length()) {
                char c = text.charAt(at);
                if (c == '(') {
                    at++;
                    sequence();
                    skipVariations();
                    return;
                } else if (c == ')') {
                    at++;
                    return;
                } else if (Character.isUpperCase(c)) {
                    int start = at;
                    while (Character.isUpperCase(text.charAt(at))) at++;
                    String key = text.substring(start, at);
                    while (text.charAt(at) == '[') property(key, value());
                } else {
                    at++;
                }
            }
        }

        private void skipVariations() {
            int depth = 1;
            while (at < text.length() && depth > 0) {
                char c = text.charAt(at++);
                if (c == '[') {
                    at--;
                    value();
                } else if (c == '(') depth++;
                else if (c == ')') depth--;
            }
        }

        private String value() {
            StringBuilder v = new StringBuilder();
            for (at++; text.charAt(at) != ']'; at++) {
                if (text.charAt(at) == '\\') at++;
                v.append(text.charAt(at));
            }
            at++;
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
            return v.toString();
        }

        private void property(String key, String value) {
            if (key.equals("SZ")) size = Integer.parseInt(value.trim());
            else if (key.equals("HA")) handicap = Integer.parseInt(value.trim());
            else if (key.equals("KM")) komi = Float.parseFloat(value.trim());
            else if (key.equals("B") || key.equals("W")) {
                moves.add(value.length() == 2 && value.charAt(0) - 'a' < size && value.charAt(1) - 'a' < size
                        ? new int[]{value.charAt(0) - 'a', value.charAt(1) - 'a'} : null);
            }
        }

        /** Black's area minus white's area minus komi after the first n moves. */
        float margin(int n) {
            GoGame go = new GoGame(size, handicap);
            for (int[] m : moves.subList(0, n)) {
                if (m == null) go.pass();
                else go.do_move(new CellImpl(m[0], m[1]));
            }
            StatefulGoBoard board = go.getVisualBoard();
            int black = 0, white = 0;
            Set<StatelessBoardCell> seen = new HashSet<>();
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    StatelessBoardCell c = board.getCell(x, y);
                    byte stone = board.getCellStatus(c);
                    if (stone == GoStones.STONE_BLACK) black++;
                    else if (stone == GoStones.STONE_WHITE) white++;
                    else if (seen.add(c)) {
                        // an empty region counts for the one colour that borders it
                        int count = 0;
                        Set<Byte> borders = new HashSet<>();
                        ArrayDeque<StatelessBoardCell> todo = new ArrayDeque<>();
                        todo.add(c);
                        while (!todo.isEmpty()) {
                            StatelessBoardCell e = todo.poll();
                            count++;
                            for (StatelessBoardCell n2 : e.getNeighbors()) {
                                if (!board.isCellFree(n2)) borders.add(board.getCellStatus(n2));
                                else if (seen.add(n2)) todo.add(n2);
                            }
                        }
                        if (borders.size() == 1) {
                            if (borders.contains(GoStones.STONE_BLACK)) black += count;
                            else white += count;
                        }
                    }
                }
            }
            return black - white - komi;
        }
    }
}
