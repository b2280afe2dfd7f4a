/*
 * Writes each received string into the 状态 state, replacing the previous value.
 */
package com.alsanex.ui.screens

class StatusSetterAlt(private val 状态: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { 状态.value = it }
}
