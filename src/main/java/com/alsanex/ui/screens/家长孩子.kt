/*
 * Child linked to a parent, with its server id and display name.
 */
package com.alsanex.ui.screens

data class 家长孩子(
    val id: Int,
    val 名: String
)
