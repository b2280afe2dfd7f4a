/*
 * Keeps a local copy of each practice result and sends pending copies again later. A client record
 * id (cid) is obtained from PracticeUploadQueue, with its state kept in the "alsanex_upload"
 * preferences, and is stored on the current PracticeSession. enqueue writes the scores and song
 * metadata under that cid into a queue rooted in the app's files directory. retryAll walks that
 * queue for a logged-in user and removes an entry only after its upload reports success. Through
 * ensureRecordId, repeated calls within one session reuse the same cid.
 */
package com.alsanex;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsanex.v2.model.PracticeSession;
import com.alsanex.v2.model.PracticeUploadQueue;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 练习上报：本地留底（外部文件目录）+ 按 cid 补传（封装 PracticeUploadQueue）
 */
public final class PracticeUploadRetry {

    private PracticeUploadRetry() {}

    /** 生成新的 cid 并记入当前练习；失败返回空串 */
    public static String newRecordId(Context ctx) {
        try {
            // The queue keeps its id state through kv, and the new id also becomes the current
            // session's cid.
            String id = PracticeUploadQueue.nextRecordId(kv(ctx));
            PracticeSession.setClientRecordId(id);
            return id;
        } catch (Exception ex) {
            // An empty string signals failure, and enqueue then stores nothing.
            return "";
        }
    }

    /** 已有 cid 则返回已有，否则新生成 */
    public static String ensureRecordId(Context ctx) {
        String id = PracticeSession.getClientRecordId();
        // A null, empty or whitespace-only id counts as missing.
        if (id == null || id.trim().isEmpty()) id = newRecordId(ctx);
        return id;
    }

    /**
     * 入队留底：返回写入结果；ID 由 ensureRecordId 兜底。
     * 出错时返回 false。
     */
    public static boolean enqueue(Context ctx, float score, float pitch, float rhythm,
            float stability, int durationSeconds, int barCount,
            String keySignature, int bpm, String detailsJson) {
        try {
            String cid = ensureRecordId(ctx);
            // Without a cid the entry could never be matched for removal, so nothing is stored.
            if (cid == null || cid.isEmpty()) return false;
            JSONObject p = new JSONObject();
            p.put("score", score);
            p.put("pitch_score", pitch);
            p.put("rhythm_score", rhythm);
            p.put("stability_score", stability);
            p.put("duration_seconds", durationSeconds);
            p.put("bar_count", barCount);
            // Null strings become empty. These key names must match the ones retryAll reads back.
            p.put("key_signature", keySignature == null ? "" : keySignature);
            p.put("bpm", bpm);
            p.put("details_json", detailsJson != null ? detailsJson : "");
            // Song metadata from the session as it stands at this moment.
            p.put("extra", extraOf(ctx));
            boolean ok = PracticeUploadQueue.enqueue(root(ctx), cid, p);
            String stage = ok ? ("已留底 " + cid) : ("留底失败 " + cid);
            // The pending count in the log is read from the queue after the write.
            RunLog.get().chain("A", "上报-留底", stage + " 待补 " + pendingCount(ctx) + " 条");
            return ok;
        } catch (Exception ex) {
            RunLog.get().chain("A", "上报-留底失败", String.valueOf(ex.getMessage()));
            return false;
        }
    }

    /**
     * Returns 0 when the queue cannot be read, which looks the same as an empty queue.
     */
    public static int pendingCount(Context ctx) {
        try {
            return PracticeUploadQueue.count(root(ctx));
        } catch (Exception ex) {
            return 0;
        }
    }

    public static JSONObject extraOf(Context ctx) {
        JSONObject e = new JSONObject();
        // Any failure returns the fields added before it; this method never throws.
        try {
            // 保证该条记录有 cid
            ensureRecordId(ctx);
            e.put("song_ref", PracticeSession.getSongRef());
            e.put("song_title", PracticeSession.getSongTitle());
            // A non-positive server id becomes null, and org.json drops a key put with a null
            // value, so server_song_id is then absent. A null song ref or title is dropped the
            // same way.
            Integer sid = PracticeSession.getServerSongId() > 0 ? PracticeSession.getServerSongId() : null;
            e.put("server_song_id", sid);
            // 有开始时间时才写入
            String sa = PracticeSession.startedAtIso();
            if (sa != null && !sa.isEmpty()) e.put("started_at", sa);
        } catch (Exception ignore) {}
        return e;
    }

    public static PracticeUploadQueue.KV kv(Context ctx) {
        // This is separate from the reminder preferences. Reads are synchronous, while put uses
        // apply(), which writes to disk in the background.
        final android.content.SharedPreferences sp = ctx.getSharedPreferences("alsanex_upload", Context.MODE_PRIVATE);
        return new PracticeUploadQueue.KV() {
            @Override
            public String get(String key, String def) {
                return sp.getString(key, def);
            }

            @Override
            public void put(String key, String value) {
                sp.edit().putString(key, value).apply();
            }
        };
    }

    /** 尝试补传所有留底练习（成功即删，仍失败保留） */
    public static void retryAll(final Context ctx) {
        try {
            UserManager um = UserManager.getInstance(ctx);
            if (um == null || !um.isLoggedIn()) return; // 未登录不补传
            List<JSONObject> items = PracticeUploadQueue.list(root(ctx));
            // Nothing to do when the queue is empty or cannot be listed.
            if (items == null || items.isEmpty()) return;
            RunLog.get().chain("A", "补传-开始", "待补 " + items.size() + " 条");
            for (JSONObject it : items) {
                final String cid = it.optString("cid", "");
                JSONObject p = it.optJSONObject("params");
                // An entry without params or a cid cannot be uploaded and is discarded; an empty
                // cid is still passed to remove.
                if (p == null || cid.isEmpty()) { PracticeUploadQueue.remove(root(ctx), cid); continue; }
                JSONObject extra = p.optJSONObject("extra");
                // Each field is read by the name enqueue wrote, with zero or empty as the default
                // when it is missing. The cid is sent with the upload and is also captured for the
                // callback.
                ApiService.getInstance(ctx).uploadPracticeSync(um.getToken(),
                        (float) p.optDouble("score", 0),
                        (float) p.optDouble("pitch_score", 0),
                        (float) p.optDouble("rhythm_score", 0),
                        (float) p.optDouble("stability_score", 0),
                        p.optInt("duration_seconds", 0),
                        p.optInt("bar_count", 0),
                        p.optString("key_signature", ""),
                        p.optInt("bpm", 0),
                        p.optString("details_json", ""),
                        cid,
                        extra,
                        new com.alsanex.ApiService.ApiCallback() {
                            @Override public void onSuccess(JSONObject r) {
                                // Removes the entry by the captured cid; ctx is final so the
                                // anonymous callback can use it.
                                PracticeUploadQueue.remove(root(ctx), cid);
                                RunLog.get().chain("A", "补传-成功", cid + " 剩余 " + pendingCount(ctx) + " 条");
                            }
                            @Override public void onError(String e) {
                                // 不删，下次再补
                                RunLog.get().chain("A", "补传-失败", cid + " " + e + "（保留待下次）");
                            }
                        });
            }
        } catch (Exception ex) {
            // One exception ends the whole pass, and entries not yet reached stay queued.
            RunLog.get().chain("A", "补传-异常", String.valueOf(ex.getMessage()));
        }
    }

    public static File root(Context ctx) {
        File base = null;
        // When external storage is unavailable (null) or throws, the internal files directory is
        // used instead.
        try { base = ctx.getExternalFilesDir(null); } catch (Exception ignore) {}
        if (base == null) base = ctx.getFilesDir();
        return base;
    }
}
