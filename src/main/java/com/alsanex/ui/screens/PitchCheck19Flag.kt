/*
 * Zero-argument Boolean callback whose invoke always returns false.
 */
package com.alsanex.ui.screens

object PitchCheck19Flag : () -> Boolean {

    override fun invoke(): Boolean {
        return false
    }
}
