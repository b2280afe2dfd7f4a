/*
 * Shows a long toast with the save-failure prefix plus the error message.
 */
package com.alsanex.ui.screens

import android.content.Context
import android.widget.Toast

internal class SaveFailedAction(private val ctx:Context, private val message:String) :
    () -> Unit {
	override fun invoke() {
		Toast.makeText(ctx, "没保存上：" + message, Toast.LENGTH_LONG).show()
	}
}
