/*
 * Describes one practice assignment: assignee, issuer, song, meter, measure range, repeat count,
 * and optional demo audio and score file. It converts to and from a JSON object with nested
 * assignee, issued_by, song and audio objects. fromJson fills a fresh instance from whatever keys
 * are present and keeps field defaults for the rest. toJson writes the same keys back but leaves
 * out optional ones that are empty or not positive. saveTo writes toJson's UTF-8 text to a file
 * named after taskId, creating the directory if needed, and buildTaskId derives a repeatable id
 * from a millisecond seed.
 */
package com.alsanex.v2.model;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Random;

import org.json.JSONObject;

/**
 * 作业单：与 JSON 互转，并可落盘保存。
 */
public class BoxTask {
    /**
     * Written into every JSON output and used when input has no schema key.
     */
    public static final int SCHEMA = 1;

    public int schema = SCHEMA;
    public String taskId;

    /** assignee 字段 */
    public int studentId;
    public String deviceId = "";

    /** issued_by 字段 */
    public String issuedByRole = "student";
    public int issuedByUserId;

    public String issuedAt = "";

    /** song 字段 */
    public String songRef = "";
    public String songTitle = "";
    /** 大于 0 时才写入 JSON */
    public int serverSongId;
    public int bpm = 80;
    public int beatsPerMeasure = 4;
    public int beatUnit = 4;
    /** 调号升降号数 */
    public int fifths;

    public int measureFrom = 1;
    public int measureTo = 1;
    public int repeat = 1;

    public String demoWav = "";
    /** 乐谱文件 */
    public String scoreFile = "";

    public BoxTask() {}

    public String fileName() {
        // A null or empty taskId falls back to "task.json", so such tasks saved to the same
        // directory overwrite each other.
        String id = (taskId == null || taskId.isEmpty()) ? "task" : taskId;
        return id + ".json";
    }

    public static String buildTaskId(long seedMs) {
        // Seeding with the timestamp makes the id repeatable: the same seedMs always gives the
        // same eight hex digits and date, in the form tsk-<8 hex>-<yyyyMMdd>, and two calls with
        // the same millisecond produce the same id.
        Random r = new Random(seedMs);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 8; i++) hex.append(Integer.toHexString(r.nextInt(16)));
        // SimpleDateFormat uses the JVM default time zone, so the date part for one seedMs can
        // differ between devices with different zone settings.
        java.text.DateFormat df = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US);
        return "tsk-" + hex + "-" + df.format(new java.util.Date(seedMs));
    }

    public static BoxTask fromJson(String json) {
        BoxTask t = new BoxTask();
        // Malformed JSON or a type error lands in the empty catch, so the caller still gets a
        // BoxTask holding defaults plus any fields set before the failure, with no error signal.
        try {
            JSONObject o = new JSONObject(json);
            // A missing task_id becomes "" rather than null, which fileName then maps to
            // task.json.
            t.taskId = o.optString("task_id", "");
            t.schema = o.optInt("schema", SCHEMA);
            // A missing sub-object keeps the field defaults; with no song object, for example, bpm
            // stays 80, the meter 4/4 and the range 1-1.
            JSONObject a = o.optJSONObject("assignee");
            if (a != null) {
                t.studentId = a.optInt("student_id", 0);
                t.deviceId = a.optString("device_id", "");
            }
            JSONObject iss = o.optJSONObject("issued_by");
            if (iss != null) {
                t.issuedByRole = iss.optString("role", "student");
                t.issuedByUserId = iss.optInt("user_id", 0);
            }
            t.issuedAt = o.optString("issued_at", "");
            JSONObject s = o.optJSONObject("song");
            if (s != null) {
                t.songRef = s.optString("song_ref", "");
                t.songTitle = s.optString("title", "");
                // A missing server_song_id reads as 0, matching toJson, which omits the key unless
                // the value is above 0.
                t.serverSongId = s.optInt("server_song_id", 0);
                t.bpm = s.optInt("bpm", 80);
                t.beatsPerMeasure = s.optInt("beats_per_measure", 4);
                t.beatUnit = s.optInt("beat_unit", 4);
                t.fifths = s.optInt("fifths", 0);
                t.measureFrom = s.optInt("measure_from", 1);
                t.measureTo = s.optInt("measure_to", 1);
                t.repeat = s.optInt("repeat", 1);
            }
            JSONObject au = o.optJSONObject("audio");
            if (au != null) {
                t.demoWav = au.optString("demo_wav", "");
            }
            t.scoreFile = o.optString("score_file", "");
        } catch (Exception ignored) {}
        return t;
    }

    /**
     * 落盘到目录（若不存在自动创建）。
     * @return 实际写入的文件，失败返回 null
     */
    public File saveTo(File dir) {
        if (dir == null) return null;
        try {
            // Returns null if the directory cannot be created; an existing file with the same name
            // is replaced.
            if (!dir.exists() && !dir.mkdirs()) return null;
            File f = new File(dir, fileName());
            byte[] data = toJson().getBytes(Charset.forName("UTF-8"));
            FileOutputStream fos = new FileOutputStream(f);
            // finally closes the stream even if write throws; that exception then reaches the
            // outer catch and null is returned.
            try {
                fos.write(data);
                fos.flush();
            } finally {
                fos.close();
            }
            return f;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Concatenation prints "null" for an unset taskId.
     */
    public String summary() {
        return "task=" + taskId
            + " song_ref=" + songRef
            + " 小节 " + measureFrom + "-" + measureTo
            + " ×" + repeat
            + " 拍号 " + beatsPerMeasure + "/" + beatUnit
            + " bpm=" + bpm;
    }

    public String toJson() {
        try {
            JSONObject a = new JSONObject();
            a.put("student_id", studentId);
            // Null or empty strings are left out rather than written as ""; fromJson reads a
            // missing key back as "".
            if (deviceId != null && !deviceId.isEmpty()) a.put("device_id", deviceId);

            JSONObject iss = new JSONObject();
            iss.put("role", issuedByRole);
            iss.put("user_id", issuedByUserId);

            JSONObject s = new JSONObject();
            s.put("song_ref", songRef);
            if (songTitle != null && !songTitle.isEmpty()) s.put("title", songTitle);
            // A zero or negative id is omitted, so after a round trip it becomes 0.
            if (serverSongId > 0) s.put("server_song_id", serverSongId);
            s.put("bpm", bpm);
            s.put("beats_per_measure", beatsPerMeasure);
            s.put("beat_unit", beatUnit);
            s.put("fifths", fifths);
            s.put("measure_from", measureFrom);
            s.put("measure_to", measureTo);
            s.put("repeat", repeat);

            JSONObject o = new JSONObject();
            o.put("task_id", taskId);
            o.put("schema", schema);
            o.put("assignee", a);
            o.put("issued_by", iss);
            if (issuedAt != null && !issuedAt.isEmpty()) o.put("issued_at", issuedAt);
            o.put("song", s);
            // The audio object is created only when there is a demo WAV path.
            if (demoWav != null && !demoWav.isEmpty()) {
                JSONObject au = new JSONObject();
                au.put("demo_wav", demoWav);
                o.put("audio", au);
            }
            if (scoreFile != null && !scoreFile.isEmpty()) {
                o.put("score_file", scoreFile);
            }
            return o.toString();
        } catch (Exception e) {
            // Any exception while building the object yields the literal "{}", which fromJson
            // turns into a default BoxTask.
            return "{}";
        }
    }
}
