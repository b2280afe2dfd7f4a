/*
 * Checks and, when allowed, repairs the clefs of the top two staves of a multi-staff score. apply
 * resolves the instrument and pitch range into a Report and judges slot 1 and slot 2 from engine
 * raw values or the staves' legacy clef indexes. For a suspect row it calls attempt, which checks
 * every note against a position gate and a range gate before rewriting step, octave and midi in
 * place. Staves after slot 2 only get report rows. Every entry point ends in last, which stores
 * the Report in a shared static field and writes each trace line to RunLog; dryRun turns the
 * global repair switch off for one call.
 */
package com.alsanex.music;

import com.alsanex.InstrumentProfile;
import com.alsanex.RunLog;
import com.alsanex.v2.model.Score;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 谱号校验与修复规则。
 *
 * 谱表数 ≥2 时，对 staff1/staff2 的谱号做判定，
 * 视情况采纳修复（仅改写 step/octave/midi，书写线位逐音不变）。
 *
 *   - 默认开关 REPAIR_ENABLED = true
 *   - 修复目标：staff1 → G2、staff2 → F4
 *   - 采用修复时同时改写 Score.staves[*].clef
 */
public final class ClefRules {

    public static final String ID_PIANO = "piano";

    /** 全局修复开关；置 false 时只上报不修。 */
    public static volatile boolean REPAIR_ENABLED = true;

    /** 修复目标谱号（大谱表上下两行的钢琴谱号）。 */
    public static final ClefSpec FIX_UPPER = ClefSpec.G2;
    public static final ClefSpec FIX_LOWER = ClefSpec.F4;

    /** 修复后书写线位的允许范围（闸门①）。 */
    public static final int POS_MIN = -4;
    /**
     * Positions are counted in diatonic steps from the bottom staff line, and a repair keeps each
     * note's position, so position 0 is the bottom line under either clef; one note outside this
     * inclusive range rejects the whole staff.
     */
    public static final int POS_MAX = 12;

    /** 取不到 InstrumentProfile 音域时的钢琴兜底音域。 */
    public static final int PIANO_LO_FALLBACK = 21;   // A0
    /**
     * Also used for every non-piano instrument, because resolveInstrument only ever looks up the
     * piano range in InstrumentProfile.
     */
    public static final int PIANO_HI_FALLBACK = 108;  // C8

    /** RunLog 链标识与事件名。*/
    public static final String RUNLOG_CHAIN = "D";
    public static final String RUNLOG_EVENT = "谱号校验";

    /** 用户一句话提示模板。 */
    public static final String MSG_SUSPECT_REPAIRED =
            "引擎把%1$s谱号认成了 %2$s，已按钢琴%3$s处理，请核对";
    public static final String MSG_SUSPECT_KEPT =
            "引擎没认准%1$s谱号（原值 %2$s），已按原样显示，请核对";

    // ===== 判定名 =====

    /** 引擎给了谱号字符但解不出，不能当谱号对待。 */
    private static final String J_UNRECOG = "无法识别";
    /** 本行谱号符合大谱表的位置，或未声明谱号；不判可疑。 */
    private static final String J_NORMAL = "正常";
    /** 大谱表下谱表出现 C 谱号。 */
    private static final String J_SUSPECT_P1 = "可疑(P1)";
    /** 双行相同：两行谱号完全一致，按口径只上报不修——P2 压制 P1/P3。 */
    private static final String J_SAME = "两行相同(P2)";
    /** 大谱表上谱表出现 F 或 C 谱号。 */
    private static final String J_SUSPECT_P3 = "可疑(P3)";

    // ===== 入口 =====

    /**
     * 带乐器关键词 + 引擎原值 + 音域覆盖的完整入口。未知乐器标"乐器未知、按钢琴常量"。
     *
     * @param rangeOverride {lo, hi}：宿主显式指定的音域，hi > lo 时覆盖乐器音域
     */
    public static Report apply(Score score, String instrumentKeyword, Map<Integer, String> engineRawBySlot,
                               int[] rangeOverride) {
        Report r = new Report();
        r.enabled = REPAIR_ENABLED;
        resolveInstrument(instrumentKeyword, r);
        // The override replaces the resolved range only when it has at least two entries and hi is
        // strictly greater than lo; for example {40, 80} applies, while {60, 60} or {80, 40} leave
        // the InstrumentProfile or fallback range in place.
        if (rangeOverride != null && rangeOverride.length >= 2 && rangeOverride[1] > rangeOverride[0]) {
            r.rangeLo = rangeOverride[0];
            r.rangeHi = rangeOverride[1];
            r.rangeSource = "宿主显式指定（自检/更严音域）";
        }

        // An empty or missing score still returns a Report and still goes through last, with
        // triggered false and no rows.
        if (score == null || score.staves == null || score.staves.isEmpty()) {
            r.summary = "谱号校验：无谱表（未跑）";
            r.trace.add("谱号校验：score 为空 ⇒ 不处理");
            return last(r);
        }

        // The staff count is the highest staffNumber present, not the list size, so staves
        // numbered 1 and 3 give a count of 3 with slot 2 missing.
        r.staffCount = staffCountOf(score);
        r.trace.add("上下文：谱表数=" + r.staffCount + "（" + (r.staffCount >= 2 ? "大谱表" : "单谱表")
                + "） 乐器=" + r.instrumentId + (r.instrumentUnknown ? "（乐器未知，按钢琴常量）" : "")
                + " 音域闸门=" + r.rangeLo + ".." + r.rangeHi + "(" + r.rangeSource + ") 修复开关=" + (r.enabled ? "开" : "关"));

        // With one staff nothing is judged and no rows are added, so the Report carries only the
        // context trace and this summary.
        if (r.staffCount < 2) {
            r.triggered = false;
            r.trace.add("单谱表（staffCount<2）⇒ 不适用大谱表谱号规则（P1/P2/P3 均不触发，一个音都不改）");
            r.summary = "谱号校验：单谱表，不适用大谱表规则";
            return last(r);
        }

        r.triggered = true;
        Score.Staff s1 = staffBySlot(score, 1);
        Score.Staff s2 = staffBySlot(score, 2);

        // The raw string is kept apart from the parsed spec so that a value present in the map but
        // unparsable can be told apart from a slot with no value at all.
        String raw1 = rawEngineSpec(engineRawBySlot, 1);
        String raw2 = rawEngineSpec(engineRawBySlot, 2);
        ClefSpec eng1 = engineSpecOf(s1, 1, engineRawBySlot);
        ClefSpec eng2 = engineSpecOf(s2, 2, engineRawBySlot);

        // 本行是否无法识别（引擎原值存在但解码失败）
        boolean s1UnknownChar = raw1 != null && eng1 == null;
        // The spec is null either when parsing failed or when the staff is missing, so whenever a
        // raw value exists both cases are reported as unrecognised.
        boolean s2UnknownChar = raw2 != null && eng2 == null;
        // 双行相同：两行都声明了谱号且谱号相等
        boolean sameBoth = (s1 != null) && (s2 != null)
                && eng1 != null && eng2 != null
                && s1.clefDeclared && s2.clefDeclared
                && eng1.equals(eng2);

        // sameBoth, above, needs both staves to exist, declare a clef and parse to equal specs, so
        // undeclared or unrecognised rows never count as identical. Rows are built before
        // judgement so each one carries the engine spec text even when no rule fires.
        Row row1 = baseRow(1, eng1, s1 != null && s1.clefDeclared, raw1);
        Row row2 = baseRow(2, eng2, s2 != null && s2.clefDeclared, raw2);

        // —— 无法识别：不冒充任何具体谱号，只上报 ——
        if (s1UnknownChar || s2UnknownChar) {
            String which = s1UnknownChar
                    ? "上谱表（原样 " + raw1 + "）"
                    : "下谱表（原样 " + raw2 + "）";
            r.trace.add("引擎谱号字符无法识别：" + which + " ⇒ 不冒充任何具体谱号，只上报不修（按旧口径 0=高音谱显示，请核对）");
        }

        // —— P2 双行相同：两行谱号完全相同 ⇒ 只上报不修，跳过 P1/P3（优先级 P2 > P1/P3）——
        if (!sameBoth) {
            // —— 上谱表判定 ——
            if (s1UnknownChar) {
                // An unrecognised row gets no targetSpec, so it is never repaired and produces no
                // user notice.
                row1.judgement = J_UNRECOG;
                row1.judgementNote = "引擎给的谱号字符「" + raw1 + "」无法识别 ⇒ 只上报不修";
            } else if (row1.declared && eng1 != null
                    && (eng1.sign == 'F' || eng1.sign == 'C')) {
                row1.judgement = J_SUSPECT_P3;
                row1.judgementNote = "大谱表上谱表出现 " + eng1.nameZh() + " ⇒ 应为高音谱";
                row1.targetSpec = FIX_UPPER.canonical();
                // attempt runs the gates even with the switch off or a non-piano instrument, so
                // the trace shows whether a repair would have passed; it either rewrites the staff
                // or fills rejectReason.
                attempt(s1, eng1, FIX_UPPER, r, row1);
            } else {
                row1.judgement = J_NORMAL;
                row1.judgementNote = row1.declared
                        ? "上谱表是 " + eng1.nameZh() + "（符合大谱表上高音）"
                        : "上谱表未声明谱号（已按历史口径取高音谱，非引擎声明 ⇒ 不判可疑）";
            }

            // —— 下谱表判定 ——
            if (s2UnknownChar) {
                row2.judgement = J_UNRECOG;
                row2.judgementNote = "引擎给的谱号字符「" + raw2 + "」无法识别 ⇒ 只上报不修";
            } else if (row2.declared && eng2 != null && eng2.sign == 'C') {
                // Only a declared C clef on the lower staff is suspect; any other declared sign
                // there is judged normal.
                row2.judgement = J_SUSPECT_P1;
                row2.judgementNote = "大谱表下谱表出现 " + eng2.nameZh()
                        + (eng2.line == 1 ? " —— 与 homr 把低音谱号读成 C1 的实测现象一致" : "");
                row2.targetSpec = FIX_LOWER.canonical();
                attempt(s2, eng2, FIX_LOWER, r, row2);
            } else {
                row2.judgement = J_NORMAL;
                row2.judgementNote = !row2.declared
                        ? "下谱表未声明谱号（已按「与第 1 行同谱号」保守回落，非引擎声明 ⇒ 不判可疑）"
                        : "下谱表是 " + eng2.nameZh() + "（符合大谱表下低音）";
            }
        } else {
            // With identical rows neither row gets a targetSpec, so attempt is not called and both
            // user notices stay empty.
            row1.judgement = J_SAME;
            row2.judgement = J_SAME;
            String sameNote = "两行谱号完全相同（" + eng1.canonical() + "）⇒ 按口径只上报、不擅自改";
            row1.judgementNote = sameNote;
            row2.judgementNote = sameNote;
            r.trace.add("P2 命中：" + sameNote + "（P2 > P1/P3 ⇒ 本谱的修复被抑制）");
        }

        // 乐器非钢琴 ⇒ 只上报不修（不采用修复）
        if (!r.pianoContext) {
            // Only rows that have a repair target get this reason appended to judgementNote;
            // attempt has already refused them through rejectReason.
            r.trace.add("乐器=" + r.instrumentId + "（非钢琴）⇒ 不套用钢琴大谱表常量，只上报不修");
            for (Row row : new Row[]{row1, row2}) {
                if (row != null && !row.targetSpec.isEmpty()) {
                    row.judgementNote = appendReason(row.judgementNote, "非钢琴乐器：不套用钢琴常量");
                }
            }
        }

        if (row1 != null) r.rows.add(row1);
        if (row2 != null) r.rows.add(row2);
        // Staves after slot 2 get report-only rows in list order; they never have a targetSpec, so
        // they add no notice and no repair.
        for (Score.Staff st : score.staves) {
            if (st == null || st.staffNumber <= 2) continue;
            ClefSpec et = engineSpecOf(st, st.staffNumber, engineRawBySlot);
            Row r3 = baseRow(st.staffNumber, et, st.clefDeclared, rawEngineSpec(engineRawBySlot, st.staffNumber));
            r3.judgement = "不适用";
            r3.judgementNote = "第 3 行及以后：本规则只处理钢琴大谱表的上下两行 ⇒ 只上报不修";
            r.rows.add(r3);
        }

        // 修复后两行谱号相同时提示：这是修复的结果，不是引擎原值
        if (!sameBoth && s1 != null && s2 != null
                && s1.clef == s2.clef && (row1.adopted || row2.adopted)) {
            // s1.clef and s2.clef are read after attempt may have rewritten them, which is why
            // this note is emitted only when at least one row was adopted.
            r.trace.add("注意：修复后两行谱号相同（都是 "
                    + ClefSpec.ofLegacyIndex(s1.clef).canonical()
                    + "）—— 这是修复的结果，不是引擎原值（引擎原值见上）");
        }

        // 逐行写 userNotice、trace 并计 repairCount
        for (Row row : r.rows) {
            // Notices are built only after every judgement and adoption is final, because
            // userNotice picks the repaired or kept wording from row.adopted.
            String us = userNotice(row);
            row.userNotice = us;
            if (!us.isEmpty()) r.userNotices.add(us);
            r.trace.add(row.traceLine());
            if (row.adopted) r.repairCount++;
        }
        // buildSummary reads rows, repairCount and userNotices, so it must run after the loop
        // above has filled them.
        r.summary = buildSummary(r);
        r.trace.add(r.repairCount > 0
                ? ("结论：本次**修过** " + r.repairCount + " 处（书写线位逐音不变，只换「线位→音高」的换算零点）")
                : "结论：本次**未修**（repairCount=0）");
        return last(r);
    }

    /** 带乐器关键词 + 引擎原值的入口（不覆盖音域）。 */
    public static Report apply(Score score, String instrumentKeyword, Map<Integer, String> engineRawBySlot) {
        return apply(score, instrumentKeyword, engineRawBySlot, null);
    }

    /** 只带乐器关键词的入口。 */
    public static Report apply(Score score, String instrumentKeyword) {
        return apply(score, instrumentKeyword, null);
    }

    /** 无乐器、无引擎原值的入口。 */
    public static Report apply(Score score) {
        return apply(score, null, null);
    }

    /** 按旧谱号下标为 1..staffCount 各槽位生成引擎原值表（缺失的槽位按下标 0）。 */
    public static Map<Integer, String> losslessMap(int staffCount, int[] clefIndexBySlot) {
        Map<Integer, String> map = new LinkedHashMap<>();
        for (int slot = 1; slot <= staffCount; slot++) {
            // clefIndexBySlot is indexed by slot number, so element 0 is never read; a null array
            // or a slot past its end gets legacy index 0. For example staffCount 3 with a
            // two-element array takes slot 1 from element 1 and gives slots 2 and 3 index 0.
            int legacyIndex = clefIndexBySlot != null && slot < clefIndexBySlot.length ? clefIndexBySlot[slot] : 0;
            map.put(slot, ClefSpec.ofLegacyIndex(legacyIndex).canonical());
        }
        return map;
    }

    // ===== 单行判定与采用 =====

    private static void resolveInstrument(String kw, Report r) {
        // A keyword that normalizes to nothing, or to an id that InstrumentProfile does not
        // accept, is handled with piano constants, and instrumentUnknown is set so the trace can
        // say so.
        String n = InstrumentProfile.normalizeId(kw);
        String iid = n != null && !n.isEmpty() && InstrumentProfile.isValidId(n) ? n : null;
        boolean known = iid != null;
        if (!known) {
            r.instrumentUnknown = true;
            r.instrumentId = "piano"; // 缺失先按钢琴常量（但标乐器未知）
            r.pianoContext = true;
        } else {
            r.instrumentUnknown = false;
            r.instrumentId = iid;
            r.pianoContext = "piano".equals(iid);
        }
        int lo = -1, hi = -1;
        if (r.pianoContext && InstrumentProfile.hasRange("piano")) {
            lo = InstrumentProfile.pitchMinOf("piano");
            hi = InstrumentProfile.pitchMaxOf("piano");
        }
        // The profile range is used only if both bounds are non-negative and hi exceeds lo; for a
        // non-piano instrument lo and hi stay -1, so the fallback always applies there.
        if (lo < 0 || hi < 0 || hi <= lo) {
            lo = PIANO_LO_FALLBACK;
            hi = PIANO_HI_FALLBACK;
            r.rangeSource = "InstrumentProfile 取不到 ⇒ 退 A0–C8";
        } else {
            r.rangeSource = "InstrumentProfile." + (r.pianoContext ? "piano" : r.instrumentId);
        }
        r.rangeLo = lo; r.rangeHi = hi;
    }

    /**
     * 检查本行：所有音的 step 可解析、闸门①线位、闸门②音域都过，且修复开关打开、是钢琴时，
     * 才改写本行音高并采用修复。
     */
    private static void attempt(Score.Staff staff, ClefSpec from, ClefSpec to, Report r, Row row) {
        // A missing staff leaves the row without statistics and with both gates false, but the row
        // keeps its targetSpec, so userNotice reports it as kept.
        if (staff == null) {
            row.rejectReason = "该槽位没有谱表对象";
            return;
        }
        // Each note keeps its written position: pos = dia - oldBottom and newDia = pos +
        // newBottom. Say oldBottom is 30 and newBottom is 26: a note at dia 33 is at position 3
        // and is re-read as dia 29, with its alter applied again to the new step.
        int oldBottom = from.bottomLineDiatonicWritten();
        int newBottom = to.bottomLineDiatonicWritten();
        int posMin = Integer.MAX_VALUE, posMax = Integer.MIN_VALUE;
        int oldMin = Integer.MAX_VALUE, oldMax = Integer.MIN_VALUE;
        int newMin = Integer.MAX_VALUE, newMax = Integer.MIN_VALUE;
        int noteCount = 0;
        int badStep = 0; // 0=可解析 1=解析不了（拒绝修复）
        int oobPos = 0;
        int oobMidi = 0;

        for (Score.Measure m : staff.measures) {
            if (m == null) continue;
            for (Score.Note n : m.notes) {
                if (n == null || n.rest) continue;
                int dia = ClefSpec.diatonicOf(n.step, n.octave);
                // An unparsable step rejects the whole staff later, but the note is only skipped
                // here so the other notes still feed the statistics shown in the trace.
                if (dia == Integer.MIN_VALUE) { badStep = 1; continue; }
                noteCount++;
                int pos = dia - oldBottom;
                posMin = Math.min(posMin, pos); posMax = Math.max(posMax, pos);
                // Only the last offending position is kept, for the rejection message; 0 can mark
                // no violation because position 0 is always inside the range.
                if (pos < POS_MIN || pos > POS_MAX) oobPos = pos;
                int newDia = pos + newBottom;
                int newMidi = ClefSpec.midiOfDiatonic(newDia, n.alter);
                // The old range uses each note's stored midi, not one derived from step and
                // octave, so the trace shows pitches as they arrived.
                oldMin = Math.min(oldMin, n.midi); oldMax = Math.max(oldMax, n.midi);
                newMin = Math.min(newMin, newMidi); newMax = Math.max(newMax, newMidi);
                if (newMidi < r.rangeLo || newMidi > r.rangeHi) oobMidi = newMidi;
            }
        }
        row.notes = noteCount;
        if (noteCount > 0) {
            row.posMin = posMin; row.posMax = posMax;
            row.oldMidiMin = oldMin; row.oldMidiMax = oldMax;
            row.newMidiMin = newMin; row.newMidiMax = newMax;
        }
        // Both gates are false for a staff with no pitched notes, so an empty staff can never
        // pass.
        row.gatePos = noteCount > 0 && oobPos == 0;
        row.gateRange = noteCount > 0 && oobMidi == 0;

        // Rejection checks run in a fixed order and the first failure wins: no notes, unparsable
        // step, position gate, range gate, switch off, non-piano; so rejectReason names a gate
        // failure before the switch or the instrument.
        if (noteCount == 0) { row.rejectReason = "该谱表没有可用音高的音（无法验证书写线位）"; return; }
        if (badStep == 1) { row.rejectReason = "有音的 step 无法解析（拒绝修复，绝不混着改）"; return; }
        if (!row.gatePos) { row.rejectReason = "闸门①未过：修复后线位 " + oobPos + " 超出 [" + POS_MIN + "," + POS_MAX + "]"; return; }
        if (!row.gateRange) { row.rejectReason = "闸门②未过：修复后音高 MIDI " + oobMidi + " 超出乐器音域 [" + r.rangeLo + "," + r.rangeHi + "]"; return; }
        if (!r.enabled) { row.rejectReason = "修复开关关闭（ClefRules.REPAIR_ENABLED=false）⇒ 只上报"; return; }
        if (!r.pianoContext) { row.rejectReason = "乐器=" + r.instrumentId + "（非钢琴）⇒ 不套用钢琴常量"; return; }

        // 采用
        for (Score.Measure m : staff.measures) {
            // The rewrite is a second pass that runs only after every note passed both gates, so a
            // staff is changed completely or not at all; rests and null entries keep their values.
            if (m == null) continue;
            for (Score.Note n : m.notes) {
                if (n == null || n.rest) continue;
                int dia = ClefSpec.diatonicOf(n.step, n.octave);
                if (dia == Integer.MIN_VALUE) continue;
                int pos = dia - oldBottom;
                int newDia = pos + newBottom;
                n.step = ClefSpec.stepOfDiatonic(newDia);
                n.octave = ClefSpec.octaveOfDiatonic(newDia);
                n.midi = ClefSpec.midiOfDiatonic(newDia, n.alter);
            }
        }
        // The staff's clef is replaced and marked declared, so anything that reads the Score later
        // sees the target clef as if the engine had declared it.
        staff.clef = to.legacyIndexCompat();
        staff.clefDeclared = true;
        row.adopted = true;
    }

    // ===== 工具 =====

    /** 本行给用户的一句话提示（本行不拟修时为空串）。 */
    public static String userNotice(Row row) {
        // Rows without a target (normal, identical, unrecognised, or after slot 2) give an empty
        // string, which apply uses to leave them out of userNotices.
        if (row == null || row.targetSpec.isEmpty()) return "";
        if (row.adopted) {
            return String.format(MSG_SUSPECT_REPAIRED,
                    rowName(row.staffNumber), row.engineSpec, shortName(ClefSpec.parse(row.targetSpec)));
        }
        return String.format(MSG_SUSPECT_KEPT,
                rowName(row.staffNumber), row.engineSpec);
    }

    public static String rowName(int staffNumber) {
        return staffNumber == 1 ? "上谱表" : "下谱表";
    }

    /** 常见谱号的简称，其余用 nameZh()。 */
    public static String shortName(ClefSpec cs) {
        // Any clef outside these four falls back to the spec's own nameZh.
        if (cs == null) return "谱号";
        if (cs.sign == 'F' && cs.line == 4) return "低音谱";
        if (cs.sign == 'G' && cs.line == 2) return "高音谱";
        if (cs.sign == 'C' && cs.line == 3) return "中音谱";
        if (cs.sign == 'C' && cs.line == 4) return "次中音谱";
        return cs.nameZh();
    }

    /**
     * Builds sections separated by full-width bars: every row's engine spec, then every judgement,
     * then a repaired or kept entry for each row with a target, then the no-change marker and the
     * user notices; an empty engine spec shows as the undeclared placeholder.
     */
    private static String buildSummary(Report r) {
        StringBuilder sb = new StringBuilder();
        sb.append("谱号校验：大谱表").append(r.staffCount).append("行");
        // 各行引擎原值
        for (int i = 0; i < r.rows.size(); i++) {
            Row row = r.rows.get(i);
            sb.append(i == 0 ? "｜引擎原值 " : " / ")
                    .append(row.engineSpec.isEmpty() ? "(未声明)" : row.engineSpec);
        }
        for (int i = 0; i < r.rows.size(); i++) {
            Row row = r.rows.get(i);
            sb.append(i == 0 ? "｜判定 " : " / ").append(row.judgement);
        }
        for (int i = 0; i < r.rows.size(); i++) {
            Row row = r.rows.get(i);
            if (row.adopted) {
                sb.append("｜已修 谱表").append(row.staffNumber).append(' ')
                        .append(row.engineSpec).append("→").append(row.targetSpec);
            } else if (!row.targetSpec.isEmpty()) {
                sb.append("｜未修 谱表").append(row.staffNumber).append(' ')
                        .append(row.engineSpec).append("(疑为").append(row.targetSpec).append(')');
            }
        }
        if (r.repairCount == 0) sb.append("｜未改任何音");
        for (int i = 0; i < r.userNotices.size(); i++) {
            sb.append(i == 0 ? "｜用户提示：" : "；").append(r.userNotices.get(i));
        }
        return sb.toString();
    }

    /**
     * Starts at 1, so a score whose staves are all null or numbered 0 or below counts as a single
     * staff.
     */
    private static int staffCountOf(Score score) {
        int c = 1;
        for (Score.Staff s : score.staves) if (s != null && s.staffNumber > c) c = s.staffNumber;
        return c;
    }

    /**
     * Returns the first staff with that number, so a later duplicate is ignored; a missing slot
     * gives null, which apply treats as no staff.
     */
    private static Score.Staff staffBySlot(Score score, int slot) {
        for (Score.Staff s : score.staves) if (s != null && s.staffNumber == slot) return s;
        return null;
    }

    private static String rawEngineSpec(Map<Integer, String> engineRawBySlot, int slot) {
        if (engineRawBySlot == null) return null;
        return engineRawBySlot.get(slot);
    }

    private static ClefSpec engineSpecOf(Score.Staff s, int slot, Map<Integer, String> engineRawBySlot) {
        if (s == null) return null;
        // A map entry for the slot takes precedence over the staff's legacy index even when
        // parsing fails, which is how an unrecognised raw value reaches apply as a null spec.
        if (engineRawBySlot != null && engineRawBySlot.containsKey(slot)) {
            return ClefSpec.parse(engineRawBySlot.get(slot));
        }
        return ClefSpec.ofLegacyIndex(s.clef);
    }

    private static Row baseRow(int staffNumber, ClefSpec spec, boolean declared) {
        return baseRow(staffNumber, spec, declared, null);
    }

    /**
     * @param declared  该谱表是否声明过谱号；false 时谱号按「与第 1 行同谱号」保守回落，不判可疑。
     * @param raw       引擎原值（可为 null）。
     */
    private static Row baseRow(int staffNumber, ClefSpec spec, boolean declared, String raw) {
        // engineRaw becomes an empty string rather than null, so traceLine and callers can test it
        // with isEmpty.
        Row row = new Row();
        row.staffNumber = staffNumber;
        row.declared = declared;
        row.engineRaw = raw == null ? "" : raw;
        if (spec == null) {
            // spec==null：没有谱表/谱号，或引擎给了字符但解不出
            if (raw != null && !raw.isEmpty()) {
                row.engineSpec = raw + "(无法识别)";   // 不冒充任何具体谱号
                row.engineNote = "引擎给的谱号字符无法识别 ⇒ 按旧口径 0=高音谱显示";
            } else {
                row.engineSpec = ""; // summary 里显示为「(未声明)」
                row.engineNote = "该槽位没有谱表对象/没有可用谱号";
            }
            return row;
        }
        // An undeclared row never shows a spec, because its clef is a fallback and not an engine
        // value; the P1 and P3 checks also test declared, so such rows stay normal.
        if (!declared) {
            // 未声明：engineSpec 留空，回落的谱号只写进 engineNote
            row.engineSpec = "";
            row.engineNote = "谱面对本行**未声明谱号**（按第 1 行同谱号保守回落 = "
                    + spec.canonical() + "，非引擎原值 ⇒ P1/P3 不适用）";
        } else {
            row.engineSpec = spec.canonical();
            row.engineNote = spec.describe() + " 来自谱面声明";
        }
        return row;
    }

    /** 把理由追加到已有说明之后（已包含则不重复）。 */
    private static String appendReason(String note, String append) {
        // The duplicate check is a substring test, so a reason that already appears anywhere in
        // the note is not appended again.
        if (note == null || note.isEmpty()) return append;
        if (note.indexOf(append) >= 0) return note;
        return note + "；" + append;
    }

    /**
     * Every return path of apply goes through here, so lastReport reflects the latest run,
     * including empty and single-staff runs, and every trace line reaches the log.
     */
    private static Report last(Report r) {
        last = r;
        List<String> lines = r.trace;
        for (int i = 0; i < lines.size(); i++) {
            logToRunLog("谱号校验 " + lines.get(i));
        }
        return r;
    }

    /**
     * Shared by all callers; volatile makes the latest Report visible across threads, but
     * concurrent runs simply overwrite each other.
     */
    private static volatile Report last = null;

    /** 取上一次跑出的报告（无则 null）。 */
    public static Report lastReport() { return last; }

    public static void clearLastReport() {
        last = null;
    }

    /** 上一次报告的 trace 副本（无报告时为空列表）。 */
    public static List<String> traceLines() {
        // Reads the field once so a concurrent clearLastReport cannot null it between the check
        // and the copy; the returned list is a new copy.
        Report report = last;
        return report == null ? new ArrayList<>() : new ArrayList<>(report.trace);
    }

    /** 上一次报告是否改过音。 */
    public static boolean wasRepaired() {
        Report report = last;
        return report != null && report.changed();
    }

    /**
     * 干跑：临时把 REPAIR_ENABLED 关掉再跑 apply(...)——即"只上报不修"路径，不改任何音。
     * 返回的 Report 里 rows[i].targetSpec 是拟修成的谱号，rejectReason 说明为何没修。
     */
    public static synchronized Report dryRun(Score score, String instrumentKeyword, Map<Integer, String> engineRawBySlot) {
        // synchronized only orders dryRun calls among themselves; the finally block restores the
        // previous switch value even if apply throws.
        boolean saved = REPAIR_ENABLED;
        try {
            REPAIR_ENABLED = false;
            return apply(score, instrumentKeyword, engineRawBySlot);
        } finally {
            REPAIR_ENABLED = saved;
        }
    }

    /** 经反射写入 RunLog 链；失败时静默忽略。 */
    private static void logToRunLog(final String line) {
        try {
            // Reading the field makes RunLog initialise before its methods are looked up; get and
            // chain are then called by reflection, and any failure, including a missing method, is
            // swallowed so logging never affects the check.
            final int marker = RunLog.initMarker; // 先触发 RunLog 类初始化
            final Class<?> runLog = RunLog.class;
            Object logger = runLog.getMethod("get").invoke(null);
            runLog
                    .getMethod("chain", String.class, String.class, String.class)
                    .invoke(logger, RUNLOG_CHAIN, RUNLOG_EVENT, line);
        } catch (Throwable ignored) { }
    }

    // ===== 数据类型 =====

    public static final class Report {
        /** 本次是否触发了"大谱表双行判定"（staffCount≥2）。 */
        public boolean triggered;
        /**
         * These defaults match the piano context and fallback range; apply overwrites them through
         * resolveInstrument before they are read.
         */
        public boolean enabled = true;
        public String instrumentId = "piano";
        public boolean instrumentUnknown;
        public boolean pianoContext = true;
        /** 音域闸门上下界（MIDI，含端点）。 */
        public int rangeLo = 21, rangeHi = 108;
        public String rangeSource = "";
        public int staffCount = 1;
        /** 采用修复的谱表数。 */
        public int repairCount;
        public List<Row> rows = new ArrayList<>();
        /** 追加式可读过程记录。 */
        public List<String> trace = new ArrayList<>();
        /** 用户一句话提示列表。 */
        public List<String> userNotices = new ArrayList<>();
        public String summary = "";

        /** 是否改过（repairCount>0）。 */
        public boolean changed() { return repairCount > 0; }

        /** trace 按行拼成全文。 */
        public String traceText() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < trace.size(); i++) {
                if (i > 0) sb.append('\n');
                sb.append(trace.get(i));
            }
            return sb.toString();
        }
    }

    /** 单行谱表的判定细节。 */
    public static final class Row {
        public int staffNumber;
        /** 谱面声明的谱号，或无法识别的原值；未声明/无谱表 = ""。 */
        public String engineSpec = "";
        /** 引擎原值原样（诊断/日志用；无 = ""）。 */
        public String engineRaw = "";
        /** 本槽位谱号怎么来的。 */
        public String engineNote = "";
        /** 谱面对本行是否声明过谱号。 */
        public boolean declared;
        /** 本行判定：无法识别 / 正常 / 可疑(P1) / 两行相同(P2) / 可疑(P3) / 不适用。 */
        public String judgement = "";
        public String judgementNote = "";   // 判定理由
        public String targetSpec = "";      // 拟修复到的谱号；空 = 本行不拟修
        public boolean adopted;             // 真采用修复（计入 repairCount）
        public String rejectReason = "";    // 拟修但未采用的原因（adopted=false 时填）
        public int notes;
        /**
         * The MAX and MIN sentinels remain when attempt never ran or found no pitched notes;
         * traceLine prints ranges only when notes is positive.
         */
        public int posMin = Integer.MAX_VALUE, posMax = Integer.MIN_VALUE;
        public int oldMidiMin = Integer.MAX_VALUE, oldMidiMax = Integer.MIN_VALUE;
        public int newMidiMin = Integer.MAX_VALUE, newMidiMax = Integer.MIN_VALUE;
        public boolean gatePos, gateRange;
        public String userNotice = "";      // 本行对用户一句话提示（无需提示 = ""）

        /** traceLine：一行讲清「引擎原值 / 判定 / 修复值 / 采用?」，可追加 userNotice。 */
        public String traceLine() {
            StringBuilder sb = new StringBuilder();
            sb.append("谱表").append(staffNumber)
                    .append(" 引擎原值=").append(engineSpec.isEmpty() ? "(未声明)" : engineSpec)
                    .append(engineNote.isEmpty() ? "" : ("[" + engineNote + "]"));
            sb.append(" 判定=").append(judgement)
                    .append(judgementNote.isEmpty() ? "" : ("(" + judgementNote + ")"));
            sb.append(" 修复值=").append(targetSpec.isEmpty() ? "(无)" : targetSpec)
                    .append(" 采用=").append(adopted ? "是" : "否");
            if (!adopted && !rejectReason.isEmpty()) sb.append(" 原因=").append(rejectReason);
            // Rows that were never attempted keep notes at 0, so their trace line leaves out
            // positions, pitches and gate results.
            if (notes > 0) {
                sb.append(" 线位=").append(posMin).append("..").append(posMax)
                        .append(" 音高").append(oldMidiMin).append("..").append(oldMidiMax)
                        .append(newMidiMin == Integer.MAX_VALUE ? "" : ("→" + newMidiMin + ".." + newMidiMax))
                        .append(" 闸门①").append(gatePos ? "过" : "不过")
                        .append(" 闸门②").append(gateRange ? "过" : "不过");
            }
            if (!userNotice.isEmpty()) sb.append(" 用户提示=「").append(userNotice).append("」");
            return sb.toString();
        }
    }
}
