/*
 * Dismisses the parent-code error by setting the shared error message to null.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

/** 家长码错误提示关闭：清掉错误信息。 */
internal class ParentCodeErrorDismissAction(private val 家长码错: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        家长码错.value = null
    }
}
