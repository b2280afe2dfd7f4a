/*
 * Singleton () -> Unit callback whose invoke returns at once without doing anything.
 */
package com.alsanex.ui.screens

object NoOpAction : () -> Unit {
    override fun invoke() {}
}
