/*
 * Wraps a dismiss callback as a function object; invoking it just calls onDismiss.
 */
package com.alsanex.ui.screens

internal class PlanEditDismiss(private val onDismiss: () -> Unit) : () -> Unit {
    override fun invoke() {
        onDismiss()
    }
}
