/*
 * Callback taking two strings that ignores both and does nothing.
 */
package com.alsanex.ui.screens

private object ScreenNoOpStringPairHandlerA : (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) {}
}
