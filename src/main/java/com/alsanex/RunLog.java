/*
 * Appends timestamped lines to a text file in the app's private files directory and mirrors each
 * one to logcat. It also shows the collected log in a dialog that can copy it to the clipboard or
 * pass it to the share chooser. One shared instance is held statically: init replaces it with a
 * file-backed one, while get called before init caches an instance with no file. File reads and
 * writes synchronize on the instance.
 */
package com.alsanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 运行日志：每行 "时刻 [标签] 内容" 追加到 filesDir/run_log.txt，设置页可导出查看。
 * chain 记一条业务链路（链路号 + 步骤），log 记一条普通事件。
 */
public final class RunLog {

    private static final String TAG = "RunLog";
    private static final String FILE_NAME = "run_log.txt";

    /** 读它即触发类初始化（ClefRules 经反射写日志前用） */
    public static int initMarker;

    private static RunLog instance;

    private final File file;

    private RunLog(File file) {
        this.file = file;
    }

    public static synchronized void init(Context ctx) {
        // The application context is used so that the stored directory does not depend on an
        // activity. Calling init again replaces the shared instance.
        instance = new RunLog(new File(ctx.getApplicationContext().getFilesDir(), FILE_NAME));
    }

    /** 未 init 时返回只写 logcat 的实例 */
    public static synchronized RunLog get() {
        // This fileless instance stays cached until init runs, and callers that still hold it keep
        // writing only to logcat.
        if (instance == null) instance = new RunLog(null);
        return instance;
    }

    public void log(String tag, String msg) {
        write("[" + tag + "] " + msg);
    }

    public void chain(String chain, String step, String detail) {
        write("[链路" + chain + "] " + step + " " + detail);
    }

    public void showExportDialog(Activity activity) {
        // The text is read once, when the dialog opens. Share sends that snapshot, while Copy
        // rereads the file at click time.
        String text = readAll();
        new AlertDialog.Builder(activity)
                .setTitle("运行日志")
                .setMessage(text)
                .setPositiveButton("复制", (dialog, which) -> onDialogClick(this, dialog, which))
                .setNeutralButton("分享", (dialog, which) -> onDialogButtonClick(this, activity, text, dialog, which))
                .setNegativeButton("关闭", null)
                .show();
    }

    /** 复制：整份日志放进剪贴板 */
    public static void onDialogClick(RunLog log, DialogInterface dialog, int which) {
        // The listener's DialogInterface is cast to Dialog to get a context for the clipboard
        // service and the toast.
        Context ctx = ((Dialog) dialog).getContext();
        ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("运行日志", log.readAll()));
        Toast.makeText(ctx, "运行日志已复制", Toast.LENGTH_SHORT).show();
    }

    /** 分享：日志文字交给系统的分享面板 */
    public static void onDialogButtonClick(RunLog log, Activity activity, String text, DialogInterface dialog, int which) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, "导出运行日志"));
    }

    synchronized String readAll() {
        try {
            // With no file, or a missing one, this returns a placeholder, and any read exception
            // returns a placeholder followed by its message.
            if (file == null || !file.exists()) return "（暂无日志）";
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "（读取失败）" + e.getMessage();
        }
    }

    private synchronized void write(String line) {
        // Say tag X and message m are logged at 15:05:09 on 7 March: the result is "03-07 15:05:09
        // [X] m". The stamp has no year.
        String stamped = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + line;
        Log.i(TAG, stamped);
        if (file == null) return;
        try {
            // The file is opened in append mode and closed on each call. If writing fails, only a
            // warning is logged, and the line exists in logcat alone.
            try (FileWriter w = new FileWriter(file, StandardCharsets.UTF_8, true)) {
                w.write(stamped + "\n");
            }
        } catch (Exception e) {
            Log.w(TAG, "write failed", e);
        }
    }
}
