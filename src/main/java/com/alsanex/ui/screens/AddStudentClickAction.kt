/*
 * Handles the add-student click: checks the trimmed username and selected class, then runs the add
 * in a coroutine with the busy flag raised.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import com.alsanex.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * onClick（加入学生按钮）动作函数（闭包）
 */
internal class AddStudentClickAction(
    private val scope: CoroutineScope,
    private val studentUsername: MutableState<String>,
    private val detailClass: MutableState<班?>,
    private val addingStudent: MutableState<Boolean>,
    private val manager: UserManager,
    private val detailMessage: MutableState<String>,
    private val classStudents: MutableState<List<班学生>>,
) : () -> Unit {
    override fun invoke() {
        val username = readStudentUsername(studentUsername).trim()
        // A blank name or no selected class makes the click do nothing, leaving the busy flag
        // untouched.
        if (username.isEmpty() || selectedClass(detailClass) == null) return
        setAddingStudent(addingStudent,true)
        scope.launch {
            // 第一，把这个用户加为学生；第二 加入本班
            try {
                AddStudentToClassCoroutine(
                    manager, username, detailClass, detailMessage, classStudents
                ).run()
            } finally {
                // This is in finally so the flag clears even if the roster refresh after a
                // successful add throws or the coroutine is cancelled.
                setAddingStudent(addingStudent,false)
            }
        }
    }
}
