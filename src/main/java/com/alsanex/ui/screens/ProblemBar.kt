/*
 * Holds one bar's index and issue, plus an optional 种类 and 事项 list.
 */
package com.alsanex.ui.screens

data class ProblemBar(val barIndex: Int, val issue: String, val 种类: String = "",
                      val 事项: List<ProblemItem> = emptyList())
