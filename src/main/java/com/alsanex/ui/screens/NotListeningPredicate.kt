/*
 * Predicate that reads the shared listening MutableState on each call and returns its negation.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

class NotListeningPredicate(
    private val `$pcListening`: MutableState<Boolean>,
) : () -> Boolean {
    override operator fun invoke(): Boolean {
        return !`$pcListening`.value
    }
}
