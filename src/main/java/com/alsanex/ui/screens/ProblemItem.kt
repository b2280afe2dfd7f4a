/*
 * Describes one item; beat defaults to 1 and cents stays null unless supplied.
 */
package com.alsanex.ui.screens

data class ProblemItem(val beat: Float = 1f, val kind: String = "", val expect: String = "",
                       val got: String = "", val cents: Double? = null)
