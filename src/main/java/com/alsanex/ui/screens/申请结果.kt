/*
 * Every field has a default, so 申请结果() has null 快照 and 错, 登录过期 false.
 */
package com.alsanex.ui.screens

internal data class 申请结果(
    val 快照: 改谱快照? = null,
    val 错: String? = null,
    val 登录过期: Boolean = false,
)
