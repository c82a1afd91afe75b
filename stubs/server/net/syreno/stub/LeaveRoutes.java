/*
 * Backend stand-in (see StubServer): student leave (请假学生). Answers from the seed's "leaves", each with its
 * approval "steps" (one per approving teacher, by level). A leave waits for a teacher when it is in approval
 * (status "0"), the teacher's step is undecided and every lower level has agreed. An approval decides the step;
 * a refusal ends the leave (status "-1"), the last agreement makes it granted (status "3"). Lists, counts and
 * statistics are computed from these records for the asked day, scope, status and duration.
 */
package net.syreno.stub;

import static net.syreno.stub.StubServer.SCHOOL;
import static net.syreno.stub.StubServer.find;
import static net.syreno.stub.StubServer.list;
import static net.syreno.stub.StubServer.millis;
import static net.syreno.stub.StubServer.ok;
import static net.syreno.stub.StubServer.out;
import static net.syreno.stub.StubServer.reply;
import static net.syreno.stub.StubServer.rows;
import static net.syreno.stub.StubServer.route;
import static net.syreno.stub.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LeaveRoutes {
    /** The date keys of a leave, all sent (epoch millis or null). */
    static final String[] DATES = {"insertTime", "addTime", "upTime", "bTime", "dTime", "gTime", "bETime", "sbackTime",
            "upDateTime", "oldSynTime", "synTime", "discusstime"};
    static final long DAY = 24L * 60 * 60 * 1000;

    static {
        route(SCHOOL + "GET_NEWEST_QJ_COUNT", LeaveRoutes::newestCount);
        route(SCHOOL + "QJXS_GAIN", LeaveRoutes::gain);
        route(SCHOOL + "QJXS_SEARCH", LeaveRoutes::search);
        route(SCHOOL + "QJXS_GET_QJ_COUNT", LeaveRoutes::count);
        route(SCHOOL + "QJXS_CXQJ", LeaveRoutes::one);
        route(SCHOOL + "QJXS_SHQJ", LeaveRoutes::approve);
    }

    /** The three counters of the leave home screen: the sizes of the teacher's three QJXS_GAIN lists. */
    static Object newestCount(StubServer.Req r) {
        JsonObject o = ok();
        o.addProperty("notCheckedSum", mine(r, "'0'", "", "", "").size());
        o.addProperty("agreeSum", mine(r, "agree", "", "", "").size());
        o.addProperty("disagreeSum", mine(r, "disagree", "", "", "").size());
        return o;
    }

    /** The approval lists: waiting for me ('0'), agreed by me (agree), refused by me (disagree). */
    static Object gain(StubServer.Req r) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject l : mine(r, r.p("status"), r.p("divisionId"), r.p("gradeId"), r.p("classId"))) {
            if (!r.p("updateTime").isEmpty() && millis(str(l, "upDateTime")) < millis(r.p("updateTime"))) {
                continue;
            }
            if (!r.p("addTime").isEmpty() && millis(str(l, "addTime")) >= millis(r.p("addTime"))) {
                continue;
            }
            found.add(l);
        }
        return page(r, found);
    }

    /** The leave query and the statistics drill-down. */
    static Object search(StubServer.Req r) {
        long from = r.p("startTime").isEmpty() ? Long.MIN_VALUE : millis(r.p("startTime"));
        long to = r.p("endTime").isEmpty() ? Long.MAX_VALUE : millis(r.p("endTime"));
        String status = r.p("status"), duration = r.p("duration");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject l : inScope(r.p("divisionId"), r.p("gradeId"), r.p("classId"), from, to)) {
            String s = str(l, "status");
            boolean match = status.isEmpty()
                    || ("spz".equals(status) || "'0'".equals(status)) && "0".equals(s)
                    || "ysp".equals(status) && !"0".equals(s)
                    || "agree".equals(status) && ("3".equals(s) || "4".equals(s) || "5".equals(s))
                    || "disagree".equals(status) && "-1".equals(s);
            if (match && (duration.isEmpty() || duration.equals(durationClass(l)))) {
                found.add(l);
            }
        }
        JsonObject o = (JsonObject) page(r, found);
        o.addProperty("allSum", found.size());
        return o;
    }

    /** Leave statistics of the days asked: totals and one row per division, grade of a division, or class of a grade. */
    static Object count(StubServer.Req r) {
        long from = millis(r.p("dateStart") + " 00:00:00"), to = millis(r.p("dateEnd") + " 23:59:59");
        if (from < 0 || to < 0) {
            return reply("parameterError", "统计日期有误");
        }
        String division = r.p("divisionId"), grade = r.p("gradeId");
        JsonObject o = ok();
        sums(o, inScope(division, grade, "", from, to));
        JsonArray rows = new JsonArray();
        String type = !grade.isEmpty() ? "2" : !division.isEmpty() ? "1" : "0";
        String unit = !grade.isEmpty() ? "classes" : !division.isEmpty() ? "grades" : "divisions";
        for (JsonElement e : list(unit)) {
            JsonObject u = e.getAsJsonObject();
            String id = str(u, "id");
            List<JsonObject> of;
            if ("2".equals(type)) {
                if (!grade.equals(str(u, "yesrId"))) {
                    continue;
                }
                of = inScope(division, grade, id, from, to);
            } else if ("1".equals(type)) {
                if (!division.equals(str(u, "shoolId"))) {
                    continue;
                }
                of = inScope(division, id, "", from, to);
            } else {
                of = inScope(id, "", "", from, to);
            }
            JsonObject row = new JsonObject();
            row.addProperty("type", type);
            row.addProperty("departmentId", id);
            row.addProperty("title", str(u, "2".equals(type) ? "className" : "1".equals(type) ? "yesrName" : "schoolName"));
            sums(row, of);
            rows.add(row);
        }
        o.add("data", rows);
        return o;
    }

    /** One leave (data2) with its approval steps (data). */
    static Object one(StubServer.Req r) {
        JsonObject l = find("leaves", "id", r.p("stuleaveId"));
        if (l == null) {
            return reply("noData", "没有此条请假记录");
        }
        JsonObject o = ok();
        o.add("data", steps(l, r.teacher));
        o.add("data2", leaveOut(l, r.teacher));
        return o;
    }

    /** The teacher's approval (bRes 1 agree, 2 refuse); refused unless the leave is waiting for this teacher. */
    static Object approve(StubServer.Req r) {
        JsonObject l = find("leaves", "id", r.p("id"));
        if (l == null || "6".equals(str(l, "status")) || "7".equals(str(l, "status")) || !str(l, "xj_operator").isEmpty()) {
            return reply("noData", "该请假记录已失效");
        }
        String res = r.p("bRes");
        if (!"1".equals(res) && !"2".equals(res)) {
            return reply("parameterError", "审批结果有误");
        }
        JsonObject step = myStep(l, r.teacher);
        if (!waitsFor(l, r.teacher)) {
            JsonObject o = reply("error", step != null && !"0".equals(str(step, "isAgree"))
                    ? "该请假已审批，不能重复审批" : "该请假不在您的审批中");
            o.add("data", leaveOut(l, r.teacher));
            return o;
        }
        String time = millis(r.p("bTime")) < 0 ? StubServer.now() : r.p("bTime");
        step.addProperty("isAgree", res);
        step.addProperty("note", r.p("note"));
        step.addProperty("inserttime", time);
        boolean all = true;
        for (JsonElement e : l.getAsJsonArray("steps")) {
            all &= "1".equals(str(e.getAsJsonObject(), "isAgree"));
        }
        if ("2".equals(res)) {
            l.addProperty("status", "-1");
        } else if (all) {
            l.addProperty("status", "3");
        }
        l.addProperty("bName", str(r.teacher, "name"));
        l.addProperty("bRes", res);
        l.addProperty("bTime", time);
        l.addProperty("upDateTime", StubServer.now());
        JsonObject o = reply("ok", "审核成功");
        o.add("data", leaveOut(l, r.teacher));
        o.add("data2", steps(l, r.teacher));
        return o;
    }

    /** The teacher's leaves of one approval list, within the scope given. */
    static List<JsonObject> mine(StubServer.Req r, String status, String division, String grade, String cls) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject l : inScope(division, grade, cls, Long.MIN_VALUE, Long.MAX_VALUE)) {
            JsonObject step = myStep(l, r.teacher);
            String agree = step == null ? "" : str(step, "isAgree");
            if ("'0'".equals(status) ? waitsFor(l, r.teacher)
                    : "agree".equals(status) ? "1".equals(agree)
                    : "disagree".equals(status) ? "2".equals(agree) : step != null) {
                found.add(l);
            }
        }
        return found;
    }

    /** Leaves of the school whose student is in the division/grade/class given ("" = any) and whose period meets [from, to]. */
    static List<JsonObject> inScope(String division, String grade, String cls, long from, long to) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : list("leaves")) {
            JsonObject l = e.getAsJsonObject();
            String[] unit = unitOf(l);
            if (unit == null || !division.isEmpty() && !division.equals(unit[0]) || !grade.isEmpty() && !grade.equals(unit[1])
                    || !cls.isEmpty() && !cls.equals(unit[2])) {
                continue;
            }
            if (begin(l) <= to && end(l) >= from) {
                found.add(l);
            }
        }
        return found;
    }

    /** {division, grade, class} ids of the leave's student, or null. */
    static String[] unitOf(JsonObject l) {
        JsonObject stu = find("students", "id", str(l, "stuId"));
        JsonObject cls = stu == null ? null : find("classes", "id", str(stu, "classId"));
        JsonObject grade = cls == null ? null : find("grades", "id", str(cls, "yesrId"));
        return grade == null ? null : new String[] {str(grade, "shoolId"), str(grade, "id"), str(cls, "id")};
    }

    static long begin(JsonObject l) {
        return millis(str(l, "beginDate") + " " + str(l, "beginTime") + ":00");
    }

    static long end(JsonObject l) {
        return millis(str(l, "endDate") + " " + str(l, "endTime") + ":00");
    }

    /** "0" up to 1 day, "1" up to 3, "2" up to 7, "3" longer; days counted as the app does (a started day counts). */
    static String durationClass(JsonObject l) {
        long ms = end(l) - begin(l);
        long days = ms <= 0 ? 0 : (ms + DAY - 1) / DAY;
        return days <= 1 ? "0" : days <= 3 ? "1" : days <= 7 ? "2" : "3";
    }

    static JsonObject myStep(JsonObject l, JsonObject teacher) {
        for (JsonElement e : l.getAsJsonArray("steps")) {
            if (str(e.getAsJsonObject(), "userid").equals(str(teacher, "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** In approval, the teacher's step undecided, and every lower level agreed. */
    static boolean waitsFor(JsonObject l, JsonObject teacher) {
        JsonObject mine = myStep(l, teacher);
        if (!"0".equals(str(l, "status")) || !str(l, "xj_operator").isEmpty() || mine == null || !"0".equals(str(mine, "isAgree"))) {
            return false;
        }
        for (JsonElement e : l.getAsJsonArray("steps")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("level").getAsInt() < mine.get("level").getAsInt() && !"1".equals(str(s, "isAgree"))) {
                return false;
            }
        }
        return true;
    }

    static void sums(JsonObject o, List<JsonObject> leaves) {
        int open = 0;
        for (JsonObject l : leaves) {
            open += "0".equals(str(l, "status")) ? 1 : 0;
        }
        o.addProperty("allSum", leaves.size());
        o.addProperty("notCheckedSum", open);
        o.addProperty("checkedSum", leaves.size() - open);
    }

    /** One page (pageCount from 1, pageSize) of the leaves, newest first; "noData" when the page is empty. */
    static Object page(StubServer.Req r, List<JsonObject> found) {
        Collections.sort(found, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(millis(str(b, "addTime")), millis(str(a, "addTime")));
            }
        });
        int size = r.p("pageSize", 10);
        int from = (Math.max(1, r.p("pageCount", 1)) - 1) * size;
        JsonArray data = new JsonArray();
        for (int i = from; i < found.size() && i < from + size; i++) {
            data.add(leaveOut(found.get(i), r.teacher));
        }
        return rows(data, "暂无数据");
    }

    /** A leave as the app reads it: with its student and class, dates as millis, isAllow for the asking teacher. */
    static JsonObject leaveOut(JsonObject l, JsonObject teacher) {
        JsonObject o = out(l, DATES, "steps");
        JsonObject stu = find("students", "id", str(l, "stuId"));
        JsonObject cls = find("classes", "id", str(stu, "classId"));
        JsonObject grade = find("grades", "id", str(cls, "yesrId"));
        o.addProperty("name", str(stu, "name"));
        o.addProperty("stuNo", str(stu, "stuNo"));
        o.addProperty("cardSnr", str(stu, "cardSnr"));
        o.addProperty("classId", str(cls, "id"));
        o.addProperty("className", str(cls, "className"));
        o.addProperty("gradeId", str(grade, "id"));
        o.addProperty("gradeName", str(grade, "yesrName"));
        o.addProperty("isAllow", waitsFor(l, teacher) ? "1" : "0");
        return o;
    }

    /**
     * The approval steps of a leave, lowest level first. The asking teacher's own step is listed once decided
     * (the app hides its approve button when it finds the teacher among them).
     */
    static JsonArray steps(JsonObject l, JsonObject teacher) {
        JsonArray a = new JsonArray();
        for (JsonElement e : l.getAsJsonArray("steps")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "userid").equals(str(teacher, "id")) && "0".equals(str(s, "isAgree"))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("stuleaveId", str(l, "id"));
            o.addProperty("userid", str(s, "userid"));
            o.addProperty("username", str(find("teachers", "id", str(s, "userid")), "name"));
            long t = millis(str(s, "inserttime"));
            o.add("inserttime", t < 0 ? null : new JsonPrimitive(t));
            o.addProperty("note", str(s, "note"));
            o.addProperty("isAgree", str(s, "isAgree"));
            o.addProperty("level", s.get("level").getAsInt());
            a.add(o);
        }
        return a;
    }
}
