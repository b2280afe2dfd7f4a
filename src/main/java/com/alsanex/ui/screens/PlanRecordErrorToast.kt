/*
 * Deferred action that shows a long toast saying the repetition was not recorded, with the given
 * message appended after the fixed prefix.
 */
package com.alsanex.ui.screens

import android.content.Context
import android.widget.Toast

internal class PlanRecordErrorToast(
    private val context: Context,
    private val message: String
) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, "遍数没记上：" + message, Toast.LENGTH_LONG).show()
    }
}
