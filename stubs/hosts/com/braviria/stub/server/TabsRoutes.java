// Part of the stand-in for the app's server (StubServer): the main screen's status, play and drill tabs
// (m=index, m=chess, m=train), computed from the user's dated records. Weeks start on Monday and are numbered
// from the week of sign-up (or of the first record, when earlier); charts list them newest first.
// Optional keys of a chess record read here: type (the kind of game), color (0 black, 1 white), hands, margin.
package com.braviria.stub.server;

import static com.braviria.stub.server.StubServer.*;

import com.braviria.stub.server.StubServer.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class TabsRoutes {
    private static final String[] KINDS = {"chess", "exercise", "replay", "score"};
    private static final Date END = new Date(Long.MAX_VALUE);

    private TabsRoutes() {
    }

    static void register(StubServer s) {
        s.routes.put("index", req -> status(s, s.user(req)));
        s.routes.put("chess", req -> chess(s.user(req)));
        s.routes.put("train", req -> drill(s.user(req)));
    }

    private static Map<String, Object> noUser() {
        return map("status", 0, "msg", "用户不存在");
    }

    /** StatusBean */
    static Object status(StubServer s, User u) {
        if (u == null) return noUser();
        List<Date> weeks = weeks(u);
        Date thisWeek = weeks.get(0);
        int rate = rate(u.records("exercise")), lower = 0, others = 0;
        for (User o : s.users.values()) {
            if (o == u) continue;
            others++;
            if (rate(o.records("exercise")) < rate) lower++;
        }
        Map<String, Object> top = map("dan", u.dan, "morepercent", percent(lower, others), "avgrate", rate,
                "gamemode", counts(u, "chess", thisWeek), "exercise", counts(u, "exercise", thisWeek),
                "makeplan", counts(u, "score", thisWeek));

        Map<String, Object> medinum = map();
        Map<String, Object> game = last(u, "chess");
        if (game != null) {
            medinum.put("chess", map("starttime", format(at(game), "MM-dd HH:mm"),
                    "type", game.getOrDefault("type", "对弈"),
                    "raisin", Boolean.TRUE.equals(game.get("won")) ? "胜" : "负",
                    "situation", game.getOrDefault("margin", "中盘"),
                    "longtime", num(game, "minutes") + "分钟", "totalno", num(game, "hands") + "手",
                    "chessboard", String.valueOf(game.getOrDefault("color", "0"))));
        }
        Map<String, Object> set = last(u, "exercise");
        if (set != null) {
            medinum.put("chessMake", map("starttime", format(at(set), "MM-dd HH:mm"), "type", "练习",
                    "score", num(set, "score") + "分", "tquestions", num(set, "questions") + "题",
                    "longtime", num(set, "minutes") + "分钟",
                    "correctrate", percent(num(set, "correct"), num(set, "questions")) + "%"));
        }

        List<Integer> y = new ArrayList<>();
        for (Date week : weeks) y.add(rate(between(u.records("exercise"), week, plusWeek(week))));
        return map("status", 1, "msg", "", "result", map("top", top, "medinum", medinum,
                "bottom", map("time", format(weeks.get(weeks.size() - 1), "yyyy-MM-dd") + "起",
                        "report", map("x", numbers(weeks), "y", y))));
    }

    /** ChessBean: win rate, games in all, wins and defeats per week. */
    static Object chess(User u) {
        if (u == null) return noUser();
        List<Date> weeks = weeks(u);
        List<Integer> win = new ArrayList<>(), defeat = new ArrayList<>();
        for (Date week : weeks) {
            List<Map<String, Object>> games = between(u.records("chess"), week, plusWeek(week));
            int won = won(games);
            win.add(won);
            defeat.add(games.size() - won);
        }
        List<Map<String, Object>> games = u.records("chess");
        Map<String, Object> lastGame = last(u, "chess");
        return map("status", 1, "msg", "success", "result", map(
                "top", map("chesstimes", String.valueOf(games.size()), "correctrate", percent(won(games), games.size())),
                "bottom", map("time", lastGame == null ? null : format(at(lastGame), "yyyy-MM-dd"),
                        "outcome", map("x", numbers(weeks), "y", map("win", win, "defeat", defeat)))));
    }

    /** DrillBean: questions done, their correct rate and the ones answered right; sessions per week. */
    static Object drill(User u) {
        if (u == null) return noUser();
        List<Date> weeks = weeks(u);
        List<Map<String, Object>> exercise = u.records("exercise");
        int questions = sum(exercise, "questions"), correct = sum(exercise, "correct");
        return map("status", 1, "msg", "", "result", map(
                "top", map("trainingtimes", String.valueOf(questions),
                        "correctrate", String.valueOf(percent(correct, questions)), "practicetimes", String.valueOf(correct)),
                "bottom", map("pritice", perWeek(u, "exercise", weeks), "replay", perWeek(u, "replay", weeks),
                        "spectrum", perWeek(u, "score", weeks))));
    }

    /** Mondays of the user's weeks, newest first. */
    private static List<Date> weeks(User u) {
        Date first = at(map("at", u.createtime));
        for (String kind : KINDS) {
            for (Map<String, Object> r : u.records(kind)) if (at(r).before(first)) first = at(r);
        }
        Calendar week = monday(first), now = monday(new Date());
        List<Date> weeks = new ArrayList<>();
        for (; !week.after(now); week.add(Calendar.WEEK_OF_YEAR, 1)) weeks.add(0, week.getTime());
        return weeks;
    }

    private static Calendar monday(Date date) {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(date);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.setTime(startOf(c));
        return c;
    }

    private static Date plusWeek(Date monday) {
        Calendar c = monday(monday);
        c.add(Calendar.WEEK_OF_YEAR, 1);
        return c.getTime();
    }

    /** Week numbers N..1 for weeks newest first. */
    private static List<Integer> numbers(List<Date> weeks) {
        List<Integer> x = new ArrayList<>();
        for (int n = weeks.size(); n > 0; n--) x.add(n);
        return x;
    }

    private static Map<String, Object> perWeek(User u, String kind, List<Date> weeks) {
        List<Integer> y = new ArrayList<>();
        for (Date week : weeks) y.add(between(u.records(kind), week, plusWeek(week)).size());
        return map("x", numbers(weeks), "y", y);
    }

    /** [this week, in all] as texts. */
    private static List<String> counts(User u, String kind, Date thisWeek) {
        List<String> counts = new ArrayList<>();
        counts.add(String.valueOf(between(u.records(kind), thisWeek, END).size()));
        counts.add(String.valueOf(u.records(kind).size()));
        return counts;
    }

    private static Map<String, Object> last(User u, String kind) {
        List<Map<String, Object>> all = between(u.records(kind), new Date(0), END);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Share of questions answered right, in percent. */
    private static int rate(List<Map<String, Object>> exercise) {
        return percent(sum(exercise, "correct"), sum(exercise, "questions"));
    }
}
