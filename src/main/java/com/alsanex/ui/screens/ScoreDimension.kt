/*
 * Holds one scored dimension with its score, maxScore and advice; 不评 and 不计分 default to false.
 */
package com.alsanex.ui.screens

data class ScoreDimension(val icon: String, val name: String, val score: Int, val maxScore: Int,
                          val advice: String, val 不评: Boolean = false, val 不计分: Boolean = false,
                          val 明细: List<String> = emptyList())
