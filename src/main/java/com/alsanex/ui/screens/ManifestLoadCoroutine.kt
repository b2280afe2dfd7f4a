/*
 * Suspends while 取清单 fetches and returns the 取回 result for ctx.
 */
package com.alsanex.ui.screens

import android.content.Context

internal suspend fun ManifestLoadCoroutine(ctx: Context): 取回 = 取清单(ctx)
