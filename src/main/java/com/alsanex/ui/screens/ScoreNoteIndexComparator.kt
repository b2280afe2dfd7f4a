/*
 * Orders 改谱音 values ascending by comparing their 序 fields.
 */
package com.alsanex.ui.screens

import java.util.Comparator

internal class ScoreNoteIndexComparator : Comparator<改谱音> {
    override fun compare(o1: 改谱音, o2: 改谱音): Int {
        return o1.序.compareTo(o2.序)
    }
}
