/*
 * Wraps the app's HTTP calls to its backend server in one shared object. Each public method builds
 * a JSON body, a query string or a multipart form, runs the blocking work on a four-thread pool,
 * and reports back through a callback posted to the Android main looper. JSON requests go through
 * the private helpers get, getWithAuth, post, put and postWithCode. All of them prefix the same
 * base URL and turn an HTTP status of 400 or more into an exception carrying the server's detail
 * field. Upload methods write multipart bodies by hand, and the instance must come from
 * getInstance, which reads the server URL once.
 */
package com.alsanex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * 后端API服务 — 处理与服务器的通信
 */
public class ApiService {

    /**
     * Receives a parsed JSON reply. Every method that takes this callback posts exactly one of the
     * two calls through mainHandler, so both always run on the main thread and never on the worker
     * that did the request.
     */
    public interface ApiCallback {
        void onSuccess(JSONObject response);
        void onError(String error);
    }

    /**
     * Used only by uploadRecordingForAnalysis. onSuccess receives a notes array that is known to
     * be non-empty, plus the reply's bpm field, which is 0 when the field is absent or not a
     * number.
     */
    public interface ApiArrayCallback {
        void onSuccess(JSONArray notes, int bpm);
        void onError(String error);
    }

    /** 学生录音分析回调：notes、rhythm 与 bpm */
    public interface ApiUserAudioCallback {
        /**
         * analyzeUserAudio replaces a missing notes or rhythm field with an empty array before
         * calling this, so neither array argument is ever null; detectedBpm is 0 when the reply
         * has no bpm.
         */
        void onSuccess(JSONArray detectedNotes, JSONArray beatsData, int detectedBpm);
        void onError(String error);
    }

    /** 免检比谱模式：返回服务端分析结果 JSON */
    public interface ApiFreeAnalysisCallback {
        /**
         * Receives the whole parsed reply of analyze_user with no field checks or filtering, as
         * delivered by analyzeUserAudioFree.
         */
        void onSuccess(JSONObject diagnosis);
        void onError(String error);
    }

    /**
     * Created lazily by getInstance and guarded by that method's class-level lock; it is never
     * reset once set.
     */
    private static ApiService instance;
    /**
     * Read once in the constructor. Every request URL is this value followed by a path, so a
     * server URL changed later through UserManager is not seen by the existing instance.
     */
    private String baseUrl;
    /**
     * Four worker threads run all requests, so at most four calls are in flight at once; further
     * calls wait in the pool's queue and start in the order they were submitted.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Bound to the main looper, so every callback runs on the UI thread after the worker has
     * finished its network work.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is used only to look up the server URL and is not stored, so no Activity is kept
     * alive by this object.
     */
    private ApiService(Context context) {
        baseUrl = UserManager.getInstance(context).getServerUrl();
    }

    /**
     * synchronized makes concurrent first calls build a single instance. The context passed on any
     * later call is ignored, because the server URL was already fixed by the first one.
     */
    public static synchronized ApiService getInstance(Context context) {
        if (instance == null) {
            instance = new ApiService(context);
        }
        return instance;
    }

    /** 登录：调用 POST /api/login，结果回主线程 onSuccess / onError(message) */
    public void login(final String username, final String password, final ApiCallback callback) {
        // The request runs on the pool, and the caller's thread returns at once. The body is sent
        // through post, so an HTTP error becomes an exception whose message is the server detail.
        // 人话网络错误 then turns that message into user-facing text after the login prefix.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("username", username);
                    body.put("password", password);
                    JSONObject response = post("/api/login", body.toString());
                    postResult(callback, response);
                } catch (Exception e) {
                    errorResult(callback, "登录失败：" + 人话网络错误(e));
                }
            }
        });
    }

    /** 注册：调用 POST /api/register，role 缺省为 student；成功 onSuccess(...)，失败 onError(message) */
    public void register(final String username, final String email, final String password,
                  final String role, final ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("username", username);
                    body.put("email", email);
                    body.put("password", password);
                    // A null role falls back to student. Any other string, including an empty one,
                    // is sent exactly as given.
                    body.put("role", role != null ? role : "student");
                    JSONObject response = post("/api/register", body.toString());
                    postResult(callback, response);
                } catch (Exception e) {
                    errorResult(callback, "注册失败：" + 人话网络错误(e));
                }
            }
        });
    }

    /** GET /api/user/info 用户信息 */
    public void getUserInfo(String token, ApiCallback callback) {
        executor.execute(() -> {
            try {
                // Uses plain get, so the token travels only in the query and no Authorization
                // header is added. Any failure, including a server detail, yields one fixed
                // message.
                JSONObject response = get("/api/user/info?token=" + token);
                postResult(callback, response);
            } catch (Exception e) {
                errorResult(callback, "获取用户信息失败");
            }
        });
    }

    /** 发送邮箱验证码：调用 POST /api/send_verification_code，body {email} */
    public void sendVerificationCode(final String email, final ApiCallback callback) {
        executor.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("email", email);
                // The error text includes the raw exception message, which for an HTTP status of
                // 400 or more is the server's detail field or readResponse's default text.
                JSONObject response = post("/api/send_verification_code", body.toString());
                postResult(callback, response);
            } catch (Exception e) {
                errorResult(callback, "发送失败: " + e.getMessage());
            }
        });
    }

    /** 码校验：调用 GET /api/codes/check?code=X，成功 onSuccess(JSONObject)，失败/不可用 onError(message) */
    public void checkCode(final String code, final ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null code is sent as an empty value instead of making URLEncoder throw.
                    // Encoding keeps characters such as & or spaces from breaking the query
                    // string.
                    String codeEnc = URLEncoder.encode(code == null ? "" : code, "UTF-8");
                    // Only the masked form of the code reaches the log; see maskCode for how much
                    // is kept.
                    RunLog.get().chain("C", "码校验-请求", "codes/check " + maskCode(code));
                    JSONObject resp = get("/api/codes/check?code=" + codeEnc);
                    // optString and optBoolean keep this log line from throwing when the reply
                    // lacks status or valid; the reply itself is passed on unchanged.
                    RunLog.get().chain("C", "码校验-返回", "status=" + resp.optString("status", "-") + " valid=" + resp.optBoolean("valid", false));
                    postResult(callback, resp);
                } catch (Exception e) {
                    RunLog.get().chain("C", "码校验-不可用", String.valueOf(e.getMessage()));
                    // Any failure, whether an HTTP error, a parse error or a network error,
                    // collapses to the same message. The exception text goes only to the log.
                    errorResult(callback, "无法校验");
                }
            }
        });
    }

    /** 读码注册：调用 POST /api/register_with_code，成功 onSuccess(JSONObject)，失败 onError(message) */
    public void registerWithCode(final String username, final String password, final String code,
                                 final String nickname, final ApiCallback callback) {
        // Delegates with a null device id, so the request body carries no device_id field at all.
        registerWithCode(username, password, code, nickname, null, callback);
    }

    /** 读码注册：device_id 可选，为空时不发送；nickname 缺省用 username */
    public void registerWithCode(final String username, final String password, final String code,
                                 final String nickname, final String deviceId, final ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("username", username);
                    body.put("password", password);
                    body.put("code", code);
                    // A null nickname is replaced by the username. An empty nickname is sent as
                    // empty, not replaced.
                    body.put("nickname", nickname != null ? nickname : username);
                    // Both null and empty leave the device_id field out of the body entirely,
                    // rather than sending an empty value.
                    if (deviceId != null && !deviceId.isEmpty()) {
                        body.put("device_id", deviceId);
                    }
                    RunLog.get().chain("C", "读码注册-请求",
                            "register_with_code code=" + maskCode(code)
                                    + (deviceId != null && !deviceId.isEmpty() ? " device_id=" + deviceId : " 无device_id"));
                    JSONObject response = post("/api/register_with_code", body.toString());
                    // Logs the reply's code_type, is_vip and vip_expiry fields, with defaults when
                    // they are missing, before the whole reply is handed to the callback.
                    RunLog.get().chain("C", "读码注册-返回", "code_type=" + response.optString("code_type", "-") + " is_vip=" + response.optBoolean("is_vip", false) + " vip_expiry=" + response.optString("vip_expiry", "-"));
                    postResult(callback, response);
                } catch (Exception e) {
                    RunLog.get().chain("C", "读码注册-失败", String.valueOf(e.getMessage()));
                    errorResult(callback, "注册失败：" + 人话网络错误(e));
                }
            }
        });
    }

    /**
     * 搜索音频（不带 token）
     *
     * @param songName 歌曲名
     * @param callback 回调
     */
    public void searchAudio(String songName, ApiCallback callback) {
        // Delegates with an empty token, so the overload below appends no token parameter.
        searchAudio(songName, "", callback);
    }

    /**
     * 搜索音频：GET /api/audio/search?name=，token 非空时附带
     */
    public void searchAudio(String songName, String token, ApiCallback callback) {
        executor.execute(() -> {
            try {
                String path =
                    "/api/audio/search?name=" + URLEncoder.encode(songName, "UTF-8");
                if (token != null && !token.isEmpty()) {
                    // The token is appended only when it is non-empty, so the query is either
                    // name=… alone or name=…&token=….
                    path += "&token=" + URLEncoder.encode(token, "UTF-8");
                }
                JSONObject response = get(path);
                postResult(callback, response);
            } catch (Exception e) {
                errorResult(callback, "搜索失败: " + e.getMessage());
            }
        });
    }

    /**
     * 按计划获取参考音频：GET /api/audio/by-plan?plan_id=&token=
     */
    public void getAudioByPlan(String token, int planId, ApiCallback callback) {
        executor.execute(() -> {
            try {
                // Unlike searchAudio, the token is always encoded and sent, so a null token throws
                // here and reaches the error callback with the fixed message.
                String t = URLEncoder.encode(token, "UTF-8");
                String path = "/api/audio/by-plan?plan_id=" + planId + "&token=" + t;
                postResult(callback, get(path));
            } catch (Exception e) {
                errorResult(callback, "获取参考音频失败");
            }
        });
    }

    /**
     * 获取我的音频列表
     */
    public void getMyAudio(String token, ApiCallback callback) {
        executor.execute(() -> {
            try {
                // This is the same library path as getMyAudioLibrary, but here the token is
                // encoded and the error message is fixed instead of carrying the exception text.
                String path =
                    "/api/audio/my-library?token=" + URLEncoder.encode(token, "UTF-8");
                JSONObject response = get(path);
                postResult(callback, response);
            } catch (Exception e) {
                errorResult(callback, "获取音频列表失败");
            }
        });
    }

    /**
     * 乐曲库：默认取第一页 50 条
     */
    public void getSongs(String token, ApiCallback callback) {
        // Delegates with limit 50, offset 0 and no level or updated_since filter. For token "t"
        // this gives the path /api/songs?token=t&limit=50&offset=0.
        getSongs(token, 50, 0, null, null, callback);
    }

    /**
     * 乐曲库分页拉取：GET /api/songs
     * @param limit 每页条数
     * @param offset 分页偏移
     * @param levelMin 可选：难度过滤
     * @param updatedSince 可选：增量拉取起点
     */
    public void getSongs(final String token,
                         final Integer limit,
                         final Integer offset,
                         final Integer levelMin,
                         final Long updatedSince,
                         final ApiCallback callback) {
        executor.execute(() -> {
            try {
                // 构造 query string
                StringBuilder sb = new StringBuilder("/api/songs?");
                // Each present parameter is appended with a trailing &, and the leftover
                // separators are trimmed after all parameters are added.
                if (token != null && !token.isEmpty()) {
                    sb.append("token=").append(URLEncoder.encode(token, "UTF-8")).append("&");
                }
                if (limit != null) sb.append("limit=").append(limit).append("&");
                if (offset != null) sb.append("offset=").append(offset).append("&");
                // The parameter is called levelMin here but is sent under the query name level.
                if (levelMin != null) sb.append("level=").append(levelMin).append("&");
                if (updatedSince != null) sb.append("updated_since=").append(updatedSince).append("&");
                String path = sb.toString();
                // Trace: an empty token, limit 20, offset 40 and the rest null give
                // '/api/songs?limit=20&offset=40&', and this line drops the last '&'. With every
                // value null only '/api/songs?' remains, so this check does nothing and the next
                // one drops the '?'.
                if (path.endsWith("&")) path = path.substring(0, path.length() - 1);
                if (path.endsWith("?")) path = path.substring(0, path.length() - 1);

                RunLog.get().chain("B", "曲库-请求", path);
                // When it is non-empty, the token is sent twice: in the query, and as a Bearer
                // header added by getWithAuth.
                JSONObject response = getWithAuth(path, token);
                // A reply without an items array is logged as zero items; the reply is still
                // passed to the callback unchanged.
                int n = response.optJSONArray("items") != null ? response.optJSONArray("items").length() : 0;
                RunLog.get().chain("B", "曲库-返回", "items=" + n + " server_time=" + response.optString("server_time", "-"));
                postResult(callback, response);
            } catch (Exception e) {
                RunLog.get().chain("B", "曲库-失败", String.valueOf(e.getMessage()));
                // Every failure gets this fixed message, which replaces both the server detail and
                // the network error text.
                errorResult(callback, "曲库接口暂不可用（服务器未上线或网络异常）");
            }
        });
    }

    /** POST /api/account/delete 注销账号 */
    public void deleteAccount(String token, String password, ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", token);
                    // A null password is sent as an empty string, so the password key is always
                    // present in the body.
                    body.put("password", password != null ? password : "");
                    JSONObject response = post("/api/account/delete", body.toString());
                    postResult(callback, response);
                } catch (Exception e) {
                    errorResult(callback, "注销失败: " + e.getMessage());
                }
            }
        });

    }

    /** 上传录音：multipart POST /api/audio/upload，字段 file 为 WAV 文件，返回 notes、bpm */
    public void uploadRecordingForAnalysis(String token, String wavPath, ApiArrayCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(wavPath);
                    // The boundary comes from the current time in milliseconds. It separates the
                    // parts of the form and must not occur inside the uploaded bytes.
                    String boundary = "Boundary-" + System.currentTimeMillis();
                    URL url = new URL(baseUrl + "/api/audio/upload");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    conn.setDoOutput(true);
                    // Connecting may take up to 30 seconds and the reply up to 180 seconds, far
                    // longer than the 10 seconds used by the JSON helpers, since the reply comes
                    // only after the whole file is sent.
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(180000);

                    // Getting the output stream opens the connection, so the method, headers and
                    // timeouts must all be set above this line.
                    OutputStream os = conn.getOutputStream();
                    String lineEnd = "\r\n";
                    String twoHyphens = "--";
                    // 字段 token
                    os.write((twoHyphens + boundary + lineEnd
                            + "Content-Disposition: form-data; name=\"token\"" + lineEnd + lineEnd
                            + token + lineEnd).getBytes("UTF-8"));
                    // 字段 book_name（录音分析用 app_recording_ 前缀）
                    os.write((twoHyphens + boundary + lineEnd
                            + "Content-Disposition: form-data; name=\"book_name\"" + lineEnd + lineEnd
                            + "app_recording_" + System.currentTimeMillis() + lineEnd).getBytes("UTF-8"));
                    // 字段 file
                    os.write((twoHyphens + boundary + lineEnd
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + lineEnd
                            + "Content-Type: audio/wav" + lineEnd + lineEnd).getBytes("UTF-8"));
                    // Each text part above is '--boundary', CRLF, a Content-Disposition header, a
                    // blank line, then the value and CRLF. The file part's headers end with a
                    // blank line, and its bytes are copied here in 8 KB chunks.
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        int len;
                        // read returns -1 at end of file. The loop stops on any value that is not
                        // above zero.
                        while ((len = fis.read(buf)) > 0) {
                            os.write(buf, 0, len);
                        }
                    } finally {
                        // The finally block closes the file even when writing to the socket fails;
                        // the exception still reaches the outer catch.
                        fis.close();
                    }
                    // The closing delimiter is CRLF, '--boundary--', CRLF. For boundary Boundary-1
                    // it reads '\r\n--Boundary-1--\r\n'; without it the server cannot tell where
                    // the file part ends.
                    os.write((lineEnd + twoHyphens + boundary + twoHyphens + lineEnd).getBytes("UTF-8"));
                    os.close();

                    // getResponseCode blocks until the server replies. It is called only after the
                    // whole body has been written and the stream closed.
                    int code = conn.getResponseCode();
                    // Replies of 400 or more are read from the error stream, because
                    // getInputStream throws for those statuses.
                    BufferedReader br = (code >= 200 && code < 300)
                            ? new BufferedReader(new InputStreamReader(conn.getInputStream()))
                            : new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) sb.append(line);
                    // The reader is closed after the loop; the joined text has no line breaks.
                    br.close();

                    // An error body must be JSON. If it is not, the JSONException lands in the
                    // outer catch, and the user sees the parse message after the upload-failed
                    // prefix.
                    if (code >= 400) {
                        String detail = new JSONObject(sb.toString()).optString("detail", "上传失败");
                        // return keeps the success branch below from also running, so only one
                        // callback is posted.
                        mainHandler.post(new Runnable() { @Override public void run() { callback.onError(detail); } });
                        return;
                    }
                    JSONObject resp = new JSONObject(sb.toString());
                    final JSONArray notes = resp.optJSONArray("notes");
                    // bpm defaults to 0 when the reply lacks the field or it is not a number.
                    final int bpm = resp.optInt("bpm", 0);
                    // A 2xx reply whose notes array is missing or empty is reported as an error,
                    // so onSuccess always receives at least one note.
                    if (notes != null && notes.length() > 0) {
                        mainHandler.post(new Runnable() {
                            @Override public void run() { callback.onSuccess(notes, bpm); }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override public void run() {
                                callback.onError("服务器未识别到有效音符");
                            }
                        });
                    }
                } catch (Exception e) {
                    // The message carries the raw exception text, for example the I/O error raised
                    // when wavPath names a file that does not exist.
                    final String msg = "上传失败: " + e.getMessage();
                    mainHandler.post(new Runnable() { @Override public void run() { callback.onError(msg); } });
                }
            }
        });
    }

    /** 练习记录上报（不带 details_json） */
    public void uploadPractice(String token, float score,
                                float pitchScore, float rhythmScore,
                                float stabilityScore, int durationSeconds,
                                int barCount, String keySignature,
                                int bpm,
                                ApiCallback callback) {
        // Delegates with null details. The call ends in uploadPracticeSync with a record id
        // generated from the fields.
        uploadPractice(token, score, pitchScore, rhythmScore,
                stabilityScore, durationSeconds, barCount,
                keySignature, bpm, null, callback);
    }

    /** 带 details_json 版本，传各小节详细评分 JSON 字符串 */
    public void uploadPractice(String token, float score,
                                float pitchScore, float rhythmScore,
                                float stabilityScore, int durationSeconds,
                                int barCount, String keySignature,
                                int bpm, String detailsJson,
                                ApiCallback callback) {
        // 不带 client_record_id 与曲目信息，交由 uploadPracticeSync 处理
        uploadPracticeSync(token, score, pitchScore, rhythmScore, stabilityScore,
                durationSeconds, barCount, keySignature, bpm, detailsJson, null, null, callback);
    }

    /**
     * 带 client_record_id 的幂等上报：优先 POST /api/practice/sync；
     * 404/405/501 或连不上时回退 POST /api/practice/record。
     *
     * @param clientRecordId 为空时按各字段生成稳定的记录 id
     * @param project 可为 null；有值时携带 song_id/song_ref/song_title 等字段
     */
    public void uploadPracticeSync(String token, float score,
                                    float pitchScore, float rhythmScore,
                                    float stabilityScore, int durationSeconds,
                                    int barCount, String keySignature,
                                    int bpm, String detailsJson,
                                    String clientRecordId,
                                    JSONObject project,
                                    ApiCallback callback) {
        // Runs as a single worker task: it builds the body, tries the sync endpoint, falls back if
        // needed, and posts exactly one callback.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", token);
                    body.put("score", score);
                    body.put("pitch_score", pitchScore);
                    body.put("rhythm_score", rhythmScore);
                    body.put("stability_score", stabilityScore);
                    body.put("duration_seconds", durationSeconds);
                    body.put("bar_count", barCount);
                    // If keySignature is null, JSONObject.put drops the key instead of storing a
                    // null value.
                    body.put("key_signature", keySignature);
                    body.put("bpm", bpm);
                    // Both null and empty details leave the details_json key out of the body.
                    if (detailsJson != null && !detailsJson.isEmpty()) {
                        body.put("details_json", detailsJson);
                    }
                    // 幂等键：有传则用，没有则由各字段生成稳定哈希
                    String cid = clientRecordId;
                    // Without a caller id, the id is derived from the same fields sent here. A
                    // retried upload of the same result therefore carries the same id.
                    if (cid == null || cid.isEmpty()) {
                        cid = buildFallbackRecordId(score, pitchScore, rhythmScore, stabilityScore,
                                durationSeconds, barCount, keySignature, bpm, detailsJson, project);
                    }
                    body.put("client_record_id", cid);
                    // Only the six listed keys are copied from project, and only when present; any
                    // other keys in project are not sent.
                    if (project != null) {
                        if (project.has("song_id")) body.put("song_id", project.opt("song_id"));
                        if (project.has("song_ref")) body.put("song_ref", project.opt("song_ref"));
                        if (project.has("song_title")) body.put("song_title", project.opt("song_title"));
                        if (project.has("server_song_id")) body.put("server_song_id", project.opt("server_song_id"));
                        if (project.has("device_id")) body.put("device_id", project.opt("device_id"));
                        if (project.has("started_at")) body.put("started_at", project.opt("started_at"));
                    }
                    RunLog.get().chain("A", "上报-请求", "practice/sync cid=" + cid + " score=" + score + " bars=" + barCount);
                    // A one-element array lets postWithCode report the HTTP status even though it
                    // throws on errors. It stays 0 when no status arrived, for example when
                    // connecting fails.
                    int[] codeHolder = new int[] { 0 };
                    JSONObject response;
                    try {
                        response = postWithCode("/api/practice/sync", body.toString(), codeHolder, token);
                        RunLog.get().chain("A", "上报-返回", "HTTP " + codeHolder[0] + " ok=" + response.optBoolean("ok", false)
                                + " server_id=" + response.optString("server_id", "-")
                                + " record_id=" + response.optString("record_id", "-")
                                + " dedup=" + response.optBoolean("dedup", false));
                    } catch (Exception e) {
                        // sync 端点不存在或连不上时回退 /api/practice/record，其余错误按失败处理
                        int c = codeHolder[0];
                        // Trace: the server answers 404 for practice/sync, so postWithCode stores
                        // 404 and throws, and this branch resends the same body to
                        // practice/record. A 400 or 500 is instead rethrown and ends in the outer
                        // catch.
                        if (c == 404 || c == 405 || c == 501 || c == 0) {
                            RunLog.get().chain("A", "上报-降级", "practice/sync " + "不可用(HTTP " + c + ")，回退 /api/practice/record");
                            // The fallback goes through post, which adds no Authorization header,
                            // so on this path the token reaches the server only through the body's
                            // token field.
                            response = post("/api/practice/record", body.toString());
                            // Logs the old endpoint's status field, or its ok field as text when
                            // status is missing.
                            RunLog.get().chain("A", "上报-返回(旧端点)", "status=" + response.optString("status", response.optString("ok", "-")));
                        } else {
                            // Rethrowing keeps errors from the sync endpoint that carry any other
                            // status, such as 400 or 500, from being retried on the old endpoint.
                            throw e;
                        }
                    }
                    postResult(callback, response);
                } catch (Exception e) {
                    RunLog.get().chain("A", "上报-失败", String.valueOf(e.getMessage()));
                    // Every failure from either endpoint gives the same fixed message; the detail
                    // goes only to the log.
                    errorResult(callback, "上传记录失败");
                }
            }
        });

    }

    /** 作业/考试详情单条拉取 */
    public void getAssignmentDetail(String token, int assignmentId, ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token is URL-encoded in the query and is also sent as a Bearer header by
                    // getWithAuth.
                    String path = "/api/teacher/assignment/detail?token="
                            + URLEncoder.encode(token, "UTF-8")
                            + "&assignment_id=" + assignmentId;
                    RunLog.get().chain("B", "作业详情-请求", "assignment_id=" + assignmentId);
                    JSONObject response = getWithAuth(path, token);
                    // The whole reply is written to the log, not just selected fields.
                    RunLog.get().chain("B", "作业详情-返回", response.toString());
                    postResult(callback, response);
                } catch (Exception e) {
                    RunLog.get().chain("B", "作业详情-失败", String.valueOf(e.getMessage()));
                    // The message tells the caller to use list data instead; no retry is made
                    // here.
                    errorResult(callback, "作业详情接口暂不可用，请用列表数据");
                }
            }
        });
    }

    /** POST /api/teacher/invite 生成邀请码 */
    public void teacherInvite(String token, ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", token);
                    // The error text is the exception message, which for a status of 400 or more
                    // is the server's detail or readResponse's default.
                    JSONObject response = post("/api/teacher/invite", body.toString());
                    postResult(callback, response);
                } catch (Exception e) {
                    errorResult(callback, "网络错误: " + e.getMessage());
                }
            }
        });

    }

    /** POST /api/user/upgrade_role 输邀请码提升角色 */
    public void upgradeRole(String token, String inviteCode, ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", token);
                    // The invite code is sent under the body key code, next to the token.
                    body.put("code", inviteCode);
                    JSONObject response = post("/api/user/upgrade_role", body.toString());
                    postResult(callback, response);
                } catch (Exception e) {
                    errorResult(callback, "网络错误: " + e.getMessage());
                }
            }
        });

    }

    /** GET /api/subscription/status 会员状态 */
    public void getSubscriptionStatus(String token, ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses plain get, with the token in the query and no Authorization header. The
                    // reply is passed on as is.
                    JSONObject response = get("/api/subscription/status?token=" + token);
                    postResult(callback, response);
                } catch (Exception e) {
                    errorResult(callback, "网络错误: " + e.getMessage());
                }
            }
        });

    }

    /** GET /api/class/my?token=xxx 获取我的班级列表 */
    public void getMyClasses(String token, ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reply is handed over whole; the class list is not extracted or checked
                    // here.
                    JSONObject response = get("/api/class/my?token=" + token);
                    postResult(callback, response);
                } catch (Exception e) {
                    errorResult(callback, "网络错误: " + e.getMessage());
                }
            }
        });

    }

    /** POST /api/audio/v2_误判标记 误判上报 */
    public void reportMistake(String token, String answer, String songName, int systemScore,
                               int correctedScore, List<Integer> badSections,
                               int masteryStage, boolean recordingAgreed,
                               ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", token);
                    // Keys are sent as exactly these literal strings, so renaming one changes the
                    // request the server receives.
                    body.put("回答", answer);
                    body.put("曲名", songName);
                    body.put("系统分", systemScore);
                    body.put("改判分", correctedScore);
                    body.put("练习关", masteryStage);
                    body.put("录音同意", recordingAgreed);
                    JSONArray arr = new JSONArray();
                    // A null list yields an empty array rather than omitting the key, so the key
                    // is always present.
                    if (badSections != null) {
                        for (Integer s : badSections) arr.put(s);
                    }
                    body.put("漏音小节", arr);
                    JSONObject response = post("/api/audio/v2_误判标记", body.toString());
                    postResult(callback, response);
                } catch (Exception e) {
                    errorResult(callback, "误判上报失败");
                }
            }
        });

    }

    /** 上传音频：拍号分子默认 "4" */
    public void uploadAudio(String token, String bookName, String audioPath, int recordBpm,
            ApiCallback callback) {
        // Delegates with time-signature numerator "4" and keeps the caller's recording bpm.
        uploadAudio(token, bookName, audioPath, "4", recordBpm, callback);
    }

    /** 上传音频：拍号分子默认 "4"，录音 bpm 默认 60 */
    public void uploadAudio(String token, String bookName, String audioPath, ApiCallback callback) {
        // Delegates with time-signature numerator "4" and recording bpm 60.
        uploadAudio(token, bookName, audioPath, "4", 60, callback);
    }

    /** 上传音频：multipart POST /api/audio/upload */
    public void uploadAudio(String token, String bookName, String audioPath,
            String timeSigNumerator, int recordBpm, ApiCallback callback) {
        executor.execute(() -> {
            try {
                File audioFile = new File(audioPath);
                String boundary = "Boundary-" + System.currentTimeMillis();
                URL url = new URL(baseUrl + "/api/audio/upload");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                conn.setDoOutput(true);
                conn.setConnectTimeout(30000);
                // The read timeout here is 120 seconds, shorter than the 180 seconds used by the
                // analysis uploads.
                conn.setReadTimeout(120000);

                OutputStream os = conn.getOutputStream();
                String lineEnd = "\r\n";
                String twoHyphens = "--";

                // Token字段
                os.write((twoHyphens + boundary + lineEnd +
                    "Content-Disposition: form-data; name=\"token\"" + lineEnd + lineEnd +
                    token + lineEnd).getBytes("UTF-8"));

                // 曲目名字段
                os.write((twoHyphens + boundary + lineEnd +
                    "Content-Disposition: form-data; name=\"book_name\"" + lineEnd + lineEnd +
                    bookName + lineEnd).getBytes("UTF-8"));

                // 拍号分子，非空时才发送
                if (timeSigNumerator != null && !timeSigNumerator.isEmpty()) {
                    // A null or empty value skips the whole part, so the server then gets no
                    // time_sig_numerator field at all.
                    os.write((twoHyphens + boundary + lineEnd +
                        "Content-Disposition: form-data; name=\"time_sig_numerator\"" + lineEnd + lineEnd +
                        timeSigNumerator + lineEnd).getBytes("UTF-8"));
                }

                // 录音时的 bpm
                os.write((twoHyphens + boundary + lineEnd +
                    "Content-Disposition: form-data; name=\"record_bpm\"" + lineEnd + lineEnd +
                    String.valueOf(recordBpm) + lineEnd).getBytes("UTF-8"));

                // 文件字段
                os.write((twoHyphens + boundary + lineEnd +
                    "Content-Disposition: form-data; name=\"file\"; filename=\"" +
                    audioFile.getName() + "\"" + lineEnd +
                    "Content-Type: audio/mpeg" + lineEnd + lineEnd).getBytes("UTF-8"));

                // The fields go out in order: token, book_name, the optional time_sig_numerator,
                // record_bpm, then the file part. The file part is labelled audio/mpeg whatever
                // the file's extension.
                FileInputStream fis = new FileInputStream(audioFile);
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = fis.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                } finally {
                    fis.close();
                }
                // This writes the closing delimiter that ends the form; the file bytes and the
                // delimiter are separated by a CRLF.
                os.write((lineEnd + twoHyphens + boundary + twoHyphens + lineEnd).getBytes("UTF-8"));
                os.close();

                int code = conn.getResponseCode();
                BufferedReader br;
                if (code >= 200 && code < 300) {
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                } else {
                    br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                }
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();

                // The body is parsed before the status is checked, so a non-JSON reply of any
                // status fails here and reaches the catch with the parse message.
                JSONObject result = new JSONObject(sb.toString());
                if (code >= 400) {
                    String err = result.optString("detail", "上传失败");
                    // A reply of 400 or more yields its detail field, or the default upload-failed
                    // text when detail is missing.
                    errorResult(callback, err);
                } else {
                    postResult(callback, result);
                }
            } catch (Exception e) {
                errorResult(callback, "上传失败: " + e.getMessage());
            }
        });
    }

    /** GET /api/user/instrument 读取学生当前选定的乐器 */
    public void getInstrument(String token, ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token is sent only in the Authorization header; the path carries no
                    // query.
                    JSONObject response = getWithAuth("/api/user/instrument", token);
                    postResult(callback, response);
                } catch (Exception e) {
                    errorResult(callback, "读取学习乐器失败");
                }
            }
        });

    }

    /** POST /api/user/instrument 上报乐器选择 */
    public void setInstrument(String token, String instrument, ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", token);
                    // A null instrument is sent as an empty string, so the key is always present.
                    body.put("instrument", instrument != null ? instrument : "");
                    // postWithCode is used here for its Bearer header. With a null holder no
                    // status is recorded, but a status of 400 or more still throws, and a 2xx
                    // non-JSON body gives an empty object.
                    JSONObject response = postWithCode("/api/user/instrument", body.toString(), null, token);
                    postResult(callback, response);
                } catch (Exception e) {
                    errorResult(callback, "上报学习乐器失败");
                }
            }
        });

    }

    /** GET /api/teacher/classes?token=xxx 老师班级列表 */
    public void getTeacherClasses(String token, ApiCallback callback) {
        executor.execute(new Runnable() {
                    @Override
            public void run() {
                try {
                    // The token goes in the query, and plain get sends no Authorization header.
                    JSONObject r = get("/api/teacher/classes?token=" + token);
                    postResult(callback, r);
                } catch (Exception e) {
                    errorResult(callback, "网络错误: " + e.getMessage());
                }
            }
        });

    }

    /** GET /api/teacher/student/{student_id}/reports?token= 学生详情报告（回调：JSONObject） */
    public void getStudentReports(String token, int studentId, ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The student id is part of the path, for example 42 gives
                    // /api/teacher/student/42/reports.
                    JSONObject r = get("/api/teacher/student/" + studentId + "/reports?token=" + token);
                    postResult(callback, r);
                } catch (Exception e) {
                    errorResult(callback, "网络错误: " + e.getMessage());
                }
            }
        });

    }

    /** POST /api/teacher/assignment/batch 老师布置作业；为 null 的字符串按空串发送，measure_range 缺省为 full */
    public void batchAssign(String token, int classId, List<Integer> studentIds,
                            String title, String bookName, int pageNumber,
                            int bpm, int targetTimes, String measureRange, String audioRefBookName,
                            String audioRefUrl,
                            ApiCallback callback) {
        executor.execute(new Runnable() {
                    @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", token);
                    body.put("class_id", classId);
                    JSONArray ids = new JSONArray();
                    // A null list sends an empty student_ids array. Each Integer is unboxed, so a
                    // null element throws and reaches the error callback.
                    if (studentIds != null) for (int id : studentIds) ids.put(id);
                    body.put("student_ids", ids);
                    body.put("title", title);
                    // content is always sent empty. A null title is dropped from the body by put,
                    // unlike the fields below, which are replaced.
                    body.put("content", "");
                    body.put("book_name", bookName != null ? bookName : "");
                    body.put("page_number", pageNumber);
                    body.put("bpm", bpm);
                    body.put("target_times", targetTimes);
                    body.put("audio_ref_book_name", audioRefBookName != null ? audioRefBookName : "");
                    body.put("audio_ref_url", audioRefUrl != null ? audioRefUrl : "");
                    // A null measureRange becomes full, and the other null strings above become
                    // empty strings.
                    body.put("measure_range", measureRange != null ? measureRange : "full");
                    JSONObject r = post("/api/teacher/assignment/batch", body.toString());
                    postResult(callback, r);
                } catch (Exception e) {
                    errorResult(callback, "布置失败: " + e.getMessage());
                }
            }
        });

    }

    /**
     * 更新练习计划进度：PUT /api/plans/{planId}/progress
     *
     * @param planId 计划ID
     * @param completedTimes 完成次数
     * @param callback 回调
     */
    public void updatePlanProgress(String token, int planId, int completedTimes,
                                    ApiCallback callback) {
        executor.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("token", token);
                body.put("completed_times", completedTimes);
                // The plan id goes into the path and the request uses PUT; the token travels in
                // the JSON body.
                JSONObject response = put("/api/plans/" + planId + "/progress", body.toString());
                postResult(callback, response);
            } catch (Exception e) {
                errorResult(callback, "更新进度失败");
            }
        });
    }

    /** GET /api/teacher/my_info?token= 个人信息 */
    public void teacherMyInfo(String token, ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Plain get with the token in the query; the reply is passed to the callback
                    // unparsed.
                    JSONObject r = get("/api/teacher/my_info?token=" + token);
                    postResult(callback, r);
                } catch (Exception e) {
                    errorResult(callback, "网络错误: " + e.getMessage());
                }
            }
        });

    }

    /** GET /api/teacher/class/{class_id}/students?token= 班级学生列表 */
    public void getClassStudents(String token, int classId, ApiCallback callback) {
        executor.execute(new Runnable() {
                    @Override
            public void run() {
                try {
                    // The class id is in the path: class 7 gives /api/teacher/class/7/students.
                    JSONObject r = get("/api/teacher/class/" + classId + "/students?token=" + token);
                    postResult(callback, r);
                } catch (Exception e) {
                    errorResult(callback, "网络错误: " + e.getMessage());
                }
            }
        });

    }

    /** GET /api/teacher/students?token= 老师可见学生列表 */
    public void getTeacherStudents(String token, ApiCallback callback) {
        executor.execute(new Runnable() {
                    @Override
            public void run() {
                try {
                    // Plain get; any failure gives the network-error prefix followed by the
                    // exception text.
                    JSONObject r = get("/api/teacher/students?token=" + token);
                    postResult(callback, r);
                } catch (Exception e) {
                    errorResult(callback, "网络错误: " + e.getMessage());
                }
            }
        });

    }

    /** POST /api/teacher/class/create 创建班级 */
    public void createClass(String token, String className, ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", token);
                    // The class name is sent under the key name.
                    body.put("name", className);
                    JSONObject r = post("/api/teacher/class/create", body.toString());
                    postResult(callback, r);
                } catch (Exception e) {
                    errorResult(callback, "网络错误: " + e.getMessage());
                }
            }
        });

    }

    /** POST /api/plans/create 创建练习计划 */
    public void createPlan(final String token, final String songName, final String bookSource,
                            final int page, final int bpm,
                            final int targetTimes, final String scheduleTime,
                            final String measureRange,
                            ApiCallback callback) {
        executor.execute(new Runnable() {
                    @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    // All fields are sent as given, and null strings are dropped from the body by
                    // put. batchAssign instead substitutes empty strings.
                    body.put("token", token);
                    body.put("song_name", songName);
                    body.put("book_source", bookSource);
                    body.put("page", page);
                    body.put("bpm", bpm);
                    body.put("target_times", targetTimes);
                    body.put("schedule_time", scheduleTime);
                    body.put("measure_range", measureRange);
                    JSONObject r = post("/api/plans/create", body.toString());
                    postResult(callback, r);
                } catch (Exception e) {
                    errorResult(callback, "创建计划失败: " + e.getMessage());
                }
            }
        });

    }

    /** POST /api/class/join 学生凭码入班，status 非 ok 时按失败回调 */
    public void joinClass(String token, String inviteCode, ApiCallback callback) {
        executor.execute(new Runnable() {
                    @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", token);
                    body.put("invite_code", inviteCode);
                    JSONObject r = post("/api/class/join", body.toString());
                    // A 2xx reply still counts as a failure unless its status equals ok exactly.
                    // In that case its detail, or the default join-failed text, becomes the error.
                    if ("ok".equals(r.optString("status", ""))) {
                        postResult(callback, r);
                    } else {
                        errorResult(callback, r.optString("detail", "加入失败"));
                    }
                } catch (Exception e) {
                    errorResult(callback, "网络错误: " + e.getMessage());
                }
            }
        });

    }

    /** GET /api/plans/list 计划列表 */
    public void getPlans(String token, ApiCallback callback) {
        executor.execute(new Runnable() {
                    @Override
            public void run() {
                try {
                    // Plain get with the token in the query; every failure yields one fixed
                    // message.
                    JSONObject r = get("/api/plans/list?token=" + token);
                    postResult(callback, r);
                } catch (Exception e) {
                    errorResult(callback, "获取计划失败");
                }
            }
        });

    }

    /** POST /api/plans/update 修改练习计划 */
    public void updatePlan(final String token, final int planId, final String songName,
                            final String bookSource, final int page, final int bpm,
                            final int targetTimes, final String scheduleTime, final String measureRange,
                            ApiCallback callback) {
        executor.execute(new Runnable() {
                    @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", token);
                    // The plan id is in the body here, while updatePlanProgress puts it in the
                    // path.
                    body.put("plan_id", planId);
                    body.put("song_name", songName);
                    body.put("book_source", bookSource);
                    body.put("page", page);
                    body.put("bpm", bpm);
                    body.put("target_times", targetTimes);
                    body.put("schedule_time", scheduleTime);
                    body.put("measure_range", measureRange);
                    JSONObject r = post("/api/plans/update", body.toString());
                    postResult(callback, r);
                } catch (Exception e) {
                    errorResult(callback, "更新失败: " + e.getMessage());
                }
            }
        });

    }

    /** POST /api/plans/delete 删除练习计划 */
    public void deletePlan(String token, int planId, ApiCallback callback) {
        executor.execute(new Runnable() {
                    @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", token);
                    body.put("plan_id", planId);
                    // The plan id is sent in the JSON body with the token, as updatePlan does.
                    JSONObject r = post("/api/plans/delete", body.toString());
                    postResult(callback, r);
                } catch (Exception e) {
                    errorResult(callback, "删除失败: " + e.getMessage());
                }
            }
        });

    }

    /** POST /api/teacher/student/add：老师凭用户名加一个学生 */
    public void addStudentByUsername(String token, String username, ApiCallback callback) {
        executor.execute(new Runnable() {
                    @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", token);
                    body.put("username", username);
                    // The student is named by username, while addStudentToClass takes a numeric
                    // id.
                    JSONObject r = post("/api/teacher/student/add", body.toString());
                    postResult(callback, r);
                } catch (Exception e) {
                    errorResult(callback, "添加失败: " + e.getMessage());
                }
            }
        });

    }

    /** POST /api/teacher/student/add_to_class：老师把已有的学生加进某班级 */
    public void addStudentToClass(String token, int classId, int studentId, ApiCallback callback) {
        executor.execute(new Runnable() {
                    @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", token);
                    body.put("class_id", classId);
                    body.put("student_id", studentId);
                    // Both ids go in the body; the reply is passed on unchanged.
                    JSONObject r = post("/api/teacher/student/add_to_class", body.toString());
                    postResult(callback, r);
                } catch (Exception e) {
                    errorResult(callback, "加入班级失败: " + e.getMessage());
                }
            }
        });

    }

    /** POST /api/parent/bind_code_for_student：为学生生成绑定码 */
    public void parentBindCodeForStudent(String token, int studentId, ApiCallback callback) {
        executor.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("token", token);
                body.put("student_id", studentId);
                // Uses post, so a server detail appears after the generation-failed prefix.
                JSONObject r = post("/api/parent/bind_code_for_student", body.toString());
                postResult(callback, r);
            } catch (Exception e) {
                errorResult(callback, "生成失败: " + e.getMessage());
            }
        });
    }

    /** 学生录音分析：multipart POST /api/audio/analyze_user，附带 ref_bpm / ref_time_sig */
    public void analyzeUserAudio(final String token, final String wavPath,
            final int refBpm, final int refTimeSig, final ApiUserAudioCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(wavPath);
                    String boundary = "Boundary-" + System.currentTimeMillis();
                    HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/api/audio/analyze_user")
                            .openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(30000);
                    // These are the same timeouts as uploadRecordingForAnalysis: 30 seconds to
                    // connect and 180 seconds for the reply.
                    conn.setReadTimeout(180000);

                    OutputStream os = conn.getOutputStream();
                    // writeAnalyzeForm writes every part and the closing delimiter. Closing the
                    // stream afterwards finishes the request body.
                    writeAnalyzeForm(os, boundary, token, refBpm, refTimeSig, file);
                    os.close();

                    int code = conn.getResponseCode();
                    // readBody chooses the input or error stream by status, as the inline uploads
                    // do.
                    String text = readBody(conn, code);
                    if (code >= 400) {
                        // A non-JSON error body throws here and ends in the catch below.
                        final String detail = new JSONObject(text).optString("detail", "分析失败");
                        mainHandler.post(() -> callback.onError(detail));
                        return;
                    }
                    JSONObject resp = new JSONObject(text);
                    final JSONArray notes = resp.optJSONArray("notes");
                    final JSONArray rhythm = resp.optJSONArray("rhythm");
                    final int bpm = resp.optInt("bpm", 0);
                    // A missing notes or rhythm array becomes an empty array, so a 2xx reply
                    // without them still counts as success, unlike in uploadRecordingForAnalysis.
                    mainHandler.post(() -> callback.onSuccess(notes == null ? new JSONArray() : notes,
                            rhythm == null ? new JSONArray() : rhythm, bpm));
                } catch (Exception e) {
                    final String msg = "分析失败: " + e.getMessage();
                    mainHandler.post(() -> callback.onError(msg));
                }
            }
        });

    }

    /** 默认 bpm=60, time_sig=4 */
    public void analyzeUserAudio(String token, String path, ApiUserAudioCallback callback) {
        // Delegates with reference bpm 60 and time signature 4.
        analyzeUserAudio(token, path, 60, 4, callback);
    }

    /** 免检比谱专用上传：multipart POST /api/audio/analyze_user，成功回调服务端返回的 JSON */
    public void analyzeUserAudioFree(final String token, final String wavPath,
            final int refBpm, final int refTimeSig, final ApiFreeAnalysisCallback callback) {
        executor.execute(() -> {
            try {
                File file = new File(wavPath);
                String boundary = "Boundary-" + System.currentTimeMillis();
                HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/api/audio/analyze_user")
                        .openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                conn.setDoOutput(true);
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(180000);

                OutputStream os = conn.getOutputStream();
                writeAnalyzeForm(os, boundary, token, refBpm, refTimeSig, file);
                os.close();

                int code = conn.getResponseCode();
                String text = readBody(conn, code);
                if (code >= 400) {
                    final String detail = new JSONObject(text).optString("detail", "分析失败");
                    mainHandler.post(() -> callback.onError(detail));
                } else {
                    final JSONObject resp = new JSONObject(text);
                    // The full parsed reply goes to onSuccess with no field checks. The form and
                    // endpoint are the same as in analyzeUserAudio.
                    mainHandler.post(() -> callback.onSuccess(resp));
                }
            } catch (Exception e) {
                final String msg = "分析失败: " + e.getMessage();
                mainHandler.post(() -> callback.onError(msg));
            }
        });
    }

    /** GET /api/audio/my-library?token= 我的音频库 */
    public void getMyAudioLibrary(String token, ApiCallback callback) {
        executor.execute(new Runnable() {
                    @Override
            public void run() {
                try {
                    // Plain get with the token in the query, not encoded as in getMyAudio;
                    // failures carry the exception text.
                    JSONObject r = get("/api/audio/my-library?token=" + token);
                    postResult(callback, r);
                } catch (Exception e) {
                    errorResult(callback, "网络错误: " + e.getMessage());
                }
            }
        });

    }

    /** 写出 analyze_user 的 multipart 表单：token、ref_bpm、ref_time_sig、file 及结尾分隔线 */
    private static void writeAnalyzeForm(OutputStream os, String boundary, String token, int refBpm,
            int refTimeSig, File file) throws Exception {
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // Part order: token, ref_bpm, ref_time_sig, then the file labelled audio/wav. The integers
        // are written in decimal, so 60 becomes "60". The stream is left open for the caller to
        // close.
        os.write((twoHyphens + boundary + lineEnd
                + "Content-Disposition: form-data; name=\"token\"" + lineEnd + lineEnd
                + token + lineEnd).getBytes("UTF-8"));
        os.write((twoHyphens + boundary + lineEnd
                + "Content-Disposition: form-data; name=\"ref_bpm\"" + lineEnd + lineEnd
                + refBpm + lineEnd).getBytes("UTF-8"));
        os.write((twoHyphens + boundary + lineEnd
                + "Content-Disposition: form-data; name=\"ref_time_sig\"" + lineEnd + lineEnd
                + refTimeSig + lineEnd).getBytes("UTF-8"));
        os.write((twoHyphens + boundary + lineEnd
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + lineEnd
                + "Content-Type: audio/wav" + lineEnd + lineEnd).getBytes("UTF-8"));
        FileInputStream fis = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int len;
            // The file is copied in 8 KB chunks until read stops returning a positive count.
            while ((len = fis.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        } finally {
            fis.close();
        }
        // The closing delimiter must come last; the caller closes the stream only after this
        // method returns.
        os.write((lineEnd + twoHyphens + boundary + twoHyphens + lineEnd).getBytes("UTF-8"));
    }

    /** 2xx 读正文，否则读错误流；按行拼接 */
    private static String readBody(HttpURLConnection conn, int code) throws Exception {
        // Lines are joined without separators, so line breaks in the reply are dropped. For JSON
        // this changes nothing, since its tokens are already separated by punctuation.
        BufferedReader br = (code >= 200 && code < 300)
                ? new BufferedReader(new InputStreamReader(conn.getInputStream()))
                : new BufferedReader(new InputStreamReader(conn.getErrorStream()));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) sb.append(line);
        br.close();
        return sb.toString();
    }

    /**
     * Plain GET with 10-second connect and read timeouts and no extra headers. The path must
     * already contain any query string.
     */
    private JSONObject get(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path)
                .openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        return readResponse(conn);
    }

    /**
     * Same as get, plus a Bearer header when the token is non-empty.
     */
    private JSONObject getWithAuth(String path, String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path)
                .openConnection();
        conn.setRequestMethod("GET");
        // Headers must be set before the connection opens, which readResponse triggers through
        // getResponseCode.
        applyAuth(conn, token);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        return readResponse(conn);
    }

    /**
     * Sends the JSON text as UTF-8 with no Authorization header, so any token must be inside the
     * body.
     */
    private JSONObject post(String path, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path)
                .openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setDoOutput(true);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // getOutputStream opens the connection, which is why the method and headers are set before
        // it.
        OutputStream os = conn.getOutputStream();
        os.write(json.getBytes("UTF-8"));
        os.close();
        return readResponse(conn);
    }

    /** POST 并把 HTTP 状态码写入 codeHolder[0]（可为 null）；带 Bearer 鉴权 */
    private JSONObject postWithCode(String path, String json, int[] codeHolder, String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path)
                .openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        // The Bearer header is added before getOutputStream, while the connection can still take
        // request properties.
        applyAuth(conn, token);
        conn.setDoOutput(true);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        OutputStream os = conn.getOutputStream();
        os.write(json.getBytes("UTF-8"));
        os.close();
        int code = conn.getResponseCode();
        // The status is recorded before the body is read, so the caller still knows it when this
        // method throws below.
        if (codeHolder != null && codeHolder.length > 0) {
            codeHolder[0] = code;
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(code >= 200 && code < 300
                ? conn.getInputStream() : conn.getErrorStream()));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        // 响应体不是 JSON 时保持为 null
        JSONObject result = null;
        try {
            result = new JSONObject(sb.toString());
        } catch (Exception ignored) {}
        // Trace: a 404 with a non-JSON body throws "HTTP 404". A 404 with {"detail":"x"} throws
        // "x".
        if (code >= 400) {
            String message = result != null ? result.optString("detail", "请求失败")
                    : "HTTP " + code;
            throw new Exception(message);
        }
        // A 2xx reply with an empty or non-JSON body returns an empty object, so callers never
        // receive null.
        return result == null ? new JSONObject() : result;
    }

    /**
     * Same as post but with method PUT.
     */
    private JSONObject put(String path, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path)
                .openConnection();
        conn.setRequestMethod("PUT");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setDoOutput(true);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        OutputStream os = conn.getOutputStream();
        os.write(json.getBytes("UTF-8"));
        os.close();
        return readResponse(conn);
    }

    /**
     * Adds "Authorization: Bearer <token>" only for a non-empty token. Any exception from
     * setRequestProperty is swallowed, and the request then goes out without the header.
     */
    private void applyAuth(HttpURLConnection conn, String token) {
        try {
            if (token != null && !token.isEmpty()) {
                conn.setRequestProperty("Authorization", "Bearer ".concat(token));
            }
        } catch (Exception ignored) {}
    }

    /** 读响应 JSON；HTTP >= 400 时以 detail 抛异常 */
    private JSONObject readResponse(HttpURLConnection conn) throws Exception {
        // getResponseCode sends the request if it has not been sent yet, and blocks until the
        // status line arrives.
        int code = conn.getResponseCode();
        BufferedReader br;
        if (code >= 200 && code < 300) {
            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        } else {
            br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
        }
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        // Unlike postWithCode, the body must be JSON for every status. An empty or non-JSON reply
        // throws JSONException, which callers report as a failure.
        JSONObject result = new JSONObject(sb.toString());
        if (code >= 400) {
            // Error replies become an exception whose message is detail, or a generic
            // request-failed text; the callers' catch blocks turn it into onError.
            String message = result.optString("detail", "请求失败");
            throw new Exception(message);
        }
        return result;
    }

    private void postResult(ApiCallback callback, JSONObject response) {
        // Posting to mainHandler makes onSuccess run on the main thread, while the worker thread
        // returns at once.
        mainHandler.post(() -> callback.onSuccess(response));
    }

    private void errorResult(ApiCallback callback, String message) {
        // onError also runs on the main thread, so callers can update the UI directly from it.
        mainHandler.post(() -> callback.onError(message));
    }

    /** 日志里只留码的前 6 位 */
    private static String maskCode(String code) {
        // Trace: "ABCDEFGH" gives "ABCDEF***". A code of six characters or fewer, or null, gives
        // only "***", so short codes are not shown at all.
        if (code != null && code.length() > 6) {
            return code.substring(0, 6) + "***";
        }
        return "***";
    }

    /** 由上报字段生成稳定的记录 id：MD5 前 8 字节的十六进制，失败时退回时间戳 */
    private static String buildFallbackRecordId(float score, float pitchScore, float rhythmScore,
            float stabilityScore, int durationSeconds, int barCount, String keySignature, int bpm,
            String detailsJson, JSONObject project) {
        try {
            // The key is the fields joined by '|', for example "85.5|80.0|90.0|70.0|120|16|C|90"
            // before the optional parts are added.
            StringBuilder sb = new StringBuilder();
            sb.append(score);
            sb.append('|');
            sb.append(pitchScore);
            sb.append('|');
            sb.append(rhythmScore);
            sb.append('|');
            sb.append(stabilityScore);
            sb.append('|');
            sb.append(durationSeconds);
            sb.append('|');
            sb.append(barCount);
            sb.append('|');
            sb.append(keySignature);
            sb.append('|');
            sb.append(bpm);
            if (detailsJson != null) {
                sb.append('|');
                // Only the length and String.hashCode of detailsJson enter the key. A
                // 120-character details string adds "|120:" followed by its hash.
                sb.append(detailsJson.length());
                sb.append(':');
                sb.append(detailsJson.hashCode());
            }
            // Only song_id, song_ref and started_at from project enter the key, each as an empty
            // string when missing.
            if (project != null) {
                sb.append('|');
                sb.append(project.optString("song_id", ""));
                sb.append('|');
                sb.append(project.optString("song_ref", ""));
                sb.append('|');
                sb.append(project.optString("started_at", ""));
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            // The first 8 of MD5's 16 bytes give 16 hex characters. %02x on a Byte prints a
            // negative value in its unsigned two-digit form, so each byte adds exactly two
            // characters.
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", Byte.valueOf(digest[i])));
            }
            // The result is "dev-" followed by 16 lowercase hex digits, the same for identical
            // inputs.
            return "dev-" + hex;
        } catch (Exception e) {
            // This fallback is based on the current time, so it differs between retries of the
            // same result.
            return "dev-t" + System.currentTimeMillis();
        }
    }

    /** 把网络异常转成给用户看的提示 */
    private static String 人话网络错误(Exception e) {
        // Unknown host, refused connection, timeout, or a message containing "Failed to connect"
        // skip this block and map to the cannot-reach-server text below.
        if (!(e instanceof UnknownHostException) && !(e instanceof ConnectException)
                && !(e instanceof SocketTimeoutException)
                && (e.getMessage() == null || !e.getMessage().contains("Failed to connect"))) {
            String message = e.getMessage();
            if (message != null && !message.isEmpty()) {
                if (!message.startsWith("HTTP ") && !message.contains("Unable to resolve host")) {
                    // A message with at least one CJK ideograph in U+4E00 to U+9FA5 is shown
                    // unchanged. Such a message can be a server detail passed through readResponse
                    // or its Chinese default.
                    if (message.matches(".*[\\u4e00-\\u9fa5].*")) {
                        return message;
                    }
                    // English or other system messages, such as JSON parse errors, are hidden
                    // behind a generic retry text.
                    return "网络异常，稍后重试";
                }
                // Messages that begin with "HTTP " or name an unresolved host are shown as
                // connection failures.
                return "连不上服务器，检查网络后重试";
            }
            return "网络异常，稍后重试";
        }
        // This is the text for the connection-type exceptions and "Failed to connect" messages
        // filtered out by the first check.
        return "连不上服务器，检查网络后重试";
    }

}
