/*
 * Keeps the student's chosen instrument and the instrument catalogue, each with a local copy and a
 * server copy. 拉清单 downloads the catalogue and parses each entry into 乐器项. Any failure or empty
 * result falls back to 兜底清单, filled in by 按名补, and 上次来自服务器 records which source won. The chosen
 * name lives in SharedPreferences under prefsName/prefKey through 存, 读, 清 and 选过. 推 posts it to
 * /api/user/instrument on a background thread, and 拉 reads it back. 同步 combines 拉, 读, 存 and 推, so
 * the local choice wins whenever both sides have one.
 */
package com.alsanex.ui.screens

import android.content.Context
import android.util.Log
import com.alsanex.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

// ── 「全部乐器」: 本地清单 + 网上拉取 ──
// 本地兜底清单永远能用；网上拉 /engine2/api/audio/v2_instruments 成功就用网上的档案（含出题音区），
// 失败（服务器挂/没网）就默默用本地的。
object 学生乐器 {
    // 本次拉「全部乐器」时，清单有没有成功从网上拿到（没拿到＝仍是 false）
    var 上次来自服务器 = false
        /**
         * The private setter leaves 拉清单 as the only writer; read the flag after 拉清单 returns,
         * because it is false for the whole of a fetch.
         */
        private set

    // 本地兜底清单：网上拉取失败时用它顶上
    val 兜底清单: List<乐器项> = listOf(
        乐器项("钢琴", "fixed", true, "A0~C8", ""),
        乐器项("电子琴", "fixed", true, "A0~C8", "固定音高同钢琴"),
        乐器项("木琴", "fixed", true, "C4~C7", "含马林巴"),
        乐器项("古筝", "fixed", true, "G1~C6", ""),
        乐器项("琵琶", "fixed", true, "E2~E6", ""),
        乐器项("吉他", "fixed", true, "E2~E6", ""),
        乐器项("尤克里里", "fixed", true, "C4~E6", ""),
        乐器项("小提琴", "continuous", false, "G3~C7", "", 0, listOf(
            出题档("四弦", listOf(55, 57, 59, 60)),
            出题档("三弦", listOf(62, 64, 65, 67)),
            出题档("二弦", listOf(69, 71, 72, 74)),
            出题档("一弦", listOf(76, 77, 79, 81)))),
        乐器项("中提琴", "continuous", false, "C3~E6", "", 0, listOf(
            出题档("四弦", listOf(48, 50, 52, 53)),
            出题档("三弦", listOf(55, 57, 59, 60)),
            出题档("二弦", listOf(62, 64, 65, 67)),
            出题档("一弦", listOf(69, 71, 72, 74)))),
        乐器项("大提琴", "continuous", false, "C2~E5", "", 0, listOf(
            出题档("四弦", listOf(36, 38, 40, 41)),
            出题档("三弦", listOf(43, 45, 47, 48)),
            出题档("二弦", listOf(50, 52, 53, 55)),
            出题档("一弦", listOf(57, 59, 60, 62)))),
        // 低音提琴：E/A/D/G 四根弦各自的出题音区，移调 -12
        乐器项("低音提琴", "continuous", false, "E1~G4", "", -12, listOf(
            出题档("E 弦", listOf(28, 30, 31, 33)),
            出题档("A 弦", listOf(33, 35, 36, 38)),
            出题档("D 弦", listOf(38, 40, 41, 43)),
            出题档("G 弦", listOf(43, 45, 47, 48)))),
        乐器项("二胡", "continuous", false, "D3~E6", "", 0, listOf(
            出题档("D 弦", listOf(62, 64, 66, 67)),
            出题档("A 弦", listOf(69, 71, 73, 74))
        )),
        乐器项("板胡", "continuous", false, "A3~A6", ""),
        乐器项("马头琴", "continuous", false, "G2~C6", ""),
        乐器项("长笛", "continuous", false, "C4~C7", ""),
        乐器项("竹笛", "continuous", false, "C4~C7", ""),
        乐器项("竖笛", "continuous", false, "C4~C7", "八孔竖笛"),
        乐器项("哨笛", "continuous", false, "D4~C7", "锡笛"),
        乐器项("箫", "continuous", false, "A3~E6", ""),
        乐器项("陶笛", "continuous", false, "C4~A6", ""),
        乐器项("单簧管", "continuous", false, "D3~A6", "黑管", -2, emptyList()),
        乐器项("萨克斯", "continuous", false, "C#3~G6", "", null, emptyList()),
        乐器项("双簧管", "continuous", false, "A#3~G6", ""),
        乐器项("大管", "continuous", false, "A#1~D5", "巴松"),
        乐器项("唢呐", "continuous", false, "A#3~G6", ""),
        乐器项("小号", "brass", false, "F#3~C6", "", -2, emptyList()),
        乐器项("圆号", "brass", false, "F2~F5", "法国号", -7, emptyList()),
        乐器项("长号", "brass", false, "E2~C5", ""),
        乐器项("大号", "brass", false, "E1~A#3", ""),
        乐器项("次中音号", "brass", false, "E2~D#5", "", null, emptyList()),
        乐器项("口风琴", "continuous", false, "C4~C7", ""),
        乐器项("口琴", "continuous", false, "C4~C7", ""),
        乐器项("笙", "continuous", false, "G3~G6", ""),
        乐器项("手风琴", "continuous", true, "F2~C7", ""),
        乐器项("人声", "continuous", false, "C3~C6", "演唱/视唱")
    )

    // 拉：问云端这个账号记着的乐器。
    // 返回 null ＝ 拿不到（没网/没token/出错）；返回名字 ＝ 云端记着的乐器。
    suspend fun 拉(ctx: Context): String? = withContext(Dispatchers.IO) {
        // Any Throwable, including a JSON parse error or an HTTP error status thrown while opening
        // inputStream, becomes null, which 同步 treats as "cloud unreachable".
        try {
            val um = UserManager.getInstance(ctx)
            val token = um.token
            // With an empty token, null is returned before any connection is opened.
            if (token.isEmpty()) return@withContext null
            val url = "${um.serverUrl.trimEnd('/')}/api/user/instrument?token=${um.token}"
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 8000
            conn.readTimeout = 8000
            // finally disconnects even when reading throws, and the exception then reaches the
            // outer catch.
            val text = try { conn.inputStream.bufferedReader().use { it.readText() } } finally { conn.disconnect() }
            // optString yields "" for a missing key, and takeIf turns any blank value into null,
            // so {"instrument":""} gives the same null as a failure.
            JSONObject(text).optString("instrument").takeIf { it.isNotBlank() }
        } catch (_: Throwable) { null }
    }

    // 拉清单：拉网上最新档案(/engine2/api/audio/v2_instruments)。
    // 任何一步失败（没网/超时/格式不对）＝ 默默用本地清单。
    suspend fun 拉清单(ctx: Context): List<乐器项> = withContext(Dispatchers.IO) {
        // Reset before the try, so every failing path leaves the flag false.
        上次来自服务器 = false
        try {
            val um = UserManager.getInstance(ctx)
            val token = um.token
            // Unlike 拉, there is no empty-token check, so the request is sent even without a
            // token.
            val url = "${um.serverUrl.trimEnd('/')}/engine2/api/audio/v2_instruments?token=${token}"
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 8000; conn.readTimeout = 15000
            val text = try { conn.inputStream.bufferedReader().use { it.readText() } } finally { conn.disconnect() }
            // A response without an "instruments" array counts as failure and returns the
            // fallback.
            val arr = JSONObject(text).optJSONArray("instruments") ?: return@withContext 按名补(兜底清单)
            val parsed = mutableListOf<乐器项>()
            for (i in 0 until arr.length()) {
                // A bad element or an unnamed entry is skipped alone rather than discarding the
                // whole list.
                val o = arr.optJSONObject(i) ?: continue
                val name = o.optString("name"); if (name.isEmpty()) continue
                val r = o.optJSONArray("range")
                // For example, ["E2","E6"] becomes "E2~E6"; with fewer than two elements the range
                // is "".
                val rangeStr = if (r != null && r.length() >= 2) "${r.optString(0)}~${r.optString(1)}" else ""
                // 没有「移调」字段时为 null
                val transposeFix = if (o.has("移调") && !o.isNull("移调")) o.optInt("移调") else null
                // A zone without a midi array is skipped and one with an empty array is dropped;
                // optInt gives 0 for a non-numeric element, so [60,"x"] becomes [60,0].
                val sheets = mutableListOf<出题档>()
                o.optJSONArray("出题音区")?.let { zones ->
                    for (z in 0 until zones.length()) {
                        val zo = zones.optJSONObject(z) ?: continue
                        val midiArr = zo.optJSONArray("midi") ?: continue
                        val pitches = mutableListOf<Int>()
                        for (p in 0 until midiArr.length()) pitches.add(midiArr.optInt(p))
                        if (pitches.isNotEmpty()) sheets.add(出题档(zo.optString("档"), pitches))
                    }
                }
                // Missing fields fall back to optString/optBoolean defaults: family "" and poly
                // false.
                val fam = o.optString("family")
                val poly = o.optBoolean("poly")
                val note = o.optString("note")
                // 服务器没给谱号/默认方式时按乐器名自己补
                val clef = o.optString("谱号").ifEmpty { 谱号_of(name) }
                val mode = o.optString("默认方式").ifEmpty { 默认方式_of(name) }
                parsed.add(乐器项(name, fam, poly, rangeStr, note, transposeFix, sheets, clef, mode))
            }
            // If every entry was skipped, the fallback is used and the flag stays false.
            if (parsed.isEmpty()) return@withContext 按名补(兜底清单)
            // Only this line sets the flag to true. It is set back to false at the start of each
            // fetch.
            上次来自服务器 = true
            parsed
        } catch (e: Exception) {
            // 失败时静默用本地清单
            按名补(兜底清单)
        }
    }

    // 默认方式_of：按乐器名给出默认演奏方式（拉/唱/击/弹/吹）
    fun 默认方式_of(名: String): String = when {
        // The contains("提琴") test runs first, so every name containing it maps to 拉.
        名.contains("提琴") || 名 == "二胡" || 名 == "板胡" || 名 == "马头琴" -> "拉"
        名 == "人声" -> "唱"
        名 == "木琴" -> "击"
        // Any name not matched above, including server names absent from 兜底清单, gets 吹.
        名 in listOf("钢琴", "电子琴", "古筝", "琵琶", "吉他", "尤克里里", "竖琴", "口风琴") -> "弹"
        else -> "吹"    // 笛/箫/唢呐/管/各号
    }

    // 按名补：按乐器名补上谱号和默认方式
    private fun 按名补(list: List<乐器项>): List<乐器项> = list.map {
        // This overwrites whatever 谱号/默认方式 an entry already had with the name-based values.
        it.copy(谱号 = 谱号_of(it.名), 默认方式 = 默认方式_of(it.名))
    }

    /**
     * Only 兜底清单 is searched, not the server list; an unknown name gives "", which 家族话 maps to "".
     */
    fun 家族(名: String): String =
        兜底清单.find { it.名 == 名 }?.家族 ?: ""

    // 家族话：家族码 → 一句给人看的说明
    fun 家族话(家族: String): String = when (家族) {
        "fixed"      -> "固定音高——按错键就是错音"
        "continuous" -> "音高可连续变化——差几十音分算「没按准」"
        "brass"      -> "铜管——泛音强，八度误判只提示不算错"
        else         -> ""
    }

    /**
     * There is no blank check here; 推 returns early for a blank name, but the local write still
     * happens.
     */
    fun 存(ctx: Context, 名: String) {
        // 先写本机（没网一样能用并记住）
        try {
            // apply() writes to disk asynchronously, and any exception is swallowed so the cloud
            // push still runs.
            ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .edit().putString(prefKey, 名).apply()
        } catch (_: Exception) {}
        // 再尽力推云端——这步失败只留个日志
        推(ctx, 名)
    }

    /**
     * Only the listed names get F4 or C3; every other name, known or not, gets G2.
     */
    fun 谱号_of(名: String): String = when (名) {
        "大号", "大管", "长号", "大提琴", "低音提琴" -> "F4"
        "中提琴" -> "C3"
        else -> "G2"
    }

    // 推：后台线程把乐器名存到云端，失败只记日志
    fun 推(ctx: Context, 名: String) {
        // A blank name returns before any thread is started.
        if (名.isBlank()) return
        // A plain Thread lets non-suspend callers such as 存 use it, and the caller never learns
        // the outcome.
        Thread {
            try {
                val um = UserManager.getInstance(ctx)
                // Without a token the thread ends silently, with no log.
                if (um.token.isEmpty()) return@Thread
                val url = URL(um.serverUrl.trimEnd('/') + "/api/user/instrument")
                val conn = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"; doOutput = true
                    connectTimeout = 8000; readTimeout = 8000
                    setRequestProperty("Content-Type", "application/json")
                }
                // Here the token travels in the JSON body, while the GET calls put it in the query
                // string.
                val body = JSONObject().put("token", um.token).put("instrument", 名).toString()
                conn.outputStream.use { it.write(body.toByteArray()) }
                // Reading responseCode sends the request and waits for the status; a non-2xx code
                // is only logged, not thrown.
                val code = conn.responseCode
                conn.disconnect()
                Log.i("学生乐器", "云端保存乐器「$名」 → HTTP $code")
            } catch (e: Throwable) {
                Log.w("学生乐器", "云端保存乐器失败（不影响本机）：${e.message}")
            }
        }.start()
    }

    /**
     * 读, 存 and 清 must share these two names to see the same stored value.
     */
    private const val prefsName = "practicepal_student"
    private const val prefKey = "instrument"

    // 选过：本机是不是已经记着选过的乐器
    fun 选过(ctx: Context): Boolean = 读(ctx).isNotEmpty()

    // 读：本机记着的乐器名（读不到/没记过＝空串）
    fun 读(ctx: Context): String = try {
        // getString can return null, which ?: turns into "", so callers only ever see a string.
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(prefKey, "") ?: ""
    } catch (_: Exception) { "" }

    // 清：只清掉本机记着的乐器
    fun 清(ctx: Context) {
        try {
            // Only the local value is removed, so a later 同步 finds the local value blank and
            // adopts the cloud instrument again.
            ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove(prefKey).apply()
        } catch (_: Exception) {}
    }

    // 同步：本机没记就采用云端的；本机有但跟云端不一样，以本机为准推上去。
    // 拉不到云端（没网/没登录）就什么都不做。
    suspend fun 同步(context: Context) {
        // 拉 never returns a blank string, so past this line cloud is non-blank.
        val cloud = 拉(context) ?: return
        val local = 读(context)
        when {
            local.isBlank() && cloud.isNotBlank() -> {
                // 存 also calls 推, so the adopted cloud value is posted back to the cloud.
                存(context, cloud)
                Log.i("学生乐器", "本机没选过 ⇒ 采用云端乐器「$cloud」")
            }
            // For example, local 钢琴 and cloud 吉他 pushes 钢琴; when the two are equal neither branch
            // runs.
            local.isNotBlank() && local != cloud -> {
                推(context, local)
                Log.i("学生乐器", "本机「$local」与云端「$cloud」不同 ⇒ 以本机为准推上去")
            }
        }
    }
}
