/*
 * Int callback whose invoke ignores its argument and does nothing at all.
 */
package com.alsanex.ui.screens

internal object ScoreEditPageNoopIntAction77 : (Int) -> Unit {
    override fun invoke(it: Int): Unit {
    }
}
