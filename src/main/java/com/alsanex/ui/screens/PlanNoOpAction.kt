/*
 * Shared singleton callback that does nothing, for places that need a () -> Unit action.
 */
package com.alsanex.ui.screens

internal object PlanNoOpAction : () -> Unit {
    override fun invoke() {}
}
