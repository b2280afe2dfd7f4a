/*
 * Holds the fixed contract for photo score recognition: endpoint paths, multipart field names,
 * response key names, upload size limits and the three visibility scopes. It also has static
 * helpers that check recognition quota, coerce and label scopes, and build request bodies. The
 * publish JSON runs the raw scope through enforceScope and each string through escape. The
 * recognize body is assembled part by part with putText before the JPEG part. imgFingerprint gives
 * a SHA-256 hex of the image bytes. Nothing holds state, so the helpers can be called in any
 * order.
 */
package com.alsanex.photo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 拍照识谱接口契约：路径、字段名、可见性值域及请求体构造。
 *
 * <p>纯逻辑，无 Android 依赖。
 */
public final class PhotoOcrContract {

    // ===== 接口路径 =====
    public static final String PATH_RECOGNIZE = "/api/score/recognize";
    public static final String PATH_PUBLISH   = "/api/score/page/publish";
    public static final String PATH_QUOTA     = "/api/score/quota";
    /** 已识别登记按 page_fp 查询。 */
    public static final String PATH_PAGE      = "/api/score/page";

    // 上传图片归一化参数
    public static final int NORMALIZE_LONG_SIDE = 2000;
    public static final int NORMALIZE_MIN_EDGE = 600;
    public static final int NORMALIZE_MAX_EDGE = 4000;
    public static final int JPEG_QUALITY = 82;
    public static final int MAX_JPEG_BYTES = 921600;       // 900KB
    public static final int RECOMMEND_MAX_SIDE = 1600;  // 推荐最长边
    public static final int MIN_INTERLINE_PX = 10;      // 最小谱线间距（像素）

    // multipart 表单字段名
    public static final String F_PAGE_FP = "page_fp";
    public static final String F_IMG_FP  = "img_fp";
    public static final String F_APP_VERSION = "app_version";
    public static final String F_IMAGE = "image";

    // 可见性
    public static final String SCOPE_PRIVATE = "private";
    public static final String SCOPE_CLASS   = "class";
    public static final String SCOPE_PUBLIC  = "public"; // 公共领域作品不允许，强制降级 private

    /**
     * Same key that buildPublishJson writes as a literal.
     */
    public static final String K_PUBLIC_DOMAIN = "public_domain";

    // 响应关键字段名
    public static final String K_OK = "ok";
    public static final String K_MUSICXML = "musicxml";
    public static final String K_PAGE = "page";
    public static final String K_PROVIDER = "provider";
    public static final String K_HINT = "hint";
    public static final String K_FROM_CACHE = "from_cache";
    public static final String K_CACHE_SOURCE = "cache_source";
    public static final String K_FREE_LEFT = "free_left";
    public static final String K_REASON = "reason";
    public static final String K_FAILED = "failed";
    public static final String K_ERROR_TEXT = "error_text";
    public static final String K_FOUND = "found";
    public static final String K_CATEGORIES = "categories";
    public static final String K_CLASS_ID = "class_id";
    public static final String K_CONFIDENCE = "confidence";
    public static final String K_IMAGE_SYSTEMS = "image_systems";
    public static final String K_ITEMS = "items";
    public static final String K_MEASURES = "measures";
    public static final String K_N_STAVES_IMG = "n_staves_img";
    public static final String K_N_SYSTEMS_IMG = "n_systems_img";
    public static final String K_OMR_PER_SYSTEM_MEASURES = "omr_per_system_measures";
    public static final String K_PAGE_FP = "page_fp";
    public static final String K_PAID_LEFT = "paid_left";
    public static final String K_QUALITY = "quality";
    public static final String K_QUOTA_LEFT = "quota_left";
    public static final String K_RECOG_SYSTEMS = "recog_systems";
    public static final String K_RETRYABLE = "retryable";
    public static final String K_SCOPE = "scope";
    public static final String K_SOURCE = "source";
    public static final String K_STATUS = "status";
    public static final String K_SUSPECT_MEASURES = "suspect_measures";
    public static final String K_TITLE = "title";
    public static final String K_TRIGGERED = "triggered";
    public static final String K_VERDICT = "verdict";
    public static final String K_VERIFIED = "verified";
    public static final String K_WARNINGS = "warnings";
    public static final String K_XML_NOTES = "xml_notes";


    /**
     * Only static members, so the class is never instantiated.
     */
    private PhotoOcrContract() {
    }

    /** 是否允许 recognize（free_left+paid_left ≤ 0 → 不调用）。 */
    public static boolean canRecognize(int freeLeft, int paidLeft) {
        // Raw values are summed without clamping. For example, free -1 and paid 1 sum to 0 and are
        // refused, while free -2 and paid 3 sum to 1 and are allowed.
        return freeLeft + paidLeft > 0;
    }

    /** 额度不足提示。 */
    public static String quotaInsufficientMessage(int freeLeft, int paidLeft) {
        // Negatives are clamped only for display, so free -2 and paid 3 shows "0" and "3".
        int f = Math.max(0, freeLeft);
        int p = Math.max(0, paidLeft);
        return "识别额度不足，无法开始识别。（免费额度 " + f + " 次 · 已购额度 " + p + " 次） "
                + "请先开通/购买识别额度后再试；已开通仍提示不足，请联系客服。";
    }

    /** 可见性校验 + 强制降级：非法值 → private；公共领域 + public → private。 */
    public static String enforceScope(String scope, boolean isPublicDomain) {
        // Null becomes empty and whitespace is trimmed, so " class " is accepted as class.
        // Matching is case-sensitive, so "PUBLIC" is treated as invalid.
        String s = scope == null ? "" : scope.trim();
        boolean valid = SCOPE_PRIVATE.equals(s) || SCOPE_CLASS.equals(s) || SCOPE_PUBLIC.equals(s);
        // Invalid values fall back to private before the public-domain check runs. For example,
        // ("public", true) → private, ("x", false) → private and ("class", true) → class.
        if (!valid) s = SCOPE_PRIVATE;
        if (isPublicDomain && SCOPE_PUBLIC.equals(s)) return SCOPE_PRIVATE;
        return s;
    }

    /** scope 值是否合法（private | class | public）。 */
    public static boolean scopeAllowed(String scope, boolean isPublicDomain) {
        // Returns true exactly when enforceScope would return the trimmed input unchanged, and
        // false when it would coerce it.
        String s = scope == null ? "" : scope.trim();
        if (!SCOPE_PRIVATE.equals(s) && !SCOPE_CLASS.equals(s) && !SCOPE_PUBLIC.equals(s)) return false;
        // 公共领域禁 public
        return !(isPublicDomain && SCOPE_PUBLIC.equals(s));
    }

    /** 可见性显示文案。 */
    public static String scopeLabel(String scope) {
        // No trim here, so " class " gets the private label even though enforceScope accepts it.
        if (SCOPE_CLASS.equals(scope)) return "同班/同师可见";
        if (SCOPE_PUBLIC.equals(scope)) return "公共领域（任何人可见）";
        return "仅本人可见"; // private（含非法值兜底）
    }

    /** public + 公共领域 → 禁止。 */
    public static boolean isTextbookScopeForbidden(String scope, boolean isPublicDomain) {
        // Equals is called on the constant, so a null scope simply yields false.
        return SCOPE_PUBLIC.equals(scope) && isPublicDomain;
    }

    /** public_domain 字段值：与参数反向（false → 1，true → 0）。 */
    public static int publicDomainFlag(boolean publicDomain) {
        return !publicDomain ? 1 : 0;
    }

    // ===== URL / 指纹 / 请求体 =====

    /** GET /api/score/page?page_fp= 查询串。 */
    public static String buildPageQuery(String pageFp){
        // A null fingerprint gives "?page_fp=" with an empty value. URLEncoder turns spaces into
        // '+' and non-ASCII characters into UTF-8 percent escapes.
        return "?page_fp=" + urlEncode(pageFp == null ? "" : pageFp);
    }

    /**
     * The quota endpoint takes no query parameters.
     */
    public static String buildQuotaQuery() { return ""; }

    /**
     * POST /api/score/page/publish body.
     */
    public static String buildPublishJson(String pageFp, String title, String musicXmlEscaped,
                                          String scopeRaw, boolean verified, boolean publicDomain) {
        // Passes classId 0, so no class_id key is written, and source "photo".
        return buildPublishJson(pageFp, title, musicXmlEscaped, scopeRaw, verified, publicDomain, 0, "photo");
    }

    public static String buildPublishJson(String pageFp, String title, String musicXmlEscaped,
                                          String scopeRaw, boolean verified, boolean publicDomain,
                                          int classId, String source) {
        // The scope is coerced first, so the body never carries an invalid scope or public for a
        // public-domain work.
        String scope = enforceScope(scopeRaw, publicDomain);
        StringBuilder sb = new StringBuilder();
        sb.append("{\"page_fp\":\"").append(escape(pageFp));
        sb.append("\",\"title\":\"").append(escape(title));
        // The argument goes through escape here as well, so any backslashes or quotes it already
        // contains are escaped once more.
        sb.append("\",\"musicxml\":\"").append(escape(musicXmlEscaped));
        sb.append("\",\"scope\":\"").append(escape(scope));
        // verified is written as a bare JSON boolean, while public_domain is written as the
        // integer from publicDomainFlag.
        sb.append("\",\"verified\":").append(verified);
        sb.append(",\"public_domain\":").append(publicDomainFlag(publicDomain));
        // The comma is written ahead of the optional class_id, and source always closes the
        // object, so no comma dangles. With classId 7 the tail reads
        // ,"class_id":7,"source":"photo"}.
        sb.append(",");
        if (classId > 0) sb.append("\"class_id\":").append(classId).append(",");
        sb.append("\"source\":\"").append(escape(source)).append("\"}");
        return sb.toString();
    }

    /** POST /api/score/recognize multipart 请求体。 */
    public static byte[] buildRecognizeMultipart(String boundary, String imgFp, String pageFp,
                                                 String appVersion, String filename, byte[] jpegBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This fixed boundary is used whenever the caller passes null or an empty string.
        String b = (boundary == null || boundary.isEmpty()) ? "----LianbanPro90" : boundary;
        try {
            // img_fp is always sent, with an empty value if null. page_fp is left out entirely
            // when null or empty.
            putText(out, b, F_IMG_FP, imgFp);
            if (pageFp != null && !pageFp.isEmpty()) putText(out, b, F_PAGE_FP, pageFp);
            putText(out, b, F_APP_VERSION, appVersion);
            String fn = (filename == null || filename.isEmpty()) ? "sheet.jpg" : filename;
            // The filename is inserted as is, with no quoting or escaping.
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + F_IMAGE
                    + "\"; filename=\"" + fn + "\"\r\nContent-Type: image/jpeg\r\n\r\n")
                    .getBytes(Charset.forName("UTF-8")));
            // A null image still yields an image part, just with an empty body.
            if (jpegBytes != null) out.write(jpegBytes, 0, jpegBytes.length);
            // The closing delimiter ends with "--" after the boundary.
            out.write(("\r\n--" + b + "--\r\n").getBytes(Charset.forName("UTF-8")));
            return out.toByteArray();
        } catch (Exception e) {
            // Any failure returns a zero-length array instead of a partial body.
            return new byte[0];
        }
    }

    /** 内容指纹：字节内容 SHA-256 十六进制。 */
    public static String imgFingerprint(byte[] jpegBytes) {
        // Null or empty input gives "" rather than a hash.
        if (jpegBytes == null || jpegBytes.length == 0) return "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest(jpegBytes);
            StringBuilder sb = new StringBuilder();
            // Each byte is masked to 0..255 and left-padded, so 0x0a becomes "0a" and the result
            // is always 64 hex characters.
            for (byte x : d) { String h = Integer.toHexString(x & 0xff); if (h.length() == 1) sb.append("0"); sb.append(h); }
            return sb.toString();
        } catch (Exception e) {
            // Used only if SHA-256 is unavailable. It encodes just the length and first byte, so
            // 1000 bytes starting with 0xFF give "imgfp_1000_255", and different images can
            // collide.
            return "imgfp_" + jpegBytes.length + "_" + (jpegBytes.length > 0 ? (jpegBytes[0] & 0xff) : 0);
        }
    }

    /** JSON 字符串转义；其余控制字符替换为空格。 */
    public static String escape(String s) {
        // Null becomes an empty string, so callers emit "" rather than the word null.
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    // Remaining characters below 0x20, such as backspace 0x08, become a space. All
                    // characters from 0x20 up, including non-ASCII, pass through unchanged.
                    if (c < 0x20) sb.append(' ');
                    else sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * On a null input this returns "". If encoding throws, the raw string is returned unencoded.
     */
    public static String urlEncode(String s) {
        if (s == null) return "";
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * Writes one text part: the boundary line, the disposition header, a blank line, then the
     * UTF-8 value followed by CRLF. A null value is sent as empty.
     */
    private static void putText(ByteArrayOutputStream out, String b, String k, String v) throws IOException {
        out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + k + "\"\r\n\r\n"
                + (v == null ? "" : v) + "\r\n").getBytes(Charset.forName("UTF-8")));
    }
}
