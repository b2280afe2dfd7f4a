/*
 * Loads 待确认详情 for the directory held in 详情目录State, which must be non-null or it throws.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun DetailLoadCoroutine(ctx: Context, 详情目录State: MutableState<String?>): 待确认详情 = 详情目录State.value!!.let { 取详情(ctx, it) }
