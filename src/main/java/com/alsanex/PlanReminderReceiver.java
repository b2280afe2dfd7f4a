/*
 * Posts a high-importance practice reminder; tapping it opens PlanListActivity with the song name
 * and reference flag from the incoming intent. On Android 8 and later it creates the notification
 * channel before building the notification.
 */
package com.alsanex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * 练琴计划闹钟广播接收器
 */
public class PlanReminderReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "practice_reminder";
    /**
     * Because the id is fixed, each new reminder replaces the previous one rather than stacking.
     */
    private static final int NOTIFICATION_ID = 3001;

    @Override
    public void onReceive(Context context, Intent intent) {
        String mode = intent.getStringExtra("mode");
        String songName = intent.getStringExtra("song_name");
        boolean hasReference = intent.getBooleanExtra("has_reference", false);

        // 1. 确保通知渠道存在
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not duplicate it, so this can run on
            // every broadcast.
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, "练琴提醒",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("练习计划到点提醒");
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            if (nm != null) nm.createNotificationChannel(channel);
        }

        // 2. 点击通知直接打开计划列表页面
        Intent openIntent = new Intent(context, PlanListActivity.class);
        openIntent.putExtra("song_name", songName);
        openIntent.putExtra("has_reference", hasReference);
        // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP reuses an
        // existing PlanListActivity in the task instead of stacking another.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes the latest extras overwrite those held by
        // an earlier matching pending intent. FLAG_IMMUTABLE is required from Android 12.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, openIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // 3. 通知标题与正文
        String title;
        // A missing song_name extra falls back to a generic title.
        if (songName != null) {
            title = "\uD83C\uDFB5 " + songName;
        } else {
            title = "\uD83C\uDFB5 练琴时间到";
        }
        String text = "\uD83D\uDCCB 练习时间到，点击开始练琴";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info);
        builder.setContentTitle(title);
        builder.setContentText(text);
        // 1 equals NotificationCompat.PRIORITY_HIGH, which sets urgency on versions before
        // channels exist.
        builder.setPriority(1);
        // Tapping the notification also removes it.
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
