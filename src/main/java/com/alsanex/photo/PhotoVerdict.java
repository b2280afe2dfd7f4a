/*
 * Merges one or two engine JSON objects into a flat Info record, then turns that record into
 * user-facing Chinese text for a failed or suspect photo result, plus a raw technical dump for
 * troubleshooting. parse fills fields from top first and then from result, and each field keeps
 * the first non-default value it sees. The text builders read only Info, accept a null Info, and
 * pick their wording through primaryCategory. Every member is static, and the private constructor
 * blocks instantiation.
 */
package com.alsanex.photo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把引擎给的 verdict / JSON 翻译成普通用户看得懂的中文提示。
 *
 * 面向用户的文案是鼓励语气加一条可做的动作（重拍最后一行、手动补录）；引擎输出的
 * 原始字段（error_text / reason 等）单独收进「技术详情」。
 */
public final class PhotoVerdict {

    /**
     * Verdict values compared by the isX helpers; any other string, including the empty default,
     * leaves known() false.
     */
    public static final String OK = "ok";
    public static final String SUSPECT = "suspect";
    public static final String FAILED = "failed";

    /**
     * Category names that primaryCategory ranks too_little_content, then engine_inconsistent, then
     * rhythm_broken, whatever their order in the list.
     */
    public static final String CAT_TOO_LITTLE = "too_little_content";
    public static final String CAT_RHYTHM_BROKEN = "rhythm_broken";
    public static final String CAT_ENGINE_INCONSISTENT = "engine_inconsistent";

    /** 引擎返回的关键字段；缺某一项时保持空串 / 空列表 / -1。 */
    public static final class Info {
        public String verdict = "";
        public List<String> categories = new ArrayList<String>();
        public List<String> triggered = new ArrayList<String>();
        /**
         * -1 marks "not reported"; fill only overwrites negative values, and the text builders
         * print "?" for any negative count.
         */
        public int measures = -1;
        public int imageSystems = -1;
        public int recogSystems = -1;
        public String reason = "";
        public String errorText = "";
        public String hint = "";
        /** 每行识别出的小节数；可选字段。 */
        public List<Integer> omrPerSystemMeasures = new ArrayList<Integer>();
        public int nStavesImg = -1;
        public int nSystemsImg = -1;
        public int xmlNotes = -1;
        public List<String> warnings = new ArrayList<String>();

        public boolean isFailed() { return FAILED.equals(verdict); }
        public boolean isSuspect() { return SUSPECT.equals(verdict); }
        public boolean isOk() { return OK.equals(verdict); }
        public boolean known() { return OK.equals(verdict) || SUSPECT.equals(verdict) || FAILED.equals(verdict); }

        /** 优先返回「最能定位问题」的那个类别。 */
        public String primaryCategory() {
            if (categories == null) return "";
            // Ranking is by fixed priority, not list order: ["rhythm_broken","too_little_content"]
            // yields too_little_content; a list of only unranked names yields its first entry; an
            // empty list yields "".
            if (categories.contains(CAT_TOO_LITTLE)) return CAT_TOO_LITTLE;
            if (categories.contains(CAT_ENGINE_INCONSISTENT)) return CAT_ENGINE_INCONSISTENT;
            if (categories.contains(CAT_RHYTHM_BROKEN)) return CAT_RHYTHM_BROKEN;
            return categories.isEmpty() ? "" : categories.get(0);
        }
    }

    private PhotoVerdict() {}

    /** 把两份 JSON 合并成 Info；同一字段以先读到的那份为准。 */
    public static Info parse(JSONObject top, JSONObject result) {
        // Calling order matters: fields found in top are never replaced by result, so top takes
        // precedence wherever both carry a value.
        Info i = new Info();
        if (top != null) fill(i, top);
        if (result != null) fill(i, result);
        // A missing verdict becomes failed only when some error text exists; a verdict the engine
        // did report is kept even alongside an error text.
        if (i.verdict.isEmpty() && i.errorText != null && !i.errorText.isEmpty()) {
            i.verdict = FAILED;
        }
        return i;
    }

    private static void fill(Info i, JSONObject src) {
        if (src == null) return;
        try {
            // Each guard lets a later source fill only what is still at its default; e.g. top
            // verdict "suspect" and result verdict "ok" gives "suspect", but an empty verdict in
            // top lets result supply one.
            if (i.verdict.isEmpty()) i.verdict = src.optString("verdict", "");
            if (i.reason.isEmpty()) i.reason = src.optString("reason", "");
            if (i.errorText.isEmpty()) i.errorText = src.optString("error_text", "");
            if (i.hint.isEmpty()) i.hint = src.optString("hint", "");
            if (i.nStavesImg < 0) i.nStavesImg = src.optInt("n_staves_img", -1);
            if (i.nSystemsImg < 0) i.nSystemsImg = src.optInt("n_systems_img", -1);
            if (i.xmlNotes < 0) i.xmlNotes = src.optInt("xml_notes", -1);
            if (i.omrPerSystemMeasures.isEmpty()) {
                JSONArray oa = src.optJSONArray("omr_per_system_measures");
                if (oa != null) {
                    for (int j = 0; j < oa.length(); j++) {
                        // Non-numeric entries become 0 rather than being skipped, so the list
                        // keeps one entry per array element.
                        i.omrPerSystemMeasures.add(oa.optInt(j, 0));
                    }
                }
            }
            if (i.measures < 0) i.measures = src.optInt("measures", -1);
            if (i.imageSystems < 0) i.imageSystems = src.optInt("image_systems", -1);
            if (i.recogSystems < 0) i.recogSystems = src.optInt("recog_systems", -1);
            // Arrays are taken whole from the first source that gives a non-empty one; they are
            // never merged across sources.
            readStrArray(i.categories, src, "categories");
            readStrArray(i.triggered, src, "triggered");
            readStrArray(i.warnings, src, "warnings");
        } catch (Exception ignore) {
            // 字段缺失不强行抛异常 —— 失败提示能显示就行。
        }
    }

    private static void readStrArray(List<String> dst, JSONObject src, String key) {
        // A non-empty destination means an earlier source already filled it; because empty strings
        // are dropped, an array holding only empty strings leaves the list empty for the next
        // source.
        if (dst == null || !dst.isEmpty()) return;
        JSONArray a = src.optJSONArray(key);
        if (a == null) return;
        for (int k = 0; k < a.length(); k++) {
            String v = a.optString(k, "");
            if (!v.isEmpty()) dst.add(v);
        }
    }

    // ============ 失败卡片：普通人看的文案 ============

    /**
     * 主标题：一句话讲清「没读懂这张」。
     */
    public static String failedMain() {
        return "这一页没认出来";
    }

    /**
     * 第一行副标题：附上引擎的 error_text 作为原因，缺时给默认说明。
     */
    public static String failedSub(Info i) {
        // Uses the trimmed error text, falling back to a fixed explanation when it is null or
        // blank.
        String err = i == null ? "" : i.errorText;
        if (err == null || err.trim().isEmpty()) err = "引擎没有返回可用输出（返回内容里没有 MusicXML）";
        return "请按提示重拍或人工补录\n原因：" + err.trim();
    }

    /**
     * 第二行提示：告诉用户「下一步怎么做」。
     * 优先用引擎给的 hint；为空时给默认建议。
     */
    public static String hintLine(Info i) {
        // Null Info, null hint and whitespace-only hint all lead to the default advice.
        String h = i == null || i.hint == null ? "" : i.hint.trim();
        return h.isEmpty() ? "请重点核对最后一行的小节数" : h;
    }

    /** 重拍时的一句提示，按类别给建议。 */
    public static String retakeHint(Info i) {
        String cat = i == null ? "" : i.primaryCategory();
        // Only too_little_content gets the move-closer advice; every other category, or none, gets
        // the generic retake line.
        if (CAT_TOO_LITTLE.equals(cat)) return "请靠近一点，一次只拍 2–3 行";
        return "请重新拍摄，尽量让最后一行也拍完整";
    }

    // ============ 「可能没认全」文案：要检查 ============

    /** suspect 的主标题，按 category 说人话。 */
    public static String suspectMain(Info i, boolean isPages) {
        String cat = i == null ? "" : i.primaryCategory();
        if (CAT_TOO_LITTLE.equals(cat)) return "可能没认全，请靠近一点、一次只拍 2–3 行，并核对最后一行的小节数";
        if (CAT_ENGINE_INCONSISTENT.equals(cat)) return "这一页引擎自己也没把握，请核对小节数";
        if (CAT_RHYTHM_BROKEN.equals(cat)) return "这一页的拍子可能不对，请核对小节数";
        // With no ranked category, isPages selects the wording that points at the last line.
        return isPages
                ? "这一页可能没认全，请对照原谱核对最后一行的小节数"
                : "这一页可能没认全，请对照原谱核对小节数";
    }

    /** suspect 的副标题：识别出的小节数，以及图上 / 识别出的行数。 */
    public static String suspectSub(Info i) {
        StringBuilder sb = new StringBuilder();
        int m = i == null ? -1 : i.measures;
        // E.g. measures 12, imageSystems 3, recogSystems -1 gives "识别到 12 个小节（图上 3 行谱表 / 识别出 ?
        // 行）"; the parenthetical appears only when at least one row count is known.
        sb.append("识别到 ").append(m < 0 ? "?" : String.valueOf(m)).append(" 个小节");
        if (i != null && (i.imageSystems >= 0 || i.recogSystems >= 0)) {
            sb.append("（图上 ")
                    .append(i.imageSystems < 0 ? "?" : String.valueOf(i.imageSystems))
                    .append(" 行谱表 / 识别出 ")
                    .append(i.recogSystems < 0 ? "?" : String.valueOf(i.recogSystems))
                    .append(" 行）");
        }
        return sb.toString();
    }

    /**
     * 技术详情：排查用的原始字段 dump。
     */
    public static String techDetail(Info i) {
        // Verdict through omr_per_system_measures always get a line; xml_notes, reason and
        // error_text are appended only when present.
        if (i == null) return "";
        StringBuilder sb = new StringBuilder();
        sb.append("verdict=").append(i.verdict.isEmpty() ? "(缺)" : i.verdict);
        sb.append("\ncategories=").append(i.categories.isEmpty() ? "[]" : i.categories.toString());
        sb.append("\ntriggered=").append(i.triggered.isEmpty() ? "[]" : i.triggered.toString());
        sb.append("\nmeasures=").append(i.measures < 0 ? "?" : String.valueOf(i.measures));
        sb.append("\nimage_systems=").append(i.imageSystems < 0 ? "?" : String.valueOf(i.imageSystems));
        sb.append("\nrecog_systems=").append(i.recogSystems < 0 ? "?" : String.valueOf(i.recogSystems));
        sb.append("\nn_staves_img=").append(i.nStavesImg < 0 ? "?" : String.valueOf(i.nStavesImg));
        sb.append("\nn_systems_img=").append(i.nSystemsImg < 0 ? "?" : String.valueOf(i.nSystemsImg));
        sb.append("\nomr_per_system_measures=").append(
                i.omrPerSystemMeasures.isEmpty() ? "[]" : i.omrPerSystemMeasures.toString());
        if (i.xmlNotes >= 0) sb.append("\nxml_notes=").append(i.xmlNotes);
        if (i.reason != null && !i.reason.isEmpty()) sb.append("\nreason=").append(i.reason);
        if (i.errorText != null && !i.errorText.isEmpty()) sb.append("\nerror_text=").append(i.errorText);
        return sb.toString();
    }
}
