/*
 * An empty function object: invoking it has no effect at all.
 */
package com.alsanex.ui.screens

internal object ReportScreenAction2 : () -> Unit {
    override fun invoke() {}
}
