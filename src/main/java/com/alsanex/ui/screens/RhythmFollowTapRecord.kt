/*
 * Appends a tap timestamp to the shared list only while followActive is true. It locks on the list
 * itself, so other code that synchronizes on the same list never sees a half-finished add.
 */
package com.alsanex.ui.screens

import j1.o3_2

/** 跟练进行中时记下按下的时刻（纳秒） */
internal suspend fun recordRhythmTap(followActive: o3_2<Boolean>, tapTimes: MutableList<Long>) {
    if (followActive.value) { val now = System.nanoTime()
        synchronized(tapTimes) { tapTimes.add(now) } }
}
