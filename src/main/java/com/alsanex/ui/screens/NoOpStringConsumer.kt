/*
 * Singleton (String) -> Unit callback that ignores the string it is given.
 */
package com.alsanex.ui.screens

object NoOpStringConsumer : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
