/*
 * Acts as the app's entry screen. On each create it records the screen orientation and retries
 * pending practice uploads, then either shows the blocking privacy dialog or builds the Compose
 * home. Agreement is stored in the app_prefs preferences, and the dialog's agree button is the
 * only other caller of showMain. showMain gathers home figures from local practice records, the
 * last evaluation report and stored wrong-note banks, then hands them to AppNavigation; plan
 * counts arrive later from the server and reach the screen through Compose state. Navigation
 * requests that Compose cannot serve come back through handleLegacyNavigation.
 */
package com.alsanex

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.alsanex.evaluation.EvaluationHistory
import com.alsanex.ui.navigation.AppNavigation
import com.alsanex.ui.navigation.Routes
import com.alsanex.ui.screens.PlanAttainment.INSTANCE as PlanAttainment
import com.alsanex.ui.screens.PlanCount.INSTANCE as PlanCount
import com.alsanex.ui.screens.ScreenOrientation.INSTANCE as ScreenOrientation
import com.alsanex.ui.screens.TrainingProgress.INSTANCE as TrainingProgress
import com.alsanex.ui.screens.使用方式
import com.alsanex.ui.theme.LianbanTheme
import com.alsanex.ui.theme.BgDeep as bgDeep

import org.json.JSONArray
import org.json.JSONObject

/**
 * 主界面：未同意隐私协议时先弹协议弹窗，同意后显示 Compose 导航。
 */
class NewMainActivity : ComponentActivity() {

    /* 旧界面中仍允许跳转的标识；其余标识只提示新版制作中。*/
    private val 旧界面白名单 = setOf("login", "logged_out")

    /** 处理 Compose 导航发来的旧界面跳转请求。*/
    private fun handleLegacyNavigation(标识: String) {
        // The whitelist check comes first, so an identifier outside the set shows the toast and
        // returns before the when below is reached; the "my_score_library" request from
        // onOpenReport takes this path.
        if (标识 !in 旧界面白名单) {
            Toast.makeText(this, "这块正在做新版，先用「选曲子开始练」", Toast.LENGTH_SHORT).show()
            return
        }
        // Identifiers with no branch give null, and the let below then starts nothing.
        val intent = when (标识) {
            "login" -> Intent(this, LoginActivity::class.java)
            "teacher_workbench" -> Intent(this, TeacherWorkbenchActivity::class.java)
            "logged_out" -> Intent(this, LoginActivity::class.java)
            "settings" -> Intent(this, SettingsActivity::class.java)
            else -> null
        }
        intent?.let { startActivity(it) }
    }

    companion object {
        /**
         * All three keys live in the same app_prefs file, which is read in onCreate, showMain and
         * the dialog's agree handler.
         */
        private const val PREFS_NAME = "app_prefs"
        private const val KEY_PRIVACY_AGREED = "privacy_agreed_v1"
        /** 首次使用引导只显示一次 */
        private const val KEY_3STEP_SHOWN = "seen_3step_guide_v1"
    }

    /** 首次进入时弹出 3 步使用引导；弹出前即记为已看，之后不再弹。 */
    private fun showFirstRunGuideIfNeeded() {
        try {
            val sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
            if (sp.getBoolean(KEY_3STEP_SHOWN, false)) return
            // The flag is written before the dialog is built, so the guide is not offered again
            // even if building or showing it throws and the catch swallows the error.
            sp.edit().putBoolean(KEY_3STEP_SHOWN, true).apply()
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("3 步就会用")
                .setMessage(
                    "让它听你练，然后告诉你哪一小节、哪一个音错了。\n\n" +
                    "① 选一首曲子\n" +
                    "　　没有曲子？点「搜曲子」，或者让我先听你弹一遍。\n\n" +
                    "② 戴上耳机，点「开始」\n" +
                    "　　我会先给你 4 拍准备，然后跟着弹；弹错了别停，接着弹完。\n\n" +
                    "③ 练完看报告\n" +
                    "　　红色 = 错的地方；点「只练这几处」就能直接练错的那几拍。"
                )
                .setPositiveButton("知道了，开始", null)
                .show()
        } catch (e: Exception) { /* ignore */ }
    }

    /**
     * 把标题中第一处「第N关」/「第N步」换成统一称呼：
     * - 强制开为 true 时用练关进度给出的关名
     * - 否则换成「第N步」
     */
    private fun 规范化记录标题(标题: String, 强制开: Boolean): String {
        // Matches "第", one or more digits, then either 关 or 步; group 1 holds the digits.
        val 匹配 = java.util.regex.Pattern.compile("第(\\d+)[关步]").matcher(标题)
        if (!匹配.find()) return 标题
        // A digit run too long for Int makes toIntOrNull return null, so the step falls back to 0
        // and the title becomes "第0步" (or the name for step 0).
        val step = 匹配.group(1)?.toIntOrNull() ?: 0
        val 新称呼 = if (强制开) TrainingProgress.关名(step) else "第${step}步"
        // replaceRange swaps only the first matched text. For example,
        // with 强制开 false, "第3关 复习第3关" becomes "第3步 复习第3关".
        return 标题.replaceRange(匹配.start(), 匹配.end(), 新称呼)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 记录当前屏幕方向
        try {
            // The activity itself is passed here, while onConfigurationChanged passes the new
            // Configuration; both failures are only logged.
            ScreenOrientation.记(this)
        } catch (t: Throwable) {
            Log.w("AlsaNexFlow", "屏幕方向.记 失败: ${t.message}")
        }

        // 补传之前未完成的练习上传
        try {
            // Errors are logged and swallowed so a failed retry never stops the screen from being
            // set up.
            PracticeUploadRetry.retryAll(this)
        } catch (e: Exception) {
            Log.e("AlsaNexFlow", "retryAll: ${e.message}")
        }

        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        val agreed = prefs.getBoolean(KEY_PRIVACY_AGREED, false)
        if (!agreed) {
            // Returning here leaves the activity without content; the main screen is built only
            // after the user taps the agree button.
            showPrivacyDialog()
            return
        }
        // 已同意：直接显示主界面
        showMain()
    }

    /** 显示主界面（setContent）。 */
    private fun showMain() {
        // Called before setContent, so the guide dialog appears over the home screen as it is
        // first drawn.
        showFirstRunGuideIfNeeded()
        // 恢复计划达标的持久化数据
        try { PlanAttainment.读(this) } catch (e: Exception) {}
        // 状态栏/导航栏跟随主题底色
        try {
            val dark = ThemeMode.isDark()
            // The same colour is used for both system bars, picked by the current theme mode.
            val bg = android.graphics.Color.parseColor(if (dark) "#0B0B14" else "#F7F7FA")
            window.statusBarColor = bg
            window.navigationBarColor = bg
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Light status bar icons are requested on M and above when the theme is light;
                // light navigation bar icons additionally need O, so on M–N only the status bar
                // flag is set. In dark mode vis is 0, clearing both.
                val vis = ((if (!dark) android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0)
                        or (if (!dark && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                            android.view.View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR else 0))
                window.decorView.systemUiVisibility = vis
            }
        } catch (e: Exception) {}

        // 读练习记录：最新一条的标题和成绩
        var bestLabel = ""           // 最新一条练习标题（如"第7步"）
        var bestScore = 0
        var hasBest = false
        var allRecords: List<PracticeRecordManager.PracticeRecord> = emptyList()
        try {
            val mgr = PracticeRecordManager(this)
            allRecords = mgr.allRecords
            // The first entry of allRecords is treated as the newest record.
            val 找最新 = allRecords.firstOrNull()
            if (找最新 != null) {
                val confirm = 使用方式.是有基础(this)
                bestLabel = 规范化记录标题(找最新.title, confirm)
                bestScore = Math.round(找最新.totalScore)
                hasBest = true
            }
        } catch (e: Exception) {}
        // 有最近一次评估报告时优先使用它的标题和分数
        try {
            val last = EvaluationHistory.getLastReport()
            // The report replaces the record's score only when it has a positive score; an empty
            // scoreTitle keeps the record's label but still overrides the score.
            if (last != null && last.totalScore > 0f) {
                if (!last.scoreTitle.isNullOrEmpty()) bestLabel = last.scoreTitle
                bestScore = Math.round(last.totalScore)
                hasBest = true
            }
        } catch (_: Exception) {}
        // 练习统计：总次数 / 有分记录的平均分 / 练习天数
        var runs = 0; var avg = 0; var days = 0
        try {
            runs = allRecords.size
            if (runs > 0) {
                var sum = 0f; var rated = 0; val dset = HashSet<String>()
                // Days are formatted in the default time zone, so two records count as one day
                // when they fall on the same local calendar date.
                val fmtDay = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                for (r in allRecords) {
                    if (r.totalScore > 0f) { sum += r.totalScore; rated++ }
                    dset.add(fmtDay.format(java.util.Date(r.timestamp)))
                }
                // Zero-score records count toward runs and days but not the average. Example:
                // scores 80, 0 and 90 on two dates give runs 3, rated 2, avg round(170/2) = 85,
                // days 2.
                avg = if (rated > 0) Math.round(sum / rated) else 0
                days = dset.size
            }
        } catch (e: Exception) {}

        val fPiece = bestLabel
        // The stage passed to the home screen is fixed at 0.
        val fStage = 0
        val fScore = bestScore
        val fHas = hasBest
        val fCount = runs
        val fAvg = avg
        val fDays = days

        setContent {
            LianbanTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = bgDeep) {
                    // -1 表示计划数尚未拉到
                    val planCountState = remember { mutableStateOf(-1) }
                    val homeworkCountState = remember { mutableStateOf(-1) }
                    // 已登录时拉一次计划清单：未完成的按来源分为作业和自己的计划
                    LaunchedEffect(Unit) {
                        try {
                            val um = UserManager.getInstance(this@NewMainActivity)
                            if (um.isLoggedIn()) {
                                ApiService.getInstance(this@NewMainActivity).getPlans(um.token, object : ApiService.ApiCallback {
                                    override fun onSuccess(data: JSONObject) {
                                        try {
                                            val arr = data.getJSONArray("plans")
                                            var mine = 0; var hw = 0
                                            for (i in 0 until arr.length()) {
                                                val p = arr.getJSONObject(i)
                                                // Completed plans are skipped; every other plan
                                                // whose source is not "assignment", including one
                                                // with no source, counts as the user's own.
                                                if ("completed" == p.optString("status")) continue
                                                val src = p.optString("source")
                                                // Example: plans with statuses
                                                // completed/active/active and sources
                                                // assignment/assignment/self give hw 1 and mine 1.
                                                if ("assignment" == src) hw++ else mine++
                                            }
                                            planCountState.value = mine
                                            homeworkCountState.value = hw
                                            // The counts are also copied into PlanCount so code
                                            // outside this composition can read them.
                                            PlanCount.我的 = mine
                                            PlanCount.作业 = hw
                                        } catch (ignored: Exception) {}
                                    }
                                    override fun onError(message: String) {
                                        // 失败时保持 -1，不显示数字
                                    }
                                })
                            }
                        } catch (e: Exception) { /* ignore */ }
                    }
                    // 本地错题数：累加 errbank_* 中保存的 JSON 数组长度
                    var pendingErr = 0
                    try {
                        // This block sits in the composable body, so the preferences are rescanned
                        // on every recomposition.
                        val errPrefs = getSharedPreferences("self_study_progress", MODE_PRIVATE)
                        for ((k, v) in errPrefs.all) {
                            // Only string values that start with "[" are parsed; a value that
                            // fails to parse is skipped without affecting the others.
                            if (k.startsWith("errbank_") && v is String && v.startsWith("[")) {
                                try { pendingErr += JSONArray(v).length() } catch (_: Exception) {}
                            }
                        }
                    } catch (e: Exception) {}
                    val planCountMine = planCountState.value
                    val planCountHw = homeworkCountState.value
                    // 老师角色 → 首页显示老师入口
                    val isTeacherHome = UserManager.getInstance(this@NewMainActivity).role == "teacher"
                    val openInstrument = intent?.getBooleanExtra("open_instrument", false) == true
                    val openPlansLegacy = intent?.getBooleanExtra("open_plans", false) == true
                    // open_instrument wins when both extras are set; with neither, initialRoute is
                    // null.
                    val initialRouteForIntent = when {
                        openInstrument -> "instrument"
                        openPlansLegacy -> Routes.INSTANCE.plans(0)
                        else -> null
                    }
                    AppNavigation(
                        latestScoreLabel = fPiece,
                        latestScoreStage = fStage,
                        latestScoreValue = fScore,
                        hasLatestScore = fHas,
                        weeklyPlanRuns = fCount,
                        weeklyPlanAvg = fAvg,
                        weeklyPlanDone = fDays,
                        planCountMine = planCountMine,
                        planCountHw = planCountHw,
                        onNavigate = { destination -> handleLegacyNavigation(destination) },
                        wrongBankCount = pendingErr,
                        onOpenReport = { handleLegacyNavigation("my_score_library") },
                        isTeacherHome = isTeacherHome,
                        initialRoute = initialRouteForIntent,
                    )
                }
            }
        }
    }

    /**
     * 显示用户协议和隐私政策弹窗（3 按钮：同意 / 不同意 / 查看隐私政策）。
     */
    private fun showPrivacyDialog() {
        val dialog = AlertDialog.Builder(this)
            .setTitle("用户协议与隐私政策")
            .setMessage(
                "欢迎使用练伴pro！\n\n" +
                "在开始使用前，请您仔细阅读并同意《用户协议》与《隐私政策》" +
                "（版本 2026-09-06）。我们仅在您主动录音练习时通过麦克风采集音频" +
                "并用于本地音高/节奏分析，录音数据本地实时处理、不默认上传；" +
                "注册与练习记录将上传至服务器用于账号同步。蓝牙连接硬件时需定位权限" +
                "用于扫描发现练伴pro盒子（不采集位置信息）。完整条款见「查看隐私政策」" +
                "（与在线版 https://app.example/privacy 一致）。\n\n" +
                "主体备案号：ICP备00000000号\n" +
                "服务备案号：ICP备00000000号-2A"
            )
            .setPositiveButton("同意并继续", null)
            .setNegativeButton("不同意", null)
            .setNeutralButton("查看隐私政策", null)
            .setCancelable(false)
            .create()

        // Buttons exist only after the dialog is shown, so the click listeners are replaced here;
        // a replaced listener does not dismiss the dialog by itself, which keeps it open for the
        // privacy-policy button.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                    .edit()
                    .putBoolean(KEY_PRIVACY_AGREED, true)
                    .apply()
                // The flag is saved before showMain so a later launch skips the dialog even if the
                // current one is closed early.
                dialog.dismiss()
                showMain()
            }
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
                dialog.dismiss()
                // Declining closes the activity without saving anything, so the dialog returns on
                // the next launch.
                finish()
            }
            // 点「查看隐私政策」不关闭弹窗，打开独立页后用户回来再同意/不同意
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
                startActivity(Intent(this@NewMainActivity, PrivacyPolicyActivity::class.java))
            }
        }

        dialog.show()
    }

    /**
     * 配置变化时记录实际屏幕方向。
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            // The orientation is taken from the new configuration rather than the activity's
            // current resources.
            ScreenOrientation.记(newConfig)
        } catch (t: Throwable) {
            Log.w("AlsaNexFlow", "屏幕方向.记 失败: ${t.message}")
        }
    }
}
