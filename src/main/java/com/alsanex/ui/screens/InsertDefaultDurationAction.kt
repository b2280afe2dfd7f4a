/*
 * Resets the insert duration to one beat and shows a prompt that combines the stored relative
 * position with that duration.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class InsertDefaultDurationAction(private val insertDur: MutableState<String?>, private val insertRel: MutableState<String?>, private val prompt: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        insertDur.value = "1"
        prompt.value = "点谱上拍位：插在选中音" + insertRel.value + "（" + insertDur.value + " 拍）"
    }
}
