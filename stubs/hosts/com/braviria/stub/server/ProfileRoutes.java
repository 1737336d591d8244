// Part of the stand-in for the app's server (StubServer): the profile, its change, medals, the month report,
// the practice list, the recharge record and TrainPresenter's train list, all computed from the user's state.
package com.braviria.stub.server;

import static com.braviria.stub.server.StubServer.*;

import com.braviria.stub.server.StubServer.Req;
import com.braviria.stub.server.StubServer.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class ProfileRoutes {
    private ProfileRoutes() {
    }

    static void register(StubServer s) {
        s.routes.put("user", req -> profile(s.user(req)));
        s.routes.put("user/modification", req -> modify(s, req));
        s.routes.put("medal", req -> medals(s.user(req)));
        s.routes.put("train/monthReport", req -> monthReport(s.user(req), req.param("date")));
        s.routes.put("train/exercise", req -> practiseList(s.user(req), req.param("type")));
        s.routes.put("user/rechargeRecord", req -> charges(s.user(req)));
        s.routes.put("voyages", req -> voyages(s, req.param("status")));
    }

    private static Map<String, Object> noUser() {
        return map("status", 0, "msg", "用户不存在");
    }

    /** MineBean */
    static Object profile(User u) {
        if (u == null) return noUser();
        int minutes = sum(u.records("exercise"), "minutes");
        return map("status", 1, "msg", "", "result", map("id", u.id, "nickname", u.nickname, "mobile", u.mobile,
                "dan", u.dan, "picpath", u.picpath, "standard", u.standard, "money", u.money,
                "chessNumber", String.valueOf(u.records("chess").size()), "headimg", u.headimg, "birthday", u.birthday,
                "exercise", String.format(Locale.CHINA, "%d天%d小时%d分钟", minutes / 1440, minutes / 60 % 24, minutes % 60),
                "status", u.levelStatus));
    }

    /** BaseBean; params id, nickname, birthday, mobile, picpath (head image), position + imgpath (level proof). */
    static Object modify(StubServer s, Req req) {
        User u = s.user(req);
        if (u == null) return map("status", false, "message", "用户不存在");
        if (req.param("nickname") != null) u.nickname = req.param("nickname");
        if (req.param("birthday") != null) u.birthday = req.param("birthday");
        if (req.param("mobile") != null) u.mobile = req.param("mobile");
        if (req.files.containsKey("picpath")) u.picpath = s.store("head", req.files.get("picpath"));
        if (req.param("position") != null) u.levelPosition = Integer.parseInt(req.param("position"));
        if (req.files.containsKey("imgpath")) {
            u.levelProof = s.store("level", req.files.get("imgpath"));
            u.levelStatus = 1;
        }
        return map("status", true, "message", "修改成功");
    }

    /** MedalDataBean: totalmedal counts the medals at 100 percent. */
    static Object medals(User u) {
        if (u == null) return noUser();
        List<Object> medal = new ArrayList<>();
        int done = 0;
        for (Map.Entry<Integer, Integer> e : new TreeMap<>(u.medals).entrySet()) {
            medal.add(map("id", e.getKey(), "percent", e.getValue()));
            if (e.getValue() == 100) done++;
        }
        return map("status", 1, "msg", "", "result", map("totalmedal", done, "medal", medal));
    }

    /** MonthlyBean for the month of date ("yyyy-MM-01" or "yyyy-MM"; empty = this month). */
    static Object monthReport(User u, String date) throws Exception {
        if (u == null) return noUser();
        Calendar month = Calendar.getInstance(Locale.CHINA);
        if (date != null && date.length() >= 7) month.setTime(new SimpleDateFormat("yyyy-MM", Locale.CHINA).parse(date.substring(0, 7)));
        month.set(Calendar.DAY_OF_MONTH, 1);
        Date from = startOf(month);
        month.add(Calendar.MONTH, 1);
        Date to = startOf(month);
        month.add(Calendar.MONTH, -2);
        Date prevFrom = startOf(month);

        List<Map<String, Object>> chess = between(u.records("chess"), from, to);
        List<Map<String, Object>> prevChess = between(u.records("chess"), prevFrom, from);
        List<Map<String, Object>> exercise = between(u.records("exercise"), from, to);
        List<Map<String, Object>> replay = between(u.records("replay"), from, to);
        List<Map<String, Object>> score = between(u.records("score"), from, to);
        int questions = sum(exercise, "questions");

        List<Map<String, Object>> all = new ArrayList<>(chess);
        all.addAll(exercise);
        all.addAll(replay);
        all.addAll(score);
        month.add(Calendar.MONTH, 1);
        int days = days(all), exponent = days * 100 / month.getActualMaximum(Calendar.DAY_OF_MONTH);
        String title = exponent >= 60 ? "勇于进取" : exponent >= 30 ? "稳步前进" : "继续加油";
        return map("status", 1, "msg", "", "result", map(
                "top", map("learnExponent", exponent, "title", title,
                        "description", String.format(Locale.CHINA, "本月学棋%d天", days),
                        "createtime", u.createtime, "date", format(from, "yyyy-MM")),
                "bottom", map(
                        "score", map("total", score.size(), "time", average(score, "minutes", score.size())),
                        "replay", map("total", replay.size(), "time", average(replay, "minutes", replay.size())),
                        "exercise", map("correctrate", percent(sum(exercise, "correct"), questions),
                                "trialerror", average(exercise, "trials", questions), "total", questions,
                                "time", average(exercise, "minutes", questions)),
                        "chess", map("correctrate", winRate(chess),
                                "contrastRate", winRate(chess) - winRate(prevChess), "total", chess.size(),
                                "time", average(chess, "minutes", chess.size()),
                                "contrasTime", average(chess, "minutes", chess.size())
                                        - average(prevChess, "minutes", prevChess.size())))));
    }

    private static int average(List<Map<String, Object>> records, String key, int count) {
        return count == 0 ? 0 : sum(records, key) / count;
    }

    private static int winRate(List<Map<String, Object>> games) {
        return percent(won(games), games.size());
    }

    /** PractiseBean for type 0 all, 1 this week (from Monday), 2 this month; sessions oldest first. */
    static Object practiseList(User u, String type) {
        if (u == null) return noUser();
        Date from = since("1".equals(type), "2".equals(type));
        List<Map<String, Object>> sessions = between(u.records("exercise"), from, new Date(Long.MAX_VALUE));
        List<Object> bottom = new ArrayList<>();
        for (Map<String, Object> r : sessions) {
            bottom.add(map("minutes", num(r, "minutes"), "totalquestions", num(r, "questions"),
                    "correctrate", percent(num(r, "correct"), num(r, "questions")), "score", num(r, "score"),
                    "createtime", format(at(r), "yyyyMMddHHmm")));
        }
        return map("status", 1, "msg", "", "result", map(
                "top", map("frequency", sessions.size(), "totalquestions", sum(sessions, "questions")),
                "bottom", bottom));
    }

    /** ChargeListBean, newest first. */
    static Object charges(User u) {
        if (u == null) return noUser();
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> r : between(u.records("charge"), new Date(0), new Date(Long.MAX_VALUE))) {
            result.add(map("payment", num(r, "payment"), "price", r.get("price"), "orderno", r.get("orderno"),
                    "createtime", r.get("at")));
        }
        Collections.reverse(result);
        return map("status", 1, "msg", "success", "result", result);
    }

    /** TrainPresenter's list: the entries whose status equals the status param. */
    static Object voyages(StubServer s, String status) {
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> v : s.voyages) if (String.valueOf(v.get("status")).equals(status)) result.add(v);
        return map("status", 1, "msg", "", "result", result);
    }
}
