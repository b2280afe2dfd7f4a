/*
 * Accepts two Ints and ignores both; calling it has no effect.
 */
package com.alsanex.ui.screens

internal object ReportScreenAction5 : (Int, Int) -> Unit {
    override fun invoke(p1: Int, p2: Int) {}
}
