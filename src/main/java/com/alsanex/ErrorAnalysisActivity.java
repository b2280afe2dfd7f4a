/*
 * Builds a history screen from every report in EvaluationHistory. loadErrorHistory turns each
 * report into an ErrorRecord, with a tag for each weak dimension and a tip based on the lowest
 * one. It then fills the summary counters and inflates one card per record. Tapping a card fills
 * BarEvaluationDataHolder with a rating and with per-measure details read back from the practice
 * record whose timestamp exactly equals the report's, then opens BarEvaluationReportActivity. The
 * review button opens DetectActivity with the score id and the take's bars under 60, found by the
 * same timestamp match.
 */
package com.alsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.alsanex.audio.OfflineAnalyzer;
import com.alsanex.evaluation.DetectEvaluator;
import com.alsanex.evaluation.EvaluationHistory;
import com.alsanex.evaluation.MeasureEvaluator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorAnalysisActivity extends AppCompatActivity {

    private Button btnBack;
    private LinearLayout layoutErrorList;
    private TextView tvEmptyHint;
    private TextView tvErrorTotalCount;
    private TextView tvErrorLowCount;
    private TextView tvErrorAvgScore;

    /**
     * One colored tag on a card; barIndex holds the 1-based position of the dimension in the
     * report, not a measure number.
     */
    public static class ProblemBar {
        int barIndex;
        String type;
        int color;
        public ProblemBar(int barIndex, String type, int color) {
            this.barIndex = barIndex;
            this.type = type;
            this.color = color;
        }
    }

    /**
     * A view-ready copy of one report; timestamp is kept so the card actions can find the matching
     * practice record.
     */
    public static class ErrorRecord {
        String id;
        String time;
        String scoreTitle;
        int totalScore;
        List<ProblemBar> problemBars;
        String mainSuggestion;
        String scoreId;
        long timestamp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_analysis);
        ThemeBar.apply(this);

        initViews();
        setupClickListeners();
        loadErrorHistory();
    }

    private void initViews() {
        btnBack = findViewById(R.id.btnBack);
        layoutErrorList = findViewById(R.id.layoutErrorList);
        tvEmptyHint = findViewById(R.id.tvEmptyHint);
        tvErrorTotalCount = findViewById(R.id.tvErrorTotalCount);
        tvErrorLowCount = findViewById(R.id.tvErrorLowCount);
        tvErrorAvgScore = findViewById(R.id.tvErrorAvgScore);
    }

    private void setupClickListeners() {
        btnBack.setOnClickListener(this::closeScreen);
    }

    private void loadErrorHistory() {
        List<DetectEvaluator.EvaluationReport> allReports = EvaluationHistory.getAllReports();
        ArrayList<ErrorRecord> errorRecords = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
        // Gives each record a 1-based id in list order.
        int index = 0;

        for (DetectEvaluator.EvaluationReport report : allReports) {
            index++;
            ErrorRecord record = new ErrorRecord();
            record.id = String.valueOf(index);
            record.time = sdf.format(new Date(report.timestamp));
            // A title is wrapped in 《》; a null or empty title falls back to the free-practice
            // label.
            record.scoreTitle = report.scoreTitle != null && !report.scoreTitle.isEmpty() ? "《" + report.scoreTitle + "》" : "自由练习";
            record.totalScore = Math.round(report.totalScore);
            record.timestamp = report.timestamp;
            record.problemBars = new ArrayList<>();
            StringBuilder suggestionBuilder = new StringBuilder();
            String worstDim = "";
            // Starting at 100 means only a dimension scoring below 100 sets worstDim, and on a tie
            // the first one found is kept; with no dimensions, or all at 100, worstDim stays empty
            // and the tip is just the prefix.
            float worstScore = 100.0f;

            if (report.dimensions != null) {
                for (int i = 0; i < report.dimensions.size(); i++) {
                    DetectEvaluator.Dimension dim = report.dimensions.get(i);
                    if (dim.score < worstScore) {
                        worstScore = dim.score;
                        worstDim = dim.name;
                    }
                    // Dimensions under 80 get a tag: under 60 is red-orange, 60 to 79 is yellow,
                    // and a score of 72.4 is labeled with the dimension name and 72.
                    if (dim.score < 80.0f) {
                        int color;
                        if (dim.score < 60.0f) {
                            color = 0xffff5722;
                        } else {
                            color = 0xfffdcb6e;
                        }
                        record.problemBars.add(new ProblemBar(i + 1, dim.name + " " + Math.round(dim.score) + "分", color));
                    }
                }
            }

            suggestionBuilder.append("主要问题:").append(worstDim);
            // The severity phrase uses the same 60 and 80 thresholds as the tags; at 80 or above
            // nothing is added.
            if (worstScore < 60.0f) {
                suggestionBuilder.append(",需重点练习");
            } else if (worstScore < 80.0f) {
                suggestionBuilder.append(",有提升空间");
            }
            // The advice is picked by substring match on the worst dimension's name, and the first
            // matching branch wins; a name matching none adds no advice.
            if (worstDim.contains("音准")) {
                suggestionBuilder.append("。建议放慢速度,注意听每个音");
            } else if (worstDim.contains("节奏")) {
                suggestionBuilder.append("。建议使用节拍器辅助");
            } else if (worstDim.contains("稳定")) {
                suggestionBuilder.append("。建议保持均匀力度");
            }

            record.mainSuggestion = suggestionBuilder.toString();
            record.scoreId = report.scoreId;
            errorRecords.add(record);
        }

        // With no reports, the list is hidden, the empty hint is shown, the counts read 0 and the
        // average reads "--".
        if (errorRecords.isEmpty()) {
            tvEmptyHint.setVisibility(View.VISIBLE);
            layoutErrorList.setVisibility(View.GONE);
            tvErrorTotalCount.setText("0");
            tvErrorLowCount.setText("0");
            tvErrorAvgScore.setText("--");
            return;
        }

        tvErrorTotalCount.setText(String.valueOf(errorRecords.size()));
        int lowCount = 0;
        float scoreSum = 0.0f;
        for (ErrorRecord record : errorRecords) {
            scoreSum += record.totalScore;
            // The count uses the rounded total, so a report at 79.6 rounds to 80 and is not
            // counted as low.
            if (record.totalScore < 80) {
                lowCount++;
            }
        }
        tvErrorLowCount.setText(String.valueOf(lowCount));
        // Averages the rounded totals: 75, 88 and 90 give 253/3 = 84.33, shown as "84".
        tvErrorAvgScore.setText(String.format("%.0f", scoreSum / errorRecords.size()));
        tvEmptyHint.setVisibility(View.GONE);
        layoutErrorList.setVisibility(View.VISIBLE);
        for (ErrorRecord record : errorRecords) {
            addErrorRecordCard(record);
        }
    }

    private void addErrorRecordCard(ErrorRecord record) {
        View cardView = LayoutInflater.from(this).inflate(R.layout.item_error_record, layoutErrorList, false);
        
        CardView cardErrorRecord = cardView.findViewById(R.id.cardErrorRecord);
        TextView tvErrorTime = cardView.findViewById(R.id.tvErrorTime);
        TextView tvErrorScoreTitle = cardView.findViewById(R.id.tvErrorScoreTitle);
        TextView tvErrorTotalScore = cardView.findViewById(R.id.tvErrorTotalScore);
        LinearLayout layoutErrorProblemBars = cardView.findViewById(R.id.layoutErrorProblemBars);
        TextView tvErrorSuggestion = cardView.findViewById(R.id.tvErrorSuggestion);
        Button btnReview = cardView.findViewById(R.id.btnReview);

        tvErrorTime.setText(record.time);
        tvErrorScoreTitle.setText(record.scoreTitle);
        tvErrorTotalScore.setText(record.totalScore + "分");
        tvErrorTotalScore.setTextColor(getScoreColor(record.totalScore));
        tvErrorSuggestion.setText(record.mainSuggestion);
        layoutErrorProblemBars.removeAllViews();

        for (ProblemBar problemBar : record.problemBars) {
            addProblemBarTag(layoutErrorProblemBars, problemBar);
        }

        cardErrorRecord.setOnClickListener(v -> {
            MeasureEvaluator.PracticeReport practiceReport = new MeasureEvaluator.PracticeReport();
            int totalScore = record.totalScore;
            practiceReport.totalScore = totalScore;
            // Grades in steps of 10 down from 90, so 85 is A, 60 is C and 59 is D.
            practiceReport.rating = totalScore >= 90 ? "S"
                    : totalScore >= 80 ? "A" : totalScore >= 70 ? "B" : totalScore >= 60 ? "C" : "D";
            // The holder is filled before startActivity so the report screen can read these values
            // when it starts.
            BarEvaluationReportActivity.BarEvaluationDataHolder.setReport(practiceReport);
            BarEvaluationReportActivity.BarEvaluationDataHolder.setHasReference(false);
            BarEvaluationReportActivity.BarEvaluationDataHolder.setDtwMode(false);
            BarEvaluationReportActivity.BarEvaluationDataHolder.setTrainingStage(2);
            
            // Stays null when no practice record has both details and the same timestamp, so the
            // report opens without per-measure data.
            ArrayList<OfflineAnalyzer.MeasureResult> measureDetails = null;
            
            try {
                PracticeRecordManager recordManager = new PracticeRecordManager(this);
                
                // Restore the per-measure details saved with the matching practice record
                for (PracticeRecordManager.PracticeRecord rec : recordManager.getAllRecords()) {
                    if (rec.measureDetailsJson != null && rec.timestamp == record.timestamp) {
                        JSONArray jsonArray = new JSONArray(rec.measureDetailsJson);
                        measureDetails = new ArrayList<>();
                        
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            OfflineAnalyzer.MeasureResult mr = new OfflineAnalyzer.MeasureResult();
                            
                            // Missing keys fall back to defaults; a bar without barIndex takes its
                            // 1-based array position.
                            mr.barIndex = obj.optInt("barIndex", i + 1);
                            mr.startTimeMs = (float) obj.optDouble("startTimeMs", 0);
                            mr.endTimeMs = (float) obj.optDouble("endTimeMs", 0);
                            mr.noteAccuracyScore = obj.optInt("noteAccuracyScore", 0);
                            mr.noteAccuracyValid = obj.optBoolean("noteAccuracyValid", false);
                            mr.pitchAccuracyScore = obj.optInt("pitchAccuracyScore", 0);
                            mr.rhythmAccuracyScore = obj.optInt("rhythmAccuracyScore", 0);
                            mr.rhythmAccuracyValid = obj.optBoolean("rhythmAccuracyValid", false);
                            mr.tempoStabilityScore = obj.optInt("tempoStabilityScore", 0);
                            mr.expressionScore = obj.optInt("expressionScore", 0);
                            mr.octaveShiftCount = obj.optInt("octaveShiftCount", 0);
                            mr.octaveHint = obj.optString("octaveHint", "");
                            mr.totalScore = obj.optInt("totalScore", 0);
                            
                            measureDetails.add(mr);
                        }
                        // Only the first record with a matching timestamp is used.
                        break;
                    }
                }
            } catch (Exception e) {
            }
            
            BarEvaluationReportActivity.BarEvaluationDataHolder.setMeasureDetails(measureDetails);
            
            Intent intent = new Intent(this, BarEvaluationReportActivity.class);
            startActivity(intent);
        });

        btnReview.setOnClickListener(v -> {
            Intent intent = new Intent(this, DetectActivity.class);
            intent.putExtra("score_id", record.scoreId);
            // The take's own problem bars, comma-joined such as "2,3"; empty when none is stored.
            intent.putExtra("focus_bars", takeProblemBars(record.timestamp));
            intent.putExtra("source", "error_review");
            startActivity(intent);
        });

        layoutErrorList.addView(cardView);
    }

    private void addProblemBarTag(LinearLayout container, ProblemBar problemBar) {
        TextView tag = new TextView(this);
        tag.setText(problemBar.type);
        tag.setTextColor(0xffffffff);
        tag.setTextSize(11.0f);
        tag.setBackgroundColor(problemBar.color);
        tag.setPadding(8, 8, 8, 8);
        // 17 is Gravity.CENTER, which centers the text both ways.
        tag.setGravity(17);

        // Zero width with weight 1 shares the row equally among the tags; height and margins are
        // raw pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 36, 1.0f);
        params.setMargins(3, 3, 3, 3);
        tag.setLayoutParams(params);

        container.addView(tag);
    }

    private int getScoreColor(int score) {
        // Bands in steps of 10: 90 and up teal, 80 to 89 green, 70 to 79 amber, 60 to 69 yellow,
        // below 60 pink.
        if (score >= 90) {
            return 0xff00cec9;
        }
        if (score >= 80) {
            return 0xff8bc34a;
        }
        if (score >= 70) {
            return 0xffffc107;
        }
        if (score >= 60) {
            return 0xfffdcb6e;
        }
        return 0xffe84393;
    }

    private void closeScreen(View view) {
        finish();
    }

    /** Bars of the take that scored under 60, as DetectActivity marks a problem bar, from the take's practice record. */
    private String takeProblemBars(long timestamp) {
        // A bar without totalScore counts as 100 and is never listed; scores of 70, 50 and 40 at
        // bars 1, 2 and 3 give "2,3". A parse error is swallowed, and whatever was collected
        // before it is returned.
        StringBuilder sb = new StringBuilder();
        try {
            for (PracticeRecordManager.PracticeRecord rec : new PracticeRecordManager(this).getAllRecords()) {
                if (rec.measureDetailsJson == null || rec.timestamp != timestamp) continue;
                JSONArray bars = new JSONArray(rec.measureDetailsJson);
                for (int i = 0; i < bars.length(); i++) {
                    JSONObject bar = bars.getJSONObject(i);
                    if (bar.optInt("totalScore", 100) < 60) sb.append(sb.length() > 0 ? "," : "").append(bar.optInt("barIndex", i + 1));
                }
                break;
            }
        } catch (Exception ignored) {
        }
        return sb.toString();
    }
}
