/*
 * Writes each received Int straight into the intValue of waited.
 */
package com.alsanex.ui.screens

class WaitedUpdater(private val waited: androidx.compose.runtime.MutableIntState) : (Int) -> Unit {
    override fun invoke(it: Int) { waited.intValue = it }
}
