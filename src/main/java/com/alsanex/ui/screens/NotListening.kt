/*
 * Predicate returning true whenever the shared listening flag is false.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class NotListening(
    private val listening: MutableState<Boolean>
) : () -> Boolean {
    override fun invoke(): Boolean {
        return !listening.value
    }
}
