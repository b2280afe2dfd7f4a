package com.alsanex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alsanex.evaluation.RewardManager;

import org.json.JSONObject;

/**
 * 自练：一首曲子分五关练（1 认谱、2 视唱测验、3 节奏、4 严格、5 表现力），每关得分记在 self_study_progress，
 * 首页“继续上次”按这里存下的曲名、小节范围和参考数据回到这里。
 */
public class SelfStudyActivity extends AppCompatActivity {

    private static final String PREFS = "self_study_progress";
    private static final String[] STAGES = {"认谱", "视唱测验", "节奏", "严格演奏", "表现力"};

    private String songName, refNotesJson, refRhythmJson, refChordsJson, refKey;
    private int refBpm, refTimeSig, msStart, msEnd, planId;
    private final boolean[] sectionMode = new boolean[1];
    private TextView[] stageLabels = new TextView[5];
    private TextView[] rangeLabels = new TextView[1];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_study);
        Intent in = getIntent();
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        songName = in.getStringExtra("song_name");
        if (songName == null || songName.isEmpty()) songName = in.getStringExtra("score_title");
        if (songName == null || songName.isEmpty()) songName = prefs.getString("current_song_name", "");
        refNotesJson = in.getStringExtra("ref_notes_json");
        refRhythmJson = in.getStringExtra("ref_rhythm_json");
        refChordsJson = in.getStringExtra("ref_chords_json");
        refKey = in.getStringExtra("ref_key");
        refBpm = in.getIntExtra("ref_bpm", 0);
        refTimeSig = in.getIntExtra("ref_time_sig", 0);
        msStart = in.getIntExtra("session_ms_start", in.getIntExtra("plan_ms_start", 0));
        msEnd = in.getIntExtra("session_ms_end", in.getIntExtra("plan_ms_end", 0));
        planId = in.getIntExtra("plan_id", 0);
        sectionMode[0] = msStart > 0 && msEnd > 0;
        ScrollView scroll = new ScrollView(this);
        LinearLayout root = Page.column(this);
        scroll.addView(root);
        ((android.widget.FrameLayout) ((android.widget.FrameLayout) findViewById(android.R.id.content)).getChildAt(0)).addView(scroll);

        Page.button(root, "返回", v -> finish());
        Page.label(root, "自练 · " + (songName.isEmpty() ? "未选曲目" : songName), 22);
        Page.label(root, refNotesJson == null || refNotesJson.isEmpty() ? "没有参考音符：按节拍自评" : "已带参考音符" + (refBpm > 0 ? "，♩=" + refBpm : ""), 14);
        LinearLayout range = new LinearLayout(this);
        Button whole = Page.button(range, "全曲", null);
        Button section = Page.button(range, "分段", null);
        root.addView(range);
        rangeLabels[0] = Page.label(root, "", 14);
        whole.setOnClickListener(v -> onFirstFlagButtonClick(sectionMode, whole, section, rangeLabels, v));
        section.setOnClickListener(v -> onSecondFlagButtonClick(sectionMode, whole, section, rangeLabels, v));
        if (sectionMode[0]) onSecondFlagButtonClick(sectionMode, whole, section, rangeLabels, section);
        else onFirstFlagButtonClick(sectionMode, whole, section, rangeLabels, whole);
        for (int i = 0; i < 5; i++) {
            int stage = i + 1;
            Page.button(root, "第" + stage + "关 · " + STAGES[i], v -> startStage(stage));
            stageLabels[i] = Page.label(root, "", 14);
        }
        ThemeBar.apply(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int[] scores = stageScores(this, songName);
        for (int i = 0; i < 5; i++) stageLabels[i].setText(scores[i] > 0 ? "  本曲得分 " + scores[i] : "  未练");
    }

    /** 第 2 关是视唱测验，其余各关去检测页录一遍 */
    private void startStage(int stage) {
        setCurrentSong(this, songName);
        int start = sectionMode[0] ? msStart : 0, end = sectionMode[0] ? msEnd : 0;
        getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                .putLong("last_practice_time", System.currentTimeMillis())
                .putString("last_audio_name", songName)
                .putInt("last_ms_start", start).putInt("last_ms_end", end)
                .putString("last_ref_notes", refNotesJson == null ? "" : refNotesJson)
                .putInt("last_ref_bpm", refBpm).putInt("last_ref_time_sig", refTimeSig)
                .putString("last_ref_key", refKey == null ? "" : refKey)
                .putString("last_ref_rhythm", refRhythmJson == null ? "" : refRhythmJson)
                .putString("last_ref_chords", refChordsJson == null ? "" : refChordsJson).apply();
        Intent intent = new Intent(this, stage == 2 ? SolfegeQuizActivity.class : DetectActivity.class);
        intent.putExtra("selfStudyMode", true);
        intent.putExtra("selfStudyStage", stage);
        intent.putExtra("trainingStage", stage);
        intent.putExtra("song_name", songName);
        intent.putExtra("plan_id", planId);
        intent.putExtra("bpm", refBpm > 0 ? refBpm : 80);
        intent.putExtra("beatsPerMeasure", refTimeSig > 0 ? refTimeSig : 4);
        intent.putExtra("ref_time_sig", refTimeSig);
        if (refKey != null && !refKey.isEmpty()) intent.putExtra("ref_key", refKey);
        if (refNotesJson != null && !refNotesJson.isEmpty()) {
            intent.putExtra("ref_notes_json", refNotesJson);
            intent.putExtra("ref_rhythm_json", refRhythmJson);
            intent.putExtra("ref_chords_json", refChordsJson);
            intent.putExtra("ref_bpm", refBpm);
        }
        if (start > 0 && end >= start) {
            StringBuilder bars = new StringBuilder();
            for (int b = start; b <= end; b++) bars.append(bars.length() > 0 ? "," : "").append(b);
            intent.putExtra("focus_bars", bars.toString());
        }
        startActivity(intent);
    }

    public static void setCurrentSong(SelfStudyActivity a, String name) {
        a.songName = name;
        a.getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("current_song_name", name).apply();
    }

    private static int[] stageScores(Context ctx, String song) {
        int[] scores = new int[5];
        try {
            JSONObject o = new JSONObject(ctx.getSharedPreferences(PREFS, MODE_PRIVATE).getString("song_progress_" + song, "{}"));
            for (int i = 1; i <= 5; i++) scores[i - 1] = o.optInt("stage_" + i, 0);
        } catch (Exception ignored) {
        }
        return scores;
    }

    /** 当前曲目某一关的分：本曲这一关取最高，全局 stage_N_best 也取最高，并记一次练习 */
    public static void saveStageScore(Context ctx, int stage, int pct) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, MODE_PRIVATE);
        String song = prefs.getString("current_song_name", "");
        SharedPreferences.Editor e = prefs.edit();
        try {
            JSONObject o = new JSONObject(prefs.getString("song_progress_" + song, "{}"));
            o.put("stage_" + stage, Math.max(o.optInt("stage_" + stage, 0), pct));
            e.putString("song_progress_" + song, o.toString());
        } catch (Exception ignored) {
        }
        e.putInt("stage_" + stage + "_best", Math.max(prefs.getInt("stage_" + stage + "_best", 0), pct)).apply();
        RewardManager.getInstance(ctx).incrementPracticeCount(song, stage, pct);
    }

    public static void onFirstFlagButtonClick(boolean[] flags, Button first, Button second, TextView[] labels, View v) {
        flags[0] = false;
        first.setAlpha(1f);
        second.setAlpha(0.5f);
        labels[0].setText("练全曲");
    }

    public static void onSecondFlagButtonClick(boolean[] flags, Button first, Button second, TextView[] labels, View v) {
        SelfStudyActivity a = (SelfStudyActivity) v.getContext();
        if (a.msStart <= 0 || a.msEnd <= 0) {
            labels[0].setText("没有指定小节范围，练全曲");
            return;
        }
        flags[0] = true;
        first.setAlpha(0.5f);
        second.setAlpha(1f);
        labels[0].setText("练第" + a.msStart + "-" + a.msEnd + "小节");
    }
}
