/*
 * Posts and clears local notifications for an evaluation. 进度 shows an ongoing notice under id
 * 1002, 清进度 removes it by that id, and 发 posts the result under id 1001 on a separate channel.
 * Both 发 and 进度 create their channel on API 26 and above before posting. Every method swallows any
 * Throwable, so a notification failure never reaches the caller.
 */
package com.alsanex.ui.screens

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

/**
 * 评价的本地通知：评价中的进度通知与评价完成的结果通知。
 */
object 评价通知 {

    private const val 通道 = "评价结果"
    private const val 进度通道 = "评价进度"

    fun 发(ctx: Context, 曲名: String, score: Int, 维度: String) {
        try {
            val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(
                    NotificationChannel(通道, 通道, NotificationManager.IMPORTANCE_DEFAULT)
                )
            }

            // Tapping the result opens the app's launch activity; FLAG_IMMUTABLE stops other apps
            // from altering the wrapped intent.
            val openApp = PendingIntent.getActivity(
                ctx,
                0,
                ctx.packageManager.getLaunchIntentForPackage(ctx.packageName),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val title = "评价好了：$曲名"
            // A score of 85 with 维度 "音准" gives "总分 85 ｜ 音准"; a score of 0 or below shows only 维度.
            val content = if (score > 0) "总分 $score ｜ $维度" else 维度

            val notification = NotificationCompat.Builder(ctx, 通道)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setAutoCancel(true)
                .setContentIntent(openApp)
                .build()

            // The fixed id means a newer result replaces the previous one instead of stacking.
            manager.notify(1001, notification)
        } catch (_: Throwable) {}
    }

    /** 评价中通知：常驻，提示大约 30 秒、可以切后台。 */
    fun 进度(ctx: Context, 曲名: String) {
        try {
            val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Own channel at lower importance, so the result channel used by 发 keeps
                // its default importance.
                manager.createNotificationChannel(
                    NotificationChannel(进度通道, 进度通道, NotificationManager.IMPORTANCE_LOW)
                )
            }
            val notification = NotificationCompat.Builder(ctx, 进度通道)
                .setContentTitle("正在评价：$曲名")
                .setContentText("大概 30 秒；可以切后台，好了会再通知你")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setOngoing(true)
                .build()

            // Ongoing notices can't be swiped away, so 清进度 must cancel this same id.
            manager.notify(1002, notification)
        } catch (_: Throwable) {}
    }

    fun 清进度(ctx: Context) {
        try {
            val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(1002)
        } catch (_: Throwable) {}
    }
}
