/*
 * Immutable pair of a 名字 string and an integer bpm.
 */
package com.alsanex.ui.screens

internal data class 示范曲(val 名字: String, val bpm: Int)
