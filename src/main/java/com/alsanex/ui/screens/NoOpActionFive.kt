/*
 * Singleton () -> Unit callback whose invoke returns at once without doing anything.
 */
package com.alsanex.ui.screens

object NoOpActionFive : () -> Unit {
    override fun invoke() {}
}
