/*
 * Shows a long toast with the delete-failure prefix followed by the given message.
 */
package com.alsanex.ui.screens

import android.content.Context
import android.widget.Toast

internal class DeleteErrorAction(private val ctx:Context, private val message:String) : () -> Unit {
	override fun invoke() {
		Toast.makeText(ctx, "删除失败：" + message, Toast.LENGTH_LONG).show()
	}
}
