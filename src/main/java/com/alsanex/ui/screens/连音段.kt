/*
 * Defines an immutable three-integer record with value-based equality and copying.
 */
package com.alsanex.ui.screens

/**
 * The constructor enforces no ordering between 起 and 止.
 */
data class 连音段(val 起: Int, val 止: Int, val 类: Int)
