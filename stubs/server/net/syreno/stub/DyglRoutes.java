/*
 * Backend stand-in (see StubServer): moral education (德育管理) — the student name suggestions, the upload of a
 * discipline record's photo and voice, and the plain web pages the module's WebViews load under
 * /core/SchoolUserOnline/ (MyData.CODE_HTTP based): the four tab pages, the student's record page, the
 * registration pages (by name, by scanned number or by class) and the registration itself. The registration
 * pages carry the links the app's page hooks handle (toPhoto, toVoice, openPhoto, openVoice), load the app's
 * script from /android/app_js, and register through XHR, then put the new record id into the input
 * "stuEdLogId" and go to /wJRegisterAction/toRegisSuccess.
 */
package net.syreno.stub;

import static net.syreno.stub.StubServer.CORE;
import static net.syreno.stub.StubServer.SCHOOL;
import static net.syreno.stub.StubServer.find;
import static net.syreno.stub.StubServer.list;
import static net.syreno.stub.StubServer.now;
import static net.syreno.stub.StubServer.ok;
import static net.syreno.stub.StubServer.openRoute;
import static net.syreno.stub.StubServer.reply;
import static net.syreno.stub.StubServer.rows;
import static net.syreno.stub.StubServer.route;
import static net.syreno.stub.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DyglRoutes {
    static final String PAGES = CORE + "SchoolUserOnline/";
    static final Pattern NAME_NO = Pattern.compile(".*\\((\\w+)\\)");
    /** Uploaded files by record id, then file name. */
    static final Map<String, Map<String, byte[]>> FILES = new HashMap<String, Map<String, byte[]>>();

    static {
        route(SCHOOL + "GET_STUINFO", DyglRoutes::stuInfo);
        route(SCHOOL + "UPLOAD_IMGANDVOICE", DyglRoutes::upload);
        openRoute(PAGES + "leaderMange/mangeInfo", DyglRoutes::classes);
        openRoute(PAGES + "MoralManageTeaStuClassesAction/stuMoralList", r -> records(r, "德育信息", scope(r)));
        openRoute(PAGES + "schoolManagement/jumpToMoralCollectPoints", DyglRoutes::points);
        openRoute(PAGES + "leaderMange/getMangeDetail", DyglRoutes::detail);
        openRoute(PAGES + "wJRegisterAction/searchStudent", r -> search(r, false));
        openRoute(PAGES + "selectStu/toSleStu", r -> search(r, true));
        openRoute(PAGES + "wJRegisterAction/register", DyglRoutes::register);
        openRoute(PAGES + "wJRegisterAction/toRegisSuccess", DyglRoutes::success);
    }

    /** Suggestions "name(stuNo)" of the students whose name or number holds the typed text. */
    static Object stuInfo(StubServer.Req r) {
        String text = r.p("stuName");
        JsonArray data = new JsonArray();
        for (JsonObject s : students(null)) {
            if (!text.isEmpty() && (str(s, "name").contains(text) || str(s, "stuNo").startsWith(text))) {
                data.add(str(s, "name") + "(" + str(s, "stuNo") + ")");
            }
        }
        return rows(data, "未查询到学生");
    }

    /** Keeps the files of a record the logged-in teacher registered. */
    static Object upload(StubServer.Req r) {
        JsonObject rec = find("moralRecords", "id", r.p("stuEdLogId"));
        if (rec == null || !str(rec, "teaId").equals(str(r.teacher, "id"))) {
            return reply("error", "没有该登记记录");
        }
        if (r.files.isEmpty()) {
            return reply("error", "没有上传文件");
        }
        Map<String, byte[]> kept = FILES.computeIfAbsent(str(rec, "id"), k -> new HashMap<String, byte[]>());
        kept.putAll(r.files);
        JsonArray names = new JsonArray();
        for (String n : kept.keySet()) {
            names.add(n);
        }
        rec.add("files", names);
        return ok();
    }

    /** The registration the page posts (XHR): answers the new record's id. */
    static Object register(StubServer.Req r) {
        JsonObject stu = find("students", "stuNo", r.p("stuNo"));
        JsonObject item = find("moralItems", "name", r.p("item"));
        if (stu == null || item == null || find("teachers", "id", r.p("teaId")) == null) {
            return reply("error", stu == null ? "没有该学生" : item == null ? "请选择违纪项目" : "登记老师无效");
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("id", String.format("DY%03d", list("moralRecords").size() + 1));
        rec.addProperty("stuId", str(stu, "id"));
        rec.addProperty("teaId", r.p("teaId"));
        rec.addProperty("item", str(item, "name"));
        rec.add("points", item.get("points"));
        rec.addProperty("note", r.p("note"));
        rec.addProperty("time", now());
        rec.add("files", new JsonArray());
        list("moralRecords").add(rec);
        JsonObject o = ok();
        o.addProperty("stuEdLogId", str(rec, "id"));
        return o;
    }

    static Object success(StubServer.Req r) {
        JsonObject rec = find("moralRecords", "id", r.p("stuEdLogId"));
        if (rec == null) {
            return page("登记失败", "<p>没有该登记记录</p>");
        }
        return page("登记成功", "<input type=\"hidden\" id=\"stuEdLogId\" value=\"" + esc(str(rec, "id")) + "\">"
                + table(java.util.Collections.singletonList(rec)));
    }

    /** 班班互助: each class of the scope with its records and points. */
    static Object classes(StubServer.Req r) {
        StringBuilder b = new StringBuilder("<table><tr><th>班级</th><th>违纪次数</th><th>扣分</th></tr>");
        for (JsonObject c : classList(r.p("shoolId"))) {
            int n = 0, pts = 0;
            for (JsonObject rec : recordsOf(students(str(c, "id")))) {
                n++;
                pts += rec.get("points").getAsInt();
            }
            b.append("<tr><td><a href=\"").append(PAGES).append("MoralManageTeaStuClassesAction/stuMoralList?byClass=")
                    .append(str(c, "id")).append("\">").append(esc(str(c, "alias"))).append("</a></td><td>")
                    .append(n).append("</td><td>").append(pts).append("</td></tr>");
        }
        return page("班班互助", b.append("</table>").toString());
    }

    /** 考分查询: the points each student of the scope lost. */
    static Object points(StubServer.Req r) {
        StringBuilder b = new StringBuilder("<table><tr><th>学生</th><th>班级</th><th>扣分</th></tr>");
        for (JsonObject s : scope(r)) {
            int pts = 0;
            for (JsonObject rec : recordsOf(java.util.Collections.singletonList(s))) {
                pts += rec.get("points").getAsInt();
            }
            if (pts > 0) {
                b.append("<tr><td><a href=\"").append(PAGES).append("leaderMange/getMangeDetail?stuNo=")
                        .append(str(s, "stuNo")).append("\">").append(esc(str(s, "name"))).append("</a></td><td>")
                        .append(esc(str(find("classes", "id", str(s, "classId")), "alias"))).append("</td><td>")
                        .append(pts).append("</td></tr>");
            }
        }
        return page("考分查询", b.append("</table>").toString());
    }

    /** The student's records (the 德育通知 push opens it). */
    static Object detail(StubServer.Req r) {
        JsonObject s = find("students", "stuNo", r.p("stuNo"));
        if (s == null) {
            return page("考分详情", "<p>没有该学生</p>");
        }
        return records(r, esc(str(s, "name")) + "（" + esc(str(s, "stuNo")) + "）的考分详情", java.util.Collections.singletonList(s));
    }

    static Object records(StubServer.Req r, String title, List<JsonObject> students) {
        return page(title, table(recordsOf(students)));
    }

    /**
     * The registration page for one student (by name, by "name(stuNo)" or by number); several matches are listed
     * to choose from. The by-class page (toSleStu) lists the classes, then a class's students, when the text (the
     * scanned number) names no student.
     */
    static Object search(StubServer.Req r, boolean byClass) throws Exception {
        String text = URLDecoder.decode(r.p("stuNo"), "UTF-8").trim();
        List<JsonObject> found = new ArrayList<JsonObject>();
        Matcher m = NAME_NO.matcher(text);
        for (JsonObject s : students(null)) {
            String no = str(s, "stuNo");
            if (m.matches() ? no.equals(m.group(1)) : !text.isEmpty() && (no.equals(text) || !byClass && str(s, "name").contains(text))) {
                found.add(s);
            }
        }
        String query = "schoolcode=" + r.p("schoolcode") + "&teaId=" + r.p("teaId") + "&queryType=" + r.p("queryType");
        if (found.size() == 1) {
            return form(found.get(0), r.p("teaId"));
        }
        StringBuilder b = new StringBuilder();
        if (byClass && found.isEmpty()) {
            if (!r.p("classId").isEmpty()) {
                found = students(r.p("classId"));
            } else {
                b.append("<form method=\"get\" action=\"").append(PAGES).append("selectStu/toSleStu\">");
                for (String k : new String[] {"schoolcode", "teaId", "queryType"}) {
                    b.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(r.p(k))).append("\">");
                }
                b.append("<select name=\"classId\">");
                for (JsonObject c : classList("")) {
                    b.append("<option value=\"").append(str(c, "id")).append("\">").append(esc(str(c, "alias"))).append("</option>");
                }
                return page("条件查询", b.append("</select><button type=\"submit\">查询</button></form>").toString());
            }
        }
        if (found.isEmpty()) {
            return page("德育违纪登记", "<p>未找到学生：" + esc(text) + "</p>");
        }
        for (JsonObject s : found) {
            b.append("<p><a href=\"").append(PAGES).append("wJRegisterAction/searchStudent?").append(query).append("&stuNo=")
                    .append(str(s, "stuNo")).append("\">").append(esc(str(s, "name"))).append("（").append(str(s, "stuNo"))
                    .append("）</a></p>");
        }
        return page("请选择学生", b.toString());
    }

    static String form(JsonObject s, String teaId) {
        StringBuilder b = new StringBuilder("<p>").append(esc(str(s, "name"))).append("（").append(str(s, "stuNo")).append("，")
                .append(esc(str(find("classes", "id", str(s, "classId")), "alias"))).append("）</p>")
                .append("<form id=\"f\" onsubmit=\"return register()\">")
                .append("<input type=\"hidden\" name=\"stuNo\" value=\"").append(str(s, "stuNo")).append("\">")
                .append("<input type=\"hidden\" name=\"teaId\" value=\"").append(esc(teaId)).append("\">")
                .append("<p>违纪项目 <select name=\"item\">");
        for (JsonElement e : list("moralItems")) {
            JsonObject i = e.getAsJsonObject();
            b.append("<option value=\"").append(esc(str(i, "name"))).append("\">").append(esc(str(i, "name")))
                    .append("（扣").append(str(i, "points")).append("分）</option>");
        }
        b.append("</select></p><p>说明 <input name=\"note\"></p>")
                .append("<p><a href=\"app://toPhoto\">拍照</a> <a id=\"openPhoto\" href=\"app://openPhoto\" style=\"display:none\">查看照片</a></p>")
                .append("<p><a href=\"app://toVoice\">录音</a> <a id=\"openVoice\" href=\"app://openVoice\" style=\"display:none\">播放录音</a></p>")
                .append("<input type=\"hidden\" id=\"stuEdLogId\" value=\"\"><button type=\"submit\">登记</button></form>")
                .append("<script>function register(){var x=new XMLHttpRequest();x.open('POST','").append(PAGES)
                .append("wJRegisterAction/register');x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');")
                .append("x.onload=function(){var o=JSON.parse(x.responseText);if(o.end!='ok'){alert(o.message);return;}")
                .append("document.getElementById('stuEdLogId').value=o.stuEdLogId;location.href='").append(PAGES)
                .append("wJRegisterAction/toRegisSuccess?stuEdLogId='+o.stuEdLogId;};")
                .append("x.send(new URLSearchParams(new FormData(document.getElementById('f'))).toString());return false;}</script>");
        return page("德育违纪登记", b.toString());
    }

    /** The students of a class, or of the school for null. */
    static List<JsonObject> students(String classId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : list("students")) {
            if (classId == null || classId.equals(str(e.getAsJsonObject(), "classId"))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The classes of a division ("" for the whole school). */
    static List<JsonObject> classList(String divisionId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : list("classes")) {
            JsonObject grade = find("grades", "id", str(e.getAsJsonObject(), "yesrId"));
            if (divisionId.isEmpty() || divisionId.equals(str(grade, "shoolId"))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The students a tab page shows: one class (byClass), the division (shoolId) or the school. */
    static List<JsonObject> scope(StubServer.Req r) {
        if (!r.p("byClass").isEmpty()) {
            return students(r.p("byClass"));
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : classList(r.p("shoolId"))) {
            out.addAll(students(str(c, "id")));
        }
        return out;
    }

    /** The records of the students, newest first. */
    static List<JsonObject> recordsOf(List<JsonObject> students) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : list("moralRecords")) {
            for (JsonObject s : students) {
                if (str(s, "id").equals(str(e.getAsJsonObject(), "stuId"))) {
                    out.add(e.getAsJsonObject());
                }
            }
        }
        out.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
        return out;
    }

    static String table(List<JsonObject> recs) {
        if (recs.isEmpty()) {
            return "<p>暂无记录</p>";
        }
        StringBuilder b = new StringBuilder("<table><tr><th>时间</th><th>学生</th><th>项目</th><th>扣分</th><th>说明</th><th>附件</th><th>登记人</th></tr>");
        for (JsonObject rec : recs) {
            JsonObject s = find("students", "id", str(rec, "stuId"));
            b.append("<tr><td>").append(str(rec, "time")).append("</td><td>").append(esc(str(s, "name"))).append("</td><td>")
                    .append(esc(str(rec, "item"))).append("</td><td>").append(str(rec, "points")).append("</td><td>")
                    .append(esc(str(rec, "note"))).append("</td><td>").append(rec.getAsJsonArray("files").size())
                    .append("</td><td>").append(esc(str(find("teachers", "id", str(rec, "teaId")), "name"))).append("</td></tr>");
        }
        return b.append("</table>").toString();
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title><script src=\"/android/app_js/app_js.js\"></script></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
