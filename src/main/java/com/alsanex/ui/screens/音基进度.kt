/*
 * Saves and reads practice choices and best scores in one private SharedPreferences file. Each
 * setter writes one key with apply, which saves in the background, and each reader returns a fixed
 * default when its key is missing. The two best-score setters read the stored score first and
 * write only a strictly higher one, so a saved best never goes down.
 */
package com.alsanex.ui.screens

import android.content.Context

/**
 * SharedPreferences 持久化:
 * - 认音级:最后选的谱号 + 每个谱号的最好成绩
 * - 音准:最后选的模式 + 每个模式每档的最好成绩
 */
object 音基进度 {
    private const val prefsName = "practicepal_yinji"

    fun 存方式(ctx: Context, v: String) {
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString("方式", v).apply()
    }
    fun 存方式乐器(ctx: Context, 乐器: String) {
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString("音准_方式_乐器", 乐器).apply()
    }
    fun 存最好(ctx: Context, 谱号名: String, score: Int) {
        val best = 读最好(ctx, 谱号名)
        // With nothing stored, 读最好 returns -1, so even a first score of 0 gets saved.
        if (score <= best) return
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt("认音级_最好_$谱号名", score).apply()
    }
    fun 存级最好(ctx: Context, 方式: String, level: Int, score: Int) {
        val key = "音准_${方式}_${level}"
        val old = 读级最好(ctx, 方式, level)
        // The default here is 0, so a score of 0 or less is never saved for a new mode and level.
        if (score <= old) return
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, score).apply()
    }
    fun 存谱号(ctx: Context, 名: String) {
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString("认音级_谱号", 名).apply()
    }
    fun 存谱号乐器(ctx: Context, 乐器: String) {
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString("认音级_谱号_乐器", 乐器).apply()
    }

    fun 级(): Int = 1
    fun 读方式(ctx: Context): String = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("方式", "") ?: ""
    fun 读方式乐器(ctx: Context): String = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("音准_方式_乐器", "") ?: ""
    fun 读最好(ctx: Context, 谱号名: String): Int = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt("认音级_最好_$谱号名", -1)
    fun 读级最好(ctx: Context, 方式: String, level: Int): Int {
        return ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt("音准_${方式}_${level}", 0)
    }
    fun 读谱号(ctx: Context): 谱号项 {
        val name = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("认音级_谱号", "高音")
        // A missing or unmatched clef name falls back to the first entry of 三种谱号.
        return 三种谱号.firstOrNull { it.名 == name } ?: 三种谱号[0]
    }
    fun 读谱号乐器(ctx: Context): String = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("认音级_谱号_乐器", "") ?: ""
}
