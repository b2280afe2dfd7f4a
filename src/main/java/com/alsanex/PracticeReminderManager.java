/*
 * Posts a daily practice reminder as a system notification. schedule saves the chosen hour and
 * minute in private preferences and sets a repeating wake-up alarm whose broadcast reaches
 * ReminderReceiver, which creates the channel and posts the notification. cancel clears the same
 * preferences and cancels the alarm through a matching PendingIntent. The saved hour also serves
 * as the "scheduled" flag that isScheduled and getTimeUntilReminder read. On Android 8 and later
 * the channel must exist before notify can show anything, and on Android 13 and later
 * requestNotificationPermission asks for the posting permission.
 */
package com.alsanex;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import java.util.Calendar;


import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * 练习提醒：每天定时发系统通知。
 */
public class PracticeReminderManager {

    /**
     * This action plus the receiver component identify the alarm's PendingIntent, so schedule and
     * cancel must build identical intents with request code 0 for cancel to match the alarm.
     */
    private static final String ACTION_REMINDER = "com.alsanex.PRACTICE_REMINDER";
    private static final String CHANNEL_ID = "practice_reminder";
    /**
     * With a fixed ID, a new reminder replaces one that is still showing instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * This file holds only the two keys below, which lets cancel clear the whole file.
     */
    private static final String PREFS_NAME = "practice_reminder";
    private static final String KEY_HOUR = "reminder_hour";
    private static final String KEY_MINUTE = "reminder_minute";

    /** 创建通知渠道（Android 8.0+） */
    public static void createNotificationChannel(Context context) {
        // Channels exist only from API 26; earlier versions take sound, vibration and priority
        // from the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "练习提醒",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription("每天定时提醒练习");
            channel.enableVibration(true);
            // The pattern is in milliseconds: wait 0, vibrate 500, pause 200, vibrate 500.
            channel.setVibrationPattern(new long[]{0, 500, 200, 500});

            NotificationManager nm = context.getSystemService(NotificationManager.class);
            // Creating an existing channel ID again does not reset settings the user changed, so
            // calling this before every notification is harmless.
            nm.createNotificationChannel(channel);
        }
    }

    /** 显示系统通知 */
    public static void showReminder(Context context) {
        showAlarmNotification(context);
    }

    /** 显示通知 */
    private static void showAlarmNotification(Context context) {
        // Falls back to the notification sound when no default alarm sound is set; on API 26 and
        // later the channel's sound is used instead of this one.
        Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (alarmUri == null) {
            alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info);
        builder.setContentTitle("⏰ 该练习啦！");
        builder.setContentText("练伴提醒您：每天的练习时间到了，坚持就是进步！");
        // 默认音频流；音频属性：内容类型 4、用途 5
        builder.setSound(alarmUri);
        builder.setVibrate(new long[]{0, 500, 200, 500});
        // 最高优先级
        builder.setPriority(2);
        // 点击后自动取消
        builder.setAutoCancel(true);
        // 全部默认效果，并显示指示灯
        builder.setDefaults(-1);

        // Any exception from posting is swallowed, so a failed post does not crash the receiver.
        try {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
        } catch (Exception ignored) {
        }
    }

    /** 设置练习提醒时间（每天，通过系统通知） */
    public static void schedule(Context context, int hour, int minute) {
        // 保存设置
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The hour is saved before the alarm is set; its presence is what isScheduled reports.
        prefs.edit()
            .putInt(KEY_HOUR, hour)
            .putInt(KEY_MINUTE, minute)
            .apply();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same intent, and Android 12
        // and later require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pi = PendingIntent.getBroadcast(
                context, 0,
                new Intent(context, ReminderReceiver.class).setAction(ACTION_REMINDER),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Calendar is lenient by default, so out-of-range hour or minute values roll into the next
        // unit instead of failing.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // A time at or before now moves to tomorrow. For example, at 19:30 with 19:00 chosen, the
        // first alarm is tomorrow at 19:00 rather than firing at once.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        // An alarm with an equal PendingIntent replaces any earlier one, so rescheduling never
        // adds a second alarm. Repeating alarms may be delivered inexactly on newer Android
        // versions.
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pi);
    }

    /** 取消提醒并清除设置 */
    public static void cancel(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Once the file is cleared, isScheduled returns false and the getters fall back to 19:00.
        prefs.edit().clear().apply();

        Intent i = new Intent(context, ReminderReceiver.class).setAction(ACTION_REMINDER);
        PendingIntent pi = PendingIntent.getBroadcast(
                context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    /** 获取设定的时 */
    public static int getReminderHour(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to 19 when nothing was saved.
        return prefs.getInt(KEY_HOUR, 19);
    }

    /** 获取设定的分 */
    public static int getReminderMinute(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_MINUTE, 0);
    }

    /** 获取距离下一次提醒的毫秒数 */
    public static long getTimeUntilReminder(Context context) {
        // -1 signals that no reminder is saved.
        if (!isScheduled(context)) return -1;

        int hour = getReminderHour(context);
        int minute = getReminderMinute(context);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        long nextReminder = cal.getTimeInMillis();
        long now = System.currentTimeMillis();

        // The comparison is strict, so a reminder at exactly the current millisecond gives 0. For
        // example, at 20:00 with 19:00 saved, 19:00 today is past and one day is added, giving 23
        // hours, or 82,800,000 ms.
        if (nextReminder < now) {
            nextReminder += 24 * 60 * 60 * 1000;
        }

        return nextReminder - now;
    }

    /** 检查提醒是否已设置 */
    public static boolean isScheduled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.contains(KEY_HOUR);
    }

    /** 请求通知权限（Android 13+），返回是否已有权限 */
    public static boolean requestNotificationPermission(Activity activity, int requestCode) {
        // Below Android 13 this permission is granted at install, so true is returned without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
                // The user's answer arrives later through the activity's permission-result
                // callback with this requestCode.
                return false;
            }
        }
        return true;
    }

    /** 闹钟广播接收器：只发系统通知（不弹 Activity） */
    public static class ReminderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver may run in a fresh process where no channel has been set up yet, so it
            // creates one before posting.
            createNotificationChannel(context);
            showReminder(context);
        }
    }
}
