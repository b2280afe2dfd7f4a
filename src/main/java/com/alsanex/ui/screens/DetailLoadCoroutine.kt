package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Precondition: 详情目录State must hold a non-null value when called, or !! throws.
 */
private suspend fun DetailLoadCoroutine(ctx: Context, 详情目录State: MutableState<String?>): 待确认详情 = get详情目录(详情目录State)!!.let { 取详情(ctx, it) }
