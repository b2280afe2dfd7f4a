/*
 * Runs a self-practice screen for one piece of music. It reads the song name, reference notes,
 * tempo, time signature and bar range from the launching intent, falls back to stored preferences,
 * and builds its whole layout in code inside a ScrollView. The reference can be replaced by a
 * search, by the user's own samples or by an upload; setters such as d1, a1 and f1 then update
 * fields, and q1 refreshes the labels and the staff. Five stage buttons start DetectActivity or
 * SolfegeQuizActivity with those settings, and saveStageScore writes scores into
 * self_study_progress, which runFirstTask reads back. Three local drills (beat by beat, note
 * practice on a WebView staff, and whole-song passes) share heardMidi, midiOf and midiName, and a
 * short exam appends wrong answers to an errbank_ entry. Many static methods take the activity as
 * their first argument and work on its private fields; the one-element arrays passed to them act
 * as shared mutable cells.
 */
package com.alsanex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alsanex.audio.AudioRecorder;
import com.alsanex.audio.AudioRefAnalyzer;
import com.alsanex.audio.YinPitchDetector;
import com.alsanex.evaluation.RewardManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 自练：一首曲子分五关练（1 认谱、2 视唱测验、3 节奏、4 严格、5 表现力），每关得分记在 self_study_progress，
 * 首页“继续上次”按这里存下的曲名、小节范围和参考数据回到这里。
 */
public class SelfStudyActivity extends AppCompatActivity {

    /**
     * Preferences file for all progress data: per-song JSON under song_progress_<name>, global
     * stage_N_best values, current_song_name, last_practice_time, the last bar range, and the
     * last_* reference keys written by Y0 and s1.
     */
    private static final String PREFS = "self_study_progress";
    /**
     * Stage titles by index 0–4. The stage number used everywhere else is index + 1, so STAGES[1]
     * is stage 2, the one startStage sends to SolfegeQuizActivity.
     */
    private static final String[] STAGES = {"认谱", "视唱测验", "节奏", "严格演奏", "表现力"};

    /**
     * Reference data is kept as raw JSON text. A null or empty refNotesJson means there are no
     * notes: notes() then returns an empty list, and every drill refuses to start.
     */
    private String songName, refNotesJson, refRhythmJson, refChordsJson, refKey;
    /**
     * 0 means unset for refBpm and refTimeSig; practice reads those as 80 bpm and 4 beats, and an
     * upload reads them as 60 bpm. msStart and msEnd are 1-based bar numbers, and 0 means no
     * range.
     */
    private int refBpm, refTimeSig, msStart, msEnd, planId;
    /**
     * Kept in a one-element array so the flag-button helpers can change it through a parameter.
     * True means only bars msStart..msEnd are practised.
     */
    private final boolean[] sectionMode = new boolean[1];
    private TextView[] stageLabels = new TextView[5];
    /**
     * One slot, so the flag helpers can write its text through an array parameter, the same way
     * they write sectionMode.
     */
    private TextView[] rangeLabels = new TextView[1];
    /**
     * rangeButtons holds [whole, section] and modeButtons holds [realtime, single];
     * onEditDialogConfirm and z1 depend on that order.
     */
    private Button[] rangeButtons, modeButtons;
    /**
     * Request code for the audio document picker, checked in onActivityResult.
     */
    private static final int REQ_UPLOAD = 4101;
    /**
     * Sample rate shared by the click tone, the whole-song YIN detector and the frame-duration
     * arithmetic in runPitchTracking.
     */
    private static final int RATE = 44100;
    private TextView titleLabel, refLabel, timeSigLabel;
    /**
     * Stays empty until a reference is chosen; q1 leaves out the parenthesised name while it is
     * empty.
     */
    private String refName = "";
    /**
     * Pitch contour of the chosen reference after r1's filter. q1 shows its size only when there
     * are no reference notes.
     */
    private List<AudioRefAnalyzer.PitchPoint> refPoints = new ArrayList<>();
    /**
     * Each recorder is set back to null after stopRecording, so later cleanup paths skip it.
     */
    private AudioRecorder beatRecorder, noteRecorder;
    private File beatFile;
    /**
     * At most one click track is held: V0 releases the previous one before l1 builds a new one,
     * and again on dismiss and destroy.
     */
    private AudioTrack click;
    /**
     * True while a beat cell is counting in or recording; card taps are ignored until m1 or the
     * dismiss handler clears it.
     */
    private boolean beatBusy;
    /**
     * Main-looper handler. onDestroy removes every callback posted to it, so the refresh and
     * polling tasks stop with the activity.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private WebView noteWeb;
    /**
     * Filled by loadNotes from notes(). Its indices are the note indices passed to the staff's
     * highlight and focusNote.
     */
    private final List<JSONObject> noteList = new ArrayList<>();
    /**
     * Sets of note indices marked mastered or problem in note practice. y1 moves an index from
     * problems to perfected on success, and h1 clears both when the reference changes.
     */
    private final Set<Integer> perfectedSet = new HashSet<>(), problemSet = new HashSet<>();
    /**
     * Note practice starts in realtime mode; isRunning locks the mode buttons while listening.
     */
    private final boolean[] isRunning = new boolean[1], isRealtime = {true};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_study);
        Intent in = getIntent();
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        songName = in.getStringExtra("song_name");
        // Fallback order for the song name: the song_name extra, then score_title, then the last
        // stored current song, and finally "".
        if (songName == null || songName.isEmpty()) songName = in.getStringExtra("score_title");
        if (songName == null || songName.isEmpty()) songName = prefs.getString("current_song_name", "");
        refNotesJson = in.getStringExtra("ref_notes_json");
        refRhythmJson = in.getStringExtra("ref_rhythm_json");
        refChordsJson = in.getStringExtra("ref_chords_json");
        refKey = in.getStringExtra("ref_key");
        refBpm = in.getIntExtra("ref_bpm", 0);
        refTimeSig = in.getIntExtra("ref_time_sig", 0);
        // Session extras take precedence over plan extras. For example, plan_ms_start 3 with no
        // session_ms_start gives msStart 3.
        msStart = in.getIntExtra("session_ms_start", in.getIntExtra("plan_ms_start", 0));
        msEnd = in.getIntExtra("session_ms_end", in.getIntExtra("plan_ms_end", 0));
        planId = in.getIntExtra("plan_id", 0);
        // Section mode starts on only when both ends are set; a start with no end still opens in
        // whole-song mode.
        sectionMode[0] = msStart > 0 && msEnd > 0;
        ScrollView scroll = new ScrollView(this);
        LinearLayout root = Page.column(this);
        scroll.addView(root);
        ((android.widget.FrameLayout) ((android.widget.FrameLayout) findViewById(android.R.id.content)).getChildAt(0)).addView(scroll);

        Page.button(root, "返回", v -> finish());
        titleLabel = Page.label(root, "", 22);
        titleLabel.setOnClickListener(new SelfStudyLabelClickListener(this, 0, titleLabel));
        refLabel = Page.label(root, "", 14);
        refLabel.setOnClickListener(new SelfStudyLabelClickListener(this, 1, refLabel));
        LinearLayout sigRow = new LinearLayout(this);
        // With no time signature given the label reads 4/4. The lower number shown here is always
        // 4.
        timeSigLabel = Page.label(sigRow, "拍号 " + (refTimeSig > 0 ? refTimeSig : 4) + "/4  ", 14);
        for (int i = 0; i < TIME_SIGS.length; i++) {
            // Copied to a per-iteration local so each lambda keeps its own button index.
            int position = i;
            Page.button(sigRow, TIME_SIGS[i], v -> onIndexedLabelClick(this, timeSigLabel, position, v));
        }
        root.addView(sigRow);
        LinearLayout refRow = new LinearLayout(this);
        Page.button(refRow, "🔍 搜索参考", new SelfStudyClickListener2(this, 0));
        Page.button(refRow, "🔍 按速度搜", v -> showCustomBpmSearchDialog());
        Page.button(refRow, "📂 我的示范", new SelfStudyClickListener2(this, 1));
        Page.button(refRow, "⬆ 上传示范", new SelfStudyClickListener2(this, 2));
        root.addView(refRow);
        LinearLayout range = new LinearLayout(this);
        Button whole = Page.button(range, "全曲", null);
        Button section = Page.button(range, "分段", null);
        Page.button(range, "✎ 改范围", new SelfStudyOptionListener(this, 2));
        root.addView(range);
        rangeLabels[0] = Page.label(root, "", 14);
        rangeButtons = new Button[]{whole, section};
        // Both range buttons route through the same static helpers that the range dialog uses, so
        // the label and alphas always change together.
        whole.setOnClickListener(v -> onFirstFlagButtonClick(sectionMode, whole, section, rangeLabels, v));
        section.setOnClickListener(v -> onSecondFlagButtonClick(sectionMode, whole, section, rangeLabels, v));
        // Applies the initial mode by calling the handler directly. The section button is passed
        // as v because onSecondFlagButtonClick reads the activity from v's context.
        if (sectionMode[0]) onSecondFlagButtonClick(sectionMode, whole, section, rangeLabels, section);
        else onFirstFlagButtonClick(sectionMode, whole, section, rangeLabels, whole);
        for (int i = 0; i < 5; i++) {
            // Each listener gets the 1-based stage number (i + 1), which matches the numbering
            // startStage and saveStageScore use.
            Page.button(root, "第" + (i + 1) + "关 · " + STAGES[i], new SolfegeSelfStudyClickListener(this, i + 1, 2));
            stageLabels[i] = Page.label(root, "", 14);
        }
        Page.button(root, "🥁 逐拍练（先数拍再录）", new SelfStudyClickListener2(this, 3));
        Page.button(root, "🎼 整曲实时练", new SelfStudyClickListener2(this, 4));
        Page.button(root, "📝 本曲小测", new SelfStudyClickListener2(this, 5));
        buildNotePractice(root);
        // q1 uses titleLabel, refLabel and noteWeb, so it must run after they are created above.
        q1(this);
        ThemeBar.apply(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted to uiHandler instead of run inline; onDestroy drops it if the activity ends
        // first.
        uiHandler.post(new SelfStudyRunnable(this, 0));
    }

    /** 回到本页：各关分数重读 */
    static void runFirstTask(SelfStudyActivity a) {
        // stageScores returns zeros for a song with no saved progress, so every stage then shows
        // 未练.
        int[] scores = stageScores(a, a.songName);
        for (int i = 0; i < 5; i++) a.stageLabels[i].setText(scores[i] > 0 ? "  本曲得分 " + scores[i] : "  未练");
    }

    /** 谱面页面载好了：音放上去 */
    static void runSecondTask(SelfStudyActivity a) {
        // The page-loaded callback can arrive after the activity starts finishing; O0 blocks
        // touching views in that case.
        if (O0(a)) a.loadNotes();
    }

    static void onSessionRowClick(SelfStudyActivity a, int stage, View v) {
        a.startStage(stage);
    }

    static void onActionClick(SelfStudyActivity a, View v) {
        a.showSearchDialog();
    }

    static void onOptionClick(SelfStudyActivity a, View v) {
        a.loadMySamples();
    }

    static void onControlClick(SelfStudyActivity a, View v) {
        a.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("audio/*"), REQ_UPLOAD);
    }

    static void onItemClick(SelfStudyActivity a, View v) {
        a.showBeatGrid();
    }

    static void onButtonClick(SelfStudyActivity a, View v) {
        a.showWholeSongPracticeDialog();
    }

    static void onEntryClick(SelfStudyActivity a, View v) {
        a.showExam();
    }

    /** 第 2 关是视唱测验，其余各关去检测页录一遍 */
    private void startStage(int stage) {
        // The song is stored as current before launching, because saveStageScore files the result
        // under the stored current_song_name, not under the field.
        setCurrentSong(this, songName);
        // In whole-song mode 0 and 0 are sent and stored, so a resume does not reuse an old range.
        int start = sectionMode[0] ? msStart : 0, end = sectionMode[0] ? msEnd : 0;
        // Saves the reference under the last_* keys so the home screen's resume can rebuild this
        // screen.
        Y0(this);
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putLong("last_practice_time", System.currentTimeMillis())
                .putInt("last_ms_start", start).putInt("last_ms_end", end).apply();
        Intent intent = new Intent(this, stage == 2 ? SolfegeQuizActivity.class : DetectActivity.class);
        intent.putExtra("selfStudyMode", true);
        intent.putExtra("selfStudyStage", stage);
        intent.putExtra("trainingStage", stage);
        intent.putExtra("song_name", songName);
        intent.putExtra("plan_id", planId);
        // Fallbacks: 80 bpm and 4 beats per bar when the reference leaves them unset.
        intent.putExtra("bpm", refBpm > 0 ? refBpm : 80);
        intent.putExtra("beatsPerMeasure", refTimeSig > 0 ? refTimeSig : 4);
        intent.putExtra("ref_time_sig", refTimeSig);
        if (refKey != null && !refKey.isEmpty()) intent.putExtra("ref_key", refKey);
        // Reference extras are attached only when notes exist; rhythm and chords may still be null
        // and are passed as they are.
        if (refNotesJson != null && !refNotesJson.isEmpty()) {
            intent.putExtra("ref_notes_json", refNotesJson);
            intent.putExtra("ref_rhythm_json", refRhythmJson);
            intent.putExtra("ref_chords_json", refChordsJson);
            intent.putExtra("ref_bpm", refBpm);
        }
        // Builds an inclusive bar list. For example, start 3 and end 5 give "3,4,5". Whole-song
        // mode has start 0 and sends no focus_bars.
        if (start > 0 && end >= start) {
            StringBuilder bars = new StringBuilder();
            for (int b = start; b <= end; b++) bars.append(bars.length() > 0 ? "," : "").append(b);
            intent.putExtra("focus_bars", bars.toString());
        }
        startActivity(intent);
    }

    public static void setCurrentSong(SelfStudyActivity a, String name) {
        a.songName = name;
        // Every later saveStageScore reads this key, so scores follow whichever name was set last.
        a.getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("current_song_name", name).apply();
    }

    private static int[] stageScores(Context ctx, String song) {
        int[] scores = new int[5];
        try {
            // Missing or unparsable progress gives an empty object, or hits the catch, and leaves
            // every score at 0.
            JSONObject o = new JSONObject(ctx.getSharedPreferences(PREFS, MODE_PRIVATE).getString("song_progress_" + song, "{}"));
            // Keys are stage_1..stage_5, stored at array index 0..4.
            for (int i = 1; i <= 5; i++) scores[i - 1] = o.optInt("stage_" + i, 0);
        } catch (Exception ignored) {
        }
        return scores;
    }

    /** 当前曲目某一关的分：本曲这一关取最高，全局 stage_N_best 也取最高，并记一次练习 */
    public static void saveStageScore(Context ctx, int stage, int pct) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, MODE_PRIVATE);
        // With no current song the key becomes song_progress_ with nothing after it, so scores
        // still save, under that shared key.
        String song = prefs.getString("current_song_name", "");
        SharedPreferences.Editor e = prefs.edit();
        try {
            JSONObject o = new JSONObject(prefs.getString("song_progress_" + song, "{}"));
            // Keeps the best score. A stored 70 with a new pct of 65 stays 70; a new 85 replaces
            // it.
            o.put("stage_" + stage, Math.max(o.optInt("stage_" + stage, 0), pct));
            e.putString("song_progress_" + song, o.toString());
        } catch (Exception ignored) {
        }
        // Runs even if the JSON step failed, so the global best updates regardless.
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
        // v must belong to this activity's context for the cast to work; the onCreate calls pass
        // the section button itself.
        SelfStudyActivity a = (SelfStudyActivity) v.getContext();
        // Without a saved range the mode stays unchanged and only the label explains it.
        if (a.msStart <= 0 || a.msEnd <= 0) {
            labels[0].setText("没有指定小节范围，练全曲");
            return;
        }
        flags[0] = true;
        first.setAlpha(0.5f);
        second.setAlpha(1f);
        labels[0].setText("练第" + a.msStart + "-" + a.msEnd + "小节");
    }

    // ---- 参考：搜索、我的示范、上传（回调是 $10、$9、$8） ----

    private void showSearchDialog() {
        // Shows the dialog, then replaces the positive button's listener so a tap does not close
        // it; getButton returns a button only after show().
        LinearLayout box = Page.column(this);
        EditText input = new EditText(this);
        input.setHint("曲名");
        input.setText(songName);
        box.addView(input);
        TextView tvResult = Page.label(box, "", 14);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("🔍 搜索参考").setView(box)
                .setPositiveButton("搜索", null).setNegativeButton("取消", null).create();
        dialog.setOnDismissListener(new DialogDismissListener(this, 1));
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = input.getText().toString().trim();
            if (name.isEmpty()) {
                tvResult.setText("先填曲名");
                return;
            }
            // Disabled so further taps do not start more searches while one is in flight.
            v.setEnabled(false);
            tvResult.setText("搜索中…");
            ApiService.getInstance(this).searchAudio(name, UserManager.getInstance(this).getToken(),
                    new SelfStudyActivity$10(this, tvResult, dialog, refLabel, 0));
        });
    }

    /** 按选定速度搜参考：填曲名和速度（30–240），选中的参考按这个速度练 */
    private void showCustomBpmSearchDialog() {
        LinearLayout box = Page.column(this);
        EditText input = new EditText(this);
        input.setHint("曲名");
        input.setText(songName);
        // Tags let the static handler find these views from the dialog's decor view without
        // holding references.
        input.setTag("曲名");
        box.addView(input);
        EditText tempo = new EditText(this);
        tempo.setHint("速度（每分钟拍数）");
        tempo.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        tempo.setTag("速度");
        box.addView(tempo);
        Page.label(box, "", 14).setTag("结果");
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("🔍 按速度搜参考").setView(box)
                .setPositiveButton("搜索", null).setNegativeButton("取消", null).create();
        // The owner activity is how lambda$showCustomBpmSearchDialog$32 gets back to this
        // activity.
        dialog.setOwnerActivity(this);
        dialog.setOnDismissListener(new DialogDismissListener(this, 1));
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> lambda$showCustomBpmSearchDialog$32(dialog, v));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> lambda$showCustomBpmSearchDialog$33(dialog, v));
    }

    static void lambda$showCustomBpmSearchDialog$32(Dialog d, View v) {
        SelfStudyActivity a = (SelfStudyActivity) d.getOwnerActivity();
        View root = d.getWindow().getDecorView();
        EditText name = root.findViewWithTag("曲名"), tempo = root.findViewWithTag("速度");
        TextView result = root.findViewWithTag("结果");
        int bpm;
        try {
            // Anything that is not a number becomes 0, which the range check below then rejects.
            bpm = Integer.parseInt(tempo.getText().toString().trim());
        } catch (NumberFormatException e) {
            bpm = 0;
        }
        // The name is checked before the tempo, so an empty name is reported first even if the
        // tempo is also bad.
        if (name.getText().toString().trim().isEmpty()) {
            result.setText("先填曲名");
            return;
        }
        // Accepts 30–240 inclusive; for example 25 and 300 are rejected with an error on the tempo
        // field.
        if (bpm < 30 || bpm > 240) {
            tempo.setError("速度要在 30 到 240 之间");
            return;
        }
        v.setEnabled(false);
        result.setText("搜索中…");
        ApiService.getInstance(a).searchAudio(name.getText().toString().trim(), UserManager.getInstance(a).getToken(),
                new SelfStudyActivity$10(a, result, (AlertDialog) d, a.refLabel, bpm));
    }

    /** 搜索框关了：参考一行按选中的结果刷新 */
    static void onDialogDismissed(SelfStudyActivity a, android.content.DialogInterface d) {
        // Dismissal can come after the activity has finished; q1 only runs while it is still
        // alive.
        if (O0(a)) q1(a);
    }

    /** 只关掉对话框的两个钮（DialogOptionListener 按 R8 给这两个 lambda 的名字称呼它们） */
    static void lambda$showCustomBpmSearchDialog$33(Dialog d, View v) {
        d.dismiss();
    }

    static void lambda$showCustomBpmSearchDialog$36(Dialog d, View v) {
        // cancel() also dismisses and, unlike dismiss(), fires any cancel listener first.
        d.cancel();
    }

    private void loadMySamples() {
        UserManager um = UserManager.getInstance(this);
        // Both loading samples and uploading need the user's token, so they stop here when not
        // logged in.
        if (!um.isLoggedIn()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        ApiService.getInstance(this).getMyAudio(um.getToken(), new SelfStudyActivity$9(this, this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker, or a result with no URI.
        if (requestCode != REQ_UPLOAD || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        uploadReference(data.getData());
    }

    /** 选的示范音频按曲名上传，服务器分析出音，$8 收下 */
    private void uploadReference(Uri uri) {
        UserManager um = UserManager.getInstance(this);
        if (!um.isLoggedIn()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        // An unnamed song uploads under the name 示范.
        String name = songName.isEmpty() ? "示范" : songName;
        // The same cache file is overwritten on every upload, whatever format the chosen audio is
        // in.
        File f = new File(getCacheDir(), "self_study_ref.wav");
        try (InputStream is = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(f)) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1; a 0 return would also end the loop.
            for (int n; (n = is.read(buf)) > 0; ) os.write(buf, 0, n);
        } catch (Exception e) {
            Toast.makeText(this, "音频没读到：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("上传中…");
        pd.show();
        // Time signature is sent as text with a fallback of 4, and tempo falls back to 60.
        ApiService.getInstance(this).uploadAudio(um.getToken(), name, f.getPath(), String.valueOf(refTimeSig > 0 ? refTimeSig : 4),
                refBpm > 0 ? refBpm : 60, new SelfStudyActivity$8(this, pd, name));
    }

    /** 页面还在（数拍、录音的回调看这个） */
    static boolean O0(SelfStudyActivity a) {
        // Alive means not finishing and not destroyed; callbacks that touch views check it first.
        return !a.isFinishing() && !a.isDestroyed();
    }

    static TextView P0(SelfStudyActivity a) {
        return a.refLabel;
    }

    static List<AudioRefAnalyzer.PitchPoint> Q0(SelfStudyActivity a) {
        return a.refPoints;
    }

    static SharedPreferences R0(SelfStudyActivity a) {
        return a.getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    static String S0(SelfStudyActivity a) {
        // S0 and T0 turn null into "" so preference writes never store a null string.
        return a.refNotesJson == null ? "" : a.refNotesJson;
    }

    static String T0(SelfStudyActivity a) {
        return a.refRhythmJson == null ? "" : a.refRhythmJson;
    }

    /** 录完了，数拍的咔嗒声放掉 */
    static void V0(SelfStudyActivity a) {
        // Release followed by null makes a repeated V0 call harmless.
        if (a.click != null) a.click.release();
        a.click = null;
    }

    static void W0(SelfStudyActivity a, File f) {
        a.beatFile = f;
    }

    static void X0(SelfStudyActivity a, AudioRecorder r) {
        a.beatRecorder = r;
    }

    /** 新参考记进进度，首页“继续上次”带上它 */
    static void Y0(SelfStudyActivity a) {
        // Copies the current reference to the last_* keys; null key and chords become "".
        R0(a).edit().putString("last_ref_notes", S0(a)).putInt("last_ref_bpm", a.refBpm).putInt("last_ref_time_sig", a.refTimeSig)
                .putString("last_ref_key", a.refKey == null ? "" : a.refKey).putString("last_ref_rhythm", T0(a))
                .putString("last_ref_chords", a.refChordsJson == null ? "" : a.refChordsJson).putString("last_audio_name", a.songName).apply();
    }

    static void Z0(SelfStudyActivity a, List<AudioRefAnalyzer.PitchPoint> points) {
        a.refPoints = points;
    }

    /** 参考的速度（按速度搜到的参考，调用方给的就是选定的速度） */
    static void a1(SelfStudyActivity a, int bpm) {
        a.refBpm = bpm;
    }

    static void b1(SelfStudyActivity a, String chords) {
        a.refChordsJson = chords;
    }

    static void c1(SelfStudyActivity a, String key) {
        a.refKey = key;
    }

    static void d1(SelfStudyActivity a, String notes) {
        a.refNotesJson = notes;
    }

    static void e1(SelfStudyActivity a, String rhythm) {
        a.refRhythmJson = rhythm;
    }

    static void f1(SelfStudyActivity a, int timeSig) {
        a.refTimeSig = timeSig;
        // Keeps the label in step with the new value and shows 4/4 when timeSig is 0.
        a.timeSigLabel.setText("拍号 " + (timeSig > 0 ? timeSig : 4) + "/4  ");
    }

    static void g1(SelfStudyActivity a, String name) {
        a.refName = name;
    }

    /** 换了参考，点音精练的记号清掉 */
    static void h1(SelfStudyActivity a) {
        // Marks belong to note indices of the old reference, so they are cleared when the
        // reference changes.
        a.perfectedSet.clear();
        a.problemSet.clear();
    }

    /** 谱面换成新参考的音 */
    static void i1(SelfStudyActivity a) {
        a.loadNotes();
    }

    /** 咔嗒一声，重拍高一些 */
    static void l1(SelfStudyActivity a, boolean accent) {
        V0(a);
        // 44100 / 25 = 1764 samples, about 40 ms of sound.
        int n = RATE / 25;
        short[] pcm = new short[n];
        // A sine of 1760 Hz for an accented beat and 880 Hz otherwise, peak 12000, fading linearly
        // to zero over the click.
        for (int i = 0; i < n; i++) pcm[i] = (short) (12000 * Math.sin(2 * Math.PI * (accent ? 1760 : 880) * i / RATE) * (1 - (double) i / n));
        try {
            // A static track sized n * 2 bytes (3528) because each 16-bit sample takes two bytes.
            // Any failure only skips the click.
            a.click = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, n * 2, AudioTrack.MODE_STATIC);
            a.click.write(pcm, 0, n);
            a.click.play();
        } catch (Exception ignored) {
        }
    }

    /** 这一拍录完，可以点下一拍了 */
    static void m1(SelfStudyActivity a) {
        a.beatBusy = false;
    }

    /** 搜到或选中的参考：音高轮廓、调，状态行写上 */
    static void n1(SelfStudyActivity a, String title, String pitchData, String keyData, TextView status) {
        List<AudioRefAnalyzer.PitchPoint> points = new ArrayList<>();
        try {
            Object pd = new org.json.JSONTokener(pitchData).nextValue();
            // Accepts either an object with a contour array or a bare array; other shapes fail the
            // cast and leave points empty.
            JSONArray contour = pd instanceof JSONObject ? ((JSONObject) pd).optJSONArray("contour") : (JSONArray) pd;
            for (int i = 0; contour != null && i < contour.length(); i++) {
                JSONObject o = contour.getJSONObject(i);
                AudioRefAnalyzer.PitchPoint p = new AudioRefAnalyzer.PitchPoint();
                p.frequency = o.optDouble("frequency");
                p.timeMs = o.optDouble("timeMs");
                // Points without a confidence get 0.5, which passes r1's 0.3 threshold.
                p.confidence = (float) o.optDouble("confidence", 0.5);
                points.add(p);
            }
        } catch (Exception ignored) {
        }
        a.refPoints = r1(a, points);
        a.refName = title;
        try {
            // keyData must be non-null here. Missing fields read as C and major, giving text like
            // "C major".
            if (!keyData.isEmpty()) {
                JSONObject k = new JSONObject(keyData);
                a.refKey = k.optString("key", "C") + " " + k.optString("mode", "major");
            }
        } catch (Exception ignored) {
        }
        status.setText("参考：" + title + "（" + a.refPoints.size() + " 个音高点）");
    }

    static String p1(SelfStudyActivity a, List<JSONObject> notes, int index) {
        // Shows a 1-based number: index 0 reads as 第 1 个音.
        return "第 " + (index + 1) + " 个音 " + midiName(midiOf(notes.get(index)));
    }

    /** 刷新参考一行、标题、谱面和各关分数 */
    static void q1(SelfStudyActivity a) {
        int n = 0;
        try {
            // Unparsable notes count as 0, so the reference line falls back to the contour or to
            // the no-reference text.
            n = a.refNotesJson == null || a.refNotesJson.isEmpty() ? 0 : new JSONArray(a.refNotesJson).length();
        } catch (Exception ignored) {
        }
        a.titleLabel.setText("自练 · " + (a.songName.isEmpty() ? "未选曲目" : a.songName));
        // Precedence: reference notes first, then contour points, then the self-rating message.
        if (n > 0) a.refLabel.setText("已带参考音符 " + n + " 个" + (a.refName.isEmpty() ? "" : "（" + a.refName + "）") + (a.refBpm > 0 ? "，♩=" + a.refBpm : ""));
        else if (!a.refPoints.isEmpty()) a.refLabel.setText("参考：" + a.refName + "（" + a.refPoints.size() + " 个音高点）");
        else a.refLabel.setText("没有参考音符：按节拍自评");
        a.loadNotes();
    }

    /** 音高轮廓去掉不可信和不像乐音的点 */
    static List<AudioRefAnalyzer.PitchPoint> r1(SelfStudyActivity a, List<AudioRefAnalyzer.PitchPoint> points) {
        List<AudioRefAnalyzer.PitchPoint> out = new ArrayList<>();
        // Keeps points with confidence at least 0.3 and frequency between 50 and 2000 Hz
        // inclusive; a 30 Hz point or confidence 0.29 is dropped.
        for (AudioRefAnalyzer.PitchPoint p : points) if (p.confidence >= 0.3f && p.frequency >= 50 && p.frequency <= 2000) out.add(p);
        return out;
    }

    /** 选中的参考曲名，首页“继续上次”显示它 */
    static void s1(SelfStudyActivity a, String title) {
        R0(a).edit().putString("last_audio_name", title).apply();
    }

    // ---- 逐拍练：一拍一格，点一格先数一小节再录这一拍（$13、$13$1），k1 判 ----

    private void showBeatGrid() {
        // The grid uses the same 80 bpm and 4-beat fallbacks as startStage.
        int bpm = refBpm > 0 ? refBpm : 80, meas = refTimeSig > 0 ? refTimeSig : 4;
        // Integer division: 80 bpm gives 750 ms per beat.
        long beatMs = 60000L / bpm;
        double last = 0;
        for (JSONObject o : notes()) last = Math.max(last, o.optDouble("endMs", 0));
        // Bar count comes from the last note's end. For example, 9000 ms / 750 / 4 = 3 bars. The
        // result is clamped to 1–16, so with no notes the grid still shows one bar.
        int bars = Math.max(1, Math.min(16, (int) Math.ceil(last / beatMs / meas)));
        LinearLayout grid = Page.column(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(grid);
        Dialog dialog = new AlertDialog.Builder(this).setTitle("🥁 逐拍练 ♩=" + bpm).setView(scroll).setNegativeButton("关闭", null).create();
        dialog.setOnDismissListener(new ActivityDismissListener(this, 1));
        for (int bar = 0; bar < bars; bar++) {
            LinearLayout row = new LinearLayout(this);
            for (int beat = 0; beat < meas; beat++) {
                LinearLayout card = new LinearLayout(this);
                card.setOrientation(LinearLayout.VERTICAL);
                card.setGravity(Gravity.CENTER);
                card.setPadding(12, 8, 12, 8);
                TextView label = Page.label(card, (bar + 1) + "-" + (beat + 1), 16);
                // Expected note for the cell, or -1 when no reference note spans the beat centre,
                // which shows as —.
                int want = noteAtBeat(bar, beat, bpm, meas);
                TextView note = Page.label(card, want < 0 ? "—" : midiName(want), 14);
                int b = bar, t = beat;
                // The original texts are kept so k1 can restore the label after the count-in and
                // append its verdict to the note.
                String origLabel = label.getText().toString(), origNote = note.getText().toString();
                card.setOnClickListener(v -> {
                    // Only one cell can count in and record at a time.
                    if (beatBusy) return;
                    beatBusy = true;
                    uiHandler.post(new SelfStudyActivity$13(this, new int[]{meas}, label, meas, uiHandler, beatMs, new File[1],
                            new AudioRecorder[1], beatMs, card, note, origLabel, origNote, b, t, bpm, meas, dialog));
                });
                row.addView(card);
            }
            grid.addView(row);
        }
        dialog.show();
    }

    /** 这一拍录的音和参考里这一拍的音比 */
    static void k1(SelfStudyActivity a, LinearLayout card, TextView label, TextView note, String origLabel, String origNote, File wav,
                   int bar, int beat, int bpm, int meas, Dialog dialog) {
        new Thread(() -> {
            // Runs on a new thread because the whole recorded file is analysed before the UI is
            // touched.
            List<AudioRefAnalyzer.PitchPoint> contour = AudioRefAnalyzer.analyzePitchContour(wav.getPath());
            List<Integer> midis = new ArrayList<>();
            if (contour != null) for (AudioRefAnalyzer.PitchPoint p : contour) midis.add(YinPitchDetector.frequencyToMidiNote(p.frequency));
            java.util.Collections.sort(midis);
            // Median of the sorted per-point MIDI numbers. For example, [60, 60, 61, 62, 72] gives
            // 61, so one stray 72 does not sway it; an empty contour gives -1.
            int heard = midis.isEmpty() ? -1 : midis.get(midis.size() / 2);
            int want = a.noteAtBeat(bar, beat, bpm, meas);
            a.runOnUiThread(() -> {
                // The result is dropped if the activity or the grid dialog has gone while analysis
                // ran.
                if (!O0(a) || !dialog.isShowing()) return;
                label.setText(origLabel);
                // A match needs a heard note equal to the expected one; since heard is at least 0,
                // an expected -1 never matches.
                boolean ok = heard >= 0 && heard == want;
                // Verdicts: nothing heard, heard with no expected note (shows the note), match, or
                // mismatch (shows what was heard).
                note.setText(origNote + (heard < 0 ? " 没听到" : want < 0 ? " 听到 " + midiName(heard) : ok ? " ✓" : " ✗ " + midiName(heard)));
                card.setBackgroundColor(heard < 0 || want < 0 ? 0xFFFFF3E0 : ok ? 0xFFC8E6C9 : 0xFFFFCDD2);
            });
        }).start();
    }

    /** 参考里盖住这一拍正中的音，没有时 -1 */
    private int noteAtBeat(int bar, int beat, int bpm, int meas) {
        // Time of the beat's centre in ms. For example, bar 1, beat 2, 4 beats a bar, 80 bpm gives
        // (4 + 2 + 0.5) × 750 = 4875.
        double mid = ((double) bar * meas + beat + 0.5) * 60000 / bpm;
        // Start is inclusive and end exclusive; the first matching note in list order wins when
        // notes overlap.
        for (JSONObject o : notes()) if (o.optDouble("startMs") <= mid && mid < o.optDouble("endMs")) return midiOf(o);
        return -1;
    }

    // ---- 点音精练：谱上点一个音单练，或实时一个个往下（$6 是谱面的 JS 桥） ----

    private void buildNotePractice(LinearLayout root) {
        float density = getResources().getDisplayMetrics().density;
        Page.label(root, "点音精练：点谱上的音单练，或实时跟着奏", 16);
        LinearLayout modes = new LinearLayout(this);
        Button realtime = Page.button(modes, "实时", null), single = Page.button(modes, "单音", null);
        Button start = Page.button(modes, "▶ 开始", null);
        root.addView(modes);
        TextView status = Page.label(root, "", 14);
        PitchGaugeView gauge = new PitchGaugeView(this);
        // A gauge 36 dp high across the full width.
        root.addView(gauge, new LinearLayout.LayoutParams(-1, (int) (36 * density)));
        noteWeb = new WebView(this);
        noteWeb.getSettings().setJavaScriptEnabled(true);
        noteWeb.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Each time the staff page finishes loading, a refresh is posted; runSecondTask
                // then reloads the notes once the page can receive them.
                uiHandler.post(new SelfStudyRunnable(SelfStudyActivity.this, 1));
            }
        });
        root.addView(noteWeb, new LinearLayout.LayoutParams(-1, (int) (200 * density)));
        // One-element arrays shared by the JavaScript bridge and y1. hoverTargetIdx -1 means no
        // note was picked on the staff.
        int[] currentTargetIdx = {0}, realtimeCursor = {0}, hoverTargetIdx = {-1}, matchWindowIdx = {0};
        long[] noteWindowStart = {0};
        boolean[] recentMatches = new boolean[8];
        TextView[] tvStatusRef = {status};
        PitchGaugeView[] gaugeRef = {gauge};
        // Both refs point to the same start button, which switches between start and stop.
        Button[] startRef = {start}, stopRef = {start};
        // The bridge is registered under the name Android, which is how the staff page's script
        // reaches it.
        noteWeb.addJavascriptInterface(new SelfStudyActivity$6(this, uiHandler, noteList, isRunning, isRealtime, realtime, single,
                hoverTargetIdx, tvStatusRef, perfectedSet, noteWeb, currentTargetIdx, realtimeCursor, noteWindowStart, problemSet,
                recentMatches, matchWindowIdx, gaugeRef, startRef, stopRef, density), "Android");
        noteWeb.loadUrl("file:///android_asset/staff/index.html");
        modeButtons = new Button[]{realtime, single};
        realtime.setOnClickListener(new SelfStudyOptionListener(this, 0));
        single.setOnClickListener(new SelfStudyOptionListener(this, 1));
        start.setOnClickListener(v -> {
            // The same button stops a running session and restores its look.
            if (isRunning[0]) {
                stopNotePractice();
                resetButton(start);
                return;
            }
            y1(this, noteWeb, noteList, perfectedSet, isRunning, isRealtime, currentTargetIdx, realtimeCursor, hoverTargetIdx,
                    noteWindowStart, problemSet, uiHandler, recentMatches, matchWindowIdx, realtime, single, tvStatusRef, gaugeRef,
                    startRef, stopRef, density);
            // Only switches to stop if y1 actually started; it returns early with no notes or no
            // microphone.
            if (isRunning[0]) updateButton(start);
        });
        z1(this, realtime, single);
    }

    private void setMode(boolean realtime) {
        // Mode changes are ignored while listening, because y1 read the mode when it started.
        if (isRunning[0]) return;
        isRealtime[0] = realtime;
        z1(this, modeButtons[0], modeButtons[1]);
    }

    static void onChoiceClick(SelfStudyActivity a, View v) {
        a.setMode(true);
    }

    static void onPanelClick(SelfStudyActivity a, View v) {
        a.setMode(false);
    }

    /** 开听的按钮换成停止 */
    static void updateButton(Button b) {
        b.setText("⏹ 停止");
        b.setBackgroundTintList(ColorStateList.valueOf(-48060));
    }

    static void resetButton(Button b) {
        b.setText("▶ 开始");
        b.setBackgroundTintList(null);
    }

    /** 谱面回报显示了几个音；和参考对不上时说一声 */
    static void onScriptResult(SelfStudyActivity a, String value) {
        try {
            // Whitespace is trimmed; a result that is not an integer is ignored.
            int shown = Integer.parseInt(value.trim());
            if (shown != a.noteList.size()) Toast.makeText(a, "谱面只显示了 " + shown + " 个音", Toast.LENGTH_SHORT).show();
        } catch (NumberFormatException ignored) {
        }
    }

    /** 逐拍练关掉：还在录的一拍停掉 */
    static void onDialogDismiss(SelfStudyActivity a, android.content.DialogInterface d) {
        // Stops a beat recording in progress so closing the grid mid-count leaves no recorder
        // running, then clears the busy flag and the click.
        if (a.beatRecorder != null) a.beatRecorder.stopRecording();
        a.beatRecorder = null;
        a.beatBusy = false;
        V0(a);
    }

    static void z1(SelfStudyActivity a, Button btnRealtime, Button btnSingle) {
        // The active mode is drawn fully opaque and the other at half alpha.
        btnRealtime.setAlpha(a.isRealtime[0] ? 1f : 0.5f);
        btnSingle.setAlpha(a.isRealtime[0] ? 0.5f : 1f);
    }

    /**
     * 开听：实时模式从第一个音往下走，单音模式练点中的音。一个音在八帧里有五帧差不到半音算掌握；
     * 九十帧（约四秒）还没掌握记成问题音，实时模式跳到下一个。
     */
    static void y1(SelfStudyActivity a, WebView web, List<JSONObject> notes, Set<Integer> perfected, boolean[] running, boolean[] realtime,
                   int[] current, int[] cursor, int[] hover, long[] windowStart, Set<Integer> problems, Handler ui, boolean[] recent,
                   int[] matchIdx, Button btnRealtime, Button btnSingle, TextView[] status, PitchGaugeView[] gauge, Button[] btnStart,
                   Button[] btnStop, float density) {
        if (notes.isEmpty()) {
            status[0].setText("没有参考音符，先搜索或上传示范");
            return;
        }
        // Realtime always restarts from the first note. Single mode takes the note picked on the
        // staff, or keeps the previous target if none was picked.
        if (realtime[0]) cursor[0] = 0;
        else current[0] = hover[0] >= 0 ? hover[0] : current[0];
        int[] frame = {0};
        windowStart[0] = 0;
        // Clears the eight-frame window so hits from an earlier session do not count.
        java.util.Arrays.fill(recent, false);
        web.evaluateJavascript("focusNote(" + (realtime[0] ? cursor[0] : current[0]) + ")", null);
        AudioRecorder rec = new AudioRecorder();
        YinPitchDetector yin = new YinPitchDetector(rec.getSampleRate());
        rec.setOnAudioDataListener((data, length) -> {
            // Pitch is measured inside the audio listener; the posted UI task only compares it and
            // updates views.
            double heard = heardMidi(yin, data, length);
            ui.post(() -> {
                // Frames posted after a stop are dropped here, which is also why a recorder that
                // fails to start leaves nothing running.
                if (!running[0]) return;
                int idx = realtime[0] ? cursor[0] : current[0];
                if (idx >= notes.size()) return;
                int want = midiOf(notes.get(idx));
                if (heard < 0) gauge[0].setNoSignal();
                else gauge[0].setCents((float) ((heard - want) * 100));
                // matchIdx keeps growing while the index modulo 8 reuses the slots as a ring. A
                // hit is within half a semitone of the target.
                recent[matchIdx[0]++ % recent.length] = heard >= 0 && Math.abs(heard - want) < 0.5;
                frame[0]++;
                int hits = 0;
                for (boolean m : recent) if (m) hits++;
                // Five hits in the last eight frames means mastered. Otherwise, more than 90
                // frames since the window opened means missed.
                boolean done = hits >= 5, missed = !done && frame[0] - windowStart[0] > 90;
                if (!done && !missed) return;
                if (done) {
                    perfected.add(idx);
                    // A note mastered now is no longer counted as a problem, even if an earlier
                    // attempt failed.
                    problems.remove(idx);
                } else {
                    problems.add(idx);
                }
                web.evaluateJavascript("highlight(" + idx + "," + done + ")", null);
                java.util.Arrays.fill(recent, false);
                // Starts the next note's 90-frame allowance at the current frame count.
                windowStart[0] = frame[0];
                if (!realtime[0]) {
                    status[0].setText((done ? "✓ 掌握 " : "✗ 还没准 ") + p1(a, notes, idx) + "，点下一个音");
                } else if (++cursor[0] < notes.size()) {
                    status[0].setText((done ? "✓ " : "✗ ") + p1(a, notes, idx) + "，下一个");
                    web.evaluateJavascript("focusNote(" + cursor[0] + ")", null);
                } else {
                    a.stopNotePractice();
                    resetButton(btnStart[0]);
                    status[0].setText("完成：掌握 " + perfected.size() + " 个，待练 " + problems.size() + " 个");
                }
            });
        });
        File f = new File(a.getCacheDir(), "note_practice.wav");
        // If the microphone fails, running stays false and the listener's posts do nothing.
        if (!rec.startRecording(f)) {
            status[0].setText("⚠️ 麦克风打不开");
            return;
        }
        a.noteRecorder = rec;
        running[0] = true;
        status[0].setText("🎵 目标: " + p1(a, notes, realtime[0] ? cursor[0] : current[0]) + " — 演奏吧");
    }

    private void stopNotePractice() {
        // Clearing the flag first makes already queued UI posts ignore late frames.
        isRunning[0] = false;
        if (noteRecorder != null) noteRecorder.stopRecording();
        noteRecorder = null;
    }

    @Override
    protected void onDestroy() {
        stopNotePractice();
        // Clearing the whole-song flag ends runPitchTrackingLoop and makes runPitchTracking
        // return.
        if (passPlaying != null) passPlaying[0] = false;
        if (beatRecorder != null) beatRecorder.stopRecording();
        V0(this);
        // Removes every pending refresh, poll and preview task posted to uiHandler.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // ---- 曲名、速度、小节范围：点标题、参考行或“改范围”改 ----

    private static final String[] TIME_SIGS = {"2/4", "3/4", "4/4", "自定"};

    /** 拍号：点一个常用的，最后一个自定（每小节几拍） */
    static void onIndexedLabelClick(SelfStudyActivity a, TextView label, int position, View v) {
        if (position < TIME_SIGS.length - 1) {
            // Takes the number before the slash: 3/4 sets 3 beats per bar.
            a.refTimeSig = Integer.parseInt(TIME_SIGS[position].split("/")[0]);
            label.setText("拍号 " + a.refTimeSig + "/4  ");
            return;
        }
        LinearLayout box = new LinearLayout(a);
        EditText[] fields = MetronomeActivity.timeSigFields(box);
        new AlertDialog.Builder(a).setTitle("自定拍号").setView(box)
                .setPositiveButton("确定", new DialogConfirmListener3(a, fields[0], fields[1], label, 2))
                .setNegativeButton("取消", null).show();
    }

    /** 自定拍号：填不对就不改 */
    static void applyCustomTimeSig(SelfStudyActivity a, EditText beats, EditText unit, TextView label, android.content.DialogInterface dialog, int which) {
        int[] sig = MetronomeActivity.parseTimeSig(beats, unit);
        // parseTimeSig returning null leaves the current value untouched.
        if (sig == null) return;
        // Only the beat count is stored; the unit is shown on the label but not kept.
        a.refTimeSig = sig[0];
        label.setText("拍号 " + sig[0] + "/" + sig[1] + "  ");
    }

    static void onFirstLabelClick(SelfStudyActivity a, TextView label, View v) {
        // Index 0 edits the song name and index 1 edits the tempo, matching onInputDialogClick.
        a.showInputDialog("曲名", a.songName, 0, label);
    }

    static void onSecondLabelClick(SelfStudyActivity a, TextView label, View v) {
        a.showInputDialog("速度（每分钟拍数）", a.refBpm > 0 ? String.valueOf(a.refBpm) : "", 1, label);
    }

    private void showInputDialog(String title, String value, int index, TextView output) {
        LinearLayout box = Page.column(this);
        EditText input = new EditText(this);
        input.setText(value);
        if (index == 1) input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        box.addView(input);
        // The builder gets no buttons; the confirm button is placed in the box, so invalid input
        // can show an error and keep the dialog open.
        Dialog dialog = new AlertDialog.Builder(this).setTitle(title).setView(box).create();
        Page.button(box, "确定", new SelfStudyConfirmClickListener(this, input, output, index, dialog));
        dialog.show();
    }

    /** 0 改曲名，1 改速度（30–240） */
    static void onInputDialogClick(SelfStudyActivity a, EditText input, TextView output, int index, Dialog dialog, View v) {
        String text = input.getText().toString().trim();
        if (index == 0) {
            // An empty name is refused, because the name is the key under which progress and
            // scores are stored.
            if (text.isEmpty()) {
                input.setError("曲名不能空");
                return;
            }
            setCurrentSong(a, text);
        } else {
            int bpm;
            try {
                bpm = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                bpm = 0;
            }
            // Same 30–240 inclusive range as the tempo search; non-numbers become 0 and fail.
            if (bpm < 30 || bpm > 240) {
                input.setError("速度要在 30 到 240 之间");
                return;
            }
            a.refBpm = bpm;
        }
        dialog.dismiss();
        // After a change, the title, reference line, staff and stage scores are all refreshed.
        q1(a);
        runFirstTask(a);
    }

    static void onMenuClick(SelfStudyActivity a, View v) {
        LinearLayout box = Page.column(a);
        android.widget.CheckBox only = new android.widget.CheckBox(a);
        only.setText("只练几小节");
        box.addView(only);
        EditText from = new EditText(a), to = new EditText(a);
        from.setHint("从第几小节");
        to.setHint("到第几小节");
        for (EditText e : new EditText[]{from, to}) {
            e.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
            box.addView(e);
        }
        // Pre-fills the fields with the current range; 0 leaves a field blank.
        if (a.msStart > 0) from.setText(String.valueOf(a.msStart));
        if (a.msEnd > 0) to.setText(String.valueOf(a.msEnd));
        only.setOnCheckedChangeListener(new EditTextToggleListener(from, to, 1));
        // Setting the checked state fires the change listener only when the state changes, so
        // toggleInputFields is also called directly to cover an unchanged box.
        only.setChecked(a.sectionMode[0]);
        toggleInputFields(from, to, only, only.isChecked());
        Dialog dialog = new AlertDialog.Builder(a).setTitle("练习范围").setView(box).create();
        Page.button(box, "确定", new SelfStudyEditClickListener(a, only, from, to, a.rangeLabels[0], a.titleLabel, dialog));
        dialog.show();
    }

    static void toggleInputFields(EditText first, EditText second, android.widget.CompoundButton checkBox, boolean isChecked) {
        first.setEnabled(isChecked);
        second.setEnabled(isChecked);
    }

    /** 勾了就用填的小节范围（起不小于 1，止不小于起），不勾练全曲 */
    static void onEditDialogConfirm(SelfStudyActivity a, android.widget.CheckBox checkBox, EditText fromInput, EditText toInput,
                                    TextView rangeView, TextView titleView, Dialog dialog, View v) {
        if (checkBox.isChecked()) {
            int from, to;
            try {
                // Either field empty or non-numeric makes both 0, which fails the check below.
                from = Integer.parseInt(fromInput.getText().toString().trim());
                to = Integer.parseInt(toInput.getText().toString().trim());
            } catch (NumberFormatException e) {
                from = to = 0;
            }
            // Requires from ≥ 1 and to ≥ from. For example, 5 to 3 is refused; 4 to 4 is one bar.
            if (from < 1 || to < from) {
                toInput.setError("小节范围不对");
                return;
            }
            a.msStart = from;
            a.msEnd = to;
            // Reuses the range-button handler so sectionMode, the alphas and the label update
            // together.
            onSecondFlagButtonClick(a.sectionMode, a.rangeButtons[0], a.rangeButtons[1], a.rangeLabels, v);
        } else {
            onFirstFlagButtonClick(a.sectionMode, a.rangeButtons[0], a.rangeButtons[1], a.rangeLabels, v);
        }
        // Copies the text that the flag helper just set into the view passed in.
        rangeView.setText(a.rangeLabels[0].getText());
        titleView.setText("自练 · " + (a.songName.isEmpty() ? "未选曲目" : a.songName));
        dialog.dismiss();
    }

    // ---- 整曲实时练：录一遍 WAV，边录边听，一个音奏准（或等太久）就往下，奏完记一遍的成绩 ----

    private final ArrayList<String> passHistory = new ArrayList<>();
    /**
     * Kept in step with passHistory: entry i holds the note indices missed in pass i, and every
     * add, delete and reset touches both lists.
     */
    private final List<Set<Integer>> passMissed = new ArrayList<>();
    private LinearLayout passRows;
    private File passFile;
    private WebView passWeb;
    private TextView passLabel;
    /**
     * Points to the open dialog's playing flag so onDestroy can stop its loops.
     */
    private boolean[] passPlaying;

    private void showWholeSongPracticeDialog() {
        // A snapshot of the notes, so a reference change during the dialog does not shift its
        // indices.
        ArrayList<JSONObject> notes = new ArrayList<>(notes());
        if (notes.isEmpty()) {
            Toast.makeText(this, "没有参考音符，先搜索或上传示范", Toast.LENGTH_SHORT).show();
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        LinearLayout box = Page.column(this);
        passLabel = Page.label(box, "按开始，从第一个音奏起", 15);
        PitchGaugeView gauge = new PitchGaugeView(this);
        box.addView(gauge, new LinearLayout.LayoutParams(-1, (int) (36 * density)));
        passWeb = staffWith(notes);
        box.addView(passWeb, new LinearLayout.LayoutParams(-1, (int) (160 * density)));
        LinearLayout buttons = new LinearLayout(this);
        Button start = Page.button(buttons, "▶ 开始", null), preview = Page.button(buttons, "👀 示范", null);
        Button status = Page.button(buttons, "📋 本遍", null), reset = Page.button(buttons, "↺ 重来", null);
        box.addView(buttons);
        passRows = Page.column(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(passRows);
        box.addView(scroll);
        // History is stored on the activity, so reopening the dialog lists earlier passes again.
        for (int i = 0; i < passHistory.size(); i++) addPassRow(i);
        Dialog dialog = new AlertDialog.Builder(this).setTitle("🎼 整曲实时练").setView(box).setNegativeButton("关闭", null).create();
        // enabled is false during the preview; playing is true during a recorded pass. Both gate
        // the start, preview and reset buttons.
        boolean[] enabled = {true}, playing = {false}, visible = {true}, recording = {false}, active = {false};
        passPlaying = playing;
        int[] sectionIndex = {0}, noteIndex = {0}, stepIndex = {0};
        Runnable[] tasks = new Runnable[1];
        HashSet<Integer> pending = new HashSet<>();
        // Synchronized because the tracking thread adds pitches while the UI task removes them.
        List<Double> heard = java.util.Collections.synchronizedList(new ArrayList<>());
        YinPitchDetector detector = new YinPitchDetector(RATE);
        start.setOnClickListener(new SelfStudyStartClickListener(this, enabled, start, passLabel, gauge, tasks, uiHandler, playing,
                sectionIndex, pending, noteIndex, notes, visible, stepIndex, passHistory, passWeb, recording, heard, detector, active,
                passRows, scroll, density));
        status.setOnClickListener(new SelfStudyStatusClickListener(this, playing, tasks, uiHandler, pending, notes, passHistory,
                passLabel, gauge, start));
        preview.setOnClickListener(v -> {
            // The preview is refused during a pass or while another preview runs.
            if (playing[0] || !enabled[0]) return;
            enabled[0] = false;
            List<String> names = new ArrayList<>();
            for (JSONObject o : notes) names.add(midiName(midiOf(o)));
            int[] position = {-1};
            tasks[0] = new SelfStudyRefreshRunnable(this, pending, notes.size(), notes, names, System.currentTimeMillis(), position,
                    notes.size(), passLabel, enabled, passWeb, position, tasks, uiHandler, enabled, visible, stepIndex, playing, active,
                    passRows, scroll, density, start, gauge);
            uiHandler.post(tasks[0]);
        });
        reset.setOnClickListener(new SelfStudyClickListener(this, playing, start, passLabel, pending, new HashSet<>(), passHistory,
                noteIndex, gauge, enabled, passWeb, stepIndex, sectionIndex, active, new int[1], new long[1], uiHandler, preview, status,
                new TextView[]{passLabel}, new PitchGaugeView[]{gauge}, new Button[]{start}, new Button[]{reset}, density));
        dialog.setOnDismissListener(new SelfStudyDismissListener(this, playing, tasks, uiHandler, pending));
        dialog.show();
    }

    /** 开始：录音线程只测音高，界面每 50 毫秒判一次；再按一下提前收这一遍 */
    static void handleStartClick(SelfStudyActivity a, boolean[] enabled, Button button, TextView label, PitchGaugeView gauge,
                                 Runnable[] tasks, Handler handler, boolean[] playing, int[] sectionIndex, Set<Integer> pending,
                                 int[] noteIndex, List<JSONObject> noteList, boolean[] visible, int[] stepIndex,
                                 List<String> history, WebView webView, boolean[] recording, List<Double> heard,
                                 YinPitchDetector detector, boolean[] active, LinearLayout container, ScrollView scrollView,
                                 float scale, View v) {
        if (!enabled[0]) return;
        // A second press during a pass ends it early and scores the notes reached so far.
        if (playing[0]) {
            endPass(a, playing, tasks, handler, pending, noteIndex[0], noteList, history, label, gauge, button);
            return;
        }
        // Each pass starts from the first note with empty miss and pitch queues.
        noteIndex[0] = 0;
        stepIndex[0] = 0;
        pending.clear();
        heard.clear();
        List<short[]> frames = java.util.Collections.synchronizedList(new ArrayList<>());
        AudioRecorder rec = new AudioRecorder();
        // Copies each buffer, so every queued frame has its own array rather than the one passed
        // to the listener.
        rec.setOnAudioDataListener((data, length) -> frames.add(java.util.Arrays.copyOf(data, length)));
        // Files are numbered by pass: the first becomes whole_song_1.wav.
        File wav = new File(a.getCacheDir(), "whole_song_" + (history.size() + 1) + ".wav");
        if (!rec.startRecording(wav)) {
            label.setText("⚠️ 麦克风打不开");
            return;
        }
        a.passFile = wav;
        // Must be set before the thread starts, because its loop runs only while playing is true.
        playing[0] = recording[0] = active[0] = true;
        int[] frameCount = {0};
        new Thread(new SelfStudyLaunchTask(a, playing, recording, frameCount, heard, new long[1], frames, pending, active, stepIndex,
                handler, webView, new TextView[]{label}, detector, new HashSet<>(), new PitchGaugeView[]{gauge}, new long[1],
                0, noteList.size(), new Button[]{button}, frameCount, rec)).start();
        tasks[0] = new SelfStudyStartRunnable(a, playing, noteIndex, noteList, heard, detector, stepIndex, new int[1],
                System.currentTimeMillis(), handler, label, gauge, visible, sectionIndex, active, pending, history, recording, webView,
                tasks, enabled, container, scrollView, scale, button, rec);
        handler.post(new ButtonActionRunnable(button, 0));
        handler.post(new TextViewTask(label, 0));
        webView.evaluateJavascript("focusNote(0)", null);
        handler.post(tasks[0]);
    }

    /** 录音线程：取帧测音高（太轻算没声，记 -1），停了就收录音，按钮复原 */
    static void runPitchTrackingLoop(SelfStudyActivity a, boolean[] flags, boolean[] recording, int[] indexes, List<Double> heard,
                                     long[] timestamps, List<short[]> frames, Set pending, boolean[] active, int[] counts,
                                     Handler handler, WebView webView, TextView[] textViews, YinPitchDetector detector, Set pitchSet,
                                     PitchGaugeView[] gaugeViews, long[] durations, int position, int count, Button[] buttons,
                                     int[] frameCount, AudioRecorder recorder) {
        while (flags[0]) {
            // Only this thread removes frames, so the isEmpty check and remove(0) cannot race with
            // another consumer.
            short[] f = frames.isEmpty() ? null : frames.remove(0);
            if (f == null) {
                try {
                    // With no frame waiting, it polls every 10 ms; an interrupt ends the loop.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            // Silence or no detection is queued as -1, so the judge still counts a frame of time
            // on the note.
            heard.add(heardMidi(detector, f, f.length));
            frameCount[0]++;
            timestamps[0] = System.currentTimeMillis();
        }
        // The recorder stops only after playing clears, and the start button is restored
        // afterwards.
        recorder.stopRecording();
        recording[0] = false;
        handler.post(new ButtonActionRunnable(buttons[0], 1));
    }

    /**
     * 判音：一个音连着三帧差不到半音算奏准；这个音按参考时值再多给两秒还没奏准，记成没奏准往下走。
     * 全部走完收这一遍。
     */
    static void runPitchTracking(SelfStudyActivity a, boolean[] playing, int[] noteIndex, List<JSONObject> notes, List<Double> heard,
                                 YinPitchDetector detector, int[] hits, int[] framesOnNote, long startTime, Handler handler,
                                 TextView label, PitchGaugeView gauge, boolean[] visible, int[] sectionIndex, boolean[] active,
                                 Set<Integer> pending, List<String> history, boolean[] recording, WebView webView, Runnable[] tasks,
                                 boolean[] enabled, LinearLayout container, ScrollView scrollView, float scale, Button button,
                                 AudioRecorder recorder) {
        // Stops rescheduling once the pass ends or the activity goes away.
        if (!playing[0] || !O0(a)) return;
        // Drains every queued pitch at each tick, so the judge catches up after a slow tick.
        while (!heard.isEmpty() && noteIndex[0] < notes.size()) {
            double h = heard.remove(0);
            int idx = noteIndex[0], want = midiOf(notes.get(idx));
            boolean ok = h >= 0 && Math.abs(h - want) < 0.5;
            // Counts consecutive hits; one frame off target resets the count.
            hits[0] = ok ? hits[0] + 1 : 0;
            framesOnNote[0]++;
            handler.post(new SelfStudyGaugeRunnable(a, h >= 0, label, hits[0], "第 " + (idx + 1) + " 个音 " + midiName(want), gauge,
                    (float) ((h - want) * 100)));
            JSONObject n = notes.get(idx);
            // Allowance is the note's length plus 2000 ms. For example, a 500 ms note gets 2500
            // ms, and a note missing startMs or endMs gets 2000.
            double allowMs = Math.max(0, n.optDouble("endMs", 0) - n.optDouble("startMs", 0)) + 2000;
            // Each frame is counted as 2048 samples, about 46.4 ms at 44100 Hz. For a 2500 ms
            // allowance, frame 54 (about 2508 ms) is the first to go over.
            boolean held = hits[0] >= 3, missed = !held && framesOnNote[0] * 2048.0 * 1000 / RATE > allowMs;
            if (!held && !missed) continue;
            if (missed) pending.add(idx);
            webView.evaluateJavascript("highlight(" + idx + "," + held + ")", null);
            hits[0] = framesOnNote[0] = 0;
            // Moves the staff focus only while notes remain; after the last note the loop exits
            // and the pass ends.
            if (++noteIndex[0] < notes.size()) webView.evaluateJavascript("focusNote(" + noteIndex[0] + ")", null);
        }
        if (noteIndex[0] >= notes.size()) {
            endPass(a, playing, tasks, handler, pending, notes.size(), notes, history, label, gauge, button);
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
            return;
        }
        // Judges again every 50 ms until the pass ends.
        handler.postDelayed(tasks[0], 50);
    }

    static void updatePitchGauge(SelfStudyActivity a, boolean heard, TextView label, int count, String text, PitchGaugeView gauge, float cents) {
        // Without a signal the gauge greys out and the label drops its cents reading but still
        // shows the target.
        if (heard) gauge.setCents(cents);
        else gauge.setNoSignal();
        label.setText("🎵 " + text + (count > 0 ? "  ✓×" + count : ""));
    }

    /** 收这一遍：停录，奏准几个记一行（点开看没奏准的音，✕ 删掉） */
    private static void endPass(SelfStudyActivity a, boolean[] playing, Runnable[] tasks, Handler handler, Set<Integer> pending,
                                int reached, List<JSONObject> notes, List<String> history, TextView label, PitchGaugeView gauge, Button button) {
        playing[0] = false;
        // Removes the scheduled judge so no tick runs after scoring.
        handler.removeCallbacks(tasks[0]);
        int done = 0;
        // Counts notes reached and not missed. For example, 9 notes all reached with 2 missed
        // gives 7.
        for (int i = 0; i < reached; i++) if (!pending.contains(i)) done++;
        // Integer percent: 7 of 9 scores 77.
        String line = "第 " + (history.size() + 1) + " 遍：" + done * 100 / notes.size() + " 分，奏准 " + done + "/" + notes.size()
                + (done == notes.size() ? "" : "，没奏准 " + (notes.size() - done) + " 个") + "（录音 " + (a.passFile == null ? "" : a.passFile.getName()) + "）";
        history.add(line);
        Set<Integer> missed = new HashSet<>(pending);
        // Notes never reached in an early stop are counted as missed too.
        for (int i = reached; i < notes.size(); i++) missed.add(i);
        a.passMissed.add(missed);
        a.addPassRow(history.size() - 1);
        handler.post(() -> label.setText(line)); // 排在这一遍最后几次音准表刷新之后
        gauge.setNoSignal();
        handler.post(new TextViewTask(label, 1));
    }

    static void updateTextView(TextView label) {
        label.setText("🎙 录音中，从第一个音奏起");
    }

    static void refreshTextView(TextView label) {
        label.append("\n再按 ▶ 开始练下一遍");
    }

    private void addPassRow(int i) {
        LinearLayout row = new LinearLayout(this);
        TextView line = Page.label(row, passHistory.get(i), 14);
        // Rows hold the index i at creation; deleting rebuilds all rows so the indices stay
        // aligned with the lists.
        line.setOnClickListener(new SelfStudyClickListener3(this, i, 0));
        Page.button(row, "✕", new SelfStudyClickListener3(this, i, 1));
        passRows.addView(row);
    }

    /** 点一遍的记录：谱上标出那一遍奏准和没奏准的音 */
    static void onItemClick(SelfStudyActivity a, int i, View v) {
        Set<Integer> missed = a.passMissed.get(i);
        StringBuilder js = new StringBuilder(), names = new StringBuilder();
        for (int j = 0; j < a.noteList.size(); j++) {
            // Marks every note: true when it was not missed in that pass, false otherwise.
            js.append("highlight(").append(j).append(",").append(!missed.contains(j)).append(");");
            if (missed.contains(j)) names.append(" ").append(midiName(midiOf(a.noteList.get(j))));
        }
        a.passWeb.evaluateJavascript(js.toString(), null);
        a.passLabel.setText(a.passHistory.get(i) + (names.length() > 0 ? "\n没奏准：" + names : ""));
    }

    static void onItemAltClick(SelfStudyActivity a, int i, View v) {
        a.passHistory.remove(i);
        a.passMissed.remove(i);
        // All rows are rebuilt so later rows take their new, shifted indices.
        a.passRows.removeAllViews();
        for (int j = 0; j < a.passHistory.size(); j++) a.addPassRow(j);
    }

    /** 这一遍到哪了、哪些音没奏准 */
    static void handleStatusClick(SelfStudyActivity a, boolean[] playing, Runnable[] tasks, Handler handler, Set<Integer> pending,
                                  List<JSONObject> notes, List<String> history, TextView statusView, PitchGaugeView gauge,
                                  Button button, View v) {
        // With history present, passMissed has a matching last entry, so the lookup below has
        // something to read.
        if (!playing[0] && history.isEmpty()) {
            statusView.setText("还没练过一遍");
            return;
        }
        StringBuilder names = new StringBuilder();
        // Sorted with a TreeSet so missed notes are listed in score order; during a pass it reads
        // the live pending set.
        for (int i : new java.util.TreeSet<>(playing[0] ? pending : a.passMissed.get(a.passMissed.size() - 1)))
            names.append(" ").append(midiName(midiOf(notes.get(i))));
        statusView.setText((playing[0] ? "这一遍还在奏" : history.get(history.size() - 1)) + (names.length() > 0 ? "\n没奏准：" + names : "\n没有没奏准的音"));
    }

    /** 示范：不录音，按参考的时值一个个框出音来 */
    static void runPracticeLoop(SelfStudyActivity a, Set selected, int count, List<JSONObject> items, List<String> labels, long startTime,
                                int[] ids, int total, TextView label, boolean[] flags, WebView webView, int[] positions,
                                Runnable[] tasks, Handler handler, boolean[] enabled, boolean[] visible, int[] counts,
                                boolean[] flagsFirst, boolean[] flagsSecond, LinearLayout layout, ScrollView scroll, float scale,
                                Button button, PitchGaugeView gauge) {
        // Stops once enabled is true again, either when the preview ends or when other code
        // re-enables it.
        if (!O0(a) || enabled[0]) return;
        // Times are measured from the first note's start, so a reference that begins late previews
        // without a lead-in.
        double t0 = items.get(0).optDouble("startMs", 0), elapsed = System.currentTimeMillis() - startTime;
        int at = -1;
        // The current note is the last one already started; notes missing startMs are spaced 600
        // ms apart by index.
        for (int i = 0; i < count; i++) if (items.get(i).optDouble("startMs", i * 600) - t0 <= elapsed) at = i;
        // After the last note's end the preview finishes and re-enables the controls.
        if (elapsed > items.get(count - 1).optDouble("endMs", count * 600) - t0) {
            enabled[0] = true;
            label.setText("示范完了，按 ▶ 开始自己奏一遍");
            return;
        }
        // Moves the staff focus and updates the label only when the note changes, not on every 50
        // ms tick.
        if (at != positions[0]) {
            positions[0] = at;
            webView.evaluateJavascript("focusNote(" + at + ")", null);
            label.setText("👀 第 " + (at + 1) + "/" + total + " 个音 " + labels.get(at));
        }
        handler.postDelayed(tasks[0], 50);
    }

    /** 重来：清掉这几遍的记录和谱上的标记（正在奏或示范时不行） */
    static void onControlClick(SelfStudyActivity a, boolean[] playing, Button start, TextView label, Set pending, Set perfected,
                               List history, int[] noteIndex, PitchGaugeView gauge, boolean[] enabled, WebView webView,
                               int[] stepIndex, int[] sectionIndex, boolean[] active, int[] fourthCounts, long[] times,
                               Handler handler, Button preview, Button status, TextView[] labels, PitchGaugeView[] gauges,
                               Button[] startButtons, Button[] resetButtons, float scale, View v) {
        // Refused during a pass or a preview, since both still write to the state cleared here.
        if (playing[0] || !enabled[0]) {
            label.setText("先停下再重来");
            return;
        }
        history.clear();
        a.passMissed.clear();
        a.passRows.removeAllViews();
        pending.clear();
        noteIndex[0] = stepIndex[0] = 0;
        // Resets every staff note element back to the plain n class, clearing all marks.
        webView.evaluateJavascript("document.querySelectorAll('.n').forEach(function (e) { e.className = 'n'; })", null);
        gauge.setNoSignal();
        label.setText("记录清空了，按 ▶ 开始重来");
    }

    /** 关掉：录音线程和判音都停下 */
    static void onPendingDialogDismiss(SelfStudyActivity a, boolean[] playing, Runnable[] tasks, Handler handler, Set pending,
                                       android.content.DialogInterface d) {
        // Stops the pass without scoring it; the tracking thread then stops the recorder.
        playing[0] = false;
        handler.removeCallbacks(tasks[0]);
        pending.clear();
    }
    // ---- 本曲小测：谱上框出一个音，四选一；交卷看解析，错题记进错题本（errbank_曲名，首页数它） ----

    private final int[] examIndex = {0};
    /**
     * Set on hand-in. The dismiss listener writes wrong answers only when it is true.
     */
    private final boolean[] examHanded = new boolean[1];
    private ArrayList<JSONObject> examQuestions;
    private Set<Integer> examWrongSet;
    private Runnable examShow;

    private void showExam() {
        List<JSONObject> notes = notes();
        // Needs at least 4 notes for the exam.
        if (notes.size() < 4) {
            Toast.makeText(this, "参考音符太少，出不了题", Toast.LENGTH_SHORT).show();
            return;
        }
        // At most five questions; with exactly 4 notes there are four.
        int n = Math.min(5, notes.size());
        // Semitone offsets for the four choices; 0 is the correct note.
        int[] offsets = {0, 2, -1, 1};
        ArrayList<JSONObject> questions = new ArrayList<>();
        try {
            for (int q = 0; q < n; q++) {
                // Questions are spread evenly over the piece. For example, 12 notes and 5
                // questions use notes 0, 2, 4, 7 and 9.
                int idx = q * notes.size() / n, m = midiOf(notes.get(idx));
                JSONArray options = new JSONArray();
                // Rotates the offsets by q so the correct choice moves between questions.
                for (int k = 0; k < 4; k++) options.put(midiName(m + offsets[(k + q) % 4]));
                // The correct slot is where (k + q) % 4 equals 0. For example, q = 1 puts it at k
                // = 3.
                questions.add(new JSONObject().put("note", idx).put("options", options).put("answer", (4 - q % 4) % 4));
            }
        } catch (Exception ignored) {
        }
        examQuestions = questions;
        examIndex[0] = 0;
        examHanded[0] = false;
        float density = getResources().getDisplayMetrics().density;
        LinearLayout box = Page.column(this);
        TextView title = Page.label(box, "", 16);
        WebView web = staffWith(notes);
        box.addView(web, new LinearLayout.LayoutParams(-1, (int) (140 * density)));
        LinearLayout optionRow = new LinearLayout(this);
        Button[] optionButtons = new Button[4];
        for (int k = 0; k < 4; k++) optionButtons[k] = Page.button(optionRow, "", null);
        box.addView(optionRow);
        LinearLayout nav = new LinearLayout(this);
        Button prev = Page.button(nav, "‹ 上一题", null), list = Page.button(nav, "题目", null), next = Page.button(nav, "下一题 ›", null);
        Button handIn = Page.button(nav, "交卷", null);
        box.addView(nav);
        LinearLayout result = Page.column(this);
        box.addView(result);
        Dialog dialog = new AlertDialog.Builder(this).setTitle("📝 本曲小测").setView(box).create();
        // Answer state is indexed by question number.
        boolean[] answered = new boolean[n], correct = new boolean[n];
        int[] score = {0};
        // -1 marks a question not yet answered.
        ArrayList<Integer> answers = new ArrayList<>(java.util.Collections.nCopies(n, -1));
        HashSet<Integer> wrong = new HashSet<>();
        WebView[] webs = {web};
        examWrongSet = wrong;
        // All navigation and answer handlers redraw the screen through this single runnable.
        examShow = () -> showExamQuestion(this, questions, answered, correct, prev, next, examIndex, score, web, title, answers, wrong,
                dialog, optionButtons, uiHandler);
        list.setOnClickListener(v -> {
            String[] items = new String[n];
            for (int q = 0; q < n; q++) items[q] = "第 " + (q + 1) + " 题 " + (!answered[q] ? "未答" : correct[q] ? "✓" : "✗");
            new AlertDialog.Builder(this).setItems(items, new SelfStudyDialogClickListener2(this, questions, answered, correct, prev, next,
                    examIndex, score, web, title, answers, wrong, dialog, optionButtons, uiHandler)).show();
        });
        handIn.setOnClickListener(v -> {
            int left = 0;
            // Hand-in is refused while any question is unanswered.
            for (boolean b : answered) if (!b) left++;
            if (left > 0) {
                title.setText("还有 " + left + " 题没答");
                return;
            }
            examHanded[0] = true;
            // After hand-in, navigation and hand-in are disabled; the score is final.
            for (View b : new View[]{prev, list, next, handIn}) b.setEnabled(false);
            // Integer percent: 3 of 5 scores 60.
            TextView info = Page.label(result, "答对 " + score[0] + " 题，答错 " + wrong.size() + " 题，共 " + n + " 题（" + score[0] * 100 / n + " 分）", 15);
            LinearLayout analysis = Page.column(this);
            Page.button(result, "看解析", new SelfStudyClickListener4(this, webs, 0, info.getText().toString(), analysis, title, info,
                    score[0], wrong.size(), n, dialog));
            result.addView(analysis);
        });
        // The song name is captured when the exam opens.
        dialog.setOnCancelListener(new DialogCancelListener(this, 1, songName));
        dialog.setOnDismissListener(new SelfStudyDismissListener2(this, examHanded, wrong));
        examShow.run();
        dialog.show();
    }

    /** 显示第 current 题：谱上框出那个音，答过的题标出对错 */
    static void showExamQuestion(SelfStudyActivity a, List<JSONObject> questions, boolean[] answered, boolean[] correct, Button prev,
                                 Button next, int[] current, int[] score, WebView web, TextView title, List<Integer> answers,
                                 Set<Integer> wrong, Dialog dialog, Button[] optionButtons, Handler handler) {
        int q = current[0], n = questions.size();
        JSONObject question = questions.get(q);
        JSONArray options = question.optJSONArray("options");
        int answer = question.optInt("answer");
        // A question counts as correct only if it is answered and not in the wrong set.
        for (int i = 0; i < n; i++) correct[i] = answered[i] && !wrong.contains(i);
        title.setText("第 " + (q + 1) + "/" + n + " 题：谱上框出的音是？" + (answered[q] ? (correct[q] ? " ✓" : " ✗") : ""));
        web.evaluateJavascript("focusNote(" + question.optInt("note") + ")", null);
        for (int k = 0; k < 4; k++) {
            optionButtons[k].setText(options.optString(k));
            // Unanswered questions use the default tint; answered ones colour the right choice,
            // the chosen wrong choice, and the rest with three separate colours.
            optionButtons[k].setBackgroundTintList(!answered[q] ? null
                    : ColorStateList.valueOf(k == answer ? 0xFF81C784 : k == answers.get(q) ? 0xFFE57373 : 0xFFE0E0E0));
            optionButtons[k].setOnClickListener(new SelfStudyAnswerClickListener(a, (ArrayList) questions, k, answered, (HashSet) wrong,
                    score, (ArrayList) answers, optionButtons, new Button[]{prev, next}));
        }
        // Navigation targets are q ± 1; onWebViewButtonClick ignores targets outside 0..n-1.
        prev.setOnClickListener(new SelfStudyButtonClickListener(a, new WebView[]{web}, 0, prev, q - 1, n, null));
        next.setOnClickListener(new SelfStudyButtonClickListener(a, new WebView[]{web}, 0, next, q + 1, n, null));
        prev.setEnabled(q > 0);
        next.setEnabled(q + 1 < n);
    }

    static void onExamListDialogClick(SelfStudyActivity a, List<JSONObject> questions, boolean[] answered, boolean[] correct,
                                      Button prev, Button next, int[] current, int[] score, WebView web, TextView title,
                                      List<Integer> answers, Set<Integer> wrong, Dialog dialog, Button[] optionButtons, Handler handler,
                                      android.content.DialogInterface d, int which) {
        // which is the tapped row, which is also the question index.
        current[0] = which;
        showExamQuestion(a, questions, answered, correct, prev, next, current, score, web, title, answers, wrong, dialog, optionButtons, handler);
    }

    /** 选一个答案：每题只算第一次选的 */
    static void onSingleChoiceClick(SelfStudyActivity a, List<JSONObject> questions, int option, boolean[] answered, Set<Integer> wrong,
                                    int[] score, List<Integer> answers, TextView[] optionViews, Button[] buttons, View v) {
        int q = a.examIndex[0];
        // Only the first choice per question counts; later taps are ignored.
        if (answered[q]) return;
        answered[q] = true;
        answers.set(q, option);
        if (option == questions.get(q).optInt("answer")) score[0]++;
        else wrong.add(q);
        a.examShow.run();
    }

    static void onWebViewButtonClick(SelfStudyActivity a, WebView[] webViews, int webIndex, Button button, int index, int count,
                                     LinearLayout container, View v) {
        // Out-of-range targets from the first or last question are ignored.
        if (index < 0 || index >= count) return;
        a.examIndex[0] = index;
        a.examShow.run();
    }

    /** 解析：错题按出题的顺序列出，每题可回谱上看 */
    static void onExamAnalysisClick(SelfStudyActivity a, WebView[] webViews, int webIndex, String content, LinearLayout container,
                                    TextView titleView, TextView infoView, int correct, int wrong, int total, Dialog dialog, View v) {
        titleView.setText("解析");
        infoView.setText(content);
        container.removeAllViews();
        // A perfect exam shows a single line and no list.
        if (wrong == 0) {
            Page.label(container, "全对，没有错题", 14);
            return;
        }
        List<Integer> order = new ArrayList<>();
        for (int q = 0; q < total; q++) order.add(q);
        List<Integer> wrongList = new ArrayList<>();
        for (int q = 0; q < total; q++) if (a.examWrongSet.contains(q)) wrongList.add(q);
        // order holds 0..total-1, so this comparator keeps questions in ascending order.
        java.util.Collections.sort(wrongList, new SelfStudyComparator(order));
        for (int q : wrongList) {
            JSONObject question = a.examQuestions.get(q);
            // Reads the correct choice's text through the stored answer slot.
            String right = question.optJSONArray("options").optString(question.optInt("answer"));
            String tag = "第 " + (q + 1) + " 题：应为 " + right;
            LinearLayout row = new LinearLayout(a);
            Page.label(row, tag, 14);
            Page.button(row, "看谱", new SelfStudyDialogClickListener(a, webViews, webIndex, q, question.optInt("note"),
                    question.optInt("answer"), dialog, tag));
            container.addView(row);
        }
    }

    static int compareByListOrder(List list, Integer x, Integer y) {
        // Orders by position in the list; a value not in the list gets -1 and sorts first.
        return Integer.compare(list.indexOf(x), list.indexOf(y));
    }

    /** 回谱上看错的那个音 */
    static void onDialogWebViewClick(SelfStudyActivity a, WebView[] webViews, int webIndex, int question, int note, int answer,
                                     Dialog dialog, String tag, View v) {
        // Focuses the note and marks it false on the staff.
        webViews[webIndex].evaluateJavascript("focusNote(" + note + ");highlight(" + note + ",false)", null);
        dialog.setTitle(tag);
    }

    static void onDialogCancel(SelfStudyActivity a, String song, android.content.DialogInterface d) {
        // Cancelling also dismisses, so the dismiss listener runs next and writes nothing because
        // the exam was not handed in.
        if (!a.examHanded[0]) Toast.makeText(a, "「" + song + "」的小测没交，不计分", Toast.LENGTH_SHORT).show();
    }

    /** 交了卷才记错题：每道错题一条，接在本曲错题本后面 */
    static void onSelectionDialogDismiss(SelfStudyActivity a, boolean[] handed, Set<Integer> wrong, android.content.DialogInterface d) {
        // Writes nothing unless the exam was handed in with at least one wrong answer.
        if (!handed[0] || wrong.isEmpty()) return;
        SharedPreferences prefs = R0(a);
        String key = "errbank_" + a.songName;
        try {
            // Appends to the stored array, so repeated exams add new entries even for the same
            // note.
            JSONArray bank = new JSONArray(prefs.getString(key, "[]"));
            // Questions are added in ascending order.
            for (int q : new java.util.TreeSet<>(wrong)) {
                JSONObject question = a.examQuestions.get(q);
                bank.put(new JSONObject().put("song", a.songName).put("note", question.optInt("note"))
                        .put("answer", question.optJSONArray("options").optString(question.optInt("answer"))));
            }
            prefs.edit().putString(key, bank.toString()).apply();
            Toast.makeText(a, wrong.size() + " 道错题记进错题本", Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }

    /** 谱面显示参考的音，已掌握和问题音标上 */
    private void loadNotes() {
        // Always refills noteList, even before the staff exists, so note practice has the current
        // notes.
        noteList.clear();
        noteList.addAll(notes());
        // Nothing to draw before buildNotePractice creates the staff.
        if (noteWeb == null) return;
        // Note names are sent as one comma-separated string, with the marks replayed after them.
        StringBuilder js = new StringBuilder("showNotes('" + namesCsv(noteList) + "');");
        for (int i : perfectedSet) js.append("highlight(").append(i).append(",true);");
        for (int i : problemSet) js.append("highlight(").append(i).append(",false);");
        // The script ends with a count of .n elements, which becomes the value returned to the
        // callback.
        noteWeb.evaluateJavascript(js.append("document.querySelectorAll('.n').length").toString(), new ActivityValueCallback(this, 0));
    }

    private static String namesCsv(List<JSONObject> notes) {
        StringBuilder s = new StringBuilder();
        for (JSONObject o : notes) s.append(s.length() > 0 ? "," : "").append(midiName(midiOf(o)));
        return s.toString();
    }

    /** 对话框里的一张谱面，显示这些音 */
    private WebView staffWith(List<JSONObject> notes) {
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The names are captured at creation, so this staff keeps showing the notes it was
                // opened with.
                view.evaluateJavascript("showNotes('" + namesCsv(notes) + "')", null);
            }
        });
        web.loadUrl("file:///android_asset/staff/index.html");
        return web;
    }

    /** 一帧听到的音高（MIDI，带小数）；太轻或测不出时 -1 */
    static double heardMidi(YinPitchDetector yin, short[] data, int length) {
        double sum = 0;
        for (int i = 0; i < length; i++) sum += (double) data[i] * data[i];
        // Detection runs only when the RMS reaches 500. For example, a frame with constant
        // amplitude 500 just passes; quieter frames return -1.
        YinPitchDetector.PitchResult r = Math.sqrt(sum / Math.max(1, length)) < 500 ? null : yin.detectPitch(data);
        // Fractional MIDI number from frequency: 440 Hz gives 69, 880 Hz gives 81, and 466.16 Hz
        // gives about 70.
        return r == null || !r.detected || r.frequency <= 0 ? -1 : 69 + 12 * Math.log(r.frequency / 440) / Math.log(2);
    }

    private List<JSONObject> notes() {
        List<JSONObject> out = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(refNotesJson == null || refNotesJson.isEmpty() ? "[]" : refNotesJson);
            // Entries that are not JSON objects are skipped; unparsable JSON gives an empty list.
            for (int i = 0; i < arr.length(); i++) if (arr.optJSONObject(i) != null) out.add(arr.getJSONObject(i));
        } catch (Exception ignored) {
        }
        return out;
    }

    static int midiOf(JSONObject note) {
        // Uses midi if present; otherwise converts frequency, and a note with neither reads as 440
        // Hz.
        return note.has("midi") ? note.optInt("midi") : YinPitchDetector.frequencyToMidiNote(note.optDouble("frequency", 440));
    }

    static String midiName(int midi) {
        // Negative values, such as the -1 for no expected note, show as —.
        return midi < 0 ? "—" : YinPitchDetector.midiNoteToName(midi);
    }

    /** 音准表：离目标几音分，绿准、黄偏、红差，没声是灰的 */
    public static class PitchGaugeView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float cents;
        private boolean signal;

        public PitchGaugeView(android.content.Context context) {
            super(context);
        }

        public void setCents(float c) {
            // Clamps to ±50 cents, so 80 cents is drawn as 50.
            cents = Math.max(-50, Math.min(50, c));
            signal = true;
            invalidate();
        }

        public void setNoSignal() {
            signal = false;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            paint.setColor(0xFFEEEEEE);
            // A background band across the middle third of the view is drawn even with no signal.
            canvas.drawRect(0, h / 3, w, 2 * h / 3, paint);
            if (!signal) return;
            float a = Math.abs(cents);
            // Thresholds on the absolute value: under 15 cents, under 35, and everything else.
            paint.setColor(a < 15 ? 0xFF4CAF50 : a < 35 ? 0xFFFFC107 : 0xFFF44336);
            // Maps ±50 cents across the width. For example, 25 cents on a 400-px view puts the
            // marker at x = 300.
            float x = w / 2 + cents / 50 * w / 2;
            canvas.drawRect(x - 6, 0, x + 6, h, paint);
        }
    }
}
