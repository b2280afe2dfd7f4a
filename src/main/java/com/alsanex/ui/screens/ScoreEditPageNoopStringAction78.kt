/*
 * String callback object whose invoke does nothing with its argument.
 */
package com.alsanex.ui.screens

internal object ScoreEditPageNoopStringAction78 : (String) -> Unit {
    override fun invoke(it: String): Unit {
    }
}
