package com.alsanex.ui.screens

/**
 * Private to this file, so only this file can construct it.
 */
private data class 级定义(val 键: String, val 书名: String, val 中文: String)
