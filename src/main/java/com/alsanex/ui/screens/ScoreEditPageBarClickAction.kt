/*
 * Click callback that passes the captured bar's 号 to onSelect.
 */
package com.alsanex.ui.screens

internal class ScoreEditPageBarClickAction(
    private val onSelect: (Int) -> Unit,
    private val bar: 改谱小节,
) : () -> Unit {
    override fun invoke() {
        onSelect(bar.号)
    }
}
