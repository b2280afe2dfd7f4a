/*
 * No-op action for any place that needs a () -> Unit callback.
 */
package com.alsanex.ui.screens

internal object EmptyPlanAction : () -> Unit {
	override fun invoke() {
	}
}
