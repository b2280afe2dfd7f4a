/*
 * Keeps the 学到高 state as a running maximum: 5 then 3 leaves 5.
 */
package com.alsanex.ui.screens

class MaxLearnedSetter(private val 学到高: androidx.compose.runtime.MutableState<Int>) : (Int) -> Unit {
    override fun invoke(it: Int) { if (it > 学到高.value) 学到高.value = it }
}
