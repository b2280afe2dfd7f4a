package com.alsanex.ui.screens

private object CompletedKeySelector : (StudyPlanItem) -> Comparable<*> {
	override fun invoke(it: StudyPlanItem): Comparable<*> {
		// The key is the 做完了 value, so sorting groups items by it.
		return it.做完了
	}
}
