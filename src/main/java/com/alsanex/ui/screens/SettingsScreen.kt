/*
 * Renders the settings screen as a scrolling column of card rows, each drawn by SettingsRow, plus
 * a set of dialogs whose visibility is driven by remembered boolean or nullable state. Row taps
 * only flip that state or call one of the navigation callbacks passed in. The dialogs then read
 * and write app-wide settings through ThemeMode, 使用方式 and UserManager. Logout is called directly
 * in click handlers before a callback, while joining a class and deleting the account run as
 * coroutines on the composition's scope and write their result back into state that the open
 * dialog displays. The account-deletion dialog keeps a busy flag, so it cannot be dismissed or
 * confirmed again until deleteAccount returns.
 */
package com.alsanex.ui.screens

import android.content.Intent
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alsanex.ThemeMode
import com.alsanex.UserManager
import com.alsanex.u76d2u5b50u8054u52a8Activity
import com.alsanex.ui.theme.ThemeCard
import com.alsanex.ui.theme.ThemeTextHint
import com.alsanex.ui.theme.ThemeTextPrimary
import com.alsanex.ui.theme.ThemeTextSecondary
import com.alsanex.ui.theme.Warning
import kotlinx.coroutines.launch

/**
 * 设置页：账号、乐器、盒子、主题、使用方式、关于，以及退出登录与注销账号。
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit = {},
    onLoggedOut: () -> Unit = {},
    onPickInstrument: () -> Unit = {},
    onBasics: () -> Unit = {},
    onGotoLogin: () -> Unit = {},
    onAccountDeleted: () -> Unit = {},
    onParent: () -> Unit = {},
    onMyUploads: () -> Unit = {}
) {
    val context = LocalContext.current
    // UserManager comes from getInstance(context) and supplies the account fields below, as well
    // as logout, joinClass and deleteAccount further down.
    val uman = UserManager.getInstance(context)
    val nickname = uman.nickname.orEmpty()
    // A null role falls back to "student", which the account labels show as 学生; only "teacher" and
    // "parent" get labels of their own.
    val role = uman.role ?: "student"
    // Logged-in means a non-empty token. This one flag chooses between the switch-account row and
    // the go-to-login row, and decides whether the logout and account-deletion buttons appear at
    // all.
    val loggedIn = uman.token.isNotEmpty()
    // Held in remembered state and seeded once from 学生乐器.读. The 我的乐器 row treats an empty value as
    // not chosen and shows the 去选 prompt instead of the instrument name.
    var instrument by remember { mutableStateOf(学生乐器.读(context)) }

    var showUsageDialog by remember { mutableStateOf(false) }
    var showBasicDialog by remember { mutableStateOf(false) }
    var showModeDialog by remember { mutableStateOf(false) }
    // Opens the class invitation dialog; the typed code and the result text are kept separately in
    // joinCode and joinMsg.
    var joinDialog by remember { mutableStateOf(false) }
    // 切换账号二次确认
    var showSwitchDialog by remember { mutableStateOf(false) }
    var joinCode by remember { mutableStateOf("") }
    // Null hides the message line; otherwise it holds the value returned by the last joinClass
    // call.
    var joinMsg by remember { mutableStateOf<String?>(null) }
    // State for the account-deletion dialog: its visibility, the acknowledgement checkbox, the
    // in-flight flag and the last error returned by deleteAccount.
    var showLogoutDialog by remember { mutableStateOf(false) }
    var logoutConfirmed by remember { mutableStateOf(false) }
    // True from the confirm tap until deleteAccount returns. While set, the dialog cannot be
    // dismissed, the checkbox and both buttons are disabled, and the deletion entry row ignores
    // taps.
    var logoutBusy by remember { mutableStateOf(false) }
    var logoutError by remember { mutableStateOf<String?>(null) }
    // Scope for joinClass and deleteAccount; rememberCoroutineScope cancels it when the screen
    // leaves composition, so an unfinished call is cancelled with it.
    val scope = rememberCoroutineScope()
    // A non-null parentCode shows the parent code dialog and a non-null parentCodeError shows the
    // notice dialog; closing either one sets it back to null.
    var parentCode by remember { mutableStateOf<String?>(null) }
    var parentCodeError by remember { mutableStateOf<String?>(null) }
    // Computed once for the composition's lifetime. Example: versionName "1.2" with code 15 yields
    // "1.2（build 15）", which the 关于 row shows as "v1.2（build 15）". A null versionName leaves just
    // the build part, and any exception from the package lookup gives an empty string.
    val version = remember {
        try {
            // On API 28 and later longVersionCode is used; older releases only have the Int
            // versionCode, which is widened to Long so both branches have the same type.
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            (pi.versionName ?: "") + "（build " +
                (if (Build.VERSION.SDK_INT >= 28) pi.longVersionCode
                else pi.versionCode.toLong()) + "）"
        } catch (e: Exception) {
            ""
        }
    }

    // The header row sits outside the scrolling column, so the back button stays on screen while
    // the list scrolls.
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(start = 8.dp, top = 18.dp, end = 20.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back arrow only calls onBack; the caller does the navigation.
            IconButton(onClick = onBack) { Text("‹") }
            Text("设置", color = ThemeTextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }

        // The rows run taller than a phone screen, so they scroll to reach 退出登录 and 注销账号.
        Column(Modifier.padding(horizontal = 18.dp).verticalScroll(rememberScrollState())) {
            // 账号
            if (loggedIn) {
                // Tapping this row only opens the switch confirmation; logout happens in that
                // dialog's confirm handler.
                SettingsRow(
                    "账号", nickname.ifEmpty { "已登录" },
                    (if (role == "teacher") "教师" else if (role == "parent") "家长" else "学生") + " · 切换"
                ) { showSwitchDialog = true }   // 先弹二次确认
            } else {
                // When logged out, the row hands straight to onGotoLogin with no confirmation.
                SettingsRow(
                    "账号", "没登录 ⇒ 谱面取不到、评分提交不了（点这里去登录）",
                    "去登录", onGotoLogin
                )
            }

            // 我的乐器
            SettingsRow(
                "我的乐器",
                if (instrument.isEmpty())
                    "还没选 ⇒ 报告里「音准」一栏会写本次不评"
                else "报告里「音准」一栏按这个判；换乐器点右边改",
                if (instrument.isEmpty()) "去选" else instrument,
                onPickInstrument
            )

            // 连接盒子：打开盒子联动页
            val boxContext = LocalContext.current
            SettingsRow(
                "连接盒子", "给盒子配网 ／ 收老师布置的作业", "去连接"
            ) {
                // runCatching drops any exception from startActivity, so a failed launch leaves
                // the user on this screen with no message.
                runCatching {
                    boxContext.startActivity(Intent(boxContext, u76d2u5b50u8054u52a8Activity::class.java))
                }
            }

            // 设备（静态展示）
            SettingsRow("设备", "盒子：未连接（可选，采集更准）", "连接", null)
            // Passing null for both trailing and onClick gives a row that cannot be tapped and has
            // no right-hand text. The 设备 row above keeps its 连接 label, but with a null onClick it
            // cannot be tapped either.
            SettingsRow("录音质量", "标准音质（单声道）", null, null)

            // The subtitle is the current ThemeMode value passed through themeName; the options
            // themselves are in the theme dialog drawn after the scrolling column.
            SettingsRow("主题", themeName(ThemeMode.getMode(context)), null) { showModeDialog = true }

            // 使用方式 + 我的基础
            SettingsRow("使用方式", 使用方式.名称(使用方式.取(context)), null) { showUsageDialog = true }
            // Both rows read their subtitle from 使用方式 on composition and open their own picker
            // dialog; the pickers write back through 使用方式.存 and 使用方式.存基础.
            SettingsRow("我的基础", 使用方式.基础名称(使用方式.取基础(context)), null) { showBasicDialog = true }
            // 学生版才有的入口
            if (使用方式.是学生版(context)) {
                // These three rows appear only when 使用方式.是学生版 returns true for this context.
                SettingsRow("我的上传", "看你上传的谱现在到哪一步（待核对 / 已确认 / 已退回）", null, onMyUploads)
                SettingsRow("班级邀请码", "学生版：输入老师给的邀请码，老师就能看到你的上传", null) {
                    // Opening the dialog clears the previous result text but keeps the code typed
                    // last time.
                    joinDialog = true; joinMsg = null
                }
                SettingsRow("家长临时查看", "拿孩子手机时看：今天练了没有、近 7 天情况（不是家长账号，只在本机看）", null, onParent)
            }
            if (joinDialog) {
                // The dialog stays open after a join attempt so the result can be read; only 取消 or
                // an outside tap closes it.
                AlertDialog(onDismissRequest = { joinDialog = false },
                    title = { Text("班级邀请码") }, text = {
                        Column {
                            Text("老师建班后会给一个 6 位码（大写字母/数字）。", color = ThemeTextSecondary, fontSize = 13.sp)
                            OutlinedTextField(
                                value = joinCode,
                                onValueChange = { joinCode = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("邀请码") },
                                singleLine = true
                            )
                            // A message starting with 已加入 is drawn in the primary colour; any
                            // other text uses the secondary colour.
                            joinMsg?.let {
                                Text(
                                    it,
                                    color = if (it.startsWith("已加入")) ThemeTextPrimary else ThemeTextSecondary,
                                    fontSize = 13.sp
                                )
                            }
                        }
                    }, confirmButton = {
                        TextButton(onClick = {
                            scope.launch {
                                // The input is trimmed before it is sent. joinClass is awaited
                                // inside the coroutine, and its return value replaces the message
                                // line.
                                joinMsg = uman.joinClass(joinCode.trim())
                            }
                        }) { Text("加入") }
                    },
                    dismissButton = { TextButton(onClick = { joinDialog = false }) { Text("取消") } },
                    containerColor = ThemeCard,
                    tonalElevation = 0.dp
                )
            }
            if (showUsageDialog) {
                // Picking an option passes its key to 使用方式.存 and closes the dialog at once; the 关闭
                // button only closes it.
                AlertDialog(onDismissRequest = { showUsageDialog = false },
                    title = { Text("使用方式") },
                    text = { Column {
                        Text("只影响界面入口，不影响权限：改谱/入库仍然只有老师账号能做。", color = ThemeTextSecondary, fontSize = 13.sp)
                        Spacer(Modifier.height(12.dp))
                        // Each pair is a key and its label; the radio button is marked when 使用方式.取
                        // returns that key at composition time.
                        listOf(
                            "personal" to "个人版 · 自学（曲库、五步、报告、音基）",
                            "student" to "学生版 · 跟老师学（多出老师作业、家长码）"
                        ).forEach { (m, label) ->
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .clickable { 使用方式.存(context, m); showUsageDialog = false }
                                    .padding(vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // onClick is null, so the radio button takes no taps itself and
                                // the row's clickable handles the selection.
                                RadioButton(selected = 使用方式.取(context) == m, onClick = null)
                                Spacer(Modifier.width(8.dp))
                                Text(label, color = ThemeTextPrimary, fontSize = 14.sp)
                            }
                        }
                    } },
                    confirmButton = { TextButton(onClick = { showUsageDialog = false }) { Text("关闭") } },
                    containerColor = ThemeCard,
                    tonalElevation = 0.dp
                )
            }
            // Same pattern as the usage picker, with the keys "beginner" and "advanced" passed to
            // 使用方式.存基础.
            if (showBasicDialog) {
                AlertDialog(onDismissRequest = { showBasicDialog = false },
                    title = { Text("我的基础") },
                    text = { Column {
                        Text("有基础＝直达第4步，只提醒哪里错；没基础＝五步从头练。", color = ThemeTextSecondary, fontSize = 13.sp)
                        Spacer(Modifier.height(12.dp))
                        listOf(
                            "beginner" to "没基础 · 从头练（节奏→认谱→音准→稳定→表现）",
                            "advanced" to "有基础 · 直达第4步（会唱谱 / 音准好 / 跟老师学过）"
                        ).forEach { (b, label) ->
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .clickable { 使用方式.存基础(context, b); showBasicDialog = false }
                                    .padding(vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                RadioButton(selected = 使用方式.取基础(context) == b, onClick = null)
                                Spacer(Modifier.width(8.dp))
                                Text(label, color = ThemeTextPrimary, fontSize = 14.sp)
                            }
                        }
                    } },
                    confirmButton = { TextButton(onClick = { showBasicDialog = false }) { Text("关闭") } },
                    containerColor = ThemeCard,
                    tonalElevation = 0.dp
                )
            }

            // 关于：版本号与备案号
            SettingsRow("关于", "练伴pro v$version ｜ ICP备00000000号-1", null, null)
            Spacer(Modifier.height(20.dp))
            // 退出登录 calls UserManager.logout and drops any exception it throws, so onLoggedOut runs
            // after every tap.
            if (loggedIn) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(ThemeCard)
                        .clickable {
                            try {
                                uman.logout()
                            } catch (e: Exception) {
                            }
                            onLoggedOut()
                        }
                        .padding(vertical = 15.dp),
                    contentAlignment = Alignment.Center
                ) { Text("退出登录", color = Warning, fontSize = 15.sp) }
            }
            // 注销账号入口
            if (loggedIn) {
                Spacer(Modifier.height(10.dp))
                // Opens the deletion dialog with the error cleared and the checkbox reset, so
                // every attempt starts unconfirmed; taps are ignored while a deletion is running.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(ThemeCard)
                        .clickable(enabled = !logoutBusy) {
                            logoutError = null; logoutConfirmed = false; showLogoutDialog = true
                        }
                        .padding(vertical = 15.dp),
                    contentAlignment = Alignment.Center
                ) { Text("注销账号（删除全部数据，不可恢复）", color = Warning, fontSize = 14.sp) }
            }
            Spacer(Modifier.height(30.dp))
        }
    }

    // Options 0, 1 and 2 go to ThemeMode.setMode and close the dialog; the ✓ marks the option that
    // equals ThemeMode.getMode at composition time.
    if (showModeDialog) {
        AlertDialog(
            onDismissRequest = { showModeDialog = false },
            confirmButton = { TextButton(onClick = { showModeDialog = false }) { Text("关闭") } },
            title = { Text("主题") },
            text = {
                Column {
                    // themeName maps 0 and 1 to their own names and every other value to 深色, which
                    // matches option 2 here.
                    listOf(0 to "跟随手机（系统深色就深色）", 1 to "浅色", 2 to "深色（默认）").forEach { (m, t) ->
                        val selected = ThemeMode.getMode(context) == m
                        TextButton(
                            onClick = { ThemeMode.setMode(context, m); showModeDialog = false },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text(if (selected) "✓ $t" else t) }
                    }
                }
            },
            containerColor = ThemeCard,
            titleContentColor = ThemeTextPrimary,
            textContentColor = ThemeTextPrimary,
            tonalElevation = 0.dp
        )
    }
    // Confirming closes the dialog, calls logout while dropping any exception, and then calls
    // onGotoLogin; 取消 or an outside tap only closes it.
    if (showSwitchDialog) {
        AlertDialog(
            onDismissRequest = { showSwitchDialog = false },
            title = { Text("切换账号") },
            text = {
                Column {
                    // Like the account row, this label also recognises "parent". Any other role
                    // reads as student.
                    Text(
                        "当前账号：" + nickname.ifEmpty { "已登录" } + "（" +
                            (if (role == "teacher") "教师" else if (role == "parent") "家长" else "学生") + "）",
                        color = ThemeTextPrimary, fontSize = 14.sp
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "切换会先退出当前账号，再用另一个账号登录。练习记录按账号分开，不会丢失。",
                        color = ThemeTextSecondary, fontSize = 13.sp
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    showSwitchDialog = false
                    try {
                        uman.logout()
                    } catch (e: Exception) {
                    }
                    onGotoLogin()
                }) { Text("切换") }
            },
            dismissButton = { TextButton(onClick = { showSwitchDialog = false }) { Text("取消") } },
            containerColor = ThemeCard,
            tonalElevation = 0.dp
        )
    }
    // Account-deletion dialog. An outside tap or 取消 closes it and clears the checkbox, but only
    // while no deletion is running.
    if (showLogoutDialog) {
        AlertDialog(
            onDismissRequest = {
                if (!logoutBusy) {
                    showLogoutDialog = false
                    logoutConfirmed = false
                }
            },
            title = { Text("注销账号") },
            text = {
                Column {
                    Text(
                        "注销后账号和全部练习记录会立即删除，不能恢复。\n如果只是换手机，不要注销 —— 退出登录就行。",
                        color = ThemeTextSecondary, fontSize = 13.sp, lineHeight = 20.sp
                    )
                    Spacer(Modifier.height(8.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The checkbox gates the confirm button, and it is disabled while busy so
                        // the acknowledgement cannot change during a request.
                        Checkbox(
                            checked = logoutConfirmed,
                            onCheckedChange = { logoutConfirmed = it },
                            enabled = !logoutBusy
                        )
                        Text("我已了解：注销后数据不可恢复", color = ThemeTextPrimary, fontSize = 13.sp)
                    }
                    // Shows the text from the last failed deleteAccount call; it is cleared when a
                    // new attempt starts.
                    logoutError?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = Warning, fontSize = 12.5.sp, lineHeight = 18.sp)
                    }
                    if (logoutBusy) {
                        Spacer(Modifier.height(8.dp))
                        Text("正在注销，别关 App…", color = ThemeTextHint, fontSize = 12.sp)
                    }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = logoutConfirmed && !logoutBusy,
                    onClick = {
                        logoutBusy = true; logoutError = null
                        scope.launch {
                            // A null result is taken as success; any other value is shown as the
                            // error. The busy flag is cleared first either way, so after a failure
                            // the dialog stays open with the error and can be retried. On success
                            // the dialog state is reset before onAccountDeleted runs.
                            val error = uman.deleteAccount()
                            logoutBusy = false
                            if (error == null) {
                                showLogoutDialog = false
                                logoutConfirmed = false
                                onAccountDeleted()
                            } else {
                                logoutError = error
                            }
                        }
                    }
                ) { Text(if (logoutBusy) "注销中…" else "注销账号") }
            },
            dismissButton = {
                TextButton(
                    enabled = !logoutBusy,
                    onClick = { showLogoutDialog = false; logoutConfirmed = false }
                ) { Text("取消") }
            },
            containerColor = ThemeCard,
            tonalElevation = 0.dp
        )
    }
    // 家长码弹窗
    if (parentCode != null) {
        // Shows parentCode in large type. The empty-string fallback only satisfies the nullable
        // type, since this dialog is drawn only while parentCode is non-null.
        AlertDialog(
            onDismissRequest = { parentCode = null },
            title = { Text("家长码") },
            text = { Column {
                Text("把下面这 6 位数字念给家长（30 分钟内有效）：", fontSize = 13.sp)
                Spacer(Modifier.height(10.dp))
                Text(parentCode ?: "", fontSize = 30.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Text("家长用自己手机：登录页选「我是家长」→ 注册 → 输入这串码绑定。", fontSize = 12.sp)
            } },
            confirmButton = { TextButton(onClick = { parentCode = null }) { Text("确定") } },
            containerColor = ThemeCard,
            tonalElevation = 0.dp
        )
    }
    // Shows parentCodeError as plain text; both dismissing and 确定 set it back to null, which
    // removes the dialog.
    if (parentCodeError != null) {
        AlertDialog(
            onDismissRequest = { parentCodeError = null },
            title = { Text("提示") },
            text = { Text(parentCodeError ?: "") },
            confirmButton = { TextButton(onClick = { parentCodeError = null }) { Text("确定") } },
            containerColor = ThemeCard,
            tonalElevation = 0.dp
        )
    }
}

/**
 * Draws one settings card with the title and subtitle on the left and optional trailing text on
 * the right; the card responds to taps only when onClick is non-null.
 */
@Composable
private fun SettingsRow(title: String, sub: String, trailing: String?, onClick: (() -> Unit)?) {
    // The top padding comes before clip and background, so it forms the 10dp gap between cards
    // outside the rounded shape; the last padding sits inside the card around its content.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(top = 10.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(ThemeCard)
            .clickable(enabled = onClick != null) { onClick?.invoke() }
            .padding(horizontal = 16.dp, vertical = 14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column all the width the trailing text leaves free, which
            // pushes the trailing label to the right edge.
            Column(Modifier.weight(1f)) {
                Text(title, color = ThemeTextPrimary, fontSize = 15.5.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.height(2.dp))
                Text(sub, color = ThemeTextSecondary, fontSize = 12.sp)
            }
            // A null or empty trailing value hides the label.
            if (!trailing.isNullOrEmpty()) {
                Text(trailing, color = ThemeTextHint, fontSize = 12.5.sp)
            }
        }
    }
}

/**
 * Any value other than 0 or 1, including values outside the theme dialog's options, is named 深色.
 */
private fun themeName(mode: Int) = when (mode) {
    0 -> "跟随手机"
    1 -> "浅色"
    else -> "深色"
}
