/*
 * Suspends while it calls 发申请 for dir with an empty list, and returns its 申请结果.
 */
package com.alsanex.ui.screens

import android.content.Context

internal suspend fun SendRequestCoroutine(context: Context, dir: String): 申请结果 {

    return 发申请(context, dir, emptyList())

}
