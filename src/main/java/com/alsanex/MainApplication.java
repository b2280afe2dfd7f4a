/*
 * Process-wide startup that records the application instance and then initialises logging, theme,
 * the reminder notification channel, cached evaluation reports and instrument settings, in that
 * order. Night mode, report loading and server sync are wrapped so that a failure is ignored and
 * startup continues.
 */
package com.alsanex;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.alsanex.evaluation.EvaluationHistory;

public class MainApplication extends Application {

    private static MainApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // 初始化运行日志
        RunLog.init(this);

        // 应用夜间模式设置
        try {
            ThemeMode.applyNightMode(this);
        } catch (Throwable ignored) {
        }

        // 初始化主题模式
        ThemeMode.init(this);

        // 创建通知渠道
        createNotificationChannel();

        // 加载评估历史缓存
        try {
            new EvaluationHistory(this).loadReportsFromPrefs();
        } catch (Exception ignored) {
        }

        // 与服务器同步乐器配置
        try {
            InstrumentStore.syncWithServer(this);
        } catch (Throwable ignored) {
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android 8.0 (API 26), so earlier versions skip
        // this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications must use the id "practice_reminder" to be delivered through this
            // channel.
            NotificationChannel channel = new NotificationChannel(
                    "practice_reminder",
                    "练习提醒",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription("每日练习提醒通知");
            channel.enableVibration(true);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }
}
