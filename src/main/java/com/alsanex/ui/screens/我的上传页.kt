/*
 * Shows the current user's uploaded files, each with a state and an optional note fetched from a
 * server. On first composition, and on each press of the refresh button, loadData launches a
 * coroutine that calls the upload-status endpoint on the IO dispatcher. It parses a JSON array
 * into triples and writes them into remembered Compose state. The status line and the lazy list
 * both read that state, so they redraw when a load finishes. A failed load keeps the items already
 * shown.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.UserManager
import com.alsanex.ui.theme.ThemeBg
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun 我的上传页(onBack: () -> Unit) {
    val ctx: Context = LocalContext.current
    val um = UserManager.getInstance(ctx)
    // Each Triple holds file name, state text and note, in the order the list item destructures
    // them below.
    var items by remember { mutableStateOf(listOf<Triple<String, String, String>>()) }
    var loadStatus by remember { mutableStateOf("加载中…") }
    val scope = rememberCoroutineScope()

    // Fetches the upload status list; a failure is reported in the status line.
    fun loadData() {
        scope.launch {
            loadStatus = "加载中…"
            // The network call and parsing run off the main thread, and the state writes after
            // withContext run back in the composition's scope.
            val result = withContext(Dispatchers.IO) {
                // Any exception (network, HTTP error or bad JSON) is caught here and reported as a
                // failed load, distinct from having no uploads.
                runCatching {
                    // The host comes from UserManager under the key "scores_url", with the literal
                    // as fallback, and the token is appended to the query string unencoded.
                    val conn = URL(um.getHostUrl("scores_url", "https://scores.example") + "/engine2/api/upload/status?token=" + um.getToken())
                        .openConnection() as HttpURLConnection
                    val body = try {
                        conn.inputStream.bufferedReader().use { it.readText() }
                    } finally {
                        conn.disconnect()
                    }
                    // A missing key, or a value that is not an array, gives an empty list, which
                    // counts as success and shows the no-uploads message rather than the failure
                    // message.
                    val arr = JSONObject(body).optJSONArray("件们") ?: return@runCatching emptyList()
                    (0 until arr.length()).map { j ->
                        val o = arr.getJSONObject(j)
                        // optString returns an empty string for an absent field, so a missing note
                        // is hidden by the isNotBlank check below.
                        Triple(o.optString("件"), o.optString("状态"), o.optString("说明"))
                    }
                }
            }
            // On failure the previous list stays in place, so a failed refresh does not clear what
            // was shown.
            items = result.getOrDefault(items)
            loadStatus = result.fold(
                { if (it.isEmpty()) "还没有你上传的谱。" else "共 ${it.size} 件" },
                { "加载失败，请点刷新重试。" }
            )
        }
    }

    // Keyed on Unit, so the initial load runs once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        loadData()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("我的上传", color = ThemeTextPrimary, fontSize = 18.sp) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Text("返回", color = ThemeTextPrimary) }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = ThemeBg)
            )
        },
        containerColor = ThemeBg
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().padding(horizontal = 16.dp)) {
            Text(
                text = loadStatus,
                modifier = Modifier.padding(vertical = 8.dp),
                color = ThemeTextSecondary,
                fontSize = 13.sp
            )
            // Each press launches a separate coroutine without cancelling an earlier one, so the
            // load that finishes last sets the list.
            Button(onClick = {
                loadData()
            }) { Text("刷新", color = ThemeTextSecondary) }

            LazyColumn(Modifier.fillMaxSize()) {
                items(items) { (file, stateStr, note) ->
                    val label = file.removePrefix("已退回_").removePrefix("已入库_").substringAfter("__")
                    Column(
                        Modifier.fillMaxWidth()
                            .padding(vertical = 6.dp)
                            .background(ThemeCard, RoundedCornerShape(14.dp))
                            .padding(14.dp)
                    ) {
                        Text(label, color = ThemeTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text(stateStr, color = ThemeTextSecondary, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
                        if (note.isNotBlank()) {
                            Text("老师备注：$note", color = ThemeTextSecondary, fontSize = 13.sp)
                        }
                    }
                }
            }
        }
    }
}
