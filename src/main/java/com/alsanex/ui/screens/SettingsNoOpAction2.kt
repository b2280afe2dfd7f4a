/*
 * Callback that does nothing when invoked; it is a stateless singleton.
 */
package com.alsanex.ui.screens

/** 空回调。 */
internal object SettingsNoOpAction2 : () -> Unit {
    override fun invoke() {}
}
