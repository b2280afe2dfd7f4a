/*
 * When invoked, sets the 没麦克风 state to false.
 */
package com.alsanex.ui.screens

class DismissMicAction(private val 没麦克风: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit {
    override fun invoke() { 没麦克风.value = false }
}
