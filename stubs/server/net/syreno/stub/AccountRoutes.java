/*
 * Backend stand-in (see StubServer): accounts and session data — core login, WeChat binding, validation codes and
 * password reset, the teacher login of the school server, the teacher's classes, display switches, the incremental
 * sync of divisions/grades/classes and dormitories, contacts, password change, push acknowledgements, and the
 * update file.
 */
package net.syreno.stub;

import static net.syreno.stub.StubServer.CORE;
import static net.syreno.stub.StubServer.SCHOOL;
import static net.syreno.stub.StubServer.find;
import static net.syreno.stub.StubServer.list;
import static net.syreno.stub.StubServer.millis;
import static net.syreno.stub.StubServer.ok;
import static net.syreno.stub.StubServer.openRoute;
import static net.syreno.stub.StubServer.out;
import static net.syreno.stub.StubServer.reply;
import static net.syreno.stub.StubServer.rows;
import static net.syreno.stub.StubServer.route;
import static net.syreno.stub.StubServer.seed;
import static net.syreno.stub.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves accounts and session data for the stub backend, registering every handler with StubServer
 * in a static block as the class initializes. Each handler reads request parameters through
 * StubServer.Req.p and answers with a JSON object, an XML string or raw bytes. Handlers read and
 * change the shared seed lists (teachers, subjects, grades, classes, hostels, contacts) through
 * StubServer's helpers and keep their own state in the static maps and sets below. sentCode,
 * acknowledged and acknowledgements read that state under StubServer.LOCK. A validation code must
 * first be issued by sendCode before checkCode or modifyPassword accept it, and both password
 * changes go through setPassword.
 */
public class AccountRoutes {
    /**
     * Field names handed to out with teacher records; ROW_DATES goes with division, grade, class
     * and subject rows, and HOSTEL_DATES with hostels, floors and rooms.
     */
    static final String[] TEACHER_DATES = {"insertTime", "birthday", "inTime", "updateTime"};
    static final String[] ROW_DATES = {"insertTime", "updateTime"};
    static final String[] HOSTEL_DATES = {"schoolInsertTime", "schoolUpdateTime", "insert_time", "update_time"};
    /**
     * codeValid accepts a code for 10 * 60000 = 600000 ms after it was sent.
     */
    static final long CODE_MINUTES = 10;
    /** Validation codes by phone: {code, time sent}. */
    static final Map<String, String[]> CODES = new HashMap<String, String[]>();
    /** WeChat openid bound to an account id. */
    static final Map<String, String> WX_BINDS = new HashMap<String, String>();
    /** Push items acknowledged, "teacherId,type,id". */
    static final Set<String> ACKED = new HashSet<String>();
    /** How often each "teacherId,type,id" came to MessageBack, refused ones included. */
    static final Map<String, Integer> RECEIVED = new HashMap<String, Integer>();
    /**
     * Draws the six-digit codes in sendCode.
     */
    static final Random RANDOM = new Random();

    static {
        // The block runs once, when AccountRoutes is initialized, so none of these routes answers
        // before the class has been loaded.
        route(CORE + "CODE_SERVICE_LOGIN", AccountRoutes::coreLogin);
        route(CORE + "CODE_WX_BIND", AccountRoutes::wxBind);
        route(CORE + "SEND_VALIDATE_CODE", AccountRoutes::sendCode);
        route(CORE + "CHECK_CODE", AccountRoutes::checkCode);
        route(CORE + "MODIFY_PASSWORD", AccountRoutes::modifyPassword);
        openRoute(CORE + "LeaderApplicationUpdate.xml", AccountRoutes::updateFile);
        openRoute(SCHOOL + "apk/leader.apk", AccountRoutes::apk);
        openRoute(SCHOOL + "schoolUserOnline/teacherLogin", AccountRoutes::schoolLogin);
        route(SCHOOL + "GET_ALL_SUBJECT_CONTACT", AccountRoutes::subjects);
        route(SCHOOL + "GET_SUBJECT_CONTACT", AccountRoutes::defaultClass);
        route(SCHOOL + "GET_DisplayConfig", AccountRoutes::displayConfig);
        route(SCHOOL + "updateDivisionGradeClassList", AccountRoutes::divisionGradeClass);
        route(SCHOOL + "GET_HostelInfo", AccountRoutes::hostelInfo);
        route(SCHOOL + "GET_LEADER_CONTACTS", AccountRoutes::contacts);
        route(SCHOOL + "ChangeUserPass", AccountRoutes::changePassword);
        route(SCHOOL + "MessageBack", AccountRoutes::messageBack);
    }

    /** The validation code last sent to a phone (what the SMS would show), or null. */
    public static String sentCode(String phone) {
        // Takes the same lock as the other readers of this class's shared state, so a test reads
        // CODES consistently.
        synchronized (StubServer.LOCK) {
            String[] c = CODES.get(phone);
            return c == null ? null : c[0];
        }
    }

    /** Whether the teacher's acknowledgement of the pushed item (type, id) was accepted. */
    public static boolean acknowledged(String teacherId, String type, String id) {
        synchronized (StubServer.LOCK) {
            return ACKED.contains(teacherId + "," + type + "," + id);
        }
    }

    /** How often the teacher's acknowledgement of the pushed item (type, id) came, accepted or refused. */
    public static int acknowledgements(String teacherId, String type, String id) {
        synchronized (StubServer.LOCK) {
            // Builds the key in the same "teacherId,type,id" form that messageBack writes; a key
            // never seen gives 0.
            Integer n = RECEIVED.get(teacherId + "," + type + "," + id);
            return n == null ? 0 : n;
        }
    }

    /**
     * data holds every teacher with the phone and datapw those among them whose password or token
     * matches. For example, two teachers sharing a phone, one matching, give data of 2 and datapw
     * of 1.
     */
    static Object coreLogin(StubServer.Req r) {
        JsonArray data = new JsonArray(), datapw = new JsonArray();
        for (JsonElement e : list("teachers")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "phone").equals(r.p("phone"))) {
                data.add(account(t));
                // The app re-sends its stored token as the password when its auto-login fails.
                if (str(t, "password").equals(r.p("password")) || t.equals(StubServer.teacherOf(r.p("password")))) {
                    datapw.add(account(t));
                }
            }
        }
        // A phone with no teacher is reported before any password check, so errorAccount wins over
        // errorPassword.
        if (data.size() == 0) {
            return reply("errorAccount", "该账号不存在");
        }
        if (datapw.size() == 0) {
            return reply("errorPassword", "用户名或密码错误");
        }
        JsonObject o = ok();
        o.add("data", data);
        o.add("datapw", datapw);
        return o;
    }

    /**
     * Fills the account record from the seed's school and the teacher; the stu-named fields carry
     * the teacher's name and job number, and gradeName and className take department2 and
     * department3.
     */
    static JsonObject account(JsonObject t) {
        JsonObject school = seed().getAsJsonObject("school");
        JsonObject a = new JsonObject();
        a.addProperty("id", str(t, "accountId"));
        a.addProperty("url", str(school, "url"));
        a.addProperty("schoolCode", str(school, "schoolcode"));
        a.addProperty("schoolName", str(school, "schoolName"));
        a.addProperty("stuName", str(t, "name"));
        a.addProperty("gradeName", str(t, "department2"));
        a.addProperty("className", str(t, "department3"));
        a.addProperty("stuNo", str(t, "jobNo"));
        a.addProperty("stuImg", "");
        return a;
    }

    /**
     * The account is checked before the openid, so an unknown account with an empty openid gives
     * errorAccount.
     */
    static Object wxBind(StubServer.Req r) {
        if (find("teachers", "accountId", r.p("userId")) == null) {
            return reply("errorAccount", "该账号不存在");
        }
        if (r.p("wxOpenId").isEmpty()) {
            return reply("parameterError", "未获取到微信授权");
        }
        // Keyed by openid, so binding the same openid again moves it to the new account, while one
        // account can hold several openids.
        WX_BINDS.put(r.p("wxOpenId"), r.p("userId"));
        return reply("ok", "绑定成功");
    }

    static Object sendCode(StubServer.Req r) {
        if (find("teachers", "phone", r.p("phone")) == null) {
            return reply("errorAccount", "该手机号未注册");
        }
        // nextInt gives 0 to 999999 and %06d pads it, so 4217 becomes "004217".
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        // Replaces any earlier code for the phone, so only the latest code sent is accepted.
        CODES.put(r.p("phone"), new String[] {code, String.valueOf(System.currentTimeMillis())});
        return reply("ok", "验证码已发送");
    }

    /**
     * Needs a stored code, an exact match and an age under the limit: sent at t, it passes at
     * t+599999 ms and fails at t+600000.
     */
    static boolean codeValid(StubServer.Req r) {
        String[] c = CODES.get(r.p("phone"));
        return c != null && c[0].equals(r.p("validateCode"))
                && System.currentTimeMillis() - Long.parseLong(c[1]) < CODE_MINUTES * 60000;
    }

    static Object checkCode(StubServer.Req r) {
        return codeValid(r) ? reply("ok", "验证成功") : reply("errorCode", "验证码错误或已过期");
    }

    /**
     * The code is checked before the length, and the length range 8 to 20 is inclusive. Every
     * teacher with that phone gets the new password.
     */
    static Object modifyPassword(StubServer.Req r) {
        if (!codeValid(r)) {
            return reply("errorCode", "验证码错误或已过期");
        }
        int n = r.p("password").length();
        if (n < 8 || n > 20) {
            return reply("parameterError", "密码长度须为8-20位");
        }
        for (JsonElement e : list("teachers")) {
            if (str(e.getAsJsonObject(), "phone").equals(r.p("phone"))) {
                setPassword(e.getAsJsonObject(), r.p("password"));
            }
        }
        // The code is removed only after a successful change, so a rejected length leaves it
        // usable for another try within its time.
        CODES.remove(r.p("phone"));
        return reply("ok", "密码修改成功");
    }

    /**
     * Both password paths, modifyPassword and changePassword, come through here, so
     * StubServer.dropTokens is called on every change.
     */
    static void setPassword(JsonObject t, String password) {
        t.addProperty("password", password);
        StubServer.dropTokens(t);
    }

    /**
     * Looks the teacher up by accountId from the userid parameter and, like coreLogin, takes
     * either the stored password or a token that StubServer.teacherOf maps back to this teacher.
     */
    static Object schoolLogin(StubServer.Req r) {
        JsonObject t = find("teachers", "accountId", r.p("userid"));
        if (t == null) {
            return reply("errorAccount", "该账号不存在");
        }
        if (!str(t, "password").equals(r.p("password")) && !t.equals(StubServer.teacherOf(r.p("password")))) {
            return reply("errorPassword", "用户名或密码错误");
        }
        JsonObject o = reply("ok", "登录成功");
        o.add("enty", enty(t));
        // The answer carries a token from StubServer.tokenFor, which the app can later send as its
        // password.
        o.addProperty("Authorization", StubServer.tokenFor(t));
        return o;
    }

    static JsonObject enty(JsonObject t) {
        return out(t, TEACHER_DATES, "password", "accountId");
    }

    /**
     * Lists every subject taught by the teacher asked for, each with its teacher's record; with
     * none it still answers ok, with an empty data array.
     */
    static Object subjects(StubServer.Req r) {
        JsonArray data = new JsonArray();
        for (JsonElement e : list("subjects")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "teaId").equals(r.p("teaId"))) {
                JsonObject o = named(s);
                o.add("teacher", enty(find("teachers", "id", str(s, "teaId"))));
                data.add(o);
            }
        }
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    /** A subject row as the app reads it, with the names of its grade and class. */
    static JsonObject named(JsonObject s) {
        JsonObject o = out(s, ROW_DATES);
        o.addProperty("gradeName", str(find("grades", "id", str(s, "yesrId")), "yesrName"));
        o.addProperty("className", str(find("classes", "id", str(s, "classId")), "className"));
        return o;
    }

    /** The teacher's default class: the class of their class-teacher subject (type "1"); noData when none. */
    static Object defaultClass(StubServer.Req r) {
        for (JsonElement e : list("subjects")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "teaId").equals(r.p("teaId")) && "1".equals(str(s, "type"))) {
                JsonObject o = ok();
                o.add("data", named(s));
                return o;
            }
        }
        return reply("noData", "暂无数据");
    }

    /**
     * Uses the requesting teacher's own entry in the seed's displayConfig when there is one,
     * otherwise the entry under "*".
     */
    static Object displayConfig(StubServer.Req r) {
        JsonObject all = seed().getAsJsonObject("displayConfig");
        JsonObject mine = all.getAsJsonObject(str(r.teacher, "id"));
        JsonObject o = ok();
        o.add("data", mine != null ? mine : all.getAsJsonObject("*"));
        return o;
    }

    /** The records of a seed list of the school asked for that changed after the time asked (all for ""). */
    static JsonArray changed(StubServer.Req r, String list, String timeKey, String[] dates) {
        // With no updateTime, since is -1, so every record of the school whose time gives millis
        // above -1 is returned; with a time, only strictly later records are returned.
        long since = r.p("updateTime").isEmpty() ? -1 : millis(r.p("updateTime"));
        JsonArray a = new JsonArray();
        for (JsonElement e : list(list)) {
            JsonObject rec = e.getAsJsonObject();
            if (str(rec, "schoolcode").equals(r.p("schoolcode")) && millis(str(rec, timeKey)) > since) {
                a.add(out(rec, dates));
            }
        }
        return a;
    }

    /**
     * Pairs keys[i] with lists[i] and gives noData only when every list is empty: sizes 0, 2 and 0
     * answer ok with all three keys, the empty ones included.
     */
    static JsonObject lists(String[] keys, JsonArray... lists) {
        JsonObject o = ok();
        int n = 0;
        for (int i = 0; i < keys.length; i++) {
            o.add(keys[i], lists[i]);
            n += lists[i].size();
        }
        return n > 0 ? o : reply("noData", "没有更新的数据");
    }

    static Object divisionGradeClass(StubServer.Req r) {
        return lists(new String[] {"dataList", "dataListYesr", "dataListStudentclass"},
                changed(r, "divisions", "updateTime", ROW_DATES), changed(r, "grades", "updateTime", ROW_DATES),
                changed(r, "classes", "updateTime", ROW_DATES));
    }

    static Object hostelInfo(StubServer.Req r) {
        return lists(new String[] {"hostelList", "hostelFloorList", "hostelRoomList"},
                changed(r, "hostels", "update_time", HOSTEL_DATES), changed(r, "floors", "update_time", HOSTEL_DATES),
                changed(r, "rooms", "update_time", HOSTEL_DATES));
    }

    static Object contacts(StubServer.Req r) {
        // An empty dates array is passed, so out is given no date fields for contacts.
        JsonArray data = changed(r, "contacts", "updateTime", new String[0]);
        return rows(data, "没有更新的联系人");
    }

    /**
     * Only the stored password is compared here, unlike the two login routes, which also take a
     * token.
     */
    static Object changePassword(StubServer.Req r) {
        if (!str(r.teacher, "password").equals(r.p("oldpassword"))) {
            return reply("errorPassword", "原密码错误");
        }
        int n = r.p("newpassword").length();
        if (n < 8 || n > 20) {
            return reply("parameterError", "新密码长度须为8-20位");
        }
        setPassword(r.teacher, r.p("newpassword"));
        return reply("ok", "密码修改成功,请重新登录");
    }

    static Object messageBack(StubServer.Req r) {
        JsonArray failed = new JsonArray();
        JsonArray items;
        // Both a parse error and JSON that is not an array throw a RuntimeException, and both give
        // parameterError.
        try {
            items = JsonParser.parseString(r.p("data")).getAsJsonArray();
        } catch (RuntimeException e) {
            return reply("parameterError", "反馈数据格式有误");
        }
        for (JsonElement e : items) {
            // An item that is not an object becomes an empty object, so its type and id are empty
            // and it lands in failed.
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            // Counts every item, refused ones included; merge starts a new key at 1 and adds 1
            // after that.
            RECEIVED.merge(str(r.teacher, "id") + "," + str(item, "type") + "," + str(item, "id"), 1, Integer::sum);
            if (str(item, "type").isEmpty() || str(item, "id").isEmpty()) {
                failed.add(item);
            } else {
                ACKED.add(str(r.teacher, "id") + "," + str(item, "type") + "," + str(item, "id"));
            }
        }
        // Valid items of a batch stay acknowledged even when other items fail; only the failed
        // ones come back in data.
        if (failed.size() == 0) {
            return reply("ok", "反馈成功");
        }
        JsonObject o = reply("error", "部分反馈数据无效");
        o.add("data", failed);
        return o;
    }

    /**
     * Each entry of the seed's release becomes an element named by its key. The ampersand is
     * escaped first, so the "&lt;" and "&gt;" added afterwards are not escaped a second time.
     */
    static Object updateFile(StubServer.Req r) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n");
        for (Map.Entry<String, JsonElement> e : seed().getAsJsonObject("release").entrySet()) {
            // getAsString needs a primitive value, so an object or array in release makes this
            // route throw.
            String v = e.getValue().getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append("  <").append(e.getKey()).append('>').append(v).append("</").append(e.getKey()).append(">\n");
        }
        return xml.append("</update>\n").toString();
    }

    /** The release's package: a small archive naming the release (no real build of the app is at hand). */
    static Object apk(StubServer.Req r) throws java.io.IOException {
        // The archive holds one entry, release.txt, with the same XML that updateFile serves.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("release.txt"));
        zip.write(updateFile(r).toString().getBytes(StandardCharsets.UTF_8));
        // close finishes the archive (the entry and the zip's directory) before the bytes are
        // read, and without it the output would be cut short.
        zip.close();
        return bytes.toByteArray();
    }
}
