/*
 * Keeps practice records waiting for upload as JSON files, one per record id, in a folder under
 * the app files directory. Record ids combine a per-install tag and an increasing counter, both
 * stored through the caller's KV. enqueue writes a file holding the id, queue time and parameters.
 * list reads the files back oldest first, remove deletes a file once it has been handled, and
 * count only counts the files.
 */
package com.alsanex.v2.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/** 本地待上传队列：每条记录存为一个 JSON 文件；键值存储由调用方注入。 */
public final class PracticeUploadQueue {

    public static final String DIR_NAME = "pending_upload";
    public static final String KEY_INSTALL = "alsanex_upload_install";
    public static final String KEY_SEQ = "alsanex_upload_seq";

    public static final String K_CID = "cid";
    public static final String K_QUEUED_AT = "queued_at";
    public static final String K_PARAMS = "params";

    /** 键值存取接口，由调用方实现 */
    public interface KV {
        String get(String key, String fallback);
        void put(String key, String value);
    }

    private PracticeUploadQueue() {}

    public static File dir(File filesDir) {
        return new File(filesDir, DIR_NAME);
    }

    /**
     * Replaces each character outside letters, digits, '-', '_' and '.' with '_'. It returns "x"
     * for null, empty or dots-only input and turns leading dots into 'x'. For example, "../a"
     * becomes ".._a" and then "x._a".
     */
    public static String sanitize(String s) {
        if (s == null) return "x";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.';
            out.append(ok ? c : '_');
        }
        String r = out.toString();
        if (r.isEmpty() || r.replace(".", "").isEmpty()) return "x";
        while (r.startsWith(".")) r = "x" + r.substring(1);
        return r;
    }

    /**
     * Negative numbers are padded as 0, and numbers wider than width are kept whole. For example,
     * pad(42, 6) gives "000042".
     */
    public static String pad(int n, int width) {
        String s = String.valueOf(Math.max(n, 0));
        StringBuilder b = new StringBuilder(s);
        while (b.length() < width) b.insert(0, '0');
        return b.toString();
    }

    /**
     * Mixes the nanosecond clock with the millisecond clock shifted left by 12 bits, then keeps
     * the last 12 hex digits, left-padding with zeros when the value is shorter.
     */
    public static String genTag() {
        long a = System.nanoTime() ^ (System.currentTimeMillis() << 12);
        String hex = Long.toHexString(a);
        while (hex.length() < 12) hex = "0" + hex;
        return hex.substring(hex.length() - 12);
    }

    public static String installTag(KV kv) {
        String k = KEY_INSTALL;
        String stored = kv.get(k, "");
        String tag = (stored != null ? stored : "").trim();
        // A stored tag is reused only if it has at least 4 characters after trimming; otherwise a
        // new one is generated and saved, so later ids share it.
        if (tag.length() >= 4) return tag;
        tag = genTag();
        kv.put(k, tag);
        return tag;
    }

    /**
     * For example, tag "ab12cd34ef56" and seq 7 give "phone-ab12cd34ef56-000007".
     */
    public static String makeRecordId(String installTag, int seq) {
        return "phone-" + sanitize(installTag) + "-" + pad(seq, 6);
    }

    public static String nextRecordId(KV kv) {
        int seq = 0;
        try {
            // A missing or unparsable counter starts from 0, so the first id uses sequence 1.
            seq = Integer.parseInt(String.valueOf(kv.get(KEY_SEQ, "0")).trim());
        } catch (Exception ignored) {}
        if (seq < 0) seq = 0;
        seq++;
        // The counter is saved before the id is built, so each call uses the next number even if
        // the caller never enqueues the record.
        kv.put(KEY_SEQ, String.valueOf(seq));
        return makeRecordId(installTag(kv), seq);
    }

    public static File fileOf(File filesDir, String cid) {
        return new File(dir(filesDir), sanitize(cid) + ".json");
    }

    public static boolean enqueue(File filesDir, String cid, JSONObject params) {
        if (filesDir == null || cid == null || cid.trim().isEmpty()) return false;
        File d = dir(filesDir);
        if (!d.exists()) {
            if (!d.mkdirs()) return false;
        }
        JSONObject o;
        try {
            o = new JSONObject();
            o.put(K_CID, cid.trim());
            o.put(K_QUEUED_AT, System.currentTimeMillis());
            o.put(K_PARAMS, params == null ? new JSONObject() : params);
        } catch (Exception e) {
            return false;
        }
        // FileOutputStream replaces any existing file with the same name, so enqueuing the same id
        // again overwrites the earlier record.
        File f = fileOf(filesDir, cid);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            fos.write(o.toString().getBytes("UTF-8"));
            fos.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (fos != null) {
                try { fos.close(); } catch (Exception ignored) {}
            }
        }
    }

    public static boolean remove(File filesDir, String cid) {
        if (filesDir == null || cid == null) return false;
        File f = fileOf(filesDir, cid);
        // A file that is already gone counts as removed.
        if (!f.exists()) return true;
        return f.delete();
    }

    public static List<JSONObject> list(File filesDir) {
        File d = dir(filesDir);
        List<JSONObject> out = new ArrayList<JSONObject>();
        File[] files = d.listFiles();
        if (files == null) return out;
        for (File f : files) {
            if (f == null || !f.isFile() || !f.getName().endsWith(".json")) continue;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                // Reads at most 512 KiB with a single read call, so only the bytes that one call
                // returns are parsed; files that fail to read or parse are skipped silently.
                byte[] buf = new byte[(int) Math.min(f.length(), 512 * 1024)];
                int n = fis.read(buf);
                if (n <= 0) continue;
                JSONObject o = new JSONObject(new String(buf, 0, n, "UTF-8"));
                if (String.valueOf(o.optString(K_CID, "")).trim().isEmpty()) {
                    // A record with a blank id gets one from its file name, and the next line adds
                    // empty params if they are missing, so callers can read both keys.
                    o.put(K_CID, f.getName().replace(".json", ""));
                }
                if (!o.has(K_PARAMS)) o.put(K_PARAMS, new JSONObject());
                out.add(o);
            } catch (Exception ignored) {
            } finally {
                if (fis != null) {
                    try { fis.close(); } catch (Exception ignored) {}
                }
            }
        }
        // Sorts oldest first by queue time; records without queued_at count as 0 and come first.
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override public int compare(JSONObject a, JSONObject b) {
                long ta = a.optLong(K_QUEUED_AT, 0);
                long tb = b.optLong(K_QUEUED_AT, 0);
                return Long.compare(ta, tb);
            }
        });
        return out;
    }

    /**
     * Counts the .json files without reading them, so it can be larger than the size of list when
     * some files do not parse.
     */
    public static int count(File filesDir) {
        File d = dir(filesDir);
        File[] files = d.listFiles();
        if (files == null) return 0;
        int n = 0;
        for (File f : files) {
            if (f == null || !f.isFile() || !f.getName().endsWith(".json")) continue;
            n++;
        }
        return n;
    }
}
