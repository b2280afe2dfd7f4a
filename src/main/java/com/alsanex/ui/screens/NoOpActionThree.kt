/*
 * Singleton () -> Unit callback whose invoke returns at once without doing anything.
 */
package com.alsanex.ui.screens

object NoOpActionThree : () -> Unit {
    override fun invoke() {}
}
