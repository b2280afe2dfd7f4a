/*
 * Immutable value of three Ints; ScoreEditPageBarItem compares only 声部 and 小节 with a bar.
 */
package com.alsanex.ui.screens

/** 改谱选中：声部、小节编号与音 */
public data class 改谱选中(
    val 声部: Int,
    val 小节: Int,
    val 音: Int,
) {
    override fun toString(): String = "改谱选中(声部=${声部}, 小节=${小节}, 音=${音})"
}
