/*
 * Callable that ends the adding-student state by setting addingStudent to false.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

private class ResetAddingStudentAction(
    private val addingStudent: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        addingStudent.value = false
    }
}
