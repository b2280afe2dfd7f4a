/*
 * Suspending CoroutineScope extension that returns the ScoreItem list from 本地曲库 for ctx.
 */
package com.alsanex.ui.screens

import android.content.Context
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.loadLocalLibrary(ctx:Context):List<ScoreItem>{
	return 本地曲库(ctx)
}
