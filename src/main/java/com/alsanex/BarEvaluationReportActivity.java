/*
 * Builds the practice report screen in code from the static fields of BarEvaluationDataHolder.
 * Those fields are filled either by the setters or by loadLastReportFromPrefs, and saveToPrefs
 * stores one JSON report per slot. onCreate reads the holder once, adds rows for bars, stage
 * details, beat cells, server notes and diagnoses, and attaches click listeners that call the
 * static handlers with this activity. onShowResultClick stores the bar in chosen, and the dialog's
 * button reads it back in onDialogButtonClicked. The playback handler keeps one MediaPlayer, which
 * is released on replay and in onDestroy.
 */
package com.alsanex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alsanex.audio.OfflineAnalyzer;
import com.alsanex.evaluation.BeatEvaluator;
import com.alsanex.evaluation.MeasureEvaluator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 小节评价报告：总分与评级，逐小节的判定（点开看这一小节的音和分项，可重练这一小节），
 * 第 2 阶段按拍的音准格子，服务器分析检出的音；能回放这一遍录音。数据由 BarEvaluationDataHolder 递过来。
 */
public class BarEvaluationReportActivity extends AppCompatActivity {

    /**
     * ARGB colours: green for passed bars and beats, red for problem bars and failed beats, grey
     * for beats without data.
     */
    private static final int GREEN = 0xFF27AE60, RED = 0xFFE74C3C, GREY = 0xFF95A5A6;

    /**
     * Only the latest playback is held here. A new tap releases the old player first.
     */
    private MediaPlayer player;
    /**
     * Bar of the last detail dialog opened. It stays null until onShowResultClick runs, and
     * onDialogButtonClicked returns early while it is null.
     */
    private MeasureEvaluator.MeasureResult chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_evaluation_report);
        // All content is built in code inside a ScrollView that is added to the first child of the
        // content frame inflated from the layout.
        ScrollView scroll = new ScrollView(this);
        LinearLayout root = Page.column(this);
        scroll.addView(root);
        ((android.widget.FrameLayout) ((android.widget.FrameLayout) findViewById(android.R.id.content)).getChildAt(0)).addView(scroll);

        Page.button(root, "返回", new BarEvaluationReportClickListener(this, 1));
        int text = ThemeMode.isDark() ? 0xFFFFFFFF : 0xFF333333;
        root.addView(label("小节评价报告", text, 22));
        MeasureEvaluator.PracticeReport report = BarEvaluationDataHolder.report;
        // With no report, the screen stops after the hint, so the sections below and
        // ThemeBar.apply are skipped.
        if (report == null) {
            root.addView(label("还没有报告，先去练一遍", text, 16));
            return;
        }
        // dtwMode takes priority over hasReference. Without either flag, the mode reads as
        // beat-based self evaluation.
        String mode = BarEvaluationDataHolder.dtwMode ? "认谱比对" : BarEvaluationDataHolder.hasReference ? "对照参考" : "按节拍自评";
        root.addView(label(String.format("总分 %.0f · 评级 %s · 第%d阶段 · %s",
                report.totalScore, report.rating, BarEvaluationDataHolder.trainingStage, mode), text, 17));

        List<OfflineAnalyzer.MeasureResult> details = BarEvaluationDataHolder.measureDetails;
        // measureResults, whose measureIndex is 0-based and shown +1, takes priority. The details
        // list, whose barIndex is shown as it is, is used only when measureResults is null.
        if (report.measureResults != null) {
            for (MeasureEvaluator.MeasureResult m : report.measureResults) {
                LinearLayout row = new LinearLayout(this);
                TextView t = label(String.format("第%d小节  %.0f分  %s  %s", m.measureIndex + 1, m.totalScore,
                        m.isProblemBar ? "✗" : "✓", m.comment), m.isProblemBar ? RED : GREEN, 16);
                t.setOnClickListener(new BarEvaluationReportClickListener2(this, m, 1));
                row.addView(t, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                Page.button(row, "音符", new BarEvaluationReportClickListener2(this, m, 0));
                root.addView(row);
            }
        } else if (details != null) {
            for (OfflineAnalyzer.MeasureResult m : details) {
                root.addView(label(String.format("第%d小节  %d分", m.barIndex, m.totalScore),
                        m.totalScore < 60 ? RED : GREEN, 16));
            }
        }

        // 第 3 阶段（提速）：每小节的节奏和速度稳定，点标题展开
        if (BarEvaluationDataHolder.trainingStage == 3 && details != null && !details.isEmpty()) {
            TextView header = label("速度细节（点开看每小节）", text, 16);
            root.addView(header);
            LinearLayout detail = Page.column(this);
            for (OfflineAnalyzer.MeasureResult m : details) {
                detail.addView(label(String.format("第%d小节  节奏 %d · 速度稳定 %d", m.barIndex, m.rhythmAccuracyScore, m.tempoStabilityScore), text, 14));
            }
            detail.setVisibility(View.GONE);
            root.addView(detail);
            // A one-element array lets the lambda flip the expanded state. It starts collapsed to
            // match GONE.
            boolean[] expanded = {false};
            header.setOnClickListener(v -> onStage3DetailClick(detail, expanded, v));
        }

        if (BarEvaluationDataHolder.trainingStage == 2 && details != null) {
            BeatEvaluator beats = new BeatEvaluator(2);
            // Missing extras give 4 beats per bar and a bpm of 0.
            int perBar = getIntent().getIntExtra("beatsPerMeasure", 4);
            beats.setBeatsPerMeasure(perBar);
            beats.setBeatDurationMs(500f, getIntent().getIntExtra("bpm", 0)); // the take's tempo sets the beat
            for (OfflineAnalyzer.MeasureResult m : details) {
                if (m.noteDetails == null) continue;
                for (OfflineAnalyzer.NoteEvent n : m.noteDetails) {
                    // barIndex - 1 converts the 1-based bar of the details to the 0-based index
                    // the evaluator takes, so bar 1 becomes 0.
                    beats.addPitchNote(n.startTimeMs, n.centDeviation, n.isCorrect, m.startTimeMs, m.barIndex - 1);
                }
            }
            beats.finalizeStage2PitchBeats();
            List<BeatEvaluator.BeatResult> all = beats.getAllResults();
            if (!all.isEmpty()) {
                root.addView(label("按拍音准（点格子看详情）", text, 16));
                LinearLayout row = null;
                int bar = -1;
                for (BeatEvaluator.BeatResult b : all) {
                    // A new row starts whenever the bar changes between consecutive results. Cells
                    // show 1-based beats, so beatInBar 0 reads "1".
                    if (b.barIndex != bar) {
                        bar = b.barIndex;
                        row = new LinearLayout(this);
                        root.addView(row);
                    }
                    Button cell = Page.button(row, String.valueOf(b.beatInBar + 1), null);
                    // Grey means no notes fell in the beat. Otherwise the cell is green or red by
                    // passed.
                    cell.setBackgroundColor(!b.hasData ? GREY : b.passed ? GREEN : RED);
                    cell.setOnClickListener(new BarEvaluationClickListener(this, b.barIndex, b.beatInBar, perBar, b));
                }
            }
        }

        List<OfflineAnalyzer.NoteEvent> server = BarEvaluationDataHolder.serverNotes;
        if (server != null && !server.isEmpty()) {
            StringBuilder sb = new StringBuilder("服务器检出 " + server.size() + " 个音，♩=" + BarEvaluationDataHolder.serverBpm + "：");
            for (OfflineAnalyzer.NoteEvent n : server) sb.append(' ').append(n.noteName);
            root.addView(label(sb.toString(), text, 15));
        }
        if (report.problemBarIndices != null) {
            for (int i = 0; i < report.problemBarIndices.size(); i++) {
                TextView diag = label("诊断：第" + (report.problemBarIndices.get(i) + 1) + "小节", RED, 15);
                // The loop position is captured, not the bar number. onDiagnosisClick looks the
                // bar up again in the report.
                int position = i;
                diag.setOnClickListener(v -> onDiagnosisClick(this, position, v));
                root.addView(diag);
            }
        }
        // The replay button appears only when the starting intent carries a "wav_path".
        if (getIntent().getStringExtra("wav_path") != null) {
            Page.button(root, "回放这一遍", v -> onViewClick(this, v));
        }
        Page.button(root, "再练一次", new BarEvaluationReportClickListener(this, 0));
        ThemeBar.apply(this);
    }

    private TextView label(String text, int color, float size) {
        TextView t = new TextView(this);
        t.setText(text);
        t.setTextColor(color);
        t.setTextSize(size);
        return t;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) player.release();
    }

    /** 回放这一遍录音 */
    public static void onViewClick(BarEvaluationReportActivity a, View v) {
        // prepare runs synchronously. A bad path or an unreadable file lands in the catch and is
        // shown as a toast with the exception's message.
        try {
            if (a.player != null) a.player.release();
            a.player = new MediaPlayer();
            a.player.setDataSource(a.getIntent().getStringExtra("wav_path"));
            a.player.prepare();
            a.player.start();
        } catch (Exception e) {
            Toast.makeText(a, "录音放不出来：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public static void onActionClick(BarEvaluationReportActivity a, View v) {
        a.finish();
    }

    /** 再练一次：回练习设置页 */
    public static void onSetupClick(BarEvaluationReportActivity a, View v) {
        // Opens the settings screen and closes this report, so going back does not return to it.
        a.startActivity(new Intent(a, DetectSettingsActivity.class));
        a.finish();
    }

    /** 一小节的分项，可以重练它 */
    public static void onShowResultClick(BarEvaluationReportActivity a, MeasureEvaluator.MeasureResult m, View v) {
        a.chosen = m;
        new AlertDialog.Builder(a).setTitle("第" + (m.measureIndex + 1) + "小节")
                .setMessage(String.format("总分 %.0f\n音准 %.0f\n节奏 %.0f\n稳定 %.0f\n%s", m.totalScore, m.pitchScore, m.rhythmScore,
                        m.stabilityScore, m.comment))
                .setPositiveButton("重练这一小节", (dialog, which) -> onDialogButtonClicked(a, dialog, which))
                .setNegativeButton("关闭", null).show();
    }

    /**
     * The dialog is dismissed first. The retry intent copies every extra of this screen's intent
     * and overrides two of them.
     */
    public static void onDialogButtonClicked(BarEvaluationReportActivity a, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (a.chosen == null) return;
        Intent intent = new Intent(a, DetectActivity.class);
        intent.putExtras(a.getIntent());
        // focus_bars is the 1-based bar as a string, so measureIndex 2 sends "3".
        intent.putExtra("focus_bars", String.valueOf(a.chosen.measureIndex + 1));
        intent.putExtra("trainingStage", BarEvaluationDataHolder.trainingStage);
        a.startActivity(intent);
    }

    /** 这一小节听出的音 */
    public static void onShowAllClick(BarEvaluationReportActivity a, MeasureEvaluator.MeasureResult m, View v) {
        StringBuilder sb = new StringBuilder();
        if (BarEvaluationDataHolder.measureDetails != null) {
            for (OfflineAnalyzer.MeasureResult d : BarEvaluationDataHolder.measureDetails) {
                // Detail bars are 1-based and the report's measureIndex is 0-based, so bar 1
                // matches measureIndex 0.
                if (d.barIndex != m.measureIndex + 1 || d.noteDetails == null) continue;
                for (OfflineAnalyzer.NoteEvent n : d.noteDetails) {
                    sb.append(n.noteName);
                    // Correctness is shown only for notes that had a reference note. A wrong note
                    // also shows the expected name.
                    if (n.hasReference) sb.append(n.isCorrect ? " ✓" : " ✗ 应为 " + n.referenceNoteName);
                    sb.append('\n');
                }
            }
        }
        new AlertDialog.Builder(a).setTitle("第" + (m.measureIndex + 1) + "小节的音")
                .setMessage(sb.length() == 0 ? "这一小节没有听出音" : sb.toString()).setPositiveButton("关闭", null).show();
    }

    public static void onStage2BeatClick(BarEvaluationReportActivity a, int barIndex, int beatIndex, int beatCount,
                                         BeatEvaluator.BeatResult result, View v) {
        // beatCount is the denominator of the beat label, so beat index 1 of 4 reads "2/4".
        Toast.makeText(a, "第" + (barIndex + 1) + "小节·第" + (beatIndex + 1) + "/" + beatCount + "拍："
                + (!result.hasData ? "没有音" : String.format("平均偏差 %.0f 音分，%s", result.avgCentDeviation, result.passed ? "通过" : "未通过")),
                Toast.LENGTH_SHORT).show();
    }

    public static void onBeatResultClick(BarEvaluationReportActivity a, BeatEvaluator.BeatResult result, View v) {
        // Delegates with a beat count of 0 and the result's own bar and beat.
        onStage2BeatClick(a, result.barIndex, result.beatInBar, 0, result, v);
    }

    public static void onStage3DetailClick(LinearLayout detail, boolean[] expanded, View v) {
        expanded[0] = !expanded[0];
        detail.setVisibility(expanded[0] ? View.VISIBLE : View.GONE);
    }

    /** 问题小节的诊断：哪一项最弱 */
    public static void onDiagnosisClick(BarEvaluationReportActivity a, int position, View v) {
        // The report and its problemBarIndices were non-null when the diagnosis rows were built.
        // The bar is found by a linear scan where the last match wins, and the handler returns
        // silently when none matches.
        MeasureEvaluator.PracticeReport report = BarEvaluationDataHolder.report;
        int index = report.problemBarIndices.get(position);
        MeasureEvaluator.MeasureResult m = null;
        for (MeasureEvaluator.MeasureResult r : report.measureResults) if (r.measureIndex == index) m = r;
        if (m == null) return;
        // A tie goes to pitch, so pitch 70 and rhythm 70 name 音准 as the weakest.
        String weakest = m.pitchScore <= m.rhythmScore ? "音准" : "节奏";
        new AlertDialog.Builder(a).setTitle("第" + (index + 1) + "小节诊断")
                .setMessage("最弱的是" + weakest + "（音准 " + Math.round(m.pitchScore) + "，节奏 " + Math.round(m.rhythmScore)
                        + "）。放慢速度单练这一小节，再连上前后小节。")
                .setPositiveButton("知道了", null).show();
    }

    /**
     * 检测页和错题页把结果放在这里交给报告页；每个训练阶段最近一份报告也存进偏好，进度页从那里读回。
     */
    public static class BarEvaluationDataHolder {
        /**
         * SharedPreferences file holding one JSON report per slot under the key "last_" + slot.
         */
        private static final String PREFS = "bar_evaluation_reports";
        static MeasureEvaluator.PracticeReport report;
        static boolean hasReference, dtwMode;
        /**
         * Stage 2 is the default until a setter or a load changes it.
         */
        static int trainingStage = 2;
        static List<OfflineAnalyzer.MeasureResult> measureDetails;
        static List<OfflineAnalyzer.NoteEvent> serverNotes;
        static int serverBpm;

        public static void setReport(MeasureEvaluator.PracticeReport r) { report = r; }
        public static void setHasReference(boolean v) { hasReference = v; }
        public static void setDtwMode(boolean v) { dtwMode = v; }
        public static void setTrainingStage(int v) { trainingStage = v; }
        public static void setMeasureDetails(List<OfflineAnalyzer.MeasureResult> v) { measureDetails = v; }
        public static void setServerAnalysisNotes(List<OfflineAnalyzer.NoteEvent> v) { serverNotes = v; }
        public static void setServerBpm(int v) { serverBpm = v; }

        /** 每小节的分项，字段与错题页读回的一致 */
        public static String toJson(List<OfflineAnalyzer.MeasureResult> measures) {
            // A JSON error ends the loop silently, and the array built so far is returned.
            JSONArray arr = new JSONArray();
            try {
                for (OfflineAnalyzer.MeasureResult m : measures) {
                    arr.put(new JSONObject().put("barIndex", m.barIndex).put("startTimeMs", m.startTimeMs).put("endTimeMs", m.endTimeMs)
                            .put("noteAccuracyScore", m.noteAccuracyScore).put("noteAccuracyValid", m.noteAccuracyValid)
                            .put("pitchAccuracyScore", m.pitchAccuracyScore).put("rhythmAccuracyScore", m.rhythmAccuracyScore)
                            .put("rhythmAccuracyValid", m.rhythmAccuracyValid).put("tempoStabilityScore", m.tempoStabilityScore)
                            .put("expressionScore", m.expressionScore).put("octaveShiftCount", m.octaveShiftCount)
                            .put("octaveHint", m.octaveHint).put("totalScore", m.totalScore));
                }
            } catch (Exception ignored) {
            }
            return arr.toString();
        }

        public static void saveToPrefs(Context ctx, int slot) {
            // Nothing is written without a report. Null details are stored as an empty array, and
            // apply() writes in the background.
            if (report == null) return;
            try {
                JSONObject o = new JSONObject().put("totalScore", report.totalScore).put("rating", report.rating)
                        .put("hasReference", hasReference).put("dtwMode", dtwMode).put("trainingStage", trainingStage)
                        .put("measures", new JSONArray(toJson(measureDetails == null ? new ArrayList<>() : measureDetails)));
                ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("last_" + slot, o.toString()).apply();
            } catch (Exception ignored) {
            }
        }

        /** 读回某阶段最近一份报告；没有时返回 false */
        public static boolean loadLastReportFromPrefs(Context ctx, int slot) {
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String json = prefs.getString("last_" + slot, null);
            if (json == null) return false;
            try {
                JSONObject o = new JSONObject(json);
                MeasureEvaluator.PracticeReport r = new MeasureEvaluator.PracticeReport();
                r.totalScore = (float) o.optDouble("totalScore", 0);
                r.rating = o.optString("rating", "");
                r.measureResults = new ArrayList<>();
                r.problemBarIndices = new ArrayList<>();
                List<OfflineAnalyzer.MeasureResult> details = new ArrayList<>();
                JSONArray arr = o.optJSONArray("measures");
                // A missing "measures" array gives an empty report. A missing barIndex defaults to
                // position + 1.
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject j = arr.getJSONObject(i);
                    OfflineAnalyzer.MeasureResult m = new OfflineAnalyzer.MeasureResult();
                    m.barIndex = j.optInt("barIndex", i + 1);
                    m.totalScore = j.optInt("totalScore");
                    m.noteAccuracyScore = j.optInt("noteAccuracyScore");
                    m.pitchAccuracyScore = j.optInt("pitchAccuracyScore");
                    m.rhythmAccuracyScore = j.optInt("rhythmAccuracyScore");
                    m.tempoStabilityScore = j.optInt("tempoStabilityScore");
                    details.add(m);
                    // The report bar is built 0-based from the 1-based barIndex. Its pitch score
                    // is the note accuracy when it was valid, and the pitch accuracy otherwise.
                    MeasureEvaluator.MeasureResult mr = new MeasureEvaluator.MeasureResult(m.barIndex - 1);
                    mr.totalScore = m.totalScore;
                    mr.pitchScore = j.optBoolean("noteAccuracyValid") ? m.noteAccuracyScore : m.pitchAccuracyScore;
                    mr.rhythmScore = m.rhythmAccuracyScore;
                    mr.stabilityScore = m.tempoStabilityScore;
                    // A total below 60 marks a problem bar, which adds its 0-based index to
                    // problemBarIndices and sets the comment "需练习".
                    mr.isProblemBar = m.totalScore < 60;
                    mr.comment = mr.isProblemBar ? "需练习" : "";
                    if (mr.isProblemBar) r.problemBarIndices.add(mr.measureIndex);
                    r.measureResults.add(mr);
                }
                // The holder fields are assigned only after the whole array has parsed, so a parse
                // failure returns false and leaves the earlier report in place.
                report = r;
                measureDetails = details;
                hasReference = o.optBoolean("hasReference");
                dtwMode = o.optBoolean("dtwMode");
                // A stored stage overrides the slot, and the slot is used only when the stage is
                // absent. Server notes are cleared because they are never saved.
                trainingStage = o.optInt("trainingStage", slot);
                serverNotes = null;
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
