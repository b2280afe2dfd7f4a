/*
 * Loads a student's records through `拉记录` into `records`. `detailText` ends up as a notice, an
 * error message, or blank.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import com.alsanex.UserManager

private suspend fun LoadStudentRecordJob(
    student: 学生,
    um: UserManager,
    records: MutableState<List<Pair<String, String>>>,
    detailText: MutableState<String>
) {
    val localPracticeCount = student.练习次数
    拉记录(um, student)
        .onSuccess { items ->
            records.value = items
            detailText.value = if (items.isEmpty()) "这个学生还没有练习记录。" else ""
        }
        .onFailure {
            detailText.value = "读不到记录：${it.message}"
        }
    // Checked after either outcome. When there is no local `练习次数` and `records` is empty, the
    // empty notice replaces any error message.
    if (localPracticeCount == 0 && records.value.isEmpty()) {
        detailText.value = "这个学生还没有练习记录。"
    }
}
