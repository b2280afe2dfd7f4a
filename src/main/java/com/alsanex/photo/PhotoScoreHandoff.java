/*
 * Static, process-wide slot that carries one score-recognition result from the code that produces
 * it to the code that imports it. A producer writes everything through put, putMeter, putEx or
 * putExMeter. A consumer checks hasPending, reads metadata through the getters, and removes the
 * notes with takeNotes. clear or endPhotoSession wipes the session. Writers, clear, takeNotes and
 * the suspect-gate methods lock on the class; the plain getters do not. A result whose verdict is
 * suspect stays gated until markSuspectConfirmed runs.
 */
package com.alsanex.photo;

import com.alsanex.RunLog;
import com.alsanex.v2.engine.ComparisonEngine;
import com.alsanex.v2.engine.MeterMath;

import java.util.ArrayList;
import java.util.List;

/** 传递识谱结果的静态交接区。 */
public final class PhotoScoreHandoff {
    /**
     * True only while a stored note list is non-empty and not yet taken.
     */
    private static volatile boolean pending;
    private static List<ComparisonEngine.ReferenceNote> notes = new ArrayList<>();
    /**
     * Default tempo. putMeter also falls back to 80 for non-positive input, but clear resets
     * neither bpm nor beatsPerMeasure nor fifths.
     */
    private static int bpm = 80;
    private static int beatsPerMeasure = 4;
    /** 拍号分母，默认 4。 */
    private static int beatUnit = 4;
    private static int fifths = 0;
    private static String title = "";
    private static String pageFp = "";
    private static String musicxml = "";
    private static List<Integer> suspects = new ArrayList<>();
    private static String qualityJson = "";
    private static boolean fromSharedLibrary = false;
    // 老师教谱模式标记。
    private static boolean fromTeacher = false;
    private static String verdict = "";
    private static String primaryCategory = "";
    /**
     * -1 means no putEx form has supplied a measure count.
     */
    private static int measures = -1;
    // 三态识别：verdict=="suspect" 时置门，用户确认后由 markSuspectConfirmed 放开。
    private static boolean suspectGate = false;
    /**
     * isSuspectUnconfirmed is true only when suspectGate is set and suspectConfirmed is false.
     * Only putEx and putExMeter can produce that state.
     */
    private static boolean suspectConfirmed = true;

    private PhotoScoreHandoff() {}

    /**
     * Empties the stored result and opens the suspect gate, but bpm, beatsPerMeasure and fifths
     * keep their last values. Fresh lists are allocated rather than emptied, so a list a caller
     * obtained earlier is left as it was.
     */
    public static synchronized void clear() {
        pending = false;
        notes = new ArrayList<>();
        suspects = new ArrayList<>();
        title = "";
        pageFp = "";
        musicxml = "";
        qualityJson = "";
        fromSharedLibrary = false;
        fromTeacher = false;
        verdict = "";
        primaryCategory = "";
        measures = -1;
        beatUnit = 4;
        suspectGate = false;
        suspectConfirmed = true;
    }

    /** 结束一次拍照识谱会话：清掉残留待导入结果。 */
    public static synchronized void endPhotoSession() {
        clear();
    }

    public static int getBeatUnit() {
        return beatUnit;
    }

    public static int getBeatsPerMeasure() {
        return beatsPerMeasure;
    }

    public static int getBpm() {
        return bpm;
    }

    public static int getFifths() {
        return fifths;
    }

    public static int getMeasures() {
        return measures;
    }

    public static String getMusicxml() {
        return musicxml;
    }

    public static String getPageFp() {
        return pageFp;
    }

    public static String getPrimaryCategory() {
        return primaryCategory;
    }

    public static String getQualityJson() {
        return qualityJson;
    }

    /**
     * Returns the held list itself rather than a copy, so a caller's changes show up in
     * suspectCount and suspectsJson.
     */
    public static List<Integer> getSuspects() {
        return suspects;
    }

    public static String getTitle() {
        return title;
    }

    public static String getVerdict() {
        return verdict;
    }

    /**
     * Tests the list directly, so it turns false right after takeNotes even though the title and
     * other metadata remain.
     */
    public static boolean hasNotes() {
        return notes != null && !notes.isEmpty();
    }

    public static synchronized boolean hasPending() {
        return pending;
    }

    public static boolean isFromSharedLibrary() {
        return fromSharedLibrary;
    }

    public static boolean isFromTeacher() {
        return fromTeacher;
    }

    /** 标题非空即视为拍照草稿在场。 */
    public static boolean isPhotoDraft() {
        return title != null && !title.isEmpty();
    }

    public static boolean isSuspect() {
        return "suspect".equals(verdict);
    }

    /** 可疑且尚未确认。 */
    public static synchronized boolean isSuspectUnconfirmed() {
        return suspectGate && !suspectConfirmed;
    }

    /** 用户确认小节数后放开可疑门。 */
    public static synchronized void markSuspectConfirmed() {
        // Opens the gate and writes a RunLog chain entry. It logs even when no gate was set.
        suspectConfirmed = true;
        suspectGate = false;
        RunLog.get().chain("D", "拍照识谱-三态",
                "用户已确认小节数 ⇒ 放开入库闸门");
    }

    /** 兼容旧调用：拍号分母按 4 处理。 */
    public static synchronized void put(List<ComparisonEngine.ReferenceNote> incoming,
                                        int incomingBpm,
                                        int incomingBeatsPerMeasure,
                                        int incomingFifths,
                                        String incomingTitle,
                                        String incomingPageFp,
                                        String incomingMusicxml,
                                        List<Integer> incomingSuspects,
                                        String incomingQualityJson,
                                        boolean incomingFromSharedLibrary) {
        // Passes beat unit 4 to putMeter, which also resets pending and the suspect gate.
        // fromTeacher, verdict, primaryCategory and measures are not written here and keep
        // whatever an earlier putEx stored.
        putMeter(incoming, incomingBpm, incomingBeatsPerMeasure, 4, incomingFifths,
                incomingTitle, incomingPageFp, incomingMusicxml, incomingSuspects,
                incomingQualityJson, incomingFromSharedLibrary);
    }

    /**
     * 扩展形：在 put 基础上写入 fromTeacher / verdict / primaryCategory / measures，
     * verdict 为 "suspect" 时置可疑门。
     */
    public static synchronized void putEx(List<ComparisonEngine.ReferenceNote> incoming,
                                          int incomingBpm,
                                          int incomingBeatsPerMeasure,
                                          int incomingFifths,
                                          String incomingTitle,
                                          String incomingPageFp,
                                          String incomingMusicxml,
                                          List<Integer> incomingSuspects,
                                          String incomingQualityJson,
                                          boolean incomingFromSharedLibrary,
                                          boolean incomingFromTeacher,
                                          String incomingVerdict,
                                          String incomingPrimaryCategory,
                                          int incomingMeasures) {
        // put must run first, because it resets suspectGate and suspectConfirmed; the lines after
        // it then set both from the verdict. Reversing the order would leave every suspect result
        // ungated.
        put(incoming, incomingBpm, incomingBeatsPerMeasure, incomingFifths, incomingTitle,
                incomingPageFp, incomingMusicxml, incomingSuspects, incomingQualityJson,
                incomingFromSharedLibrary);
        fromTeacher = incomingFromTeacher;
        verdict = incomingVerdict == null ? "" : incomingVerdict;
        primaryCategory = incomingPrimaryCategory == null ? "" : incomingPrimaryCategory;
        measures = incomingMeasures;
        // 三态：可疑则置门，确认位复位为未确认。
        suspectGate = "suspect".equals(verdict);
        suspectConfirmed = !suspectGate;
    }

    /** 带拍号分母的扩展形。 */
    public static synchronized void putExMeter(List<ComparisonEngine.ReferenceNote> incoming,
                                               int incomingBpm,
                                               int incomingBeatsPerMeasure,
                                               int incomingBeatUnit,
                                               int incomingFifths,
                                               String incomingTitle,
                                               String incomingPageFp,
                                               String incomingMusicxml,
                                               List<Integer> incomingSuspects,
                                               String incomingQualityJson,
                                               boolean incomingFromSharedLibrary,
                                               boolean incomingFromTeacher,
                                               String incomingVerdict,
                                               String incomingPrimaryCategory,
                                               int incomingMeasures) {
        // Same sequence as putEx, but the caller's beat unit passes through
        // MeterMath.normalizeUnit inside putMeter.
        putMeter(incoming, incomingBpm, incomingBeatsPerMeasure, incomingBeatUnit,
                incomingFifths, incomingTitle, incomingPageFp, incomingMusicxml,
                incomingSuspects, incomingQualityJson, incomingFromSharedLibrary);
        fromTeacher = incomingFromTeacher;
        verdict = incomingVerdict == null ? "" : incomingVerdict;
        primaryCategory = incomingPrimaryCategory == null ? "" : incomingPrimaryCategory;
        measures = incomingMeasures;
        suspectGate = "suspect".equals(verdict);
        suspectConfirmed = !suspectGate;
    }

    public static synchronized void putMeter(List<ComparisonEngine.ReferenceNote> incoming,
                                             int incomingBpm,
                                             int incomingBeatsPerMeasure,
                                             int incomingBeatUnit,
                                             int incomingFifths,
                                             String incomingTitle,
                                             String incomingPageFp,
                                             String incomingMusicxml,
                                             List<Integer> incomingSuspects,
                                             String incomingQualityJson,
                                             boolean incomingFromSharedLibrary) {
        // Lists are stored by reference, not copied. Null lists become fresh empty lists and null
        // strings become empty, so the string getters and getSuspects return non-null values after
        // any put.
        notes = incoming == null ? new ArrayList<>() : incoming;
        // Non-positive tempo or beats per measure fall back to 80 and 4. fifths is stored as
        // given, including negative values.
        bpm = incomingBpm <= 0 ? 80 : incomingBpm;
        beatsPerMeasure = incomingBeatsPerMeasure <= 0 ? 4 : incomingBeatsPerMeasure;
        beatUnit = MeterMath.normalizeUnit(incomingBeatUnit);
        fifths = incomingFifths;
        title = incomingTitle == null ? "" : incomingTitle;
        pageFp = incomingPageFp == null ? "" : incomingPageFp;
        musicxml = incomingMusicxml == null ? "" : incomingMusicxml;
        suspects = incomingSuspects == null ? new ArrayList<>() : incomingSuspects;
        qualityJson = incomingQualityJson == null ? "" : incomingQualityJson;
        fromSharedLibrary = incomingFromSharedLibrary;
        // An empty result is still stored, but pending stays false, so hasPending gives the
        // consumer nothing to import.
        pending = !notes.isEmpty();
        // 复位可疑门与确认位。
        suspectGate = false;
        suspectConfirmed = true;
    }

    public static int suspectCount() {
        return suspects.size();
    }

    /**
     * Builds the JSON array by hand: values 3, 7 and 12 give [3,7,12], and an empty list gives [].
     */
    public static String suspectsJson() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < suspects.size(); i++) {
            if (i > 0) out.append(",");
            out.append(suspects.get(i).intValue());
        }
        return out.append("]").toString();
    }

    /**
     * Hands the current list to the caller and swaps in a fresh one, so a second call returns an
     * empty list. Title, musicxml and the suspect gate stay until clear or the next put.
     */
    public static synchronized List<ComparisonEngine.ReferenceNote> takeNotes() {
        List<ComparisonEngine.ReferenceNote> out = notes;
        notes = new ArrayList<>();
        pending = false;
        return out;
    }
}
