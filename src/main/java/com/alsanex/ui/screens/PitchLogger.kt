/*
 * Logs each probe string at info level under tag 序列练习.
 */
package com.alsanex.ui.screens

import android.util.Log

private object PitchLogger : (String) -> Unit {
    override fun invoke(r: String) {
        Log.i("序列练习", "探针: $r")
    }
}
