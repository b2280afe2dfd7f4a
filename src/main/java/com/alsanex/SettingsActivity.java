/*
 * Builds the settings screen entirely in code. buildLayout stacks section headers and card-like
 * items into a vertical layout inside a ScrollView, and keeps references to the account and
 * instrument items it must later show, hide or relabel. updateUserStatus is the one place that
 * reads login state and role from UserManager and sets those items' visibility and subtitles; it
 * runs at the end of buildLayout, on every onResume, and after each picker, toggle or role change.
 * Most items just start another activity. The teacher-upgrade and account-deletion flows go
 * through dialogs and ApiService callbacks, which return to the main thread before touching views
 * or finishing the screen.
 */
package com.alsanex;


import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import com.alsanex.diagram.DiagramPrefs;
import com.alsanex.ui.UiColors;

/**
 * 设置页：账号、家长、盒子、工具与关于等入口，界面用纯代码拼出。
 */
public class SettingsActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * These are the views that updateUserStatus shows, hides or relabels. They stay null until
     * buildLayout assigns them, which is why every use of them there is null-checked.
     */
    private TextView tvUserStatus;
    private android.view.View mDeleteAccountItem;
    private android.view.View mTeacherWorkbenchItem;
    private android.view.View mBecomeTeacherItem;
    private android.view.View mLoginItem;
    private android.view.View mJoinClassItem;
    private android.view.View mLogoutItem;
    private android.view.View mInstrumentItem, mDiagramItem;

    // ── 辅助 ──────────────────────────────────────────────────────

    private void addSection(LinearLayout layout, String title) {
        // Sizes are written in dp and multiplied by the screen density. For example, at density
        // 2.0 the 16 dp top padding becomes 32 px. The int cast truncates any fractional result.
        float d = getResources().getDisplayMetrics().density;
        TextView tv = new TextView(this);
        tv.setText(title);
        tv.setTextSize(14);
        tv.setTextColor(0xFFFF6B6B);
        tv.setTypeface(null, android.graphics.Typeface.BOLD);
        tv.setPadding(0, (int)(16 * d), 0, (int)(6 * d));
        layout.addView(tv);
    }

    /**
     * Builds a rounded card with a bold title and, only when sub is non-null and non-empty, a
     * second TextView. updateItemDesc relies on that child order, so an item built without a
     * subtitle can never gain one later. A null listener is accepted for informational rows.
     */
    private LinearLayout makeItem(String title, String sub, android.view.View.OnClickListener l) {
        float d = getResources().getDisplayMetrics().density;
        LinearLayout item = new LinearLayout(this);
        item.setOrientation(LinearLayout.VERTICAL);
        int pad = (int)(16 * d);
        item.setPadding(pad, (int)(12 * d), pad, (int)(12 * d));
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the 8 dp bottom margin spaces
        // consecutive cards apart.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.setMargins(0, 0, 0, (int)(8 * d));
        item.setLayoutParams(lp);
        android.graphics.drawable.GradientDrawable bg =
                new android.graphics.drawable.GradientDrawable();
        bg.setCornerRadius(10 * d);
        bg.setColor(UiColors.card());
        // The stroke width of 1 is in raw pixels, not dp, so the border stays one pixel wide on
        // every density.
        bg.setStroke(1, UiColors.border());
        item.setBackground(bg);

        TextView tvTitle = new TextView(this);
        tvTitle.setText(title);
        tvTitle.setTextSize(16);
        tvTitle.setTextColor(UiColors.textPrimary());
        tvTitle.setTypeface(null, android.graphics.Typeface.BOLD);
        item.addView(tvTitle);

        if (sub != null && !sub.isEmpty()) {
            TextView tvSub = new TextView(this);
            tvSub.setText(sub);
            tvSub.setTextSize(12);
            tvSub.setTextColor(0xFFB0A0A0);
            tvSub.setPadding(0, (int)(2 * d), 0, 0);
            item.addView(tvSub);
        }
        item.setOnClickListener(l);
        return item;
    }

    /** 刷新列表项的副标题（第二个子 TextView）。 */
    private void updateItemDesc(android.view.View item, String desc) {
        // Works only on items produced by makeItem, where child 0 is the title and child 1 the
        // subtitle. With fewer than two children the call does nothing, for example on the diagram
        // item if diagramDesc returned an empty string at build time.
        if (!(item instanceof LinearLayout)) return;
        LinearLayout ll = (LinearLayout) item;
        if (ll.getChildCount() < 2) return;
        android.view.View v = ll.getChildAt(1);
        if (v instanceof TextView) ((TextView) v).setText(desc);
    }

    private void buildLayout() {
        float d = getResources().getDisplayMetrics().density;
        ScrollView sv = new ScrollView(this);
        // fillViewport stretches the inner layout to the screen height even when the content is
        // shorter.
        sv.setFillViewport(true);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(UiColors.bg());
        int pad = (int)(16 * d);
        // The 48 dp top padding is larger than the 16 dp sides, leaving extra room above the
        // title.
        layout.setPadding(pad, (int)(48 * d), pad, pad);
        sv.addView(layout);
        setContentView(sv);
        ThemeBar.apply(this);

        // 标题
        TextView title = new TextView(this);
        title.setText("设置");
        title.setTextSize(20);
        title.setTextColor(0xFFFF6B6B);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);

        // 账号区
        addSection(layout, "👤 账号");
        tvUserStatus = new TextView(this);
        tvUserStatus.setTextColor(UiColors.textPrimary());
        tvUserStatus.setTextSize(14);
        tvUserStatus.setPadding(pad, (int)(10 * d), pad, (int)(10 * d));
        layout.addView(tvUserStatus);

        // ========== 乐器 & 训练 ==========
        mInstrumentItem = makeItem("🎻 学习乐器", instrumentDesc(),
                this::handleInstrumentClick);
        layout.addView(mInstrumentItem);
        mDiagramItem = makeItem("🎹 显示乐器位置提示", diagramDesc(),
                this::handleDiagramHintClick);
        layout.addView(mDiagramItem);

        // All account items are added here unconditionally. Whether each one is seen is decided
        // afterwards by updateUserStatus, not by this build order.
        mLoginItem = makeItem("🔑 登录 / 注册", "激活码注册或账号登录",
                this::openLogin);
        layout.addView(mLoginItem);
        mJoinClassItem = makeItem("🎓 加入班级", "输入教师邀请码加入班级",
                this::openJoinClassScreen);
        layout.addView(mJoinClassItem);
        mBecomeTeacherItem = makeItem("👩\u200d🏫 成为教师？", "输入教师邀请码，解锁教师工作台",
                this::handleBecomeTeacherClick);
        layout.addView(mBecomeTeacherItem);

        mTeacherWorkbenchItem = makeItem("👩\u200d🏫 教师工作台", "我的班级 / 录示范 / 布置作业 / 学生练习",
                this::openTeacherWorkbenchScreen);
        layout.addView(mTeacherWorkbenchItem);
        mLogoutItem = makeItem("🚪 退出登录", "清除本地登录状态",
                this::handleLogoutClick);
        layout.addView(mLogoutItem);
        mDeleteAccountItem = makeItem("🗑 注销账号", "永久删除账号与全部数据（不可恢复）",
                this::handleDeleteAccountClick);
        layout.addView(mDeleteAccountItem);

        // ========== 家长入口（分组） ==========
        addSection(layout, "👨👩👧 家长");
        layout.addView(makeItem("📈 孩子练习报告", "查看练习记录和进步趋势",
                this::openEvaluationReportScreen));
        layout.addView(makeItem("📚 我的乐曲库", "管理孩子的练习曲目",
                this::openScoreLibraryScreen));
        layout.addView(makeItem("🧪 运行日志（真机实测）", "一键查看/复制/导出本次运行日志",
                this::exportRunLogNow));

        // ========== 连接 ==========
        addSection(layout, "🔗 盒子");
        layout.addView(makeItem("📶 连接盒子（配网 / 发作业）",
                "把 WiFi 推给盒子、把老师布置的作业发给盒子",
                this::openBoxConnectionScreen));

        // ========== 作业 & 工具（分组） ==========
        addSection(layout, "🧰 工具");
        layout.addView(makeItem("📋 我的作业", "教师布置的练习任务，收到并完成",
                this::openHomeworkPlansScreen));
        layout.addView(makeItem("🗓 我的计划", "自建分段计划：曲目/小节/重复/提醒",
                this::openMyPlansScreen));
        layout.addView(makeItem("📶 我的硬件", "练伴pro硬件盒连接与激活",
                this::openHardwareHubScreen));
        layout.addView(makeItem("👑 会员中心", "会员状态 · 权益说明",
                this::openSubscriptionScreen));

        // ========== 关于 ==========
        addSection(layout, "ℹ️ 关于");

        // If the package lookup throws, the version row is skipped entirely and the rest of the
        // layout still builds.
        try {
            android.content.pm.PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            layout.addView(makeItem("📱 版本", "v" + pi.versionName + "（build " + pi.versionCode + "）", null));
        } catch (Exception ignored) {}

        // Rows with a null listener are informational only; their text is fixed in code.
        layout.addView(makeItem("🆕 本版更新", "练完的报告第一屏直接列出「你错了这几处」——第几小节、第几拍、错在哪，点一下就能只练那一拍。", null));
        layout.addView(makeItem("📋 服务备案号", "鲁ICP备2026022392号-2A", null));
        layout.addView(makeItem("📋 主体备案号", "鲁ICP备2026022392号", null));
        layout.addView(makeItem("🔒 隐私政策", "查看隐私政策",
                this::openPrivacyPolicyScreen));

        // Called last so every account item already exists when its visibility is set, giving
        // correct rows from the first frame.
        updateUserStatus();
    }

    /**
     * The Throwable catch means a failing InstrumentStore or InstrumentProfile call shows the
     * fixed fallback text instead of aborting layout or refresh.
     */
    private String instrumentDesc() {
        try {
            return InstrumentProfile.describeOneLine(InstrumentStore.getSafe(this));
        } catch (Throwable t) {
            return "未设置（独立训练仍显示全部选择）";
        }
    }

    /**
     * Falls back to an empty string on any Throwable. At build time, that empty subtitle means
     * makeItem adds no second TextView.
     */
    private String diagramDesc() {
        try {
            return DiagramPrefs.describe(this);
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Derives the rows from two inputs: login state and whether the role equals "teacher". Logged
     * out shows only login. A logged-in teacher sees workbench, logout and delete. A logged-in
     * non-teacher sees become-teacher, join-class, logout and delete. The instrument and diagram
     * rows are always visible.
     */
    private void updateUserStatus() {
        if (tvUserStatus == null) return;
        UserManager um = UserManager.getInstance(this);
        if (um.isLoggedIn()) {
            tvUserStatus.setText("已登录: " + um.getUsername());
        } else {
            tvUserStatus.setText("未登录 — 登录后可同步练习数据");
        }
        // 注销按钮仅登录后显示
        if (mDeleteAccountItem != null)
            mDeleteAccountItem.setVisibility(um.isLoggedIn() ? android.view.View.VISIBLE : android.view.View.GONE);
        // 教师工作台只给教师账号；成为教师只给未升级学生；登录入口仅未登录显示。
        if (mTeacherWorkbenchItem != null)
            mTeacherWorkbenchItem.setVisibility(um.isLoggedIn() && "teacher".equals(um.getRole())
                    ? android.view.View.VISIBLE : android.view.View.GONE);
        // The comparison is written constant-first, so a null role counts as not teacher rather
        // than throwing.
        if (mBecomeTeacherItem != null)
            mBecomeTeacherItem.setVisibility(um.isLoggedIn() && !"teacher".equals(um.getRole())
                    ? android.view.View.VISIBLE : android.view.View.GONE);
        if (mLoginItem != null)
            mLoginItem.setVisibility(um.isLoggedIn() ? android.view.View.GONE : android.view.View.VISIBLE);
        // 加入班级：仅已登录的非教师账号显示。
        if (mJoinClassItem != null)
            mJoinClassItem.setVisibility((!um.isLoggedIn() || "teacher".equals(um.getRole()))
                    ? android.view.View.GONE : android.view.View.VISIBLE);
        // 退出登录仅登录后显示
        if (mLogoutItem != null)
            mLogoutItem.setVisibility(um.isLoggedIn() ? android.view.View.VISIBLE : android.view.View.GONE);
        // 乐器 / 位置提示：任何状态都显示
        if (mInstrumentItem != null) {
            // Subtitles are re-read on each refresh, so changes made in the picker or by
            // toggleDiagramHint appear immediately.
            mInstrumentItem.setVisibility(android.view.View.VISIBLE);
            updateItemDesc(mInstrumentItem, instrumentDesc());
        }
        if (mDiagramItem != null) {
            mDiagramItem.setVisibility(android.view.View.VISIBLE);
            updateItemDesc(mDiagramItem, diagramDesc());
        }
    }

    @Override
    public void onCreate(android.os.Bundle s) {
        super.onCreate(s);
        // buildLayout already calls updateUserStatus, so the first onResume repeats the refresh.
        // That is harmless because it only sets visibility and text.
        buildLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here picks up logins, logouts and role changes made in screens started from
        // this one, such as LoginActivity.
        updateUserStatus();
        // 回前台同步一次乐器设置，失败静默忽略。
        try { InstrumentStore.syncWithServer(this); } catch (Throwable ignored) {}
    }

    // ========== 事件 ==========
    private void handleLogoutClick(android.view.View v) {
        // Only a logged-in user gets the confirmation dialog. performLogout runs only on the
        // positive button; the negative button just dismisses.
        UserManager um = UserManager.getInstance(this);
        if (um.isLoggedIn()) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle("退出登录")
                    .setMessage("确定要退出当前账号吗？")
                    .setPositiveButton("退出", (dialog, button) -> performLogout(um, dialog, button))
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            Toast.makeText(this, "当前未登录", Toast.LENGTH_SHORT).show();
        }
    }

    private void showInstrumentPicker() {
        // The two boolean arguments pass straight through to InstrumentPickerDialog. Clearing or
        // picking both refresh the instrument subtitle through updateUserStatus, while skipping
        // changes nothing here.
        InstrumentPickerDialog.show(this, "🎻 学习乐器",
                "选好后全局生效：独立训练会直接匹配你的乐器，不用再一层层选。\n点「🔓 不筛选」可恢复原来的全部选择。",
                false, true, new InstrumentPickerDialog.Listener() {
            @Override public void onCleared() {
                updateUserStatus();
            }
            @Override public void onPicked(String instr) {
                updateUserStatus();
            }
            @Override public void onSkipped() {}
        });
    }

    private void toggleDiagramHint() {
        // Reads the current flag and writes its inverse, so each click flips the preference. The
        // toast text is chosen from the new value.
        boolean next = !DiagramPrefs.isEnabled(this);
        DiagramPrefs.setEnabled(this, next);
        android.widget.Toast.makeText(this,
                next ? "已开启：钢琴/古筝的音准训练会画出按键/弦位"
                     : "已关闭：训练页不再显示乐器图示",
                android.widget.Toast.LENGTH_SHORT).show();
        updateUserStatus();  // 刷新描述
    }

    /** 升级为教师：输入一次性邀请码，成功后切换到 teacher 角色并跳教师工作台。 */
    private void showBecomeTeacherDialog() {
        UserManager um = UserManager.getInstance(this);
        // These guards repeat the visibility rules of updateUserStatus, so the dialog still
        // refuses a logged-out or teacher account if the rows were stale when clicked.
        if (!um.isLoggedIn()) { Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show(); return; }
        if ("teacher".equals(um.getRole())) { Toast.makeText(this, "当前已是教师账号", Toast.LENGTH_SHORT).show(); return; }
        float d = getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding((int)(24 * d), (int)(8 * d), (int)(24 * d), (int)(4 * d));
        EditText et = new EditText(this);
        et.setHint("输入教师邀请码（8位大写/数字）");
        et.setSingleLine(true);
        box.addView(et);
        // The positive button is created with a null listener; its real handler is attached in the
        // show listener below.
        android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this)
                .setTitle("👩\u200d🏫 成为教师")
                .setMessage("输入教师发给您的一次性邀请码即可升级为教师账号\n（升级后解锁教师工作台，7天内有效，每码仅用一次）")
                .setView(box)
                .setPositiveButton("升级", null)
                .setNegativeButton("取消", null)
                .create();
        // 显示后再接管“升级”按钮，点击时不会自动关闭对话框
        dlg.setOnShowListener(di -> dlg.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(b -> submitTeacherInviteCode(et, um, dlg, b)));
        // getButton returns a usable button only after the dialog is shown, so the override lives
        // in the show listener registered before this call. Because the default handler is
        // replaced, clicking Upgrade no longer closes the dialog by itself.
        dlg.show();
    }

    /** 校验邀请码非空后请求升级接口。 */
    private void submitTeacherInviteCode(EditText et, UserManager um, android.app.AlertDialog dlg,
                                         android.view.View b) {
        // Only leading and trailing whitespace is removed. The 8-character format mentioned in the
        // hint is not checked before sending.
        String code = et.getText().toString().trim();
        if (code.isEmpty()) {
            Toast.makeText(this, "请输入邀请码", Toast.LENGTH_SHORT).show();
            return;
        }
        // While the request is pending the dialog stays open, and an error leaves it open so the
        // user can correct the code.
        ApiService.getInstance(this).upgradeRole(um.getToken(), code,
                new ApiService.ApiCallback() {
                    @Override public void onSuccess(JSONObject response) {
                        // runOnUiThread moves the toast, dialog dismissal and view updates onto
                        // the main thread, whatever thread delivers the callback.
                        runOnUiThread(() -> applyUpgradeSuccess(response, um, dlg));
                    }
                    @Override public void onError(String error) {
                        runOnUiThread(() -> showUpgradeError(error));
                    }

                    /** 服务器确认是教师时写入本地角色并进入教师工作台。 */
                    private void applyUpgradeSuccess(JSONObject response, UserManager um,
                                                     android.app.AlertDialog dlg) {
                        // message defaults to a fixed success text when the response has none, so
                        // the toast always has content.
                        String msg = response.optString("message", "已升级为教师账号");
                        Toast.makeText(SettingsActivity.this, "✅ " + msg, Toast.LENGTH_LONG).show();
                        boolean already = response.optBoolean("already_teacher", false);
                        String role = response.optString("role", "");
                        // Any one of four signals switches to teacher: already_teacher true, role
                        // equal to "teacher", or a message containing either phrase. For example,
                        // {role:"teacher"} qualifies, and so does a response without message,
                        // because the default text contains 升级.
                        if (already || "teacher".equals(role) || msg.contains("升级") || msg.contains("已是教师")) {
                            // Both the current role and the remembered role are set.
                            // updateUserStatus then swaps become-teacher and join-class for the
                            // workbench row before the workbench opens.
                            um.setRole("teacher");
                            um.rememberLoggedRole("teacher");
                            dlg.dismiss();
                            updateUserStatus();
                            startActivity(new Intent(SettingsActivity.this, TeacherWorkbenchActivity.class));
                        } else {
                            // In this branch the dialog still closes, but the local role is left
                            // unchanged and no screen is opened.
                            dlg.dismiss();
                            updateUserStatus();
                        }
                    }

                    private void showUpgradeError(String error) {
                        Toast.makeText(SettingsActivity.this, "❌ " + error, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void handleDiagramHintClick(android.view.View v) {
        toggleDiagramHint();
    }

    // ========== 教师工作台（按角色显示） ==========
    private void openTeacherWorkbenchScreen(android.view.View v) {
        startActivity(new Intent(this, TeacherWorkbenchActivity.class));
    }

    private void handleBecomeTeacherClick(android.view.View v) {
        showBecomeTeacherDialog();
    }

    // ========== 我的硬件 ==========
    private void openHardwareHubScreen(android.view.View v) {
        startActivity(new Intent(this, HardwareHubActivity.class));
    }

    private void handleInstrumentClick(android.view.View v) {
        showInstrumentPicker();
    }

    // ========== 会员订阅 ==========
    private void openSubscriptionScreen(android.view.View v) {
        startActivity(new Intent(this, SubscriptionActivity.class));
    }

    private void handleDeleteAccountClick(android.view.View v) {
        showDeleteAccountDialog();
    }

    // ========== 我的作业 ==========
    private void openHomeworkPlansScreen(android.view.View v) {
        // Homework and my-plans share PlanListActivity; only the view_mode extra, "homework" or
        // "myplans", selects which list it shows.
        Intent i = new Intent(this, PlanListActivity.class);
        i.putExtra("view_mode", "homework");
        startActivity(i);
    }

    // ========== 我的计划 ==========
    private void openMyPlansScreen(android.view.View v) {
        Intent i = new Intent(this, PlanListActivity.class);
        i.putExtra("view_mode", "myplans");
        startActivity(i);
    }

    // ========== 私有乐曲库 ==========
    private void openScoreLibraryScreen(android.view.View v) {
        startActivity(new Intent(this, MyScoreLibraryActivity.class));
    }

    // ========== 加入班级（学生侧：输入教师邀请码） ==========
    private void openJoinClassScreen(android.view.View v) {
        startActivity(new Intent(this, JoinClassActivity.class));
    }

    // ========== 运行日志（真机实测）==========
    private void exportRunLogNow(android.view.View v) {
        RunLog.get().showExportDialog(this);
    }

    private void openLogin(android.view.View v) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    private void openPrivacyPolicyScreen(android.view.View v) {
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }

    // ========== 练习报告 ==========
    private void openEvaluationReportScreen(android.view.View v) {
        startActivity(new Intent(this, EvaluationReportActivity.class));
    }

    // ========== 盒子连接 ==========
    private void openBoxConnectionScreen(android.view.View v) {
        startActivity(new Intent(this, u76d2u5b50u8054u52a8Activity.class));
    }

    private void performLogout(UserManager um, android.content.DialogInterface dlg, int which) {
        // Clears local login state, then finish closes this screen rather than refreshing its
        // rows.
        um.logout();
        Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
        finish();
    }

    // ========== 注销账号（两步确认 + 密码验证） ==========
    private void showDeleteAccountDialog() {
        // First of two confirmations. This dialog only describes what will be deleted; the
        // password dialog follows, and the server call happens only after that dialog's positive
        // button.
        UserManager um = UserManager.getInstance(this);
        if (!um.isLoggedIn()) {
            Toast.makeText(this, "当前未登录", Toast.LENGTH_SHORT).show();
            return;
        }
        String uname = um.getUsername();
        new android.app.AlertDialog.Builder(this)
                .setTitle("⚠️ 注销账号")
                .setMessage("确定要注销账号「" + uname + "」吗？\n\n" +
                        "注销后：\n" +
                        "• 注册信息、练习记录、订阅状态\n" +
                        "• 班级 / 师生关系、作业记录\n" +
                        "将全部删除且**不可恢复**。\n\n" +
                        "提交后立即注销并清除全部数据。")
                .setPositiveButton("继续注销", (dialog, button) -> showDeleteAccountPasswordDialog(um, dialog, button))
                .setNegativeButton("取消", null)
                .show();
    }

    private void showDeleteAccountPasswordDialog(UserManager um, android.content.DialogInterface dlg, int which) {
        EditText et = new EditText(this);
        et.setHint("输入登录密码确认");
        // The password variation masks the typed characters.
        et.setInputType(android.text.InputType.TYPE_CLASS_TEXT |
                android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new android.app.AlertDialog.Builder(this)
                .setTitle("确认注销")
                .setMessage("请输入密码完成注销（此操作不可撤销）")
                .setView(et)
                .setPositiveButton("确认注销", (dialog, button) -> confirmDeleteAccount(et, um, dialog, button))
                .setNegativeButton("取消", null)
                .show();
    }

    /** 读密码后交给 doDeleteAccount 提交。 */
    private void confirmDeleteAccount(EditText et, UserManager um, android.content.DialogInterface dlg, int which) {
        // A null Editable is treated as an empty password, which doDeleteAccount rejects with a
        // toast. The password dialog has already closed on the button click by then, so the user
        // must start the flow again.
        String pwd = et.getText() == null ? "" : et.getText().toString().trim();
        doDeleteAccount(um, pwd);
    }

    private void doDeleteAccount(UserManager um, String pwd) {
        if (pwd.isEmpty()) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The token identifies the account and the password confirms it. Nothing local is cleared
        // until onSuccess, so a failed request leaves the user logged in and only shows the
        // returned error text.
        ApiService.getInstance(this).deleteAccount(um.getToken(), pwd,
                new ApiService.ApiCallback() {
                    @Override public void onSuccess(JSONObject response) {
                        runOnUiThread(() -> handleDeleteSuccess(um));
                    }
                    @Override public void onError(String error) {
                        runOnUiThread(() -> showError(error));
                    }

                    /** 服务端已确认注销后，清本机状态并离开。 */
                    private void handleDeleteSuccess(UserManager um) {
                        // Local logout runs only after the server has confirmed the deletion;
                        // finish then leaves the settings screen.
                        um.logout();
                        Toast.makeText(SettingsActivity.this, "账号已注销，感谢使用", Toast.LENGTH_LONG).show();
                        finish();
                    }

                    private void showError(String error) {
                        Toast.makeText(SettingsActivity.this, error, Toast.LENGTH_LONG).show();
                    }
                });
    }
}
