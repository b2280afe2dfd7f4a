/*
 * Holds the screen's shared form states and passes them, with one queue index, to 传一件 inside a
 * suspend call that also drives busy.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

// 上传队列中的第 index 件：先置忙，传完后取消忙
internal class UploadOneFileRunner(
    private val index: Int,
    private val busy: MutableState<Boolean>,
    private val context: Context,
    private val queue: MutableState<List<上传件>>,
    private val unifiedTitle: MutableState<String>,
    private val instrument: MutableState<String>,
    private val material: MutableState<String>,
    private val judgeAs: MutableState<String>,
    private val judgeBasis: MutableState<String>,
    private val keySig: MutableState<String>,
    private val timeSig: MutableState<String>,
    private val changingTimeSig: MutableState<String>,
    private val tempo: MutableState<String>,
    private val part: MutableState<String>,
) {
    suspend fun invokeSuspend() {
        busy.value = true
        // Passes the state holders themselves rather than their current values, plus index into
        // queue.
        传一件(context, queue, unifiedTitle, instrument, material, judgeAs, judgeBasis, keySig, timeSig, changingTimeSig, tempo, part, index)
        // Reached only when 传一件 returns normally; if it throws, busy stays true.
        busy.value = false
    }
}
