/*
 * Turns a notes JSON array into expected-note JSON with start and end times, measure and beat,
 * note name and frequency, and carries each note's staff, voice, clef and alter fields across. For
 * clefs, a note's clefSpec key is read before its clef key. A declared triple spec is written to
 * both keys, a recognised clef with no triple gets only a legacy int, and values outside the table
 * are copied unchanged. Clef decisions and clamped alters append lines to two static trace lists
 * capped at 128 lines each, and each event is also forwarded to an optional sink. Both lists and
 * both sinks are shared by every caller in the process, so clear a list before a run to read only
 * that run's entries.
 */
package com.alsanex.v2.model;

import com.alsanex.ClefTable;
import com.alsanex.music.ClefSpec;
import com.alsanex.v2.engine.MeterMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成期望音符 JSON，并提供谱号 / alter 的解析、透传与轨迹记录工具。
 */
public final class RefNotesBuilder {

    /** 音符 JSON 中的变音（alter）键名 */
    public static final String KEY_ALTER = "alter";

    /**
     * Shared cap for both trace lists; once a list is full, further lines are dropped, but the
     * sink still receives every event.
     */
    private static final int TRACE_MAX = 128;
    /**
     * Each line has the form "ctx :: raw :: reason". Callers still synchronize on the list so that
     * the size check and add, and each snapshot copy, happen as one step.
     */
    private static final List<String> TRACE =
            Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile so a sink set on one thread is seen by tracing threads; callers read it once into a
     * local before the null check.
     */
    private static volatile ClefTraceSink traceSink;

    /** alter 轨迹，独立于谱号轨迹 */
    private static final List<String> ALTER_TRACE =
            Collections.synchronizedList(new ArrayList<>());
    /**
     * Alter events go to their own sink, so clef and alter listeners can be set separately.
     */
    private static volatile ClefTraceSink alterSink;

    /**
     * Here the key stands in the ctx slot of the line, and the sink gets the key as its ctx
     * argument.
     */
    private static void alterTrace(String key, Object rawValue, String reason) {
        String line = key + " :: " + rawValue + " :: " + reason;
        synchronized (ALTER_TRACE) {
            if (ALTER_TRACE.size() < TRACE_MAX) ALTER_TRACE.add(line);
        }
        // Reading into a local means a concurrent setAlterTraceSink(null) between the check and
        // the call cannot cause a NullPointerException; the catch below keeps a failing sink from
        // aborting generation.
        ClefTraceSink s = alterSink;
        if (s != null) {
            try {
                s.onClefTrace(key, rawValue, reason);
            } catch (Throwable ignored) {
                // 可见性用，绝不影响谱面生成
            }
        }
    }

    /**
     * 把 notes JSON 展开为期望音符 JSON（startMs/endMs、小节/拍、谱号与 alter 透传），休止符不输出。
     *
     * @param notesJson 原始 notes JSON 数组字符串；null 视为空数组
     * @param tempo     BPM（下限 30），用于时长换算
     * @param hasBars   是否使用音符自带的 bar/barPos/bf 定位
     * @param beats     拍号分子
     * @param beatUnit  拍号分母
     * @param staffMax  谱行数
     * @param voiceMax  声部数
     */
    public static String build(String notesJson, int tempo, boolean hasBars,
                               int beats, int beatUnit, int staffMax, int voiceMax)
            throws JSONException {
        // A null input parses as an empty array, so build returns "[]".
        JSONArray in = new JSONArray(notesJson == null ? "[]" : notesJson);
        JSONArray out = new JSONArray();

        // Tempo is floored at 30 BPM: 120 gives 500 ms per quarter, while 0 or a negative tempo
        // gives 2000 ms.
        float quarterMs = 60000f / Math.max(tempo, 30);
        // A beat is always one quarter note, whatever beatUnit is; the meter only affects
        // beatsPerMeasure below.
        float beatDur = quarterMs;
        float cursorMs = 0;

        // 多行谱（staff>1 或 voice>1，或 JSON 自带 staff/voice 字段）按 bar 绝对位置决定起始时刻，
        // 否则按时值累加游标。
        boolean multiRow = staffMax > 1 || voiceMax > 1
                || (notesJson != null && notesJson.indexOf("\"staff\"") >= 0)
                || (notesJson != null && notesJson.indexOf("\"voice\"") >= 0);

        for (int i = 0; i < in.length(); i++) {
            JSONObject n = in.getJSONObject(i);
            JSONObject o = new JSONObject();
            int midi = n.optInt("midi", 60);
            String dur = n.optString("duration", "q");
            // Example: "h." gives 3 beats, which is 1500 ms at 120 BPM.
            float durBeats = durSymbolToBeats(dur);
            float durMs = durBeats * beatDur;
            // Defaults to the running cursor; only bar-positioned notes in multi-row scores
            // replace it.
            float startMs = cursorMs;
            float endMs = startMs + durMs;

            // Rests move the cursor by their own duration, so the next note starts after the gap.
            if (n.optBoolean("rest", false)) {
                cursorMs = endMs;
                continue; // 休止符不写入输出，只推进游标
            }
            int unit = MeterMath.normalizeUnit(beatUnit);
            float beatsPerMeasure = MeterMath.quarterPerBar(beats, unit);
            // Falls back to four quarters per bar when MeterMath gives zero or less, which keeps
            // the divisions below from dividing by zero.
            if (beatsPerMeasure <= 0) beatsPerMeasure = 4f;
            int measure;
            float beatInMeasure;
            if (hasBars) {
                int bar = n.optInt("bar", 1);
                // A barPos key is floored at 1; without the key, the position falls back to bar.
                int barPos = n.has("barPos") ? Math.max(1, n.optInt("barPos", bar)) : bar;
                float bf = (float) n.optDouble("bf", 0.0);
                measure = bar;
                // bf is the 0-based offset in quarters into the bar; beatInMeasure makes it
                // 1-based.
                beatInMeasure = bf + 1f;
                // 多行谱按 bar 绝对位置决定起始时刻（见 multiRow 注释）
                if (multiRow) {
                    // Example: with 4 quarters per bar, barPos 3, bf 1.5 and 500 ms per beat, the
                    // start is (2*4 + 1.5)*500 = 4750 ms. A negative bf counts as 0 here but not
                    // in beatInMeasure.
                    startMs = ((Math.max(1, barPos) - 1) * beatsPerMeasure
                            + Math.max(0f, bf)) * beatDur;
                    endMs = startMs + durMs;
                }
            } else {
                // Example: cursor 2500 ms, 4 beats per bar, 500 ms per beat. A bar is then 2000
                // ms, so the measure is 2 and the beat is 500/500 + 1 = 2.
                measure = (int) (cursorMs / (beatsPerMeasure * beatDur)) + 1;
                beatInMeasure = (cursorMs % (beatsPerMeasure * beatDur)) / beatDur + 1f;
            }

            o.put("midi", midi);
            o.put("noteName", midiToName(midi));
            // Equal temperament tuned to A4 = 440 Hz at MIDI 69, so MIDI 60 gives about 261.63 Hz.
            o.put("frequency", (float) (440 * Math.pow(2, (midi - 69) / 12.0)));
            o.put("startMs", startMs);
            o.put("endMs", endMs);
            o.put("duration", dur);
            o.put("measure", measure);
            o.put("bar", measure);
            // Rounded for display; a fractional beat of 2.5 becomes 3 under Math.round.
            o.put("beat", Math.round(beatInMeasure));
            if (hasBars) {
                // Writes the incoming bf back, floored at 0, because beatInMeasure - 1 is just bf.
                o.put("bf", Math.max(0f, beatInMeasure - 1f));
            }

            // 多声部透传：staff/voice 至少为 1
            if (n.has("staff")) o.put("staff", Math.max(1, n.optInt("staff", 1)));
            // Staff and voice are only written when the source note has the key, and they are
            // floored at 1.
            if (n.has("voice")) o.put("voice", Math.max(1, n.optInt("voice", 1)));
            // 谱号：声明的 clefSpec 三元组优先于兼容下标 int；两者冲突时以声明为准并留痕。
            Object clefSpecRaw = n.has("clefSpec") ? n.opt("clefSpec") : null;
            // Raw values are kept so the conflict check and the unknown-value pass-through can see
            // exactly what the note held.
            Object clefLegRaw = n.has("clef") ? n.opt("clef") : null;
            // The trace context carries the note's array index so entries can be matched to the
            // input.
            String nctx = "RefNotesBuilder.build[" + i + "]";
            if (clefSpecRaw == null && clefLegRaw == null) {
                // The result is thrown away; the call only records the trace line for a note with
                // no clef keys.
                clefOfJson(n, nctx); // 只为留下「无声明」轨迹
            } else {
                // Resolves a Clef object, which drives the fallback branches when there is no
                // declared triple.
                ClefTable.Clef c = clefOfJson(n, nctx);
                String specRaw = declaredClefSpecOfJson(n, nctx);
                // A declared triple always wins; the legacy int is read only to cross-check it.
                if (specRaw != null) {
                    putClefSpec(o, specRaw); // 声明原样写 clef/clefSpec
                    // legacyIndexForPassthrough gives -1 for anything but a valid legacy index, so
                    // the check below runs only when both sides are real indices.
                    int leg = legacyIndexForPassthrough(clefLegRaw, nctx + ".clef"); // 源里的兼容 int，用于核对
                    int legDerived = compatIndexOf(specRaw);
                    // On a conflict, the declared spec stays in the output unchanged and only a
                    // trace line records the mismatch.
                    if (leg >= 0 && legDerived >= 0 && leg != legDerived) {
                        trace(nctx, clefLegRaw, "冲突：声明 clefSpec=" + specRaw + "（兼容下标 " + legDerived
                                + "）与源里的兼容 int " + leg + " 不一致 ⇒ **以声明为准**（规则⑩）；已留痕供核对（不静默改写）");
                    }
                } else if (c != null) {
                    // A recognised clef without a triple gets only the int clef key. If the raw
                    // value is not a passable legacy index, nothing is written, but the trace line
                    // is still recorded.
                    if (c.isKnown()) {
                        // 合法但无三元组声明 ⇒ 只写兼容 int，不写 clefSpec
                        int legacy = clefLegRaw != null
                                ? legacyIndexForPassthrough(clefLegRaw, nctx + ".clef")
                                : legacyIndexForPassthrough(clefSpecRaw, nctx + ".clefSpec");
                        if (legacy >= 0) o.put("clef", legacy);
                        trace(nctx, clefLegRaw != null ? clefLegRaw : clefSpecRaw, "本跳只有兼容 int ⇒ 只写 int 的 clef（老渲染端零回归），**不写 clefSpec**（禁止由 int 反推声明；规则⑪）");
                    } else {
                        // 表外/非法 ⇒ 原样透传
                        if (n.has("clefSpec")) o.put("clefSpec", n.opt("clefSpec"));
                        // Values outside the table are copied exactly as they came in, including
                        // odd types.
                        if (n.has("clef")) o.put("clef", n.opt("clef"));
                    }
                }
            }

            // alter 透传（超出 ±1 时夹到 ±1 并留痕）
            putDeclaredAlter(o, n);
            // When c is null and no triple is declared, the note gets no clef keys at all.
            out.put(o);
            // The cursor takes endMs, which for bar-positioned notes is the bar-derived end, so a
            // following rest starts there.
            cursorMs = endMs;
        }
        return out.toString();
    }

    /**
     * 把音符的 alter 写入输出对象，超出 ±1 时夹到 ±1 并留痕。
     *
     * @return 写入的 alter；任一对象为 null 或源无 alter 键时返回 -2
     */
    public static int putDeclaredAlter(JSONObject out, JSONObject note) throws JSONException {
        // -2 is outside the -1..1 range an alter can hold, so it marks that nothing was written.
        if (out == null || note == null || !note.has(KEY_ALTER)) {
            return -2;
        }
        // A non-numeric alter reads as 0. An alter of 2 is traced and written as 1.
        int alter = note.optInt(KEY_ALTER, 0);
        if (alter > 1) {
            alterTrace(KEY_ALTER, alter, "重升（+" + alter + "）⇒ 夹到 +1（渲染端只认 ±1；alter 键已写）");
            alter = 1;
        } else if (alter < -1) {
            alterTrace(KEY_ALTER, alter, "重降（" + alter + "）⇒ 夹到 -1（渲染端只认 ±1；alter 键已写）");
            alter = -1;
        }
        // The key is always written once the source has it, 0 included.
        out.put(KEY_ALTER, alter);
        return alter;
    }

    /** 拼出 JS 调用 setNote(index,'name',value)，字符串参数已转义。 */
    public static String setNoteJsCall(int index, String name, int value) {
        // Example: index 3, name "it's" and value 1 give setNote(3,'it\'s',1).
        return "setNote(" + index + "," + jsStringLiteral(name) + "," + value + ")";
    }

    /** 把字符串转为单引号 JS 字面量；null 返回 "null"。 */
    public static String jsStringLiteral(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('\'');
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Quotes and backslashes get a backslash so the literal cannot end early or swallow
            // the closing quote.
            if (ch == '\'' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch == '\n') {
                sb.append("\\n");
            } else if (ch == '\r') {
                sb.append("\\r");
            } else if (ch == '\t') {
                sb.append("\\t");
            } else if (ch < ' ' || ch == '\u2028' || ch == '\u2029') {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('\'').toString();
    }

    /** MIDI → 音名（如 60 → C4） */
    public static String midiToName(int midi) {
        String[] names = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
        // MIDI 60 gives 60/12 - 1 = 4, so C4; MIDI 69 gives A4.
        int oct = (midi / 12) - 1;
        int idx = midi % 12;
        // Java's % can be negative for a negative midi; adding 12 keeps the index inside the names
        // array.
        if (idx < 0) idx += 12;
        return names[idx] + oct;
    }

    /** 时值符号 → 拍数（带 "." 为附点，×1.5） */
    public static float durSymbolToBeats(String sym) {
        if (sym == null) return 1f;
        // An empty symbol counts as a quarter note; an unknown first letter also falls to 1 beat.
        char c0 = sym.length() > 0 ? sym.charAt(0) : 'q';
        float b;
        switch (c0) {
            case 'w': b = 4f; break;
            case 'h': b = 2f; break;
            case 'q': b = 1f; break;
            case 'e': b = 0.5f; break;
            case 's': b = 0.25f; break;
            default: b = 1f; break;
        }
        // Any dot multiplies by 1.5 once: "e." gives 0.75, and "q.." gives 1.5, not 1.75.
        if (sym.contains(".")) b *= 1.5f;
        return b;
    }

    /**
     * All members are static, so no instances are made.
     */
    private RefNotesBuilder() {}

    private static void trace(String ctx, Object rawValue, String reason) {
        String line = ctx + " :: " + rawValue + " :: " + reason;
        synchronized (TRACE) {
            if (TRACE.size() < TRACE_MAX) TRACE.add(line);
        }
        // Local copy for the same reason as in alterTrace; a sink exception never reaches the
        // caller.
        ClefTraceSink s = traceSink;
        if (s != null) {
            try {
                s.onClefTrace(ctx, rawValue, reason);
            } catch (Throwable ignored) {
                // 可见性用，绝不影响谱面生成
            }
        }
    }

    /**
     * 谱号出现/降级/拒绝轨迹（与 {@link #clearClefTrace()} 搭配清空）：ctx、原值、决议原因。
     */
    public static List<String> clefTrace() {
        synchronized (TRACE) {
            // Returns a copy so callers can iterate it without holding the lock or seeing later
            // appends.
            return new ArrayList<>(TRACE);
        }
    }

    /** 谱号轨迹条数。 */
    public static int clefTraceCount() {
        synchronized (TRACE) {
            return TRACE.size();
        }
    }

    /** 清空谱号轨迹。 */
    public static void clearClefTrace() {
        synchronized (TRACE) {
            TRACE.clear();
        }
    }

    /** alter 轨迹副本。 */
    public static List<String> alterTrace() {
        synchronized (ALTER_TRACE) {
            return new ArrayList<>(ALTER_TRACE);
        }
    }

    /** alter 轨迹条数。 */
    public static int alterTraceCount() {
        synchronized (ALTER_TRACE) {
            return ALTER_TRACE.size();
        }
    }

    /** 清空 alter 轨迹。 */
    public static void clearAlterTrace() {
        synchronized (ALTER_TRACE) {
            ALTER_TRACE.clear();
        }
    }

    /**
     * Process-wide; passing null stops forwarding, and the list keeps recording.
     */
    public static void setClefTraceSink(ClefTraceSink sink) {
        traceSink = sink;
    }

    public static void setAlterTraceSink(ClefTraceSink sink) {
        alterSink = sink;
    }

    /**
     * 旧下标 → 规范 spec（经 {@link ClefTable}）。
     * -1 表示无声明；表外/非法留痕。
     *
     * @return 规范 spec；非法/无声明返 null
     */
    public static String clefSpecOfLegacyIndex(int legacy) {
        // -1 means no declaration and is traced as such, so it never reaches the table lookup.
        if (legacy == -1) {
            trace("legacyIndex", legacy, "无声明（-1 = CLEF_NONE）");
            return null;
        }
        ClefTable.Clef c = ClefTable.ofLegacy(legacy);
        // Out-of-table indices are traced with the table's own reason and give null, the same as
        // no declaration.
        if (!c.isKnown()) {
            trace("legacyIndex", legacy, "表外/非法：" + c.unknownReason());
            return null;
        }
        return c.spec();
    }

    /**
     * 从音符取谱号：clefSpec 合法时优先，否则读 clef；两键都没有时留痕并返 null。
     */
    public static ClefTable.Clef clefOfJson(JSONObject note, String ctx) {
        if (note == null) return null;
        if (ctx == null) ctx = "note";
        // An unknown clefSpec does not stop the lookup; the clef key is tried next.
        if (note.has("clefSpec")) {
            ClefTable.Clef r = clefOfJsonValue(note.opt("clefSpec"), ctx + ".clefSpec");
            if (r != null && r.isKnown()) return r;
        }
        if (note.has("clef")) {
            return clefOfJsonValue(note.opt("clef"), ctx + ".clef");
        }
        trace(ctx, null, "无声明（既无 clefSpec 也无 clef 键）⇒ 不写谱号键、不猜谱号（规则⑩）");
        return null;
    }

    /**
     * 从单个谱号值导出 Clef。支持 int（兼容下标）/ String / JSONObject{sign,line,octaveChange|octave}。
     *
     * @return 归一化 Clef（isKnown 区分合法/非法）；无声明返 null，不支持的值类型返 {@link ClefTable#of}(-1,0,0)
     */
    public static ClefTable.Clef clefOfJsonValue(Object raw, String ctx) {
        if (ctx == null) ctx = "clef";
        // Both Java null and JSONObject.NULL, the JSON null literal, count as no declaration.
        if (raw == null || raw == JSONObject.NULL) {
            trace(ctx, raw, "无声明（缺键/null）⇒ 不写谱号键、不猜谱号");
            return null;
        }
        if (raw instanceof Number) {
            // intValue truncates, so 1.7 is looked up as legacy index 1.
            int legacy = ((Number) raw).intValue();
            if (legacy == -1) {
                trace(ctx, raw, "无声明（-1 = CLEF_NONE）⇒ 不写谱号键、不猜谱号");
                return null;
            }
            ClefTable.Clef c = ClefTable.ofLegacy(legacy);
            if (!c.isKnown()) trace(ctx, raw, "表外/非法：" + c.unknownReason());
            return c;
        }
        if (raw instanceof String) {
            String s = ((String) raw).trim();
            if (s.isEmpty()) {
                trace(ctx, raw, "无声明（空串）⇒ 不写谱号键、不猜谱号");
                return null;
            }
            // Trimmed text goes to ClefTable.parse; the Clef is returned even when unknown so
            // callers can pass the raw value through.
            ClefTable.Clef c = ClefTable.parse(s);
            if (!c.isKnown()) trace(ctx, raw, "表外/非法：" + c.unknownReason());
            return c;
        }
        if (raw instanceof JSONObject) {
            JSONObject obj = (JSONObject) raw;
            String sign = obj.optString("sign", "");
            int line = obj.has("line") ? obj.optInt("line", 0) : 0;
            // 八度变换：优先 octaveChange，否则 octave
            int oct = obj.has("octaveChange") ? obj.optInt("octaveChange", 0) : obj.optInt("octave", 0);
            ClefTable.Clef c = ClefTable.of(signOf(sign), line, oct);
            if (!c.isKnown()) trace(ctx, raw, "表外/非法：" + c.unknownReason());
            return c;
        }
        trace(ctx, raw, "表外/非法：值类型既不是数字 / 字符串 / 三元组对象");
        // A non-null unknown Clef, unlike null, tells build to copy the raw value through instead
        // of treating it as absent.
        return ClefTable.of(-1, 0, 0);
    }

    /** 从单个音符取规范 spec 字符串 —— {@link #clefOfJson} 的字符串化便捷。 */
    public static String clefSpecOfJson(JSONObject note, String ctx) {
        ClefTable.Clef c = clefOfJson(note, ctx);
        // Only known clefs give a spec string; unknown and absent both give null.
        return (c != null && c.isKnown()) ? c.spec() : null;
    }

    /** 从单个谱号值取规范 spec 字符串 —— {@link #clefOfJsonValue} 的字符串化便捷。 */
    public static String clefSpecOfJsonValue(Object raw, String ctx) {
        ClefTable.Clef c = clefOfJsonValue(raw, ctx);
        return (c != null && c.isKnown()) ? c.spec() : null;
    }

    /**
     * 从音符取声明的三元组 spec：先看 clefSpec，再看 clef；兼容 int 不反推声明。
     */
    public static String declaredClefSpecOfJson(JSONObject note, String ctx) {
        if (note == null) return null;
        if (ctx == null) ctx = "note";
        if (note.has("clefSpec")) {
            // The clefSpec key is tried first; a declared triple found under the clef key is
            // accepted too.
            String spec = declaredClefSpecOfValue(note.opt("clefSpec"), ctx + ".clefSpec");
            if (spec != null) return spec;
        }
        if (note.has("clef")) {
            String spec = declaredClefSpecOfValue(note.opt("clef"), ctx + ".clef");
            if (spec != null) return spec;
        }
        // Each present key that failed was already traced with its own reason, so this line is
        // added only when both keys are missing.
        if (!note.has("clefSpec") && !note.has("clef")) {
            trace(ctx, null, "无声明（既无 clefSpec 也无 clef 键）⇒ 不写 clefSpec、不猜谱号（规则⑩）");
        }
        return null;
    }

    /** 单个值是三元组声明时返回其 spec，否则按原因留痕并返 null。 */
    public static String declaredClefSpecOfValue(Object raw, String ctx) {
        if (ctx == null) ctx = "clef";
        // SheetStaff decides what counts as a triple; every other value gets a reason below,
        // chosen by its type.
        String declared = SheetStaff.declaredSpecOf(raw);
        if (declared != null) return declared;
        String reason;
        if (raw == null || raw == JSONObject.NULL) {
            reason = "无声明（缺键/null）⇒ 不写 clefSpec、不猜谱号";
        } else if (raw instanceof Number) {
            reason = "只有兼容 int（" + raw + "）⇒ **不反推 clefSpec**（旧下标只允许读兼容；规则⑪）";
        } else if (SheetStaff.isLegacyIndexString(raw)) {
            reason = "只有旧下标数字串（" + raw + "）⇒ **不反推 clefSpec**（同 int 处理）";
        } else if (raw instanceof String && !((String) raw).trim().isEmpty()) {
            reason = "不是三元组写法（缺线号 / 旧名字 / 表外）⇒ **不据此写 clefSpec**";
        } else {
            reason = "值类型不是三元组（数字/字符串/对象）⇒ 不写 clefSpec";
        }
        trace(ctx, raw, reason);
        return null;
    }

    /**
     * 向 JSON 写谱号：clef 与 clefSpec 都写传入的 spec。
     */
    public static void putClefSpec(JSONObject o, String spec) throws JSONException {
        // A null spec writes nothing, so the object keeps any clef keys it already has.
        if (o == null || spec == null) return;
        o.put("clef", spec);
        o.put("clefSpec", spec);
    }

    /**
     * 把逐 staff 的谱号 spec（下标 1..n）写入元数据：staffCount、staves、clefs、clefSpecs 与首行 clef。
     * 数组为 null 或长度不足 2 时不写。
     */
    public static void applyClefSpecsToMeta(JSONObject meta, String[] specs) throws JSONException {
        // Index 0 of specs is unused, so at least two entries are needed for one staff.
        if (meta == null || specs == null || specs.length < 2) return;
        // Example: specs of length 3 give staffCount 2, with staves entries for staff 1 and staff
        // 2.
        int staffCount = specs.length - 1;
        meta.put("staffCount", staffCount);
        JSONArray staves = new JSONArray();
        JSONArray clefs = new JSONArray();
        JSONArray clefSpecs = new JSONArray();
        for (int s = 1; s <= staffCount; s++) {
            String spec = specs[s];
            JSONObject staff = new JSONObject();
            staff.put("staff", s);
            staff.put("clef", spec);
            staff.put("clefSpec", spec);
            staves.put(staff);
            clefs.put(spec);
            clefSpecs.put(spec);
        }
        meta.put("staves", staves);
        meta.put("clefs", clefs);
        meta.put("clefSpecs", clefSpecs);
        // The top-level clef mirrors staff 1.
        meta.put("clef", specs[1]);
    }

    /** 值是否为三元组声明。 */
    public static boolean isDeclaredTriple(Object raw) {
        return SheetStaff.isDeclaredTripleValue(raw);
    }

    /**
     * 从音符中取逐 staff 的谱号 spec（下标 1..n，n = 1..4）。
     * 每行取第一个有声明的音；缺声明的行沿用第 1 行，第 1 行也缺时用 LEGACY_SPECS[0]，并留痕。
     */
    public static String[] clefSpecsByStaff(List<JSONObject> notes, int detectedMax) {
        // Clamped to 1..4: a detected max of 0 gives one staff, and 7 gives four.
        int maxStaff = Math.max(1, Math.min(4, detectedMax));
        String[] spec = new String[maxStaff + 1];
        if (notes != null) {
            for (int si = 0; si < notes.size(); si++) {
                JSONObject n = notes.get(si);
                if (n == null) continue;
                int st = SheetStaff.staffOf(n);
                // Notes outside the range are skipped, and a staff whose spec is already set keeps
                // its first known spec.
                if (st < 1 || st > maxStaff || spec[st] != null) continue;
                String c = clefSpecOfJson(n, "clefSpecsByStaff[" + si + "]");
                if (c != null) {
                    spec[st] = c;
                }
            }
        }
        // Chosen after the scan, so every empty staff copies staff 1's spec, or LEGACY_SPECS[0]
        // when staff 1 is empty too.
        String fallback = spec[1] != null ? spec[1] : ClefTable.LEGACY_SPECS[0];
        for (int s = 1; s <= maxStaff; s++) {
            if (spec[s] == null) {
                spec[s] = fallback;
                trace("clefSpecsByStaff.staff" + s, null,
                        "该行音上无谱号声明 ⇒ 按第一批兜底句取 " + fallback + "（第 1 行缺声明 = G2；其余行与第 1 行同谱号；不给低音推断）");
            }
        }
        return spec;
    }

    /**
     * 兼容透传用的旧下标：0..3 的数字或旧下标数字串原样返回；越界留痕；其余返 -1。
     */
    public static int legacyIndexForPassthrough(Object raw, String ctx) {
        if (ctx == null) ctx = "clef";
        // Null and JSON null give -1 without a trace line, since absence is expected here.
        if (raw == null || raw == JSONObject.NULL) return -1;
        if (raw instanceof Number) {
            int legacy = ((Number) raw).intValue();
            // Only 0..3 are valid; anything else is traced and gives -1.
            if (legacy < 0 || legacy > 3) {
                trace(ctx, raw, "旧下标越界（只有 0..3 合法）⇒ 不写 clef 键、不写 clefSpec");
                return -1;
            }
            return legacy;
        }
        if (SheetStaff.isLegacyIndexString(raw)) {
            // parseInt is reached only after SheetStaff.isLegacyIndexString accepts the value, and
            // it uses the trimmed text; this path has no 0..3 check of its own.
            return Integer.parseInt(((String) raw).trim());
        }
        return -1;
    }

    /**
     * ComparisonEngine 维度用的旧下标：无声明或非法返 0（高音谱）；
     * 表内无旧下标时降级为兼容下标并留痕。
     */
    public static int legacyIndexOfForEngine(ClefTable.Clef c, String ctx) {
        if (ctx == null) ctx = "engine";
        if (c == null) {
            trace(ctx, null, "无声明 ⇒ ComparisonEngine 维度用引擎缺省 0（高音谱，判分红线不动）");
            // Missing and unknown clefs both map to 0, so the engine always gets a value.
            return 0;
        }
        if (!c.isKnown()) {
            trace(ctx, c.raw(), "表外/非法 ⇒ ComparisonEngine 维度用引擎缺省 0（已在渲染链显式上报）");
            return 0;
        }
        // A clef with its own legacy index passes straight through without a trace line.
        int legacy = ClefTable.legacyIndexOf(c);
        if (legacy >= 0) return legacy;
        ClefSpec derived = ClefSpec.ofOrNull(c.signChar(), c.line, c.octaveChange);
        // Otherwise the index comes from ClefSpec's compat mapping, and 0 is used when the triple
        // does not form a ClefSpec.
        int compat = (derived != null) ? derived.legacyIndexCompat() : 0;
        trace(ctx, c.spec(), "ComparisonEngine 只装 4 值 ⇒ 兼容降级为旧下标 " + compat + "（无损值 "
                + c.spec() + " 已由 clefSpec 承载，渲染端按 clefSpec 画）");
        return compat;
    }

    /** 记录：引擎侧只有兼容 int 谱号，无损原值不可得。 */
    public static void noteEngineClefLoss(String ctx, int legacy) {
        // The bounds check keeps an out-of-range value from indexing LEGACY_SPECS; such a value is
        // shown as a number instead.
        String axis = (legacy >= 0 && legacy < ClefTable.LEGACY_SPECS.length)
                ? ClefTable.LEGACY_SPECS[legacy] : String.valueOf(legacy);
        trace(ctx, legacy, "本跳只有 Score.Staff.clef（第一批兼容 int ⇒ " + axis
                + "）；无损原值在 MusicXmlCore.Parsed.clefSpecsByStaff，Score 装不下 ⇒ clefSpec=null"
                + "（不反推、不伪造声明）");
    }

    /** 谱号符号 → 符号编号：G=0，F=1，C=2，其余（含空）为 -1。 */
    private static int signOf(String s) {
        if (s == null || s.isEmpty()) return -1;
        // Only the first character matters, in either case, so "f" and "F" both give 1.
        switch (Character.toUpperCase(s.charAt(0))) {
            case 'G': return 0;
            case 'F': return 1;
            case 'C': return 2;
            default: return -1;
        }
    }

    /** spec 的兼容下标；无法解析返 -1。 */
    public static int compatIndexOf(String canonicalSpec) {
        // Gives -1 when ClefSpec.parse returns null, which build treats as no index to compare.
        ClefSpec c = ClefSpec.parse(canonicalSpec);
        return (c == null) ? -1 : c.legacyIndexCompat();
    }

    /** 谱号 / alter 轨迹的外部接收方。 */
    public interface ClefTraceSink {
        /**
         * Shared by both sinks; for alter events, ctx holds the key name "alter".
         */
        void onClefTrace(String ctx, Object rawValue, String reason);
    }
}
