/*
 * Turns the bytes of a zipped MusicXML archive into the bytes of one score document, reporting
 * problems through a Result instead of throwing. unpack reads the zip once with ZipInputStream and
 * buffers each file entry under a per-entry and a running-total byte limit. It ranks
 * .xml/.musicxml candidates by their opening tag and keeps container.xml aside. If container.xml
 * names a rootfile, readEntry scans the archive again to fetch that entry, which replaces the
 * ranked pick. readFile and readAll serve callers that hold a File or a stream.
 */
package com.alsanex.music;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * .mxl → MusicXML 解压工具。
 *
 * .mxl 是 MusicXML 的压缩版（zip 格式）：
 *   - META-INF/container.xml  —— 指明真正的乐谱 xml 路径（rootfile 节点的 full-path 属性）
 *   - 例如 /score.xml 或 /Some Score.musicxml
 *
 * 本类提供「解压 → 找到正确的 XML 条目 → 返回 xml 字节」能力。
 * 解压设有单条目与累计上限（MAX_ENTRY_BYTES / MAX_TOTAL_BYTES），防压缩炸弹占满内存。
 */
public final class MxlUnpacker {

    private MxlUnpacker() {}

    /** 解压/读取完成后的结果。 */
    public static final class Result {
        /** true = 解出有效 xml；false = 出错 */
        public boolean ok = false;
        /** 解压后的 MusicXML xml 字节（仅 ok=true 时有值） */
        public byte[] xml = null;
        /** 报错原因（仅 ok=false 时有值） */
        public String error = "";
        /** 最终选用的 xml 条目名（仅 ok=true 时有值，例如 "score.xml"） */
        public String entryName = "";
        /** 压缩包里全部条目名（便于排查） */
        public List<String> entries = new ArrayList<String>();

        /** 直接返回 xml 的字符串（UTF-8）。 */
        public String text() {
            // Returns an empty string both when nothing was extracted and when decoding fails.
            if (xml == null) return "";
            try {
                return new String(xml, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /** 判断字节是不是 zip（魔数 PK 后接 0x03 / 0x05 / 0x07） */
    public static boolean looksLikeZip(byte[] bytes) {
        // Only the first three bytes are compared, but four are required, so a 3-byte input is
        // rejected even if it starts with the signature.
        if (bytes == null || bytes.length < 4) return false;
        int b0 = bytes[0] & 0xff;
        int b1 = bytes[1] & 0xff;
        int b2 = bytes[2] & 0xff;
        return b0 == 0x50 && b1 == 0x4b && (b2 == 0x03 || b2 == 0x05 || b2 == 0x07);
    }

    /** 从 META-INF/container.xml 解析 rootfile 的 full-path（真正的乐谱 xml 路径）。 */
    public static String findRootfile(byte[] containerBytes) {
        try {
            String xml = new String(containerBytes, "UTF-8");
            // 找第一个 full-path="..."
            int i = xml.indexOf("full-path=");
            if (i < 0) return "";
            // The value is whatever lies between the first two double quotes after the attribute
            // name; for example, full-path="Some Score.musicxml" yields Some Score.musicxml. The
            // attribute is found by plain text search rather than by parsing the XML, so its first
            // occurrence anywhere in the text wins; null input throws and ends in the catch,
            // giving "".
            int start = xml.indexOf('"', i);
            if (start < 0) return "";
            int end = xml.indexOf('"', start + 1);
            if (end < 0) return "";
            return xml.substring(start + 1, end).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 解出 .mxl 压缩字节流。
     *
     * 选 xml 的策略（按优先级）：container.xml 里的 rootfile（最标准）
     * → 根节点含 <score-partwise>/<score-timewise> → 其余 xml 条目中最先出现的（兜底）。
     */
    public static Result unpack(byte[] mxlBytes) {
        // Every error return leaves ok false and entries as the empty default list; the list of
        // names is attached only on success.
        Result r = new Result();
        if (mxlBytes == null || mxlBytes.length == 0) { r.error = "文件内容为空"; return r; }
        if (!looksLikeZip(mxlBytes)) { r.error = "不是有效的 .mxl（zip）文件"; return r; }

        List<String> entries = new ArrayList<String>();
        byte[] containerBytes = null;
        byte[] bestXml = null;
        String bestName = "";
        int bestScore = -1;
        long total = 0; // 累计解压字节（防压缩炸弹）

        // ZipInputStream 顺序读取各条目
        try {
            ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(mxlBytes));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Directories are skipped before being recorded, so entries lists files only.
                if (entry.isDirectory()) { zis.closeEntry(); continue; }
                String name = entry.getName() == null ? "" : entry.getName();
                entries.add(name);

                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] tmp = new byte[8192];
                long entrySize = 0;
                int n;
                // total carries across entries, while entrySize restarts for each one. Both are
                // checked before the chunk is buffered, so extraction stops on the first read that
                // crosses either MAX_ENTRY_BYTES or MAX_TOTAL_BYTES.
                while ((n = zis.read(tmp)) > 0) {
                    entrySize += n;
                    total += n;
                    if (entrySize > MAX_ENTRY_BYTES || total > MAX_TOTAL_BYTES) {
                        r.error = "压缩包解压后过大（> 64MB），已中止";
                        return r;
                    }
                    buf.write(tmp, 0, n);
                }
                zis.closeEntry();
                byte[] data = buf.toByteArray();

                // The lowercased name is used only to classify the entry; entries, bestName and
                // the later rootfile matching keep the original spelling.
                String nl = name.toLowerCase();
                // endsWith also accepts a container.xml nested under another folder; it is held
                // aside and never ranked as a score.
                if (nl.endsWith("meta-inf/container.xml")) {
                    containerBytes = data;
                    continue;
                }
                if (nl.startsWith("meta-inf/")) continue;
                if (!(nl.endsWith(".xml") || nl.endsWith(".musicxml"))) continue;

                // Only the first 400 bytes are searched, so a root tag that appears after a long
                // prolog leaves the entry at the base score of 1.
                String head = head(data, 400);
                // Ranks are partwise 11, timewise 6 and any other XML 1. Because the comparison
                // below is strictly greater, the earlier entry wins a tie: of two partwise files
                // the first is kept, but a later partwise file displaces an earlier timewise one.
                int score = 1;
                if (head.contains("<score-partwise")) score = 11;
                else if (head.contains("<score-timewise")) score = 6;

                if (score > bestScore) {
                    bestScore = score;
                    bestXml = data;
                    bestName = name;
                }
            }
            zis.close();
        } catch (Exception e) {
            r.error = "解压 .mxl 失败：" + msg(e);
            return r;
        }

        // 优先用 container.xml 指定的 rootfile
        byte[] picked = bestXml;
        String pickedName = bestName;
        String rootfile = "";
        if (containerBytes != null) {
            // A rootfile match overrides the ranked choice even when the ranked entry scored
            // higher.
            rootfile = findRootfile(containerBytes);
            if (rootfile != null && !rootfile.isEmpty()) {
                for (String nm : entries) {
                    // Entries are tried in stream order. A match is an exact name, a name ending
                    // in "/"+rootfile, or a case-insensitive file-name match. The .xml/.musicxml
                    // filter above does not apply here.
                    if (nm.equals(rootfile) || nm.endsWith("/" + rootfile) ||
                            stripDir(nm).equalsIgnoreCase(stripDir(rootfile))) {
                        // readEntry decompresses the archive again and looks up the exact recorded
                        // name. On null the loop tries the next matching name, and if none
                        // succeeds the ranked pick stays.
                        byte[] data = readEntry(mxlBytes, nm);
                        if (data != null) { picked = data; pickedName = nm; break; }
                    }
                }
            }
        }

        if (picked == null) {
            r.error = "压缩包里没有找到乐谱 XML（.xml/.musicxml）条目";
            // The note is added only when container.xml was present but yielded no path; a named
            // rootfile that matched nothing adds nothing.
            if (containerBytes != null && rootfile.isEmpty()) {
                r.error += "（container.xml 里也没有 rootfile）";
            }
            return r;
        }
        r.ok = true;
        r.xml = picked;
        r.entryName = pickedName;
        r.entries = entries;
        return r;
    }

    /** 读取输入流全部字节（不限大小） */
    public static byte[] readAll(InputStream in) throws IOException {
        return readAll(in, 0);
    }

    /** 带上限读取：maxBytes <= 0 表示不限；超上限抛 IOException（防导入大文件 OOM）。 */
    public static byte[] readAll(InputStream in, int maxBytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] tmp = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(tmp)) > 0) {
            total += n;
            // The check runs after total grows and before the chunk is written, so the crossing
            // read throws and everything buffered is dropped. The message shows the limit in whole
            // megabytes by integer division; for example, 10485760 shows as 10.
            if (maxBytes > 0 && total > maxBytes) {
                throw new IOException("文件过大（已超过 " + (maxBytes / 1024 / 1024) + "MB 上限），已中止读取以免占用过多内存");
            }
            out.write(tmp, 0, n);
        }
        return out.toByteArray();
    }

    /** 按条目名读出对应字节；找不到或出错返回 null。 */
    private static byte[] readEntry(byte[] mxlBytes, String entryName) {
        try {
            // Callers pass names taken from this same archive, so an exact, case-sensitive
            // comparison finds them; with duplicate names the first in stream order is returned.
            ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(mxlBytes));
            ZipEntry e;
            while ((e = zis.getNextEntry()) != null) {
                if (e.isDirectory()) { zis.closeEntry(); continue; }
                if (!entryName.equals(e.getName())) { zis.closeEntry(); continue; }
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] tmp = new byte[8192];
                int n;
                while ((n = zis.read(tmp)) > 0) buf.write(tmp, 0, n);
                zis.closeEntry();
                zis.close();
                return buf.toByteArray();
            }
            zis.close();
        } catch (Exception ignore) {
        }
        return null;
    }

    /** 便捷：直接从 File 读取并解压。 */
    public static Result readFile(File f) {
        // This Result is used only when reading fails; otherwise unpack's own Result is returned.
        Result r = new Result();
        try {
            InputStream in = new FileInputStream(f);
            byte[] data;
            try {
                // No size limit applies to this read; the finally closes the stream even when
                // reading throws.
                data = readAll(in);
            } finally {
                in.close();
            }
            return unpack(data);
        } catch (Exception e) {
            r.ok = false;
            r.error = "读取文件失败：" + msg(e);
            return r;
        }
    }

    private static String msg(Exception e) {
        String m = e.getMessage();
        // Falls back to the simple class name; for example, a ZipException without a message
        // yields "ZipException".
        return (m == null || m.isEmpty()) ? e.getClass().getSimpleName() : m;
    }

    /** 条目名去掉目录部分：foo/bar/score.xml → score.xml */
    private static String stripDir(String name) {
        int i = name.lastIndexOf('/');
        if (i >= 0) name = name.substring(i + 1);
        return name;
    }

    /** body 前 N 字节转字符串（识别 score-partwise 标签用） */
    private static String head(byte[] bytes, int len) {
        // The length is clamped to the array size, so entries shorter than the requested length
        // are decoded whole.
        int n = Math.min(len, bytes == null ? 0 : bytes.length);
        try {
            return new String(bytes, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** 单条目解压上限（32MB，防压缩炸弹） */
    public static final int MAX_ENTRY_BYTES = 32 * 1024 * 1024;
    /** 累计解压上限（64MB，防压缩炸弹） */
    public static final int MAX_TOTAL_BYTES = 64 * 1024 * 1024;
}
