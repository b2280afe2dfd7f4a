/*
 * Runs the photo score-recognition HTTP calls: shared-library page lookup, photo upload for
 * recognition, page publish and quota query. Each public entry point reads the server base URL and
 * login token on the caller's thread, then hands the blocking IO to a shared three-thread pool.
 * Workers build requests through PhotoOcrContract, open connections via open, read the body with
 * readBody and turn errors into text with detailOf. Every outcome, including immediate misses and
 * exceptions, is posted to the main-thread Handler, so callbacks always arrive asynchronously on
 * the main thread. Each call delivers one terminal callback; recognize may also send progress
 * updates before it.
 */
package com.alsanex.photo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alsanex.RunLog;
import com.alsanex.UserManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拍照识谱 OCR 网络层。
 *
 * <ol>
 *   <li><code>GET  /api/score/page</code> 先查共享曲库，命中就直接给出曲子；</li>
 *   <li><code>POST /api/score/recognize</code> 上传照片识别；</li>
 *   <li><code>POST /api/score/page/publish</code> 用户点「发布」时调用，发布这一页；</li>
 *   <li><code>GET  /api/score/quota</code> 查询识别额度。</li>
 * </ol>
 *
 * <p>全部 HTTP 走 JDK {@link HttpURLConnection}。
 *
 * <p><b>线程模型</b>：网络 IO 在内部线程池执行，结果经 {@link Handler} 切回主线程回调。
 *
 * <p>查询串、分段正文和发布 JSON 由 {@link PhotoOcrContract} 构造，本类只做 IO 编排。
 *
 * @see PhotoVerdict 识别接口响应字段到三态判定的解析
 */
public final class PhotoOcrApi {

    /** 连接 / 读取超时（毫秒）。 */
    private static final int CONNECT_TIMEOUT_MS = 15_000;
    /**
     * A read that blocks longer than this throws a socket timeout, which each worker's catch block
     * reports as a failure (retryable for publish, quota and recognize).
     */
    private static final int READ_TIMEOUT_MS = 120_000;

    /**
     * One fixed pool serves all four request kinds; when three requests are already running, a
     * fourth waits in the queue until a thread frees.
     */
    private static final ExecutorService EXEC = Executors.newFixedThreadPool(3);
    /**
     * All callbacks go through this main-looper Handler, so they run on the UI thread in the order
     * the workers posted them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Only the static entry points are used; no instance is ever created.
     */
    private PhotoOcrApi() {
    }

    /** 一次识别请求的结果（主线程回调）。 */
    public static final class RecognizeResult {
        /** 识别出的 MusicXML。 */
        public String musicxml = "";
        /** 服务端质量报告 JSON（无报告时为 {}）。 */
        public String qualityJson = "{}";
        /** 服务端置信度；未返回时为 -1。 */
        public float confidence = -1f;
        /** 可疑小节编号（只收正数），服务端无则空。 */
        public List<Integer> suspectMeasures = new ArrayList<>();
        /** 服务端质量警告文本（可空）。 */
        public List<String> qualityWarnings = new ArrayList<>();
        /** true = 服务端命中缓存。 */
        public boolean fromCache = false;
        /** 识别后剩余额度；-1 = 服务端未返回。 */
        public int quotaLeft = -1;
        /** 响应中的页指纹；未返回时为空。 */
        public String pageFp = "";
        /** 服务端给的「可重试」标记。 */
        public boolean retryable = false;
        /** 三态判定，由 {@link PhotoVerdict} 从响应解析。 */
        public PhotoVerdict.Info verdictInfo = new PhotoVerdict.Info();
    }

    /** 识别接口回调（主线程回调）。 */
    public interface RecognizeCb {
        /**
         * Fields absent from the response keep the defaults set in RecognizeResult, such as -1
         * confidence or an empty suspect list.
         */
        void ok(RecognizeResult result);

        /** @param retryable true = 可重试。*/
        void fail(String message, boolean retryable, int httpCode);

        /** 识别额度不足（HTTP 402）：免费剩余 {@code freeLeft} / 付费剩余 {@code paidLeft}。 */
        void quotaInsufficient(int freeLeft, int paidLeft, String serverMessage);

        /** 服务端未开放该功能（HTTP 503 或提示未开放 / 未启用）。 */
        void featureDisabled(String message);

        /** 进度：tag 文案如"上传中"/"识别中"，pct 0~100，按本地阶段推进。 */
        void progress(int pct, String tag);
    }

    /** 页查询回调（主线程回调）——共享曲库那条热路径。 */
    public interface PageCb {
        /**
         * Only called when the response carries a non-empty musicxml.
         */
        void ok(PageResult page);

        /** 共享曲库没有这一页（403/404、musicxml 为空或未给页指纹）。 */
        void miss();

        /**
         * Used for non-2xx codes other than 403/404 and for exceptions; the message is the server
         * detail, a fallback text or the exception text.
         */
        void fail(String message);
    }

    /** 页查询命中的曲目信息。 */
    public static final class PageResult {
        /**
         * Always non-empty when delivered through PageCb.ok, since an empty value is routed to
         * miss instead.
         */
        public String musicxml = "";
        public String title = "";
        /**
         * Taken from the response as is; empty when the server sends no scope.
         */
        public String scope = "";
        /**
         * Falls back to the fingerprint that was requested when the response has no page_fp.
         */
        public String pageFp = "";
        /** 已验证。 */
        public boolean verified = false;
        /** 公共领域。 */
        public boolean publicDomain = false;
    }

    /** 发布回调（主线程回调）。 */
    public interface PublishCb {
        /** @param scope 发布后生效的 scope。 */
        void ok(String scope, String message);

        /**
         * retryable is true for exceptions and for status codes of 500 and above.
         */
        void fail(String message, boolean retryable);
    }

    /**
     * 查某页是否已在共享曲库——热路径第一步。
     *
     * @param pageFp 页指纹；为空时直接回调 miss
     */
    public static void getPage(final Context context, final String pageFp, final PageCb cb) {
        // Base URL and token are read here on the calling thread, before the worker runs, so the
        // worker never touches UserManager.
        final String base = baseUrl(context);
        final String token = token(context);
        if (pageFp == null || pageFp.isEmpty()) {
            // The miss is posted rather than called directly, so even this early exit reaches the
            // callback asynchronously on the main thread.
            MAIN.post(cb::miss);
            return;
        }
        EXEC.execute(() -> fetchPage(base, pageFp, token, cb));
    }

    /**
     * 发布一页——在预览页点「发布」触发。
     *
     * @param pageFp       要发布的这一页指纹
     * @param title        显示歌名
     * @param musicxml     MusicXML
     * @param scope        请求的 scope
     * @param publicDomain 是否公共领域
     * @param pageIndex    页序号
     * @param source       来源
     */
    public static void publish(final Context context, final String pageFp, final String title,
                               final String musicxml, final String scope, final boolean verified,
                               final boolean publicDomain, final int pageIndex, final String source,
                               final PublishCb cb) {
        final String base = baseUrl(context);
        final String token = token(context);
        EXEC.execute(() -> {
            HttpURLConnection conn = null;
            try {
                // The JSON body is built on the worker thread; any exception from the builder
                // lands in the catch below and is reported as a retryable failure.
                String body = PhotoOcrContract.buildPublishJson(pageFp, title, musicxml, scope, verified, publicDomain, pageIndex, source);
                conn = open(base + "/api/score/page/publish", "POST", token);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setDoOutput(true);
                // The length must be the UTF-8 byte count, not the character count: a title
                // character such as 曲 is one char but three bytes, and a declared length that does
                // not match the bytes written makes the write fail.
                conn.setFixedLengthStreamingMode(body.getBytes("UTF-8").length);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes("UTF-8"));
                    os.flush();
                }
                int code = conn.getResponseCode();
                String resp = readBody(conn, code);
                final String detail = detailOf(resp, code);
                if (code >= 200 && code < 300) {
                    // 生效 scope：响应里有就用响应的，否则用 enforceScope 的结果
                    String realScope = PhotoOcrContract.enforceScope(scope, publicDomain);
                    // The server's reply wins. scope is looked up in a nested "page" object if
                    // present, otherwise in the root. An unparsable body or an empty scope keeps
                    // the locally enforced value.
                    try {
                        JSONObject j = new JSONObject(resp);
                        JSONObject page = j.optJSONObject("page");
                        String s = (page != null ? page : j).optString("scope", "");
                        if (!s.isEmpty()) realScope = s;
                    } catch (Exception ignored) {
                    }
                    final String fScope = realScope;
                    RunLog.get().chain("D", "拍照识谱-发布成功", "HTTP " + code + " scope=" + fScope
                            + " page_fp=" + shortFp(pageFp) + " musicxml字节=" + (musicxml == null ? 0 : musicxml.length()));
                    MAIN.post(() -> cb.ok(fScope, detail));
                } else {
                    // Only 5xx (or 0) counts as retryable here; 4xx failures such as validation
                    // errors are reported as final.
                    boolean retry = code == 0 || code >= 500;
                    RunLog.get().chain("D", "拍照识谱-发布失败", "HTTP " + code + " " + detail);
                    MAIN.post(() -> cb.fail(detail, retry));
                }
            } catch (Exception e) {
                if (conn != null) conn.disconnect();
                // Some exceptions have a null message, so the class name is used to keep the error
                // text readable.
                String err = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                RunLog.get().chain("D", "拍照识谱-发布异常", err);
                final String finalErr = err;
                MAIN.post(() -> cb.fail("发布失败：" + finalErr, true));
            }
        });
    }

    /** {@link #publish} 的简化入口：页序号 0，来源 photo。 */
    public static void publish(final Context context, final String pageFp, final String title,
                               final String musicxml, final String scope, final boolean verified,
                               final boolean publicDomain, final PublishCb cb) {
        // Fills in page index 0 and source "photo" and forwards every other argument unchanged.
        publish(context, pageFp, title, musicxml, scope, verified, publicDomain, 0, "photo", cb);
    }

    /**
     * 查询识别额度（免费剩余 / 付费剩余）。
     */
    public static void getQuota(final Context context, final QuotaCb cb) {
        final String base = baseUrl(context);
        final String token = token(context);
        // Same pattern as getPage: settings are read on the caller's thread and the request runs
        // on the pool.
        EXEC.execute(() -> fetchQuota(base, token, cb));
    }

    /** {@link #getQuota} 回调。 */
    public interface QuotaCb {
        void ok(int freeLeft, int paidLeft);

        void fail(String message, boolean retryable);
    }

    private static void fetchQuota(String base, String token, QuotaCb cb) {
        try {
            HttpURLConnection conn = open(base + "/api/score/quota" + PhotoOcrContract.buildQuotaQuery(), "GET", token);
            int code = conn.getResponseCode();
            String resp = readBody(conn, code);
            if (code >= 200 && code < 300) {
                JSONObject j = new JSONObject(resp);
                // Missing counters read as 0, so a 2xx body without these fields reports zero free
                // and zero paid quota.
                int free = j.optInt("free_left", 0);
                int paid = j.optInt("paid_left", 0);
                RunLog.get().chain("D", "拍照识谱-额度", "HTTP " + code + " free=" + free + " paid=" + paid);
                MAIN.post(() -> cb.ok(free, paid));
            } else {
                String detail = detailOf(resp, code);
                RunLog.get().chain("D", "拍照识谱-额度失败", "HTTP " + code + " " + detail);
                // As with publish, only 5xx (or 0) is retryable; exceptions below are always
                // reported as retryable.
                boolean retry = code == 0 || code >= 500;
                MAIN.post(() -> cb.fail(detail, retry));
            }
        } catch (Exception e) {
            RunLog.get().chain("D", "拍照识谱-额度异常", String.valueOf(e.getMessage()));
            MAIN.post(() -> cb.fail("查询识别额度失败：" + e.getMessage(), true));
        }
    }

    /**
     * 识别一页拍照。
     *
     * @param imageJpeg 单页 JPEG
     * @param imageFp   原图字节指纹
     * @param pageFp    页指纹（可为空）
     * @param title     显示歌名
     */
    public static void recognize(final Context context, final byte[] imageJpeg,
                                 final String imageFp, final String pageFp, final String title,
                                 final RecognizeCb cb) {
        final String base = baseUrl(context);
        final String token = token(context);
        // uploadImage takes its arguments in a different order (fingerprints first, then image,
        // callback, base and token), so they are rearranged here.
        EXEC.execute(() -> uploadImage(imageFp, pageFp, title, imageJpeg, cb, base, token));
    }

    /** 服务器基址（取不到为空串）。 */
    private static String baseUrl(Context context) {
        // Any failure yields an empty base, which makes request URLs relative, for example
        // "/api/score/quota…"; new URL then throws, and the worker's catch reports that as a
        // failure.
        try {
            String base = UserManager.getInstance(context).getServerUrl();
            return base == null ? "" : base;
        } catch (Exception e) {
            return "";
        }
    }

    /** 取登录 token（未登录为空串）。 */
    private static String token(Context context) {
        try {
            // An empty token means open sends no Authorization header.
            String t = UserManager.getInstance(context).getToken();
            return t == null ? "" : t;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only configures the connection; nothing goes over the network until getOutputStream or
     * getResponseCode is called.
     */
    private static HttpURLConnection open(String urlStr, String method, String token) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        conn.setRequestProperty("Accept", "application/json");
        if (token != null && !token.isEmpty()) {
            conn.setRequestProperty("Authorization", "Bearer " + token);
        }
        return conn;
    }

    private static void fetchPage(String base, String pageFp, String token, PageCb cb) {
        try {
            HttpURLConnection conn = open(base + "/api/score/page" + PhotoOcrContract.buildPageQuery(pageFp), "GET", token);
            int code = conn.getResponseCode();
            String resp = readBody(conn, code);
            // Checked before the generic non-2xx branch so that "forbidden" and "not found" count
            // as a library miss, not an error.
            if (code == 404 || code == 403) {
                // 无权限或没有这一页 ⇒ 视为未命中
                RunLog.get().chain("D", "拍照识谱-共享库", "HTTP " + code + "（无权限/没有这一页）");
                MAIN.post(cb::miss);
                return;
            }
            if (code < 200 || code >= 300) {
                String detail = detailOf(resp, code);
                RunLog.get().chain("D", "拍照识谱-共享库失败", "HTTP " + code + " " + detail);
                MAIN.post(() -> cb.fail(detail));
                return;
            }
            JSONObject root = new JSONObject(resp);
            // The server may wrap the page in a "page" object or return its fields at the top
            // level; both layouts are read the same way.
            JSONObject page = root.optJSONObject("page");
            if (page == null) page = root;
            PageResult out = new PageResult();
            out.musicxml = page.optString("musicxml", "");
            out.title = page.optString("title", "");
            out.scope = page.optString("scope", "");
            // Accepts either integer 1 or boolean true. optInt falls back to 0 for a boolean, so
            // optBoolean handles that form.
            out.verified = page.optInt("verified", 0) == 1 || page.optBoolean("verified", false);
            // Only the integer 1 counts as public domain here.
            out.publicDomain = page.optInt("public_domain", 0) == 1;
            out.pageFp = page.optString("page_fp", pageFp);
            // A 2xx reply with no score is treated like a miss, so the caller goes on to the
            // recognition upload.
            if (out.musicxml.isEmpty()) {
                // 命中但无有效谱 = 视为未命中
                RunLog.get().chain("D", "拍照识谱-共享库", "HTTP 200 但 musicxml 为空 ⇒ 视为未命中");
                MAIN.post(cb::miss);
                return;
            }
            RunLog.get().chain("D", "拍照识谱-共享库命中",
                    "page_fp=" + shortFp(pageFp) + " scope=" + out.scope
                            + " 公共领域=" + out.publicDomain + " musicxml字节=" + out.musicxml.length());
            MAIN.post(() -> cb.ok(out));
        } catch (Exception e) {
            String msg = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            RunLog.get().chain("D", "拍照识谱-共享库异常", msg);
            MAIN.post(() -> cb.fail("查询共享曲库失败：" + msg));
        }
    }

    /** 读响应体（2xx 走 input，错误走 error）；空体返回空串。 */
    private static String readBody(HttpURLConnection conn, int code) {
        try {
            // Success bodies come from the input stream and error bodies from the error stream;
            // getErrorStream may return null, which becomes "".
            InputStream is = (code >= 200 && code < 300)
                    ? conn.getInputStream() : conn.getErrorStream();
            if (is == null) return "";
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
                StringBuilder sb = new StringBuilder();
                String ln;
                while ((ln = br.readLine()) != null) sb.append(ln).append("\n");
                return sb.toString();
            }
        } catch (Exception e) {
            // Any read failure becomes "", which leaves detailOf to fall back to its status-code
            // messages.
            return "";
        }
    }

    /** 从错误响应 JSON 取 detail/message；取不到按状态码给兜底提示。 */
    private static String detailOf(String resp, int code) {
        try {
            // detail is preferred over message. For example, a 402 with body {"message":"x"}
            // returns "x", while a 402 with an empty or non-JSON body returns the quota text
            // below.
            if (resp != null && !resp.trim().isEmpty()) {
                JSONObject j = new JSONObject(resp);
                String d = j.optString("detail", "");
                if (!d.isEmpty()) return d;
                String m = j.optString("message", "");
                if (!m.isEmpty()) return m;
            }
        } catch (Exception ignored) {
        }
        if (code == 402) return "识别额度不足，无法开始识别。";
        if (code == 503) return "拍照识谱功能暂未开放（服务端已关闭该功能）";
        // Because this string is never empty, uploadImage's featureDisabled fallback only applies
        // when the server itself sends blank text.
        if (code == 401 || code == 403) return "登录状态已失效，请重新登录后再试";
        if (code == 0) return "网络不可用，请检查网络后重试";
        return "服务器返回 HTTP " + code;
    }

    /** 日志用的短指纹：取前 12 位，空为 "-"。 */
    private static String shortFp(String fp) {
        if (fp == null || fp.isEmpty()) return "-";
        // For example, "abcdef0123456789" is logged as "abcdef012345"; values of 12 characters or
        // fewer are logged whole.
        return fp.length() > 12 ? fp.substring(0, 12) : fp;
    }

    /**
     * 发 /api/score/recognize——照片以 multipart 上传，正文由 {@link PhotoOcrContract} 构造。
     *
     * @param imgFp      原图字节指纹
     * @param pageFp     页指纹（可为空）
     * @param title      显示歌名
     * @param imageBytes 单页 JPEG
     */
    private static void uploadImage(String imgFp, String pageFp, String title, byte[] imageBytes, RecognizeCb cb, String base, String token) {
        HttpURLConnection conn = null;
        try {
            // The same boundary string goes into the multipart body and the Content-Type header;
            // the server can only split the parts if the two match.
            String boundary = "----LianbanPro90" + System.currentTimeMillis();
            byte[] body = PhotoOcrContract.buildRecognizeMultipart(boundary, imgFp, pageFp, title, "sheet.jpg", imageBytes);
            // Progress is staged locally: 30 before the upload starts and 70 once the body is
            // written. No 100 is sent; ok or a failure callback ends the sequence.
            MAIN.post(() -> cb.progress(30, "上传中"));
            RunLog.get().chain("D", "拍照识谱-上传", "img_fp=" + shortFp(imgFp) + " page_fp=" + ((pageFp == null || pageFp.isEmpty()) ? "-" : shortFp(pageFp))
                    + " 字节=" + (imageBytes == null ? 0 : imageBytes.length) + "B 非缓存=" + (pageFp == null || pageFp.isEmpty()));
            conn = open(base + "/api/score/recognize", "POST", token);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setDoOutput(true);
            // The declared length is the exact byte count of the prebuilt body, so the body is
            // sent without chunking.
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body);
                os.flush();
            }
            MAIN.post(() -> cb.progress(70, "识别中"));

            int code = conn.getResponseCode();
            String resp = readBody(conn, code);
            if (code >= 200 && code < 300) {
                RecognizeResult out = parseRecognize(resp);
                RunLog.get().chain("D", "拍照识谱-识别返回", "HTTP " + code + " from_cache=" + out.fromCache
                        + " quota_left=" + out.quotaLeft + " page_fp=" + shortFp(out.pageFp)
                        + " 可疑小节=" + out.suspectMeasures.size()
                        + " musicxml字节=" + (out.musicxml == null ? 0 : out.musicxml.length()));
                MAIN.post(() -> cb.ok(out));
            } else {
                final String detail = detailOf(resp, code);
                // Checked before the 402 branch, so a 402 whose detail contains 未开放 or 未启用 goes to
                // featureDisabled rather than quotaInsufficient.
                if (code == 503 || detail.indexOf("未开放") >= 0 || detail.indexOf("未启用") >= 0) {
                    // 功能未开放
                    RunLog.get().chain("D", "拍照识谱-功能未开放", "HTTP " + code + " " + detail);
                    final String featMsg = (detail == null || detail.trim().isEmpty()) ? "拍照识谱功能暂未开放（服务端已关闭）" : detail;
                    MAIN.post(() -> cb.featureDisabled(featMsg));
                } else if (code == 402) {
                    // 额度不足：免费、付费都为 0 时改读 quota_left
                    int free = 0, paid = 0;
                    try {
                        JSONObject j = new JSONObject(resp);
                        free = j.optInt("free_left", 0);
                        paid = j.optInt("paid_left", 0);
                        if (free == 0 && paid == 0) paid = j.optInt("quota_left", 0);
                    } catch (Exception ignored) {
                    }
                    RunLog.get().chain("D", "拍照识谱-额度不足", "HTTP 402 " + detail);
                    final int fFree = free, fPaid = paid; final String fDetail = detail;
                    MAIN.post(() -> cb.quotaInsufficient(fFree, fPaid, fDetail));
                } else {
                    // 0、5xx、408、429 默认可重试；响应体带 retryable 时以它为准
                    boolean retryable = (code == 0 || code >= 500 || code == 408 || code == 429);
                    try {
                        JSONObject j = new JSONObject(resp);
                        if (j.has("retryable")) retryable = j.optBoolean("retryable", retryable);
                    } catch (Exception ignored) {
                    }
                    RunLog.get().chain("D", "拍照识谱-没能识别", "HTTP " + code + " " + detail + " 可重试=" + retryable);
                    final boolean fRetryable = retryable;
                    // The real HTTP code is passed through; exceptions below report 0 instead.
                    MAIN.post(() -> cb.fail(detail, fRetryable, code));
                }
            }
        } catch (Exception e) {
            if (conn != null) conn.disconnect();
            RunLog.get().chain("D", "拍照识谱-识别异常", String.valueOf(e.getMessage()));
            String msg = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            final String finalMsg = msg;
            // Exceptions (timeouts, connection errors, a bad URL, body building) are always
            // reported as retryable with code 0.
            MAIN.post(() -> cb.fail("识别请求失败：" + finalMsg, true, 0));
        }
    }

    /** 解析识别响应体（容错：缺字段给默认值）。 */
    private static RecognizeResult parseRecognize(String resp) {
        // If parsing stops partway, fields already set keep their values and the rest stay at
        // their defaults; the result is always returned and never null.
        RecognizeResult out = new RecognizeResult();
        try {
            JSONObject j = new JSONObject(resp);
            out.musicxml = j.optString("musicxml", "");
            out.fromCache = j.optBoolean("from_cache", false);
            out.quotaLeft = j.optInt("quota_left", -1);
            out.pageFp = j.optString("page_fp", "");
            out.retryable = j.optBoolean("retryable", false);
            // PhotoVerdict gets both the root object and the quality object, which may be null
            // when the server sends no quality block.
            out.verdictInfo = PhotoVerdict.parse(j, j.optJSONObject("quality"));
            if (out.verdictInfo.known()) {
                RunLog.get().chain("D", "拍照识谱-三态",
                        "verdict=" + out.verdictInfo.verdict + " categories=" + out.verdictInfo.categories
                                + " measures=" + out.verdictInfo.measures
                                + (out.verdictInfo.errorText.isEmpty() ? "" : " 引擎原文=" + out.verdictInfo.errorText));
            }
            JSONObject q = j.optJSONObject("quality");
            if (q != null) {
                out.qualityJson = q.toString();
                // A missing confidence keeps the -1 "not returned" sentinel.
                out.confidence = (float) q.optDouble("confidence", -1.0);
                JSONArray sm = q.optJSONArray("suspect_measures");
                if (sm != null) {
                    for (int i = 0; i < sm.length(); i++) {
                        // Non-positive and non-numeric entries are dropped: [3, 0, "x", -2, 7]
                        // becomes [3, 7].
                        int n = sm.optInt(i, 0);
                        if (n > 0) out.suspectMeasures.add(n);
                    }
                }
                JSONArray warnings = q.optJSONArray("warnings");
                if (warnings != null) {
                    for (int i = 0; i < warnings.length(); i++) {
                        // Empty and non-string-convertible entries are skipped, so the list holds
                        // only non-empty warnings.
                        String w = warnings.optString(i, "");
                        if (!w.isEmpty()) out.qualityWarnings.add(w);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return out;
    }
}
