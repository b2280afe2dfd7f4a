/*
 * A callback that does nothing, for slots needing a no-argument action.
 */
package com.alsanex.ui.screens

private object NoOpAction4 : () -> Unit { override fun invoke() {} }
