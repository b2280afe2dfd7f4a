/*
 * Text-change callback that copies each new input value into newClassName.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class NewClassNameChangeAction(
    private val newClassName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        newClassName.value = it
    }
}
