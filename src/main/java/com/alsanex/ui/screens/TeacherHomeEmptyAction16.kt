/*
 * A shared callback object whose invocation does nothing and returns Unit.
 */
package com.alsanex.ui.screens

private object TeacherHomeEmptyAction16 : () -> Unit {
    override fun invoke() = Unit
}
