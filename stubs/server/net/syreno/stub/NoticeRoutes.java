/*
 * Backend stand-in (see StubServer): school notices (学校通知) — the notice list with refresh and paging, publishing
 * a notice with its pictures and receivers, the system config that names the picture base, and the pictures under
 * that base. A published notice that reaches teachers is also pushed to each of them (topic = the teacher's phone,
 * which the app's push service subscribes) on the MQTT broker named by config.properties (mqttHost); with no broker
 * running the push is skipped.
 */
package net.syreno.stub;

import static net.syreno.stub.StubServer.SCHOOL;
import static net.syreno.stub.StubServer.list;
import static net.syreno.stub.StubServer.millis;
import static net.syreno.stub.StubServer.now;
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

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import javax.imageio.ImageIO;

public class NoticeRoutes {
    static final String[] DATES = {"insertTime"};
    static final String[] LEVELS = {"Division", "Grade", "Class"};
    /** Pictures of published notices by file name. */
    static final Map<String, byte[]> PICTURES = new HashMap<String, byte[]>();

    static {
        route(SCHOOL + "GET_SCHOOL_NOTICE", NoticeRoutes::notices);
        route(SCHOOL + "PUBLISH_SCHOOL_NOTICE", NoticeRoutes::publish);
        route(SCHOOL + "GET_Systemconfig", NoticeRoutes::systemConfig);
        openRoute(pictureBase(), NoticeRoutes::picture);
    }

    /** The path the pictures are served under: the bjgg_img base of the system config + "centre/". */
    static String pictureBase() {
        try {
            return new URL(str(seed().getAsJsonObject("systemConfig"), "bjgg_img")).getPath() + "centre/";
        } catch (java.net.MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean ownSchool(StubServer.Req r, String key) {
        return r.p(key).equals(str(seed().getAsJsonObject("school"), "schoolcode"));
    }

    /** Newest first: the newest page, or (fx "dy") all after insertTime, or the page older than insertTime. */
    static Object notices(StubServer.Req r) {
        int page, size;
        try {
            page = Integer.parseInt(r.p("currentPage"));
            size = Integer.parseInt(r.p("pageSize"));
        } catch (NumberFormatException e) {
            return reply("parameterError", "参数类型有误");
        }
        if (page < 1 || size < 1 || r.p("schoolCode").isEmpty()) {
            return reply("parameterError", "参数类型有误");
        }
        List<JsonObject> all = new ArrayList<JsonObject>();
        if (ownSchool(r, "schoolCode")) {
            for (JsonElement e : list("notices")) {
                all.add(e.getAsJsonObject());
            }
        }
        all.sort((a, b) -> Long.compare(millis(str(b, "insertTime")), millis(str(a, "insertTime"))));
        long time = r.p("insertTime").isEmpty() ? -1 : millis(r.p("insertTime"));
        boolean newer = "dy".equals(r.p("fx"));
        JsonArray data = new JsonArray();
        int skip = newer || time >= 0 ? 0 : (page - 1) * size;
        for (JsonObject n : all) {
            long t = millis(str(n, "insertTime"));
            if (time >= 0 && (newer ? t <= time : t >= time)) {
                continue;
            }
            if (skip-- > 0) {
                continue;
            }
            if (!(newer && time >= 0) && data.size() == size) {
                break;
            }
            data.add(out(n, DATES, "outId", "receivers", "ifSendSms", "sendTarget"));
        }
        return rows(data, "暂无数据");
    }

    static Object publish(StubServer.Req r) throws Exception {
        if (!ownSchool(r, "schoolcodeId") || r.p("title").isEmpty() || r.p("details").isEmpty()) {
            return reply("parameterError", "参数类型有误");
        }
        JsonObject receivers = new JsonObject();
        int chosen = 0;
        for (String who : new String[] {"tea", "jz", "stu"}) {
            for (String level : LEVELS) {
                String key = who + "Selected" + level;
                JsonElement m = r.p(key).isEmpty() ? new JsonObject() : JsonParser.parseString(r.p(key));
                receivers.add(key, m.isJsonObject() ? m : new JsonObject());
                chosen += receivers.getAsJsonObject(key).size();
            }
        }
        if (chosen == 0) {
            return reply("parameterError", "请选择接收人");
        }
        String id = "N" + (list("notices").size() + 1);
        List<String> names = new ArrayList<String>();
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            String name = id + "_" + (names.size() + 1) + ".jpg";
            PICTURES.put(name, f.getValue());
            names.add(name);
        }
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("title", r.p("title"));
        n.addProperty("details", r.p("details"));
        n.addProperty("images", String.join(",", names));
        n.addProperty("insertTime", now());
        n.addProperty("outId", str(r.teacher, "id"));
        n.addProperty("ifSendSms", r.p("ifSendSms"));
        n.addProperty("sendTarget", r.p("sendTarget"));
        n.add("receivers", receivers);
        list("notices").add(n);
        push(n, teachersReached(receivers));
        return reply("ok", "发布成功");
    }

    /** Phones of the teachers the teacher part of the choice reaches (a teacher with no division, grade or class is the whole school's). */
    static List<String> teachersReached(JsonObject receivers) {
        Set<String> chosen = new HashSet<String>();
        for (String level : LEVELS) {
            for (Map.Entry<String, JsonElement> e : receivers.getAsJsonObject("teaSelected" + level).entrySet()) {
                chosen.add(e.getValue().getAsString());
            }
        }
        List<String> phones = new ArrayList<String>();
        if (chosen.isEmpty()) {
            return phones;
        }
        for (JsonElement e : list("teachers")) {
            JsonObject t = e.getAsJsonObject();
            Set<String> own = new HashSet<String>();
            for (String k : new String[] {"departmentId1", "departmentId2", "departmentId3"}) {
                own.add(str(t, k));
            }
            for (JsonElement s : list("subjects")) {
                JsonObject sub = s.getAsJsonObject();
                if (str(sub, "teaId").equals(str(t, "id"))) {
                    own.add(str(sub, "schoolcodeId"));
                    own.add(str(sub, "yesrId"));
                    own.add(str(sub, "classId"));
                }
            }
            own.remove("");
            own.retainAll(chosen);
            boolean wholeSchool = str(t, "departmentId1").isEmpty() && str(t, "departmentId2").isEmpty()
                    && str(t, "departmentId3").isEmpty();
            if (wholeSchool || !own.isEmpty()) {
                phones.add(str(t, "phone"));
            }
        }
        return phones;
    }

    /** Sends the notice as 学校通知 (server-api.md § L) to each phone's topic, off the request thread. */
    static void push(JsonObject n, final List<String> phones) throws Exception {
        if (phones.isEmpty()) {
            return;
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", str(n, "id"));
        item.addProperty("subType", "学校通知");
        item.addProperty("isBack", "0");
        item.addProperty("outline", str(n, "title"));
        item.addProperty("outId", str(n, "id"));
        item.addProperty("stuMessageId", str(n, "id"));
        JsonArray sub = new JsonArray();
        sub.add(item);
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "BJGGActivity");
        msg.add("subData", sub);
        JsonArray all = new JsonArray();
        all.add(msg);
        final byte[] payload = URLEncoder.encode(all.toString(), "UTF-8").getBytes("UTF-8");
        Thread t = new Thread(() -> {
            try {
                MqttClient c = new MqttClient(ResourceBundle.getBundle("config").getString("mqttHost"),
                        "stub-notice-" + UUID.randomUUID().toString().substring(0, 8), new MemoryPersistence());
                MqttConnectOptions o = new MqttConnectOptions();
                o.setCleanSession(true);
                o.setConnectionTimeout(3);
                c.connect(o);
                for (String phone : phones) {
                    c.publish(phone, payload, 1, false);
                }
                c.disconnect();
                c.close();
            } catch (Exception e) {
                System.out.println("stand-in: no MQTT broker, notice push skipped (" + e.getMessage() + ")");
            }
        }, "stub-notice-push");
        t.setDaemon(true);
        t.start();
    }

    static Object systemConfig(StubServer.Req r) {
        if (!ownSchool(r, "schoolCode")) {
            return reply("noData", "暂无数据");
        }
        JsonObject cfg = seed().getAsJsonObject("systemConfig");
        JsonObject row = new JsonObject();
        row.addProperty("bjgg_img", str(cfg, "bjgg_img"));
        JsonArray data = new JsonArray();
        data.add(row);
        JsonObject o = ok();
        o.add("data", data);
        o.addProperty("modifyFreeTime", str(cfg, "modifyFreeTime"));
        return o;
    }

    /** A published picture, or for a picture a seed notice names a one-colour picture; anything else is not found. */
    static Object picture(StubServer.Req r) throws java.io.IOException {
        String name = r.path.substring(pictureBase().length());
        if (PICTURES.containsKey(name)) {
            return PICTURES.get(name);
        }
        for (JsonElement e : list("notices")) {
            if (!e.getAsJsonObject().has("receivers") && Arrays.asList(str(e.getAsJsonObject(), "images").split(",")).contains(name)) {
                BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
                Graphics g = img.getGraphics();
                g.setColor(new Color(0xFF9800));
                g.fillRect(0, 0, 64, 48);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ImageIO.write(img, "jpg", bytes);
                return bytes.toByteArray();
            }
        }
        return null;
    }
}
