/*
 * Provides a callback that accepts a Boolean and does nothing with it.
 */
package com.alsanex.ui.screens

private object BooleanNoOp : (Boolean) -> Unit { override fun invoke(it: Boolean) {} }
