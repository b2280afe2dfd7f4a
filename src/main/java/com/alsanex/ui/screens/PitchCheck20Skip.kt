/*
 * Exposes a mutable Boolean state as a callback; each call reads the state's current value, so
 * later changes are seen.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

class PitchCheck20Skip(

        private val 跳过: MutableState<Boolean>

) : () -> Boolean {

        override fun invoke(): Boolean {
       return 跳过.value

        }

}
