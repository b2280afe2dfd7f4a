/*
 * Lists the recordings kept as JSON objects under "items" in the "待评价" shared preferences, and
 * lets the user play, delete or submit each one for scoring. 待评价列表 parses that array; 删一条 deletes
 * an entry's audio file and rewrites the array without it; 待评价数 counts the entries whose file
 * still exists. The screen keeps its own copy of the list in state and reloads it after each
 * delete or successful scoring. Scoring calls EngineClient.提交 and then 等到结果. On a result, it
 * passes the result to 本次结果.装进, removes the entry and calls onOpenReport.
 */
package com.alsanex.ui.screens

import android.content.Context
import com.alsanex.ui.screens.本次结果.INSTANCE as 本次结果
import android.media.MediaPlayer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ui.theme.Primary
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeCardHover
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary
import com.alsanex.ui.theme.Warning
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 「待评价」收纳箱：练完没来得及评价的录音，可以在这儿播放、删除或提交评价 */
@Composable
fun 待评价Screen(onBack: () -> Unit, onOpenReport: () -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the "时间" of the entry being scored, or null when idle. It disables every score button
    // and picks which card shows the in-progress label.
    var scoringTime by remember { mutableStateOf<Long?>(null) }
    var tip by remember { mutableStateOf("") }
    // Read once and kept by remember. It changes only where the code reassigns it after a delete
    // or a finished scoring, so entries stored elsewhere while this screen is open don't appear.
    var list by remember { mutableStateOf(待评价列表(context)) }
    val df = remember { SimpleDateFormat("MM-dd HH:mm", Locale.CHINA) }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(16.dp, 20.dp, 16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("‹", color = ThemeTextPrimary, fontSize = 26.sp, modifier = Modifier.clickable { onBack() })
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text("待评价", color = ThemeTextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text("练完没来得及评价的录音，都在这儿（最多 20 条）", color = ThemeTextSecondary, fontSize = 12.sp)
            }
        }
        // tip is cleared only when a new scoring starts, so a playback or submit message stays on
        // screen until then.
        if (tip.isNotEmpty()) Text(tip, color = Warning, fontSize = 12.5.sp, modifier = Modifier.padding(16.dp, 6.dp))

        if (list.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("没有待评价的录音", color = ThemeTextHint, fontSize = 14.sp)
            }
        } else {
            LazyColumn(
                Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                items(list) { it ->
                    val 曲名 = it.optString("曲名", "（未命名）")
                    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(ThemeCard).padding(16.dp)) {
                        Text(曲名, color = ThemeTextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(4.dp))
                        // If an entry has no "时间", the card shows the current time instead.
                        val time = df.format(Date(it.optLong("时间", System.currentTimeMillis())))
                        // The shown range is inclusive: 段起 5 with 段长 4 gives 5–8. Missing values
                        // default to 1 and 4, which gives 1–4.
                        val 段起 = it.optInt("段起", 1); val 段长 = it.optInt("段长", 4)
                        Text("第 ${段起}–${段起 + 段长 - 1} 小节 ｜ $time", color = ThemeTextSecondary, fontSize = 12.5.sp)
                        Spacer(Modifier.height(10.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            Box(Modifier.clip(RoundedCornerShape(14.dp)).background(ThemeCardHover)
                                .clickable {
                                    val mp = MediaPlayer()
                                    try {
                                        // Each tap builds a new player, so taps can overlap. The
                                        // player releases itself when playback completes; if the
                                        // recording cannot be opened, it is released and a tip shows.
                                        mp.setDataSource(it.optString("file")); mp.prepare(); mp.start(); mp.setOnCompletionListener { p -> p.release() }
                                    } catch (e: Exception) {
                                        mp.release(); tip = "录音文件打不开，可能已被删除"
                                    }
                                }
                                .padding(16.dp, 8.dp)) {
                                Text("播放", color = ThemeTextPrimary, fontSize = 13.sp)
                            }
                            // Removes the file and every stored entry with the same file path,
                            // then reloads state so the card disappears.
                            Box(Modifier.clip(RoundedCornerShape(14.dp)).background(ThemeCardHover)
                                .clickable { 删一条(context, it); list = 待评价列表(context) }
                                .padding(16.dp, 8.dp)) {
                                Text("删除", color = Warning, fontSize = 13.sp)
                            }
                            Spacer(Modifier.weight(1f))
                            // Only entries with a non-empty "scoreFile" get a score button; the
                            // rest show a hint instead.
                            val hasScore = it.optString("scoreFile").isNotEmpty()
                            if (hasScore) {
                                // Cards are matched by "时间", so two entries with the same time
                                // would both show as in progress.
                                val scoring = scoringTime == it.optLong("时间")
                                Box(Modifier.clip(RoundedCornerShape(14.dp)).background(if (scoring) ThemeCardHover else Primary)
                                    .clickable(enabled = scoringTime == null) {
                                        // This scope belongs to the composition, so leaving the
                                        // screen cancels the submit or the wait.
                                        scope.launch {
                                            scoringTime = it.optLong("时间"); tip = ""
                                            val f = File(it.optString("file"))
                                            val sc = it.optString("scoreFile")
                                            val bpm = it.optInt("bpm", 90)
                                            val inst = it.optString("乐器", "")
                                            val 段起 = it.optInt("段起", 1); val 段长 = it.optInt("段长", 4)
                                            val 声部 = it.optInt("声部", 1)
                                            // The end measure uses the same inclusive sum as the
                                            // card, 段起 + 段长 - 1. bpm falls back to 90 and 声部 to 1
                                            // when absent.
                                            val jid = EngineClient.提交(context, f, sc, bpm, inst, 段起, 段起 + 段长 - 1, null, 声部, null, null)
                                            // A null job id means nothing was submitted. Clearing
                                            // scoringTime re-enables the buttons, and the
                                            // recording stays.
                                            if (jid == null) { tip = "提交失败（检查登录/网络）"; scoringTime = null; return@launch }
                                            val result = EngineClient.等到结果(context, jid, 300) {}
                                            // A null result leaves the entry and its file in place
                                            // so the user can try again.
                                            if (result != null) {
                                                本次结果.装进(result, it.optString("曲名", ""))
                                                // The entry and its file are removed only after a
                                                // result arrives, and before the report opens.
                                                删一条(context, it)
                                                list = 待评价列表(context)
                                                onOpenReport()
                                            } else { tip = "这次没等到结果，录音还留着" }
                                            // Reached on both the result and no-result paths. The
                                            // early return above clears scoringTime itself.
                                            scoringTime = null
                                        }
                                    }
                                    .padding(16.dp, 8.dp)) {
                                    Text(if (scoring) "评价中…" else "现在评价", color = if (scoring) ThemeTextHint else Color.White, fontSize = 13.sp)
                                }
                            } else {
                                Text("这条缺谱面信息，建议重录", color = ThemeTextHint, fontSize = 11.5.sp,
                                    modifier = Modifier.align(Alignment.CenterVertically))
                            }
                        }
                    }
                }
            }
        }
    }
}

/** 删掉录音文件，并把这一条从待评价列表里移除 */
private fun 删一条(ctx: Context, o: JSONObject) {
    // A missing file or a failed delete is ignored, so the stored entry is still removed below.
    try {
        File(o.optString("file")).delete()
    } catch (e: Exception) {
    }
    val sp = ctx.getSharedPreferences("待评价", Context.MODE_PRIVATE)
    // Stored text that fails to parse is treated as an empty array, so the write below then stores
    // an empty array.
    val arr = try {
        JSONArray(sp.getString("items", "[]"))
    } catch (e: Exception) {
        JSONArray()
    }
    val keep = JSONArray()
    for (i in 0 until arr.length()) {
        val x = arr.optJSONObject(i)
        // Elements that are not objects are dropped. Matching is by "file" path, so every entry
        // with that path is removed.
        if (x != null && x.optString("file") != o.optString("file")) keep.put(x)
    }
    // apply() updates the in-memory preferences at once, so the caller's immediate reload already
    // sees the shorter list.
    sp.edit().putString("items", keep.toString()).apply()
}

/**
 * Returns every parsed entry, including those whose file is gone; only 待评价数 checks that the file
 * exists.
 */
fun 待评价列表(ctx: Context): List<JSONObject> {
    val sp = ctx.getSharedPreferences("待评价", Context.MODE_PRIVATE)
    val arr = try {
        JSONArray(sp.getString("items", "[]"))
    } catch (e: Exception) {
        JSONArray()
    }
    // Skips elements that are not JSON objects, then reverses the stored order so the last stored
    // entry is listed first.
    return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.reversed()
}

/** 录音文件还在的待评价条数 */
fun 待评价数(ctx: Context): Int = 待评价列表(ctx).count { File(it.optString("file")).exists() }
