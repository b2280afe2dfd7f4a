/*
 * Accepts one Int and ignores it; calling it changes nothing.
 */
package com.alsanex.ui.screens

internal object ReportScreenAction4 : (Int) -> Unit {
    override fun invoke(p1: Int) {}
}
