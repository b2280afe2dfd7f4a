/*
 * Predicate that reads the shared practicing MutableState on each call and returns its negation.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

class NotPracticingPredicate(
    private val `$pcPracticing`: MutableState<Boolean>,
) : () -> Boolean {
    override operator fun invoke(): Boolean {
        return !`$pcPracticing`.value
    }
}
