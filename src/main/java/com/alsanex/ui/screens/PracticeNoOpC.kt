/*
 * Provides a callback with no parameters that does nothing when called.
 */
package com.alsanex.ui.screens

private object PracticeNoOpC : () -> Unit { override fun invoke() {} }
