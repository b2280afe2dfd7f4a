/*
 * Suspends while 取谱面 builds a 改谱快照; a null 目录 is passed as an empty string.
 */
package com.alsanex.ui.screens

import android.content.Context

internal suspend fun ChartFetchCoroutine(ctx: Context, 目录: String?): 改谱快照 = 取谱面(ctx, 目录 ?: "")
