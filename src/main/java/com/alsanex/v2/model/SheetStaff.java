/*
 * Reads and writes the row, voice and clef fields of multi-row staff data, for both parsed
 * ReferenceNote objects and JSON note objects. The readers clamp rows to 1..MAX_STAFF and voices
 * to at least 1. The clef inference methods take the first usable 0..3 index on each row and fall
 * back to row 1's clef. putMeta and the two putNote overloads write these values back into JSON,
 * and a canonical clefSpec string is written only when a real sign/line/octave declaration parses.
 * Writes that fall back to the integer clef, or drop an unreadable one, go through
 * traceIntOnlyClefSpec into a shared counter, a deduplicated seen set, a bounded sample list and
 * an optional sink, which the query methods read and clearIntOnlyClefSpecTraces resets.
 */
package com.alsanex.v2.model;


import com.alsanex.music.ClefSpec;
import com.alsanex.v2.engine.ComparisonEngine;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多行五线谱「行/声部/谱号」字段的读写门面。
 * <p>行号钳到 <b>[1,4]</b>；{@code clef} 为兼容 int 下标 0..3，{@code clefSpec} 为真实三元组声明。
 * <ul>
 *   <li>note：{@code staff:1..4}, {@code voice:1..n}（无字段 ⇒ 行 1 / 声部 1）；</li>
 *   <li>meta：{@code staffCount:1..4}, {@code staves}, {@code clefs:[c1..cN]}，有声明时另写 {@code clefSpecs}。</li>
 * </ul>
 */
public final class SheetStaff {

    /** 行数硬上限。 */
    public static final int MAX_STAFF = 4;

    /** 行字段名。 */
    public static final String KEY_STAFF = "staff";
    /** 声部字段名（缺省 1 = 主声部）。 */
    public static final String KEY_VOICE = "voice";

    /**
     * Clef field name; it normally holds the 0..3 compatibility index, but putNote(JSON) writes a
     * canonical spec string here when a declaration exists.
     */
    public static final String KEY_CLEF = "clef";

    /**
     * 真实三元组谱号声明的字段名。缺省 / 显式 null ⇒ 无声明；绝不由旧 {@link #KEY_CLEF} int 下标反推。
     */
    public static final String KEY_CLEF_SPEC = "clefSpec";

    /** 源行号字段名（本类不读写）。 */
    public static final String KEY_SRC_STAFF = "srcStaff";

    /** 留证样本的数量上限。 */
    public static final int TRACE_SAMPLE_MAX = 64;

    /**
     * Counts every trace call, repeats of the same signature included, so it can exceed the number
     * of stored samples.
     */
    private static final java.util.concurrent.atomic.AtomicInteger INT_ONLY_COUNT =
            new java.util.concurrent.atomic.AtomicInteger();
    /**
     * Every distinct "where :: value" signature seen so far, in insertion order; unlike the sample
     * list it has no size cap.
     */
    private static final java.util.Set<String> INT_ONLY_SEEN = java.util.Collections
            .synchronizedSet(new java.util.LinkedHashSet<>());
    /**
     * Holds at most TRACE_SAMPLE_MAX lines, one per first-seen signature, each made of the
     * signature plus " :: " and the reason.
     */
    private static final java.util.List<String> INT_ONLY_SAMPLES =
            java.util.Collections.synchronizedList(new java.util.ArrayList<>());
    /**
     * Volatile, so a sink set on one thread is seen by tracing threads; null turns notification
     * off.
     */
    private static volatile IntOnlyTraceSink intOnlySink = null;

    /** 只写兼容 int clef、不写 clefSpec 时的诊断回调。 */
    public interface IntOnlyTraceSink {
        /**
         * Receives the bucket ("clef" when where was null), the traced value and the reason, which
         * may be null.
         */
        void onIntOnlyClefSpec(String where, Object obj, String reason);
    }

    public static void setIntOnlyTraceSink(IntOnlyTraceSink sink) {
        intOnlySink = sink;
    }

    /**
     * 记录一次「只写兼容 int、不写 clefSpec」的写出：计数、按「位置 :: 值」去重留样（有上限），并通知诊断回调。
     * 位置为 null 时记作 {@code "clef"}。
     */
    public static void traceIntOnlyClefSpec(String where, Object key, String reason) {
        String bucket = where != null ? where : KEY_CLEF;
        INT_ONLY_COUNT.incrementAndGet();
        // Example: where "SheetStaff.putNote(ReferenceNote)" with key 2 gives
        // "SheetStaff.putNote(ReferenceNote) :: 2"; a null key appears as "null" through string
        // concatenation.
        String sig = bucket + " :: " + key;
        boolean fresh;
        synchronized (INT_ONLY_SEEN) {
            // add returns true only on first sight, so only a new signature can become a sample.
            fresh = INT_ONLY_SEEN.add(sig);
        }
        if (fresh) {
            synchronized (INT_ONLY_SAMPLES) {
                // After TRACE_SAMPLE_MAX samples, new signatures still enter the seen set and the
                // count but are no longer sampled.
                if (INT_ONLY_SAMPLES.size() < TRACE_SAMPLE_MAX) {
                    INT_ONLY_SAMPLES.add(new StringBuilder(sig).append(" :: ").append(reason != null ? reason : "").toString());
                }
            }
        }
        // The volatile field is read once, so a concurrent setIntOnlyTraceSink(null) cannot clear
        // it between the null check and the call.
        IntOnlyTraceSink s = intOnlySink;
        if (s != null) {
            try {
                s.onIntOnlyClefSpec(bucket, key, reason);
            } catch (Throwable ignored) {
                // 诊断旁路绝不影响主流程
            }
        }
    }

    private SheetStaff() {
    }

    /** staff 值的安全读取（null/缺省 ⇒ 1，超出 [1,4] 钳回）。 */
    public static int staffOf(ComparisonEngine.ReferenceNote n) {
        if (n == null) {
            return 1;
        }
        // Example: staff 0 becomes 1, staff 7 becomes MAX_STAFF (4).
        int s = n.staff >= 1 ? n.staff : 1;
        return s > MAX_STAFF ? MAX_STAFF : s;
    }

    /**
     * 谱号下标读取（限 [0..3]，null 或越界 ⇒ 0）。
     */
    public static int clefOf(ComparisonEngine.ReferenceNote n) {
        if (n == null) {
            return 0;
        }
        int c = n.clef;
        return (c >= 0 && c <= 3) ? c : 0;
    }

    /** staff 值的安全读取（notes 数组项是 JSONObject）。 */
    public static int staffOf(JSONObject o) {
        if (o == null) {
            return 1;
        }
        // optInt yields 1 when the key is missing or not numeric; a stored 0 or 9 is then clamped
        // to 1 or 4.
        int s = o.optInt(KEY_STAFF, 1);
        if (s < 1) {
            s = 1;
        }
        return s > MAX_STAFF ? MAX_STAFF : s;
    }

    /** voice 值的安全读取（缺省/异常 ⇒ 1=主声部）。 */
    public static int voiceOf(ComparisonEngine.ReferenceNote n) {
        // Unlike staff, voice has no upper bound; any positive value is kept as is.
        return n == null ? 1 : (n.voice > 0 ? n.voice : 1);
    }

    public static int voiceOf(JSONObject o) {
        // A missing or non-numeric value already defaults to 1; Math.max lifts 0 and negatives to
        // 1.
        return o == null ? 1 : Math.max(1, o.optInt(KEY_VOICE, 1));
    }

    /** 由已解析音符推断总行数 = max(staff)；空/单行 ⇒ 1。 */
    public static int staffCount(List<ComparisonEngine.ReferenceNote> notes) {
        if (notes == null || notes.isEmpty()) {
            return 1;
        }
        // Starting at 1 keeps the result at least 1, and staffOf clamps each value, so the result
        // is in 1..4; e.g. rows 1, 3, 2 give 3.
        int max = 1;
        for (int i = 0; i < notes.size(); i++) {
            int s = staffOf(notes.get(i));
            if (s > max) {
                max = s;
            }
        }
        return max;
    }

    /**
     * Same max rule as staffCount, applied to JSON notes through staffOf(JSONObject).
     */
    public static int staffCountJson(List<JSONObject> notes) {
        if (notes == null || notes.isEmpty()) {
            return 1;
        }
        int max = 1;
        for (int i = 0; i < notes.size(); i++) {
            int s = staffOf(notes.get(i));
            if (s > max) {
                max = s;
            }
        }
        return max;
    }

    /**
     * 由已解析音符推断逐行谱号，长度 count+1，1-based，clefs[0] 不用；
     * 以每行<b>首个</b>音符的 {@code clef} 为准；
     * 无音符的行取第 1 行的 clef（第 1 行无音符 ⇒ 0）。
     */
    public static int[] clefs(List<ComparisonEngine.ReferenceNote> notes, int staffCount) {
        // A staffCount of 0 or 9 becomes 1 or 4 here, so the returned array has length 2..5.
        final int count = Math.max(1, Math.min(4, staffCount));
        int[] out = new int[count + 1];
        // -1 marks a row with no clef yet; slot 0 is never filled, so it is still -1 in the
        // result.
        for (int i = 0; i <= count; i++) {
            out[i] = -1;
        }
        if (notes != null) {
            for (int i = 0; i < notes.size(); i++) {
                ComparisonEngine.ReferenceNote n = notes.get(i);
                int s = staffOf(n);
                // Only the first note on a row sets its clef. A clef outside 0..3 leaves the row
                // unset, so a later note on that row can fill it. Notes on rows above count are
                // ignored.
                if (s <= count && out[s] < 0 && n.clef <= 3) {
                    out[s] = n.clef;
                }
            }
        }
        // Example: count 3 with only row 2 set to 1 gives base 0 and the result [-1, 0, 1, 0].
        int base = out[1] >= 0 ? out[1] : 0;
        for (int s = 1; s <= count; s++) {
            if (out[s] < 0) {
                out[s] = (s == 1) ? 0 : base;
            }
        }
        return out;
    }

    /** JSON 变体：notes 为 JSONObject 列表，只采用 0..3 的 clef，其余语义同上。 */
    public static int[] clefsJson(List<JSONObject> notes, int staffCount) {
        final int count = Math.max(1, Math.min(4, staffCount));
        int[] out = new int[count + 1];
        for (int i = 0; i <= count; i++) {
            out[i] = -1;
        }
        if (notes != null) {
            for (int i = 0; i < notes.size(); i++) {
                JSONObject n = notes.get(i);
                int s = staffOf(n);
                // A string such as "2" still counts because optInt converts it, while a spec
                // string like "G2" or an out-of-range value leaves the row open for a later note.
                if (s <= count && out[s] < 0 && n.has(KEY_CLEF)) {
                    int c = n.optInt(KEY_CLEF, -1);
                    if (c >= 0 && c <= 3) {
                        out[s] = c;
                    }
                }
            }
        }
        // Same fallback as clefs: unfilled rows take row 1's index, and row 1 itself defaults to
        // 0.
        int base = out[1] >= 0 ? out[1] : 0;
        for (int s = 1; s <= count; s++) {
            if (out[s] < 0) {
                out[s] = (s == 1) ? 0 : base;
            }
        }
        return out;
    }

    public static boolean isMulti(int staffCount) {
        return staffCount >= 2;
    }

    public static String rowName(int staff) {
        // Row 1 and anything below get the first fixed name, row 2 the second, and larger rows a
        // numbered name such as 第3行.
        if (staff <= 1) return "上行";
        if (staff == 2) return "下行";
        return "第" + staff + "行";
    }

    /** 多行提示后缀；单行为空串。 */
    public static String suffix(int n) {
        return n < 2 ? "" : " · 大谱表" + n + "行";
    }

    /**
     * True only for a String that trims to one digit 0..3, e.g. " 2 "; an Integer 2 or the string
     * "4" gives false.
     */
    public static boolean isLegacyIndexString(Object clef) {
        if (!(clef instanceof String)) {
            return false;
        }
        String s = ((String) clef).trim();
        return s.length() == 1 && s.charAt(0) >= '0' && s.charAt(0) <= '3';
    }

    /**
     * Returns a canonical clef string only for a real declaration: a JSONObject with a non-empty
     * sign, or a string starting with G, F or C in any case and then a digit. Either form must
     * also be accepted by ClefSpec. Anything else, including legacy 0..3 strings, numbers and
     * JSONObject.NULL, gives null.
     */
    public static String declaredSpecOf(Object o) {
        if (o == null || o == JSONObject.NULL) {
            return null;
        }
        if (o instanceof JSONObject) {
            JSONObject s = (JSONObject) o;
            // Only the first character of sign reaches ClefSpec; a missing line defaults to 0.
            String sign = s.optString("sign", "");
            if (sign.isEmpty()) {
                return null;
            }
            int line = s.optInt("line", 0);
            // octaveChange wins when present; otherwise the octave key is used, defaulting to 0.
            int oct = s.has("octaveChange") ? s.optInt("octaveChange", 0) : s.optInt("octave", 0);
            ClefSpec spec = ClefSpec.ofOrNull(sign.charAt(0), line, oct);
            return (spec != null ? spec.canonical() : null);
        }
        if (!(o instanceof String)) {
            return null;
        }
        String raw = ((String) o).trim();
        if (raw.isEmpty()) {
            return null;
        }
        // Legacy index strings are rejected before parsing, so "2" is never read as a declaration.
        if (raw.length() == 1 && raw.charAt(0) >= '0' && raw.charAt(0) <= '3') {
            return null;
        }
        char f0 = Character.toUpperCase(raw.charAt(0));
        if (f0 != 'G' && f0 != 'F' && f0 != 'C') {
            return null;
        }
        // Requiring a digit right after the sign lets "G2" through to ClefSpec.parse but rejects
        // "G" or "Gx".
        if (raw.length() < 2 || !Character.isDigit(raw.charAt(1))) {
            return null;
        }
        ClefSpec spec = ClefSpec.parse(raw);
        return (spec != null ? spec.canonical() : null);
    }

    public static boolean isDeclaredTripleValue(Object clef) {
        return declaredSpecOf(clef) != null;
    }

    public static int intOnlyClefSpecCount() {
        return INT_ONLY_COUNT.get();
    }

    public static List<String> intOnlyClefSpecSamples() {
        synchronized (INT_ONLY_SAMPLES) {
            // The copy is taken under the list lock, so callers can iterate it without holding
            // that lock.
            return new java.util.ArrayList<>(INT_ONLY_SAMPLES);
        }
    }

    /**
     * 是否已有以该位置为前缀的 intOnly 留证记录。
     */
    public static boolean intOnlyClefSpecTracedAt(String bucket) {
        // The separator is part of the prefix, so bucket "SheetStaff.putMeta.staff1" does not
        // match signatures under "SheetStaff.putMeta.staff10". The search runs over the seen set,
        // so it also finds signatures past the sample cap.
        String prefix = bucket + " :: ";
        synchronized (INT_ONLY_SEEN) {
            for (String s : INT_ONLY_SEEN) {
                if (s.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void clearIntOnlyClefSpecTraces() {
        // Resets the count, seen set and samples; the installed sink is left in place.
        INT_ONLY_COUNT.set(0);
        synchronized (INT_ONLY_SEEN) {
            INT_ONLY_SEEN.clear();
        }
        synchronized (INT_ONLY_SAMPLES) {
            INT_ONLY_SAMPLES.clear();
        }
    }

    public static boolean putMeta(JSONObject meta, int staffCount, int[] clefs) throws JSONException {
        // Passing no specs means every row lacks a declaration, so each row is traced as int-only.
        return putMeta(meta, staffCount, clefs, null);
    }

    /**
     * Writes staffCount, a staves array of {staff, clef, optional clefSpec} rows and a clefs int
     * array. clefSpecs is written only when at least one row has a declaration and is removed
     * otherwise, so an older value does not remain. Returns false only for a null meta.
     */
    public static boolean putMeta(JSONObject meta, int staffCount, int[] clefs, String[] specs) throws JSONException {
        if (meta == null) {
            return false;
        }
        final int count = Math.max(1, Math.min(4, staffCount));
        meta.put("staffCount", count);
        int[] ci = new int[count + 1];
        // Example: clefs {-1, 2, 9} with count 3 gives base 2. Row 3 lies past the array, so the
        // rows become 2, 2, 2.
        int base = (clefs != null && clefs.length > 1 && clefs[1] >= 0 && clefs[1] <= 3) ? clefs[1] : 0;
        for (int s = 1; s <= count; s++) {
            int c = (clefs != null && s < clefs.length) ? clefs[s] : -1;
            if (c < 0 || c > 3) {
                c = (s == 1) ? 0 : base;
            }
            ci[s] = c;
        }
        try {
            JSONArray staves = new JSONArray();
            JSONArray cl = new JSONArray();
            JSONArray cs = new JSONArray();
            boolean anySpec = false;
            for (int s = 1; s <= count; s++) {
                JSONObject row = new JSONObject();
                row.put(KEY_STAFF, s);
                row.put(KEY_CLEF, ci[s]);
                // specs is 1-based like clefs; a null or short array means no declaration for that
                // row.
                String specStr = (specs != null && s < specs.length) ? specs[s] : null;
                // Each spec string is re-parsed and canonicalised. A legacy index string such as
                // "1" is not a declaration, so that row takes the int-only trace branch.
                Object specObj = declaredSpecOf(specStr);
                if (specObj != null) {
                    row.put(KEY_CLEF_SPEC, specObj);
                    anySpec = true;
                } else {
                    traceIntOnlyClefSpec(
                            "SheetStaff.putMeta.staff" + s,
                            ci[s],
                            "本行只有兼容 int " + ci[s] + "（无真实三元组）⇒ 只写 int 的 clef，**不写 clefSpec**"
                                    + "（缺省 = 无声明；禁止由 int 反推）");
                }
                staves.put(row);
                cl.put(ci[s]);
                // clefSpecs keeps one slot per row, with JSONObject.NULL where a row has no
                // declaration, so its positions line up with clefs.
                cs.put(specObj != null ? specObj : JSONObject.NULL);
            }
            meta.put("staves", staves);
            meta.put("clefs", cl);
            if (anySpec) {
                meta.put("clefSpecs", cs);
            } else {
                meta.remove("clefSpecs");
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Writes the clamped staff, voice and 0..3 clef of a parsed note and always records an
     * int-only trace, because this path writes no clefSpec. Returns false only if either argument
     * is null.
     */
    public static boolean putNote(JSONObject note, ComparisonEngine.ReferenceNote n, boolean keepStaff)
            throws JSONException {
        if (note == null || n == null) {
            return false;
        }
        note.put(KEY_STAFF, staffOf(n));
        note.put(KEY_VOICE, voiceOf(n));
        note.put(KEY_CLEF, clefOf(n));
        traceIntOnlyClefSpec(
                "SheetStaff.putNote(ReferenceNote)",
                clefOf(n),
                "ReferenceNote 只带兼容 int（0..3）⇒ 只写 int 的 clef，**不写 clefSpec**"
                        + "（无损原值在解析层的 clefSpecsByStaff；本跳拿不到就不许伪造声明）");
        return true;
    }

    /**
     * 把 JSON 音符的行、声部、谱号写入目标：
     * 有真实三元组 ⇒ {@code clef} 与 {@code clefSpec} 同写规范串；
     * 只有 0..3 旧下标 ⇒ 只写 int {@code clef}；其余不写、只留痕。
     */
    public static boolean putNote(JSONObject note, JSONObject jn, boolean keepStaff) throws JSONException {
        if (note == null || jn == null) {
            return false;
        }
        note.put(KEY_STAFF, staffOf(jn));
        note.put(KEY_VOICE, voiceOf(jn));
        // has() is checked first, so a missing key gives Java null while an explicit JSON null
        // stays JSONObject.NULL, which declaredSpecOf also treats as no declaration.
        Object clefSpecRaw = jn.has(KEY_CLEF_SPEC) ? jn.opt(KEY_CLEF_SPEC) : null;
        Object intClefRaw = jn.has(KEY_CLEF) ? jn.opt(KEY_CLEF) : null;
        String spec = declaredSpecOf(clefSpecRaw);
        // A triple may also sit in the clef key itself; a declaration under clefSpec takes
        // precedence when both keys hold one.
        if (spec == null) {
            spec = declaredSpecOf(intClefRaw);
        }
        if (spec != null) {
            // Both keys get the same canonical string, whether the source was a string like "g2"
            // or a {sign, line} object.
            note.put(KEY_CLEF, spec);
            note.put(KEY_CLEF_SPEC, spec);
            return true;
        }
        if (intClefRaw != null) {
            int c = jn.optInt(KEY_CLEF, -1);
            // A Number whose int value is 0..3, or a single-digit 0..3 string, is written as an
            // int; any other clef value is left out and traced.
            if (c >= 0 && c <= 3 && (intClefRaw instanceof Number || isLegacyIndexString(intClefRaw))) {
                note.put(KEY_CLEF, c);
            } else {
                traceIntOnlyClefSpec(
                        "SheetStaff.putNote(JSON)",
                        intClefRaw,
                        "源 clef 键既不是 0..3 的旧下标、也不是真实三元组 ⇒ 不写、不猜（留痕）");
            }
        }
        // Reaching here means any clefSpec present, JSONObject.NULL included, was not a
        // declaration, so it is traced even when an int clef was written above.
        if (clefSpecRaw != null) {
            traceIntOnlyClefSpec(
                    "SheetStaff.putNote(JSON).clefSpec",
                    clefSpecRaw,
                    "源 clefSpec 不是真实三元组（含 int / 旧下标串 / 表外）⇒ 不代它写成声明");
        }
        return true;
    }
}
