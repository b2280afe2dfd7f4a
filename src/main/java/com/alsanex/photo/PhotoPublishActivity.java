/*
 * Builds a screen in code for publishing the score held in PhotoScoreHandoff to a shared library,
 * and shows that score's title, page fingerprint and length. The scope radio buttons and the
 * textbook checkbox stay in step through applyScopeRules, which runs once at build time and again
 * on every checkbox change. On publish, doPublish turns the checked button into a scope code,
 * passes it through PhotoOcrContract.enforceScope, and calls PhotoOcrApi.publish. The result comes
 * back through a callback that updates tvResult and re-enables the button. Every view field is
 * created in buildLayout, so applyScopeRules and doPublish only work after buildLayout has run.
 */
package com.alsanex.photo;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alsanex.RunLog;
import com.alsanex.ThemeBar;
import com.alsanex.UserManager;
import com.alsanex.ui.UiColors;

/**
 * 发布到共享曲库 + 版权过滤。
 *
 * - 选择可见范围（private / class / public）。
 * - 「教材/受版权保护」勾选时，屏蔽「公共领域」选项（教材/受版权保护的谱面
 *   只能在本人或同班范围内共享）。
 * - 调 PhotoOcrApi.publish() 发布，谱面来自 PhotoScoreHandoff。
 */
public class PhotoPublishActivity extends AppCompatActivity {

    private RadioGroup scopeGroup;
    private RadioButton rbPrivate, rbClass, rbPublic;
    private CheckBox cbTextbook;
    private TextView tvScopeHint;
    private TextView tvResult;
    private Button btnPublish;

    /**
     * Called once from buildLayout and then by the checkbox listener. When textbook is checked,
     * public is disabled and greyed. When it is unchecked, public is enabled again, but the
     * earlier selection is not restored.
     */
    private void applyScopeRules() {
        boolean textbook = cbTextbook.isChecked();
        // 教材内容不可选公共领域；若已选中则改回仅本人可见
        rbPublic.setEnabled(!textbook);
        // Example: with the checkbox off the user picks public and then ticks textbook, so public
        // is disabled and private becomes checked. A class selection is left as it is.
        if (textbook && rbPublic.isChecked()) rbPrivate.setChecked(true);
        rbPublic.setTextColor(textbook ? 0xFFCCCCCC : UiColors.textPrimary());
        tvScopeHint.setText(textbook
                ? "教材内容不允许选择「公共领域」（版权要求）：教材/受版权保护的谱面只能在本人或同班范围内共享，请在「仅本人可见」或「同班/同师可见」里选一个。"
                : "已按『公共领域来源』处理：可发布到公共库（请确认该曲目确为公共领域/CC0）。");
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        buildLayout();
    }

    private void buildLayout() {
        // Density turns dp values into pixels: at density 2.0, 18 dp gives 36 px, and the int cast
        // truncates any fraction.
        float dp = getResources().getDisplayMetrics().density;
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(UiColors.bg());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding((int) (18 * dp), (int) (44 * dp), (int) (18 * dp), (int) (24 * dp));
        scroll.addView(root);
        setContentView(scroll);
        ThemeBar.apply(this);

        TextView tvTitle = new TextView(this);
        tvTitle.setText("☁️ 发布到共享曲库");
        tvTitle.setTextSize(20);
        tvTitle.setTextColor(0xFFFF6B6B);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTypeface(null, Typeface.BOLD);
        root.addView(tvTitle);

        TextView tvInfo = new TextView(this);
        StringBuilder sbedp = new StringBuilder();
        // A null or empty title or page_fp shows the placeholder text instead, and a null musicxml
        // is shown as length 0.
        sbedp.append("曲目：").append(safe(PhotoScoreHandoff.getTitle(), "（未命名）"))
             .append("\n页指纹 page_fp：").append(safe(PhotoScoreHandoff.getPageFp(), "（服务端未返回，将按 private 保存）"))
             .append("\n谱面大小：").append(PhotoScoreHandoff.getMusicxml() == null ? 0 : PhotoScoreHandoff.getMusicxml().length()).append(" 字节\n\n共享后：同一页的其他用户可直接复用（**不再消耗识别额度**）；权限按下面的范围过滤。");
        tvInfo.setText(sbedp.toString());
        tvInfo.setTextSize(12);
        tvInfo.setTextColor(UiColors.textSecondary());
        tvInfo.setPadding(0, (int) (12 * dp), 0, (int) (12 * dp));
        root.addView(tvInfo);

        // ── 可见范围 ─────────────────────────────────
        TextView tvScopeLabel = new TextView(this);
        tvScopeLabel.setText("共享范围（scope）");
        tvScopeLabel.setTextSize(14);
        tvScopeLabel.setTextColor(UiColors.textPrimary());
        tvScopeLabel.setTypeface(null, Typeface.BOLD);
        root.addView(tvScopeLabel);

        scopeGroup = new RadioGroup(this);
        scopeGroup.setOrientation(LinearLayout.VERTICAL);
        rbPrivate = mkRadio("仅本人可见（默认）");
        rbClass = mkRadio("同班/同师可见（老师可显式选择）");
        rbPublic = mkRadio("公共领域（任何人可见）");
        rbPrivate.setId(9001); rbClass.setId(9002); rbPublic.setId(9003);
        scopeGroup.addView(rbPrivate);
        scopeGroup.addView(rbClass);
        scopeGroup.addView(rbPublic);
        // Private is the starting selection, so doPublish has a checked scope even if the user
        // never touches the group.
        rbPrivate.setChecked(true);
        root.addView(scopeGroup);

        // ── 版权/教材标记 ────────────────────────────
        cbTextbook = new CheckBox(this);
        cbTextbook.setText("这是教材 / 受版权保护的内容（选它时\"公共领域\"不可选）");
        cbTextbook.setTextSize(12);
        cbTextbook.setTextColor(UiColors.textSecondary());
        cbTextbook.setChecked(true); // 默认偏安全：教材，禁止公共领域
        cbTextbook.setOnCheckedChangeListener((b, c) -> applyScopeRules());
        root.addView(cbTextbook);

        tvScopeHint = new TextView(this);
        tvScopeHint.setTextSize(12);
        tvScopeHint.setTextColor(0xFFFDCB6E);
        tvScopeHint.setPadding(0, (int) (6 * dp), 0, (int) (10 * dp));
        root.addView(tvScopeHint);
        // Must come after tvScopeHint is created, because applyScopeRules writes the hint text
        // into it.
        applyScopeRules();

        TextView tvCopyrightNote = new TextView(this);
        tvCopyrightNote.setText("© 仅供个人教学使用，请勿传播受版权保护的教材内容");
        tvCopyrightNote.setTextSize(12);
        tvCopyrightNote.setTextColor(0xFFFF5252);
        tvCopyrightNote.setGravity(Gravity.CENTER);
        tvCopyrightNote.setPadding(0, (int) (6 * dp), 0, (int) (6 * dp));
        root.addView(tvCopyrightNote);

        // ── 发布按钮 ─────────────────────────────────
        btnPublish = new Button(this);
        btnPublish.setText("☁️ 发布到共享曲库");
        btnPublish.setTextColor(0xFFFFFFFF);
        btnPublish.setTextSize(16);
        btnPublish.setTypeface(null, Typeface.BOLD);
        btnPublish.setBackgroundTintList(ColorStateList.valueOf(0xFF00CEC9));
        // A width of -1 is MATCH_PARENT, so the button spans the row at a fixed 52 dp height.
        LinearLayout.LayoutParams pbp = new LinearLayout.LayoutParams(-1, (int) (52 * dp));
        btnPublish.setLayoutParams(pbp);
        btnPublish.setOnClickListener(v -> { onPublishClick(v); });
        root.addView(btnPublish);

        tvResult = new TextView(this);
        tvResult.setTextSize(12);
        tvResult.setTextColor(UiColors.textSecondary());
        tvResult.setPadding(0, (int) (12 * dp), 0, (int) (8 * dp));
        root.addView(tvResult);

        Button btnBack = new Button(this);
        btnBack.setText("返回");
        btnBack.setTextColor(0xFFFFFFFF);
        btnBack.setBackgroundTintList(ColorStateList.valueOf(0xFF555555));
        btnBack.setOnClickListener(v -> { closeActivity(v); });
        root.addView(btnBack);
    }

    private RadioButton mkRadio(String text) {
        RadioButton rb = new RadioButton(this);
        rb.setText(text);
        rb.setTextSize(14);
        rb.setTextColor(UiColors.textPrimary());
        return rb;
    }

    /**
     * Returns d when s is null or empty, and otherwise returns s unchanged.
     */
    private static String safe(String s, String d) { return (s == null || s.isEmpty()) ? d : s; }

    // 发布
    private void onPublishClick(View v) { doPublish(); }
    private void doPublish() {
        String xml = PhotoScoreHandoff.getMusicxml();
        if (xml == null || xml.isEmpty()) {
            Toast.makeText(this, "没有可发布的谱面（请先完成识别与校对）", Toast.LENGTH_LONG).show(); return; }
        // Class is tested first, then public; if neither is checked the code falls back to
        // private.
        String scopeCode = rbClass.isChecked() ? "class"
                : rbPublic.isChecked() ? "public"
                : "private";
        boolean isTextbook = cbTextbook.isChecked();
        // The scope actually sent is the enforceScope result, not the raw selection, and the
        // success callback compares against that value.
        String effectiveScope = PhotoOcrContract.enforceScope(scopeCode, isTextbook); // 版权过滤兜底
        // The role match ignores case, so "Teacher" counts; any other role, a null role or a
        // failed lookup counts as student.
        boolean teacher = "teacher".equalsIgnoreCase(safeRole());

        // Disabled while the request is pending to prevent duplicate publishes; both ok and fail
        // enable it again.
        btnPublish.setEnabled(false);
        tvResult.setText("正在发布…" + (teacher ? "" : "\n（学生身份发布：不会标记为「已校对」，服务端规则）"));
        PhotoOcrApi.publish(this, PhotoScoreHandoff.getPageFp(), PhotoScoreHandoff.getTitle(),
                xml, effectiveScope, teacher, isTextbook, 0, "photo",
                new PhotoOcrApi.PublishCb() {
                    // sc is the scope reported back, and it is what gets shown and logged;
                    // serverScope is only displayed when it is non-empty. The log writes the
                    // public-domain flag as the negation of the textbook flag.
                    @Override public void ok(String sc, String serverScope) {
                        btnPublish.setEnabled(true);
                        tvResult.setText("✅ 已发布到共享曲库\n范围：" + PhotoOcrContract.scopeLabel(sc)
                                + (serverScope != null && !serverScope.isEmpty() ? "\n服务端：" + serverScope : "")
                                + "\n同一页的其他用户再来查 page_fp 时可直接复用（不消耗额度）。");
                        tvResult.setTextColor(0xFF4CAF50);
                        RunLog.get().log("拍照识谱-发布", "scope=" + sc + " 已校对=" + teacher + " 公共领域=" + !isTextbook);
                        // Example: effectiveScope "class" with sc "private" shows the adjustment
                        // toast; when the two match, nothing is shown.
                        if (!effectiveScope.equals(sc)) Toast.makeText(PhotoPublishActivity.this,
                                "服务端把范围调整为 " + sc + "（按版权规则）", Toast.LENGTH_LONG).show();
                    }
                    // retryable only adds a note to the message; no automatic retry happens, so
                    // the user presses the button again.
                    @Override public void fail(String reason, boolean retryable) {
                        btnPublish.setEnabled(true);
                        tvResult.setText("❌ 发布失败：" + reason + (retryable ? "\n（可重试）" : ""));
                        tvResult.setTextColor(0xFFFF5252);
                    }
                });
    }

    private String safeRole() {
        // Any exception from the user lookup, or a null role, falls back to "student", which
        // leaves teacher false in doPublish.
        try { String r = UserManager.getInstance(this).getRole(); return (r != null) ? r : "student"; }
        catch (Exception e) { return "student"; }
    }

    /**
     * Just finishes the activity; the view argument is not used.
     */
    private void closeActivity(View v) { finish(); }
}
