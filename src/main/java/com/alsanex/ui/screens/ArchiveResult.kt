/*
 * Holds a nullable text, a nullable error message and a login-required flag.
 */
package com.alsanex.ui.screens

internal data class 存档结果(
    val 文本: String? = null,
    val 错: String? = null,
    val 需登录: Boolean = false,
)
