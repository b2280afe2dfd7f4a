/*
 * Singleton logger that writes each message at info level under a fixed tag, with a fixed prefix.
 */
package com.alsanex.ui.screens

import android.util.Log

object ProbeLogger : (String) -> Unit {
    override fun invoke(msg: String) {
        Log.i("音基认音级", "探针: $msg")
    }
}
