/*
 * Backend stand-in (see StubServer): 留宿 (overnight stay, seed list "stays") — the stay statistics (GET_LSTJ) and
 * the stay records behind them, paged (GET_LSDetails), counted as 就寝 is (JqRoutes) from the stay records of the
 * students in each unit. GET_LSTJ gives, for the asked day (or, with no day, a page of the latest days that have
 * stays, pageSize days a page), a "全部情况" row of the unit asked followed by one row per unit below it; the same rows
 * go out as countAll and data. The 查岗 note on a stay record (lsOrJq "ls") is JqRoutes' COMMIT_JQCGNote.
 */
package net.syreno.stub;

import static net.syreno.stub.StubServer.SCHOOL;
import static net.syreno.stub.StubServer.find;
import static net.syreno.stub.StubServer.ok;
import static net.syreno.stub.StubServer.reply;
import static net.syreno.stub.StubServer.route;
import static net.syreno.stub.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class LsRoutes {
    static {
        route(SCHOOL + "GET_LSTJ", LsRoutes::statistics);
        route(SCHOOL + "GET_LSDetails", LsRoutes::details);
    }

    static Object statistics(StubServer.Req r) {
        String[] u = JqRoutes.scope(r);
        List<String> days = new ArrayList<String>();
        if (!r.p("date").isEmpty()) {
            days.add(JqRoutes.day(r.p("date"), ""));
        } else {
            TreeSet<String> all = new TreeSet<String>();
            for (JsonObject c : JqRoutes.select("stays", "0000-00-00", "9999-99-99", "", u)) {
                all.add(str(c, "day"));
            }
            days.addAll(all.descendingSet());
        }
        int size = r.p("pageSize", 10);
        int page = r.p("currentPage", 1);
        String[] keys = {"divisionId", "yesrId", "classId", "hostelId", "floorId", "roomId"};
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < days.size() && i < page * size; i++) {
            StubServer.Req day = new StubServer.Req(r.path);
            day.params.putAll(r.params);
            day.params.put("startDate", days.get(i));
            JsonObject stats = (JsonObject) JqRoutes.statistics(day, "stays");
            JsonObject all = stats.getAsJsonObject("countAll");
            if ("0".equals(str(all, "yingJiuQin"))) {
                continue;
            }
            for (int k = 0; k < keys.length; k++) {
                if (!u[k].isEmpty()) {
                    all.addProperty(keys[k], u[k]);
                }
            }
            rows.add(all);
            rows.addAll(stats.getAsJsonArray("data"));
        }
        JsonObject o = rows.size() > 0 ? ok() : reply("noData", "暂无数据");
        o.add("countAll", rows);
        o.add("data", rows);
        return o;
    }

    /** JqRoutes' records of the unit and day, with the stay's own keys (LsDetails). */
    static Object details(StubServer.Req r) {
        JsonObject o = (JsonObject) JqRoutes.details(r, "stays");
        for (JsonElement e : o.getAsJsonArray("data")) {
            JsonObject row = e.getAsJsonObject(), stay = find("stays", "id", str(row, "id"));
            row.addProperty("putUpId", str(stay, "putUpId"));
            row.addProperty("putUpRegisterId", str(stay, "putUpRegisterId"));
            row.addProperty("kqDate", str(stay, "day"));
            row.addProperty("hostelId", str(find("rooms", "id", str(find("students", "id", str(stay, "stuId")), "roomId")), "hostel_id"));
        }
        return o;
    }
}
