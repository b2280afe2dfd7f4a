/*
 * Writes each string it receives into the 状态 state, replacing the previous value.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class PracticeScreenStatusSetter(
    private val 状态: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        状态.value = it
    }
}
