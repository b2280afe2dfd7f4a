/*
 * Two-string callback that ignores its arguments, acting like ScreenNoOpStringPairHandlerA.
 */
package com.alsanex.ui.screens

private object ScreenNoOpStringPairHandlerB : (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) {}
}
