/*
 * Text-change handler that copies the section input into its state unchanged; trimming is left to
 * PlanEditSave when saving.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

internal class PlanEditSectionFilter(private val section: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        section.value = it
    }
}
