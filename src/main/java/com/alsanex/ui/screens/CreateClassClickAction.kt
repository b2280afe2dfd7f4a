/*
 * Click handler that trims the typed class name, turns the creating flag off and launches
 * createClass on the given scope, so the click returns without waiting for the request or the
 * reload.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.alsanex.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CreateClassClickAction(
    private val scope: CoroutineScope,
    private val newClassName: MutableState<String>,
    private val creating: MutableState<Boolean>,
    private val manager: UserManager,
    private val classes: MutableState<List<班>>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val name = newClassName.value.trim()
        // A blank or whitespace-only name does nothing: the creating flag stays on and no request
        // is made.
        if (name.isEmpty()) return
        creating.value = false
        scope.launch {
            createClass(
                manager = manager,
                name = name,
                classes = classes,
                context = context,
            )
        }
    }
}
