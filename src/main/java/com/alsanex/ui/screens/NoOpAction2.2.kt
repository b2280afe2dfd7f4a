/*
 * A stateless () -> Unit whose invocation does nothing.
 */
package com.alsanex.ui.screens

private object NoOpAction : () -> Unit {
    override fun invoke() {}
}
