/*
 * Keeps a list of score entries in memory, mirrored as one JSON array string in a private
 * SharedPreferences file. The constructor loads that array. Each of add, addImported, remove and
 * importFromAssets first pulls in ids found on disk but not in memory, then changes the list and
 * rewrites the whole array through save(). Loading separates two failures: an unreadable array
 * sets loadedOk to false and copies the raw text to a backup key, while single unreadable objects
 * are kept as raw JSON and appended back on each save. Built-in scores from app assets get ids
 * starting with "std_", and re-importing them is controlled by a catalog fingerprint and an
 * imported-id set kept in the same preferences.
 */
package com.alsanex.v2.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alsanex.RunLog;
import com.alsanex.v2.engine.MeterMath;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 曲库管理
 * 存储在 SharedPreferences，以 JSON 数组格式
 */
public class ScoreLibrary {

    /**
     * Every instance opens this same file, so two instances see each other's writes only through
     * mergeFromDisk or reload.
     */
    private static final String PREFS_NAME = "v2_score_library";
    private static final String KEY_SCORES = "scores";
    /** 读盘整体解析失败时的原文备份 */
    private static final String KEY_CORRUPT_BACKUP = "scores_json_corrupt_backup";
    /**
     * String set of std_ ids already imported. It is written only when an import adds at least one
     * score. Its fingerprint is stored under the separate literal key "imported_standard_ids_fp".
     */
    private static final String KEY_IMPORTED_STANDARD = "imported_standard_ids";

    private final SharedPreferences prefs;
    /**
     * This list is also the monitor for the synchronized blocks. It is never reassigned after
     * construction, so every block locks the same object.
     */
    private List<ScoreEntry> entries;

    /**
     * 读盘是否成功。整体解析失败时为 false：此时内存为空的 save() 会被拒绝，
     * 不用空列表覆盖盘上原文；[mergeFromDisk] 也不再合并盘上数据。
     */
    private boolean loadedOk = true;

    /**
     * 读盘时单条解析失败的原始条目，下次写盘时原样回写，
     * 不会因为单条坏数据把整库吞掉。
     */
    private final List<JSONObject> preservedBadEntries = new ArrayList<>();

    /**
     * Mutable record for one score. Its fields map one to one onto the JSON keys written by save()
     * and read by parseEntries.
     */
    public static class ScoreEntry {
        public String id;
        public String title;
        public int bpm;
        public int fifths;
        public String mode;       // 调式，如 "major"
        public int noteCount;
        public String notesJson;  // 音符 JSON 数组
        public long created;
        public boolean barAware = false;   // 曲谱自带小节线
        public int beatsPerMeasure = 0;    // 每小节拍数（0 = 未知）
        /** 拍号分母，旧数据缺省为 4。 */
        public int beatUnit = 4;
        public String source = "";        // 来源标注
        // 重复判定指纹（空 = 不查重）
        public String fingerprint = "";
        public boolean manualKeepIncomplete = false;
        // 声部数：仅 >1 时落盘，缺省 0
        public int voiceCount = 0;
        // 谱表数：仅 >1 时落盘，缺省 0
        public int staffCount = 0;
        // 制卡主体身份元数据，旧数据缺省为空串
        public String ownerRole = "";
        public String ownerId = "";
        public String visibility = "";
        public String assignedClassIds = "";
        public boolean teacherPhoto = false;

        /**
         * Stamps created with the current wall-clock time; parseEntries then overwrites it with
         * the stored value, or 0 when absent.
         */
        public ScoreEntry(String id, String title, int bpm, int fifths, String mode, int noteCount, String notesJson) {
            this.id = id;
            this.title = title;
            this.bpm = bpm;
            this.fifths = fifths;
            this.mode = mode;
            this.noteCount = noteCount;
            this.notesJson = notesJson;
            this.created = System.currentTimeMillis();
        }
    }

    public ScoreLibrary(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        entries = new ArrayList<>();
        // Reads and parses the stored array on the calling thread before the constructor returns.
        load();
    }

    private void load() {
        entries.clear();
        preservedBadEntries.clear();
        loadedOk = true;
        String json = prefs.getString(KEY_SCORES, "[]");
        // A missing or blank value becomes an empty array, so a fresh install loads as an empty
        // library with loadedOk still true.
        if (json == null || json.trim().isEmpty()) json = "[]";
        List<ScoreEntry> parsed = parseEntries(json, preservedBadEntries);
        // parsed is null only when the top-level text is not a JSON array; bad single objects
        // still yield a list.
        if (parsed == null) {
            // 整体解析失败 → 原文备份到诊断槽，且不让空内存参与写回。
            loadedOk = false;
            // Errors from this backup write are swallowed. Each failed load replaces the previous
            // backup text.
            try { prefs.edit().putString(KEY_CORRUPT_BACKUP, json).apply(); } catch (Exception ignore) {}
            Log.e("ScoreLibrary", "曲库 JSON 整体解析失败（原文 " + json.length() + " 字节），已原文备份到 "
                    + KEY_CORRUPT_BACKUP + "；本次不覆盖原文件");
            // Leaves entries empty with loadedOk false. save() refuses only while the list is
            // empty; once something is added, the next save writes the in-memory list over the
            // unreadable text.
            return;
        }
        entries.addAll(parsed);
        if (!preservedBadEntries.isEmpty()) {
            Log.w("ScoreLibrary", "曲库载入：坏条目 " + preservedBadEntries.size()
                    + " 条（已原样保留、不会被丢掉），正常 " + entries.size() + " 条");
        }
    }

    /**
     * 跨实例合并：把磁盘上内存中没有的 id 吸入内存，防止后写覆盖先写。
     * 仅合并独有 id，不动已知 id 的内存态。
     */
    private void mergeFromDisk() {
        // Skipped when the stored array could not be read at load time, since parsing it again
        // would fail the same way.
        if (!loadedOk) return; // 读失败时磁盘本就不可信
        try {
            String json = prefs.getString(KEY_SCORES, "[]");
            // Passing null drops bad objects found here; the ones seen at load time are already
            // held in preservedBadEntries.
            List<ScoreEntry> disk = parseEntries(json, null);
            if (disk == null || disk.isEmpty()) return;
            int added = 0;
            synchronized (entries) {
                java.util.HashSet<String> known = new java.util.HashSet<>();
                for (ScoreEntry e : entries) {
                    if (e != null && e.id != null) known.add(e.id);
                }
                for (ScoreEntry d : disk) {
                    if (d == null || d.id == null) continue;
                    // Example: memory holds ids a,b and disk holds b,c, so c is appended at the
                    // end and the in-memory b is kept unchanged.
                    if (!known.contains(d.id)) {
                        entries.add(d);
                        added++;
                    }
                }
            }
            if (added > 0) {
                Log.i("ScoreLibrary", "合并盘上新增曲目 " + added + " 条（防跨实例覆盖写）");
            }
        } catch (Exception e) {
            // Any failure is only logged, and the caller goes on with its own change using the
            // unmerged list.
            Log.w("ScoreLibrary", "合并盘上数据失败（不阻断本次操作）", e);
        }
    }

    /**
     * 解析整盘曲目 JSON → 条目列表。
     * 整体 JSON 解析失败返回 null（调用方判定"读失败、不得覆盖"）；单条坏 →
     * 跳过该条，并把原 JSONObject 收集到 `badEntries`（非 null 时）以便原样回写。
     */
    private static List<ScoreEntry> parseEntries(String json, List<JSONObject> badEntries) {
        JSONArray arr;
        try {
            arr = new JSONArray(json);
        } catch (Exception e) {
            return null; // 整体解析失败 → 上层判定 loadedOk=false
        }
        List<ScoreEntry> out = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            // Array elements that are not objects, such as bare numbers, are skipped and not
            // preserved, so the next save leaves them out.
            if (o == null) continue;
            try {
                // These seven keys use get*, which throws when a key is missing or has the wrong
                // type, so the whole object counts as bad.
                ScoreEntry e = new ScoreEntry(
                        o.getString("id"), o.getString("title"),
                        o.getInt("bpm"), o.getInt("fifths"),
                        o.getString("mode"), o.getInt("noteCount"),
                        o.getString("notesJson")
                );
                // Entries stored before this key existed read back with created 0.
                e.created = o.optLong("created", 0);
                e.barAware = o.optBoolean("barAware", false);
                e.beatsPerMeasure = o.optInt("beatsPerMeasure", 0);
                e.beatUnit = MeterMath.normalizeUnit(o.optInt("beatUnit", 4)); // 旧 JSON 无 beatUnit→4
                e.source = o.optString("source", "");
                e.fingerprint = o.optString("fingerprint", "");
                e.manualKeepIncomplete = o.optBoolean("manualKeepIncomplete", false);
                // 旧 JSON 无此键缺省 0
                e.voiceCount = o.optInt("voiceCount", 0);
                e.staffCount = o.optInt("staffCount", 0);
                // 制卡主体身份元数据
                e.ownerRole = o.optString("ownerRole", "");
                e.ownerId = o.optString("ownerId", "");
                e.visibility = o.optString("visibility", "");
                e.assignedClassIds = o.optString("assignedClassIds", "");
                e.teacherPhoto = o.optBoolean("teacherPhoto", false);
                out.add(e);
            } catch (Exception ex) {
                if (badEntries != null) badEntries.add(o);
                Log.e("ScoreLibrary", "第 " + i + " 条曲目解析失败，已原样保留（不丢数据）", ex);
            }
        }
        return out;
    }

    /**
     * Returns false when the gate below blocks the write or serialization fails; add and remove
     * ignore this result.
     */
    private boolean save() {
        // 写闸：读盘失败且内存为空 → 拒绝覆盖现有持久化 JSON，避免无声抹掉盘上原文件。
        if (!loadedOk && entries.isEmpty()) {
            Log.e("ScoreLibrary", "拒绝保存：读盘失败且内存列表为空（原文已备份到 " + KEY_CORRUPT_BACKUP + "）");
            return false;
        }
        try {
            // 快照：锁外序列化（避免长时间持锁），锁内拷贝
            List<ScoreEntry> snapshot;
            List<JSONObject> bad;
            // The copy is taken under the lock and serialized from the copy. add and remove call
            // save while already holding this monitor, which Java allows because monitors are
            // reentrant.
            synchronized (entries) {
                snapshot = new ArrayList<>(entries);
                bad = new ArrayList<>(preservedBadEntries);
            }
            JSONArray arr = new JSONArray();
            for (ScoreEntry e : snapshot) {
                JSONObject o = new JSONObject();
                o.put("id", e.id);
                o.put("title", e.title);
                o.put("bpm", e.bpm);
                o.put("fifths", e.fifths);
                o.put("mode", e.mode);
                o.put("noteCount", e.noteCount);
                o.put("notesJson", e.notesJson);
                o.put("created", e.created);
                o.put("barAware", e.barAware);
                o.put("beatsPerMeasure", e.beatsPerMeasure);
                // beatUnit 仅非 4 时落盘，读回时缺省即为 4
                int bu = MeterMath.normalizeUnit(e.beatUnit);
                // Example: beatUnit 8 is written, while 4 is left out and parseEntries restores it
                // as 4.
                if (bu != 4) o.put("beatUnit", bu);
                o.put("source", e.source != null ? e.source : "");
                o.put("fingerprint", e.fingerprint != null ? e.fingerprint : "");
                o.put("manualKeepIncomplete", e.manualKeepIncomplete);
                // 制卡主体身份元数据落盘（null 写为空串）
                o.put("ownerRole", e.ownerRole != null ? e.ownerRole : "");
                o.put("ownerId", e.ownerId != null ? e.ownerId : "");
                o.put("visibility", e.visibility != null ? e.visibility : "");
                o.put("assignedClassIds", e.assignedClassIds != null ? e.assignedClassIds : "");
                o.put("teacherPhoto", e.teacherPhoto);
                // 谱表数 / 声部数仅 >1 时落盘
                if (e.staffCount > 1) o.put("staffCount", e.staffCount);
                if (e.voiceCount > 1) o.put("voiceCount", e.voiceCount);
                arr.put(o);
            }
            // 回写保留的坏条目（原样 JSONObject）
            for (JSONObject b : bad) {
                if (b != null) arr.put(b);
            }
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so true means queued, not flushed.
            prefs.edit().putString(KEY_SCORES, arr.toString()).apply();
            return true;
        } catch (Exception e) {
            // 写入失败 → 记录后返回 false
            Log.e("ScoreLibrary", "曲库写盘失败（本次改动未落盘）", e);
            return false;
        }
    }

    /**
     * 添加到曲库（置顶，无去重）。
     * 改动前先合并磁盘增量，防跨实例覆盖写。
     */
    public void add(ScoreEntry entry) {
        if (entry == null) return;
        mergeFromDisk();
        synchronized (entries) {
            // Index 0 keeps the newest entry first; entries pulled in by mergeFromDisk land at the
            // end instead.
            entries.add(0, entry);
            save();
        }
    }

    /**
     * 导入路径专用：指纹去重的追加。返回 true=已追加，false=跳过重复。
     * 指纹为空一律放行。
     */
    public boolean addImported(ScoreEntry entry) {
        if (entry == null) return false;
        // Merging before the lookup lets duplicates written by another instance be found; add()
        // then merges again.
        mergeFromDisk();
        if (entry.fingerprint != null && !entry.fingerprint.isEmpty()
                && findByFingerprint(entry.fingerprint) != null) {
            return false; // 已有同指纹曲目，不入库
        }
        add(entry);
        return true;
    }

    /** 内置标准曲数（id 以 std_ 起头） */
    public int countStd() {
        int n = 0;
        // Reads the list without taking the monitor.
        for (ScoreEntry e : entries) {
            if (e != null && e.id != null && e.id.startsWith("std_")) n++;
        }
        return n;
    }

    /** 指纹查重：返回命中的已有曲名（null=无重复）。空指纹直接 null。 */
    public String findByFingerprint(String fp) {
        if (fp == null || fp.isEmpty()) return null;
        synchronized (entries) {
            for (ScoreEntry e : entries) {
                // Returns the title of the first match. Matches with a null title are passed over,
                // so if every match has a null title the result is null and addImported appends.
                if (e != null && fp.equals(e.fingerprint) && e.title != null) return e.title;
            }
        }
        return null;
    }

    /** 获取所有曲目（返回快照，防并发遍历异常） */
    public List<ScoreEntry> getAll() {
        synchronized (entries) {
            // A shallow copy: the list is new, but the ScoreEntry objects are the live mutable
            // ones.
            return new ArrayList<>(entries);
        }
    }

    /** 学生端可见曲目：排除老师独享曲。 */
    public List<ScoreEntry> getVisibleForStudent() {
        List<ScoreEntry> out = new ArrayList<>();
        synchronized (entries) {
            for (ScoreEntry e : entries) {
                if (!isTeacherOnly(e)) out.add(e);
            }
        }
        return out;
    }

    /** 教师端可见曲目：排除其他老师的独享曲 */
    public List<ScoreEntry> getVisibleForTeacher(String teacherId) {
        List<ScoreEntry> out = new ArrayList<>();
        synchronized (entries) {
            for (ScoreEntry e : entries) {
                // A teacher-only entry is dropped only when both ids are non-empty and differ.
                // Example: teacherId "t1", owner "t2", visibility "private" → dropped; visibility
                // "class" → kept; null teacherId → kept.
                if (isTeacherOnly(e) && teacherId != null && !teacherId.isEmpty()
                        && e.ownerId != null && !e.ownerId.isEmpty()
                        && !teacherId.equals(e.ownerId)) {
                    continue;
                }
                out.add(e);
            }
        }
        return out;
    }

    /** 老师上传 && 可见性既非 class 也非 assigned（含空）⇒ 老师独享 */
    public static boolean isTeacherOnly(ScoreEntry e) {
        if (e == null) return false;
        // Example: ownerRole "teacher" with visibility "" or "private" gives true, "class" gives
        // false, and any other role gives false.
        if (!"teacher".equals(e.ownerRole)) return false;
        if (e.visibility == null || e.visibility.isEmpty()) return true;
        return !"class".equals(e.visibility) && !"assigned".equals(e.visibility);
    }

    /**
     * isTeacherOnly compares only the class and assigned values; any other visibility string, not
     * just "private", makes a teacher's entry teacher-only.
     */
    public static final String VIS_PRIVATE = "private";
    public static final String VIS_CLASS = "class";
    public static final String VIS_ASSIGNED = "assigned";

    /**
     * 从 assets 的 standard_scores 目录导入内置标准曲（id 为 "std_" + 文件名哈希）。
     * 已导过的 id 记到 KEY_IMPORTED_STANDARD 集合，不再重导。
     *
     * catalog 指纹变化，或库内无标准曲但 catalog 非空时强制重导：先备份并移除现有
     * 标准曲、清空已导集合；导入成功（数量 > 0）后才落指纹。导入出错时把备份的
     * 标准曲加回并写盘。返回本次导入的曲目数。
     */
    public int importFromAssets(android.content.Context ctx) {
        // Declared outside the try so the catch block can restore these entries.
        java.util.List<ScoreEntry> stdBackup = new java.util.ArrayList<>();
        // Cleared at the start of every call, so it reports only this run.
        lastImportAnomalies.clear();
        int count = 0;
        mergeFromDisk();
        try {
            java.util.Set<String> imported = new java.util.HashSet<>(
                    prefs.getStringSet(KEY_IMPORTED_STANDARD, new java.util.HashSet<>()));
            java.io.InputStream is = ctx.getAssets().open("standard_scores/catalog.json");
            byte[] buf = new byte[is.available()];
            int readLen = is.read(buf);
            is.close();
            String catalogText = new String(buf, 0, readLen, "UTF-8");
            // 导入格式版本作为指纹前缀，格式升级时全部重导
            final int IMPORT_FORMAT_VERSION = 2;
            // Example: format version 2 and a catalog text hash of 12345 give "2|12345". Editing
            // the catalog text or raising the version changes it and forces a reimport.
            String catalogFingerprint = IMPORT_FORMAT_VERSION + "|" + catalogText.hashCode();
            org.json.JSONArray catalog = new org.json.JSONArray(catalogText);
            String lastFp = prefs.getString("imported_standard_ids_fp", "");
            // 库内无标准曲且 catalog 非空 ⇒ 强制重导
            boolean stdMissing = true;
            for (ScoreEntry e : entries) {
                if (e != null && e.id != null && e.id.startsWith("std_")) { stdMissing = false; break; }
            }
            boolean forceRimport = !catalogFingerprint.equals(lastFp)
                    || (stdMissing && catalog.length() > 0);
            if (stdMissing && catalog.length() > 0) {
                lastImportAnomalies.add("自愈：库内无标准曲但 catalog 有 " + catalog.length()
                        + " 首 ⇒ 强制重导（指纹=" + catalogFingerprint + " 旧=" + lastFp + "）");
            }
            if (forceRimport) {
                // 备份现有标准曲，导入出错时回滚
                synchronized (entries) {
                    for (ScoreEntry e : entries) {
                        if (e != null && e.id != null && e.id.startsWith("std_")) stdBackup.add(e);
                    }
                    // Removal happens in memory only; nothing is written until the import adds at
                    // least one score or the catch block restores the backup.
                    entries.removeIf(e -> e.id != null && e.id.startsWith("std_"));
                }
                // With the set emptied, every catalog item is imported again instead of only new
                // ones.
                imported.clear();
            }
            for (int idx = 0; idx < catalog.length(); idx++) {
                org.json.JSONObject item = catalog.getJSONObject(idx);
                String fileName = item.getString("file");
                String stdTitle = item.getString("title");
                // The id depends only on the file name, so the same file maps to the same id on
                // every run.
                String id = "std_" + fileName.hashCode();
                // Without a forced reimport, only catalog items not yet recorded are read, and
                // they are appended to the end.
                if (imported.contains(id)) continue;
                java.io.InputStream scoreIs = ctx.getAssets().open("standard_scores/" + fileName);
                byte[] scoreBuf = new byte[scoreIs.available()];
                int scoreReadLen = scoreIs.read(scoreBuf);
                scoreIs.close();
                org.json.JSONObject score = new org.json.JSONObject(new String(scoreBuf, 0, scoreReadLen, "UTF-8"));
                org.json.JSONArray notes = score.optJSONArray("notes");
                org.json.JSONArray converted = new org.json.JSONArray();
                int noteCount = 0;
                // A score file with no notes array makes notes null here. The exception goes to
                // the catch below, which aborts the rest of the catalog.
                for (int i = 0; i < notes.length(); i++) {
                    org.json.JSONObject n = notes.getJSONObject(i);
                    // Rests are dropped, so noteCount counts only sounding notes.
                    if (n.optBoolean("rest", false)) continue;
                    org.json.JSONObject on = new org.json.JSONObject();
                    on.put("midi", n.optInt("midi", 60));
                    // duration 可为四分音符数（数字或数字文本）或时值符号文本；
                    // 数字换算成符号并保留原数到 qDur，换不出时标记 durUnknown 并记入异常
                    Object durRaw = n.opt("duration");
                    float qDur;
                    String durSym = null;
                    // Examples: 1 or "1" give qDur 1.0, which is converted by quartersToSymbol.
                    // "q" fails to parse and is kept as the symbol with no qDur. A missing
                    // duration gives NaN and no symbol.
                    if (durRaw instanceof Number) {
                        qDur = ((Number) durRaw).floatValue();
                    } else if (durRaw instanceof String) {
                        String durText = ((String) durRaw).trim();
                        try {
                            qDur = Float.parseFloat(durText);
                        } catch (Exception ignore) {
                            // 非数字文本原样当作时值符号
                            if (!durText.isEmpty()) durSym = durText;
                            qDur = Float.NaN;
                        }
                    } else {
                        qDur = Float.NaN;
                    }
                    if (!Float.isNaN(qDur)) durSym = MeterMath.quartersToSymbol(qDur);
                    // Also reached when quartersToSymbol returns null for a numeric duration.
                    if (durSym == null) {
                        on.put("durUnknown", true);
                        lastImportAnomalies.add("时值未换算 " + fileName + " 第" + (i + 1) + "音 duration=" + durRaw);
                    } else { on.put("duration", durSym); if (!Float.isNaN(qDur)) on.put("qDur", qDur); }
                    on.put("bar", n.optInt("bar", 1));
                    on.put("beat", n.optInt("beat", 1));
                    on.put("alter", n.optInt("alter", 0));
                    converted.put(on);
                    noteCount++;
                }
                int bpm = score.optInt("bpm", 60);
                // A missing bpm gives 60, while a stored 0 or negative value becomes 80.
                if (bpm <= 0) bpm = 80;
                org.json.JSONObject keySig = score.optJSONObject("keySig");
                int fifths = keySig != null ? keySig.optInt("fifths", 0) : 0;
                String mode = keySig != null ? keySig.optString("mode", "major") : "major";
                ScoreEntry entry = new ScoreEntry(id, stdTitle, bpm, fifths, mode, noteCount, converted.toString());
                entry.notesJson = converted.toString();
                // timeSig 合法才写入拍号；非法或缺失 → 保持 0（未知），只记异常
                org.json.JSONArray ts = score.optJSONArray("timeSig");
                if (ts != null && ts.length() >= 1) {
                    int bp = ts.optInt(0, 0);
                    int bu = ts.length() >= 2 ? ts.optInt(1, 0) : 0; // 缺分母=0，交给 normalizeUnit
                    // Example: [3,4] is kept if normalizeBeats(3) returns 3; [0,4] is rejected and
                    // beatsPerMeasure stays 0.
                    if (MeterMath.normalizeBeats(bp) == bp && bp > 0) {
                        entry.beatsPerMeasure = bp;
                        entry.beatUnit = MeterMath.normalizeUnit(bu);
                    } else {
                        lastImportAnomalies.add("拍号越界 " + fileName + " timeSig=[" + bp + "," + bu + "]");
                    }
                } else {
                    lastImportAnomalies.add("拍号未声明 " + fileName + "（无 timeSig ⇒ 保持未知，不默认 4/4）");
                }
                synchronized (entries) {
                    entries.add(entry);
                }
                imported.add(id);
                count++;
            }
            // The set, the fingerprint and the list are persisted only when something was added. A
            // forced run that adds nothing leaves the old fingerprint, so the next call forces
            // again.
            if (count > 0) {
                prefs.edit().putStringSet(KEY_IMPORTED_STANDARD, imported).apply();
                prefs.edit().putString("imported_standard_ids_fp", catalogFingerprint).apply();
                save();
            } else if (forceRimport) {
                lastImportAnomalies.add("重导未导入任何曲目 ⇒ 不落指纹，下次启动重试");
            }
            return count;
        } catch (Exception e) {
            // 出错时把重导前备份的标准曲加回并写盘，指纹不落，下次重试
            try {
                // Only a forced run fills the backup. It removes any std_ entries added before the
                // failure and puts the backed-up ones back; without a backup, partly added entries
                // stay in memory unsaved.
                if (!stdBackup.isEmpty()) {
                    synchronized (entries) {
                        entries.removeIf(x -> x != null && x.id != null && x.id.startsWith("std_"));
                        entries.addAll(stdBackup);
                    }
                    lastImportAnomalies.add("重导失败已回滚 " + stdBackup.size() + " 首标准曲（未落指纹，下次重试）");
                    save();
                }
            } catch (Throwable ignore) {}
            e.printStackTrace();
            lastImportAnomalies.add("标准曲导入异常：" + e.getClass().getSimpleName()
                    + ": " + (e.getMessage() == null ? "" : e.getMessage()));
            // Logging failures are swallowed. The returned count is the number of scores added
            // before the exception.
            try { RunLog.get().chain("E", "内置曲库导入",
                    "失败已回滚（" + e.getClass().getSimpleName() + "：" + e.getMessage() + "）｜当前标准曲数=" + countStd()); } catch (Throwable ignore2) {}
            return count;
        }
    }

    /** 最近一次 importFromAssets 记下的异常与提示 */
    public final java.util.List<String> lastImportAnomalies = new java.util.ArrayList<>();

    /**
     * 从 HOMR 输出的 JSON 导入谱面（休止符跳过）。
     * 音符少于 4 个视为识别失败，不入库。
     */
    public void importFromHomrJson(String homrJson) {
        // Every failure, including too few notes, is only printed; the caller gets no return value
        // or exception.
        try {
            JSONObject root = new JSONObject(homrJson);
            String title = root.optString("title", "未命名乐曲");
            int bpm = root.optInt("bpm", 60);
            int fifths = root.optInt("fifths", 0);
            String mode = root.optString("mode", "major");
            JSONArray src = root.optJSONArray("notes");
            int n = (src != null) ? src.length() : 0;
            // This first check counts raw elements, rests included; the second check repeats it
            // after rests are dropped.
            if (n < 4) {
                throw new Exception("识别的音符过少 (" + n + " 个)，谱面识别可能失败，未入库");
            }
            JSONArray normalized = new JSONArray();
            // Running defaults for notes that lack bar or startBeat. Rests skip the update, so
            // they do not advance them.
            int bar = 1, beat = 1;
            for (int i = 0; i < n; i++) {
                JSONObject o = src.getJSONObject(i);
                if (o.optBoolean("rest", false)) continue;
                JSONObject on = new JSONObject();
                on.put("midi", o.optInt("midi", 60));
                on.put("duration", o.optString("duration", "q"));
                on.put("bar", o.optInt("bar", bar));
                on.put("beat", o.optInt("startBeat", beat));
                on.put("alter", o.optInt("alter", 0));
                normalized.put(on);
                bar = o.optInt("bar", bar);
                // Example: startBeat 2.5 is stored as beat 2, and the next note without startBeat
                // defaults to beat 3.
                beat = (int) o.optDouble("startBeat", beat) + 1;
            }
            if (normalized.length() < 4) {
                throw new Exception("识别的音符过少 (" + normalized.length() + " 个)，谱面识别可能失败，未入库");
            }
            // The id comes from the current millisecond clock.
            String id = "score_" + System.currentTimeMillis();
            add(new ScoreEntry(id, title, bpm, fifths, mode, normalized.length(), normalized.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reload() {
        // Replaces memory with the stored array, dropping in-memory state and resetting loadedOk
        // and the preserved bad objects.
        load();
    }

    /** 按 id 删除曲目，改动前先合并磁盘增量。 */
    public void remove(String id) {
        if (id == null) return;
        // The merge runs first, so an entry with this id that existed only on disk is pulled in
        // and then removed too.
        mergeFromDisk();
        synchronized (entries) {
            // Removes every entry with this id, not just the first.
            entries.removeIf(e -> e != null && id.equals(e.id));
            save();
        }
    }

    public int size() {
        synchronized (entries) {
            return entries.size();
        }
    }

}
