/*
 * Backend stand-in (see StubServer): attendance, both kinds (学生考勤 typeSk "0", 上课考勤 typeSk "1") — the statistics of
 * one day per unit (GET_KQTJ), the punch records behind them, paged (GET_KQDetails), and the time segments
 * (GET_RoomKqTimeGROUPByType). Everything is counted from the seed's time segments (kqTimes) and punches of the asked
 * day(s), kind, segment and unit, so each count equals the number of records its drill-down lists.
 */
package net.syreno.stub;

import static net.syreno.stub.StubServer.SCHOOL;
import static net.syreno.stub.StubServer.find;
import static net.syreno.stub.StubServer.list;
import static net.syreno.stub.StubServer.ok;
import static net.syreno.stub.StubServer.route;
import static net.syreno.stub.StubServer.str;
import static net.syreno.stub.StubServer.studentRow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttendanceRoutes {
    /** Punch status codes 0..6 and the labels the app shows for them. */
    static final String[] LABELS = {"正常", "迟到", "请假", "就寝未归", "早退", "挂失", "旷课"};

    static {
        route(SCHOOL + "GET_KQTJ", AttendanceRoutes::statistics);
        route(SCHOOL + "GET_KQDetails", AttendanceRoutes::details);
        route(SCHOOL + "GET_RoomKqTimeGROUPByType", AttendanceRoutes::segments);
    }

    /** The unit asked for: ids of division, grade, class ("" where not narrowed). */
    static String[] scope(StubServer.Req r) {
        return new String[]{r.p("divisionId"), r.p("yesrId"), r.p("classId")};
    }

    /** The segment asked for; the placeholder the 分类 screens send means none. */
    static String segment(StubServer.Req r) {
        String s = r.p("typeRdTime");
        return "typeRdTimeTan".equals(s) ? "" : s;
    }

    static String day(String d) {
        return d.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : d;
    }

    /** Division, grade and class of a student. */
    static String[] unitOf(JsonObject stu) {
        JsonObject cls = find("classes", "id", str(stu, "classId"));
        JsonObject grade = find("grades", "id", str(cls, "yesrId"));
        return new String[]{str(grade, "shoolId"), str(grade, "id"), str(cls, "id")};
    }

    /** Punches of days from..to (yyyy-MM-dd), of the kind, segment and status given ("" = any), in the unit. */
    static List<JsonObject> punches(String from, String to, String kind, String seg, String status, String[] unit) {
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonElement e : list("punches")) {
            JsonObject p = e.getAsJsonObject();
            String d = str(p, "day");
            if (d.compareTo(from) < 0 || d.compareTo(to) > 0 || !any(kind, str(p, "typeSk"))
                    || !any(seg, str(p, "typeRdTime")) || !any(status, str(p, "status"))) {
                continue;
            }
            String[] u = unitOf(find("students", "id", str(p, "stuId")));
            if (any(unit[0], u[0]) && any(unit[1], u[1]) && any(unit[2], u[2])) {
                hits.add(p);
            }
        }
        return hits;
    }

    static boolean any(String wanted, String value) {
        return wanted.isEmpty() || wanted.equals(value);
    }

    /** Time segments of the kind ("" = both kinds). */
    static List<JsonObject> times(String kind) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : list("kqTimes")) {
            if (any(kind, str(e.getAsJsonObject(), "typeSk"))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** One statistics row: the unit, its level ("0" school .. "3" class), the segment, and the counts of the day. */
    static JsonObject row(String level, String[] unit, String seg, String name, String day, String kind) {
        int[] n = new int[LABELS.length];
        List<JsonObject> ps = punches(day, day, kind, seg, "", unit);
        for (JsonObject p : ps) {
            n[Integer.parseInt(str(p, "status"))]++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("strName", name);
        o.addProperty("yd", ps.size());
        o.addProperty("sd", n[0]);
        o.addProperty("cd", n[1]);
        o.addProperty("qj", n[2]);
        o.addProperty("zt", n[4]);
        o.addProperty("gs", n[5]);
        o.addProperty("qx", n[6]);
        o.addProperty("cql", ps.isEmpty() ? "0%" : String.format("%.1f%%", n[0] * 100.0 / ps.size()));
        o.addProperty("type", level);
        o.addProperty("typeRdTime", seg);
        o.addProperty("divisionId", unit[0]);
        o.addProperty("yesrId", unit[1]);
        o.addProperty("classId", unit[2]);
        o.addProperty("data", day);
        o.addProperty("typeSk", kind);
        return o;
    }

    /**
     * Without a segment: one row per segment of the kind for the unit asked. With one: the units one level below
     * (school → divisions → grades → classes; a class gives itself) for that segment.
     */
    static Object statistics(StubServer.Req r) throws Exception {
        String day = day(r.p("data")), seg = segment(r), kind = r.p("typeSk");
        String[] unit = scope(r);
        String level = !unit[2].isEmpty() ? "3" : !unit[1].isEmpty() ? "2" : !unit[0].isEmpty() ? "1" : "0";
        JsonArray rows = new JsonArray();
        if (seg.isEmpty()) {
            for (JsonObject t : times(kind)) {
                rows.add(row(level, unit, str(t, "type"), str(t, "note") + "考勤", day, kind));
            }
        } else if ("0".equals(level)) {
            for (JsonElement e : list("divisions")) {
                JsonObject d = e.getAsJsonObject();
                rows.add(row("1", new String[]{str(d, "id"), "", ""}, seg, str(d, "schoolName"), day, kind));
            }
        } else if ("1".equals(level)) {
            for (JsonElement e : list("grades")) {
                JsonObject g = e.getAsJsonObject();
                if (unit[0].equals(str(g, "shoolId"))) {
                    rows.add(row("2", new String[]{unit[0], str(g, "id"), ""}, seg, str(g, "yesrName"), day, kind));
                }
            }
        } else {
            for (JsonElement e : list("classes")) {
                JsonObject c = e.getAsJsonObject();
                String[] u = {str(find("grades", "id", str(c, "yesrId")), "shoolId"), str(c, "yesrId"), str(c, "id")};
                if (any(unit[1], u[1]) && any(unit[2], u[2])) {
                    rows.add(row("3", u, seg, str(c, "className"), day, kind));
                }
            }
        }
        JsonObject stat = new JsonObject();
        stat.addProperty("data", new SimpleDateFormat("yyyy年MM月dd日").format(new SimpleDateFormat("yyyy-MM-dd").parse(day)));
        stat.add("list", rows);
        JsonArray data = new JsonArray();
        data.add(stat);
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    /** The punches of the days data..dataEnd (one day when dataEnd is empty) in the unit, a page of them. */
    static Object details(StubServer.Req r) {
        String from = day(r.p("data")), to = r.p("dataEnd").isEmpty() ? from : r.p("dataEnd");
        String status = "出勤率".equals(r.p("status")) ? "" : r.p("status");
        List<JsonObject> hits = punches(from, to, r.p("typeSk"), segment(r), status, scope(r));
        final List<String> order = new ArrayList<String>();
        for (JsonObject t : times("")) {
            order.add(str(t, "type"));
        }
        hits.sort((a, b) -> {
            int c = str(b, "day").compareTo(str(a, "day"));
            if (c == 0) {
                c = order.indexOf(str(a, "typeRdTime")) - order.indexOf(str(b, "typeRdTime"));
            }
            return c != 0 ? c : str(a, "stuId").compareTo(str(b, "stuId"));
        });
        int size = r.p("pageSize", 10);
        int page = r.p("currentPage", 1);
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < hits.size() && i < page * size; i++) {
            rows.add(record(hits.get(i)));
        }
        JsonObject o = ok();
        o.addProperty("dataSize", hits.size());
        o.add("data", rows);
        return o;
    }

    /** A punch as the app shows it: student, class, head teacher, segment and the status label. */
    static JsonObject record(JsonObject p) {
        JsonObject stu = find("students", "id", str(p, "stuId"));
        JsonObject seg = null;
        for (JsonObject t : times(str(p, "typeSk"))) {
            seg = str(t, "type").equals(str(p, "typeRdTime")) ? t : seg;
        }
        JsonObject o = studentRow(stu);
        o.addProperty("id", str(p, "id"));
        o.addProperty("rdTime", str(p, "rdTime"));
        o.addProperty("status", LABELS[Integer.parseInt(str(p, "status"))]);
        o.addProperty("type", str(p, "typeRdTime"));
        o.addProperty("note", str(seg, "note"));
        return o;
    }

    /** The distinct time segments of both kinds, {type, note}. */
    static Object segments(StubServer.Req r) {
        JsonArray rows = new JsonArray();
        for (JsonObject t : times("")) {
            JsonObject o = new JsonObject();
            o.addProperty("type", str(t, "type"));
            o.addProperty("note", str(t, "note"));
            rows.add(o);
        }
        JsonObject o = ok();
        o.add("data", rows);
        return o;
    }
}
