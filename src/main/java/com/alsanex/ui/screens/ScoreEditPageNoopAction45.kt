/*
 * Singleton no-argument callback whose invoke body is empty and returns Unit.
 */
package com.alsanex.ui.screens

internal object ScoreEditPageNoopAction45 : () -> Unit {
    override fun invoke(): Unit {
    }
}
