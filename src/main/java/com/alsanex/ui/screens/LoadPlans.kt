/*
 * Suspending CoroutineScope extension that returns whatever 拉计划 yields for ctx, with its type
 * inferred.
 */
package com.alsanex.ui.screens

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadPlans(ctx:Context) = 拉计划(ctx)
