/*
 * Sort key selector that returns the negated plan id, so an ascending sort on it lists larger ids
 * first.
 */
package com.alsanex.ui.screens

internal object StudyPlanIdComparator : (计划项) -> Comparable<*> {
    override fun invoke(it: 计划项): Comparable<*> = -it.id
}
