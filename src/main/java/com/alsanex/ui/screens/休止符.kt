/*
 * Immutable value pairing two Float fields, 拍 and 时值, with data-class equality and copy.
 */
package com.alsanex.ui.screens

data class 休止符(val 拍: Float, val 时值: Float)
