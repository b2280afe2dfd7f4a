/*
 * Orders 改谱小节 values ascending by comparing their 号 fields.
 */
package com.alsanex.ui.screens

import java.util.Comparator

internal class ChartBarNumberComparator : Comparator<改谱小节> {
    override fun compare(o1: 改谱小节, o2: 改谱小节): Int {
        return o1.号.compareTo(o2.号)
    }
}
