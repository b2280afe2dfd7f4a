/*
 * A stateless, empty action usable wherever a () -> Unit is required.
 */
package com.alsanex.ui.screens

private object NoOpAction8 : () -> Unit { override fun invoke() {} }
