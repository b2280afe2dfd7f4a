/*
 * Formats a double with three decimals using the default locale, e.g. 1.23456 becomes "1.235".
 */
package com.alsanex.ui.screens

internal object RhythmDoubleToText : (Double) -> CharSequence {
    override fun invoke(value: Double): CharSequence {
        return "%.3f".format(value)
    }
}
