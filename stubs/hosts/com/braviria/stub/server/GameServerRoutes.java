// Part of the stand-in (StubServer): the game server of IWebGameApi (api.gameserver.example) and the robot list of
// the app's server (chess&a=chessAi). Games live in StubServer.games: a temporary game between two users (the
// creator takes the seat the joiner leaves) or an AI game whose AI sits on the colour it was started with. Moves
// are numbered from 0 and kept only in order; the AI answers on its turn with a legal point it picks itself
// (taking stones first, else the free point nearest the last move, never into its own eye), or passes (99, 99)
// when none is left. Players of the game server are known by name and remember the game they are in.
package com.braviria.stub.server;

import static com.braviria.stub.server.StubServer.map;

import com.braviria.stub.server.StubServer.Req;
import com.prirevo.goban.bean.CellImpl;
import com.prirevo.goban.bean.GoGame;
import com.prirevo.goban.bean.GoStones;
import com.prirevo.goban.bean.StatefulGoBoard;
import com.prirevo.goban.bean.StatelessBoardCell;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GameServerRoutes {
    public static final int PASS = 99;

    /** A game of the game server. */
    public static final class Game {
        public final String id, owner;
        public final boolean ai;
        public final int playouts;
        public String playerBlack, playerWhite, aiColor;
        public boolean quit;
        /** {x, y} per move, index = position in the list; (99, 99) is a pass. */
        public final List<int[]> moves = new CopyOnWriteArrayList<>();

        Game(String id, String owner, boolean ai, int playouts) {
            this.id = id;
            this.owner = owner;
            this.ai = ai;
            this.playouts = playouts;
        }

        /** The position after all moves. */
        public GoGame position() {
            GoGame go = new GoGame(19);
            for (int[] m : moves) {
                if (m[0] == PASS) go.pass();
                else go.do_move(new CellImpl(m[0], m[1]));
            }
            return go;
        }

        boolean aiToMove() {
            return ai && aiColor != null && !quit && aiColor.equals(moves.size() % 2 == 0 ? "black" : "white");
        }
    }

    /** A player of the game server. */
    public static final class Player {
        public final String name;
        public String inGameId;

        Player(String name) {
            this.name = name;
        }
    }

    private GameServerRoutes() {
    }

    static void register(StubServer s) {
        s.routes.put("/api/user/", req -> user(s, req.path.substring("/api/user/".length())));
        s.routes.put("/api/game/", req -> game(s, req));
        s.routes.put("chess/chessAi", req -> map("status", 200, "msg", null, "result", s.robots));
        String[][] robots = {{"无障碍玩棋", "VIP会员可用", "0"}, {"一级机器人", "不用让子就可快速达到入段水平", "1"},
                {"二级机器人", "让平手可达到5||4段稳定胜率", "1"}, {"三级机器人", "让平手可达到六||七段稳定胜率", "1"},
                {"四级机器人", "让平手可达到业余9||10段稳定胜率", "1"}, {"五级机器人", "让平手可达到入段或业余6段稳定胜率", "1"},
                {"六级机器人", "让平手可达到入段或业余7段稳定胜率", "1"}, {"七级机器人", "让平手可达到业余11段或1段稳定胜率", "1"},
                {"八级机器人", "让平手可达到2||3||4段选手稳定胜率", "1"}, {"九级机器人", "让平手可达初段稳定胜率", "1"},
                {"十级机器人", "让5子可达到天星选手稳定胜率", "1"}, {"大满贯机器人", "横扫各级对决", "1"}};
        for (int i = 0; i < robots.length; i++) {
            s.robots.add(map("cname", robots[i][0], "cmeta_description", robots[i][1], "status", robots[i][2],
                    "picpath", "robot/" + (i + 1) + ".png"));
        }
    }

    private static Player player(StubServer s, String name) {
        return s.players.computeIfAbsent(name, Player::new);
    }

    /** User.UserResponse: the player and the game it is in. */
    private static Object user(StubServer s, String name) {
        Player p = s.players.get(name);
        if (p == null) return map("success", false, "result", "用户不存在");
        return map("success", true, "result", "", "_user", map("name", p.name, "inGameId", p.inGameId));
    }

    private static Object game(StubServer s, Req req) {
        String[] p = req.path.substring("/api/game/".length()).split("/");
        boolean ai = p[0].equals("ai");
        if (ai && p.length == 2 || p[0].equals("temp")) {
            if (p.length < 2) return map("success", false, "data", "用户名为空");
            String param = req.param("playouts");
            return create(s, p[1], ai, param == null ? 0 : Integer.parseInt(param));
        }
        Game g = s.games.get(p[ai ? 1 : 0]);
        String op = p.length > (ai ? 2 : 1) ? p[ai ? 2 : 1] : "";
        if (g == null) return map("success", false, "data", "对局不存在");
        synchronized (g) {
            switch (op) {
                case "":
                    return map("success", true, "data", map("playerBlack", g.playerBlack, "playerWhite", g.playerWhite));
                case "start":
                    return start(s, g, p[ai ? 3 : 2], p[ai ? 4 : 3]);
                case "quit":
                    g.quit = true;
                    for (Player pl : s.players.values()) if (g.id.equals(pl.inGameId)) pl.inGameId = null;
                    return map("success", true);
                case "move":
                    return map("success", move(g, Integer.parseInt(req.param("x")), Integer.parseInt(req.param("y")),
                            Integer.parseInt(req.param("index"))));
                case "last":
                    if (g.moves.isEmpty()) return map("success", false);
                    int[] last = g.moves.get(g.moves.size() - 1);
                    return map("success", true, "last", map("x", last[0], "y", last[1], "index", g.moves.size() - 1));
                case "undo":
                case "undoto":
                    int keep = op.equals("undo") ? g.moves.size() - 1 : Integer.parseInt(p[2]);
                    if (keep < 0 || keep > g.moves.size()) return map("success", false);
                    while (g.moves.size() > keep) g.moves.remove(g.moves.size() - 1);
                    aiAnswers(g);
                    return map("success", true);
                default:
                    return map("success", false);
            }
        }
    }

    private static Object create(StubServer s, String owner, boolean ai, int playouts) {
        Game g;
        synchronized (s.games) {
            g = new Game(String.valueOf(s.games.size() + 1), owner, ai, playouts);
            s.games.put(g.id, g);
        }
        player(s, owner).inGameId = g.id;
        return map("success", true, "data", g.id);
    }

    /** Seats name on color; the owner takes the other seat (for an AI game name is the AI). */
    private static Object start(StubServer s, Game g, String color, String name) {
        String other = color.equals("black") ? g.playerWhite : g.playerBlack;
        if (g.quit || (color.equals("black") ? g.playerBlack : g.playerWhite) != null
                || other != null && !other.equals(g.owner)) {
            return map("success", false, "data", "座位已有人");
        }
        if (color.equals("black")) {
            g.playerBlack = name;
            g.playerWhite = g.owner;
        } else {
            g.playerWhite = name;
            g.playerBlack = g.owner;
        }
        if (g.ai) {
            g.aiColor = color;
            aiAnswers(g);
        } else {
            player(s, name).inGameId = g.id;
        }
        return map("success", true, "data", "黑:" + g.playerBlack + " 白:" + g.playerWhite);
    }


    /** Records move index if it is the next one and legal (a resend of the recorded move is fine); the AI answers. */
    private static boolean move(Game g, int x, int y, int index) {
        if (index < g.moves.size()) {
            int[] m = g.moves.get(index);
            return m[0] == x && m[1] == y;
        }
        if (g.quit || index > g.moves.size() || g.playerBlack == null || g.aiToMove()) return false;
        if (x != PASS && g.position().do_move(new CellImpl(x, y)) != GoGame.MoveStatus.VALID) return false;
        g.moves.add(new int[]{x, y});
        aiAnswers(g);
        return true;
    }

    private static void aiAnswers(Game g) {
        if (g.aiToMove()) g.moves.add(aiChoice(g.position()));
    }

    /** Most stones taken, then nearest to the last move (the centre at first); own eyes are never filled. */
    static int[] aiChoice(GoGame go) {
        StatefulGoBoard board = go.getVisualBoard();
        byte me = go.isBlackToMove() ? GoStones.STONE_BLACK : GoStones.STONE_WHITE;
        int cx = go.getActMove().getCell() == null ? 9 : go.getActMove().getCell().getX();
        int cy = go.getActMove().getCell() == null ? 9 : go.getActMove().getCell().getY();
        int[] best = {PASS, PASS};
        int bestScore = Integer.MIN_VALUE;
        for (int x = 0; x < 19; x++) {
            for (int y = 0; y < 19; y++) {
                StatelessBoardCell c = board.getCell(x, y);
                if (!board.isCellFree(c) || ownEye(board, c, me)) continue;
                if (go.do_move(c) != GoGame.MoveStatus.VALID) continue;
                int score = go.getActMove().getCaptures().size() * 100 - Math.abs(x - cx) - Math.abs(y - cy);
                go.undo();
                if (score > bestScore) {
                    bestScore = score;
                    best = new int[]{x, y};
                }
            }
        }
        return best;
    }

    private static boolean ownEye(StatefulGoBoard board, StatelessBoardCell c, byte me) {
        for (StatelessBoardCell n : c.getNeighbors()) if (board.getCellStatus(n) != me) return false;
        return true;
    }
}
