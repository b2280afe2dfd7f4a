/*
 * An immutable record whose string id is parsed to an integer when submitting.
 */
package com.alsanex.ui.screens

internal data class 班(
    val id: String,
    val 名字: String,
    val 邀请码: String,
    val 人数: Int
)
