package com.alsanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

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
        instance = new RunLog(new File(ctx.getApplicationContext().getFilesDir(), FILE_NAME));
    }

    /** 未 init 时返回只写 logcat 的实例 */
    public static synchronized RunLog get() {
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
        new AlertDialog.Builder(activity)
                .setTitle("运行日志")
                .setMessage(readAll())
                .setPositiveButton("关闭", null)
                .show();
    }

    synchronized String readAll() {
        try {
            if (file == null || !file.exists()) return "（暂无日志）";
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "（读取失败）" + e.getMessage();
        }
    }

    private synchronized void write(String line) {
        String stamped = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + line;
        Log.i(TAG, stamped);
        if (file == null) return;
        try {
            try (FileWriter w = new FileWriter(file, StandardCharsets.UTF_8, true)) {
                w.write(stamped + "\n");
            }
        } catch (Exception e) {
            Log.w(TAG, "write failed", e);
        }
    }
}
