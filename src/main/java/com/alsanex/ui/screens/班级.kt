/*
 * Immutable value holding an id, 名字, 邀请码 and integer 人数.
 */
package com.alsanex.ui.screens

internal data class 班级(val id: String, val 名字: String, val 邀请码: String, val 人数: Int)
