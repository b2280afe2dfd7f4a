/*
 * Singleton String callback whose empty invoke discards every string passed in.
 */
package com.alsanex.ui.screens

internal object ScoreEditPageNoopStringAction43 : (String) -> Unit {
    override fun invoke(it: String): Unit {
    }
}
