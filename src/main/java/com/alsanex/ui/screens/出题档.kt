/*
 * Pairs a 档 string with a list of midi integers as one immutable value.
 */
package com.alsanex.ui.screens

data class 出题档(val 档: String, val midi: List<Int>)
