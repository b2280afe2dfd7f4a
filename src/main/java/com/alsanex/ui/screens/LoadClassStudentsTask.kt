/*
 * Fetches the students of one class through 拉班学生 using the class id, with loadingStudents true
 * while it runs; on failure the previous list stays and detailHint gets the message.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import com.alsanex.UserManager

internal suspend fun loadClassStudents(
    loadingStudents: MutableState<Boolean>,
    classInfo: 班,
    manager: UserManager,
    students: MutableState<List<班学生>>,
    detailHint: MutableState<String?>,
) {
    loadingStudents.value = true
    runCatching {
        拉班学生(manager, classInfo.id)
    }.onSuccess { students.value = it }
        .onFailure { e ->
            detailHint.value = "读不到学生：${e.message}"
        }
    loadingStudents.value = false
}
