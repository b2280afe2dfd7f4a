/*
 * When invoked, sets the 要登录才能评价 state to false.
 */
package com.alsanex.ui.screens

class DismissLoginAction(private val 要登录才能评价: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit {
    override fun invoke() { 要登录才能评价.value = false }
}
