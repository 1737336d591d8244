// Part of the stand-in for the app's server (StubServer): the chess library's delete (train&a=delChess), the
// challenge list (train&a=challenge: filter, keyword search, paging) and the generation of a problem set
// (train&a=exercise with a number: the same route lists the practice sessions when sent a type), all from the
// server's state. The SGF files they name are uploads, served back under /uploads/ on every host.
package com.braviria.stub.server;

import static com.braviria.stub.server.StubServer.*;

import com.braviria.stub.server.StubServer.Req;
import com.braviria.stub.server.StubServer.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class RecordsRoutes {
    private RecordsRoutes() {
    }

    static void register(StubServer s) {
        s.routes.put("train/delChess", req -> delChess(s.user(req), req.param("id")));
        s.routes.put("train/challenge", req -> challenges(s, req));
        Handler practiseList = s.routes.get("train/exercise");
        s.routes.put("train/exercise", req -> req.param("number") != null ? problemSet(s, req) : practiseList.handle(req));
    }

    /** BaseBean: removes the user's chess record with that id (the chess library lists its start time as id). */
    static Object delChess(User u, String id) {
        if (u == null) return map("status", false, "message", "用户不存在");
        for (Map<String, Object> r : u.records("chess")) {
            if (format(at(r), "yyyyMMddHHmmss").equals(id)) {
                u.records("chess").remove(r);
                return map("status", true, "message", "删除成功");
            }
        }
        return map("status", false, "message", "棋谱不存在");
    }

    /**
     * ChallengeBean. status 0 the challenges the user has not played through yet (no "replay" record with the
     * challenge's sgfpath), 1 those played, 2 all; a keyword searches all of them by title and player names.
     * page (from 1) of pagesize items.
     */
    static Object challenges(StubServer s, Req req) {
        User u = s.user(req);
        if (u == null) return map("status", 0, "msg", "用户不存在");
        String keyword = req.param("keyword") == null ? "" : req.param("keyword").trim();
        int status = req.param("status") == null ? 2 : Integer.parseInt(req.param("status"));
        int page = req.param("page") == null ? 1 : Integer.parseInt(req.param("page"));
        int size = req.param("pagesize") == null ? 20 : Integer.parseInt(req.param("pagesize"));
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> c : s.challenges) {
            boolean played = false;
            for (Map<String, Object> r : u.records("replay")) played |= c.get("sgfpath").equals(r.get("sgfpath"));
            boolean match = keyword.isEmpty() ? status == 2 || (status == 1) == played
                    : (c.get("title") + " " + c.get("bname") + " " + c.get("wname")).contains(keyword);
            if (match) {
                Map<String, Object> item = map("status", played ? 1 : 0);
                item.putAll(c);
                found.add(item);
            }
        }
        int from = Math.min((page - 1) * size, found.size());
        return map("status", 200, "msg", "", "result", found.subList(from, Math.min(from + size, found.size())));
    }

    /**
     * PractiseBeans: number problems of the level (index in the app's level list) from the problem library, the
     * ones not handed to the user before first; with arrive 1 those handed out before may come again.
     */
    static Object problemSet(StubServer s, Req req) {
        User u = s.user(req);
        if (u == null) return map("status", 0, "msg", "用户不存在");
        int number = Integer.parseInt(req.param("number").trim()), level = Integer.parseInt(req.param("level"));
        if (number <= 0) return map("status", 0, "msg", "题目数量不能为0");
        List<Map<String, Object>> given = u.records("given");
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> p : s.problems) {
            if (data.size() == number || num(p, "level") != level) continue;
            boolean before = false;
            for (Map<String, Object> g : given) before |= p.get("id").equals(g.get("problem"));
            if (!before || "1".equals(req.param("arrive"))) data.add(map("id", p.get("id"), "sgfSrc", p.get("sgfSrc")));
        }
        if (data.isEmpty()) return map("status", 0, "msg", "没有适合该棋力的新题目");
        for (Object d : data) u.add("given", "problem", ((Map<?, ?>) d).get("id"));
        return map("status", 200, "msg", "", "data", data);
    }
}
