package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class InsertDefaultDurationAction(private val insertDur: MutableState<String>, private val insertRel: MutableState<String?>, private val prompt: MutableState<String>) : () -> Unit {
    override fun invoke() {
        `改谱编辑Screen$lambda$26`(insertDur, "1")
        // Reads insertDur after resetting it, so the prompt shows the reset value.
        `改谱编辑Screen$lambda$35`(prompt, "点谱上拍位：插在选中音" + `改谱编辑Screen$lambda$28`(insertRel) + "（" + `改谱编辑Screen$lambda$25`(insertDur) + " 拍）")
    }
}
