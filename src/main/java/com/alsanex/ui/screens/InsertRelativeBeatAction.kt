/*
 * Records where the next note goes relative to the selected one, and repeats that choice in the
 * prompt.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class InsertRelativeBeatAction(private val relative: String, private val insertRel: MutableState<String?>, private val prompt: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        insertRel.value = relative
        prompt.value = "点谱上拍位：插在选中音" + relative
    }
}
