// Part of the stand-in for the app's server (StubServer): the board games' record upload (saveNotation, on every
// host the goban screens name), the chess library list (train&a=myChess) built from those records, and the
// firmware server (latest version and the image download).
package com.braviria.stub.server;

import static com.braviria.stub.server.StubServer.*;

import com.braviria.stub.server.StubServer.Req;
import com.braviria.stub.server.StubServer.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class BoardRoutes {
    private BoardRoutes() {
    }

    static void register(StubServer s) {
        s.routes.put("medal/saveNotation", req -> saveNotation(s, req));
        s.routes.put("train/myChess", req -> myChess(s.user(req), req.param("type")));
        s.routes.put("/api/update/latest", req -> map("success", true, "version", s.firmwareVersion));
        s.routes.put("/api/download/up.bin", req -> s.firmware);
    }

    /**
     * Stores the SGF file and answers its URL (LoopBean.sgfpath; BaseBean status/message). The final upload of a
     * game (is_start 0) becomes the user's chess record, one per game start time.
     * outcome: 0 lost, 1 won, 2 draw, 3 still playing.
     */
    static Object saveNotation(StubServer s, Req req) throws Exception {
        User u = s.user(req);
        if (u == null) return map("status", false, "message", "用户不存在");
        Upload file = req.files.get("sgfpath");
        if (file == null) return map("status", false, "message", "没有棋谱文件");
        String url = "http://" + req.host + "/uploads/" + s.store("sgf", file);
        if ("0".equals(req.param("is_start"))) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date start = f.parse(req.param("starttime")), end = f.parse(req.param("endtime"));
            Map<String, Object> record = null;
            for (Map<String, Object> r : u.records("chess")) if (req.param("starttime").equals(r.get("at"))) record = r;
            if (record == null) record = u.add("chess", "at", req.param("starttime"));
            record.putAll(map("minutes", (int) ((end.getTime() - start.getTime()) / 60000), "won", "1".equals(req.param("outcome")),
                    "title", req.param("title"), "bname", req.param("bname"), "wname", req.param("wname"),
                    "outcome", req.param("outcome"), "totalno", req.param("totalno"), "sgfpath", url));
        }
        return map("status", true, "message", "保存成功", "sgfpath", url);
    }

    /** ChessLibraryBean for type 0 this week, 1 this month, else all; newest first. */
    static Object myChess(User u, String type) {
        if (u == null) return map("status", 0, "msg", "用户不存在");
        List<Map<String, Object>> games = between(u.records("chess"), since("0".equals(type), "1".equals(type)), new Date(Long.MAX_VALUE));
        List<Object> bottom = new ArrayList<>();
        for (Map<String, Object> r : games) {
            bottom.add(map("id", format(at(r), "yyyyMMddHHmmss"), "title", r.get("title"),
                    "bname", r.get("bname"), "wname", r.get("wname"), "status", num(r, "outcome"),
                    "createtime", format(at(r), "yyyyMMddHHmm"), "toSumTime", num(r, "minutes"),
                    "totalno", String.valueOf(num(r, "totalno")), "sgfpath", r.get("sgfpath")));
        }
        Collections.reverse(bottom);
        return map("status", 1, "msg", "", "result", map(
                "top", map("total", String.valueOf(games.size()), "victoryCount", String.valueOf(won(games))), "bottom", bottom));
    }
}
