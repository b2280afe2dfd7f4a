/*
 * Builds a JSON body with the user's token and the class name and sends it to the create-class
 * path through 教师请求; on success the class list is replaced by a fresh 拉班级 result, and on failure a
 * long toast shows the error message.
 */
package com.alsanex.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.alsanex.UserManager
import org.json.JSONObject

internal suspend fun createClass(
    manager: UserManager,
    name: String,
    classes: MutableState<List<班>>,
    context: Context,
) {
    runCatching {
        val b = JSONObject().apply {
            put("token", manager.token)
            put("name", name)
        }
        教师请求(manager, "/api/teacher/class/create", b)
    }.onSuccess {
        classes.value = 拉班级(manager)
    }.onFailure { e ->
        Toast.makeText(context, "建班失败：${e.message}", Toast.LENGTH_LONG).show()
    }
}
