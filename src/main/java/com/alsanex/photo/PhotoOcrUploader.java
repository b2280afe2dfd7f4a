/*
 * Runs one photo score-recognition job at a time and keeps its progress and outcome in a single
 * static State guarded by LOCK, so a page can leave and reattach later. start claims the slot and
 * passes a callback to PhotoOcrApi.recognize. Each callback first checks that the job is still
 * running and still owns its jobId, updates State under the lock, then reports outside the lock to
 * the Listener when the page is marked visible, or through a system notification otherwise.
 * setListener replays the current State to a newly bound page, consumeResult hands a finished
 * result off once, and cancel or clearFailure reset parts of State.
 */
package com.alsanex.photo;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alsanex.RunLog;

/**
 * 拍照识谱 · 识谱任务执行层
 *
 * 任务状态在此共享、与 UI 解耦，用户开始识别后可离开本页，
 * 页面不可见时由系统通知承接结果。
 */
public final class PhotoOcrUploader {

    // ================ 监听 · 状态 · 前台入口 ================

    public interface Listener {
        /**
         * Called with the latest percentage and stage text, both on live progress and when a
         * listener attaches while a job is running.
         */
        void onProgress(int pct, String stage);
        void onSuccess(PhotoOcrApi.RecognizeResult result);
        void onFailure(String msg, boolean retryable);
        void onQuotaInsufficient(int freeLeft, int paidLeft, String msg);
        void onFeatureDisabled(String msg);   // 服务端关闭了拍照识谱
    }

    /**
     * Mutable snapshot of the single job, read and written under LOCK by this class; error is
     * empty when there is no failure, and ok stays set until consumeResult or the next start
     * clears it.
     */
    public static final class State {
        public boolean running = false;
        public String jobId = "";
        public int pct = 0;
        public String stage = "";
        public PhotoOcrApi.RecognizeResult ok = null;
        public String error = "";
        public boolean retryable = false;
        public boolean quotaInsufficient = false;
        public int freeLeft = 0, paidLeft = 0;
        public String quotaMessage = "";
        public boolean fromSharedLibrary = false;
        public boolean featureDisabled = false;
        public String disabledMessage = "";
    }

    /**
     * Guards every read and write of SHARED_STATE made in this class; getLock exposes it so
     * callers can read several fields as one consistent set.
     */
    private static final Object LOCK = new Object();
    private static final State SHARED_STATE = new State();
    public static final String CHANNEL_ID = "photo_ocr";
    private static final int NOTIFY_ID = 90210;

    /**
     * Volatile because the recognition callbacks may read it on a different thread from the one
     * that called setListener.
     */
    private static volatile Listener sL;
    /**
     * Decides between Listener callbacks and notifications when a job ends; false until a page
     * calls setPageVisible(true).
     */
    private static volatile boolean sPageVisible = false;
    /**
     * Read only by cancelNotification, because cancel and hideNotification take no context of
     * their own.
     */
    private static volatile android.content.Context sAppCtx;

    private PhotoOcrUploader() {}

    /**
     * state() and getSharedState() return the same object.
     */
    public static State state() { return SHARED_STATE; }
    public static Object getLock() { return LOCK; }
    public static State getSharedState() { return SHARED_STATE; }
    public static Listener getListener() { return sL; }

    public static void attachContext(Context context) {
        if (context != null) sAppCtx = context.getApplicationContext();
    }

    public static void setPageVisible(boolean visible) { sPageVisible = visible; }

    public static boolean isPageVisible() { return sPageVisible; }

    /** 启动识别任务；已有任务在运行时返回 false。成功/失败经 Listener 或通知告知。 */
    public static boolean start(android.content.Context appCtx,
                                byte[] imageBytes, String mime, String url, String landscape) {
        final String jobId;
        // The check and the claim happen in one locked block, so two concurrent start calls cannot
        // both see running as false. Outcome fields of the previous job are reset here, while
        // freeLeft, paidLeft and quotaMessage are reset only by clearFailure.
        synchronized (LOCK) {
            if (SHARED_STATE.running) return false;
            SHARED_STATE.running = true;
            // Each start gets a fresh id, so callbacks still arriving for an earlier, cancelled
            // job fail the jobId comparison and are dropped.
            SHARED_STATE.jobId = "ocr_" + System.currentTimeMillis();
            jobId = SHARED_STATE.jobId;
            SHARED_STATE.pct = 0;
            SHARED_STATE.stage = "准备上传";
            SHARED_STATE.ok = null;
            SHARED_STATE.error = "";
            SHARED_STATE.retryable = false;
            SHARED_STATE.quotaInsufficient = false;
            SHARED_STATE.fromSharedLibrary = false;
            SHARED_STATE.featureDisabled = false;
            SHARED_STATE.disabledMessage = "";
        }
        // Shows an indeterminate bar at once, before the first progress callback arrives.
        showProgressNotification(appCtx, 0);

        PhotoOcrApi.recognize(appCtx, imageBytes, mime, url, landscape, new PhotoOcrApi.RecognizeCb() {
            @Override public void progress(int pct, String stage) {
                synchronized (LOCK) {
                    // Drops the update if the job was cancelled or replaced by a later start;
                    // every callback below opens with the same guard.
                    if (!SHARED_STATE.running || !jobId.equals(SHARED_STATE.jobId)) return;
                    SHARED_STATE.pct = pct; SHARED_STATE.stage = stage;
                }
                Listener l = sL;
                // Listener exceptions are swallowed, so a failing page cannot stop the
                // notification update that follows.
                if (l != null) { try { l.onProgress(pct, stage); } catch (Exception ignore) {} }
                showProgressNotification(appCtx, pct);
            }
            @Override public void ok(PhotoOcrApi.RecognizeResult r) {
                synchronized (LOCK) {
                    if (!SHARED_STATE.running || !jobId.equals(SHARED_STATE.jobId)) return;
                    SHARED_STATE.running = false;
                    SHARED_STATE.pct = 100;
                    SHARED_STATE.stage = "识别完成";
                    SHARED_STATE.ok = r;
                }
                // A visible page gets the result directly and the progress notification is
                // removed; otherwise a completion notification replaces it, and the result waits
                // in SHARED_STATE.ok for setListener or consumeResult.
                if (sPageVisible) {
                    Listener l = sL;
                    if (l != null) { try { l.onSuccess(r); } catch (Exception ignore) {} }
                    hideNotification();
                } else showDoneNotification(appCtx, true, r.fromCache ? "已命中缓存，可直接校对" : "识别完成，点击进入校对页");
            }
            @Override public void fail(String msg, boolean retryable, int total) {
                synchronized (LOCK) {
                    if (!SHARED_STATE.running || !jobId.equals(SHARED_STATE.jobId)) return;
                    SHARED_STATE.running = false;
                    SHARED_STATE.pct = 0;
                    SHARED_STATE.stage = "";
                    SHARED_STATE.error = msg;
                    SHARED_STATE.retryable = retryable;
                }
                // total is logged after the HTTP label; when the page is hidden, the notification
                // text gains the retry note only if retryable is true.
                RunLog.get().chain("D","拍照识谱-任务失败","HTTP "+total+" 可重试="+retryable+" "+msg);
                if (sPageVisible) {
                    Listener l = sL;
                    if (l != null) { try { l.onFailure(msg, retryable); } catch (Exception ignore) {} }
                    hideNotification();
                } else showDoneNotification(appCtx, false, "这一页没认出来" + (retryable ? "（可重试，额度未扣）" : ""));
            }
            @Override public void quotaInsufficient(int free, int paid, String msg) {
                // A null or blank server message falls back to a fixed text, so State and the
                // listener never receive an empty quota message.
                String m = (msg == null || msg.trim().isEmpty())
                        ? "识别额度不足，无法开始识别。"
                        : msg;
                synchronized (LOCK) {
                    if (!SHARED_STATE.running || !jobId.equals(SHARED_STATE.jobId)) return;
                    SHARED_STATE.running = false;
                    SHARED_STATE.pct = 0; SHARED_STATE.stage = "";
                    SHARED_STATE.quotaInsufficient = true;
                    SHARED_STATE.freeLeft = free; SHARED_STATE.paidLeft = paid;
                    SHARED_STATE.quotaMessage = m;
                }
                if (sPageVisible) {
                    Listener l = sL;
                    if (l != null) { try { l.onQuotaInsufficient(free, paid, m); } catch (Exception ignore) {} }
                    hideNotification();
                } else showDoneNotification(appCtx, false, "识别额度不足，未开始识别");
            }
            // 功能未开放：页面不可见时只发"功能暂未开放"通知，不发"识别完成"。
            @Override public void featureDisabled(String msg) {
                // A blank message becomes the fixed explanation, and that same text is stored,
                // logged and passed to the listener.
                String m = (msg == null || msg.trim().isEmpty())
                        ? ("📴 拍照识谱功能暂未开放（服务端已关闭该功能）。\n"
                        + "· 这不是故障，也没有消耗你的识别额度；\n"
                        + "· 「🔗 从共享曲库获取」仍然可用——已识别过的页面照样能直接取来练习；\n"
                        + "· 想现在就把谱做出来，可以改用「🎧 录参考（音频转录）」或「手动点谱」。")
                        : msg;
                synchronized (LOCK) {
                    if (!SHARED_STATE.running || !jobId.equals(SHARED_STATE.jobId)) return;
                    SHARED_STATE.running = false;
                    SHARED_STATE.pct = 0;
                    SHARED_STATE.stage = "";
                    SHARED_STATE.featureDisabled = true;
                    SHARED_STATE.disabledMessage = m;
                }
                RunLog.get().chain("D","拍照识谱-功能未开放", m);
                if (sPageVisible) {
                    Listener l = sL;
                    if (l != null) { try { l.onFeatureDisabled(m); } catch (Exception ignore) {} }
                    hideNotification();
                } else showDoneNotification(appCtx, false, "拍照识谱功能暂未开放（服务端已关闭）");
            }
        });
        // True only means the job was started; its outcome arrives later through the callbacks
        // above.
        return true;
    }

    /** 前台页面绑定监听器。若任务已执行中或已有结果，立即回调当前进度/结果。 */
    public static void setListener(Listener l) {
        sL = l;
        if (l == null) return;
        try {
            // When several fields are set, running wins, then a stored result, then
            // featureDisabled, then quota, and finally a non-empty error; with none of these the
            // listener gets no call. These calls run while LOCK is held, which is reentrant, so
            // the listener may call back into this class on the same thread.
            synchronized (LOCK) {
                if (SHARED_STATE.running) l.onProgress(SHARED_STATE.pct, SHARED_STATE.stage);
                else if (SHARED_STATE.ok != null) l.onSuccess(SHARED_STATE.ok);
                else if (SHARED_STATE.featureDisabled) l.onFeatureDisabled(SHARED_STATE.disabledMessage);
                else if (SHARED_STATE.quotaInsufficient) l.onQuotaInsufficient(
                        SHARED_STATE.freeLeft, SHARED_STATE.paidLeft, SHARED_STATE.quotaMessage);
                else if (!SHARED_STATE.error.isEmpty()) l.onFailure(SHARED_STATE.error, SHARED_STATE.retryable);
            }
        } catch (Exception ignore) {}
    }

    /** 取走识别结果并清空，避免重复消费。 */
    public static PhotoOcrApi.RecognizeResult consumeResult() {
        // Returns null when there is no result or it was already taken; State fields other than ok
        // stay as they are.
        synchronized (LOCK) {
            PhotoOcrApi.RecognizeResult r = SHARED_STATE.ok;
            SHARED_STATE.ok = null;
            return r;
        }
    }

    /**
     * Only flips running to false; the request already handed to PhotoOcrApi is not touched here,
     * but its later callbacks fail the running check and are ignored.
     */
    public static void cancel() {
        synchronized (LOCK) {
            if (!SHARED_STATE.running) return;
            SHARED_STATE.running = false;
            SHARED_STATE.stage = "已取消";
            SHARED_STATE.pct = 0;
        }
        // Removes the notification through the context saved by attachContext.
        cancelNotification();
    }

    /**
     * Resets every failure, quota and feature-disabled field, leaving running, ok and the progress
     * fields unchanged.
     */
    public static void clearFailure() {
        synchronized (LOCK) {
            SHARED_STATE.error = "";
            SHARED_STATE.retryable = false;
            SHARED_STATE.quotaInsufficient = false;
            SHARED_STATE.quotaMessage = "";
            SHARED_STATE.freeLeft = 0;
            SHARED_STATE.paidLeft = 0;
            SHARED_STATE.featureDisabled = false;
            SHARED_STATE.disabledMessage = "";
        }
    }

    public static boolean isRunning() {
        synchronized (LOCK) { return SHARED_STATE.running; }
    }

    public static boolean isFeatureDisabled() {
        synchronized (LOCK) { return SHARED_STATE.featureDisabled; }
    }

    /**
     * Public wrappers around the private notification helpers below.
     */
    public static void showDoneNotification(android.content.Context c, boolean ok, String msg) {
        notifyDone(c, ok, msg);
    }

    public static void showProgress(int pct, android.content.Context c) {
        showProgressNotification(c, pct);
    }

    public static void hideNotification() {
        cancelNotification();
    }

    // ================ 通知 ================

    private static void ensureChannel(android.content.Context ctx) {
        // Notification channels exist only from API 26; creating a channel whose id already exists
        // is allowed, so this runs before every notification.
        if (Build.VERSION.SDK_INT >= 26) {
            android.app.NotificationChannel ch = new android.app.NotificationChannel(
                    CHANNEL_ID, "拍照识谱",
                    android.app.NotificationManager.IMPORTANCE_DEFAULT);
            ch.setDescription("拍照识谱的进度与完成提醒");
            android.app.NotificationManager nm = ctx.getSystemService(android.app.NotificationManager.class);
            if (nm != null) nm.createNotificationChannel(ch);
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes each call update the same PendingIntent rather
     * than add a new one; FLAG_IMMUTABLE is only passed on API 23 and above, where the constant
     * exists.
     */
    private static PendingIntent openIntent(android.content.Context ctx) {
        android.content.Intent intent = new android.content.Intent();
        // The activity is named by a class-name string; SINGLE_TOP reuses it when it is already on
        // top, and the from_notification extra marks this launch path.
        intent.setClassName(ctx.getPackageName(), "com.alsanex.PhotoOcrActivity");
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("from_notification", true);
        return PendingIntent.getActivity(ctx, 0, intent,
                Build.VERSION.SDK_INT >= 23
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** 识别进行中：显示进度条（只提醒一次，低优先级）。 */
    private static void showProgressNotification(android.content.Context ctx, int pct) {
        try {
            ensureChannel(ctx);
            NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, CHANNEL_ID);
            b.setSmallIcon(android.R.drawable.stat_sys_upload);
            b.setContentTitle("📷 正在识别乐谱");
            b.setContentText("识别中可以离开本页面，识别完成后会发通知提醒");
            // Zero or negative pct shows an indeterminate bar: pct 0 gives setProgress(100, 1,
            // true), while pct 45 gives setProgress(100, 45, false).
            int p = pct <= 0 ? 1 : pct;
            b.setProgress(100, p, pct <= 0);
            b.setOngoing(true);
            // Repeated progress updates reuse NOTIFY_ID and only the first one alerts; ongoing
            // keeps the user from swiping it away mid-job.
            b.setOnlyAlertOnce(true);
            b.setPriority(NotificationCompat.PRIORITY_LOW);
            b.setContentIntent(openIntent(ctx));
            NotificationManagerCompat.from(ctx).notify(NOTIFY_ID, b.build());
        } catch (Exception ignore) {}
    }

    /** 识别结束：发通知提醒（成功/失败/额度不足/功能未开放）。 */
    private static void notifyDone(android.content.Context ctx, boolean ok, String text) {
        try {
            ensureChannel(ctx);
            NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, CHANNEL_ID);
            b.setSmallIcon(android.R.drawable.stat_notify_sync);
            b.setContentTitle(ok ? "✅ 拍照识谱完成" : "⚠️ 拍照识谱未完成");
            b.setContentText(text);
            b.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            // Unlike the progress notification, this one can be dismissed and disappears when
            // tapped; BigTextStyle lets multi-line text show in full.
            b.setAutoCancel(true);
            b.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            b.setContentIntent(openIntent(ctx));
            // Uses the same id as the progress notification, so it replaces that notification
            // instead of appearing beside it.
            NotificationManagerCompat.from(ctx).notify(NOTIFY_ID, b.build());
        } catch (Exception ignore) {}
    }

    private static void cancelNotification() {
        try {
            // With no attached context nm stays null and nothing is cancelled; any exception is
            // ignored, as in the other helpers.
            android.content.Context ctx = sAppCtx;
            android.app.NotificationManager nm = ctx != null
                    ? ctx.getSystemService(android.app.NotificationManager.class) : null;
            if (nm != null) nm.cancel(NOTIFY_ID);
        } catch (Exception ignore) {}
    }
}
