/*
 * Input callback that stores the typed text, uppercased and cut to at most 8 characters.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

/**
 * 入班弹窗码输入框：大写化 + 截前 8 位。
 */
internal class JoinClassCodeInput(private val 入班码: MutableState<String>) : (String) -> Unit {
    override fun invoke(s: String) {
        // For example, "ab12cd34ef" becomes "AB12CD34".
        val t = s.uppercase().take(8)
        入班码.value = t
    }
}
