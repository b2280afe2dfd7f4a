/*
 * Singleton string callback that ignores its input, for text handlers that must be supplied.
 */
package com.alsanex.ui.screens

/** 文字回调：不处理 */
internal object RhythmNoOpText : (String) -> Unit {
    override fun invoke(it: String) {}
}
