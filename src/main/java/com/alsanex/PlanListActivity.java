/*
 * Shows the signed-in user's practice plans fetched from the server and lets the user start, edit
 * or delete them. Each load runs getPlans and then, on the main thread, renders the cards, sets
 * one system alarm per list position and shows any reminder that fell due in the last 30 minutes.
 * Tapping a card leads through a mode picker or straight to a setup sheet, which starts
 * CountdownActivity or SelfStudyActivity with the chosen tempo, meter and key. The view_mode extra
 * filters cards by source, and the plan_reminders preferences carry fired flags and the alarm
 * count between loads.
 */
package com.alsanex;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.alsanex.evaluation.DetectEvaluator;
import com.alsanex.evaluation.EvaluationHistory;
import com.alsanex.ui.UiColors;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanListActivity extends AppCompatActivity {

    private Button btnBack, btnNewPlan;
    private LinearLayout layoutTodayPlans, layoutActivePlans;
    private TextView tvEmpty, tvTotalCount, tvAvgScore, tvDays;

    private TextView tvPageTitle;
    private LinearLayout layoutNewPlanBar;
    /**
     * Practice mode passed in by the caller as "practice_mode". When it is non-null, tapping a
     * card skips the mode picker and opens the setup sheet with this mode.
     */
    private String entryMode = null;
    private String viewMode = null; // null=全部, "homework"=接收作业, "myplans"=我的计划
    private UserManager userManager;
    private ApiService apiService;
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_list);
        ThemeBar.apply(this);

        entryMode = getIntent().getStringExtra("practice_mode");
        viewMode = getIntent().getStringExtra("view_mode"); // homework or myplans
        // Any view_mode other than the two known values falls back to null, so renderPlans, the
        // card actions and showEmpty all use the show-everything behaviour.
        if (viewMode != null && !viewMode.equals("homework") && !viewMode.equals("myplans")) viewMode = null;

        userManager = UserManager.getInstance(this);
        apiService = ApiService.getInstance(this);
        // This store holds the per-plan "reminder fired" flags used by showDueReminders and the
        // number of list positions covered by the last reminder scheduling.
        prefs = getSharedPreferences("plan_reminders", MODE_PRIVATE);

        // initViews must run first, because setupClickListeners and applyViewModeUi dereference
        // the views it looks up and loadPlans writes into the layouts. prefs is assigned above
        // because loadPlans ends in the reminder methods that read it.
        initViews();
        setupClickListeners();
        applyViewModeUi();
        loadPlans();
        // Stats come from locally held evaluation reports and are computed only here, so unlike
        // the plan list they are not refreshed when the screen resumes.
        loadStats();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so opening the screen sends two getPlans
        // requests. Each response rebuilds the list from scratch, so the later one replaces the
        // earlier.
        loadPlans(); // 每次回到页面都刷新
    }

    /**
     * Only the title, the new-plan button text and the segmented-plan bar are adjusted, and the
     * null checks let the layout omit any of these views. In the default mode the bar keeps
     * whatever visibility the layout gives it.
     */
    private void applyViewModeUi() {
        if ("homework".equals(viewMode)) {
            if (tvPageTitle != null) tvPageTitle.setText("📋 我的作业");
            if (btnNewPlan != null) btnNewPlan.setText("➕ 接收新作业后练习");
            // 作业页不显示分段计划入口
            if (layoutNewPlanBar != null) layoutNewPlanBar.setVisibility(View.GONE);
        } else if ("myplans".equals(viewMode)) {
            if (tvPageTitle != null) tvPageTitle.setText("🗓 我的计划");
            if (layoutNewPlanBar != null) layoutNewPlanBar.setVisibility(View.VISIBLE);
        } else {
            if (tvPageTitle != null) tvPageTitle.setText("练习计划");
        }
    }

    private void initViews() {
        btnBack = findViewById(R.id.btnBack);
        btnNewPlan = findViewById(R.id.btnNewPlan);
        layoutTodayPlans = findViewById(R.id.layoutTodayPlans);
        layoutActivePlans = findViewById(R.id.layoutActivePlans);
        tvEmpty = findViewById(R.id.tvEmpty);
        tvTotalCount = findViewById(R.id.tvTotalCount);
        tvAvgScore = findViewById(R.id.tvAvgScore);
        tvDays = findViewById(R.id.tvDays);
        tvPageTitle = findViewById(R.id.tvPageTitle);
        layoutNewPlanBar = findViewById(R.id.layoutNewPlanBar);
    }

    private void setupClickListeners() {
        btnBack.setOnClickListener(v -> finish());
        btnNewPlan.setOnClickListener(v -> {
            startActivity(new Intent(this, PlanActivity.class));
        });
    }

    // 异步加载计划
    private void loadPlans() {
        // Without a login no request is sent. Only the empty-state text changes, and any cards
        // from an earlier load stay in place.
        if (!userManager.isLoggedIn()) {
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText("请先登录");
            return;
        }

        apiService.getPlans(userManager.getToken(), new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The UI work is posted with runOnUiThread so it runs on the main thread whichever
                // thread invokes the callback.
                runOnUiThread(() -> {
                    try {
                        // A response without a "plans" array, or a malformed plan entry inside
                        // renderPlans, ends in the catch and shows the empty state. The two
                        // reminder steps catch their own errors, so none of theirs reach it.
                        JSONArray plans = result.getJSONArray("plans");
                        renderPlans(plans);
                        // Reminders are considered for every plan in the response, including plans
                        // the current view mode hides from the list.
                        schedulePlanReminders(plans);
                        showDueReminders(plans);
                    } catch (Exception e) {
                        showEmpty();
                    }
                });
            }
            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    Toast.makeText(PlanListActivity.this, "加载失败: " + error, Toast.LENGTH_SHORT).show();
                    showEmpty();
                });
            }
        });
    }

    // 渲染计划列表
    private void renderPlans(JSONArray plans) throws JSONException {
        // Both containers are cleared, but cards only ever go into layoutActivePlans, so
        // layoutTodayPlans stays empty.
        layoutTodayPlans.removeAllViews();
        layoutActivePlans.removeAllViews();

        if (plans.length() == 0) {
            showEmpty();
            return;
        }
        tvEmpty.setVisibility(View.GONE);

        int activeCount = 0;
        // Plans with status "completed" are skipped, while any other status, or none (default
        // "active"), is shown. A missing source counts as "self", so such a plan is hidden in
        // homework mode and shown in myplans mode.
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            String status = plan.optString("status", "active");

            // 只显示未完成的计划
            if (!status.equals("completed")) {
                String source = plan.optString("source", "self");
                // homework 模式只显示 assignment；myplans 模式只显示 self；默认显示全部
                if ("homework".equals(viewMode) && !"assignment".equals(source)) continue;
                if ("myplans".equals(viewMode) && !"self".equals(source)) continue;
                View card = createPlanCard(plan);
                layoutActivePlans.addView(card);
                activeCount++;
            }
        }

        // 没有可显示的计划时，显示空状态
        if (activeCount == 0) {
            // activeCount counts only the cards actually added, so a non-empty response can still
            // end here, for example in homework mode when every plan has source "self".
            showEmpty();
        }
    }

    // 创建计划卡片
    private View createPlanCard(JSONObject plan) {
        // The card is built from optional JSON fields with fallbacks (80 BPM, a target of 1, 0
        // done, 19:00), so missing keys never throw. The card, edit and delete listeners capture
        // this plan object or its id, and planId falls back to 0 when "id" is absent.
        String songName = plan.optString("song_name", "未命名");
        String bookSource = plan.optString("book_source", "");
        int bpm = plan.optInt("bpm", 80);
        int targetTimes = plan.optInt("target_times", 1);
        int completedTimes = plan.optInt("completed_times", 0);
        String scheduleTime = plan.optString("schedule_time", "19:00");
        String status = plan.optString("status", "active");
        int planId = plan.optInt("id", 0);

        // 卡片容器
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(UiColors.card());
        card.setPadding(16, 16, 16, 16);
        card.setOnClickListener(v -> onPlanCardClicked(plan));

        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(0, 0, 0, 12);
        card.setLayoutParams(cardParams);

        // 顶部行：歌名 + 进度 + 操作按钮
        LinearLayout topRow = new LinearLayout(this);
        topRow.setOrientation(LinearLayout.HORIZONTAL);
        topRow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tvName = new TextView(this);
        tvName.setText("🎵 " + songName);
        tvName.setTextColor(UiColors.textPrimary());
        tvName.setTextSize(16);
        tvName.setLayoutParams(new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        topRow.addView(tvName);

        // 遍数进度
        String progress = completedTimes + "/" + targetTimes + "遍";
        // The progress colour switches once completed reaches target, for example at 3/3 or 4/3.
        // The same colour fills the bar below.
        int progressColor = completedTimes >= targetTimes ? 0xFF00CEC9 : 0xFFFDCB6E;
        TextView tvProgress = new TextView(this);
        tvProgress.setText(progress);
        tvProgress.setTextColor(progressColor);
        tvProgress.setTextSize(12);
        tvProgress.setBackgroundColor(UiColors.card());
        tvProgress.setPadding(8, 4, 8, 4);
        topRow.addView(tvProgress);

        // 操作按钮：homework 模式下为「制定计划」
        boolean isHomework = "homework".equals(viewMode);
        // The card actions depend on viewMode, while the source label below depends on the plan's
        // own source field.
        String src = plan.optString("source", "self");

        // 操作区：homework 制定计划；其余模式 编辑+删除
        LinearLayout actionRow = new LinearLayout(this);
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        actionRow.setGravity(android.view.Gravity.END);

        TextView tvPlan = new TextView(this);
        // In homework mode the single action starts a new plan prefilled from this assignment.
        // Otherwise it opens the edit sheet, and a delete action is added after it.
        if (isHomework) {
            tvPlan.setText("  📋 制定计划  ");
            tvPlan.setTextColor(0xFF55EFC4);
        } else {
            tvPlan.setText("  ✏️ 编辑  ");
            tvPlan.setTextColor(0xFF74B9FF);             // 编辑按钮
        }
        tvPlan.setTextSize(12);
        tvPlan.setPadding(4, 4, 4, 4);
        tvPlan.setBackgroundColor(UiColors.card());
        tvPlan.setClickable(true);
        if (isHomework) {
            tvPlan.setOnClickListener(v -> startPlanForAssignment(plan));
        } else {
            tvPlan.setOnClickListener(v -> showEditPlanDialog(plan));
        }
        actionRow.addView(tvPlan);

        // 删除按钮仅在非 homework 模式显示
        if (!isHomework) {
            TextView tvDelete = new TextView(this);
            tvDelete.setText("  🗑️ 删除  ");
            tvDelete.setTextColor(0xFFFD79A8);             // 暖粉色
            tvDelete.setTextSize(12);
            tvDelete.setPadding(4, 4, 4, 4);
            tvDelete.setBackgroundColor(UiColors.card());
            tvDelete.setClickable(true);
            tvDelete.setOnClickListener(v -> confirmDelete(planId, songName));
            actionRow.addView(tvDelete);
        }

        topRow.addView(actionRow);
        card.addView(topRow);

        // 来源标签行
        TextView tvSource = new TextView(this);
        // Only "assignment" gets the teacher label, and every other source value, including a
        // missing one, is labelled as a self-built plan. In homework mode the "· 作业" suffix is
        // dropped because every card there is an assignment.
        if ("assignment".equals(src)) {
            tvSource.setText("👨‍🏫 教师布置" + (isHomework ? "" : " · 作业"));
            tvSource.setTextColor(0xFFFF9F43);           // 暖橙
        } else {
            tvSource.setText("🧍 自建分段计划");
            tvSource.setTextColor(UiColors.textSecondary());
        }
        tvSource.setTextSize(11);
        tvSource.setPadding(0, 4, 0, 0);
        card.addView(tvSource);

        // 曲库/教材来源（如有）
        if (!bookSource.isEmpty()) {
            TextView tvBook = new TextView(this);
            tvBook.setText("📖 " + bookSource);
            tvBook.setTextColor(UiColors.textSecondary());
            tvBook.setTextSize(12);
            tvBook.setPadding(0, 4, 0, 0);
            card.addView(tvBook);
        }

        // 速度、提醒时间与小节范围
        TextView tvMeasure = new TextView(this);
        String mRange = plan.optString("measure_range", "");
        String timeText = "\u23f1\ufe0f " + bpm + " BPM  \u00b7  \u23f0 " + scheduleTime;
        // "full" and an empty value both mean the whole piece, so no range is appended. Any other
        // text, such as "5-12", is shown exactly as stored.
        if (!mRange.isEmpty() && !mRange.equals("full")) {
            timeText += "  \u00b7  \ud83d\udcd0 " + mRange;
        }
        tvMeasure.setText(timeText);
        tvMeasure.setTextColor(UiColors.textSecondary());
        tvMeasure.setTextSize(12);
        tvMeasure.setPadding(0, 4, 0, 0);
        card.addView(tvMeasure);

        // 遍数进度条（可视化完成度）
        if (targetTimes > 1) {
            // The bar appears only for targets above 1, which also keeps the percentage division
            // away from a zero target. A single-pass plan shows just the count text.
            LinearLayout progressRow = new LinearLayout(this);
            progressRow.setOrientation(LinearLayout.HORIZONTAL);
            progressRow.setPadding(0, 8, 0, 0);

            // Integer percent: 2 of 3 done gives 66. Both halves have zero width; the fill is
            // weighted by pct and the background by the remainder, and the fill keeps a minimum
            // width of pct dp. At density 2.0, 66 becomes a 132 px minimum. pct exceeds 100 once
            // completed passes target.
            int pct = completedTimes * 100 / targetTimes;
            View progressFill = new View(this);
            progressFill.setBackgroundColor(progressColor);
            progressFill.setLayoutParams(new LinearLayout.LayoutParams(0, 6, pct));
            progressFill.setMinimumWidth((int)(pct * getResources().getDisplayMetrics().density));

            View progressBg = new View(this);
            progressBg.setBackgroundColor(UiColors.border());
            // Clamping the background weight at zero means an overshoot such as 4 of 3 (pct 133)
            // leaves only the fill visible.
            progressBg.setLayoutParams(new LinearLayout.LayoutParams(0, 6, Math.max(0, 100 - pct)));

            progressRow.addView(progressFill);
            progressRow.addView(progressBg);
            card.addView(progressRow);
        }

        return card;
    }

    // 点击卡片：已指定练习模式则直接进入设定，否则先选择模式
    private void onPlanCardClicked(JSONObject plan) {
        // entryMode comes from the launching intent and stays fixed for the activity's life, so
        // every card tap in that session takes the same branch.
        String mode = entryMode;
        if (mode == null) {
            showModePicker(plan);
        } else {
            showPlanSetupSheet(plan, mode);
        }
    }

    // 弹出BottomSheet选择模式
    private void showModePicker(JSONObject plan) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.dialog_mode_picker, null);
        sheet.setContentView(sheetView);

        // 基础演奏 → 命拍+速度设定
        sheetView.findViewById(R.id.optBasic).setOnClickListener(v -> {
            // Basic and deep both open the same setup sheet. Only the mode string ("focus" or
            // "deep") differs, and it travels on to CountdownActivity.
            sheet.dismiss(); showPlanSetupSheet(plan, "focus");
        });

        // 深度分析 → 命拍+速度设定
        sheetView.findViewById(R.id.optDeep).setOnClickListener(v -> {
            sheet.dismiss(); showPlanSetupSheet(plan, "deep");
        });

        // 分段练习 → SelfStudyActivity
        sheetView.findViewById(R.id.optSelfStudy).setOnClickListener(v -> {
            sheet.dismiss();
            Intent intent = new Intent(this, SelfStudyActivity.class);
            intent.putExtra("song_name", plan.optString("song_name", ""));
            intent.putExtra("plan_id", plan.optInt("id", 0));
            String mOpt = plan.optString("measure_range", "");
            if (!mOpt.isEmpty() && !mOpt.equals("full")) {
                // A range like "5-12" splits into start 5 and end 12, and " 3 - 8 " trims to 3 and
                // 8. Forms that do not yield exactly two numbers, such as "5-" or "a-b", send no
                // start or end, but the raw range string is still passed below.
                String[] parts = mOpt.split("-");
                if (parts.length == 2) {
                    try {
                        intent.putExtra("plan_ms_start", Integer.parseInt(parts[0].trim()));
                        intent.putExtra("plan_ms_end", Integer.parseInt(parts[1].trim()));
                    } catch (Exception e) {}
                }
            }
            intent.putExtra("plan_measure_range", mOpt);
            startActivity(intent);
        });

        sheet.show();
    }

    // ===== 命拍设定Sheet =====
    private void showPlanSetupSheet(JSONObject plan, String mode) {
        // Fills a setup sheet from the plan's tempo, meter and key and lets the user adjust them.
        // On start it passes the result to CountdownActivity together with the mode, plan id and
        // song name.
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View v = getLayoutInflater().inflate(R.layout.dialog_plan_setup, null);
        sheet.setContentView(v);

        String songName = plan.optString("song_name", "练习");
        int defBpm = plan.optInt("bpm", 80);
        int defTs = plan.optInt("beats_per_measure", 4);
        String defKeySig = plan.optString("key_signature", "C");

        ((TextView)v.findViewById(R.id.tvPlanName)).setText("🎵 " + songName);
        String bookSource = plan.optString("book_source", "练习计划");
        String mLabel = "deep".equals(mode) ? "🎼 深度分析" : "🎯 专注练习";
        ((TextView)v.findViewById(R.id.tvPlanMeta)).setText("📖 " + bookSource + "  ·  " + mLabel);
        TextView tvModeLabel = v.findViewById(R.id.tvModeLabel);
        int modeColor;
        if ("deep".equals(mode)) {
            tvModeLabel.setText("🎼 深度分析 · 多声部 · 云端报告");
            modeColor = 0xFFCE93D8;
        } else {
            tvModeLabel.setText("🎯 专注练习 · 单旋律 · 实时反馈");
            modeColor = 0xFF6C5CE7;
        }
        tvModeLabel.setTextColor(modeColor);

        // 调号
        Spinner spKey = v.findViewById(R.id.spPlanKeySignature);
        // planKeyList and the label array below are parallel by index, so reordering one without
        // the other sends a different key than the one shown. A stored key missing from the list
        // leaves the spinner at its first entry, C major.
        String[] planKeyList = {"C","G","D","A","E","B","F#","F","Bb","Eb","Ab","Db","Am","Em","Bm","F#m","Dm","Gm","Cm"};
        ArrayAdapter<String> keyAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                new String[]{"C大调 (无升降)","G大调 (1个#)","D大调 (2个#)","A大调 (3个#)","E大调 (4个#)","B大调 (5个#)","F#大调 (6个#)","F大调 (1个b)","Bb大调 (2个b)","Eb大调 (3个b)","Ab大调 (4个b)","Db大调 (5个b)","a小调 (无升降)","e小调 (1个#)","b小调 (2个#)","f#小调 (3个#)","d小调 (1个b)","g小调 (2个b)","c小调 (3个b)"});
        keyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spKey.setAdapter(keyAdapter);
        for (int i=0;i<planKeyList.length;i++) if (planKeyList[i].equals(defKeySig)) { spKey.setSelection(i); break; }

        // 拍号
        Spinner sp = v.findViewById(R.id.spPlanTimeSignature);
        ArrayAdapter<String> ad = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                new String[]{"4/4","3/4","2/4","6/8","自定义"});
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(ad);
        // beatsMap is parallel to the five spinner labels, and its 0 marks the custom entry.
        // planBeats is a one-element array so that the listeners and the custom dialog can change
        // the value the start button later reads.
        final int[] beatsMap = {4, 3, 2, 6, 0};
        final int[] planBeats = {defTs};
        for (int i = 0; i < 5; i++) {
            if (beatsMap[i] == defTs) {
                sp.setSelection(i);
                break;
            }
        }
        sp.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(android.widget.AdapterView<?> p, View vi, int pos, long id) {
                // Picking one of the fixed meters stores its beat count. Picking the custom entry
                // opens the numerator dialog instead of changing planBeats here.
                if (pos < 4) planBeats[0] = beatsMap[pos];
                if (pos == 4) showCustomTimeSigDialog(planBeats, sp);
            }
            @Override public void onNothingSelected(android.widget.AdapterView<?> p) {}
        });

        // BPM 微调：精准数字输入
        EditText etBpm = v.findViewById(R.id.etPlanBpm);
        TextView tvBpm = v.findViewById(R.id.tvPlanBpmDisplay);
        etBpm.setText(String.valueOf(defBpm));
        tvBpm.setText(String.valueOf(defBpm));
        v.findViewById(R.id.btnPlanBpmMinus10).setOnClickListener(vv -> subtractTenBpm(etBpm, tvBpm, vv));
        v.findViewById(R.id.btnPlanBpmMinus1).setOnClickListener(vv -> decrementBpmSheet(etBpm, tvBpm, vv));
        v.findViewById(R.id.btnPlanBpmPlus1).setOnClickListener(vv -> incrementBpmSheet(etBpm, tvBpm, vv));
        v.findViewById(R.id.btnPlanBpmPlus10).setOnClickListener(vv -> addTenBpm(etBpm, tvBpm, vv));
        // 失焦时校验
        etBpm.setOnFocusChangeListener((vf, hasFocus) -> {
            // On focus loss a number is clamped to 20..280, so 300 becomes 280 and 5 becomes 20.
            // Non-numeric text is left as typed and is handled by safeParseBpm when practice
            // starts.
            if (!hasFocus) {
                try { int val = Integer.parseInt(etBpm.getText().toString()); val = Math.min(280, Math.max(20, val)); etBpm.setText(String.valueOf(val)); tvBpm.setText(String.valueOf(val)); } catch (Exception e) {}
            }
        });

        // 速度显示 + 面板内Tap速度检测
        final long[] tapTimes = {0};
        // tapTimes holds the previous tap time in ms, with 0 meaning no tap yet. It lives only as
        // long as this sheet.
        View panel = v.findViewById(R.id.btnPlanTapTempo);
        panel.setOnClickListener(vt -> tapTempo(tapTimes, etBpm, tvBpm, vt));

        // 开始练习
        v.findViewById(R.id.btnPlanStart).setOnClickListener(view -> {
            // The key is read by spinner position from planKeyList. The tempo is parsed and
            // clamped again here because the field may still have focus, in which case its
            // focus-loss clamp has not run.
            String planKeySig = planKeyList[spKey.getSelectedItemPosition()];
            int bpm = safeParseBpm(etBpm);
            bpm = Math.min(280, Math.max(20, bpm));
            // A beat count of 0 or less falls back to 4. Otherwise the value from the fixed meters
            // or the custom dialog is used.
            int ts = planBeats[0] > 0 ? planBeats[0] : 4;
            sheet.dismiss();

            Intent intent = new Intent(this, CountdownActivity.class);
            intent.putExtra("beatsPerMeasure", ts);
            intent.putExtra("bpm", bpm);
            intent.putExtra("keySignature", planKeySig);
            intent.putExtra("practice_mode", mode);
            intent.putExtra("plan_id", plan.optInt("id", 0));
            intent.putExtra("song_name", songName);
            startActivity(intent);
        });

        sheet.show();
    }

    /**
     * Empty or non-numeric text counts as 120, so "abc" followed by +10 becomes 130. Callers clamp
     * the result themselves.
     */
    private int safeParseBpm(EditText et) {
        try { String t = et.getText().toString().trim(); return t.isEmpty() ? 120 : Integer.parseInt(t); }
        catch (NumberFormatException e) { return 120; }
    }

    /**
     * Adapts sheet dismissal to a click listener's shape; the view argument is not read.
     */
    private static void dismissSheet(BottomSheetDialog s, View v) { s.dismiss(); }
    /**
     * The four sheet step helpers share one pattern: parse, step by 1 or 10, clamp to 20..280,
     * then write to both the field and the large display so the two stay equal. From 275, +10
     * gives 280 rather than 285.
     */
    private void subtractTenBpm(EditText et, TextView tv, View v) { int b=safeParseBpm(et); b=Math.max(20,b-10); et.setText(String.valueOf(b)); tv.setText(String.valueOf(b)); }
    private void decrementBpmSheet(EditText et, TextView tv, View v) { int b=safeParseBpm(et); b=Math.max(20,b-1); et.setText(String.valueOf(b)); tv.setText(String.valueOf(b)); }
    private void incrementBpmSheet(EditText et, TextView tv, View v) { int b=safeParseBpm(et); b=Math.min(280,b+1); et.setText(String.valueOf(b)); tv.setText(String.valueOf(b)); }
    private void addTenBpm(EditText et, TextView tv, View v) { int b=safeParseBpm(et); b=Math.min(280,b+10); et.setText(String.valueOf(b)); tv.setText(String.valueOf(b)); }
    // 两次点击间隔不超过2秒时按间隔换算 BPM
    private void tapTempo(long[] tapTimes, EditText etBpm, TextView tvBpm, View v) {
        // A first tap, or one more than 2 s after the last, only starts timing. Each later tap
        // within 2 s sets the tempo from the gap since the previous tap.
        long now = System.currentTimeMillis();
        if (tapTimes[0] == 0 || now - tapTimes[0] > 2000) { tapTimes[0] = now; Toast.makeText(this, "连续点击3次测速", Toast.LENGTH_SHORT).show(); return; }
        // The gap converts as 60000 / gap in ms, so 500 ms gives 120 BPM and 1500 ms gives 40. The
        // result is clamped to 20..280, and the stored tap time moves forward so the next tap
        // measures from this one.
        long ti = now - tapTimes[0]; int b2 = (int)Math.round(60000.0/ti);
        b2 = Math.min(280, Math.max(20, b2)); etBpm.setText(String.valueOf(b2)); tvBpm.setText(String.valueOf(b2)); tapTimes[0] = now;
    }
    /**
     * Prefills PlanActivity from an assignment entry. The link uses the "assignment_id" field
     * rather than the plan's "id", and the target defaults to 3 here rather than the card's 1.
     */
    private void startPlanForAssignment(JSONObject assignment) {
        // 用作业数据预填新建计划页
        Intent intent = new Intent(this, PlanActivity.class);
        intent.putExtra("prefill_song_name", assignment.optString("song_name", ""));
        intent.putExtra("prefill_book_source", assignment.optString("book_source", ""));
        intent.putExtra("prefill_bpm", assignment.optInt("bpm", 80));
        intent.putExtra("prefill_measure_range", assignment.optString("measure_range", "full"));
        intent.putExtra("prefill_target_times", assignment.optInt("target_times", 3));
        intent.putExtra("prefill_assignment_id", assignment.optInt("assignment_id", 0));
        startActivity(intent);
    }

    private void showCustomTimeSigDialog(int[] planBeats, Spinner spinner) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("自定义拍号");
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setPadding(40, 20, 40, 20);
        EditText etN = new EditText(this); etN.setHint("分子"); etN.setInputType(android.text.InputType.TYPE_CLASS_NUMBER); etN.setLayoutParams(new LinearLayout.LayoutParams(100, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)); etN.setTextColor(0xFFFFFFFF);
        container.addView(etN);
        TextView slash = new TextView(this); slash.setText(" / "); slash.setTextColor(0xFFA0A0B8); slash.setTextSize(20);
        container.addView(slash);
        EditText etD = new EditText(this); etD.setHint("分母"); etD.setInputType(android.text.InputType.TYPE_CLASS_NUMBER); etD.setLayoutParams(new LinearLayout.LayoutParams(100, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)); etD.setTextColor(0xFFFFFFFF);
        container.addView(etD);
        b.setView(container);
        // The numerator becomes the beat count only when it is 1 to 16. Anything else, including
        // an empty field, leaves the previous count in place.
        b.setPositiveButton("确定", (dd, ww) -> {
            try { int n = Integer.parseInt(etN.getText().toString()); if (n > 0 && n <= 16) { planBeats[0] = n; } } catch (Exception e) {}
        });
        // Cancel moves the spinner back to 4/4, whose index maps to 4 beats in beatsMap.
        b.setNegativeButton("取消", (dd, ww) -> spinner.setSelection(0));
        // The reset on dismissal applies only when no positive beat count is stored, for example
        // when the plan's beats_per_measure was 0 and no valid numerator was entered.
        b.setOnDismissListener(di -> { if (planBeats[0] <= 0) spinner.setSelection(0); });
        b.show();
    }

    // 加载统计信息
    private void loadStats() {
        // Reads all locally kept evaluation reports. A null or empty list shows zeros in all three
        // fields.
        List<DetectEvaluator.EvaluationReport> reports = EvaluationHistory.getAllReports();
        if (reports != null && !reports.isEmpty()) {
            int count = reports.size();
            float avg = 0;
            java.util.Set<String> days = new java.util.HashSet<>();
            // Days are counted as distinct calendar dates in the device's time zone. For example,
            // scores of 80, 90 and 70 spread over two dates show 3 sessions, an average of 80 and
            // 2 days.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            for (DetectEvaluator.EvaluationReport r : reports) {
                avg += r.totalScore;
                days.add(sdf.format(new Date(r.timestamp)));
            }
            avg /= count;
            tvTotalCount.setText(String.valueOf(count));
            // "%.0f" rounds to a whole number, so an average of 84.6 shows as 85.
            tvAvgScore.setText(String.format("%.0f", avg));
            tvDays.setText(String.valueOf(days.size()));
        } else {
            tvTotalCount.setText("0"); tvAvgScore.setText("0"); tvDays.setText("0");
        }
    }

    // 显示空状态
    private void showEmpty() {
        // Both lists are cleared before the message is shown, so a failed reload also hides the
        // cards from an earlier load. The message depends on viewMode.
        layoutTodayPlans.removeAllViews();
        layoutActivePlans.removeAllViews();
        tvEmpty.setVisibility(View.VISIBLE);
        if ("homework".equals(viewMode)) {
            tvEmpty.setText("还没有老师布置的作业\n等老师布置后会自动出现在这里");
        } else if ("myplans".equals(viewMode)) {
            tvEmpty.setText("还没有自建计划\n点击下方按钮，按曲目/小节制定分段计划吧");
        } else {
            tvEmpty.setText("还没有练习计划\n点击下方按钮制定一个吧");
        }
    }

    // 确认删除对话框
    private void confirmDelete(int planId, String songName) {
        new AlertDialog.Builder(this)
                .setTitle("删除计划")
                .setMessage("确定删除「" + songName + "」的练习计划吗？")
                .setPositiveButton("删除", (dialog, which) -> {
                    // The list reloads after both success and failure, so the cards show the
                    // server's state after the attempt.
                    apiService.deletePlan(userManager.getToken(), planId, new ApiService.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            runOnUiThread(() -> {
                                Toast.makeText(PlanListActivity.this, "已删除", Toast.LENGTH_SHORT).show();
                                loadPlans();
                            });
                        }
                        @Override
                        public void onError(String error) {
                            runOnUiThread(() -> {
                                Toast.makeText(PlanListActivity.this, "删除失败: " + error, Toast.LENGTH_SHORT).show();
                                loadPlans();
                            });
                        }
                    });
                })
                .setNegativeButton("取消", null)
                .show();
    }

    // ===== 分段计划提醒 =====

    private static final String CHANNEL_ID = "practice_reminder";

    /**
     * 为所有未完成计划设置系统闹钟提醒
     */
    private void schedulePlanReminders(JSONArray plans) {
        // Alarms are keyed by list position (request code 2000 + index), not by plan id. When the
        // list reorders, a position's alarm is overwritten for whichever plan now sits there,
        // because FLAG_UPDATE_CURRENT replaces the stored extras.
        try {
            // prevCount is how many positions the previous run covered. Positions past the new
            // list length are cancelled at the end.
            int prevCount = prefs.getInt("scheduled_reminder_count", 0);
            for (int i = 0; i < plans.length(); i++) {
                JSONObject plan = plans.getJSONObject(i);
                // Completed plans and plans without a time lose any alarm held at their position.
                // The alarm itself carries only the song name and fixed extras.
                if (plan.optString("status", "active").equals("completed")) { cancelPlanReminder(i); continue; }
                String scheduleTime = plan.optString("schedule_time", "");
                if (scheduleTime.isEmpty()) { cancelPlanReminder(i); continue; }

                // 解析时间 HH:MM
                String[] parts = scheduleTime.split(":");
                // Expects "HH:MM". A value that does not split into two numbers throws into the
                // outer catch, which ends this run before the count is stored.
                int planHour = Integer.parseInt(parts[0]);
                int planMinute = Integer.parseInt(parts[1]);
                String songName = plan.optString("song_name", "练习");

                // 设置闹钟，已过时间则顺延到明天
                Calendar alarmTime = Calendar.getInstance();
                alarmTime.set(Calendar.HOUR_OF_DAY, planHour);
                alarmTime.set(Calendar.MINUTE, planMinute);
                alarmTime.set(Calendar.SECOND, 0);
                alarmTime.set(Calendar.MILLISECOND, 0);
                // Times already reached today, including exactly now, move to tomorrow. At 20:00 a
                // 19:00 plan fires tomorrow at 19:00, while at 18:00 it fires today.
                if (alarmTime.getTimeInMillis() <= System.currentTimeMillis()) {
                    alarmTime.add(Calendar.DAY_OF_MONTH, 1);
                }

                Intent alarmIntent = new Intent(this, PlanReminderReceiver.class);
                alarmIntent.putExtra("mode", "practice");
                alarmIntent.putExtra("song_name", songName);
                alarmIntent.putExtra("has_reference", false);
                android.app.PendingIntent pi = android.app.PendingIntent.getBroadcast(this,
                        i + 2000, alarmIntent,
                        android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                if (alarmManager != null) {
                    // 使用 setAlarmClock 设置闹钟
                    android.app.PendingIntent showIntent = android.app.PendingIntent.getActivity(this, 0,
                            new Intent(this, PlanListActivity.class),
                            android.app.PendingIntent.FLAG_IMMUTABLE);
                    // setAlarmClock takes an exact trigger time plus an intent opened from the
                    // system's alarm display, which here is this screen. The broadcast pi is what
                    // fires at the trigger time.
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(
                            alarmTime.getTimeInMillis(), showIntent), pi);
                }
            }
            // Example: if the last run covered 5 positions and the list now has 3, positions 3 and
            // 4 (codes 2003 and 2004) are cancelled before the count is stored as 3.
            for (int j = plans.length(); j < prevCount; j++) cancelPlanReminder(j);
            prefs.edit().putInt("scheduled_reminder_count", plans.length()).apply();
        } catch (Exception e) { }
    }

    /**
     * FLAG_NO_CREATE returns null when no matching intent exists, so positions that were never
     * scheduled are a no-op. Matching ignores extras, so this bare intent finds the one built with
     * song-name extras. Both the alarm and the intent are cancelled, so the next lookup finds
     * nothing.
     */
    private void cancelPlanReminder(int position) {
        PendingIntent pi = PendingIntent.getBroadcast(this, position + 2000,
                new Intent(this, PlanReminderReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi == null) return;
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (am != null) am.cancel(pi);
        pi.cancel();
    }

    /**
     * Gives an in-app reminder and a notification for active plans whose time falls within the
     * last 30 minutes, at most once per plan id.
     */
    private void showDueReminders(JSONArray plans) {
        try {
            Calendar now = Calendar.getInstance();
            int nowHour = now.get(Calendar.HOUR_OF_DAY);
            int nowMinute = now.get(Calendar.MINUTE);
            // Time is measured in minutes since midnight. The window does not wrap midnight, so a
            // 23:50 plan is not due at 00:05.
            int nowTotal = nowHour * 60 + nowMinute;

            for (int i = 0; i < plans.length(); i++) {
                JSONObject plan = plans.getJSONObject(i);
                String status = plan.optString("status", "active");
                // Only the exact status "active" qualifies here, while the list shows every status
                // except "completed".
                if (!status.equals("active")) continue;

                String scheduleTime = plan.optString("schedule_time", "");
                if (scheduleTime.isEmpty()) continue;

                // 解析 HH:MM
                String[] parts = scheduleTime.split(":");
                if (parts.length != 2) continue;
                int planHour = Integer.parseInt(parts[0]);
                int planMinute = Integer.parseInt(parts[1]);
                int planTotal = planHour * 60 + planMinute;

                // 判断是否在"到期窗口"内：计划时间之后30分钟内
                int diff = nowTotal - planTotal;
                // Example: a 19:00 plan is 1140 and 19:20 is 1160, so diff is 20 and the plan is
                // due. At 19:31 diff is 31, and at 18:59 it is -1, so both are skipped.
                if (diff < 0 || diff > 30) continue;

                String songName = plan.optString("song_name", "练习");
                // The notification id follows list position (5000 + index), so each due plan in
                // one run gets its own notification. The fired flag follows the plan id, so plans
                // without an id share the key for 0.
                final int notifId = i + 5000;
                String firedKey = "reminder_fired_" + plan.optInt("id", 0);

                // 每个计划只提醒一次
                boolean alreadyFired = prefs.getBoolean(firedKey, false);
                if (!alreadyFired) {
                    // The flag is written before the notification and dialog are shown. Nothing in
                    // this class clears it, so a plan is reminded here only once however many days
                    // pass.
                    prefs.edit().putBoolean(firedKey, true).apply();

                    // 系统通知（通知栏可见）
                    showReminderNotification(songName, notifId);

                    // 应用内弹窗
                    if (!isFinishing()) {
                        // isFinishing keeps the dialog off an activity that is closing. Choosing
                        // start follows the same path as tapping the card.
                        new AlertDialog.Builder(this)
                                .setTitle("🎵 " + songName)
                                .setMessage("📋 练习时间到！")
                                .setPositiveButton("开始练习", (d, w) -> {
                                    onPlanCardClicked(plan);
                                })
                                .setNegativeButton("稍后", null)
                                .show();
                    }
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Posts a high-priority notification that reopens this screen. notifId is also the content
     * intent's request code, so each plan's intent stays separate.
     */
    private void showReminderNotification(String songName, int notifId) {
        try {
            // Notification channels exist only from API 26 (O), and creating the channel again
            // with the same id keeps a single channel.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "练琴提醒", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("练习计划到点提醒");
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (nm != null) nm.createNotificationChannel(channel);
            }

            Intent intent = new Intent(this, PlanListActivity.class);
            // CLEAR_TOP removes any activities above an existing instance of this screen instead
            // of stacking another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notifId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setSmallIcon(android.R.drawable.ic_dialog_info);
            builder.setContentTitle("🎵 " + songName);
            builder.setContentText("📋 练习时间到，点击开始练琴");
            // 1 is NotificationCompat.PRIORITY_HIGH, which matches the channel's high importance
            // on devices before API 26.
            builder.setPriority(1);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);

            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm != null) nm.notify(notifId, builder.build());
        } catch (Exception e) { }
    }

    /**
     * Opens an edit sheet prefilled from the plan, adds a measure-range row in code, and hands
     * every field to saveEditedPlan. One-element arrays hold the values that the step buttons and
     * the time picker change.
     */
    private void showEditPlanDialog(JSONObject plan) {
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View sv = getLayoutInflater().inflate(R.layout.dialog_plan_edit, null);
        sheet.setContentView(sv);

        final int[] editPlanId = {plan.optInt("id", 0)};
        EditText etSong = sv.findViewById(R.id.etEditSongName);
        EditText etSrc = sv.findViewById(R.id.etEditBookSource);
        EditText etBpm = sv.findViewById(R.id.etEditBpm);
        TextView tvTimes = sv.findViewById(R.id.tvEditTimes);
        TextView tvSchedule = sv.findViewById(R.id.tvEditScheduleTime);

        // 动态插入小节范围输入行（dp 单位）
        float density = getResources().getDisplayMetrics().density;
        sv.findViewById(R.id.tvEditScheduleTime).getRootView().findViewById(R.id.tvEditScheduleTime);
        // 范围行追加到根布局末尾
        View[] dummy = new View[1]; dummy[0] = sv;
        // The inflated root is cast to ViewGroup so the range row can be appended as its last
        // child. The layout's root must therefore be a ViewGroup.
        ViewGroup container = (ViewGroup) dummy[0];

        // Sizes are given in dp and converted with the display density, so the 44 dp row is 88 px
        // at density 2.0.
        LinearLayout rangeRow = new LinearLayout(this);
        rangeRow.setOrientation(LinearLayout.HORIZONTAL);
        rangeRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
        rangeRow.setBackgroundColor(0xFF3D3D3D);
        rangeRow.setPadding((int)(8*density), 0, (int)(8*density), 0);
        LinearLayout.LayoutParams rr = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int)(44*density));
        rr.setMargins(0, (int)(10*density), 0, 0);
        rangeRow.setLayoutParams(rr);
        TextView tvMLabel = new TextView(this);
        tvMLabel.setText("📐 练习范围"); tvMLabel.setTextColor(0xFF88AAFF); tvMLabel.setTextSize(14);
        rangeRow.addView(tvMLabel);
        EditText etMStart = new EditText(this);
        etMStart.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        etMStart.setText("1"); etMStart.setTextColor(0xFFFFFFFF); etMStart.setTextSize(14); etMStart.setGravity(android.view.Gravity.CENTER);
        etMStart.setBackgroundColor(0xFF555555); etMStart.setPadding((int)(6*density),(int)(3*density),(int)(6*density),(int)(3*density));
        LinearLayout.LayoutParams sp2 = new LinearLayout.LayoutParams((int)(50*density),(int)(32*density));
        sp2.setMargins((int)(8*density),0,(int)(4*density),0);
        etMStart.setLayoutParams(sp2);
        rangeRow.addView(etMStart);
        TextView tvHyp = new TextView(this); tvHyp.setText("—"); tvHyp.setTextColor(0xFFCCCCCC); tvHyp.setTextSize(14);
        rangeRow.addView(tvHyp);
        EditText etMEnd = new EditText(this);
        etMEnd.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        etMEnd.setText(""); etMEnd.setHint("结束"); etMEnd.setHintTextColor(com.alsanex.ui.UiColors.textHint()); etMEnd.setTextColor(0xFFFFFFFF); etMEnd.setTextSize(14); etMEnd.setGravity(android.view.Gravity.CENTER);
        etMEnd.setBackgroundColor(0xFF555555); etMEnd.setPadding((int)(6*density),(int)(3*density),(int)(6*density),(int)(3*density));
        etMEnd.setLayoutParams(new LinearLayout.LayoutParams((int)(50*density),(int)(32*density)));
        rangeRow.addView(etMEnd);
        android.widget.CheckBox chkMFull = new android.widget.CheckBox(this);
        chkMFull.setText("全曲"); chkMFull.setTextColor(0xFFCCCCCC); chkMFull.setTextSize(12);
        // A missing range counts as "full", which checks the box and disables both fields.
        String ptMRange = plan.optString("measure_range", "full");
        boolean isFull = ptMRange.equals("full");
        chkMFull.setChecked(isFull);
        chkMFull.setOnCheckedChangeListener((cb, checked) -> toggleRangeFields(etMStart, etMEnd, cb, checked));
        // "5-12" fills start 5 and end 12. "5-" splits into one part, so start becomes 5, reading
        // the end throws, and the end field stays empty.
        if (!isFull && ptMRange.contains("-")) {
            String[] mp = ptMRange.split("-");
            try { etMStart.setText(mp[0].trim()); etMEnd.setText(mp[1].trim()); } catch (Exception ignored) {}
        }
        if (isFull) {
            etMStart.setEnabled(false); etMEnd.setEnabled(false);
            etMStart.setTextColor(0xFF6A6A82); etMEnd.setTextColor(0xFF6A6A82);
        }
        rangeRow.addView(chkMFull);
        container.addView(rangeRow);

        etSong.setText(plan.optString("song_name", "")); etSong.setSelection(etSong.getText().length());
        etSrc.setText(plan.optString("book_source", ""));
        etBpm.setText(String.valueOf(plan.optInt("bpm", 80)));
        // The target defaults to 1 here, and the step buttons keep it between 1 and 99.
        final int[] editTimes = {plan.optInt("target_times", 1)};
        tvTimes.setText(String.valueOf(editTimes[0]));
        final int[] editH = {19}, editM = {0};
        // A malformed stored time keeps 19:00, and a partly valid one keeps whatever parsed before
        // the failure, so "08:xx" gives 08:00.
        String pt = plan.optString("schedule_time", "19:00"); String[] ptp = pt.split(":");
        if (ptp.length == 2) { try { editH[0] = Integer.parseInt(ptp[0]); editM[0] = Integer.parseInt(ptp[1]); } catch (Exception ig) {} }
        tvSchedule.setText(String.format("%02d:%02d", editH[0], editM[0]));

        sv.findViewById(R.id.btnEditTimesMinus).setOnClickListener(v -> decrementTimes(editTimes, tvTimes, v));
        sv.findViewById(R.id.btnEditTimesPlus).setOnClickListener(v -> incrementTimes(editTimes, tvTimes, v));
        sv.findViewById(R.id.btnEditBpmMinus).setOnClickListener(v -> decrementBpm(etBpm, v));
        sv.findViewById(R.id.btnEditBpmPlus).setOnClickListener(v -> incrementBpm(etBpm, v));
        tvSchedule.setOnClickListener(v -> showTimePicker(editH, editM, tvSchedule, v));
        sv.findViewById(R.id.btnEditCancel).setOnClickListener(v -> dismissSheet(sheet, v));
        // The plan id is read once when the sheet opens. Saving sends all fields, not just the
        // ones that changed.
        sv.findViewById(R.id.btnEditSave).setOnClickListener(v -> saveEditedPlan(etSong, etBpm, editH, editM, chkMFull, etMStart, etMEnd, sheet, editPlanId[0], etSrc, editTimes, v));
        sheet.show();
    }

    /**
     * Runs on every checkbox change. Checked means the whole piece, so both fields are disabled
     * and dimmed; unchecking restores them with their previous text.
     */
    static void toggleRangeFields(EditText etMStart, EditText etMEnd, android.widget.CompoundButton cb, boolean checked) {
        etMStart.setEnabled(!checked); etMEnd.setEnabled(!checked);
        etMStart.setTextColor(checked ? 0xFF6A6A82 : 0xFFFFFFFF);
        etMEnd.setTextColor(checked ? 0xFF6A6A82 : 0xFFFFFFFF);
    }

    /**
     * The target count stays within 1..99, and presses at a limit do nothing.
     */
    private static void incrementTimes(int[] t, TextView tv, View v) { if (t[0]<99) { t[0]++; tv.setText(String.valueOf(t[0])); } }
    private static void decrementTimes(int[] t, TextView tv, View v) { if (t[0]>1) { t[0]--; tv.setText(String.valueOf(t[0])); } }
    /**
     * The edit sheet's tempo steps update only the field, clamped to 20..280, and unparsable text
     * starts from 120.
     */
    private void decrementBpm(EditText et, View v) { int b=Math.max(20,safeParseBpm(et)-1); et.setText(String.valueOf(b)); }
    private void incrementBpm(EditText et, View v) { int b=Math.min(280,safeParseBpm(et)+1); et.setText(String.valueOf(b)); }
    /**
     * Shows a 24-hour picker seeded from the one-element arrays. The TimeDialogListener receives
     * the same arrays, the picker and the label.
     */
    private void showTimePicker(int[] hArr, int[] mArr, TextView tv, View v) {
        TimePicker tp = new TimePicker(this); tp.setIs24HourView(true);
        // setHour and setMinute exist from API 23, and older devices use the deprecated setters.
        if (android.os.Build.VERSION.SDK_INT >= 23) { tp.setHour(hArr[0]); tp.setMinute(mArr[0]); }
        else { tp.setCurrentHour(hArr[0]); tp.setCurrentMinute(mArr[0]); }
        new AlertDialog.Builder(this).setTitle("选择提醒时间").setView(tp)
                .setPositiveButton("确定", new TimeDialogListener(hArr, tp, mArr, tv)).setNegativeButton("取消", null).show();
    }
    /**
     * Copies the picked hour and minute into the shared arrays that saveEditedPlan reads and shows
     * them zero-padded, so 7 and 5 appear as 07:05.
     */
    static void applyPickedTime(int[] hArr, TimePicker tp, int[] mArr, TextView tv, android.content.DialogInterface d, int w) {
                    if (android.os.Build.VERSION.SDK_INT >= 23) { hArr[0] = tp.getHour(); mArr[0] = tp.getMinute(); }
                    else { hArr[0] = tp.getCurrentHour(); mArr[0] = tp.getCurrentMinute(); }
                    tv.setText(String.format("%02d:%02d", hArr[0], mArr[0]));
    }
    /**
     * Validates and assembles the edited plan, closes the sheet and sends the update. The list
     * reloads after either success or failure.
     */
    private void saveEditedPlan(EditText etSong, EditText etBpm, int[] editH, int[] editM, android.widget.CheckBox chkMFull, EditText etMStart, EditText etMEnd, BottomSheetDialog sheet, int planId, EditText etSrc, int[] editTimes, View v) {
        String name = etSong.getText().toString().trim();
        if (name.isEmpty()) { Toast.makeText(this,"请输入曲名",Toast.LENGTH_SHORT).show(); return; }
        // The tempo is clamped to 20..280, and unparsable text becomes 120.
        int bpm = Math.min(280, Math.max(20, safeParseBpm(etBpm)));
        String schedTime = String.format("%02d:%02d", editH[0], editM[0]);
        // The range is "full" unless the box is unchecked and both fields are filled. Start 3 and
        // end 8 give "3-8", but a start alone still sends "full". The two numbers are sent without
        // checking their order.
        String mRange = "full";
        if (!chkMFull.isChecked()) {
            String ms = etMStart.getText().toString().trim();
            String me = etMEnd.getText().toString().trim();
            if (!ms.isEmpty() && !me.isEmpty()) mRange = ms + "-" + me;
        }
        // The sheet closes before the request is sent, so a failed update shows only the toast,
        // and the reload restores the server's values on the cards.
        sheet.dismiss();
        apiService.updatePlan(userManager.getToken(), planId, name, etSrc.getText().toString().trim(), 0, bpm, editTimes[0], schedTime, mRange, new ApiService.ApiCallback() {
            @Override public void onSuccess(JSONObject result) { runOnUiThread(() -> { Toast.makeText(PlanListActivity.this,"✅ 计划已更新",Toast.LENGTH_SHORT).show(); loadPlans(); }); }
            @Override public void onError(String error) { runOnUiThread(() -> { Toast.makeText(PlanListActivity.this,"更新失败: "+error,Toast.LENGTH_SHORT).show(); loadPlans(); }); }
        });
    }
}
