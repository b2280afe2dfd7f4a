/*
 * Shows practice statistics and a list of recent practices from PracticeRecordManager. Totals
 * include minutes practised, number of sessions, the average of positive scores, today's count and
 * a streak of consecutive practice days. Up to 20 records from the start of the manager's list are
 * turned into the nested PracticeRecord display type and appended to the list backing the
 * RecyclerView. setupRecyclerView must run before loadRealData, which fills the list it creates
 * and then calls notifyDataSetChanged.
 */
package com.alsanex;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习记录页面 - 显示历史练习数据
 */
public class RecordActivity extends AppCompatActivity {

    private TextView tvTotalTime, tvTotalCount, tvAvgScore, tvStreak, tvToday;
    private RecyclerView rvRecords;
    private Button btnBack;
    private RecordAdapter recordAdapter;
    private List<PracticeRecord> records;
    private PracticeRecordManager recordManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        initViews();
        setupRecyclerView();
        loadRealData();
        setupClickListeners();
    }

    private void initViews() {
        tvTotalTime = findViewById(R.id.tvTotalTime);
        tvTotalCount = findViewById(R.id.tvTotalCount);
        tvAvgScore = findViewById(R.id.tvAvgScore);
        tvStreak = findViewById(R.id.tvStreak);
        tvToday = findViewById(R.id.tvToday);
        rvRecords = findViewById(R.id.rvRecords);
        btnBack = findViewById(R.id.btnBack);
    }

    private void setupRecyclerView() {
        records = new ArrayList<>();

        recordAdapter = new RecordAdapter(records);
        rvRecords.setLayoutManager(new LinearLayoutManager(this));
        rvRecords.setAdapter(recordAdapter);
    }

    /** 从PracticeRecordManager加载真实数据 */
    private void loadRealData() {
        recordManager = new PracticeRecordManager(this);
        List<PracticeRecordManager.PracticeRecord> practiceRecords = recordManager.getAllRecords();

        // 计算统计数据
        long totalDuration = 0;
        float totalScore = 0;
        int validScoreCount = 0;
        int todayCount = 0;
        // Practice days are keyed by year and day-of-year, so several records on the same day
        // count as one day for the streak.
        java.util.Set<String> practicedDates = new java.util.HashSet<>();
        java.util.Calendar cal = java.util.Calendar.getInstance();
        int todayYear = cal.get(java.util.Calendar.YEAR);
        int todayDay = cal.get(java.util.Calendar.DAY_OF_YEAR);

        for (PracticeRecordManager.PracticeRecord r : practiceRecords) {
            totalDuration += r.durationSeconds;
            // Only scores above zero count toward the average, so unscored sessions do not pull it
            // down.
            if (r.totalScore > 0) {
                totalScore += r.totalScore;
                validScoreCount++;
            }

            // 记录练习日期（用于连续天数）
            java.util.Calendar rc = java.util.Calendar.getInstance();
            rc.setTimeInMillis(r.timestamp);
            String dateKey = rc.get(java.util.Calendar.YEAR) + "-" + rc.get(java.util.Calendar.DAY_OF_YEAR);
            practicedDates.add(dateKey);

            // 今天的记录
            if (rc.get(java.util.Calendar.YEAR) == todayYear && rc.get(java.util.Calendar.DAY_OF_YEAR) == todayDay) {
                todayCount++;
            }
        }

        // Integer division drops leftover seconds, e.g. 150 seconds shows as 2 minutes.
        int totalMinutes = (int) (totalDuration / 60);
        tvTotalTime.setText(totalMinutes + "分钟");
        tvTotalCount.setText(practiceRecords.size() + "次");
        // The average is rounded, and a placeholder is shown when no record has a positive score.
        tvAvgScore.setText(validScoreCount > 0 ? Math.round(totalScore / validScoreCount) + "分" : "--分");
        tvToday.setText(todayCount + "次");

        // 计算连续练习天数（今天未练习不算中断）
        java.util.Calendar checkCal = java.util.Calendar.getInstance();
        int streak = 0;
        boolean isToday = true;
        // The walk goes back one day at a time from today, for at most 365 days. A missing today
        // is skipped without ending the streak, and any earlier missing day stops the count. For
        // example, practice yesterday and the day before but not today gives 2.
        for (int i = 0; i < 365; i++) {
            String dk = checkCal.get(java.util.Calendar.YEAR) + "-" + checkCal.get(java.util.Calendar.DAY_OF_YEAR);
            boolean has = practicedDates.contains(dk);
            if (!isToday || has) {
                if (has) streak++;
                else break;
            }
            checkCal.add(java.util.Calendar.DAY_OF_YEAR, -1);
            isToday = false;
        }
        tvStreak.setText(streak + "天");

        // 加载最近记录到列表
        int limit = Math.min(20, practiceRecords.size());
        for (int i = 0; i < limit; i++) {
            PracticeRecordManager.PracticeRecord r = practiceRecords.get(i);
            // The grade uses the rounded score, so 89.6 becomes 90 and grades S.
            int score = Math.round(r.totalScore);
            String grade;
            if (score >= 90) grade = "S";
            else if (score >= 80) grade = "A";
            else if (score >= 70) grade = "B";
            else if (score >= 60) grade = "C";
            else grade = "D";
            // Each manager record is turned into the display type below, with fixed type and icon
            // values.
            records.add(new PracticeRecord("practice", "🎵",
                    r.title, r.getDurationStr(), r.getDateStr(), score, grade));
        }
        recordAdapter.notifyDataSetChanged();
    }

    private void setupClickListeners() {
        btnBack.setOnClickListener(v -> finish());
    }

    // ==================== 数据类 ====================

    public static class PracticeRecord {
        public String type;
        public String icon;
        public String title;
        public String duration;
        public String date;
        public int score;
        public String grade;

        /**
         * Holds the strings and numbers for one list row. The manager's record type has the same
         * simple name, which is why this file writes that one out in full.
         */
        public PracticeRecord(String type, String icon, String title, String duration, String date, int score, String grade) {
            this.type = type;
            this.icon = icon;
            this.title = title;
            this.duration = duration;
            this.date = date;
            this.score = score;
            this.grade = grade;
        }
    }
}
