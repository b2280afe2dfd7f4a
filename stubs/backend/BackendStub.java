/*
 * Answers HTTP calls through a registry: routes() registers each endpoint as a method, a path
 * regex and a handler. route takes the first entry whose regex matches the whole path and whose
 * method matches, then runs the handler inside synchronized(this). So the maps, and the nextId
 * counter behind users, plans, classes, files and uploads, change one request at a time. Req
 * parses a request once, and str looks a key up in the query, then the form fields, then the JSON
 * body. A handler yields a JSONObject, sent as 200, or a Reply; a Fail becomes its own status with
 * a detail field, and anything else thrown becomes a 500.
 */
package backend;

// Stand-in for the app's backend (the real one can't be had): a small working HTTP server on
// localhost, on the JDK's built-in server, serving the endpoints that the app's code calls with the
// fields its callers send and read. State is kept in memory. Email codes it "sends" are written to
// its log. Box activation codes, hardware activation and membership are licence and purchase
// checks: it refuses every code and hardware id and grants no membership. Score recognition from
// images and the server-side practice judge are engines it does not rebuild: their plain stand-ins
// derive a result from the input. Audio analysis uses the app's own analyzers (YIN contour, key);
// the practice judge compares the played notes with the app's offline scores through its DTW.
// Start alone: see README ("Backend stand-in").

import com.alsanex.audio.AudioRefAnalyzer;
import com.alsanex.audio.DtwAligner;
import com.alsanex.audio.KeyDetector;
import com.alsanex.audio.YinPitchDetector;
import com.alsanex.ui.screens.离线谱面;
import com.alsanex.ui.screens.谱小节;
import com.alsanex.ui.screens.谱面;
import com.alsanex.ui.screens.谱音;
import com.alsanex.ui.screens.预备拍;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStub {

    /** What a handler answers: an HTTP status and a JSON body, or raw bytes. */
    static final class Reply {
        final int code;
        final byte[] body;
        final String type;

        Reply(int code, JSONObject json) {
            this.code = code;
            this.body = json.toString().getBytes(StandardCharsets.UTF_8);
            this.type = "application/json; charset=utf-8";
        }

        Reply(int code, String detail) {
            this.code = code;
            this.body = ("{\"detail\":" + JSONObject.quote(detail) + "}").getBytes(StandardCharsets.UTF_8);
            this.type = "application/json; charset=utf-8";
        }

        Reply(byte[] bytes, String type) {
            this.code = 200;
            this.body = bytes;
            this.type = type;
        }
    }

    /** An error the caller reads from "detail". */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String detail) {
            super(detail);
            this.code = code;
        }
    }

    /** One request: method, path parameters, query, JSON or multipart fields, uploaded file. */
    final class Req {
        final String method;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> form = new HashMap<>();
        JSONObject json = new JSONObject();
        byte[] file;
        String fileName;
        String bearer;
        final List<String> parts = new ArrayList<>();

        Req(HttpExchange ex) throws Exception {
            method = ex.getRequestMethod();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
                }
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) bearer = auth.substring(7).trim();
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (raw.length > 0) {
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) json = new JSONObject(text);
            }
        }

        private void parseMultipart(byte[] raw, String boundary) throws Exception {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(raw, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
                int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(raw, delim, headEnd);
                if (headEnd < 0 || next < 0) break;
                String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next - 2;
                byte[] value = java.util.Arrays.copyOfRange(raw, headEnd + 4, Math.max(headEnd + 4, end));
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (name.find()) {
                    if (fn.find()) {
                        file = value;
                        fileName = fn.group(1);
                    } else {
                        form.put(name.group(1), new String(value, StandardCharsets.UTF_8).trim());
                    }
                }
                pos = next;
            }
        }

        String str(String key) {
            if (query.containsKey(key)) return query.get(key);
            if (form.containsKey(key)) return form.get(key);
            return json.has(key) && !json.isNull(key) ? String.valueOf(json.opt(key)) : null;
        }

        String need(String key) {
            String v = str(key);
            if (v == null || v.trim().isEmpty()) throw new Fail(400, "缺少参数 " + key);
            return v.trim();
        }

        int num(String key, int fallback) {
            try {
                return (int) Double.parseDouble(str(key));
            } catch (Exception e) {
                return fallback;
            }
        }

        /** The signed-in user: token from the query, the body, the form or a Bearer header. */
        JSONObject user() throws Exception {
            String token = str("token");
            if (token == null || token.isEmpty()) token = bearer;
            Integer id = token == null ? null : tokens.get(token);
            if (id == null || !users.containsKey(id)) throw new Fail(401, "请先登录");
            return users.get(id);
        }
    }

    interface Handler {
        Object handle(Req r, String[] groups) throws Exception;
    }

    private final HttpServer server;
    private final List<Object[]> routes = new ArrayList<>();
    private final File store;
    private final Random random = new Random();
    private int nextId = 1;

    final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> emailCodes = new HashMap<>();
    final Map<String, String> resetCodes = new HashMap<>();
    final Map<String, Integer> teacherInvites = new HashMap<>();
    final Map<String, Integer> parentCodes = new HashMap<>();
    final Map<Integer, JSONObject> plans = new LinkedHashMap<>();
    final Map<Integer, JSONObject> classes = new LinkedHashMap<>();
    final Map<Integer, Set<Integer>> teacherStudents = new HashMap<>();
    final Map<Integer, Set<Integer>> parentChildren = new HashMap<>();
    final List<JSONObject> records = new ArrayList<>();
    final Map<Integer, JSONObject> audios = new LinkedHashMap<>();
    final List<JSONObject> earReports = new ArrayList<>();
    final Map<String, JSONObject> pages = new HashMap<>();
    final Map<String, JSONObject> tasks = new HashMap<>();
    final Map<String, JSONObject> uploads = new LinkedHashMap<>();

    /** Starts on localhost at port (0 = a free one). */
    public BackendStub(int port) throws Exception {
        store = Files.createTempDirectory("backend-stub").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        routes();
        server.createContext("/", this::serve);
        server.start();
        log("listening on " + url());
    }

    private static BackendStub shared;

    /** One stand-in per class loader, started on first use. */
    public static synchronized BackendStub shared() throws Exception {
        if (shared == null) shared = new BackendStub(0);
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new BackendStub(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8080")));
        Thread.currentThread().join();
    }

    static void log(String line) {
        System.out.println("[backend-stub] " + line);
    }

    // ───────────────────────── routing ─────────────────────────

    private void on(String method, String pattern, Handler h) {
        routes.add(new Object[]{method, Pattern.compile(pattern), h});
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (Fail f) {
            reply = new Reply(f.code, f.getMessage());
        } catch (Throwable e) {
            reply = new Reply(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private Reply route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        for (Object[] route : routes) {
            Matcher m = ((Pattern) route[1]).matcher(path);
            if (!m.matches()) continue;
            if (!route[0].equals(ex.getRequestMethod())) continue;
            String[] groups = new String[m.groupCount()];
            for (int i = 0; i < groups.length; i++) groups[i] = dec(m.group(i + 1));
            Object out;
            synchronized (this) {
                out = ((Handler) route[2]).handle(new Req(ex), groups);
            }
            return out instanceof Reply ? (Reply) out : new Reply(200, (JSONObject) out);
        }
        throw new Fail(404, "Not Found");
    }

    private void routes() throws Exception {
        // accounts
        on("POST", "/api/send_verification_code", (r, g) -> sendCode(emailCodes, r.need("email"), "注册验证码"));
        on("POST", "/api/register", (r, g) -> register(r));
        on("POST", "/api/login", (r, g) -> login(r));
        on("GET", "/api/user/info", (r, g) -> userJson(r.user()));
        on("GET", "/api/codes/check", (r, g) -> new JSONObject().put("status", "not_found").put("valid", false));
        on("POST", "/api/register_with_code", (r, g) -> {
            throw new Fail(400, "激活码无效或已被使用");
        });
        on("POST", "/api/send_reset_code", (r, g) -> {
            String email = r.need("email");
            if (findBy("email", email) == null) throw new Fail(404, "该邮箱未注册");
            return sendCode(resetCodes, email, "重置密码验证码");
        });
        on("POST", "/api/password/reset", (r, g) -> resetPassword(r));
        on("POST", "/api/account/delete", (r, g) -> deleteAccount(r));
        on("POST", "/api/user/upgrade_role", (r, g) -> upgradeRole(r));
        on("POST", "/api/user/set_role", (r, g) -> {
            JSONObject u = r.user();
            String role = r.need("role");
            if (!Set.of("student", "teacher", "parent").contains(role)) throw new Fail(400, "身份不对");
            u.put("role", role);
            return new JSONObject().put("ok", true).put("role", role);
        });
        on("GET", "/api/user/instrument", (r, g) -> instrument(r.user()));
        on("POST", "/api/user/instrument", (r, g) -> {
            JSONObject u = r.user();
            u.put("instrument", r.need("instrument")).put("instrument_updated_at", System.currentTimeMillis());
            return instrument(u);
        });
        on("GET", "/engine2/api/audio/v2_instruments", (r, g) -> new JSONObject().put("instruments", instrumentCatalogue()));

        // plans
        on("GET", "/api/plans/list", (r, g) -> planList(r.user()));
        on("POST", "/api/plans/create", (r, g) -> {
            JSONObject p = newPlan(r.user().getInt("id"), r, "self");
            return new JSONObject().put("ok", true).put("plan", p).put("plan_id", p.getInt("id"));
        });
        on("POST", "/api/plans/update", (r, g) -> {
            JSONObject p = ownPlan(r.user(), r.num("plan_id", -1));
            for (String k : new String[]{"song_name", "book_source", "schedule_time", "measure_range"}) {
                if (r.str(k) != null) p.put(k, r.str(k));
            }
            for (String k : new String[]{"page", "bpm", "target_times"}) {
                if (r.str(k) != null) p.put(k, r.num(k, 0));
            }
            return new JSONObject().put("ok", true).put("plan", p);
        });
        on("POST", "/api/plans/delete", (r, g) -> {
            ownPlan(r.user(), r.num("plan_id", -1)).put("deleted", true).put("status", "deleted");
            return new JSONObject().put("ok", true);
        });
        on("PUT", "/api/plans/(\\d+)/progress", (r, g) -> {
            JSONObject p = ownPlan(r.user(), Integer.parseInt(g[0]));
            int done = r.num("completed_times", p.optInt("completed_times"));
            p.put("completed_times", done).put("status", done >= p.optInt("target_times", 1) ? "completed" : "active");
            return new JSONObject().put("ok", true).put("plan", p).put("progress", done + "/" + p.optInt("target_times", 1));
        });

        // classes and teachers
        on("GET", "/api/class/my", (r, g) -> myClasses(r.user()));
        on("POST", "/api/class/join", (r, g) -> joinClass(r.user(), r.need("invite_code")).put("status", "ok"));
        on("POST", "/engine2/api/student/class/join", (r, g) -> joinClass(r.user(), r.need("邀请码")).put("ok", true));
        on("POST", "/api/teacher/invite", (r, g) -> {
            JSONObject t = teacher(r);
            String code = code(6);
            teacherInvites.put(code, t.getInt("id"));
            return new JSONObject().put("ok", true).put("code", code).put("invite_code", code);
        });
        on("GET", "/api/teacher/my_info", (r, g) -> {
            JSONObject t = teacher(r);
            return userJson(t).put("class_count", classesOf(t).size()).put("student_count", studentsOf(t).size());
        });
        on("GET", "/api/teacher/classes", (r, g) -> {
            JSONArray arr = new JSONArray();
            for (JSONObject c : classesOf(teacher(r))) arr.put(classJson(c));
            return new JSONObject().put("classes", arr);
        });
        on("POST", "/api/teacher/class/create", (r, g) -> {
            JSONObject t = teacher(r);
            JSONObject c = new JSONObject().put("id", nextId++).put("name", r.need("name"))
                    .put("teacher_id", t.getInt("id")).put("invite_code", code(6)).put("students", new JSONArray());
            classes.put(c.getInt("id"), c);
            return classJson(c).put("ok", true).put("class", classJson(c));
        });
        on("GET", "/api/teacher/class/(\\d+)/students", (r, g) -> {
            JSONObject c = ownClass(teacher(r), Integer.parseInt(g[0]));
            JSONArray arr = new JSONArray();
            for (int i = 0; i < c.getJSONArray("students").length(); i++) {
                arr.put(studentJson(users.get(c.getJSONArray("students").getInt(i))));
            }
            return new JSONObject().put("students", arr);
        });
        on("GET", "/api/teacher/students", (r, g) -> {
            JSONArray arr = new JSONArray();
            for (int id : studentsOf(teacher(r))) arr.put(studentJson(users.get(id)));
            return new JSONObject().put("students", arr);
        });
        on("POST", "/api/teacher/student/add", (r, g) -> {
            JSONObject t = teacher(r);
            JSONObject s = findBy("username", r.need("username"));
            if (s == null) throw new Fail(404, "没有这个学生账号");
            if (!studentsOf(t).add(s.getInt("id"))) throw new Fail(400, "该学生已添加");
            return new JSONObject().put("ok", true).put("student", studentJson(s));
        });
        on("POST", "/api/teacher/student/add_to_class", (r, g) -> {
            JSONObject t = teacher(r);
            JSONObject c = ownClass(t, r.num("class_id", -1));
            int sid = r.num("student_id", -1);
            if (!studentsOf(t).contains(sid)) throw new Fail(400, "先把学生加到名下");
            addToClass(c, sid);
            return new JSONObject().put("ok", true).put("class", classJson(c));
        });
        on("GET", "/api/teacher/student/(\\d+)/reports", (r, g) -> {
            int sid = Integer.parseInt(g[0]);
            if (!studentsOf(teacher(r)).contains(sid)) throw new Fail(403, "不是你的学生");
            return new JSONObject().put("records", recordsJson(sid));
        });
        on("POST", "/api/teacher/assignment/batch", (r, g) -> batchAssign(r));
        on("GET", "/api/teacher/assignment/detail", (r, g) -> {
            teacher(r);
            int aid = r.num("assignment_id", -1);
            JSONArray items = new JSONArray();
            for (JSONObject p : plans.values()) if (p.optInt("assignment_id", -2) == aid) items.put(p);
            if (items.length() == 0) throw new Fail(404, "作业不存在");
            return new JSONObject().put("assignment_id", aid).put("plans", items);
        });

        // parents
        on("POST", "/api/parent/bind_code", (r, g) -> parentCode(r.user().getInt("id")));
        on("POST", "/api/parent/bind_code_for_student", (r, g) -> {
            int sid = r.num("student_id", -1);
            if (!studentsOf(teacher(r)).contains(sid)) throw new Fail(403, "不是你的学生");
            return parentCode(sid);
        });
        on("POST", "/api/parent/bind", (r, g) -> {
            JSONObject parent = r.user();
            Integer child = parentCodes.remove(r.need("code"));
            if (child == null) throw new Fail(400, "家长码不对或已用过");
            parentChildren.computeIfAbsent(parent.getInt("id"), k -> new LinkedHashSet<>()).add(child);
            return new JSONObject().put("ok", true).put("child", studentJson(users.get(child)));
        });
        on("GET", "/api/parent/children", (r, g) -> {
            JSONArray arr = new JSONArray();
            for (int id : childrenOf(r.user())) arr.put(studentJson(users.get(id)));
            return new JSONObject().put("children", arr);
        });
        on("GET", "/api/parent/child/(\\d+)/summary", (r, g) -> {
            int cid = Integer.parseInt(g[0]);
            if (!childrenOf(r.user()).contains(cid)) throw new Fail(403, "没有绑定这个孩子");
            return childSummary(cid);
        });
        on("GET", "/engine2/api/parent/daily", (r, g) -> {
            // one line of text, each child's practice today and this week
            StringBuilder out = new StringBuilder();
            for (int id : childrenOf(r.user())) {
                JSONObject s = childSummary(id);
                out.append(out.length() == 0 ? "" : "；").append(users.get(id).optString("nickname"))
                        .append(" 今天练了 ").append(s.getInt("today_count")).append(" 次，本周 ").append(s.getInt("week_count")).append(" 次");
            }
            return new JSONObject().put("ok", true).put("汇总", out.toString());
        });

        // practice records
        on("POST", "/api/practice/record", (r, g) -> {
            JSONObject rec = saveRecord(r);
            return new JSONObject().put("status", "ok").put("record_id", rec.getInt("server_id"));
        });
        on("POST", "/api/practice/sync", (r, g) -> {
            JSONObject u = r.user();
            String cid = r.str("client_record_id");
            if (cid != null && !cid.isEmpty()) {
                for (JSONObject rec : records) {
                    if (cid.equals(rec.optString("client_record_id")) && rec.getInt("user_id") == u.getInt("id")) {
                        return new JSONObject().put("ok", true).put("dedup", true)
                                .put("server_id", rec.getInt("server_id")).put("record_id", rec.getInt("server_id"));
                    }
                }
            }
            JSONObject rec = saveRecord(r);
            return new JSONObject().put("ok", true).put("dedup", false)
                    .put("server_id", rec.getInt("server_id")).put("record_id", rec.getInt("server_id"));
        });

        // audio library
        on("POST", "/api/audio/upload", (r, g) -> uploadAudio(r));
        on("GET", "/api/audio/search", (r, g) -> {
            String name = r.need("name");
            JSONArray items = new JSONArray();
            for (JSONObject a : audios.values()) if (a.getString("book_name").contains(name)) items.put(audioItem(a));
            return new JSONObject().put("found", items.length() > 0).put("count", items.length()).put("items", items);
        });
        on("GET", "/api/audio/my-library", (r, g) -> {
            int uid = r.user().getInt("id");
            JSONArray items = new JSONArray();
            for (JSONObject a : audios.values()) if (a.getInt("user_id") == uid) items.put(audioItem(a));
            return new JSONObject().put("items", items).put("count", items.length());
        });
        on("GET", "/api/audio/by-plan", (r, g) -> {
            r.user();
            JSONObject p = plans.get(r.num("plan_id", -1));
            if (p == null) throw new Fail(404, "计划不存在");
            JSONArray items = new JSONArray();
            for (JSONObject a : audios.values()) if (a.getString("book_name").equals(p.optString("song_name"))) items.put(audioItem(a));
            return new JSONObject().put("found", items.length() > 0).put("items", items);
        });
        on("GET", "/api/audio/download/(\\d+)", (r, g) -> {
            JSONObject a = audios.get(Integer.parseInt(g[0]));
            if (a == null) throw new Fail(404, "音频不存在");
            return new Reply(Files.readAllBytes(new File(a.getString("path")).toPath()), "audio/wav");
        });
        on("POST", "/api/audio/analyze_user", (r, g) -> {
            r.user();
            if (r.file == null) throw new Fail(400, "缺少音频文件");
            JSONObject an = analyze(saveFile(r.file, ".wav"));
            return new JSONObject().put("notes", an.getJSONArray("notes")).put("rhythm", an.getJSONArray("rhythm"))
                    .put("bpm", an.getInt("bpm")).put("key", an.getJSONObject("key"))
                    .put("note_count", an.getJSONArray("notes").length());
        });
        on("GET", "/api/songs", (r, g) -> {
            r.user();
            JSONArray items = new JSONArray();
            Set<String> seen = new LinkedHashSet<>();
            for (JSONObject a : audios.values()) {
                if (seen.add(a.getString("book_name"))) {
                    items.put(new JSONObject().put("id", a.getInt("id")).put("title", a.getString("book_name"))
                            .put("bpm", a.getJSONObject("analysis").getInt("bpm")));
                }
            }
            return new JSONObject().put("items", items).put("server_time", now());
        });
        on("GET", "/engine2/api/audio/v2_score_text", (r, g) -> {
            r.user();
            // the app asks for the piece's library file, <song>.txt
            String score = r.need("score").replaceFirst("\\.txt$", "");
            for (JSONObject a : audios.values()) {
                if (a.getString("book_name").equals(score)) {
                    StringBuilder text = new StringBuilder();
                    JSONArray notes = a.getJSONObject("analysis").getJSONArray("notes");
                    for (int i = 0; i < notes.length(); i++) text.append(i == 0 ? "" : " ").append(notes.getJSONObject(i).getString("noteName"));
                    return new JSONObject().put("文本", text.toString());
                }
            }
            throw new Fail(404, "没有这首曲子");
        });
        on("POST", "/api/audio/v2_误判标记", (r, g) -> {
            r.user();
            return new JSONObject().put("ok", true);
        });

        // ear training
        on("POST", "/engine2/api/audio/v2_eartrain_report", (r, g) -> {
            JSONObject u = r.user();
            JSONObject rep = new JSONObject(r.json.toString()).put("user_id", u.getInt("id")).put("at", System.currentTimeMillis());
            rep.remove("token");
            earReports.add(rep);
            return new JSONObject().put("ok", true);
        });
        on("GET", "/engine2/api/audio/v2_eartrain_stats", (r, g) -> earStats(r.user(), r.num("days", 7)));

        // hardware and membership: licence and purchase checks, always refused / unpaid
        on("GET", "/api/hardware/status", (r, g) -> {
            r.user();
            return new JSONObject().put("has_hardware", false).put("is_vip", false).put("hardware_id", "");
        });
        on("POST", "/api/hardware/activate", (r, g) -> {
            r.user();
            throw new Fail(400, "硬件编号无效");
        });
        on("POST", "/api/subscription/activate", (r, g) -> {
            r.user();
            throw new Fail(402, "未付费");
        });
        on("GET", "/api/subscription/status", (r, g) -> {
            r.user();
            return new JSONObject().put("is_vip", false).put("vip_expiry", JSONObject.NULL).put("plan", "free");
        });

        // engines this stand-in does not rebuild: results derived from the input
        on("POST", "/engine2/api/audio/analyze_v2", (r, g) -> judge(r));
        on("GET", "/engine2/api/audio/analyze_v2/([^/]+)", (r, g) -> {
            r.user();
            JSONObject t = tasks.get(g[0]);
            if (t == null) return new JSONObject().put("state", "error").put("detail", "任务不存在");
            return new JSONObject().put("state", "done").put("result", t);
        });
        on("POST", "/engine2/api/audio/v2_upload", (r, g) -> {
            JSONObject u = r.user();
            if (r.file == null) throw new Fail(400, "缺少文件");
            String title = r.str("曲名") == null || r.str("曲名").isBlank() ? "未命名" : r.str("曲名").trim();
            String name = title + "_" + nextId++;
            String text = new String(r.file, StandardCharsets.UTF_8);
            // a MusicXML file is its own score; anything else gets the stand-in's digest score
            String xml = text.contains("<score-partwise") ? text
                    : musicXmlFrom(r.file, title, r.str("拍号") == null || !r.str("拍号").matches("\\d+/\\d+") ? "4/4" : r.str("拍号"), r.num("速度", 0));
            uploads.put(name, scoreStats(xml).put("件", name).put("user_id", u.getInt("id")).put("曲名", title).put("页数", 1)
                    .put("musicxml", xml).put("时间", now()).put("声部", r.str("声部") == null ? "" : r.str("声部")));
            return new JSONObject().put("ok", true).put("状", "已收下").put("话", "已收下，正在识别").put("件", name);
        });
        on("GET", "/engine2/api/upload/pending", (r, g) -> {
            int uid = r.user().getInt("id");
            JSONArray arr = new JSONArray();
            for (JSONObject up : uploads.values()) {
                if (up.getInt("user_id") != uid || up.optBoolean("入库")) continue;
                arr.put(new JSONObject().put("目录", up.getString("件")).put("曲名", up.getString("曲名")).put("时间", up.getString("时间"))
                        .put("小节数", up.getInt("小节数")).put("音符数", up.getInt("音符数")).put("音域", up.getString("音域"))
                        .put("自检", up.getInt("音符数") > 0 ? "通过" : "没有音").put("声部", up.getString("声部")));
            }
            return new JSONObject().put("待确认", arr).put("待识别", new JSONArray());
        });
        on("GET", "/engine2/api/upload/detail", (r, g) -> {
            int uid = r.user().getInt("id");
            JSONObject up = uploads.get(r.need("目录"));
            if (up == null || up.getInt("user_id") != uid) throw new Fail(404, "没有这件");
            JSONArray same = new JSONArray();
            for (JSONObject o : uploads.values()) {
                if (o != up && o.getInt("user_id") == uid && o.getString("曲名").equals(up.getString("曲名"))) same.put(o.getString("件"));
            }
            return new JSONObject().put("谱库", up.getString("曲名")).put("谱库文件", up.getString("件") + ".musicxml").put("质检", "通过")
                    .put("来源", "上传识别").put("小节数", up.getInt("小节数")).put("音符数", up.getInt("音符数"))
                    .put("音域", up.getString("音域")).put("重复组", same).put("重复次数", same.length());
        });
        on("GET", "/engine2/api/upload/chart", (r, g) -> chart(ownUpload(r), new JSONArray()));
        on("POST", "/engine2/api/upload/apply", (r, g) -> chart(ownUpload(r), r.json.optJSONArray("操作们")));
        on("POST", "/engine2/api/upload/save", (r, g) -> {
            JSONObject up = ownUpload(r);
            JSONObject c = chart(up, r.json.optJSONArray("操作们"));
            up.put("文本", c.getString("文本")).put("连音线", c.getJSONArray("连音线")).put("已存", true);
            return new JSONObject().put("ok", true).put("文本", c.getString("文本"));
        });
        on("POST", "/engine2/api/upload/rename", (r, g) -> {
            ownUpload(r).put("曲名", r.need("曲名"));
            return new JSONObject().put("ok", true);
        });
        on("POST", "/engine2/api/upload/confirm", (r, g) -> {
            JSONObject up = ownUpload(r);
            up.put("曲名", r.need("曲名")).put("入库", true);
            return new JSONObject().put("ok", true).put("话", "《" + up.getString("曲名") + "》已入库");
        });
        on("GET", "/engine2/api/audio/v2_upload_status", (r, g) -> {
            r.user();
            JSONObject up = uploads.get(r.need("name"));
            if (up == null) throw new Fail(404, "没有这件上传");
            return new JSONObject().put("状态", "已完成").put("总页", up.getInt("页数")).put("已完成页", up.getInt("页数"))
                    .put("当前页", up.getInt("页数")).put("已用秒", 1).put("提示", "识别完成")
                    .put("待确认件们", new JSONArray().put(up.getString("件")));
        });
        on("GET", "/engine2/api/upload/status", (r, g) -> {
            int uid = r.user().getInt("id");
            JSONArray arr = new JSONArray();
            for (JSONObject up : uploads.values()) {
                if (up.getInt("user_id") != uid) continue;
                // each piece's own state: confirmed into the library, edited and saved, or waiting to be checked
                boolean in = up.optBoolean("入库");
                String state = in ? "已入库" : up.optBoolean("已存") ? "已改好，待入库" : "待核对";
                arr.put(new JSONObject().put("件", (in ? "已入库_" : "") + up.getString("件")).put("状态", state).put("说明", ""));
            }
            return new JSONObject().put("件们", arr);
        });
        on("GET", "/api/score/quota", (r, g) -> quota(r.user()));
        on("GET", "/api/score/page", (r, g) -> {
            JSONObject page = pages.get(r.need("page_fp"));
            if (page == null || !mayRead(page, r.user())) throw new Fail(404, "没有这一页");
            return new JSONObject().put("page", page);
        });
        on("POST", "/api/score/recognize", (r, g) -> recognize(r));
        on("POST", "/api/score/page/publish", (r, g) -> {
            JSONObject u = r.user();
            String scope = r.need("scope");
            // the app sends public_domain as 1 (not a textbook page) or 0
            boolean publicDomain = r.num("public_domain", 0) == 1;
            if ("public".equals(scope) && !publicDomain) throw new Fail(403, "教材页不能公开");
            JSONObject page = new JSONObject().put("page_fp", r.need("page_fp")).put("title", r.need("title"))
                    .put("musicxml", r.need("musicxml")).put("scope", scope).put("verified", "true".equals(r.str("verified")))
                    .put("public_domain", publicDomain ? 1 : 0).put("owner", u.getInt("id"));
            pages.put(page.getString("page_fp"), page);
            return new JSONObject().put("ok", true).put("page", page);
        });
        on("POST", "/api/recognize", (r, g) -> {
            if (r.file == null) throw new Fail(400, "缺少图片");
            return new JSONObject().put("musicxml", musicXmlFrom(r.file, "识谱", "4/4", 0));
        });
    }

    // ───────────────────────── accounts ─────────────────────────

    private JSONObject sendCode(Map<String, String> codes, String email, String what) throws Exception {
        String code = code(6);
        codes.put(email, code);
        log(what + " 发往 " + email + "：" + code);
        return new JSONObject().put("ok", true).put("message", "验证码已发送");
    }

    private JSONObject register(Req r) throws Exception {
        String username = r.need("username");
        String password = r.need("password");
        String email = r.str("email") == null ? "" : r.str("email").trim();
        String role = r.str("role") == null ? "student" : r.str("role");
        if (!Set.of("student", "teacher", "parent").contains(role)) throw new Fail(400, "身份不对");
        if (findBy("username", username) != null) throw new Fail(400, "用户名已被注册");
        if (password.length() < 6) throw new Fail(400, "密码至少6位");
        if ("teacher".equals(role)) {
            // a teacher signs up with the emailed code written in front of the password
            String code = emailCodes.get(email);
            if (code == null || !password.startsWith(code) || password.length() == code.length()) {
                throw new Fail(400, "验证码错误或已过期");
            }
            emailCodes.remove(email);
        }
        JSONObject u = new JSONObject().put("id", nextId++).put("username", username).put("email", email)
                .put("password", hash(password)).put("role", role).put("nickname", username).put("created_at", now());
        users.put(u.getInt("id"), u);
        return session(u);
    }

    private JSONObject login(Req r) throws Exception {
        JSONObject u = findBy("username", r.need("username"));
        if (u == null || !u.getString("password").equals(hash(r.need("password")))) throw new Fail(401, "用户名或密码错误");
        return session(u);
    }

    private JSONObject session(JSONObject u) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.getInt("id"));
        return userJson(u).put("access_token", token).put("token", token).put("token_type", "bearer");
    }

    private static JSONObject userJson(JSONObject u) throws Exception {
        return new JSONObject().put("user_id", u.getInt("id")).put("id", u.getInt("id")).put("username", u.getString("username"))
                .put("nickname", u.optString("nickname")).put("email", u.optString("email")).put("role", u.getString("role"))
                .put("is_vip", false).put("vip_expiry", JSONObject.NULL);
    }

    private JSONObject resetPassword(Req r) throws Exception {
        String email = r.need("email");
        String code = resetCodes.get(email);
        if (code == null || !code.equals(r.need("code"))) throw new Fail(400, "验证码错误或已过期");
        String pwd = r.need("new_password");
        if (pwd.length() < 6) throw new Fail(400, "密码至少6位");
        JSONObject u = findBy("email", email);
        if (u == null) throw new Fail(404, "该邮箱未注册");
        u.put("password", hash(pwd));
        resetCodes.remove(email);
        int uid = u.getInt("id");
        tokens.values().removeIf(id -> id == uid);
        return new JSONObject().put("ok", true).put("detail", "密码已重置，请用新密码登录");
    }

    private JSONObject deleteAccount(Req r) throws Exception {
        JSONObject u = r.user();
        String pwd = r.str("password");
        if (pwd != null && !u.getString("password").equals(hash(pwd))) throw new Fail(403, "密码错误");
        int id = u.getInt("id");
        users.remove(id);
        tokens.values().removeIf(v -> v == id);
        records.removeIf(rec -> rec.optInt("user_id") == id);
        plans.values().removeIf(p -> p.optInt("user_id") == id);
        audios.values().removeIf(a -> a.optInt("user_id") == id);
        for (Set<Integer> s : teacherStudents.values()) s.remove(id);
        for (Set<Integer> s : parentChildren.values()) s.remove(id);
        return new JSONObject().put("ok", true).put("message", "账号已注销");
    }

    private JSONObject upgradeRole(Req r) throws Exception {
        JSONObject u = r.user();
        if ("teacher".equals(u.getString("role"))) {
            return new JSONObject().put("already_teacher", true).put("role", "teacher").put("message", "你已经是老师了");
        }
        Integer inviter = teacherInvites.remove(r.need("code"));
        if (inviter == null) throw new Fail(400, "邀请码无效");
        u.put("role", "teacher");
        return new JSONObject().put("already_teacher", false).put("role", "teacher").put("message", "已成为老师");
    }

    private static JSONObject instrument(JSONObject u) throws Exception {
        return new JSONObject().put("instrument", u.optString("instrument", ""))
                .put("instrument_updated_at", u.has("instrument_updated_at") ? u.get("instrument_updated_at") : JSONObject.NULL);
    }

    private static final String[] NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    private static JSONArray instrumentCatalogue() throws Exception {
        // name, lowest and highest MIDI note, transposition, family (fixed / continuous / brass, as the app groups them), polyphonic, clef, default mode
        Object[][] rows = {
                {"钢琴", 21, 108, 0, "fixed", true, "大谱表", "弹奏"},
                {"小提琴", 55, 100, 0, "continuous", false, "高音谱号", "拉奏"},
                {"吉他", 40, 88, -12, "fixed", true, "高音谱号", "弹奏"},
                {"长笛", 60, 96, 0, "continuous", false, "高音谱号", "吹奏"},
                {"单簧管", 50, 91, -2, "continuous", false, "高音谱号", "吹奏"},
                {"古筝", 36, 89, 0, "fixed", true, "大谱表", "弹奏"},
                {"人声", 48, 79, 0, "continuous", false, "高音谱号", "唱"},
        };
        JSONArray arr = new JSONArray();
        for (Object[] row : rows) {
            int lo = (int) row[1], hi = (int) row[2];
            JSONArray bands = new JSONArray();
            String[] levels = {"入门", "进阶"};
            for (int b = 0; b < 2; b++) {
                JSONArray midi = new JSONArray();
                int from = b == 0 ? Math.max(lo, 60 - 7) : lo, to = b == 0 ? Math.min(hi, 60 + 12) : hi;
                for (int m = from; m <= to; m++) midi.put(m);
                bands.put(new JSONObject().put("档", levels[b]).put("midi", midi));
            }
            arr.put(new JSONObject().put("name", row[0]).put("range", new JSONArray().put(NAMES[lo % 12] + (lo / 12 - 1)).put(NAMES[hi % 12] + (hi / 12 - 1))).put("移调", row[3])
                    .put("出题音区", bands).put("family", row[4]).put("poly", row[5]).put("note", "")
                    .put("谱号", row[6]).put("默认方式", row[7]));
        }
        return arr;
    }

    // ───────────────────────── plans and classes ─────────────────────────

    private JSONObject newPlan(int userId, Req r, String source) throws Exception {
        JSONObject p = new JSONObject().put("id", nextId++).put("user_id", userId)
                .put("song_name", r.need(r.str("song_name") != null ? "song_name" : "book_name"))
                .put("book_source", r.str("book_source") == null ? r.str("content") == null ? "" : r.str("content") : r.str("book_source"))
                .put("page", r.num(r.str("page") != null ? "page" : "page_number", 0)).put("bpm", r.num("bpm", 80))
                .put("target_times", r.num("target_times", 1)).put("completed_times", 0)
                .put("schedule_time", r.str("schedule_time") == null ? "" : r.str("schedule_time"))
                .put("measure_range", r.str("measure_range") == null ? "" : r.str("measure_range"))
                .put("key_signature", r.str("key_signature") == null ? "C" : r.str("key_signature"))
                .put("beats_per_measure", r.num("beats_per_measure", 4)).put("status", "active")
                .put("source", source).put("deleted", false).put("created_at", now());
        plans.put(p.getInt("id"), p);
        return p;
    }

    private JSONObject planList(JSONObject u) throws Exception {
        JSONArray arr = new JSONArray();
        for (JSONObject p : plans.values()) {
            if (p.getInt("user_id") == u.getInt("id") && !p.optBoolean("deleted")) arr.put(p);
        }
        return new JSONObject().put("plans", arr);
    }

    private JSONObject ownPlan(JSONObject u, int id) throws Exception {
        JSONObject p = plans.get(id);
        if (p == null || p.optBoolean("deleted") || p.getInt("user_id") != u.getInt("id")) throw new Fail(404, "计划不存在");
        return p;
    }

    private JSONObject teacher(Req r) throws Exception {
        JSONObject u = r.user();
        if (!"teacher".equals(u.getString("role"))) throw new Fail(403, "只有老师能用");
        return u;
    }

    private List<JSONObject> classesOf(JSONObject t) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : classes.values()) if (c.getInt("teacher_id") == t.getInt("id")) out.add(c);
        return out;
    }

    private JSONObject ownClass(JSONObject t, int id) throws Exception {
        JSONObject c = classes.get(id);
        if (c == null || c.getInt("teacher_id") != t.getInt("id")) throw new Fail(404, "班级不存在");
        return c;
    }

    private static JSONObject classJson(JSONObject c) throws Exception {
        return new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                .put("invite_code", c.getString("invite_code")).put("student_count", c.getJSONArray("students").length());
    }

    private Set<Integer> studentsOf(JSONObject t) throws Exception {
        return teacherStudents.computeIfAbsent(t.getInt("id"), k -> new LinkedHashSet<>());
    }

    private void addToClass(JSONObject c, int studentId) throws Exception {
        JSONArray s = c.getJSONArray("students");
        for (int i = 0; i < s.length(); i++) if (s.getInt(i) == studentId) return;
        s.put(studentId);
    }

    private JSONObject joinClass(JSONObject student, String inviteCode) throws Exception {
        for (JSONObject c : classes.values()) {
            if (c.getString("invite_code").equalsIgnoreCase(inviteCode.trim())) {
                addToClass(c, student.getInt("id"));
                JSONObject t = users.get(c.getInt("teacher_id"));
                studentsOf(t).add(student.getInt("id"));
                return new JSONObject().put("class_name", c.getString("name")).put("teacher_name", t.optString("nickname"));
            }
        }
        throw new Fail(404, "邀请码不存在");
    }

    private JSONObject myClasses(JSONObject student) throws Exception {
        JSONArray arr = new JSONArray();
        for (JSONObject c : classes.values()) {
            JSONArray s = c.getJSONArray("students");
            for (int i = 0; i < s.length(); i++) {
                if (s.getInt(i) == student.getInt("id")) {
                    JSONObject t = users.get(c.getInt("teacher_id"));
                    arr.put(new JSONObject().put("name", c.getString("name")).put("teacher_name", t.optString("nickname"))
                            .put("teacher_username", t.getString("username")));
                }
            }
        }
        return new JSONObject().put("classes", arr);
    }

    private JSONObject studentJson(JSONObject s) throws Exception {
        int id = s.getInt("id");
        List<JSONObject> mine = recordsOf(id);
        int best = 0;
        String last = "";
        for (JSONObject rec : mine) {
            best = Math.max(best, (int) rec.optDouble("score"));
            last = rec.getString("created_at");
        }
        List<String> classNames = new ArrayList<>();
        for (JSONObject c : classes.values()) {
            JSONArray st = c.getJSONArray("students");
            for (int i = 0; i < st.length(); i++) if (st.getInt(i) == id) classNames.add(c.getString("name"));
        }
        return new JSONObject().put("id", id).put("student_id", id).put("username", s.getString("username"))
                .put("nickname", s.optString("nickname")).put("name", s.optString("nickname"))
                .put("last_practice_at", last).put("class_names", String.join("、", classNames))
                .put("report_count", mine.size()).put("practice_count", mine.size()).put("best_score", best);
    }

    private JSONObject batchAssign(Req r) throws Exception {
        JSONObject t = teacher(r);
        List<Integer> targets = new ArrayList<>();
        JSONArray ids = r.json.optJSONArray("student_ids");
        if (ids != null) for (int i = 0; i < ids.length(); i++) targets.add(ids.getInt(i));
        int classId = r.num("class_id", 0);
        if (classId > 0) {
            JSONArray s = ownClass(t, classId).getJSONArray("students");
            for (int i = 0; i < s.length(); i++) if (!targets.contains(s.getInt(i))) targets.add(s.getInt(i));
        }
        if (targets.isEmpty()) throw new Fail(400, "没有选学生");
        int assignmentId = nextId++;
        JSONArray ok = new JSONArray(), failed = new JSONArray();
        for (int sid : targets) {
            if (!studentsOf(t).contains(sid) || !users.containsKey(sid)) {
                failed.put(sid);
                continue;
            }
            JSONObject p = newPlan(sid, r, "assignment").put("assignment_id", assignmentId)
                    .put("title", r.str("title") == null ? "" : r.str("title")).put("teacher_name", t.optString("nickname"));
            if (r.str("audio_ref_book_name") != null) p.put("audio_ref_book_name", r.str("audio_ref_book_name"));
            ok.put(sid);
        }
        return new JSONObject().put("assignment_id", assignmentId).put("assigned_student_ids", ok).put("failed_student_ids", failed)
                .put("message", "已布置给 " + ok.length() + " 位学生" + (failed.length() > 0 ? "，" + failed.length() + " 位失败" : ""));
    }

    private JSONObject parentCode(int studentId) throws Exception {
        String code = code(6);
        parentCodes.put(code, studentId);
        return new JSONObject().put("ok", true).put("code", code);
    }

    private Set<Integer> childrenOf(JSONObject parent) throws Exception {
        return parentChildren.computeIfAbsent(parent.getInt("id"), k -> new LinkedHashSet<>());
    }

    // ───────────────────────── practice records ─────────────────────────

    private JSONObject saveRecord(Req r) throws Exception {
        JSONObject u = r.user();
        JSONObject rec = new JSONObject().put("server_id", nextId++).put("user_id", u.getInt("id")).put("created_at", now())
                .put("at", System.currentTimeMillis());
        for (String k : new String[]{"score", "pitch_score", "rhythm_score", "stability_score"}) {
            rec.put(k, r.str(k) == null ? 0 : Double.parseDouble(r.str(k)));
        }
        rec.put("duration_seconds", r.num("duration_seconds", 0)).put("bar_count", r.num("bar_count", 0)).put("bpm", r.num("bpm", 0));
        for (String k : new String[]{"key_signature", "song_title", "song_ref", "client_record_id", "details_json", "device_id", "started_at"}) {
            if (r.str(k) != null) rec.put(k, r.str(k));
        }
        records.add(rec);
        return rec;
    }

    private List<JSONObject> recordsOf(int userId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rec : records) if (rec.getInt("user_id") == userId) out.add(rec);
        return out;
    }

    private JSONArray recordsJson(int userId) throws Exception {
        JSONArray arr = new JSONArray();
        List<JSONObject> mine = recordsOf(userId);
        Collections.reverse(mine);
        for (JSONObject rec : mine) {
            arr.put(new JSONObject().put("created_at", rec.getString("created_at")).put("song_title", rec.optString("song_title"))
                    .put("score", rec.getDouble("score")).put("pitch_score", rec.getDouble("pitch_score"))
                    .put("rhythm_score", rec.getDouble("rhythm_score")));
        }
        return arr;
    }

    private JSONObject childSummary(int childId) throws Exception {
        JSONObject child = users.get(childId);
        long dayStart = startOfDay(System.currentTimeMillis());
        long weekStart = dayStart - 6L * 86_400_000L;
        int today = 0, week = 0;
        JSONArray recs = new JSONArray();
        Map<String, int[]> days = new LinkedHashMap<>();
        for (int d = 6; d >= 0; d--) days.put(day(dayStart - d * 86_400_000L), new int[2]);
        List<JSONObject> mine = recordsOf(childId);
        Collections.reverse(mine); // newest first
        for (JSONObject rec : mine) {
            long at = rec.getLong("at");
            if (at >= dayStart) today++;
            if (at >= weekStart) {
                week++;
                int[] agg = days.get(day(at));
                if (agg != null) {
                    agg[0]++;
                    agg[1] += (int) rec.getDouble("rhythm_score");
                }
            }
            recs.put(new JSONObject().put("曲名", rec.optString("song_title")).put("总分", (int) rec.getDouble("score"))
                    .put("音准", (int) rec.getDouble("pitch_score")).put("节奏", (int) rec.getDouble("rhythm_score"))
                    .put("速度稳定", (int) rec.getDouble("stability_score")).put("时间", rec.getString("created_at"))
                    .put("小节数", rec.getInt("bar_count")));
        }
        JSONArray dayArr = new JSONArray();
        for (Map.Entry<String, int[]> e : days.entrySet()) {
            dayArr.put(new JSONObject().put("日", e.getKey()).put("次数", e.getValue()[0])
                    .put("节奏均分", e.getValue()[0] == 0 ? 0 : e.getValue()[1] / e.getValue()[0]));
        }
        return new JSONObject().put("child", studentJson(child)).put("today_count", today).put("week_count", week)
                .put("records", recs).put("days", dayArr);
    }

    private JSONObject earStats(JSONObject u, int days) throws Exception {
        long since = System.currentTimeMillis() - days * 86_400_000L;
        int rounds = 0, questions = 0, right = 0;
        for (JSONObject rep : earReports) {
            if (rep.getInt("user_id") != u.getInt("id") || rep.getLong("at") < since) continue;
            rounds++;
            JSONArray items = rep.optJSONArray("每题");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject q = items.getJSONObject(i);
                questions++;
                if (String.valueOf(q.opt("目标")).equals(String.valueOf(q.opt("作答")))) right++;
            }
        }
        return new JSONObject().put("ok", true).put("天数", days).put("轮次", rounds).put("题数", questions).put("对", right)
                .put("正确率", questions == 0 ? 0 : Math.round(right * 100.0 / questions));
    }

    // ───────────────────────── audio ─────────────────────────

    private File saveFile(byte[] bytes, String suffix) throws Exception {
        File f = new File(store, "f" + (nextId++) + suffix);
        Files.write(f.toPath(), bytes);
        return f;
    }

    private JSONObject uploadAudio(Req r) throws Exception {
        JSONObject u = r.user();
        if (r.file == null) throw new Fail(400, "缺少音频文件");
        File f = saveFile(r.file, ".wav");
        JSONObject an = analyze(f);
        if (an.getJSONArray("notes").length() == 0) throw new Fail(400, "没有听出音来，请重录");
        JSONObject a = new JSONObject().put("id", nextId++).put("user_id", u.getInt("id"))
                .put("book_name", r.str("book_name") == null ? r.fileName : r.str("book_name"))
                .put("uploader_name", u.optString("nickname")).put("path", f.getPath()).put("analysis", an)
                .put("time_sig_numerator", r.num("time_sig_numerator", 4));
        audios.put(a.getInt("id"), a);
        JSONObject out = audioItem(a);
        return out.put("message", "上传成功").put("pitch_count", an.getJSONArray("contour").length())
                .put("pitch_data", new JSONObject().put("contour", an.getJSONArray("contour")).put("key", an.getJSONObject("key").getString("key")));
    }

    private static JSONObject audioItem(JSONObject a) throws Exception {
        JSONObject an = a.getJSONObject("analysis");
        return new JSONObject().put("id", a.getInt("id")).put("book_name", a.getString("book_name"))
                .put("uploader_name", a.optString("uploader_name"))
                // list items carry the contour itself, as the app's list readers parse it; the upload reply wraps it
                .put("pitch_data", an.getJSONArray("contour"))
                .put("notes", an.getJSONArray("notes")).put("rhythm", an.getJSONArray("rhythm")).put("chords", new JSONArray())
                .put("key", an.getJSONObject("key")).put("bpm", an.getInt("bpm")).put("time_sig_numerator", a.optInt("time_sig_numerator", 4));
    }

    /** The app's own YIN contour, grouped into notes; key from their MIDI numbers; bpm from the note starts. */
    static JSONObject analyze(File wav) throws Exception {
        List<AudioRefAnalyzer.PitchPoint> contour = AudioRefAnalyzer.analyzePitchContour(wav.getPath());
        if (contour == null) throw new Fail(400, "只支持 16 位 PCM WAV");
        JSONArray points = new JSONArray(), notes = new JSONArray();
        List<Integer> midis = new ArrayList<>();
        List<double[]> spans = new ArrayList<>();
        int curMidi = -1;
        double start = 0, end = 0, freqSum = 0, confSum = 0;
        int n = 0;
        for (AudioRefAnalyzer.PitchPoint p : contour) {
            points.put(new JSONObject().put("frequency", p.frequency).put("timeMs", p.timeMs).put("confidence", p.confidence));
            int midi = YinPitchDetector.frequencyToMidiNote(p.frequency);
            // a frame that starts after the last voiced window ended has silence before it: a new note
            if (midi != curMidi || p.timeMs > end) {
                if (curMidi >= 0 && end - start >= 90) spans.add(new double[]{curMidi, start, end, freqSum / n, confSum / n});
                curMidi = midi;
                start = p.timeMs;
                freqSum = confSum = 0;
                n = 0;
            }
            end = p.timeMs + 46;
            freqSum += p.frequency;
            confSum += p.confidence;
            n++;
        }
        if (curMidi >= 0 && end - start >= 90) spans.add(new double[]{curMidi, start, end, freqSum / n, confSum / n});
        List<Double> gaps = new ArrayList<>();
        for (int i = 0; i < spans.size(); i++) {
            double[] s = spans.get(i);
            int midi = (int) s[0];
            midis.add(midi);
            notes.put(new JSONObject().put("frequency", s[3]).put("startMs", s[1]).put("endMs", s[2]).put("midi", midi)
                    .put("noteName", NAMES[midi % 12] + (midi / 12 - 1)).put("confidence", s[4]).put("group", i));
            if (i > 0) gaps.add(s[1] - spans.get(i - 1)[1]);
        }
        // the take's own tempo: the median gap between note starts
        Collections.sort(gaps);
        double beat = gaps.isEmpty() ? 750 : gaps.get(gaps.size() / 2);
        int bpm = (int) Math.round(60000 / Math.max(beat, 1));
        while (bpm > 200) bpm /= 2;
        while (bpm < 50) bpm *= 2;
        JSONArray rhythm = new JSONArray();
        double beatMs = 60000.0 / bpm, offset = spans.isEmpty() ? 0 : spans.get(0)[1];
        for (double[] s : spans) {
            rhythm.put(new JSONObject().put("note", NAMES[(int) s[0] % 12] + ((int) s[0] / 12 - 1))
                    .put("duration_sec", (s[2] - s[1]) / 1000.0).put("fractionalBeat", Math.round((s[1] - offset) / beatMs * 4) / 4.0));
        }
        KeyDetector.KeyResult key = midis.isEmpty() ? null : KeyDetector.detect(midis);
        JSONObject keyJson = key == null ? new JSONObject().put("key", "C").put("mode", "major").put("confidence", 0)
                : new JSONObject().put("key", NAMES[key.rootPc]).put("mode", key.isMajor ? "major" : "minor").put("confidence", key.confidence);
        return new JSONObject().put("contour", points).put("notes", notes).put("rhythm", rhythm).put("bpm", bpm).put("key", keyJson);
    }

    // ───────────────────────── engine stand-ins ─────────────────────────

    /**
     * Not the real judge: the app's own YIN notes (after the count-in's beats), aligned with the
     * score's notes in the asked bars by the app's DTW (DtwAligner), in the shape 本次结果.装进 reads.
     */
    private JSONObject judge(Req r) throws Exception {
        r.user();
        if (r.file == null) throw new Fail(400, "缺少录音");
        谱面 score = 离线谱面.INSTANCE.取(r.str("score") == null ? "" : r.str("score"));
        int target = r.num("目标速度", 0);
        if (target <= 0) target = score == null ? 90 : score.get速度();
        double beatMs = 60000.0 / target;
        JSONArray all = analyze(saveFile(r.file, ".wav")).getJSONArray("notes");
        List<JSONObject> played = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getDouble("startMs") >= 预备拍.默认拍数 * beatMs - 60) played.add(all.getJSONObject(i));
        }
        List<谱音> std = new ArrayList<>();
        List<Integer> bars = new ArrayList<>();
        int from = Math.max(1, r.num("从小节", 1)), to = r.num("到小节", Integer.MAX_VALUE);
        if (score != null) for (谱小节 bar : score.get小节()) {
            if (bar.get号() < from || bar.get号() > to) continue;
            for (谱音 n : bar.get音()) { std.add(n); bars.add(bar.get号()); }
        }
        List<Integer> userMidi = new ArrayList<>(), stdMidi = new ArrayList<>();
        for (JSONObject n : played) userMidi.add(n.getInt("midi"));
        for (谱音 n : std) stdMidi.add(n.getMidi());
        int names = Math.round(DtwAligner.alignDiscrete(userMidi, stdMidi).score);
        int[] path = DtwAligner.alignPath(userMidi, stdMidi);
        Map<Integer, JSONArray> problems = new LinkedHashMap<>();
        double centsSum = 0, t0 = played.isEmpty() ? 0 : played.get(0).getDouble("startMs");
        int inTune = 0, onBeat = 0, used = -1;
        List<double[]> timed = new ArrayList<>(); // each matched note: its beat in the score, its start in the take
        float beat0 = std.isEmpty() ? 1 : std.get(0).get拍() + (bars.get(0) - 1) * score.get每小节拍数();
        for (int i = 0; i < std.size(); i++) {
            谱音 want = std.get(i);
            int u = i < path.length ? path[i] : -1;
            JSONObject item = new JSONObject().put("beat", want.get拍()).put("expect", want.get音名());
            if (u < 0 || u == used) {
                problems.computeIfAbsent(bars.get(i), b -> new JSONArray()).put(item.put("kind", "漏音").put("got", ""));
                continue;
            }
            used = u;
            JSONObject got = played.get(u);
            timed.add(new double[]{want.get拍() + (bars.get(i) - 1) * score.get每小节拍数(), got.getDouble("startMs")});
            if (got.getInt("midi") != want.getMidi()) {
                problems.computeIfAbsent(bars.get(i), b -> new JSONArray()).put(item.put("kind", "错音").put("got", got.getString("noteName")));
                continue;
            }
            double cents = 1200 * Math.log(got.getDouble("frequency") / (440 * Math.pow(2, (want.getMidi() - 69) / 12.0))) / Math.log(2);
            centsSum += Math.abs(cents);
            inTune++;
            double offMs = got.getDouble("startMs") - t0 - (want.get拍() + (bars.get(i) - 1) * score.get每小节拍数() - beat0) * beatMs;
            if (Math.abs(cents) > 20) {
                problems.computeIfAbsent(bars.get(i), b -> new JSONArray()).put(new JSONObject(item.toString()).put("kind", "音准偏差").put("got", got.getString("noteName")).put("cents", cents));
            }
            if (Math.abs(offMs) < 120) onBeat++;
            else problems.computeIfAbsent(bars.get(i), b -> new JSONArray()).put(new JSONObject(item.toString())
                    .put("kind", offMs < 0 ? "偏早" : "偏晚").put("got", String.format(Locale.ROOT, "%+.0f 毫秒", offMs)));
        }
        int pitch = inTune == 0 ? 0 : (int) Math.max(0, Math.round(100 - centsSum / inTune));
        int rhythm = std.isEmpty() ? 0 : onBeat * 100 / std.size();
        int measured = analyzeBpm(timed);
        int steady = Math.max(0, 100 - Math.abs(measured - target) * 2);
        int total = (names + pitch + rhythm + steady) / 4;
        JSONArray bad = new JSONArray();
        for (Map.Entry<Integer, JSONArray> e : problems.entrySet()) bad.put(new JSONObject().put("bar", e.getKey()).put("items", e.getValue()));
        String id = UUID.randomUUID().toString();
        tasks.put(id, new JSONObject()
                .put("overall", new JSONObject().put("score", total).put("grade", total >= 90 ? "A" : total >= 80 ? "B" : total >= 60 ? "C" : "D"))
                .put("target_tempo", new JSONObject().put("目标速度", target).put("实测BPM", measured).put("口径", "按对上谱的音头与谱上拍位"))
                .put("dimensions", new JSONObject()
                        .put("音名准确", new JSONObject().put("score", names).put("fact", "谱上 " + std.size() + " 个音，听到 " + played.size() + " 个"))
                        .put("音准度", new JSONObject().put("score", pitch).put("fact", "对上的音平均偏 " + (inTune == 0 ? 0 : Math.round(centsSum / inTune)) + " 音分"))
                        .put("节奏准确", new JSONObject().put("score", rhythm).put("fact", onBeat + " 个音落在拍点 120 毫秒内"))
                        .put("速度稳定", new JSONObject().put("score", steady).put("fact", "谱面标 " + target + "，实测 " + measured)))
                .put("problem_bars", bad));
        return new JSONObject().put("task_id", id).put("state", "queued");
    }

    /** Tempo from the matched notes: the least-squares slope of their starts (ms) over their beats in the score. */
    private static int analyzeBpm(List<double[]> timed) {
        double n = timed.size(), sb = 0, st = 0, sbb = 0, sbt = 0;
        for (double[] p : timed) { sb += p[0]; st += p[1]; sbb += p[0] * p[0]; sbt += p[0] * p[1]; }
        double spread = n * sbb - sb * sb, msPerBeat = spread <= 0 ? 0 : (n * sbt - sb * st) / spread;
        return msPerBeat <= 0 ? 0 : (int) Math.round(60000 / msPerBeat);
    }

    /** A page is its owner's; a public one anyone's; a class one theirs who share a class with the owner. */
    private boolean mayRead(JSONObject page, JSONObject u) throws Exception {
        int owner = page.getInt("owner"), id = u.getInt("id");
        if (owner == id || "public".equals(page.optString("scope"))) return true;
        if ("class".equals(page.optString("scope"))) for (JSONObject c : classes.values()) if (inClass(c, owner) && inClass(c, id)) return true;
        return false;
    }

    private static boolean inClass(JSONObject c, int userId) throws Exception {
        JSONArray s = c.getJSONArray("students");
        for (int i = 0; i < s.length(); i++) if (s.getInt(i) == userId) return true;
        return c.getInt("teacher_id") == userId;
    }

    private JSONObject quota(JSONObject u) throws Exception {
        return new JSONObject().put("free_left", u.optInt("ocr_free_left", 5)).put("paid_left", 0);
    }

    private Object recognize(Req r) throws Exception {
        JSONObject u = r.user();
        if (r.file == null) throw new Fail(400, "缺少图片");
        String pageFp = r.str("page_fp");
        if (pageFp == null || pageFp.isEmpty()) pageFp = sha(r.file).substring(0, 16);
        JSONObject cached = pages.get(pageFp);
        if (cached != null && mayRead(cached, u)) {
            return new JSONObject().put("ok", true).put("musicxml", cached.getString("musicxml")).put("from_cache", true)
                    .put("page_fp", pageFp).put("quota_left", u.optInt("ocr_free_left", 5)).put("verdict", "ok");
        }
        int left = u.optInt("ocr_free_left", 5);
        if (left <= 0) {
            return new Reply(402, new JSONObject().put("detail", "免费识别次数已用完").put("free_left", 0).put("paid_left", 0));
        }
        u.put("ocr_free_left", left - 1);
        String xml = musicXmlFrom(r.file, "拍照识谱", "4/4", 0);
        pages.putIfAbsent(pageFp, new JSONObject().put("page_fp", pageFp).put("title", "拍照识谱").put("musicxml", xml)
                .put("scope", "private").put("verified", false).put("public_domain", 0).put("owner", u.getInt("id")));
        return new JSONObject().put("ok", true).put("musicxml", xml).put("from_cache", false).put("quota_left", left - 1)
                .put("page_fp", pageFp).put("retryable", false).put("verdict", "ok").put("hint", "").put("reason", "")
                .put("quality", new JSONObject().put("confidence", 0.5).put("suspect_measures", new JSONArray()));
    }

    private JSONObject ownUpload(Req r) throws Exception {
        JSONObject up = uploads.get(r.need("目录"));
        if (up == null || up.getInt("user_id") != r.user().getInt("id")) throw new Fail(404, "没有这件");
        return up;
    }

    /** A score as text: parts split by line breaks, bars by |, notes by commas, each 名:时值:倚音:临时 (R is a rest). */
    static String textFrom(String xml) {
        StringBuilder t = new StringBuilder();
        java.util.regex.Matcher div = Pattern.compile("<divisions>(\\d+)</divisions>").matcher(xml);
        double divisions = div.find() ? Double.parseDouble(div.group(1)) : 1;
        for (String part : xml.split("<part[ >]")) {
            if (!part.contains("</measure>")) continue;
            if (t.length() > 0) t.append('\n');
            boolean firstBar = true;
            for (String bar : part.split("<measure[ >]")) {
                if (!bar.contains("</measure>")) continue;
                if (!firstBar) t.append('|');
                firstBar = false;
                java.util.regex.Matcher n = Pattern.compile("<note>(.*?)</note>", Pattern.DOTALL).matcher(bar);
                boolean first = true;
                while (n.find()) {
                    String note = n.group(1).replaceAll(">\\s+<", "><");
                    java.util.regex.Matcher p = Pattern.compile("<step>([A-G])</step>(?:<alter>(-?\\d+)</alter>)?<octave>(\\d)</octave>").matcher(note);
                    java.util.regex.Matcher d = Pattern.compile("<duration>(\\d+)</duration>").matcher(note);
                    String name = p.find() ? p.group(1) + (p.group(2) == null ? "" : p.group(2).startsWith("-") ? "b" : "#") + p.group(3) : "R";
                    double beats = d.find() ? Integer.parseInt(d.group(1)) / divisions : 1;
                    t.append(first ? "" : ",").append(name).append(':').append(fmtBeats(beats)).append("::");
                    first = false;
                }
            }
        }
        return t.toString();
    }

    static String fmtBeats(double b) {
        return b == Math.rint(b) ? String.valueOf((long) b) : String.valueOf(b);
    }

    /** Applies the editor's operations (each in its part, 声部; bar operations in every part) to the saved text of an upload and describes the result. */
    static JSONObject chart(JSONObject up, JSONArray ops) throws Exception {
        if (!up.has("文本")) up.put("文本", textFrom(up.getString("musicxml"))).put("连音线", new JSONArray());
        List<List<List<String[]>>> parts = new ArrayList<>();
        for (String part : up.getString("文本").split("\n", -1)) {
            List<List<String[]>> bars = new ArrayList<>();
            for (String bar : part.split("\\|", -1)) {
                List<String[]> notes = new ArrayList<>();
                for (String tok : bar.split(",")) if (!tok.isBlank()) notes.add(java.util.Arrays.copyOf(tok.split(":", -1), 4));
                bars.add(notes);
            }
            parts.add(bars);
        }
        List<String> ties = new ArrayList<>();
        JSONArray savedTies = up.getJSONArray("连音线");
        for (int i = 0; i < savedTies.length(); i++) ties.add(savedTies.getString(i));
        JSONArray changes = new JSONArray();
        for (int i = 0; ops != null && i < ops.length(); i++) {
            JSONObject op = ops.getJSONObject(i);
            String type = op.getString("操作");
            int v = op.optInt("声部", 1) - 1, b = op.optInt("小节") - 1, n = op.optInt("音") - 1;
            if (v < 0 || v >= parts.size()) throw new Fail(400, "没有声部 " + (v + 1));
            List<List<String[]>> bars = parts.get(v);
            if (b < 0 || b >= bars.size()) throw new Fail(400, "没有第 " + (b + 1) + " 小节");
            List<String[]> bar = bars.get(b);
            boolean onNote = !type.startsWith("插") && !type.endsWith("小节");
            if (onNote && (n < 0 || n >= bar.size())) throw new Fail(400, "第 " + (b + 1) + " 小节没有第 " + (n + 1) + " 个音");
            switch (type) {
                case "改音名": bar.get(n)[0] = op.getString("音名"); break;
                case "改时值": bar.get(n)[1] = op.getString("时值"); break;
                case "设休止": bar.get(n)[0] = "R"; break;
                case "倚音": bar.get(n)[2] = op.getString("倚音"); break;
                case "临时记号": bar.get(n)[3] = op.getString("类型"); break;
                case "删音": bar.remove(n); break;
                case "插音": bar.add(Math.max(0, Math.min(n, bar.size())), new String[]{op.getString("音名"), op.getString("时值"), "", ""}); break;
                case "删小节": for (List<List<String[]>> p : parts) if (b < p.size()) p.remove(b); break;
                case "插小节": for (List<List<String[]>> p : parts) p.add(Math.min(b + 1, p.size()), new ArrayList<>()); break;
                case "合小节":
                    if (b + 1 >= bars.size()) throw new Fail(400, "后面没有小节可合");
                    for (List<List<String[]>> p : parts) if (b + 1 < p.size()) p.get(b).addAll(p.remove(b + 1));
                    break;
                case "连音线加": ties.add((b + 1) + ":" + (n + 1) + "-" + op.getInt("止小节") + ":" + op.getInt("止音")); break;
                case "连音线删": ties.removeIf(t -> t.startsWith((b + 1) + ":" + (n + 1) + "-") || t.endsWith("-" + (b + 1) + ":" + (n + 1))); break;
                default: throw new Fail(400, "不认识的操作 " + type);
            }
            changes.put(type + " 第 " + (b + 1) + " 小节");
        }
        // The time signature, tempo and key are the uploaded score's own (4/4 at 90 in C where it gives none)
        String xml = up.getString("musicxml");
        java.util.regex.Matcher time = Pattern.compile("<beats>(\\d+)</beats>\\s*<beat-type>(\\d+)</beat-type>").matcher(xml);
        String meter = time.find() ? time.group(1) + "/" + time.group(2) : "4/4";
        java.util.regex.Matcher tempo = Pattern.compile("<sound[^>]*tempo=\"(\\d+(?:\\.\\d+)?)\"|<per-minute>(\\d+)</per-minute>").matcher(xml);
        int bpm = tempo.find() ? (int) Math.round(Double.parseDouble(tempo.group(1) != null ? tempo.group(1) : tempo.group(2))) : 90;
        java.util.regex.Matcher fifths = Pattern.compile("<fifths>(-?\\d+)</fifths>").matcher(xml);
        int key = fifths.find() ? Integer.parseInt(fifths.group(1)) : 0;
        java.util.regex.Matcher partName = Pattern.compile("<part-name>([^<]*)</part-name>").matcher(xml);
        double perBar = Integer.parseInt(meter.split("/")[0]) * 4.0 / Integer.parseInt(meter.split("/")[1]);
        JSONArray problems = new JSONArray(), voices = new JSONArray();
        StringBuilder text = new StringBuilder();
        for (int v = 0; v < parts.size(); v++) {
            List<List<String[]>> bars = parts.get(v);
            JSONArray barsOut = new JSONArray();
            if (v > 0) text.append('\n');
            for (int i = 0; i < bars.size(); i++) {
                JSONArray notes = new JSONArray();
                double beat = 1;
                StringBuilder bt = new StringBuilder();
                for (int j = 0; j < bars.get(i).size(); j++) {
                    String[] f = bars.get(i).get(j);
                    String tok = f[0] + ":" + f[1] + ":" + (f[2] == null ? "" : f[2]) + ":" + (f[3] == null ? "" : f[3]);
                    double len = Double.parseDouble(f[1]);
                    notes.put(new JSONObject().put("序", j + 1).put("原文", tok).put("名", f[0]).put("时值", f[1]).put("休止", "R".equals(f[0]))
                            .put("和弦", false).put("音名们", new JSONArray().put(f[0])).put("拍", beat).put("临时", f[3] == null ? "" : f[3])
                            .put("倚音", f[2] == null ? "" : f[2]));
                    beat += len;
                    bt.append(j == 0 ? "" : ",").append(tok);
                }
                double sum = beat - 1;
                if (Math.abs(sum - perBar) > 0.01) problems.put((parts.size() > 1 ? "声部 " + (v + 1) + " " : "") + "第 " + (i + 1) + " 小节 " + fmtBeats(sum) + " 拍（应 " + fmtBeats(perBar) + " 拍）");
                barsOut.put(new JSONObject().put("号", i + 1).put("音数", notes.length()).put("拍数和", sum).put("音", notes));
                text.append(i == 0 ? "" : "|").append(bt);
            }
            voices.put(new JSONObject().put("号", v + 1).put("名", partName.find() ? partName.group(1) : "声部 " + (v + 1)).put("小节们", barsOut));
        }
        JSONArray barsOut = voices.getJSONObject(0).getJSONArray("小节们");
        return new JSONObject().put("文本", text.toString()).put("小节们", barsOut).put("小节数", barsOut.length()).put("拍号", meter)
                .put("速度", bpm).put("调号", key).put("声部们", parts.size() > 1 ? voices : new JSONArray()).put("应每拍", perBar)
                .put("能不能存", barsOut.length() > 0).put("守恒", problems.length() == 0)
                .put("问题", problems).put("变更", changes).put("要重新派生写作版", changes.length() > 0)
                .put("连音线", new JSONArray(ties)).put("曲名", up.getString("曲名"));
    }

    /** Bars (of the first part), pitched notes and the lowest and highest pitch of a MusicXML score. */
    static JSONObject scoreStats(String xml) throws Exception {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                "<step>([A-G])</step>(?:<alter>(-?\\d+)</alter>)?<octave>(\\d)</octave>").matcher(xml.replaceAll(">\\s+<", "><"));
        int notes = 0, lo = 999, hi = -1;
        String low = "", high = "";
        while (m.find()) {
            int midi = 12 * (Integer.parseInt(m.group(3)) + 1) + "C D EF G A B".indexOf(m.group(1))
                    + (m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
            String name = m.group(1) + (m.group(2) == null ? "" : m.group(2).startsWith("-") ? "b" : "#") + m.group(3);
            notes++;
            if (midi < lo) { lo = midi; low = name; }
            if (midi > hi) { hi = midi; high = name; }
        }
        String[] parts = xml.split("<part[ >]");
        return new JSONObject().put("小节数", parts[parts.length > 1 ? 1 : 0].split("<measure[ >]", -1).length - 1).put("音符数", notes)
                .put("音域", notes == 0 ? "" : low + "–" + high);
    }

    /** Not a recogniser: a one-part score in the given meter (and tempo, where above 0) whose pitches come from the image's digest. */
    static String musicXmlFrom(byte[] image, String title, String meter, int bpm) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(image);
        String[] steps = {"C", "D", "E", "F", "G", "A", "B"};
        int beats = Integer.parseInt(meter.split("/")[0]), beatType = Integer.parseInt(meter.split("/")[1]);
        int divisions = Math.max(1, beatType / 4), duration = divisions * 4 / beatType;
        StringBuilder m = new StringBuilder();
        for (int bar = 0; bar < 2; bar++) {
            m.append("<measure number=\"").append(bar + 1).append("\">");
            if (bar == 0) {
                m.append("<attributes><divisions>").append(divisions).append("</divisions><key><fifths>0</fifths></key><time><beats>")
                        .append(beats).append("</beats><beat-type>").append(beatType).append("</beat-type></time><clef><sign>G</sign><line>2</line></clef></attributes>");
                if (bpm > 0) m.append("<sound tempo=\"").append(bpm).append("\"/>");
            }
            for (int i = 0; i < beats; i++) {
                int b = d[(bar * beats + i) % d.length] & 0xFF;
                m.append("<note><pitch><step>").append(steps[b % 7]).append("</step><octave>").append(4 + b / 128)
                        .append("</octave></pitch><duration>").append(duration).append("</duration><type>")
                        .append(beatType == 2 ? "half" : beatType == 8 ? "eighth" : beatType == 16 ? "16th" : "quarter").append("</type></note>");
            }
            m.append("</measure>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><score-partwise version=\"3.1\"><work><work-title>" + title
                + "</work-title></work><part-list><score-part id=\"P1\"><part-name>P1</part-name></score-part></part-list>"
                + "<part id=\"P1\">" + m + "</part></score-partwise>";
    }

    // ───────────────────────── helpers ─────────────────────────

    private JSONObject findBy(String field, String value) throws Exception {
        for (JSONObject u : users.values()) if (value.equalsIgnoreCase(u.optString(field))) return u;
        return null;
    }

    private String code(int digits) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < digits; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    private static String hash(String password) {
        return sha(("backend-stub:" + password).getBytes(StandardCharsets.UTF_8));
    }

    private static String sha(byte[] bytes) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) s.append(String.format("%02x", b));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    private static String day(long ms) {
        return new SimpleDateFormat("MM-dd", Locale.US).format(new Date(ms));
    }

    private static long startOfDay(long ms) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
