/*
 * Deferred action that shows a long toast confirming one recorded pass and this score. It reads an
 * optional progress text from the JSON data it holds.
 */
package com.alsanex.ui.screens

import android.content.Context
import android.widget.Toast
import org.json.JSONObject

internal class PlanRecordSuccessToast(
    private val data: JSONObject,
    private val context: Context,
    private val score: Int
) : () -> Unit {
    override fun invoke() {
        val progress = data.optString("progress", "")
        // A missing or empty "progress" adds nothing; e.g. progress "3/5" appears as （3/5） in
        // full-width parentheses after the count.
        val p1 = if (progress.isNotEmpty()) "\uff08" + progress + "\uff09" else ""
        Toast.makeText(
            context,
            "已记 1 遍" + p1 + " —— 这次 " + score + " 分",
            Toast.LENGTH_LONG
        ).show()
    }
}
