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

    private static final String PREFS = "self_study_progress";
    private static final String[] STAGES = {"认谱", "视唱测验", "节奏", "严格演奏", "表现力"};

    private String songName, refNotesJson, refRhythmJson, refChordsJson, refKey;
    private int refBpm, refTimeSig, msStart, msEnd, planId;
    private final boolean[] sectionMode = new boolean[1];
    private TextView[] stageLabels = new TextView[5];
    private TextView[] rangeLabels = new TextView[1];
    private static final int REQ_UPLOAD = 4101;
    private static final int RATE = 44100;
    private TextView titleLabel, refLabel;
    private String refName = "";
    private List<AudioRefAnalyzer.PitchPoint> refPoints = new ArrayList<>();
    private AudioRecorder beatRecorder, noteRecorder;
    private File beatFile;
    private AudioTrack click;
    private boolean beatBusy;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private WebView noteWeb;
    private final List<JSONObject> noteList = new ArrayList<>();
    private final Set<Integer> perfectedSet = new HashSet<>(), problemSet = new HashSet<>();
    private final boolean[] isRunning = new boolean[1], isRealtime = {true};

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
        titleLabel = Page.label(root, "", 22);
        refLabel = Page.label(root, "", 14);
        LinearLayout refRow = new LinearLayout(this);
        Page.button(refRow, "🔍 搜索参考", v -> showSearchDialog());
        Page.button(refRow, "📂 我的示范", v -> loadMySamples());
        Page.button(refRow, "⬆ 上传示范", v -> startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("audio/*"), REQ_UPLOAD));
        root.addView(refRow);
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
        Page.button(root, "🥁 逐拍练（先数拍再录）", v -> showBeatGrid());
        buildNotePractice(root);
        q1(this);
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
        Y0(this);
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putLong("last_practice_time", System.currentTimeMillis())
                .putInt("last_ms_start", start).putInt("last_ms_end", end).apply();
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

    // ---- 参考：搜索、我的示范、上传（回调是 $10、$9、$8） ----

    private void showSearchDialog() {
        LinearLayout box = Page.column(this);
        EditText input = new EditText(this);
        input.setHint("曲名");
        input.setText(songName);
        box.addView(input);
        TextView tvResult = Page.label(box, "", 14);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("🔍 搜索参考").setView(box)
                .setPositiveButton("搜索", null).setNegativeButton("取消", null).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = input.getText().toString().trim();
            if (name.isEmpty()) {
                tvResult.setText("先填曲名");
                return;
            }
            v.setEnabled(false);
            tvResult.setText("搜索中…");
            ApiService.getInstance(this).searchAudio(name, UserManager.getInstance(this).getToken(),
                    new SelfStudyActivity$10(this, tvResult, dialog, refLabel));
        });
    }

    private void loadMySamples() {
        UserManager um = UserManager.getInstance(this);
        if (!um.isLoggedIn()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        ApiService.getInstance(this).getMyAudio(um.getToken(), new SelfStudyActivity$9(this, this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
        String name = songName.isEmpty() ? "示范" : songName;
        File f = new File(getCacheDir(), "self_study_ref.wav");
        try (InputStream is = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(f)) {
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) os.write(buf, 0, n);
        } catch (Exception e) {
            Toast.makeText(this, "音频没读到：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("上传中…");
        pd.show();
        ApiService.getInstance(this).uploadAudio(um.getToken(), name, f.getPath(), String.valueOf(refTimeSig > 0 ? refTimeSig : 4),
                refBpm > 0 ? refBpm : 60, new SelfStudyActivity$8(this, pd, name));
    }

    /** 页面还在（数拍、录音的回调看这个） */
    static boolean O0(SelfStudyActivity a) {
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
        return a.refNotesJson == null ? "" : a.refNotesJson;
    }

    static String T0(SelfStudyActivity a) {
        return a.refRhythmJson == null ? "" : a.refRhythmJson;
    }

    /** 录完了，数拍的咔嗒声放掉 */
    static void V0(SelfStudyActivity a) {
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
        R0(a).edit().putString("last_ref_notes", S0(a)).putInt("last_ref_bpm", a.refBpm).putInt("last_ref_time_sig", a.refTimeSig)
                .putString("last_ref_key", a.refKey == null ? "" : a.refKey).putString("last_ref_rhythm", T0(a))
                .putString("last_ref_chords", a.refChordsJson == null ? "" : a.refChordsJson).putString("last_audio_name", a.songName).apply();
    }

    static void Z0(SelfStudyActivity a, List<AudioRefAnalyzer.PitchPoint> points) {
        a.refPoints = points;
    }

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
    }

    static void g1(SelfStudyActivity a, String name) {
        a.refName = name;
    }

    /** 换了参考，点音精练的记号清掉 */
    static void h1(SelfStudyActivity a) {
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
        int n = RATE / 25;
        short[] pcm = new short[n];
        for (int i = 0; i < n; i++) pcm[i] = (short) (12000 * Math.sin(2 * Math.PI * (accent ? 1760 : 880) * i / RATE) * (1 - (double) i / n));
        try {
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
            JSONArray contour = pd instanceof JSONObject ? ((JSONObject) pd).optJSONArray("contour") : (JSONArray) pd;
            for (int i = 0; contour != null && i < contour.length(); i++) {
                JSONObject o = contour.getJSONObject(i);
                AudioRefAnalyzer.PitchPoint p = new AudioRefAnalyzer.PitchPoint();
                p.frequency = o.optDouble("frequency");
                p.timeMs = o.optDouble("timeMs");
                p.confidence = (float) o.optDouble("confidence", 0.5);
                points.add(p);
            }
        } catch (Exception ignored) {
        }
        a.refPoints = r1(a, points);
        a.refName = title;
        try {
            if (!keyData.isEmpty()) {
                JSONObject k = new JSONObject(keyData);
                a.refKey = k.optString("key", "C") + " " + k.optString("mode", "major");
            }
        } catch (Exception ignored) {
        }
        status.setText("参考：" + title + "（" + a.refPoints.size() + " 个音高点）");
    }

    static String p1(SelfStudyActivity a, List<JSONObject> notes, int index) {
        return "第 " + (index + 1) + " 个音 " + midiName(midiOf(notes.get(index)));
    }

    /** 刷新参考一行、标题、谱面和各关分数 */
    static void q1(SelfStudyActivity a) {
        int n = 0;
        try {
            n = a.refNotesJson == null || a.refNotesJson.isEmpty() ? 0 : new JSONArray(a.refNotesJson).length();
        } catch (Exception ignored) {
        }
        a.titleLabel.setText("自练 · " + (a.songName.isEmpty() ? "未选曲目" : a.songName));
        if (n > 0) a.refLabel.setText("已带参考音符 " + n + " 个" + (a.refName.isEmpty() ? "" : "（" + a.refName + "）") + (a.refBpm > 0 ? "，♩=" + a.refBpm : ""));
        else if (!a.refPoints.isEmpty()) a.refLabel.setText("参考：" + a.refName + "（" + a.refPoints.size() + " 个音高点）");
        else a.refLabel.setText("没有参考音符：按节拍自评");
        a.loadNotes();
    }

    /** 音高轮廓去掉不可信和不像乐音的点 */
    static List<AudioRefAnalyzer.PitchPoint> r1(SelfStudyActivity a, List<AudioRefAnalyzer.PitchPoint> points) {
        List<AudioRefAnalyzer.PitchPoint> out = new ArrayList<>();
        for (AudioRefAnalyzer.PitchPoint p : points) if (p.confidence >= 0.3f && p.frequency >= 50 && p.frequency <= 2000) out.add(p);
        return out;
    }

    /** 选中的参考曲名，首页“继续上次”显示它 */
    static void s1(SelfStudyActivity a, String title) {
        R0(a).edit().putString("last_audio_name", title).apply();
    }

    // ---- 逐拍练：一拍一格，点一格先数一小节再录这一拍（$13、$13$1），k1 判 ----

    private void showBeatGrid() {
        int bpm = refBpm > 0 ? refBpm : 80, meas = refTimeSig > 0 ? refTimeSig : 4;
        long beatMs = 60000L / bpm;
        double last = 0;
        for (JSONObject o : notes()) last = Math.max(last, o.optDouble("endMs", 0));
        int bars = Math.max(1, Math.min(16, (int) Math.ceil(last / beatMs / meas)));
        LinearLayout grid = Page.column(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(grid);
        Dialog dialog = new AlertDialog.Builder(this).setTitle("🥁 逐拍练 ♩=" + bpm).setView(scroll).setNegativeButton("关闭", null).create();
        for (int bar = 0; bar < bars; bar++) {
            LinearLayout row = new LinearLayout(this);
            for (int beat = 0; beat < meas; beat++) {
                LinearLayout card = new LinearLayout(this);
                card.setOrientation(LinearLayout.VERTICAL);
                card.setGravity(Gravity.CENTER);
                card.setPadding(12, 8, 12, 8);
                TextView label = Page.label(card, (bar + 1) + "-" + (beat + 1), 16);
                int want = noteAtBeat(bar, beat, bpm, meas);
                TextView note = Page.label(card, want < 0 ? "—" : midiName(want), 14);
                int b = bar, t = beat;
                String origLabel = label.getText().toString(), origNote = note.getText().toString();
                card.setOnClickListener(v -> {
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
            List<AudioRefAnalyzer.PitchPoint> contour = AudioRefAnalyzer.analyzePitchContour(wav.getPath());
            List<Integer> midis = new ArrayList<>();
            if (contour != null) for (AudioRefAnalyzer.PitchPoint p : contour) midis.add(YinPitchDetector.frequencyToMidiNote(p.frequency));
            java.util.Collections.sort(midis);
            int heard = midis.isEmpty() ? -1 : midis.get(midis.size() / 2);
            int want = a.noteAtBeat(bar, beat, bpm, meas);
            a.runOnUiThread(() -> {
                if (!O0(a) || !dialog.isShowing()) return;
                label.setText(origLabel);
                boolean ok = heard >= 0 && heard == want;
                note.setText(origNote + (heard < 0 ? " 没听到" : want < 0 ? " 听到 " + midiName(heard) : ok ? " ✓" : " ✗ " + midiName(heard)));
                card.setBackgroundColor(heard < 0 || want < 0 ? 0xFFFFF3E0 : ok ? 0xFFC8E6C9 : 0xFFFFCDD2);
            });
        }).start();
    }

    /** 参考里盖住这一拍正中的音，没有时 -1 */
    private int noteAtBeat(int bar, int beat, int bpm, int meas) {
        double mid = ((double) bar * meas + beat + 0.5) * 60000 / bpm;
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
        root.addView(gauge, new LinearLayout.LayoutParams(-1, (int) (36 * density)));
        noteWeb = new WebView(this);
        noteWeb.getSettings().setJavaScriptEnabled(true);
        noteWeb.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadNotes();
            }
        });
        root.addView(noteWeb, new LinearLayout.LayoutParams(-1, (int) (200 * density)));
        int[] currentTargetIdx = {0}, realtimeCursor = {0}, hoverTargetIdx = {-1}, matchWindowIdx = {0};
        long[] noteWindowStart = {0};
        boolean[] recentMatches = new boolean[8];
        TextView[] tvStatusRef = {status};
        PitchGaugeView[] gaugeRef = {gauge};
        Button[] startRef = {start}, stopRef = {start};
        noteWeb.addJavascriptInterface(new SelfStudyActivity$6(this, uiHandler, noteList, isRunning, isRealtime, realtime, single,
                hoverTargetIdx, tvStatusRef, perfectedSet, noteWeb, currentTargetIdx, realtimeCursor, noteWindowStart, problemSet,
                recentMatches, matchWindowIdx, gaugeRef, startRef, stopRef, density), "Android");
        noteWeb.loadUrl("file:///android_asset/staff/index.html");
        realtime.setOnClickListener(v -> setMode(true, realtime, single));
        single.setOnClickListener(v -> setMode(false, realtime, single));
        start.setOnClickListener(v -> {
            if (isRunning[0]) {
                stopNotePractice();
                start.setText("▶ 开始");
                start.setBackgroundTintList(null);
                return;
            }
            y1(this, noteWeb, noteList, perfectedSet, isRunning, isRealtime, currentTargetIdx, realtimeCursor, hoverTargetIdx,
                    noteWindowStart, problemSet, uiHandler, recentMatches, matchWindowIdx, realtime, single, tvStatusRef, gaugeRef,
                    startRef, stopRef, density);
            if (isRunning[0]) {
                start.setText("⏹ 停止");
                start.setBackgroundTintList(ColorStateList.valueOf(-48060));
            }
        });
        z1(this, realtime, single);
    }

    private void setMode(boolean realtime, Button btnRealtime, Button btnSingle) {
        if (isRunning[0]) return;
        isRealtime[0] = realtime;
        z1(this, btnRealtime, btnSingle);
    }

    static void z1(SelfStudyActivity a, Button btnRealtime, Button btnSingle) {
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
        if (realtime[0]) cursor[0] = 0;
        else current[0] = hover[0] >= 0 ? hover[0] : current[0];
        int[] frame = {0};
        windowStart[0] = 0;
        java.util.Arrays.fill(recent, false);
        web.evaluateJavascript("focusNote(" + (realtime[0] ? cursor[0] : current[0]) + ")", null);
        AudioRecorder rec = new AudioRecorder();
        YinPitchDetector yin = new YinPitchDetector(rec.getSampleRate());
        rec.setOnAudioDataListener((data, length) -> {
            double sum = 0;
            for (int i = 0; i < length; i++) sum += (double) data[i] * data[i];
            YinPitchDetector.PitchResult r = Math.sqrt(sum / Math.max(1, length)) < 500 ? null : yin.detectPitch(data);
            double heard = r == null || !r.detected || r.frequency <= 0 ? -1 : 69 + 12 * Math.log(r.frequency / 440) / Math.log(2);
            ui.post(() -> {
                if (!running[0]) return;
                int idx = realtime[0] ? cursor[0] : current[0];
                if (idx >= notes.size()) return;
                int want = midiOf(notes.get(idx));
                if (heard < 0) gauge[0].setNoSignal();
                else gauge[0].setCents((float) ((heard - want) * 100));
                recent[matchIdx[0]++ % recent.length] = heard >= 0 && Math.abs(heard - want) < 0.5;
                frame[0]++;
                int hits = 0;
                for (boolean m : recent) if (m) hits++;
                boolean done = hits >= 5, missed = !done && frame[0] - windowStart[0] > 90;
                if (!done && !missed) return;
                if (done) {
                    perfected.add(idx);
                    problems.remove(idx);
                } else {
                    problems.add(idx);
                }
                web.evaluateJavascript("highlight(" + idx + "," + done + ")", null);
                java.util.Arrays.fill(recent, false);
                windowStart[0] = frame[0];
                if (!realtime[0]) {
                    status[0].setText((done ? "✓ 掌握 " : "✗ 还没准 ") + p1(a, notes, idx) + "，点下一个音");
                } else if (++cursor[0] < notes.size()) {
                    status[0].setText((done ? "✓ " : "✗ ") + p1(a, notes, idx) + "，下一个");
                    web.evaluateJavascript("focusNote(" + cursor[0] + ")", null);
                } else {
                    a.stopNotePractice();
                    btnStart[0].setText("▶ 开始");
                    btnStart[0].setBackgroundTintList(null);
                    status[0].setText("完成：掌握 " + perfected.size() + " 个，待练 " + problems.size() + " 个");
                }
            });
        });
        File f = new File(a.getCacheDir(), "note_practice.wav");
        if (!rec.startRecording(f)) {
            status[0].setText("⚠️ 麦克风打不开");
            return;
        }
        a.noteRecorder = rec;
        running[0] = true;
        status[0].setText("🎵 目标: " + p1(a, notes, realtime[0] ? cursor[0] : current[0]) + " — 演奏吧");
    }

    private void stopNotePractice() {
        isRunning[0] = false;
        if (noteRecorder != null) noteRecorder.stopRecording();
        noteRecorder = null;
    }

    @Override
    protected void onDestroy() {
        stopNotePractice();
        if (beatRecorder != null) beatRecorder.stopRecording();
        V0(this);
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** 谱面显示参考的音，已掌握和问题音标上 */
    private void loadNotes() {
        noteList.clear();
        noteList.addAll(notes());
        if (noteWeb == null) return;
        StringBuilder s = new StringBuilder();
        for (JSONObject o : noteList) s.append(s.length() > 0 ? "," : "").append(midiName(midiOf(o)));
        StringBuilder js = new StringBuilder("showNotes('" + s + "');");
        for (int i : perfectedSet) js.append("highlight(").append(i).append(",true);");
        for (int i : problemSet) js.append("highlight(").append(i).append(",false);");
        noteWeb.evaluateJavascript(js.toString(), null);
    }

    private List<JSONObject> notes() {
        List<JSONObject> out = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(refNotesJson == null || refNotesJson.isEmpty() ? "[]" : refNotesJson);
            for (int i = 0; i < arr.length(); i++) if (arr.optJSONObject(i) != null) out.add(arr.getJSONObject(i));
        } catch (Exception ignored) {
        }
        return out;
    }

    static int midiOf(JSONObject note) {
        return note.has("midi") ? note.optInt("midi") : YinPitchDetector.frequencyToMidiNote(note.optDouble("frequency", 440));
    }

    static String midiName(int midi) {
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
            canvas.drawRect(0, h / 3, w, 2 * h / 3, paint);
            if (!signal) return;
            float a = Math.abs(cents);
            paint.setColor(a < 15 ? 0xFF4CAF50 : a < 35 ? 0xFFFFC107 : 0xFFF44336);
            float x = w / 2 + cents / 50 * w / 2;
            canvas.drawRect(x - 6, 0, x + 6, h, paint);
        }
    }
}
