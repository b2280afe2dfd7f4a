package com.alsanex.ui.screens

/**
 * Every field defaults to empty, so callers set only what applies.
 */
private data class ArchiveResult(
    val text: String? = null,
    val error: String? = null,
    val loginExpired: Boolean = false,
)
