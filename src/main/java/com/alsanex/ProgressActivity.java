/*
 * Shows the practice history as a growth panel: summary counts, a five-dimension trend chart, a
 * newer-versus-older comparison per dimension and a tappable list of past results. loadData drives
 * everything and runs at creation and again on every filter tap. Each run refetches records,
 * applies the time filter and clears the views it rebuilt last time before filling them again. The
 * code treats allRecords as newest first: index 0 is the latest record, the chart reverses it, and
 * the comparison takes newer records from the front. Tapping a record opens a saved evaluation
 * report or shows a toast, and the share button renders the latest record as an image card to
 * share or save.
 */
package com.alsanex;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alsanex.PracticeRecordManager.PracticeRecord;
import com.alsanex.ui.TrendChartView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 个人成长面板
 *
 * 功能：
 * 1. 成绩单历史列表（每条显示时间/总分/最佳与最弱维度）
 * 2. 进步趋势图
 * 3. 点击记录 → 跳转评价报告
 * 4. 时间筛选 [全部] [本周] [本月]
 * 5. 较新与较早记录的维度对比
 * 6. 分享最新成绩单
 */
public class ProgressActivity extends AppCompatActivity {

    private PracticeRecordManager recordManager;
    private TrendChartView trendChart;
    private LinearLayout layoutRecordList;
    private LinearLayout layoutDimSummary;
    private LinearLayout layoutFilter;
    private TextView tvTotalPracticeCount;
    private TextView tvAvgScore;
    private TextView tvPracticeDays;
    private Button btnBack;
    private TextView tvEmptyState;
    private Button btnShareCard;

    /**
     * The filtered list from the latest loadData run; the summary, chart, comparison, list and
     * share card all read it, so it must be reassigned before they are rebuilt.
     */
    private List<PracticeRecord> allRecords;
    private int filterMode = 0; // 0=全部 1=本周 2=本月

    /**
     * Indexes 0 to 4 follow the same dimension order used everywhere here: note accuracy, pitch,
     * rhythm, tempo stability, expression.
     */
    private static final String[] DIM_NAMES = {
            "音名准确", "音准度", "节奏准确", "速度稳定", "表现力"
    };
    /**
     * Colour for each dimension, matched to DIM_NAMES by index.
     */
    private static final int[] DIM_COLORS = {
            0xFF00CEC9, 0xFF74B9FF, 0xFFFFC107, 0xFF9C27B0, 0xFFFF5722
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        ThemeBar.apply(this);
        // initViews must run first, because loadData uses the views it binds and the recordManager
        // it creates.
        initViews();
        loadData();
    }

    private void initViews() {
        tvTotalPracticeCount = findViewById(R.id.tvTotalPracticeCount);
        tvAvgScore = findViewById(R.id.tvAvgScore);
        tvPracticeDays = findViewById(R.id.tvPracticeDays);
        trendChart = findViewById(R.id.trendChart);
        layoutDimSummary = findViewById(R.id.layoutDimSummary);
        layoutRecordList = findViewById(R.id.layoutRecordList);
        btnBack = findViewById(R.id.btnBack);
        layoutFilter = findViewById(R.id.layoutFilter);

        btnBack.setOnClickListener(v -> finish());

        // 时间筛选按钮（动态创建）
        if (layoutFilter != null) {
            // The position of each label is the filterMode value its button sets: 0 all, 1 this
            // week, 2 this month.
            String[] filters = {"全部", "本周", "本月"};
            for (int i = 0; i < filters.length; i++) {
                final int idx = i;
                Button btn = new Button(this);
                btn.setText(filters[i]);
                btn.setTextSize(12);
                btn.setAllCaps(false);
                btn.setTextColor(Color.WHITE);
                btn.setBackgroundTintList(android.content.res.ColorStateList.valueOf(i == filterMode ? 0xFF6C5CE7 : 0xFF333344));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                lp.setMargins(2, 0, 2, 0);
                btn.setLayoutParams(lp);
                // A tap only changes the mode and rebuilds the whole page through loadData.
                btn.setOnClickListener(v -> {
                    filterMode = idx;
                    loadData();
                });
                layoutFilter.addView(btn);
            }
        }

        recordManager = new PracticeRecordManager(this);
    }

    private void loadData() {
        // Records are fetched again on every load so a filter always narrows the full set, not the
        // result of the previous filter.
        allRecords = recordManager.getAllRecords();

        // 时间筛选
        if (filterMode != 0) {
            allRecords = filterRecords(allRecords);
        }

        layoutRecordList.removeAllViews();
        layoutDimSummary.removeAllViews();
        trendChart.setVisibility(View.VISIBLE);
        // Removes the empty-state message added by an earlier run, so switching filters never
        // stacks several messages; the chart hidden by that run is made visible again just above.
        if (tvEmptyState != null && tvEmptyState.getParent() instanceof ViewGroup) {
            ((ViewGroup) tvEmptyState.getParent()).removeView(tvEmptyState);
        }
        tvEmptyState = null;

        // An empty result stops here, which also keeps the average below from dividing by zero.
        if (allRecords.isEmpty()) {
            showEmptyState();
            return;
        }

        // 在记录列表上方添加分享按钮
        addShareButton();

        // 计算汇总数据
        int totalCount = allRecords.size();
        float avgScore = 0;
        for (PracticeRecord r : allRecords) {
            avgScore += r.totalScore;
        }
        // Plain mean of totalScore over the filtered records, e.g. scores 80, 90 and 70 give 80.
        avgScore /= totalCount;

        // 计算练习天数（去重）
        java.util.Set<String> days = new java.util.HashSet<>();
        // Records are bucketed by calendar day in the default time zone, so three records on one
        // day and one on the next count as 2 days.
        SimpleDateFormat dayFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        for (PracticeRecord r : allRecords) {
            days.add(dayFmt.format(new Date(r.timestamp)));
        }

        // 更新汇总
        tvTotalPracticeCount.setText(String.valueOf(totalCount));
        tvAvgScore.setText(String.format("%.0f", avgScore));
        tvPracticeDays.setText(days.size() + "天");

        // 构建趋势图数据
        List<TrendChartView.PracticesDataPoint> chartData = new ArrayList<>();
        for (PracticeRecord r : allRecords) {
            // Each dimension is clamped to 0..100 before charting so an out-of-range score cannot
            // stretch the chart.
            chartData.add(new TrendChartView.PracticesDataPoint(r.timestamp,
                    clampScore(r.noteAccuracyScore),
                    clampScore(r.pitchScore),
                    clampScore(r.rhythmScore),
                    clampScore(r.tempoStabilityScore),
                    clampScore(r.expressionScore)));
        }
        Collections.reverse(chartData); // 时间升序
        trendChart.setDataPoints(chartData);

        // 构建维度汇总（较新 vs 较早）
        layoutDimSummary.removeAllViews();
        buildDimensionSummaries();

        // 构建记录列表
        layoutRecordList.removeAllViews();
        buildRecordList();
    }

    /** 按时间筛选 */
    private List<PracticeRecord> filterRecords(List<PracticeRecord> all) {
        // Mode 0 and an empty list return the input list itself; otherwise a new list holds only
        // records at or after the start of the current week or month.
        if (filterMode == 0 || all.isEmpty()) return all;
        java.util.Calendar start = java.util.Calendar.getInstance();
        if (filterMode == 1) { // 本周（从周一开始）
            start.setFirstDayOfWeek(java.util.Calendar.MONDAY);
            // With Monday as the first day, setting DAY_OF_WEEK to Monday moves the date back to
            // this week's Monday, e.g. a Thursday becomes the Monday three days earlier.
            start.set(java.util.Calendar.DAY_OF_WEEK, 2);
        } else { // 本月
            start.set(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        // Clearing the time fields puts the cutoff at midnight at the start of that day.
        start.set(java.util.Calendar.HOUR_OF_DAY, 0);
        start.set(java.util.Calendar.MINUTE, 0);
        start.set(java.util.Calendar.SECOND, 0);
        start.set(java.util.Calendar.MILLISECOND, 0);
        long cutoff = start.getTimeInMillis();
        List<PracticeRecord> filtered = new ArrayList<>();
        for (PracticeRecord r : all) {
            // The comparison is inclusive, so a record stamped exactly at midnight on the first
            // day is kept.
            if (r.timestamp >= cutoff) filtered.add(r);
        }
        return filtered;
    }

    /** 构建维度汇总卡片（较新一半记录平均 vs 较早一半记录平均） */
    private void buildDimensionSummaries() {
        // With fewer than two records there is nothing to compare, so a hint replaces the five
        // rows.
        if (allRecords.size() < 2) {
            TextView tvHint = new TextView(this);
            tvHint.setText("练2次以上才会有趋势分析");
            tvHint.setTextColor(0xFF7F8C8D);
            tvHint.setTextSize(14f);
            tvHint.setPadding(0, 12, 0, 12);
            tvHint.setGravity(Gravity.CENTER);
            layoutDimSummary.addView(tvHint);
            return;
        }

        float density = getResources().getDisplayMetrics().density;
        // 记录按时间倒序：前半段为较新，后半段为较早
        int n = allRecords.size();
        // The newer group is the first n/2 records and the older group the next n/2, e.g. n=5
        // gives newer records 0 and 1, older records 2 and 3, and record 4 is not used; n=2 or 3
        // compares record 0 with record 1.
        int earlier = Math.max(1, n / 2);

        float[] current = new float[5]; // 较新
        float[] previous = new float[5]; // 较早
        for (int i = 0; i < 5; i++) { current[i] = 0; previous[i] = 0; }

        // 前半段（较新的记录）平均
        for (int i = 0; i < earlier && i < allRecords.size(); i++) {
            PracticeRecord r = allRecords.get(i);
            current[0] += r.noteAccuracyScore; current[1] += r.pitchScore;
            current[2] += r.rhythmScore; current[3] += r.tempoStabilityScore;
            current[4] += r.expressionScore;
        }
        for (int i = 0; i < 5; i++) current[i] /= earlier;

        // 后半段（较早的记录）平均
        int count = 0;
        // The loop stops at earlier*2, which keeps the two groups the same size when n is odd.
        for (int i = earlier; i < allRecords.size() && i < earlier * 2; i++) {
            PracticeRecord r = allRecords.get(i);
            previous[0] += r.noteAccuracyScore; previous[1] += r.pitchScore;
            previous[2] += r.rhythmScore; previous[3] += r.tempoStabilityScore;
            previous[4] += r.expressionScore;
            count++;
        }
        // When no older record was summed, the older averages are set equal to the newer ones so
        // every change shows as 0.
        if (count > 0) {
            for (int i = 0; i < 5; i++) previous[i] /= count;
        } else {
            // 没有较早记录时，变化记为0
            for (int i = 0; i < 5; i++) previous[i] = current[i];
        }

        // 构建每行
        for (int i = 0; i < 5; i++) {
            float delta = current[i] - previous[i];
            // A change of zero counts as up and is shown with a plus sign and the up colour.
            boolean up = delta >= 0;

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Sizes are in dp and are turned into pixels with the screen density, e.g. 12 dp is 24
            // px at density 2.0.
            row.setPadding((int)(12 * density), (int)(10 * density),
                          (int)(12 * density), (int)(10 * density));
            row.setBackgroundColor(0xFF252525);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowLp.setMargins(0, 0, 0, (int)(6 * density));
            row.setLayoutParams(rowLp);

            // 色块
            View dot = new View(this);
            LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(
                    (int)(8 * density), (int)(8 * density));
            dot.setLayoutParams(dotLp);
            dot.setBackgroundColor(DIM_COLORS[i]);
            dot.setPadding(0, 0, (int)(8 * density), 0);
            row.addView(dot);

            // 维度名
            TextView tvName = new TextView(this);
            tvName.setText(DIM_NAMES[i]);
            tvName.setTextColor(0xFFCCCCCC);
            tvName.setTextSize(14f);
            tvName.setPadding((int)(8 * density), 0, 0, 0);
            row.addView(tvName);

            // 弹性空间
            View spacer = new View(this);
            // A zero-width view with weight 1 takes the free space and pushes the score and change
            // to the right end of the row.
            spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1.0f));
            row.addView(spacer);

            // 当前分数
            TextView tvScore = new TextView(this);
            tvScore.setText(String.format("%.0f", current[i]));
            tvScore.setTextColor(0xFFFFFFFF);
            tvScore.setTextSize(16f);
            tvScore.setTypeface(null, android.graphics.Typeface.BOLD);
            row.addView(tvScore);

            // 变化值
            TextView tvDelta = new TextView(this);
            // Only non-negative changes get an explicit "+"; negative values carry their own minus
            // sign from formatting, e.g. 82.4 vs 78.9 shows "+4" and 70.1 vs 74.7 shows "-5".
            tvDelta.setText((up ? "+" : "") + String.format("%.0f", delta));
            tvDelta.setTextColor(up ? 0xFF6C5CE7 : 0xFFFD79A8);
            tvDelta.setTextSize(12f);
            tvDelta.setPadding((int)(8 * density), (int)(2 * density), 0, 0);
            row.addView(tvDelta);

            layoutDimSummary.addView(row);
        }
    }

    /** 构建记录列表 */
    private void buildRecordList() {
        // The formatters are built once per list rather than once per record.
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy/M/d", Locale.getDefault());
        SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm", Locale.getDefault());

        for (PracticeRecord r : allRecords) {
            View item = getLayoutInflater().inflate(
                    R.layout.item_practice_record, layoutRecordList, false);

            // 设置数据
            TextView tvTitle = item.findViewById(R.id.tvRecordTitle);
            TextView tvMeta = item.findViewById(R.id.tvRecordMeta);
            TextView tvScore = item.findViewById(R.id.tvRecordPerfect);
            TextView tvTags = item.findViewById(R.id.tvRecordWarning);
            Button btnDetail = item.findViewById(R.id.btnRecordDetail);

            // 标题
            String displayTitle = (r.title != null && !r.title.isEmpty()) ? r.title : "自由练习";
            // An empty or null title falls back to free practice, and this same displayTitle is
            // passed to the toast when the record is tapped.
            tvTitle.setText("《" + displayTitle + "》"); // 乐谱名书名号

            // 元数据
            tvMeta.setText(dateFmt.format(new Date(r.timestamp)) +
                           " " + timeFmt.format(new Date(r.timestamp)));

            // 总分与星级
            float score = r.totalScore;
            // Stars step down every 10 points from 90, e.g. 85 gives four stars and anything under
            // 60 gives one.
            String stars;
            if (score >= 90f) stars = "⭐⭐⭐⭐⭐";
            else if (score >= 80f) stars = "⭐⭐⭐⭐";
            else if (score >= 70f) stars = "⭐⭐⭐";
            else if (score >= 60f) stars = "⭐⭐";
            else stars = "⭐";
            tvScore.setText(String.format("%.0f分 %s", score, stars));
            // The colour uses its own bands, so 85 is teal, 65 amber and 50 pink.
            if (r.totalScore >= 80) tvScore.setTextColor(0xFF00CEC9);
            else if (r.totalScore >= 60) tvScore.setTextColor(0xFFFFC107);
            else tvScore.setTextColor(0xFFE84393);

            // 优缺点标签（✅最佳 ⚠️最弱）
            StringBuilder tags = new StringBuilder();
            // Starting outside 0..100 lets the first dimension with a score in that range set both
            // best and worst.
            float best = -1, worst = 101;
            String bestName = "", worstName = "";
            float[] dimScores = {r.noteAccuracyScore, r.pitchScore,
                r.rhythmScore, r.tempoStabilityScore, r.expressionScore};
            for (int i = 0; i < 5; i++) {
                // Strict comparisons mean that on a tie the earliest dimension in DIM_NAMES keeps
                // the label.
                if (dimScores[i] > best) { best = dimScores[i]; bestName = DIM_NAMES[i]; }
                if (dimScores[i] < worst) { worst = dimScores[i]; worstName = DIM_NAMES[i]; }
            }
            tags.append("✅ ").append(bestName).append(" ").append((int)best).append("分");
            // The weakest dimension is shown only when it scores below 70; the best is always
            // shown.
            if (worst < 70) {
                tags.append("  ⚠️ ").append(worstName).append(" ").append((int)worst).append("分");
            }
            tvTags.setText(tags.toString());

            // 点击记录或详情按钮进入评价报告
            item.setOnClickListener(v -> openRecordDetail(displayTitle, r, v));
            // The detail button reuses the row's click handler, so both open the same report.
            btnDetail.setOnClickListener(v -> item.performClick());

            layoutRecordList.addView(item);
        }
    }

    /** 显示空状态 */
    private void showEmptyState() {
        TextView tvEmpty = new TextView(this);
        tvEmpty.setText("暂无练习记录\n开始练习后，成长曲线将在此展示");
        // The reference is kept so the next loadData can remove this message from its parent.
        tvEmptyState = tvEmpty;
        tvEmpty.setTextColor(0xFF7F8C8D);
        tvEmpty.setTextSize(14f);
        tvEmpty.setPadding(0, 40, 0, 40);
        tvEmpty.setGravity(Gravity.CENTER);

        // 隐藏趋势图
        trendChart.setVisibility(View.GONE);
        // This looks up the same view as trendChart; the message is added to its parent, so it
        // appears where the hidden chart was.
        View chartLabel = findViewById(R.id.trendChart);
        if (chartLabel != null && chartLabel.getParent() instanceof ViewGroup) {
            ((ViewGroup) chartLabel.getParent()).addView(tvEmpty);
        }
    }

    private float clampScore(float s) {
        // Limits a score to 0..100, e.g. 112 becomes 100 and -3 becomes 0.
        return Math.max(0, Math.min(100, s));
    }

    /** 打开最近保存的评价报告，没有可用报告时提示本次成绩 */
    private void openRecordDetail(String song, PracticeRecord record, View v) {
        // Report slots 1 to 5 are tried in order and the first slot that loads opens
        // BarEvaluationReportActivity; any exception ends the search and falls back to the toast.
        boolean reportOpened = false;
        try {
            // 依次尝试加载评价报告（1~5）
            for (int i = 1; i <= 5; i++) {
                if (BarEvaluationReportActivity.BarEvaluationDataHolder.loadLastReportFromPrefs(this, i)) {
                    Intent ri = new Intent(this, BarEvaluationReportActivity.class);
                    ri.putExtra("fromDetect", false);
                    ri.putExtra("practice_mode", "deep");
                    startActivity(ri);
                    reportOpened = true;
                    break;
                }
            }
        } catch (Exception ignored) {}

        // The toast gives the tapped record's title and its score truncated to an integer, e.g.
        // 87.9 shows as 87.
        if (!reportOpened) {
            // 无报告：提示本次练习成绩
            Toast.makeText(this, "练习: " + song + "  " + (int)record.totalScore + "分（暂无报告详情）", Toast.LENGTH_SHORT).show();
        }
    }

    /** 添加分享按钮 */
    private void addShareButton() {
        // Returns early while a button is still attached, so repeated loads through the filter
        // buttons never add a second share button.
        if (btnShareCard != null && btnShareCard.getParent() != null) return;
        try {
            Button btnShare = new Button(this);
            btnShareCard = btnShare;
            btnShare.setText("📤 分享成绩单");
            btnShare.setTextSize(14f);
            btnShare.setAllCaps(false);
            btnShare.setTextColor(0xFFFFFFFF);
            btnShare.setBackgroundTintList(ColorStateList.valueOf(0xFF6C5CE7));
            ViewParent parent = layoutRecordList.getParent();
            if (parent instanceof LinearLayout) {
                LinearLayout pl = (LinearLayout) parent;
                // Inserting at the list's own index in its parent places the button directly above
                // the record list.
                int idx = pl.indexOfChild(layoutRecordList);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, (int)(8 * getResources().getDisplayMetrics().density), 0,
                        (int)(8 * getResources().getDisplayMetrics().density));
                btnShare.setLayoutParams(lp);
                pl.addView(btnShare, idx);
            } else {
                // If the list's parent is not a LinearLayout, the button goes inside the list
                // instead; the list is cleared at the start of each load, which detaches it, and
                // the guard above then lets a new one be created.
                layoutRecordList.addView(btnShare);
            }
            btnShare.setOnClickListener(v -> shareLatestCard());
        } catch (Exception ignored) {}
    }

    /** 分享最新一条记录为成绩单卡片 */
    private void shareLatestCard() {
        if (allRecords == null || allRecords.isEmpty()) return;
        // Index 0 is taken as the latest record within the current filter.
        PracticeRecord latest = allRecords.get(0);

        String title = latest.title != null && !latest.title.isEmpty() ?
                       latest.title : "自由练习";
        float[] scores = new float[]{
                clampScore(latest.noteAccuracyScore),
                clampScore(latest.pitchScore),
                clampScore(latest.rhythmScore),
                clampScore(latest.tempoStabilityScore),
                clampScore(latest.expressionScore)};
        String date = new SimpleDateFormat("yyyy/M/d HH:mm", Locale.getDefault())
                .format(new Date(latest.timestamp));

        // The card receives the rounded total score, the clamped dimension scores and the
        // dimension names, in the same order.
        Bitmap card = ShareCardGenerator.generateCard(
                "练伴pro 练习成绩单", title, Math.round(latest.totalScore),
                scores, DIM_NAMES, date);

        String[] opts = {"📤 分享到微信/其他", "💾 保存到相册"};
        // The selected index from opts is passed on to saveOrShareCard, where 0 means share.
        new AlertDialog.Builder(this)
                .setTitle("成绩单")
                .setItems(opts, (d, w) -> saveOrShareCard(card, d, w))
                .setNegativeButton("取消", null)
                .show();
    }

    /** 选项0：保存后分享；其他：仅保存到相册并提示结果 */
    private void saveOrShareCard(Bitmap card, DialogInterface dialog, int which) {
        // Sharing saves the image first and shares only when a file was returned; a failed save
        // does nothing further.
        if (which == 0) {
            File file = ShareCardGenerator.saveToPictures(this, card, "scorecard_" + System.currentTimeMillis());
            if (file != null) {
                ShareCardGenerator.shareImage(this, file);
            }
        } else {
            // The toast reports success whenever a file comes back, and failure when the save
            // returns null.
            Toast.makeText(this,
                    ShareCardGenerator.saveToPictures(this, card, "scorecard_" + System.currentTimeMillis()) != null
                            ? "✅ 已保存到相册" : "❌ 保存失败", Toast.LENGTH_SHORT).show();
        }
    }
}
