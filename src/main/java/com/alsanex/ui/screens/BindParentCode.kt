/*
 * Binds through 家长Api.绑定, holding loading true across the call and showing the returned message as
 * the hint.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/** 用输入的码绑定；成功后清空输入并触发刷新 */
private suspend fun bindParentCode(
    context: Context,
    loading: MutableState<Boolean>,
    code: MutableState<String>,
    hint: MutableState<String>,
    refresh: MutableIntState
) {
    var loading by loading
    var code by code
    var hint by hint
    var refresh by refresh
    loading = true
    // Destructures the returned pair; on failure the typed code stays so it can be retried.
    val (ok, msg) = 家长Api.绑定(context, code)
    hint = msg
    if (ok) {
        code = ""
        refresh++
    }
    loading = false
}
