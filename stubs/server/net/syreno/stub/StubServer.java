/*
 * Stand-in for the app's backend, which can't be had: the "core" server (accounts, validation codes, WeChat
 * binding) under /core/ and the school server under /SchoolUserOnline/, both on 127.0.0.1:18080, built on the
 * JDK's com.sun.net.httpserver. Its data come from the seed file stubs/server/seed.json (or the file named by the
 * system property stub.seed) and from what earlier requests stored, kept in memory while the program runs.
 *
 * Endpoints live in the classes of this package whose names end in "Routes"; start() loads each of them, and
 * each registers its paths in a static block with route(path, handler) (a token is needed) or
 * openRoute(path, handler) (none needed). Requests are form, query or multipart fields; replies are one JSON
 * object whose top-level scalars go out as strings (the app reads them as text), or raw bytes for files.
 * A school request needs the token issued by the teacher login, sent as the header or field "Authorization";
 * without a valid one the answer is end "noLogin".
 *
 * Run alone: see README.md ("Stand-ins"). Tests call StubServer.start() (once per JVM; later calls only
 * return the port).
 */
package net.syreno.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final int PORT = 18080;
    public static final String HOST = "http://127.0.0.1:" + PORT;
    public static final String CORE = "/core/";
    public static final String SCHOOL = "/SchoolUserOnline/";

    /** One endpoint: returns a JsonObject (sent as JSON), a String or a byte[] (sent as they are), or null (not found). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** One request: its fields (missing, "" and "null" all read as ""), uploaded files, and the logged-in teacher. */
    public static class Req {
        public final String path;
        public final Map<String, String> params = new HashMap<String, String>();
        /** Uploaded files by file name. */
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        /** The seed teacher whose token came with the request, or null. */
        public JsonObject teacher;

        Req(String path) {
            this.path = path;
        }

        public String p(String name) {
            String v = params.get(name);
            return v == null || "null".equals(v) ? "" : v.trim();
        }

        /** A number parameter, or absent when it is not given. */
        public int p(String name, int absent) {
            return p(name).isEmpty() ? absent : Integer.parseInt(p(name));
        }
    }

    static final Object LOCK = new Object();
    static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
    static final Map<String, Boolean> OPEN = new HashMap<String, Boolean>();
    static final Map<String, String> TOKENS = new HashMap<String, String>();
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Pattern TODAY = Pattern.compile("today([+-]\\d+)?( \\d\\d:\\d\\d(:\\d\\d)?)?");
    static JsonObject seed;
    static boolean loaded;

    /** Registers an endpoint that needs a valid token when its path is a school path. */
    public static void route(String path, Handler h) {
        synchronized (LOCK) {
            ROUTES.put(path, h);
        }
    }

    /** Registers an endpoint that needs no token (logins, files). A path ending in "/" serves everything below it. */
    public static void openRoute(String path, Handler h) {
        synchronized (LOCK) {
            ROUTES.put(path, h);
            OPEN.put(path, true);
        }
    }

    /**
     * Starts the server once per JVM and returns its port. Robolectric may load this class again in another
     * sandbox: the port stays bound once, and each loader that calls start() becomes the one answering.
     */
    @SuppressWarnings("unchecked")
    public static synchronized int start() {
        if (!loaded) {
            seed = loadSeed();
            loadRoutes();
            loaded = true;
        }
        Properties props = System.getProperties();
        synchronized (props) {
            AtomicReference<HttpHandler> target = (AtomicReference<HttpHandler>) props.get("net.syreno.stub.target");
            if (target == null) {
                final AtomicReference<HttpHandler> t = new AtomicReference<HttpHandler>();
                HttpServer server = bind();
                server.createContext("/", new HttpHandler() {
                    public void handle(HttpExchange x) throws java.io.IOException {
                        t.get().handle(x);
                    }
                });
                server.setExecutor(Executors.newFixedThreadPool(8));
                server.start();
                props.put("net.syreno.stub.target", t);
                target = t;
            }
            target.set(new HttpHandler() {
                public void handle(HttpExchange x) throws java.io.IOException {
                    serve(x);
                }
            });
        }
        return PORT;
    }

    /** Binds the port; while another program (e.g. another checkout's test run) holds it, waits up to 5 minutes. */
    static HttpServer bind() {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
            } catch (java.io.IOException e) {
                if (i == 300) {
                    throw new IllegalStateException("stand-in cannot listen on port " + PORT, e);
                }
                if (i == 0) {
                    System.err.println("stand-in: port " + PORT + " is busy, waiting for it");
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in listening on " + HOST + " (core " + CORE + ", school " + SCHOOL + ")");
        Thread.currentThread().join();
    }

    /** The seed, as read at start and changed since by the endpoints. */
    public static JsonObject seed() {
        return seed;
    }

    /** A record row's student part as the app's detail beans read it: student, grade, class, head teacher. */
    public static JsonObject studentRow(JsonObject stu) {
        JsonObject cls = find("classes", "id", str(stu, "classId"));
        JsonObject grade = find("grades", "id", str(cls, "yesrId"));
        JsonObject head = find("teachers", "departmentId3", str(cls, "id"));
        JsonObject o = new JsonObject();
        o.addProperty("name", str(stu, "name"));
        o.addProperty("stuNo", str(stu, "stuNo"));
        o.addProperty("yesrId", str(grade, "id"));
        o.addProperty("classId", str(cls, "id"));
        o.addProperty("yesr", str(grade, "yesrName"));
        o.addProperty("class_", str(cls, "className"));
        o.addProperty("teacherId", str(head, "id"));
        o.addProperty("teacherName", str(head, "name"));
        o.addProperty("sex", str(stu, "sex"));
        o.addProperty("outType", str(stu, "outType"));
        o.addProperty("divisionName", str(find("divisions", "id", str(grade, "shoolId")), "schoolName"));
        return o;
    }

    /** A list of the seed, e.g. list("students"). */
    public static JsonArray list(String name) {
        return seed.getAsJsonArray(name);
    }

    /** The record of a seed list whose key has the value given, or null. */
    public static JsonObject find(String list, String key, String value) {
        for (JsonElement e : list(list)) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A field as text; "" for a missing or JSON-null field. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static JsonObject reply(String end, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("end", end);
        o.addProperty("message", message);
        return o;
    }

    public static JsonObject ok() {
        return reply("ok", "操作成功");
    }

    /** "ok" with the rows as its data, or "noData" with this message when there are none. */
    public static JsonObject rows(JsonArray data, String none) {
        if (data.size() == 0) {
            return reply("noData", none);
        }
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    /** Epoch millis of "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; -1 for "" or an unreadable text. */
    public static long millis(String time) {
        try {
            return new SimpleDateFormat(time.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A copy of the record without the keys named in drop, with the date keys given as epoch millis (or null). */
    public static JsonObject out(JsonObject rec, String[] dates, String... drop) {
        JsonObject o = rec.deepCopy();
        for (String k : drop) {
            o.remove(k);
        }
        for (String k : dates) {
            long t = millis(str(rec, k));
            o.add(k, t < 0 ? null : new JsonPrimitive(t));
        }
        return o;
    }

    /** The teacher's token: the one issued earlier, or a new one. */
    public static String tokenFor(JsonObject teacher) {
        String id = str(teacher, "id");
        for (Entry<String, String> e : TOKENS.entrySet()) {
            if (e.getValue().equals(id)) {
                return e.getKey();
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, id);
        return token;
    }

    /** The teacher a token was issued to, or null. */
    public static JsonObject teacherOf(String token) {
        return find("teachers", "id", TOKENS.get(token));
    }

    /** Ends every session of the teacher (after a password change). */
    public static void dropTokens(JsonObject teacher) {
        TOKENS.values().removeAll(java.util.Collections.singleton(str(teacher, "id")));
    }

    static JsonObject loadSeed() {
        String path = System.getProperty("stub.seed", "stubs/server/seed.json");
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return resolveDays(JsonParser.parseReader(in)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("stand-in cannot read its seed " + new File(path).getAbsolutePath(), e);
        }
    }

    /** Turns "today", "today-N", "today+N" (with an optional " HH:mm:ss") into dates. */
    static JsonElement resolveDays(JsonElement e) {
        if (e.isJsonObject()) {
            for (Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                f.setValue(resolveDays(f.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolveDays(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = TODAY.matcher(e.getAsString());
            if (m.matches()) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", "")));
                String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
                String time = m.group(2) == null ? "" : m.group(2) + (m.group(3) == null ? ":00" : "");
                return new JsonPrimitive(day + time);
            }
        }
        return e;
    }

    /** Loads every *Routes class beside this one, whose static blocks register the endpoints. */
    static void loadRoutes() {
        try {
            URL u = StubServer.class.getResource("StubServer.class");
            String[] names = new File(u.toURI()).getParentFile().list();
            Arrays.sort(names);
            for (String f : names) {
                if (f.endsWith("Routes.class") && !f.contains("$")) {
                    Class.forName("net.syreno.stub." + f.substring(0, f.length() - 6), true, StubServer.class.getClassLoader());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in cannot load its routes", e);
        }
    }

    static void serve(HttpExchange x) throws java.io.IOException {
        String path = x.getRequestURI().getPath();
        int code = 200;
        Object out;
        try {
            Req r = read(x, path);
            synchronized (LOCK) {
                String key = ROUTES.containsKey(path) ? path : null;
                for (String k : ROUTES.keySet()) {
                    if (key == null && k.endsWith("/") && path.startsWith(k)) {
                        key = k;
                    }
                }
                String token = x.getRequestHeaders().getFirst("Authorization");
                r.teacher = teacherOf(token != null ? token : r.p("Authorization"));
                if (key == null) {
                    code = 404;
                    out = "no such path: " + path;
                } else if (path.startsWith(SCHOOL) && !OPEN.containsKey(key) && r.teacher == null) {
                    out = reply("noLogin", "登录无效,请重新登录");
                } else {
                    out = ROUTES.get(key).handle(r);
                }
                if (out == null) {
                    code = 404;
                    out = "not found: " + path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = "stand-in failed: " + e;
        }
        String type = "text/plain; charset=UTF-8";
        if (out instanceof JsonObject) {
            JsonObject o = (JsonObject) out;
            for (Entry<String, JsonElement> f : o.entrySet()) {
                if (f.getValue().isJsonPrimitive()) {
                    f.setValue(new JsonPrimitive(f.getValue().getAsString()));
                }
            }
            out = GSON.toJson(o);
            type = "application/json; charset=UTF-8";
        } else if (out instanceof byte[]) {
            type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        } else if (path.endsWith(".xml")) {
            type = "text/xml; charset=UTF-8";
        } else if (String.valueOf(out).startsWith("<!DOCTYPE html>")) {
            type = "text/html; charset=UTF-8";
        }
        byte[] body = out instanceof byte[] ? (byte[]) out : String.valueOf(out).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        OutputStream os = x.getResponseBody();
        os.write(body);
        os.close();
    }

    static Req read(HttpExchange x, String path) throws java.io.IOException {
        Req r = new Req(path);
        form(x.getRequestURI().getRawQuery(), r);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = x.getRequestBody();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        byte[] body = buf.toByteArray();
        String type = x.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r);
        }
        return r;
    }

    static void form(String s, Req r) throws java.io.IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            r.params.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
            Matcher n = name.matcher(headers), f = file.matcher(headers);
            if (f.find()) {
                r.files.put(f.group(1), content);
            } else if (n.find()) {
                r.params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
