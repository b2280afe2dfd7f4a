/*
 * Schedules practice reminders at the minutes of the day taken from plan times, and posts one
 * notification per time slot. 排程全部 parses and groups the items, cancels the alarms saved last
 * time, schedules one alarm per minute through 排一条 and saves a JSON table of minute → names in
 * SharedPreferences. 时刻表 reads that table back, and 试一次 uses it to post a test notification. Alarm
 * and notification identities come from the minute of the day, so scheduling the same time again
 * replaces the old one instead of adding another. Everything that posts first checks 权限有.
 */
package com.alsanex

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.alsanex.ui.screens.PlanAttainment.INSTANCE as 计划达标

import java.util.Calendar

// 练习计划提醒：按计划里定的时刻排闹钟，到点发通知。
// 精确闹钟被拒时退回不精确的方式，绝不 crash。
object 计划提醒 {
    private const val CHANNEL_ID = "plan_reminder_v2"
    private const val PREFS_NAME = "plan_reminder_v2"
    private const val KEY_SCHEDULE = "时刻表"
    /**
     * For example, minute 430 (07:10) gives requestCode 4530. The broadcast and activity
     * PendingIntents share this code, but they are different PendingIntent types, so neither
     * replaces the other.
     */
    private const val BASE_REQUEST_CODE = 4100      // PendingIntent requestCode = 分钟 + 这个
    /**
     * For example, minute 430 gives id 3530, and the test notification with minute -1 gives 3099.
     */
    private const val NOTIFICATION_ID_BASE = 3100   // 通知 id = 分钟 + 这个，反复排重不堆
    private const val ACTION = "com.alsanex.PLAN_ALARM"
    /**
     * Request code passed to requestPermissions by 请求权限, so the activity's permission callback can
     * tell which request came back.
     */
    const val 通知权限码 = 7301

    // "17:30"/"7:10"/"7：20"/"710" → 当天第几分钟；解析不了返回 null（调用处兜底/跳过）。
    fun 解析时刻(s: String): Int? {
        // The full-width colon is turned into ':' first, so "7：20" takes the colon branch and
        // gives 7*60+20 = 440.
        val text = s.trim().replace('：', ':')
        if (text.isEmpty()) return null
        val hour: Int
        val minute: Int
        when {
            // Only the first two parts are read, so "7:20:59" is also 440. A lone "7:" splits into
            // ["7", ""], and the empty minute makes it return null.
            text.contains(":") -> {
                val parts = text.split(":")
                if (parts.size < 2) return null
                hour = parts[0].trim().toIntOrNull() ?: return null
                minute = parts[1].trim().toIntOrNull() ?: return null
            }
            else -> {
                // Without a colon, every non-digit is dropped. Three digits read as H+MM ("710" →
                // 7:10 → 430), four as HH+MM ("1730" → 1050), and any other length is rejected.
                val digits = text.filter { it.isDigit() }
                if (digits.length == 3) { hour = digits.substring(0, 1).toInt(); minute = digits.substring(1, 3).toInt() }
                else if (digits.length == 4) { hour = digits.substring(0, 2).toInt(); minute = digits.substring(2, 4).toInt() }
                else return null
            }
        }
        // This range check applies to both branches, so "25:00" and "0760" both return null.
        if (hour !in 0..23 || minute !in 0..59) return null
        return hour * 60 + minute
    }

    // 能解析的时刻统一成 "HH:mm"，解析不了就原样去掉首尾空白。
    fun 规范时刻(s: String): String {
        // Example: "7:5" → 425 → "07:05". An unparsable " abc " comes back as "abc".
        val minuteOfDay = 解析时刻(s) ?: return s.trim()
        return "%02d:%02d".format(minuteOfDay / 60, minuteOfDay % 60)
    }

    // 下一个触发时刻的毫秒：今天这个钟点还没过 → 今天，过了 → 明天。
    private fun nextTriggerMillis(minuteOfDay: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60)
        calendar.set(Calendar.MINUTE, minuteOfDay % 60)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // With "<=", a time equal to the current millisecond is moved to tomorrow, so the trigger
        // is always in the future.
        if (calendar.timeInMillis <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1)
        return calendar.timeInMillis
    }

    // 点通知（或闹钟信息）进 App 的练习计划页。
    private fun openPlanPendingIntent(context: Context, minuteOfDay: Int): PendingIntent {
        // CLEAR_TOP combined with NEW_TASK reuses an existing NewMainActivity instead of stacking
        // a new one, and the "open_plans" extra asks for the plan page.
        val open = Intent(context, NewMainActivity::class.java).apply {
            putExtra("open_plans", true)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // 每个时刻一个 requestCode（BASE+时刻）。
        return PendingIntent.getActivity(
            context, BASE_REQUEST_CODE + minuteOfDay, open,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    // "试一次"：另起线程等 N 秒后直接发通知（不走闹钟）；时刻表为空时用「小星星」。
    fun 试一次(ctx: Context, delaySeconds: Int = 5) {
        if (!权限有(ctx)) return
        建渠道(ctx)
        // The sleep runs on a plain thread, so the caller is not blocked. The notification is
        // posted even if the UI has gone away by then, as long as ctx is still valid.
        Thread {
            val ms = delaySeconds * 1000L
            try { Thread.sleep(ms) } catch (_: InterruptedException) { return@Thread }
            val table = 时刻表(ctx)
            // Only the first saved time slot's names are shown. An empty table, or a slot with no
            // names, falls back to 「小星星」.
            val fake = table.values.firstOrNull() ?: emptyList()
            发通知(ctx, -1, fake.ifEmpty { listOf("小星星") })
        }.start()
    }

    /**
     * The intent carries the minute as "分钟", so the receiver can tell which slot fired. The
     * requestCode is the same per minute, so FLAG_UPDATE_CURRENT and cancel() both match the same
     * alarm.
     */
    private fun alarmPendingIntent(context: Context, minuteOfDay: Int): PendingIntent {
        val intent = Intent(context, PlanAlarmReceiver::class.java).apply {
            action = ACTION
            putExtra("分钟", minuteOfDay)
        }
        return PendingIntent.getBroadcast(
            context, BASE_REQUEST_CODE + minuteOfDay, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    // Android 12+ 精确闹钟需用户授权，跳系统授权页。
    fun 去开精确闹钟(ctx: Context) {
        // Below Android 12 there is no such settings page, and exact alarms need no grant, so
        // nothing happens. A missing settings activity is swallowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        try {
            ctx.startActivity(
                Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                    .setData(Uri.parse("package:" + ctx.packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: Exception) {}
    }

    /**
     * Called before every post. Creating a channel whose id already exists does not duplicate it,
     * so repeated calls are harmless.
     */
    fun 建渠道(ctx: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            "练习计划提醒",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "到计划里定的时间，提醒你练琴"
            enableVibration(true)
        }
        ctx.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    // 排一个时刻的闹钟。
    fun 排一条(ctx: Context, minuteOfDay: Int) {
        if (!权限有(ctx)) return
        // Each call arms a single one-shot alarm for the next occurrence, and re-arming for later
        // days is left to callers.
        val alarmManager = ctx.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val triggerAt = nextTriggerMillis(minuteOfDay)
        val pi = alarmPendingIntent(ctx, minuteOfDay)
        // 精确 setAlarmClock：到点必响（Doze下也准）；失败则降级非精确不崩。
        // tag 打 PLANALARM，看"排程"日志一眼知道走的哪条、为什么失败。
        try {
            // The second PendingIntent in AlarmClockInfo is what the system shows for the upcoming
            // alarm. Tapping it opens the plan page, not the receiver.
            alarmManager.setAlarmClock(
                android.app.AlarmManager.AlarmClockInfo(triggerAt, openPlanPendingIntent(ctx, minuteOfDay)), pi
            )
            Log.e("PLANALARM", "排程 分钟=$minuteOfDay 方式=精确 setAlarmClock")
        } catch (e: SecurityException) {
            Log.e("PLANALARM", "排程 分钟=$minuteOfDay 精确闹钟被拒，退不精确：${e.message}")
            try {
                // The inexact fallback uses the same trigger time and PendingIntent, but the
                // system may deliver it later.
                alarmManager.setAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, triggerAt, pi)
                Log.e("PLANALARM", "排程 分钟=$minuteOfDay 方式=不精确 setAndAllowWhileIdle")
            } catch (e2: Exception) {
                Log.e("PLANALARM", "排程 分钟=$minuteOfDay 彻底失败：${e2.message}")
            }
        } catch (e: Exception) {
            // Any other failure from setAlarmClock gets the same inexact fallback as a
            // SecurityException.
            Log.e("PLANALARM", "排程 分钟=$minuteOfDay setAlarmClock 异常：${e.message}")
            try {
                alarmManager.setAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, triggerAt, pi)
                Log.e("PLANALARM", "排程 分钟=$minuteOfDay 方式=不精确 setAndAllowWhileIdle")
            } catch (e2: Exception) {
                Log.e("PLANALARM", "排程 分钟=$minuteOfDay 彻底失败：${e2.message}")
            }
        }
    }

    // 按一组提醒全量重排：时刻相同的合并，一次通知带多首。排之前按存的时刻表把旧的全撤。
    fun 排程全部(ctx: Context, 项们: List<提醒项>) {
        val alarmManager = ctx.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        val prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // 撤销上一版（取消即安全，无权限也能清）。
        val oldTable = prefs.getString(KEY_SCHEDULE, "") ?: ""
        // The old alarms are cancelled from the saved keys before the new table overwrites them,
        // otherwise time slots that were removed would keep firing. Bad JSON is ignored, and
        // scheduling still goes on.
        if (oldTable.isNotEmpty()) {
            try {
                val json = org.json.JSONObject(oldTable)
                val keys = json.keys()
                while (keys.hasNext()) {
                    // Non-numeric keys are skipped. When alarmManager is null nothing is
                    // cancelled, but the table is still replaced further down.
                    val key = keys.next().toIntOrNull() ?: continue
                    alarmManager?.cancel(alarmPendingIntent(ctx, key))
                }
            } catch (_: Exception) {}
        }

        // 解析成 时刻 → 曲名集合（同一时刻多条合并，去重）。
        val grouped = linkedMapOf<Int, LinkedHashSet<String>>()
        for (item in 项们) {
            val minuteOfDay = 解析时刻(item.时刻) ?: continue
            // Items with unparsable times are dropped. A blank name becomes "练习", and the set
            // removes duplicate names. Example: "7:10"/A and "710"/A,B give {430: [A, B]}.
            grouped.getOrPut(minuteOfDay) { linkedSetOf() }.add(item.曲名.ifBlank { "练习" })
        }
        // 时刻表不管有没有权限都写下来。
        val newTable = org.json.JSONObject()
        // Names are joined with ",", and 时刻表 splits on ",". A name that contains a comma therefore
        // comes back as separate entries.
        for ((minute, names) in grouped) newTable.put(minute.toString(), names.joinToString(","))

        // Without the notification permission, the table is saved so the times are kept, but no
        // alarms are armed.
        if (!权限有(ctx) || alarmManager == null) {
            prefs.edit().putString(KEY_SCHEDULE, newTable.toString()).apply()
            return
        }
        for (minuteOfDay in grouped.keys) {
            排一条(ctx, minuteOfDay)
        }

        prefs.edit().putString(KEY_SCHEDULE, newTable.toString()).apply()

        Log.e("PLANALARM", "排程完成 有权限=${权限有(ctx)} 时刻=${grouped.keys} 条数=${项们.size} （exactAlarm可用=${精确可行(ctx)}）")
    }

    // 发一条合并通知。准点那条（minuteOfDay >= 0）用 基号+分钟 做 id，试一次那条（-1）用 基号-1。
    fun 发通知(ctx: Context, minuteOfDay: Int, 曲名们: List<String>) {
        // The permission is checked again here because it may be revoked between scheduling and
        // firing. An empty list posts nothing.
        if (!权限有(ctx) || 曲名们.isEmpty()) return
        建渠道(ctx)
        // 超过 3 首只列前 3 首再注明总数，否则全列出。
        val concise = if (曲名们.size <= 3) 曲名们.joinToString("、")
            else "${曲名们.take(3).joinToString("、")} 等 ${曲名们.size} 首"
        val lead = "还没练完：$concise"
        // The text reads as a list joined by "、". Five names give "a、b、c 等 5 首".
        val notification = androidx.core.app.NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("🎵 该练琴啦")
            .setContentText(lead)
            .setStyle(androidx.core.app.NotificationCompat.BigTextStyle().bigText(lead + "\n点一下进「练习计划」，挑一首开始练 —— 练到 ${计划达标.分} 分才算 1 遍。"))
            .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH)
            .setDefaults(androidx.core.app.NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentIntent(openPlanPendingIntent(ctx, minuteOfDay))
            .build()
        try {
            // Using the same id for the same slot replaces an unread notification from an earlier
            // day instead of piling up a second one.
            androidx.core.app.NotificationManagerCompat.from(ctx).notify(
                if (minuteOfDay >= 0) NOTIFICATION_ID_BASE + minuteOfDay else NOTIFICATION_ID_BASE - 1,
                notification
            )
            Log.e("PLANALARM", "通知已发 分钟=$minuteOfDay 曲名=$曲名们")
        } catch (e: SecurityException) { /* 失去权限 → 静默丢弃，不崩 */ }
    }

    // 从存的时刻表返回 分钟→曲名列表；空表返回空 map。
    fun 时刻表(ctx: Context): Map<Int, List<String>> {
        val prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val raw = prefs.getString(KEY_SCHEDULE, "") ?: ""
        // Bad JSON gives whatever entries were read before the error, or an empty map.
        if (raw.isEmpty()) return emptyMap()
        val result = linkedMapOf<Int, List<String>>()
        try {
            val json = org.json.JSONObject(raw)
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val minute = key.toIntOrNull() ?: continue
                // A slot saved with no names comes back as an empty list, not as a missing key.
                val names = json.optString(key, "")
                    .split(",").map { it.trim() }.filter { it.isNotEmpty() }
                result[minute] = names
            }
        } catch (_: Exception) {}
        return result
    }

    /**
     * Before Android 13 no runtime grant exists for posting notifications, so this always returns
     * true there.
     */
    fun 权限有(ctx: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
        } else true
    }

    // 精确闹钟是否可用（Android 12+ 要用户授权"精确闹钟"）。没给会被 Doze 拖到"大约几点"。
    fun 精确可行(ctx: Context): Boolean {
        // Below Android 12 exact alarms need no grant. A null AlarmManager counts as unavailable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val am = ctx.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        return am?.canScheduleExactAlarms() == true
    }

    fun 请求权限(activity: Activity) {
        // Only asks on Android 13+ when the permission is missing. The result comes back to the
        // activity under 通知权限码.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !权限有(activity)) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 通知权限码)
        }
    }
}
