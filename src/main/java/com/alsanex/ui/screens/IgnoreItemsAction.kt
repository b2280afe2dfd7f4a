package com.alsanex.ui.screens

/**
 * No-op that discards both the plan and the possibly null score item.
 */
private object IgnoreItemsAction : (StudyPlanItem, ScoreItem?) -> Unit {
	override fun invoke(plan: StudyPlanItem, item: ScoreItem?) {
	}
}
