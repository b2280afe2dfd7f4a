/*
 * Loads the class list and song library for the assignment page, raising the loading flag and
 * clearing any old error first.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState
import com.alsanex.UserManager

/**
 * 布置作业页面加载班级与曲库的协程体（闭包）
 */
internal class LoadAssignmentDataCoroutine(
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val manager: UserManager,
    private val classes: MutableState<List<班>>,
    private val songs: MutableState<List<示范曲>>,
) {
    suspend fun run() {
        setLoading(loading, true)
        setError(error, null)
        // Both fetches run in sequence in one block, so if either fails, neither list is updated.
        runCatching {
            val classList = 拉班级(manager)
            val songList = 拉曲库(manager)
            Pair(classList, songList)
        }.onSuccess { (classList, songList) ->
            setClasses(classes, classList)
            setSongs(songs, songList)
        }.onFailure {
            setError(error, it.message)
        }
        setLoading(loading, false)
    }
}
