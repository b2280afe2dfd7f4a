/*
 * Fetches the student's plans and homework, picks the score a practice step should count toward a
 * plan, and reports one completed pass of the plan that is on hold. 拉计划 wraps the callback-based
 * ApiService call in a suspend function. 这一步的分 supplies the score and its basis that 计划记一遍 checks
 * against the PlanAttainment threshold. 计划记一遍 takes the completed count from 挂起计划, sends count +
 * 1, and writes the new count back only after the server accepts it. Toasts are posted through
 * 主线程.
 */
package com.alsanex.ui.screens

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.alsanex.ApiService
import com.alsanex.UserManager
import com.alsanex.ui.screens.PlanAttainment.INSTANCE as 计划达标
import com.alsanex.ui.screens.挂起计划.INSTANCE as 挂起
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/** 在主线程上跑（接口回调里碰界面时用） */
internal fun 主线程(block: () -> Unit) {
    // Posting queues the block even when the caller is already on the main thread, so this returns
    // at once and the block runs later.
    Handler(Looper.getMainLooper()).post(block)
}

/** 我的计划和老师布置的作业（GET /api/plans/list）；拉不到时抛出原因 */
internal suspend fun 拉计划(ctx: Context): List<计划项> = suspendCoroutine { cont ->
    ApiService.getInstance(ctx).getPlans(UserManager.getInstance(ctx).token, object : ApiService.ApiCallback {
        override fun onSuccess(response: JSONObject) {
            // A reply with no plans array counts as an empty list rather than an error.
            val a = response.optJSONArray("plans")
            // mapNotNull drops array entries that are not objects, so one bad element does not
            // fail the whole list.
            cont.resume(if (a == null) emptyList() else (0 until a.length()).mapNotNull { a.optJSONObject(it) }.map {
                // Missing fields take these defaults: bpm 80, target_times 1, source self, status
                // active, 0 for other ints and an empty string for other strings.
                计划项(it.optInt("id"), it.optString("song_name"), it.optString("book_source"), it.optInt("page"),
                    it.optInt("bpm", 80), it.optInt("target_times", 1), it.optInt("completed_times"),
                    it.optString("schedule_time"), it.optString("measure_range"), it.optString("source", "self"),
                    it.optString("status", "active"), it.optString("due_date"))
            })
        }

        override fun onError(error: String) {
            // The suspended caller sees the error text as a thrown RuntimeException.
            cont.resumeWithException(RuntimeException(error))
        }
    })
}

/**
 * 这一步在计划里记的分和它的依据：五步里的节奏、认谱、音准三步记那一维的分（按百分），
 * 其余记总分；那一维这次不评或不计分时为 null。
 */
fun 这一步的分(关: Int, 总分: Int, 维度: List<ScoreDimension>): Pair<Int, String>? {
    // Maps the step number to the keywords looked for in dimension names; steps other than 1 to 3
    // return the total score at once.
    val 词 = when (关) {
        1 -> listOf("节奏")
        // Step 2 matches a dimension whose name contains either keyword.
        2 -> listOf("认谱", "音名")
        3 -> listOf("音准")
        else -> return 总分 to "总分"
    }
    // The first dimension whose name contains any keyword is used; if none matches, the total
    // score is used instead.
    val d = 维度.firstOrNull { dim -> 词.any { dim.name.contains(it) } } ?: return 总分 to "总分"
    // Null tells the caller that this pass is not recorded at all.
    if (d.不评 || d.不计分) return null
    // Integer percentage, for example score 7 of max 9 gives 700 / 9 = 77; a max of 0 or less
    // returns the raw score.
    return (if (d.maxScore > 0) d.score * 100 / d.maxScore else d.score) to d.name
}

/** 挂起的计划记一遍：分数到了达标分才记，完成遍数加一报给服务器（PUT /api/plans/{id}/progress）。 */
fun 计划记一遍(ctx: Context, planId: Int, 分: Int, 依据: String) {
    // Below the threshold only a toast is shown and nothing is sent to the server.
    if (分 < 计划达标.分) {
        Toast.makeText(ctx, "这次 $分 分（$依据），没到 ${计划达标.分} 分 —— 这一遍不记", Toast.LENGTH_LONG).show()
        return
    }
    // The count sent is the locally held completed count plus one, not a value read back from the
    // server.
    val 完成 = 挂起.get已完成() + 1
    ApiService.getInstance(ctx).updatePlanProgress(UserManager.getInstance(ctx).token, planId, 完成, object : ApiService.ApiCallback {
        override fun onSuccess(response: JSONObject) {
            // The local count moves only on success, so after a failure the next pass sends the
            // same number again.
            挂起.set已完成(完成)
            // Toasts go through 主线程, so they run on the main thread whichever thread the callback
            // uses.
            主线程(PlanRecordSuccessToast(response, ctx, 分))
        }

        override fun onError(error: String) {
            // On failure only a toast is shown; the local count is left as it was.
            主线程(PlanRecordErrorToast(ctx, error))
        }
    })
}
