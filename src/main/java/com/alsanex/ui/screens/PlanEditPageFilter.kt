/*
 * Text-change handler that writes the input into the page state, e.g. "12a3" becomes "123" and
 * "abc" becomes an empty string.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

/** 只留数字 */
internal class PlanEditPageFilter(private val page: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        page.value = it.filter { ch -> ch.isDigit() }
    }
}
