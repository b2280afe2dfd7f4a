/*
 * No-op handler that accepts a 计划项 and an optional ScoreItem and discards both.
 */
package com.alsanex.ui.screens

internal object IgnoreItemsAction : (计划项, ScoreItem?) -> Unit {
	override fun invoke(plan: 计划项, item: ScoreItem?) {
	}
}
