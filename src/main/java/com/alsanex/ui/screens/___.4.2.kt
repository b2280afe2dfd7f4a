package com.alsanex.ui.screens

/**
 * Equality covers both the note and the 找音 flag together.
 */
private data class 认谱题(val 音: 认谱音, val 找音: Boolean)
