package com.alsanex.ui.screens

import j1.MutableState

/** 只留数字 */
internal class PlanEditPageFilter(private val page: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        // Non-digits are dropped, so "p12a" becomes "12" and "abc" becomes an empty string.
        setPageField(page,it.filter { ch -> ch.isDigit() })
    }
}
