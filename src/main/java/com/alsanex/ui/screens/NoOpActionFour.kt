/*
 * Singleton () -> Unit callback whose invoke returns at once without doing anything.
 */
package com.alsanex.ui.screens

object NoOpActionFour : () -> Unit {
    override fun invoke() {}
}
