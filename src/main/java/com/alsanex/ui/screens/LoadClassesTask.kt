/*
 * Reloads the class list while loading is true; error is cleared first so an old message does not
 * linger, and on failure the previous list stays.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import com.alsanex.UserManager

internal suspend fun loadClasses(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    manager: UserManager,
    classes: MutableState<List<班>>,
) {
    loading.value = true
    error.value = null
    runCatching {
        拉班级(manager)
    }.onSuccess { classes.value = it }
        .onFailure { error.value = it.message }
    loading.value = false
}
