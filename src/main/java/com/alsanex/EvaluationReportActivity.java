/*
 * Builds a five-part practice report when the screen opens, from three sources: the last solo
 * rhythm and pitch results in the "indie_scores" preferences, the saved reports from
 * EvaluationHistory, and the record count from PracticeRecordManager. calculateAndDisplay blends
 * these into five 0–100 scores and a weighted overall index. It fills the bars and labels bound in
 * onCreate, then advises on the lowest dimension and praises the highest remaining one, found by
 * 其余最强. The view arrays must be bound before calculateAndDisplay runs, which is why it is the last
 * step of onCreate.
 */
package com.alsanex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alsanex.evaluation.DetectEvaluator;
import com.alsanex.evaluation.EvaluationHistory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 综合报告 — 基于历史练习记录动态计算
 * 数据来自：1.独立练习成绩 2.练唱名历史 3.练习记录
 * 不接受启动参数，所有字段由代码自动填充
 */
public class EvaluationReportActivity extends AppCompatActivity {

    private TextView tvTotal, tvRating, tvDate, tvSuggest, tvRecent;
    /**
     * Indexed in the same order as DIM_NAMES and the scores5 array built in calculateAndDisplay,
     * so slot i of each always refers to the same dimension.
     */
    private ProgressBar[] bars = new ProgressBar[5];
    private TextView[] scores = new TextView[5];

    /**
     * Index i names scores5[i]; used only to label the weakest and strongest dimension in the
     * advice text.
     */
    private static final String[] DIM_NAMES = {"认谱", "节奏", "音准", "曲目", "练习量"};
    private static final int[] DIM_COLORS = {0xFF6C5CE7, 0xFFFFB347, 0xFF00CEC9, 0xFFB39DDB, 0xFF81D4FA};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_report);
        ThemeBar.apply(this);

        tvTotal = findViewById(R.id.tvTotalScore);
        tvRating = findViewById(R.id.tvRating);
        tvDate = findViewById(R.id.tvDateTime);
        tvSuggest = findViewById(R.id.tvSuggestions);
        tvRecent = findViewById(R.id.tvRecentPractice);

        // The two id arrays are paired by position with DIM_NAMES, so reordering one without the
        // others would show a score under the wrong bar.
        int[] bIds = {R.id.progressPitch, R.id.progressRhythm, R.id.progressStability,
                R.id.progressVolume, R.id.progressBpm};
        int[] sIds = {R.id.scorePitch, R.id.scoreRhythm, R.id.scoreStability,
                R.id.scoreVolume, R.id.scoreBpm};
        for (int i = 0; i < 5; i++) {
            bars[i] = findViewById(bIds[i]);
            scores[i] = findViewById(sIds[i]);
        }

        findViewById(R.id.btnBack).setOnClickListener(this::onBackButtonClick);
        findViewById(R.id.btnBack2).setOnClickListener(this::onSecondBackButtonClick);

        calculateAndDisplay();
    }

    private void calculateAndDisplay() {
        android.content.SharedPreferences sp = getSharedPreferences("indie_scores", MODE_PRIVATE);

        // ========== 数据收集 ==========

        // 独立练习
        String rhythmLast = sp.getString("rhythm_last", "");
        // Only reached when the text contains 分; every digit in the string is joined in order, so
        // "85分" gives 85, and a digit run too long for an int throws, is swallowed, and leaves the
        // score at 0.
        int rhythmBest = 0;
        if (rhythmLast.contains("分")) {
            try {
                String numStr = rhythmLast.replaceAll("[^0-9]", "");
                if (!numStr.isEmpty()) rhythmBest = Integer.parseInt(numStr);
            } catch (Exception ignored) {}
        }
        String pitchLast = sp.getString("pitch_last", "");
        int pitchBest = 0;
        if (pitchLast.contains("分")) {
            try {
                // Takes the last number directly followed by 分, spaces allowed, so "第1轮 72分 第2轮 80
                // 分" gives 80.
                java.util.regex.Matcher mm = java.util.regex.Pattern.compile("(\\d+)\\s*分").matcher(pitchLast);
                String lastNum = null;
                while (mm.find()) lastNum = mm.group(1);
                if (lastNum != null) pitchBest = Integer.parseInt(lastNum);
            } catch (Exception ignored) {}
        }

        // 练唱名历史
        List<DetectEvaluator.EvaluationReport> reports = EvaluationHistory.getAllReports();
        // Counts every saved report, including those skipped below for having fewer than five
        // dimensions.
        int practiceCount = reports.size();
        float pitchSum = 0, rhythmSum = 0, totalSum = 0;
        int countValid = 0;
        for (DetectEvaluator.EvaluationReport r : reports) {
            // Only complete reports feed the averages; dimension 0 is used as pitch and dimension
            // 1 as rhythm.
            if (r.dimensions != null && r.dimensions.size() >= 5) {
                pitchSum += r.dimensions.get(0).score;
                rhythmSum += r.dimensions.get(1).score;
                totalSum += r.totalScore;
                countValid++;
            }
        }
        // Guards the division; with no complete report all three averages stay 0.
        if (countValid > 0) {
            pitchSum /= countValid;
            rhythmSum /= countValid;
            totalSum /= countValid;
        }

        int detPitch = (int) pitchSum;
        int detRhythm = (int) rhythmSum;
        int detOverall = (int) totalSum;
        // A solo rhythm result outweighs the history average 70/30: best 90 with average 70 gives
        // 63 + 21 = 84, while with no history it gives 63.
        if (rhythmBest > 0) detRhythm = (int) (rhythmBest * 0.7 + rhythmSum * 0.3);
        int detIntonation = detPitch;
        if (pitchBest > 0) detIntonation = (int) (pitchBest * 0.7 + pitchSum * 0.3);

        // 乐曲/作业练习 — 通过练习记录统计总数
        int assignments = 0;
        try {
            // If the manager cannot be built or read, assignments stays 0 and the history count
            // below still applies.
            PracticeRecordManager prm = new PracticeRecordManager(this);
            assignments = prm.getTotalCount();
        } catch (Exception ignored) {}
        // 也计入练唱名次数，两者取最大值避免漏统计
        assignments = Math.max(assignments, practiceCount);

        // Twenty points per practice record plus twenty for each saved solo result, capped at 100:
        // 2 records with both solo results give 40 + 20 + 20 = 80.
        int practiceVol = Math.min(100, assignments * 20
                + (rhythmLast.isEmpty() ? 0 : 20)
                + (pitchLast.isEmpty() ? 0 : 20));

        // ========== 五维得分 ==========
        int[] scores5 = {detPitch, detRhythm, detIntonation, detOverall, practiceVol};
        // The weights sum to 1.0, so five scores of 80 give 80; the values here are not yet
        // clamped, only the per-bar display below is.
        int overall = (int) (detPitch * 0.15 + detRhythm * 0.3 + detIntonation * 0.3
                + detOverall * 0.15 + practiceVol * 0.1);

        // An overall of 0 after truncation is treated as no data and shown as "--".
        tvTotal.setText(overall > 0 ? String.valueOf(overall) : "--");
        tvRating.setText(overall > 0 ? "练伴指数" : "暂无数据，开始练习吧");
        tvDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));

        for (int i = 0; i < 5; i++) {
            // Clamps each score to the bar's 0–100 range; a 0 is shown as "--" rather than a
            // number.
            int s = Math.max(0, Math.min(100, scores5[i]));
            bars[i].setProgress(s);
            scores[i].setText(s > 0 ? String.valueOf(s) : "--");
        }

        // ========== 建议 ==========
        if (overall == 0) {
            tvSuggest.setText("还没有练习记录。去「独立练习」或「乐曲/作业练习」开始吧！");
            tvRecent.setText("暂无练习记录");
        } else {
            // Strict comparison keeps the first minimum on ties, so equal scores pick index 0.
            int weakIdx = 0;
            int weakVal = scores5[0];
            for (int i = 1; i < 5; i++) {
                if (scores5[i] < weakVal) {
                    weakVal = scores5[i];
                    weakIdx = i;
                }
            }
            // Entries are parallel to DIM_NAMES; the weak index selects the matching advice.
            String[] suggestions = {
                    "建议多练认谱，熟悉五线谱上的音符位置",
                    "节奏是你目前最强的！可以挑战更复杂的节奏型 → 独立练习·节奏",
                    "音准需要多练 → 独立练习·音准·单音练习（调音器模式）",
                    "多练几首曲子，提高曲目完成度 → 乐曲/作业练习",
                    "保持每周至少练习3次，养成习惯"
            };
            String weakName = DIM_NAMES[weakIdx];
            String weakAdvice = suggestions[weakIdx];
            int strongIdx = 其余最强(scores5, weakIdx);
            String strongName = DIM_NAMES[strongIdx];
            tvSuggest.setText("🎯 重点加强: " + weakName + " (" + weakVal + "分)\n" + weakAdvice
                    + "\n\n📊 当前最强: " + strongName + " — 继续保持！");

            // 最近活动
            StringBuilder recent = new StringBuilder();
            if (!rhythmLast.isEmpty()) recent.append("• 独立·").append(rhythmLast).append("\n");
            if (!pitchLast.isEmpty()) recent.append("• 独立·").append(pitchLast).append("\n");
            if (practiceCount > 0) recent.append("• 乐曲练习 ").append(practiceCount).append(" 次记录");
            // Reached when the overall score comes only from PracticeRecordManager records, with
            // no solo results and no saved reports.
            if (recent.length() == 0) recent.append("暂无练习记录");
            // trim removes the trailing newline left by the last bullet line.
            tvRecent.setText(recent.toString().trim());
        }
    }

    /**
     * Returns the index of the largest value other than exclude; best starting at -1 lets a zero
     * qualify, so all-zero input picks the first index not excluded, and ties keep the earlier
     * index.
     */
    private int 其余最强(int[] arr, int exclude) {
        int best = -1, idx = 0;
        for (int i = 0; i < arr.length; i++) {
            if (i != exclude && arr[i] > best) {
                best = arr[i];
                idx = i;
            }
        }
        return idx;
    }

    private void onBackButtonClick(View v) {
        finish();
    }

    private void onSecondBackButtonClick(View v) {
        finish();
    }
}
