/*
 * Splits a score whose sounding notes all sit on one staff across two or more staves, using each
 * voice's median pitch. apply first stamps every note's layoutStaff with its current staff number
 * and counts voices. It then returns early, filling only the per-staff note counts, unless three
 * things hold: exactly one staff sounds, there are at least two voices, and either the score
 * declares two or more staves or the voice medians span at least SPLIT_MIN_SEMITONES. Otherwise it
 * creates any missing staff slots and ranks voices from high to low. It then maps each voice to a
 * row and moves notes, measure by measure at the same list index, into the target staff. The score
 * is changed in place, and a Result summarises what happened.
 */
package com.alsanex.music;

import com.alsanex.v2.model.Score;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 大谱表行分配：把所有音符都标在同一个 staff 上的乐谱，按声部中位音高拆到上下多行。
 *
 * <p>多声部按"中位音高"降序排序，前半数声部去上行(staffNumber=1)，后半数去下行(staffNumber=2)。
 *
 * <p>**不丢弃任何音符、不改拍位**。只有一个 staff 有音、且声部数 ≥ 2 时才考虑拆行；
 * 未声明多行且声部间音域差 &lt; {@link #SPLIT_MIN_SEMITONES} 半音时不拆。
 *
 * 用法:GrandStaffLayout.apply(score) → 副作用修改 score;
 * 返回 {@link Result} 含拆分是否发生、原因、移动音符数、voiceCount、notesPerStaff。
 */
public final class GrandStaffLayout {

    /**
     * Row numbers written into layoutStaff and staffNumber: 1 is the top row and 2 the row below
     * it; rows above 2 appear only when the score's staffCount is larger than 2.
     */
    public static final int STAFF_UPPER = 1;
    public static final int STAFF_LOWER = 2;
    /**
     * Minimum spread, in semitones, between the highest and lowest voice median needed to split an
     * undeclared score; e.g. medians 55 and 67 differ by exactly 12 and split, while 60 and 67 do
     * not.
     */
    public static final int SPLIT_MIN_SEMITONES = 12;

    /**
     * Summary of one apply call; notesPerStaff holds one count per entry of score.staves in list
     * order, and voiceMedian stays empty whenever apply returns before the medians are computed.
     */
    public static final class Result {
        public boolean split = false;
        public String reason = "";
        /**
         * Counts every note moved off the source staff, whichever row it went to, not only those
         * sent to row 2.
         */
        public int movedToLower = 0;
        public int voiceCount = 1;
        public List<Integer> notesPerStaff = new ArrayList<Integer>();
        /** 每个 voice 的中位音高。 */
        public Map<Integer, Integer> voiceMedian = new LinkedHashMap<Integer, Integer>();
    }

    private GrandStaffLayout() {}

    /** 主入口:就地把 score 拆成多行(若适用),返回汇总。 */
    public static Result apply(Score score) {
        Result result = new Result();
        // A null score yields the default Result: no split, voiceCount 1 and empty collections.
        if (score == null) return result;

        // 1. 全量标 layoutStaff —— staffNumber 未设置时视为上行。
        for (Score.Staff staff : score.staves) {
            if (staff == null) continue;
            int n = (staff.staffNumber > 0) ? staff.staffNumber : STAFF_UPPER;
            for (Score.Measure m : staff.measures) {
                for (Score.Note note : m.notes) {
                    // Every note gets a layoutStaff here, so notes carry a valid row even when
                    // apply returns early without splitting.
                    note.layoutStaff = n;
                }
            }
        }

        // 2. 数 voice 总数。
        Set<Integer> allVoices = new LinkedHashSet<Integer>();
        for (Score.Staff staff : score.staves) {
            if (staff == null) continue;
            for (Score.Measure m : staff.measures) {
                for (Score.Note note : m.notes) {
                    // Rests count toward voices here, and voice numbers of 0 or below fold into
                    // voice 1, so voiceCount can exceed the number of voices that end up with a
                    // median.
                    allVoices.add(note.voice > 0 ? note.voice : 1);
                }
            }
        }
        // The max keeps voiceCount at 1 for a score with no notes at all.
        result.voiceCount = Math.max(1, allVoices.size());
        score.voiceCount = result.voiceCount;

        // 3. 找有发声音符的 staff(跳过空占位和纯休止)。
        List<Score.Staff> nonempty = new ArrayList<Score.Staff>();
        for (Score.Staff staff : score.staves) {
            if (staff != null && hasSoundingNote(staff)) nonempty.add(staff);
        }
        // 多 staff 时,补一个 brace group 记录——即便后续不拆行。
        if (score.staffCount >= 2 && score.groups.isEmpty()) {
            score.groups.add(new Score.StaffGroup(STAFF_UPPER, score.staffCount,
                    "brace"));
        }
        // With no sounding staff there is nothing to split; with two or more sounding staves the
        // notes are left where they are.
        if (nonempty.size() != 1) {
            fill(result, score);  // 没有或有多个 staff 有音,不拆
            return result;
        }
        if (result.voiceCount < 2) {
            fill(result, score);  // 单声部,拆谁都没意义
            return result;
        }

        Score.Staff staff = nonempty.get(0);

        // 4. 统计每个 voice 中位音高及声部间音域差。
        Map<Integer, Integer> medians = voiceMedians(staff);
        result.voiceMedian.putAll(medians);
        // 已声明多行时,无论音域差多少都拆。
        boolean declaredTaken = score.staffCount >= 2;
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        for (Integer median : medians.values()) {
            if (median == null) continue;
            if (median < lo) lo = median;
            if (median > hi) hi = median;
        }
        // lo stays at MAX_VALUE only when no voice had a sounding pitch, and the spread is then 0;
        // medians 72 and 55 give 17, which passes the 12-semitone threshold.
        int byReg = (lo == Integer.MAX_VALUE) ? 0 : (hi - lo);
        boolean hasRegSplit = byReg >= SPLIT_MIN_SEMITONES;
        if (!declaredTaken && !hasRegSplit) {
            fill(result, score);
            return result;
        }

        // 5. 确保各行 Staff 槽存在。
        int needRows = Math.max(2, score.staffCount);
        ensureStaffSlots(score, needRows);
        // Checked again because ensureStaffSlots may have just raised staffCount from 1 to 2.
        if (score.staffCount >= 2 && score.groups.isEmpty()) {
            score.groups.add(new Score.StaffGroup(STAFF_UPPER, score.staffCount,
                    "brace"));
        }

        // 6. 按中位音高降序排声部(相同时按声部号升序),前半上、后半下。
        List<Integer> voices = new ArrayList<Integer>(medians.keySet());
        Collections.sort(voices, (a, b) -> compareByMedianThenVoice(medians, a, b));
        Map<Integer, Integer> voiceToStaff = new LinkedHashMap<Integer, Integer>();
        // Rounds up so an odd voice count puts the extra voice on the upper row: with 3 voices
        // half is 2, so the two highest go to row 1 and the lowest to row 2.
        int half = (voices.size() + 1) / 2;
        for (int i = 0; i < voices.size(); i++) {
            int target;
            // For more than two rows, needRows 3 with 4 voices gives rows floor(0)+1=1,
            // floor(0.75)+1=1, floor(1.5)+1=2 and floor(2.25)+1=3.
            if (needRows <= 2) {
                target = (i < half) ? STAFF_UPPER : STAFF_LOWER;
            } else {
                // 多于两行时按排序位置成比例分配到各行
                target = Math.min(needRows, (int) Math.floor(i * (double) needRows / voices.size()) + 1);
            }
            voiceToStaff.put(voices.get(i), target);
        }

        // 7. 按 measure 下标跨 staff 搬运音符;目标 staff 或 measure 不存在时留在原 staff。
        int moved = 0;
        // Measures are paired by list position mi, not by measure number, so a note lands in the
        // target staff's measure at the same index.
        for (int mi = 0; mi < staff.measures.size(); mi++) {
            Score.Measure m = staff.measures.get(mi);
            List<Score.Note> keep = new ArrayList<Score.Note>();
            for (Score.Note note : m.notes) {
                int v = note.voice > 0 ? note.voice : 1;
                Integer targetStaff = voiceToStaff.get(v);
                // Voices with only rests have no median and therefore no mapping, so their notes
                // default to row 1.
                int ts = (targetStaff == null) ? STAFF_UPPER : targetStaff;
                note.layoutStaff = ts;
                // Notes whose row equals this staff's number stay in place and keep their order.
                if (ts == staff.staffNumber) {
                    keep.add(note);
                } else {
                    Score.Staff target = staffSlot(score, ts);
                    Score.Measure tm = (target == null) ? null : measureAt(target, mi);
                    if (tm != null) {
                        tm.notes.add(note);
                        moved++;
                    } else {
                        keep.add(note);
                        // When the target staff has fewer measures than the source, the note stays
                        // put and layoutStaff is reset to match the staff that still holds it.
                        note.layoutStaff = staff.staffNumber;
                    }
                }
            }
            // The list is replaced after the loop instead of removing from m.notes during
            // iteration; moved notes were appended to the end of the target measure's list.
            m.notes = keep;
        }

        result.split = moved > 0;
        result.movedToLower = moved;
        // reason records which condition allowed the split, whether or not any note actually
        // moved.
        result.reason = declaredTaken ? "declared" : "register";
        score.layoutInferred = result.split;
        // The warning embeds the row count and the number of moved notes.
        if (result.split) {
            score.warnings.add("该谱未把上下谱表分开（全部音符都标在 `<staff>1</staff>`），已按声部"
                    + "音域推断为" + needRows
                    + " 行：高音声部在上、低音声部在下，共搬动 " + moved
                    + " 个音（**没有丢任何音，拍位也未改**）；如与谱面不符请人工核对");
        }
        fill(result, score);
        return result;
    }

    /**
     * Sorts by descending median, treating a missing median as 0, then by ascending voice number;
     * voice 1 at 60 and voice 2 at 72 sort as 2, 1, while two voices both at 64 sort as 1, 2.
     */
    private static int compareByMedianThenVoice(Map<Integer, Integer> byVoice, Integer a, Integer b) {
        int ma = (byVoice.get(a) == null) ? 0 : byVoice.get(a);
        int mb = (byVoice.get(b) == null) ? 0 : byVoice.get(b);
        if (ma != mb) return mb - ma;
        int va = (a == null) ? 0 : a;
        int vb = (b == null) ? 0 : b;
        return va - vb;
    }

    /** 把 staff 数补到 needRows(1..N)。已存在的 staffNumber 跳过。 */
    private static void ensureStaffSlots(Score score, int needRows) {
        for (int n = 1; n <= needRows; n++) {
            if (staffSlot(score, n) != null) continue;
            Score.Staff s = new Score.Staff();
            s.staffNumber = n;
            s.declaredStaff = n;
            s.partIndex = 0;
            // A new row 1 gets clef value 0 and every higher row gets 1.
            s.clef = (n >= 2) ? 1 : 0;
            s.clefDeclared = true;
            // Each new staff gets as many empty measures as score.measureCount() reports, so
            // measureAt finds a slot at every index below that count.
            int count = score.measureCount();
            for (int i = 0; i < count; i++) {
                Score.Measure m = new Score.Measure();
                // 小节号沿用第一个 staff 的,缺时按 1 起递增
                Score.Staff first = score.staves.isEmpty() ? null : score.staves.get(0);
                m.number = (first != null && i < first.measures.size())
                        ? first.measures.get(i).number : i + 1;
                s.measures.add(m);
            }
            score.staves.add(s);
        }
        // staffCount never shrinks, so a declared count above needRows is kept.
        score.staffCount = Math.max(score.staffCount, needRows);
    }

    /**
     * Recounts notes per staff from the current lists, so moves are reflected; a null staff entry
     * contributes 0 to keep positions aligned with score.staves.
     */
    private static void fill(Result result, Score score) {
        result.notesPerStaff.clear();
        for (Score.Staff staff : score.staves) {
            if (staff == null) { result.notesPerStaff.add(0); continue; }
            int count = 0;
            for (Score.Measure m : staff.measures) count += m.notes.size();
            result.notesPerStaff.add(count);
        }
    }

    private static boolean hasSoundingNote(Score.Staff staff) {
        for (Score.Measure m : staff.measures) {
            for (Score.Note note : m.notes) {
                // Returns on the first non-rest note, so a staff holding only rests counts as
                // empty.
                if (!note.rest) return true;
            }
        }
        return false;
    }

    private static Score.Measure measureAt(Score.Staff staff, int idx) {
        // Returns null for any index outside the staff's measure list instead of throwing.
        if (staff == null || idx < 0 || idx >= staff.measures.size()) return null;
        return staff.measures.get(idx);
    }

    private static Score.Staff staffSlot(Score score, int n) {
        for (Score.Staff staff : score.staves) {
            // If several staves share a number, the first one in list order wins; null entries are
            // skipped.
            if (staff != null && staff.staffNumber == n) return staff;
        }
        return null;
    }

    /** 每个 voice 的中位音高(MIDI 半音)。 */
    private static Map<Integer, Integer> voiceMedians(Score.Staff staff) {
        Map<Integer, List<Integer>> byVoice = new LinkedHashMap<Integer, List<Integer>>();
        for (Score.Measure m : staff.measures) {
            for (Score.Note note : m.notes) {
                if (note.rest) continue;
                int v = (note.voice > 0) ? note.voice : 1;
                List<Integer> list = byVoice.get(v);
                if (list == null) { list = new ArrayList<Integer>(); byVoice.put(v, list); }
                // Only sounding notes contribute pitches, and voices at or below 0 group as voice
                // 1, matching the mapping used in apply.
                list.add(note.midi);
            }
        }
        Map<Integer, Integer> out = new LinkedHashMap<Integer, Integer>();
        for (Map.Entry<Integer, List<Integer>> en : byVoice.entrySet()) {
            List<Integer> ms = en.getValue();
            if (ms.isEmpty()) continue;
            Collections.sort(ms);
            // 取排序后 size/2 处的值;偶数个时为偏上的中间值
            int median = ms.get(ms.size() / 2);
            out.put(en.getKey(), median);
        }
        return out;
    }
}
