/*
 * Text-change callback that stores each new input value as the student username.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class StudentUsernameChangeAction(
    private val studentUsername: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        studentUsername.value = it
    }
}
