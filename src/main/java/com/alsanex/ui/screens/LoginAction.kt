/*
 * Clears the 要登录才能评价 state, then opens LoginActivity from the supplied context.
 */
package com.alsanex.ui.screens

import android.content.Context
import android.content.Intent

class LoginAction(private val ctx: Context, private val 要登录才能评价: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        要登录才能评价.value = false
        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context. Any exception
        // from the launch is caught, and the state stays cleared.
        try { ctx.startActivity(Intent(ctx, com.alsanex.LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } catch (e: Exception) {}
    }
}
