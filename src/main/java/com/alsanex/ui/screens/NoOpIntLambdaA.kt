/*
 * Holds a private lambda that takes an Int, ignores it and returns Unit.
 */
package com.alsanex.ui.screens

private val noOpIntLambdaA: (Int) -> Unit = {}
