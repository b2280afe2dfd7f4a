/*
 * Shared do-nothing action for callbacks that must be supplied but need no work.
 */
package com.alsanex.ui.screens

internal object ScreenNoOpAction : () -> Unit {
    override fun invoke() {}
}
