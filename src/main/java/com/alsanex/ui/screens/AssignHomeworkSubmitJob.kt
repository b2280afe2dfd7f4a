/*
 * Builds the request body for the `/api/teacher/assignment/batch` call from the form states and
 * sends it through `教师请求`. It then writes either a summary or an error into `resultText`.
 * `submitting` is true while the call runs. Because everything sits inside `runCatching`, any
 * thrown exception ends in the failure text instead of escaping, including one raised when no
 * class is selected.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import com.alsanex.UserManager
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun AssignHomeworkSubmitJob(
    submitting: MutableState<Boolean>,
    um: UserManager,
    classState: MutableState<班?>,
    songState: MutableState<String>,
    bpmState: MutableState<Int>,
    countState: MutableState<String>,
    rangeState: MutableState<String>,
    resultText: MutableState<String>
) {
    submitting.value = true
    runCatching {
        val body = JSONObject()
        body.put("token", um.getToken())
        // The `!!` throws when `classState` is null. That exception's message may be null, so the
        // fixed fallback text would show. A non-numeric id is sent as 0.
        body.put("class_id", classState.value!!.id.toIntOrNull() ?: 0)
        body.put("student_ids", JSONArray())
        body.put("title", songState.value)
        body.put("content", "")
        body.put("book_name", songState.value)
        body.put("page_number", 0)
        body.put("bpm", bpmState.value)
        // Sends "7" as 7. Blank or non-numeric text becomes 3, and "0" or "-5" is clamped up to 1.
        body.put("target_times", maxOf(1, countState.value.toIntOrNull() ?: 3))
        body.put("audio_ref_book_name", songState.value)
        body.put("audio_ref_url", "")
        // A blank range is sent as the literal 全曲.
        body.put("measure_range", rangeState.value.ifBlank { "全曲" })
        教师请求(um, "/api/teacher/assignment/batch", body)
    }.onSuccess { json ->
        val assignedCount = json.optJSONArray("assigned_student_ids")?.length() ?: 0
        // A missing array counts as 0, so the summary can read zero successes.
        val failedCount = json.optJSONArray("failed_student_ids")?.length() ?: 0
        val message = json.optString("message")
        // Without a server message, show a summary of the counts instead
        val resultText1 = if (message.isBlank()) {
            "布置完成（成功 $assignedCount 人${if (failedCount > 0) "，失败 $failedCount 人" else ""}）"
        } else {
            message
        }
        resultText.value = resultText1
    }.onFailure {
        resultText.value = "布置失败：${it.message ?: "网络不通"}"
    }
    // Reached after success and after any caught failure.
    submitting.value = false
}
