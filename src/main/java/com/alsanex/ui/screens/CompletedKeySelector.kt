/*
 * Key selector that yields a 计划项's 做完了 value as its comparison key.
 */
package com.alsanex.ui.screens

internal object CompletedKeySelector : (计划项) -> Comparable<*> {
	override fun invoke(it: 计划项): Comparable<*> {
		return it.做完了
	}
}
