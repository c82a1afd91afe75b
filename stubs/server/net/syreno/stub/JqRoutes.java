/*
 * Backend stand-in (see StubServer): dormitory checks — 就寝 (bedtime, seed list "bedChecks"): statistics of one day
 * per unit (GET_JQTJ), the check records behind them, paged (GET_JQDetails), and the leader's 查岗 note on a record
 * (COMMIT_JQCGNote, for "jq", "ls" and "wx" records). Everything is counted from the check records of the asked
 * day(s) of the students in the unit (by class, or by dormitory room), so each count equals the number of records its
 * drill-down lists. statistics(r, list) and details(r, list) serve any record list of the same shape (午休 napChecks,
 * 留宿 stays); the record kinds the note endpoint knows are in LISTS.
 */
package net.syreno.stub;

import static net.syreno.stub.StubServer.SCHOOL;
import static net.syreno.stub.StubServer.find;
import static net.syreno.stub.StubServer.list;
import static net.syreno.stub.StubServer.ok;
import static net.syreno.stub.StubServer.reply;
import static net.syreno.stub.StubServer.route;
import static net.syreno.stub.StubServer.str;
import static net.syreno.stub.StubServer.studentRow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JqRoutes {
    /** The record list of each lsOrJq value of COMMIT_JQCGNote. */
    public static final Map<String, String> LISTS = new HashMap<String, String>();
    /** The status labels each detail status filter of the app keeps (a filter not named keeps all). */
    static final Map<String, List<String>> FILTERS = new HashMap<String, List<String>>();

    static {
        LISTS.put("jq", "bedChecks");
        LISTS.put("ls", "stays");
        LISTS.put("wx", "napChecks");
        FILTERS.put("shijiuqin", Arrays.asList("正常", "迟到", "挂失"));
        FILTERS.put("zhengchangjiuqin", Arrays.asList("正常"));
        FILTERS.put("chidao", Arrays.asList("迟到", "请假", "挂失"));
        FILTERS.put("weigui", Arrays.asList("未归"));
        FILTERS.put("guashi", Arrays.asList("挂失"));
        route(SCHOOL + "GET_JQTJ", r -> statistics(r, "bedChecks"));
        route(SCHOOL + "GET_JQDetails", r -> details(r, "bedChecks"));
        route(SCHOOL + "COMMIT_JQCGNote", JqRoutes::commitNote);
    }

    /** Unit ids of a request: division, grade (gradeId, or yesrId), class, building, floor, room ("" = any). */
    public static String[] scope(StubServer.Req r) {
        String grade = r.p("gradeId").isEmpty() ? r.p("yesrId") : r.p("gradeId");
        return new String[]{r.p("divisionId"), grade, r.p("classId"), r.p("buildingId"), r.p("buildingFloorId"), r.p("roomId")};
    }

    /** Unit ids of a student, in the order of scope(). */
    static String[] unitOf(JsonObject stu) {
        JsonObject cls = find("classes", "id", str(stu, "classId"));
        JsonObject grade = find("grades", "id", str(cls, "yesrId"));
        JsonObject room = find("rooms", "id", str(stu, "roomId"));
        return new String[]{str(grade, "shoolId"), str(grade, "id"), str(cls, "id"),
                str(room, "hostel_id"), str(room, "hostel_floor_id"), str(room, "id")};
    }

    /** "yyyy-MM-dd" of a request date ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"); dflt for "". */
    static String day(String d, String dflt) {
        return d.isEmpty() ? dflt : d.substring(0, Math.min(10, d.length()));
    }

    /** Records of the list whose day is in from..to, whose status passes the filter, and whose student is in the unit. */
    public static List<JsonObject> select(String records, String from, String to, String filter, String[] unit) {
        List<String> keep = FILTERS.get(filter);
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonElement e : list(records)) {
            JsonObject c = e.getAsJsonObject();
            String d = str(c, "day");
            if (d.compareTo(from) < 0 || d.compareTo(to) > 0 || keep != null && !keep.contains(str(c, "status"))) {
                continue;
            }
            String[] u = unitOf(find("students", "id", str(c, "stuId")));
            boolean in = true;
            for (int i = 0; i < u.length; i++) {
                in &= unit[i].isEmpty() || unit[i].equals(u[i]);
            }
            if (in) {
                hits.add(c);
            }
        }
        return hits;
    }

    /** The counts of records (JqStatisticalParameter): 应/实/正常就寝, 迟到+请假+挂失, 请假, 未归, 挂失 and the rates. */
    public static JsonObject counts(List<JsonObject> recs, String name, String day) {
        int ying = recs.size(), shi = 0, zc = 0, late = 0, leave = 0, out = 0, lost = 0;
        for (JsonObject c : recs) {
            String s = str(c, "status");
            shi += FILTERS.get("shijiuqin").contains(s) ? 1 : 0;
            zc += "正常".equals(s) ? 1 : 0;
            late += FILTERS.get("chidao").contains(s) ? 1 : 0;
            leave += "请假".equals(s) ? 1 : 0;
            out += "未归".equals(s) ? 1 : 0;
            lost += "挂失".equals(s) ? 1 : 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("strName", name);
        o.addProperty("yingJiuQin", String.valueOf(ying));
        o.addProperty("shiJiuQin", String.valueOf(shi));
        o.addProperty("zcJiuQin", String.valueOf(zc));
        o.addProperty("chiDao", String.valueOf(late));
        o.addProperty("qingJia", String.valueOf(leave));
        o.addProperty("weiGui", String.valueOf(out));
        o.addProperty("gs", String.valueOf(lost));
        o.addProperty("jiuQinLv", rate(shi, ying));
        o.addProperty("chiDaoLv", rate(late, ying));
        o.addProperty("qingJiaLv", rate(leave, ying));
        o.addProperty("data", day);
        return o;
    }

    static String rate(int n, int of) {
        return of == 0 ? "0%" : String.format("%.1f%%", n * 100.0 / of);
    }

    /** One statistics row of a unit (ids in scope() order) for the day. */
    static JsonObject row(String records, String day, String name, String... ids) {
        JsonObject o = counts(select(records, day, day, "", ids), name, day);
        String[] keys = {"divisionId", "yesrId", "classId", "hostelId", "floorId", "roomId"};
        for (int i = 0; i < keys.length; i++) {
            if (!ids[i].isEmpty()) {
                o.addProperty(keys[i], ids[i]);
            }
        }
        return o;
    }

    /**
     * The statistics of one day (startDate): countAll for the unit asked and one row per unit below it. tjType
     * "building": buildings → floors → rooms; else (by grade): grades → classes, a class gives itself.
     */
    public static Object statistics(StubServer.Req r, String records) {
        String day = day(r.p("startDate"), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        String[] u = scope(r);
        JsonArray rows = new JsonArray();
        if ("building".equals(r.p("tjType"))) {
            for (JsonElement e : list(u[4].isEmpty() ? (u[3].isEmpty() ? "hostels" : "floors") : "rooms")) {
                JsonObject x = e.getAsJsonObject();
                JsonObject h = find("hostels", "id", u[3].isEmpty() ? str(x, "id") : str(x, "hostel_id"));
                if (u[3].isEmpty()) {
                    rows.add(row(records, day, str(h, "hostelName"), u[0], u[1], u[2], str(x, "id"), "", ""));
                } else if (u[4].isEmpty() && u[3].equals(str(x, "hostel_id"))) {
                    rows.add(row(records, day, str(h, "hostelName") + str(x, "hostel_floor_name"), u[0], u[1], u[2], u[3], str(x, "id"), ""));
                } else if (!u[4].isEmpty() && u[4].equals(str(x, "hostel_floor_id"))) {
                    rows.add(row(records, day, str(h, "hostelName") + str(x, "hostel_room_name"), u[0], u[1], u[2], u[3], u[4], str(x, "id")));
                }
            }
        } else if (u[1].isEmpty() && u[2].isEmpty()) {
            for (JsonElement e : list("grades")) {
                JsonObject g = e.getAsJsonObject();
                if (u[0].isEmpty() || u[0].equals(str(g, "shoolId"))) {
                    String div = str(find("divisions", "id", str(g, "shoolId")), "schoolName");
                    rows.add(row(records, day, div + str(g, "yesrName"), str(g, "shoolId"), str(g, "id"), "", "", "", ""));
                }
            }
        } else {
            for (JsonElement e : list("classes")) {
                JsonObject c = e.getAsJsonObject();
                if ((u[1].isEmpty() || u[1].equals(str(c, "yesrId"))) && (u[2].isEmpty() || u[2].equals(str(c, "id")))) {
                    String div = str(find("grades", "id", str(c, "yesrId")), "shoolId");
                    rows.add(row(records, day, str(c, "alias"), div, str(c, "yesrId"), str(c, "id"), "", "", ""));
                }
            }
        }
        JsonObject all = counts(select(records, day, day, "", u), "全部情况", day);
        JsonObject o = all.get("yingJiuQin").getAsString().equals("0") ? reply("noData", "暂无数据") : ok();
        o.add("countAll", all);
        o.add("data", rows);
        return o;
    }

    /**
     * The records of startDate..endDate (any day when empty) in the unit, with the status filter, a page of them
     * (newest day first); allSum counts them all, countAll holds the counts of the unit and days without the filter.
     */
    public static Object details(StubServer.Req r, String records) {
        String from = day(r.p("startDate"), "0000-00-00"), to = day(r.p("endDate"), "9999-99-99");
        List<JsonObject> hits = select(records, from, to, r.p("status"), scope(r));
        hits.sort((a, b) -> {
            int c = str(b, "day").compareTo(str(a, "day"));
            return c != 0 ? c : str(a, "stuId").compareTo(str(b, "stuId"));
        });
        int size = r.p("pageSize", 10);
        int page = r.p("currentPage", 1);
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < hits.size() && i < page * size; i++) {
            rows.add(record(hits.get(i)));
        }
        JsonObject o = rows.size() > 0 ? ok() : reply("noData", page > 1 ? "没有更多的记录" : "暂无数据");
        o.addProperty("allSum", hits.size());
        o.add("countAll", counts(select(records, from, to, "", scope(r)), "", from.equals(to) ? from : ""));
        o.add("data", rows);
        return o;
    }

    /** A check record as the app shows it (JqDetails): student, class, head teacher, room, status label, note. */
    public static JsonObject record(JsonObject c) {
        JsonObject stu = find("students", "id", str(c, "stuId"));
        JsonObject room = find("rooms", "id", str(stu, "roomId"));
        JsonObject o = studentRow(stu);
        o.addProperty("id", str(c, "id"));
        o.addProperty("rdTime", str(c, "rdTime"));
        o.addProperty("status", str(c, "status"));
        o.addProperty("roomNote", str(find("hostels", "id", str(room, "hostel_id")), "hostelName")
                + str(find("floors", "id", str(room, "hostel_floor_id")), "hostel_floor_name") + str(room, "hostel_room_name"));
        o.addProperty("isIn", str(c, "isIn"));
        o.addProperty("machineNum", str(c, "machineNum"));
        o.addProperty("note", str(c, "note"));
        return o;
    }

    /** Stores the leader's note on the record id of the kind lsOrJq ("jq", "ls", "wx"). */
    static Object commitNote(StubServer.Req r) {
        String records = LISTS.get(r.p("lsOrJq"));
        JsonObject c = records == null ? null : find(records, "id", r.p("id"));
        if (c == null) {
            return reply("error", "没有该记录");
        }
        c.addProperty("note", r.p("note"));
        return reply("ok", "提交成功");
    }
}
