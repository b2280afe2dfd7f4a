/*
 * Save handler that reads the edit form's seven text states, turns them into typed values with
 * fallbacks, and passes them to onSave in one call. Song name, book and section are trimmed, and
 * the time text goes through 计划提醒.规范时刻 first.
 */
package com.alsanex.ui.screens

import com.alsanex.计划提醒
import androidx.compose.runtime.MutableState

internal class PlanEditSave(
    private val onSave: (String, String, Int, Int, Int, String, String) -> Unit,
    private val songName: MutableState<String>,
    private val book: MutableState<String>,
    private val page: MutableState<String>,
    private val speed: MutableState<String>,
    private val repeat: MutableState<String>,
    private val time: MutableState<String>,
    private val section: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val name = songName.value.trim()
        val bk = book.value.trim()
        // A blank or non-numeric page gives 0, and a digit string too large for Int also parses to
        // null and gives 0.
        val pg = page.value.toIntOrNull() ?: 0
        val spd = speed.value.toIntOrNull() ?: 90
        // Blank or non-numeric speed falls back to 90 and repeat to 5; repeat is then clamped, so
        // "0" saves as 1 and "150" saves as 99.
        val rpt = (repeat.value.toIntOrNull() ?: 5).coerceIn(1, 99)
        onSave(name, bk, pg, spd, rpt, 计划提醒.规范时刻(time.value), section.value.trim())
    }
}
