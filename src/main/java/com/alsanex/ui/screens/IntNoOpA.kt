/*
 * Provides a callback that accepts an Int and does nothing with it.
 */
package com.alsanex.ui.screens

private object IntNoOpA : (Int) -> Unit { override fun invoke(it: Int) {} }
