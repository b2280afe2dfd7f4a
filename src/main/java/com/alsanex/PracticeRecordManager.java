/*
 * Stores practice records as one JSON array string under a single SharedPreferences key, newest
 * first and capped at MAX_RECORDS. Every save or delete first reads and parses the whole array,
 * then changes the list in memory and writes the whole array back. The saveRecord overloads chain
 * down to the one taking an explicit id. Along the way they fill missing values with defaults and
 * use the current time as both the id and the timestamp.
 */
package com.alsanex;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 练习记录管理器
 * 使用SharedPreferences持久化存储练习记录
 */
public class PracticeRecordManager {

    private static final String PREFS_NAME = "practice_records";
    private static final String KEY_RECORDS = "records";
    /**
     * Cap enforced on save: once the list passes 200 entries, the oldest are dropped.
     */
    private static final int MAX_RECORDS = 200;

    private SharedPreferences prefs;

    /**
     * Plain holder mirroring one stored JSON object; records saved without an explicit id share
     * one value for id and timestamp.
     */
    public static class PracticeRecord {
        public long id;
        public String title;
        public float totalScore;
        public float pitchScore;
        public float rhythmScore;
        public float stabilityScore;
        public int durationSeconds;
        public int barCount;
        public String keySignature;
        public int bpm;
        public float noteAccuracyScore;
        public float tempoStabilityScore;
        public float expressionScore;
        public long timestamp;
        public String measureDetailsJson;

        public String getDurationStr() {
            // For example, 125 seconds gives 2分5秒.
            int m = durationSeconds / 60;
            int s = durationSeconds % 60;
            return m + "分" + s + "秒";
        }

        public String getDateStr() {
            // Uses the device's default locale and time zone; the year is not shown.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
            return sdf.format(new Date(timestamp));
        }
    }

    public PracticeRecordManager(Context context) {
        // Every manager opens the same private preferences file, so writes by one manager are seen
        // by the others.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存一条练习记录（简化版）
     */
    public void saveRecord(String title, float totalScore, float pitchScore,
                           float rhythmScore, float stabilityScore,
                           int durationSeconds, int barCount,
                           String keySignature, int bpm) {
        // stabilityScore is reused as the note accuracy, while tempo stability and expression
        // default to 0.
        saveRecord(title, totalScore, pitchScore, rhythmScore, stabilityScore,
                stabilityScore, 0f, 0f,
                durationSeconds, barCount, keySignature, bpm);
    }

    /**
     * 保存一条练习记录（完整版）
     */
    public void saveRecord(String title, float totalScore, float pitchScore,
                           float rhythmScore, float stabilityScore,
                           float noteAccuracyScore, float tempoStabilityScore, float expressionScore,
                           int durationSeconds, int barCount,
                           String keySignature, int bpm) {
        // With no measure details, the key is left out of the stored JSON object.
        saveRecord(title, totalScore, pitchScore, rhythmScore, stabilityScore,
                noteAccuracyScore, tempoStabilityScore, expressionScore,
                durationSeconds, barCount, keySignature, bpm, null);
    }

    /**
     * 保存一条练习记录（带测量详情JSON）
     */
    public void saveRecord(String title, float totalScore, float pitchScore,
                           float rhythmScore, float stabilityScore,
                           float noteAccuracyScore, float tempoStabilityScore, float expressionScore,
                           int durationSeconds, int barCount,
                           String keySignature, int bpm, String measureDetailsJson) {
        // The current time becomes the record id, and the next overload also stores it as the
        // timestamp.
        saveRecord(System.currentTimeMillis(), title, totalScore, pitchScore, rhythmScore, stabilityScore,
                noteAccuracyScore, tempoStabilityScore, expressionScore,
                durationSeconds, barCount, keySignature, bpm, measureDetailsJson);
    }

    /**
     * 保存一条练习记录（带自定义ID）
     */
    public void saveRecord(long recordId, String title, float totalScore, float pitchScore,
                           float rhythmScore, float stabilityScore,
                           float noteAccuracyScore, float tempoStabilityScore, float expressionScore,
                           int durationSeconds, int barCount,
                           String keySignature, int bpm, String measureDetailsJson) {
        List<PracticeRecord> records = getAllRecords();

        PracticeRecord record = new PracticeRecord();
        record.id = recordId;
        record.title = title;
        record.totalScore = totalScore;
        record.pitchScore = pitchScore;
        record.rhythmScore = rhythmScore;
        record.stabilityScore = stabilityScore;
        record.noteAccuracyScore = noteAccuracyScore;
        record.tempoStabilityScore = tempoStabilityScore;
        record.expressionScore = expressionScore;
        record.durationSeconds = durationSeconds;
        record.barCount = barCount;
        record.keySignature = keySignature;
        record.bpm = bpm;
        // The timestamp always equals the id, so a custom id also sets the date that getDateStr
        // shows.
        record.timestamp = recordId;
        record.measureDetailsJson = measureDetailsJson;

        // Inserting at 0 keeps the newest-first order that getAllRecords returns.
        records.add(0, record);

        // 限制最大记录数
        if (records.size() > MAX_RECORDS) {
            // Keeps the first 200 entries, which are the newest, so each save past the cap drops
            // the single oldest record.
            records = records.subList(0, MAX_RECORDS);
        }

        saveToPrefs(records);
    }

    /**
     * 删除一条练习记录
     */
    public void deleteRecord(long id) {
        // Removes every record with this id, not only the first; an unknown id just rewrites the
        // same list.
        List<PracticeRecord> records = getAllRecords();
        List<PracticeRecord> newList = new ArrayList<>();
        for (PracticeRecord r : records) {
            if (r.id != id) newList.add(r);
        }
        saveToPrefs(newList);
    }

    /**
     * 获取所有练习记录（新记录在前）
     */
    public List<PracticeRecord> getAllRecords() {
        // When nothing is stored yet, the default "[]" parses to an empty list.
        String json = prefs.getString(KEY_RECORDS, "[]");
        List<PracticeRecord> records = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                PracticeRecord r = new PracticeRecord();
                // id and timestamp are required: a record missing either one throws, parsing
                // stops, and only the records before it are returned.
                r.id = obj.getLong("id");
                // The other fields are optional and take defaults, for example title 练习记录, key C
                // and 60 bpm.
                r.title = obj.optString("title", "练习记录");
                r.totalScore = (float) obj.optDouble("totalScore", 0);
                r.pitchScore = (float) obj.optDouble("pitchScore", 0);
                r.rhythmScore = (float) obj.optDouble("rhythmScore", 0);
                r.stabilityScore = (float) obj.optDouble("stabilityScore", 0);
                r.durationSeconds = obj.optInt("durationSeconds", 0);
                r.barCount = obj.optInt("barCount", 0);
                r.keySignature = obj.optString("keySignature", "C");
                r.bpm = obj.optInt("bpm", 60);
                r.noteAccuracyScore = (float) obj.optDouble("noteAccuracyScore", 0);
                r.tempoStabilityScore = (float) obj.optDouble("tempoStabilityScore", 0);
                r.expressionScore = (float) obj.optDouble("expressionScore", 0);
                r.timestamp = obj.getLong("timestamp");
                r.measureDetailsJson = obj.optString("measureDetailsJson", null);
                // A stored JSON null can come back from optString as the text "null", so that text
                // is mapped back to null.
                if ("null".equals(r.measureDetailsJson)) r.measureDetailsJson = null;
                records.add(r);
            }
        } catch (Exception e) {
            // 解析失败时返回已解析的记录
        }
        return records;
    }

    /**
     * 获取最近N条记录
     */
    public List<PracticeRecord> getRecentRecords(int count) {
        List<PracticeRecord> all = getAllRecords();
        // A count larger than the list returns every record.
        return all.subList(0, Math.min(count, all.size()));
    }

    /**
     * 总练习次数
     */
    public int getTotalCount() {
        // Parses the whole stored array only to count its records.
        return getAllRecords().size();
    }

    /**
     * Writes the same keys that getAllRecords reads. apply commits without blocking, and a JSON
     * error leaves the stored value unchanged.
     */
    private void saveToPrefs(List<PracticeRecord> records) {
        try {
            JSONArray arr = new JSONArray();
            for (PracticeRecord r : records) {
                JSONObject obj = new JSONObject();
                obj.put("id", r.id);
                obj.put("title", r.title);
                obj.put("totalScore", r.totalScore);
                obj.put("pitchScore", r.pitchScore);
                obj.put("rhythmScore", r.rhythmScore);
                obj.put("stabilityScore", r.stabilityScore);
                obj.put("durationSeconds", r.durationSeconds);
                obj.put("barCount", r.barCount);
                obj.put("keySignature", r.keySignature);
                obj.put("bpm", r.bpm);
                obj.put("noteAccuracyScore", r.noteAccuracyScore);
                obj.put("tempoStabilityScore", r.tempoStabilityScore);
                obj.put("expressionScore", r.expressionScore);
                obj.put("timestamp", r.timestamp);
                if (r.measureDetailsJson != null) {
                    obj.put("measureDetailsJson", r.measureDetailsJson);
                }
                arr.put(obj);
            }
            prefs.edit().putString(KEY_RECORDS, arr.toString()).apply();
        } catch (Exception e) {
            // 保存失败静默处理
        }
    }
}
