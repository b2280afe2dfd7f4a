/*
 * Talks to the box over plain HTTP and never throws to callers. Each public call first turns the
 * user's host text into a base URL through baseUrl. It then opens a fresh HttpURLConnection. Any
 * failure becomes null or an "unreachable" result: an empty address, an exception, or a status it
 * rejects. GET requests go through get, or through getWithTimeout for the license. The upload
 * posts on its own path, and all of them read the body with readAll. checkModel and readLicense
 * turn reply text into immutable ModelInfo and LicenseInfo values, whose describe methods give the
 * status text shown to the user.
 */
package com.alsanex.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 盒子 HTTP API 客户端。
 *
 * 用到的接口：
 *   GET  /api/ping ：在线 banner，含 "练伴Pro OK"
 *   GET  /api/model/check ：查询盒内模型，回复 EXISTS:n 或 NONE
 *   POST /api/model ：上传纯文本（Content-Type: text/plain）
 *   GET  /api/license ：读盒子授权（JSON 或纯文本激活码）
 *
 * 地址约定：无 scheme 时补 http://，未带端口则补 :80；已带 scheme 时只去掉末尾的 '/'。
 */
public final class BoxHttpApi {

    /** 盒子 HTTP 默认端口（裸 host 未带端口时补上）。 */
    public static final int BOX_PORT = 80;

    /**
     * 上传文本长度上限（字符数），超出则不上传。
     */
    public static final int VOICE_MODEL_MAX = 64 * 1024;

    /**
     * reachable is false only when the request itself failed. bytes is -1 when the box reported a
     * size too large for an int.
     */
    public static final class ModelInfo {
        public final boolean reachable;
        /** true=盒子回复 EXISTS:n；false=NONE 或其它回复。 */
        public final boolean exists;
        public final int bytes;

        public ModelInfo(boolean reachable, boolean exists, int bytes) {
            this.reachable = reachable;
            this.exists = exists;
            this.bytes = bytes;
        }

        public static ModelInfo unreachable() {
            return new ModelInfo(false, false, 0);
        }

        public String describe() {
            if (!reachable) return "盒子不可达";
            if (!exists) return "盒子内无模型";
            // The bytes >= 0 test covers the -1 from checkModel. For example, EXISTS:99999999999
            // overflows parseInt, so describe shows no size.
            return bytes >= 0 ? "盒子内已有模型 " + bytes + " B" : "盒子内已有模型";
        }
    }

    /**
     * 盒子授权信息（GET /api/license 的解析结果）。
     */
    public static final class LicenseInfo {
        public final boolean reachable;
        public final boolean hasCode;
        /**
         * readLicense and unreachable always fill code and deviceId with strings, using "" rather
         * than null. describe relies on this, because it calls deviceId.isEmpty().
         */
        public final String code;
        public final String deviceId;
        public final boolean activated;

        public LicenseInfo(boolean reachable, boolean hasCode,
                           String code, String deviceId, boolean activated) {
            this.reachable = reachable;
            this.hasCode = hasCode;
            this.code = code;
            this.deviceId = deviceId;
            this.activated = activated;
        }

        public static LicenseInfo unreachable() {
            return new LicenseInfo(false, false, "", "", false);
        }

        public String describe() {
            if (!reachable) return "读不到盒子（不在同一 WiFi / IP 不对）";
            if (!hasCode) return "盒子已连上，但盒内还没有激活码（请手动输入说明书上的码）";
            return "已读取盒子激活码" + (deviceId.isEmpty() ? "" : " · 硬件编号 " + deviceId)
                    + (activated ? "（盒子已标记激活）" : "");
        }
    }

    private BoxHttpApi() {}

    /** 拼 baseUrl：裸 host 补 http:// 与端口；带 scheme 的只去掉末尾 '/'。空输入返回 ""。 */
    public static String baseUrl(String hostInput) {
        if (hostInput == null) return "";
        String s = hostInput.trim();
        if (s.isEmpty()) return "";
        if (s.startsWith("http://") || s.startsWith("https://")) {
            while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
            return s;
        }

        // 裸 host：去掉 path，只有一个 ':' 时拆出端口
        int firstSlash = s.indexOf('/');
        if (firstSlash >= 0) s = s.substring(0, firstSlash);
        String port = "";
        int lastColon = s.lastIndexOf(':');
        if (lastColon > 0 && s.indexOf(':') == lastColon) {
            port = s.substring(lastColon + 1);
            s = s.substring(0, lastColon);
        }
        return "http://" + s + (port.isEmpty() ? ":" + BOX_PORT : ":" + port);
    }

    /** GET /api/ping：在线探测。返回 banner 文本，离线时 null。 */
    public static String ping(String hostInput) {
        return get(hostInput, "/api/ping");
    }

    /** 在线 = ping 返回里包含"练伴Pro OK"。 */
    public static boolean isOnline(String hostInput) {
        String body = ping(hostInput);
        // The banner only has to contain the marker, not equal it, so extra text around it is
        // accepted.
        return body != null && body.contains("练伴Pro OK");
    }

    /**
     * GET /api/model/check：查询盒内模型。
     *
     * 请求失败或非 200 时返回 reachable=false。
     *
     * @param hostInput 盒子地址（裸 host 或完整 URL）。
     */
    public static ModelInfo checkModel(String hostInput) {
        String x = get(hostInput, "/api/model/check");
        if (x == null) return ModelInfo.unreachable();
        x = x.trim();
        Matcher m = EXISTS.matcher(x);
        if (m.matches()) {
            int n;
            // The regex guarantees the group holds only digits, so the only way parsing can fail
            // is int overflow.
            try { n = Integer.parseInt(m.group(1)); } catch (NumberFormatException e) { n = -1; }
            return new ModelInfo(true, true, n);
        }
        // NONE and every other reply give the same value. Only the EXISTS form marks a model as
        // present, and that match is case-sensitive, unlike NONE.
        if ("NONE".equalsIgnoreCase(x)) return new ModelInfo(true, false, 0);
        // 其它回复：保守视为可达但无模型。
        return new ModelInfo(true, false, 0);
    }

    /**
     * The pattern is anchored at both ends. checkModel trims the reply first, so surrounding
     * whitespace is still accepted.
     */
    private static final Pattern EXISTS =
            Pattern.compile("^EXISTS:(\\d+)$");

    private static String get(String hostInput, String path) {
        String base = baseUrl(hostInput);
        if (base.isEmpty()) return null;
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(base + path).openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            // Only 200 counts as success here. uploadModel instead accepts any 2xx status.
            if (con.getResponseCode() != 200) return null;
            return readAll(con);
        } catch (Exception e) {
            return null;
        } finally {
            // disconnect runs in finally, so the connection is released after early returns and
            // exceptions too.
            if (con != null) con.disconnect();
        }
    }

    /**
     * POST /api/model：上传纯文本（Content-Type: text/plain）。
     * 成功返回盒子回执文本；失败返回 null。
     *
     * @param hostInput 盒子地址（裸 host 或完整 URL）。
     * @param body 上传文本，长度超过 VOICE_MODEL_MAX 时不上传、返回 null。
     */
    public static String uploadModel(String hostInput, String body) {
        String base = baseUrl(hostInput);
        if (base.isEmpty() || body == null) return null;
        // The limit counts UTF-16 chars, not bytes, so 65536 chars of Chinese text can encode to
        // far more bytes in UTF-8.
        if (body.length() > VOICE_MODEL_MAX) return null;
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(base + "/api/model").openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "text/plain");
            con.setDoOutput(true);
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            OutputStream os = con.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            // The body is written in full and the stream is closed before getResponseCode, which
            // is where the reply is read.
            os.close();
            int code = con.getResponseCode();
            if (code < 200 || code >= 300) return null;
            return readAll(con);
        } catch (Exception e) {
            return null;
        } finally {
            if (con != null) con.disconnect();
        }
    }

    /** GET /api/license：JSON 或纯文本激活码。离线返回 reachable=false。 */
    public static LicenseInfo readLicense(String hostInput) {
        // The license read uses a 2 s timeout instead of the 5 s one. This lets an absent box be
        // detected sooner.
        String body = getWithTimeout(hostInput, "/api/license", LICENSE_TIMEOUT_MS);
        if (body == null) return LicenseInfo.unreachable();
        String code = "";
        String deviceId = "";
        boolean activated = false;
        boolean hasCode = false;
        try {
            JSONObject j = new JSONObject(body.trim());
            code = j.optString("code", "");
            hasCode = j.optBoolean("has_code", code != null && !code.isEmpty());
            deviceId = j.optString("device_id", "");
            activated = j.optBoolean("activated", false);
        } catch (Exception ignore) {
            // 把纯文本当激活码
            String t = body.trim();
            // A non-JSON body is taken as the code itself if it is 1 to 32 characters long and
            // does not start with '{'. A broken JSON object therefore stays reachable, but with no
            // code.
            if (!t.isEmpty() && !t.startsWith("{") && t.length() <= 32) {
                code = t;
                hasCode = true;
            }
        }
        return new LicenseInfo(true, hasCode && code != null && !code.isEmpty(),
                code == null ? "" : code, deviceId == null ? "" : deviceId, activated);
    }

    private static String getWithTimeout(String hostInput, String path, int timeoutMs) {
        String base = baseUrl(hostInput);
        if (base.isEmpty()) return null;
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(base + path).openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(timeoutMs);
            con.setReadTimeout(timeoutMs);
            if (con.getResponseCode() != 200) return null;
            return readAll(con);
        } catch (Exception e) {
            return null;
        } finally {
            if (con != null) con.disconnect();
        }
    }

    private static String readAll(HttpURLConnection con) throws IOException {
        BufferedReader br =
                new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) sb.append(line);
        br.close();
        return sb.toString();
    }

    /**
     * This value is applied to both the connect and the read, so one call can wait about 10 s in
     * the worst case.
     */
    private static final int TIMEOUT_MS = 5000;
    private static final int LICENSE_TIMEOUT_MS = 2000;
}
