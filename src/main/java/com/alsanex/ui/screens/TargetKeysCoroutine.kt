package com.alsanex.ui.screens

import kotlinx.coroutines.CoroutineScope

/** 把当前的目标键集合交给回调 */
private fun targetKeysCoroutine(
    on目标键: (Set<String>) -> Unit,
    目标们: Set<String>
): suspend CoroutineScope.() -> Unit = {
    on目标键(目标们)
}
