/*
 * Callback object that takes an Int and does nothing with it.
 */
package com.alsanex.ui.screens

object PitchCheck16 : (Int) -> Unit {

    override fun invoke(value: Int) {
        return
    }
}
