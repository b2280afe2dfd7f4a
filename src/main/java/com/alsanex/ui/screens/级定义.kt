package com.alsanex.ui.screens

/**
 * One of the book's four levels: its key, the book's name for it and the Chinese label.
 */
internal data class 级定义(val 键: String, val 书名: String, val 中文: String)
