/*
 * Loads each picked Uri's bytes wholly into memory and wraps them, with file name and title, as
 * one 上传件, keeping the input order.
 */
package com.alsanex.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.ByteArrayOutputStream
import kotlin.math.max

// 读取所选文件，生成待上传的条目；打不开或读取出错的文件跳过
internal class ReadUploadFilesTask(
    private val uris: List<Uri>,
    private val context: Context,
    private val unifiedTitle: MutableState<String>,
) {
    /**
     * A blank unified title falls back to the name before its first dot, e.g. "song.v2.png" gives
     * "song"; the buffer starts at max(8192, available()).
     */
    suspend fun invokeSuspend(): List<上传件> = buildList { for (uri in uris) { val item = try { val name = 取文件名(context,uri); val bytes = context.contentResolver.openInputStream(uri)?.use { s -> val b = ByteArrayOutputStream(max(8192,s.available())); s.copyTo(b,8192); b.toByteArray() }; if (bytes != null) 上传件(name, 收到(name,bytes), unifiedTitle.value.trim().ifEmpty { name.substringBefore('.') }) else null } catch (e: Exception) { null }; if (item != null) add(item) } }
}
