/*
 * Loads students and classes together through `拉数据`, setting `loading` to true before the call and
 * back to false after it. On failure, both lists keep their earlier values.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import com.alsanex.UserManager

private suspend fun LoadTeacherHomeJob(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    um: UserManager,
    students: MutableState<List<学生>>,
    classes: MutableState<List<班级>>
) {
    loading.value = true
    // Cleared first so that an earlier failure message does not stay after a retry.
    error.value = null
    拉数据(um)
        .onSuccess { (loadedStudents, loadedClasses) ->
            students.value = loadedStudents
            classes.value = loadedClasses
        }
        .onFailure { error.value = it.message }
    loading.value = false
}
