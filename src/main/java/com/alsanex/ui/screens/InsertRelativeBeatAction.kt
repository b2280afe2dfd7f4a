package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class InsertRelativeBeatAction(private val relative: String, private val insertRel: MutableState<String?>, private val prompt: MutableState<String>) : () -> Unit {
    override fun invoke() {
        `改谱编辑Screen$lambda$29`(insertRel, relative)
        // The prompt uses the argument directly, matching the value just stored.
        `改谱编辑Screen$lambda$35`(prompt, "点谱上拍位：插在选中音" + relative)
    }
}
