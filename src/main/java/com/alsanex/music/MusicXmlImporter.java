/*
 * Brings a MusicXML or MXL file into the score library. importFromUri resolves the display name,
 * rejects files whose reported size is over the cap, reads the stream with the same cap and hands
 * the bytes to importBytes. importBytes checks the size again and delegates decoding, parsing and
 * validation to MusicXmlImportCore.prepare, then logs the outcome. It then either reports the
 * existing library entry with the same fingerprint or stores a new barAware entry tagged
 * musicxml_import. buildPickerIntent and displayName serve the picker step, and every path returns
 * a Result instead of throwing.
 */
package com.alsanex.music;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.alsanex.RunLog;
import com.alsanex.v2.engine.MeterMath;
import com.alsanex.v2.model.ScoreLibrary;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;


/**
 * 导入 MusicXML/MXL 曲谱文件：解析后存入曲目库
 * (source="musicxml_import"，barAware=true)，按指纹去重。
 */
public final class MusicXmlImporter {

    /** 读入大小上限（64MB） */
    public static final int MAX_FILE_BYTES = 64 * 1024 * 1024;

    /**
     * Outcome handed back to the caller. ok stays false on every early return, where only message
     * is filled, and entryId stays empty when the import was deduplicated.
     */
    public static final class Result {
        public boolean ok;
        public String message = "";
        public String title = "";
        public String entryId = "";     // 新入库条目的 id
        public int noteCount = 0;
        public int measureCount = 0;
        public List<String> warnings = new ArrayList<>();
        public List<String> issues = new ArrayList<>();
        public boolean validationPassed = true;
        public boolean deduped = false;  // true=同首曲已存在，未重复入库
        // multi-staff 多声部
        public int staffCount = 1;
        public int voiceCount = 1;
        public boolean grandStaff = false;
        public String staffSummary = "";
    }

    private MusicXmlImporter() {}

    /** 拉起系统文件选择器的 Intent（MIME 放宽到常见的 XML/ZIP 类型） */
    public static Intent buildPickerIntent() {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        String[] mimes = new String[]{
                "text/xml", "application/xml", "application/vnd.recordare.musicxml",
                "application/vnd.recordare.musicxml+xml",
                "application/zip", "application/x-zip-compressed",
                "application/octet-stream"
        };
        i.putExtra(Intent.EXTRA_MIME_TYPES, mimes);
        i.putExtra(Intent.EXTRA_TITLE, "选择 MusicXML 文件（.xml / .musicxml / .mxl）");
        return i;
    }

    /** 取 URI 的显示文件名（取不到时用路径末段，再不行返回空串） */
    public static String displayName(Context ctx, Uri uri) {
        if (uri == null) return "";
        String name = "";
        // Query failures and a missing DISPLAY_NAME column are swallowed so the path-segment
        // fallback below still runs.
        try {
            Cursor c = ctx.getContentResolver().query(uri, null, null, null, null);
            if (c != null) {
                try {
                    int idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (c.moveToFirst() && idx >= 0) name = c.getString(idx);
                } finally { c.close(); }
            }
        } catch (Exception ignored) {}
        // Covers both a null and an empty display name; the final check keeps the method from ever
        // returning null.
        if (name == null || name.isEmpty()) {
            String seg = uri.getLastPathSegment();
            name = (seg == null) ? "" : seg;
        }
        return name == null ? "" : name;
    }

    /**
     * 将已读入内存的 MusicXML/MXL 负载导入曲库（与 URI 入口共用解码/解析/校验/入库）。
     * @param library  目标曲库
     * @param bytes    文件原始字节
     * @param fileName 文件名（交给解析并写入日志；可为空）
     * @param sourceTag 来源标签（如"文件选择器"），仅写入日志便于排障
     */
    public static Result importBytes(ScoreLibrary library, byte[] bytes, String fileName, String sourceTag) {
        Result r = new Result();
        // Both size checks return before MusicXmlImportCore.prepare is called, so an empty or
        // oversized payload never reaches the parser.
        if (bytes == null || bytes.length == 0) {
            r.message = "文件为空（0 字节）";
            return r;
        }
        if (bytes.length > MAX_FILE_BYTES) {
            // Integer division truncates, so 67,108,865 bytes (one byte over the cap) is reported
            // as 64MB.
            r.message = "文件过大（" + (bytes.length / 1024 / 1024) + "MB，上限 64MB）";
            return r;
        }
        MusicXmlImportCore.Prepared p = MusicXmlImportCore.prepare(bytes, fileName);
        // The log is written before the ok check so that failed preparations also leave a record
        // with their error text.
        RunLog.get().log("导入MusicXML", "文件=" + (fileName == null ? "-" : fileName)
                + " 大小=" + bytes.length + "B"
                + " 来源=" + sourceTag
                + " 结果=" + (p.ok ? "ok" : "fail")
                + " 错误=" + (p.ok ? "-" : p.error));
        if (!p.ok) {
            r.message = p.error;
            return r;
        }

        // A non-null title means the library already has an entry with this fingerprint. The
        // result copies the parse statistics so the caller can show the same details as for a
        // fresh import, but nothing is written to the library.
        String dupTitle = library.findByFingerprint(p.fingerprint);
        if (dupTitle != null) {
            // 指纹相同：曲库里已有同一首，不重复入库
            r.ok = true;
            r.deduped = true;
            r.title = dupTitle;
            r.noteCount = p.noteCount;
            r.measureCount = p.measureCount;
            r.validationPassed = p.validationPassed;
            r.issues = p.issues;
            r.warnings = p.warnings;
            r.staffCount = p.staffCount;
            r.voiceCount = p.voiceCount;
            r.grandStaff = p.grandStaff;
            r.staffSummary = p.staffSummary;
            r.message = "这首曲子已经在乐曲库里了（「" + dupTitle + "」），已自动去重，没有重复导入。";
            RunLog.get().log("导入MusicXML", "去重命中 指纹=" + shortFp(p.fingerprint) + " 已有=" + dupTitle);
            return r;
        }

        // The id is "imp_" followed by the current epoch milliseconds; it is read back into
        // r.entryId after the entry is added.
        ScoreLibrary.ScoreEntry e = new ScoreLibrary.ScoreEntry(
                "imp_" + System.currentTimeMillis(), p.title, p.bpm, p.fifths, p.mode,
                p.noteCount, p.notesJson);
        e.fingerprint = p.fingerprint;
        e.barAware = true; // MusicXML 自带小节信息
        e.beatsPerMeasure = p.beatsPerMeasure;
        // The stored beat unit goes through MeterMath.normalizeUnit, while the success message
        // below shows the raw p.beatUnit.
        e.beatUnit = MeterMath.normalizeUnit(p.beatUnit);
        e.source = "musicxml_import";
        e.staffCount = p.staffCount;
        e.voiceCount = p.voiceCount;
        library.addImported(e);

        r.ok = true;
        r.title = p.title;
        r.entryId = e.id;
        r.noteCount = p.noteCount;
        r.measureCount = p.measureCount;
        r.validationPassed = p.validationPassed;
        r.issues = p.issues;
        r.warnings = p.warnings;
        r.staffCount = p.staffCount;
        r.voiceCount = p.voiceCount;
        r.grandStaff = p.grandStaff;
        r.staffSummary = p.staffSummary;
        // Example: 120 notes, 32 measures, 3/4, 90 BPM, an empty staffSummary and passed
        // validation give "已导入「T」： 120 个音 · 32 小节 · 3/4 · 90BPM（谱面校验通过）".
        r.message = "已导入「" + p.title + "」： " + p.noteCount + " 个音 · " + p.measureCount
                + " 小节 · " + p.beatsPerMeasure + "/" + p.beatUnit + " · " + p.bpm + "BPM"
                + (p.staffSummary != null && !p.staffSummary.isEmpty() ? " · " + p.staffSummary : "")
                + (p.validationPassed ? "（谱面校验通过）" : "（⚠️ 谱面校验有 " + p.issues.size() + " 处提示，见下）");
        RunLog.get().log("导入MusicXML", "入库成功 指纹=" + shortFp(p.fingerprint)
                + " 音=" + p.noteCount + " 小节=" + p.measureCount
                + " 校验=" + p.validationPassed + " 告警=" + p.warnings.size());
        return r;
    }

    /**
     * 读取 + 识别 + 解析 + 入库。
     * @param library 目标曲库
     * @param uri 用户在文件选择器里挑的文件
     */
    public static Result importFromUri(Context ctx, ScoreLibrary library, Uri uri) {
        Result r = new Result();
        String name = displayName(ctx, uri);

        // 先按系统报告的大小预检（64MB 上限），读入后 importBytes 还会再检查一次
        long declared = -1;
        // declared stays -1 when the query fails or returns no row, so the pre-check passes and
        // only the capped read and importBytes limit the size.
        try {
            Cursor c = ctx.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE},
                    null, null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) declared = c.getLong(0);
                } finally { c.close(); }
            }
        } catch (Exception ignored) {}
        if (declared > MAX_FILE_BYTES) {
            r.message = "文件过大（" + (declared / 1024 / 1024) + "MB，上限 64MB）已中止读取";
            RunLog.get().log("导入MusicXML", "预检拦下超大文件 大小=" + declared + "B 来源=文件选择器");
            return r;
        }

        byte[] bytes;
        try {
            InputStream is = ctx.getContentResolver().openInputStream(uri);
            // openInputStream can return null, which is reported as a failure instead of being
            // dereferenced.
            if (is == null) {
                r.message = "无法读取该文件（系统没有返回可读的输入流）";
                return r;
            }
            try {
                // readAll receives the same 64MB cap that importBytes checks afterwards.
                bytes = MxlUnpacker.readAll(is, MAX_FILE_BYTES);
            } finally {
                // Closing in finally releases the stream even when readAll throws. Any exception
                // from opening, reading or closing becomes the failure message.
                is.close();
            }
        } catch (Exception e) {
            r.message = "读取文件失败：" + e.getMessage();
            return r;
        }
        return importBytes(library, bytes, name, "文件选择器");
    }

    /**
     * Shortens fingerprints for log lines: a 40-character value keeps its first 12 characters,
     * shorter ones pass unchanged, and null prints "-".
     */
    private static String shortFp(String fp) {
        if (fp == null) return "-";
        return fp.length() > 12 ? fp.substring(0, 12) : fp;
    }
}
