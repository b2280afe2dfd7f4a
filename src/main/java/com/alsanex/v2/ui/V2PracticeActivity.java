/*
 * Runs a piano practice screen: a hub of cards, then a practice page that renders a score in a
 * WebView and compares live microphone pitches against reference notes. Reference notes come from
 * a built-in scale, a library entry, MusicXML returned by a recognition service, or a teacher
 * recording, and each source both sends render calls to the page's JavaScript and calls
 * engine.setReference and engine.setBpm. A practice run goes startPractice (permission check),
 * then doStartPractice (step-specific extras plus pitch capture), then onPitchDetected for each
 * pitch, and finally stopPractice, which builds the report and may advance the StepMachine. The
 * fields isPracticing and practiceStartTimeMs are shared between the capture callbacks, the
 * metronome tick and the WAV-writing thread.
 */
package com.alsanex.v2.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alsanex.R;
import com.alsanex.audio.InnerTempo;
import com.alsanex.audio.TimingSync;
import com.alsanex.v2.engine.ComparisonEngine;
import com.alsanex.v2.engine.StepMachine;
import com.alsanex.v2.engine.TeacherReferenceRecorder;
import com.alsanex.v2.engine.V3AnalysisBridge;
import com.alsanex.v2.model.Score;
import com.alsanex.v2.model.ScoreLibrary;
import com.alsanex.v2.model.ScoreRefBuilder;
import com.alsanex.v2.model.ScoreValidator;
import com.alsanex.v2.model.SheetStaff;

import java.io.File;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Hub and practice page are two layouts swapped with setContentView inside this one activity, so
 * the view fields are only non-null after showPractice has run.
 */
public class V2PracticeActivity extends AppCompatActivity {

    /**
     * Minimum gap between highlightNote calls for the same MIDI note; a note change bypasses it.
     */
    private static final long WEBVIEW_UPDATE_INTERVAL_MS = 60;
    private static final int REQUEST_AUDIO_PERMISSION = 1001;
    private static final int REQ_GALLERY = 201;

    /**
     * Set when a practice start is waiting on the microphone permission dialog;
     * onRequestPermissionsResult reads and clears it.
     */
    private boolean mPendingStartPractice = false;


    private WebView scoreWebView;
    private TextView infoText;
    private TextView stepText;
    private Button btnStep1, btnStep2, btnStep3, btnStep4, btnStep5;
    private Button btnPractice;
    private Button btnDemo;
    private Button btnPhoto;

    private ComparisonEngine engine;

    private Handler mainHandler;

    private Handler metronomeHandler;
    private Runnable metronomeTick;

    private AudioCaptureThread audioThread;
    private TimingSync timingSync;


    private List<ComparisonEngine.ReferenceNote> referenceNotes;
    /**
     * -1 matches no MIDI note, so the first detected pitch always counts as a note change.
     */
    private int mLastHighlightedMidi = -1;
    private long mLastWebViewUpdateMs = 0;
    /**
     * Volatile because the expression-recording thread polls it as its loop condition, and
     * clearing it also stops the metronome tick from rescheduling.
     */
    private volatile boolean isPracticing = false;
    private long practiceStartTimeMs = 0; // 用于计算onsetTime
    private boolean isRecordingRef = false;

    private boolean inHub = true;

    private StepMachine stepMachine;

    private V3AnalysisBridge v3Bridge;
    private long metronomeStartMs;


    // 老师参考录音器
    private TeacherReferenceRecorder refRecorder;

    // 乐谱库
    private ScoreLibrary scoreLibrary;

    // YIN 音高检测器
    private com.alsanex.audio.YinPitchDetector yinDetector;

    // 表现力录音
    private AudioRecord exprRecorder;
    private java.io.FileOutputStream exprFileStream;
    private java.io.File exprWavFile;
    private Thread exprThread;

    // 当前练习中的WAV文件路径
    private String practiceWavPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the hub is shown here; engines, WebView and step buttons are created later, when
        // the five-step card opens the practice page.
        super.onCreate(savedInstanceState);
        showHub();
        // Created after showHub, which is safe only because the hub's click handlers do not use
        // it.
        mainHandler = new Handler(Looper.getMainLooper());
        scoreLibrary = new ScoreLibrary(this);
        // 导入内置标准曲目
        try {
            // A failed import is swallowed, and the toast shows only when at least one entry was
            // imported.
            int imported = scoreLibrary.importFromAssets(this);
            if (imported > 0) {
                android.widget.Toast.makeText(this,
                        "📚 已导入 " + imported + " 首标准曲目", android.widget.Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {}
    }

    private void checkPermissions() {
        // 权限在开始练习时检查，这里先不检查
        // 等用户点开始练习按钮时再请求
    }


    // ═══════════════════════════════════════════
    // 五步卡片 → 练习页
    // ═══════════════════════════════════════════
    private void openPractice(View v) {
        showPractice();
    }

    // ═══════════════════════════════════════════
    // 页面切换
    // ═══════════════════════════════════════════

    private void showHub() {
        inHub = true;
        setContentView(R.layout.v2_activity_hub);

        View stepsCard = findViewById(R.id.v2_card_five_steps);
        // Each card click runs a separate method that takes the clicked view.
        stepsCard.setOnClickListener(v -> openPractice(v));

        View selfTrainCard = findViewById(R.id.v2_card_self_train);
        selfTrainCard.setOnClickListener(v -> {
            showSelfTrainHint(v);
        });

        View libCard = findViewById(R.id.v2_card_score_lib);
        libCard.setOnClickListener(v -> {
            showLibraryCount(v);
        });
    }

    private void showSelfTrainHint(View v) {
        android.widget.Toast.makeText(this, "自训练即将上线", android.widget.Toast.LENGTH_SHORT).show();
    }

    private void showLibraryCount(View v) {
        android.widget.Toast.makeText(this, "乐谱库:" + scoreLibrary.size() + "首", android.widget.Toast.LENGTH_SHORT).show();
    }

    private void showPractice() {
        inHub = false;
        // A new layout means new view instances, so findViews must run again before anything
        // touches the old fields.
        setContentView(R.layout.v2_activity_practice);

        // 找到子视图
        findViews();

        // 初始化
        initEngines();
        // Loading the score waits for onPageFinished inside initWebView, because the render
        // functions exist only after the page has loaded.
        initWebView();

        // 每次进入练习页，从Step1开始
        stepMachine.goToStep(StepMachine.Step.READ_SCORE);
    }

    private void findViews() {
        scoreWebView = findViewById(R.id.v2_score_webview);
        infoText = findViewById(R.id.v2_info_text);
        // 五步面板
        stepText = findViewById(R.id.v2_step_text);
        btnStep1 = findViewById(R.id.v2_step_1);
        btnStep2 = findViewById(R.id.v2_step_2);
        btnStep3 = findViewById(R.id.v2_step_3);
        btnStep4 = findViewById(R.id.v2_step_4);
        btnStep5 = findViewById(R.id.v2_step_5);
        // 按钮
        btnPractice = findViewById(R.id.v2_btn_practice);
        btnPhoto = findViewById(R.id.v2_btn_photo);
        btnDemo = findViewById(R.id.v2_btn_demo);
    }

    // ═══════════════════════════════════════════
    // 初始化
    // ═══════════════════════════════════════════

    private void initEngines() {
        engine = new ComparisonEngine();

        // 五步状态机
        stepMachine = new StepMachine();
        // Listener calls are posted to the main looper so updateStepUI can touch views whatever
        // thread StepMachine notifies from.
        stepMachine.setListener((step, config) -> mainHandler.post(() -> updateStepUI(step, config)));
        stepMachine.goToStep(StepMachine.Step.READ_SCORE);
    }

    private void initWebView() {
        WebSettings settings = scoreWebView.getSettings();
        // JavaScript must be on for the setNotationMeta, loadScore and highlightNote calls made
        // through evaluateJavascript.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        scoreWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // 优先加载库里第一首；库空则演示
                if (scoreLibrary.size() > 0) {
                    // Takes the first entry in getAll order; the built-in scale is used only when
                    // the library is empty.
                    loadScoreFromLibrary(scoreLibrary.getAll().get(0));
                } else {
                    loadDemoScore();
                }
            }
        });
        scoreWebView.loadUrl("file:///android_asset/score_renderer/index.html");
    }


    // ═══════════════════════════════════════════
    // 五步UI更新
    // ═══════════════════════════════════════════

    private void updateStepUI(StepMachine.Step step, StepMachine.StepConfig config) {
        // Button i is paired with Step.values()[i], so Step must declare at least five values, in
        // the same order as the buttons; the active step gets full opacity and the others 0.4.
        Button[] btns = {btnStep1, btnStep2, btnStep3, btnStep4, btnStep5};
        StepMachine.Step[] steps = StepMachine.Step.values();
        for (int i = 0; i < btns.length; i++) {
            btns[i].setAlpha(steps[i] == step ? 1.0f : 0.4f);
        }
        stepText.setText(step.name + " — " + config.description);
    }

    // ═══════════════════════════════════════════
    // 乐谱加载
    // ═══════════════════════════════════════════

    /** 演示曲：C大调音阶，12个四分音符，4/4拍。 */
    private void loadDemoScore() {
        // Twelve quarter notes; bar and beat come from the index, e.g. i=5 (MIDI 69) gives bar
        // 5/4+1=2 and beat 5%4+1=2.
        int[] midis = {60, 62, 64, 65, 67, 69, 71, 72, 74, 76, 77, 79};
        String json = "[";
        for (int i = 0; i < midis.length; i++) {
            if (i > 0) json += ",";
            json += "{\"midi\":" + midis[i] + ",\"duration\":\"q\",\"bar\":" + (i / 4 + 1)
                    + ",\"beat\":" + (i % 4 + 1) + "}";
        }
        json += "]";
        // Meta is sent before loadScore so the page knows the key (no sharps or flats) and 4 beats
        // per bar when it lays out the notes.
        scoreWebView.evaluateJavascript("setNotationMeta({fifths:0,beatsPerMeasure:4})", null);
        scoreWebView.evaluateJavascript("loadScore(" + json + ")", null);
        // Builds comparison reference notes from the same MIDI array with 4 beats per bar, so the
        // rendered and compared notes match one to one.
        referenceNotes = ScoreRefBuilder.fromDemo(midis, 4);
        engine.setReference(referenceNotes);
        engine.setBpm(120f);
        infoText.setText("🎵 C大调音阶 · 12个音");
    }

    private void loadMusicXml(String xml) {
        try {
            // 用 MusicXmlParser 解析，结果给渲染 + ScoreRefBuilder
            com.alsanex.v2.model.Score score = new com.alsanex.v2.model.MusicXmlParser().parse(xml);
            // A score that fails validation is neither rendered nor made the reference; the first
            // issue is toasted and the previous reference stays in effect.
            ScoreValidator.Result q = ScoreValidator.validate(score);
            if (!q.passed) {
                infoText.setText(q.getSummary());
                Toast.makeText(this, "⚠️ 谱面校验未通过：" + q.issues.get(0), Toast.LENGTH_LONG).show();
                return;
            }
            if (!q.warnings.isEmpty()) {
                Toast.makeText(this, "⚠️ " + q.warnings.get(0), Toast.LENGTH_SHORT).show();
            }

            // 渲染：每音带起拍(beat/bf)；多声部时再带 staff / voice / 谱号
            StringBuilder notesJson = new StringBuilder("[");
            // Counts emitted JSON objects only, so rests that are skipped never produce a leading
            // comma.
            int idx = 0;
            // Staff, voice and clef fields are added to each note only when the score says voices
            // need to be serialized.
            boolean multi = score.needsVoiceSerialization();
            for (com.alsanex.v2.model.Score.Staff st : score.staves) {
                for (com.alsanex.v2.model.Score.Measure m : st.measures) {
                    // 小节内每个声部流(staff*1000+voice) 自己的起拍游标
                    java.util.Map<Integer, Float> cursors = new java.util.HashMap<>();
                    for (com.alsanex.v2.model.Score.Note n : m.notes) {
                        // layoutStaff wins when positive; otherwise the 0-based staff index is
                        // shifted to 1-based.
                        int st1 = n.layoutStaff > 0 ? n.layoutStaff : n.staff + 1;
                        int vc1 = n.voice > 0 ? n.voice : 1;
                        int key = st1 * 1000 + vc1;
                        Float curObj = cursors.get(key);
                        float cur = curObj == null ? 0f : curObj;
                        // Uses the parsed beat length when positive, else the length implied by
                        // the note type symbol.
                        float d = n.beatDuration > 0 ? n.beatDuration : ScoreRefBuilder.symbolToBeats(n.type);
                        float bf = cur; // 本音起拍（声部内）
                        cur += d;
                        cursors.put(key, cur);
                        // The cursor is moved before this check, so a rest still pushes later
                        // notes in its voice further into the bar.
                        if (n.rest) continue;
                        if (idx > 0) notesJson.append(",");
                        // Integer beat is floor(bf)+1 and bf is rounded to two decimals; e.g.
                        // notes of 1.5 and 0.5 beats give bf 0 (beat 1) then bf 1.5 (beat 2).
                        notesJson.append("{\"midi\":").append(n.midi)
                                .append(",\"duration\":").append(JSONObject.quote(n.type != null ? n.type : "q"))
                                .append(",\"bar\":").append(m.number)
                                .append(",\"beat\":").append((int)Math.floor(bf) + 1)
                                .append(",\"bf\":").append(Math.round(bf * 100f) / 100f);
                        if (multi) {
                            notesJson.append(",\"staff\":").append(n.layoutStaff > 0 ? n.layoutStaff : n.staff + 1)
                                    .append(",\"voice\":").append(n.voice > 0 ? n.voice : 1)
                                    .append(",\"clef\":").append(st.clef);
                        }
                        notesJson.append("}");
                        idx++;
                    }
                }
            }
            notesJson.append("]");

            // 多谱表元数据（各谱号）并入 setNotationMeta
            String extra = "";
            try {
                // The staff meta object is spliced into the setNotationMeta literal: its outer
                // braces are stripped and the rest is appended after a comma, while "{}" (length
                // 2) adds nothing; any failure just leaves the extra fields out.
                org.json.JSONObject staffMeta = staffMetaOf(score);
                String raw = staffMeta.toString();
                if (raw.length() > 2) extra = "," + raw.substring(1, raw.length() - 1);
            } catch (Throwable ignored) { }

            // 注入调号 + 拍号 + 多谱表元数据，再渲染
            scoreWebView.evaluateJavascript(
                    "setNotationMeta({fifths:" + score.fifths
                            + ",beatsPerMeasure:" + (score.beatsPerMeasure<=0?4:score.beatsPerMeasure)
                            + ",beatUnit:" + (score.beatUnit>0?score.beatUnit:4) + extra + "})", null);
            scoreWebView.evaluateJavascript("loadScore(" + notesJson.toString() + ")", null);

            // 解析为ReferenceNote（用于比对）
            referenceNotes = ScoreRefBuilder.fromScore(score);
            engine.setReference(referenceNotes);
            // Scores without a positive tempo are compared at 80 BPM.
            engine.setBpm(score.bpm > 0 ? score.bpm : 80);
            infoText.setText("📚 " + score.title + " · " + referenceNotes.size() + "音");

        } catch (Exception e) {
            // Parse errors only change the info text; the earlier reference notes and engine state
            // are kept.
            infoText.setText("解析失败: " + e.getMessage());
        }
    }

    /** 从库加载一首曲：渲染 + notesJson → referenceNotes。 */
    private void loadScoreFromLibrary(ScoreLibrary.ScoreEntry e) {
        // Rendering comes from the stored meta and notesJson, with the beat unit passed through
        // MeterMath.normalizeUnit.
        scoreWebView.evaluateJavascript(
                "setNotationMeta({fifths:" + e.fifths
                        + ",beatsPerMeasure:" + e.beatsPerMeasure
                        + ",beatUnit:" + com.alsanex.v2.engine.MeterMath.normalizeUnit(e.beatUnit) + "})", null);
        scoreWebView.evaluateJavascript("loadScore(" + e.notesJson + ")", null);
        // If fromNotesJson throws, the score is already rendered but the engine keeps its previous
        // reference.
        try {
            referenceNotes = com.alsanex.v2.model.ScoreRefBuilder
                    .fromNotesJson(e.notesJson, e.beatsPerMeasure, e.beatUnit);
            engine.setReference(referenceNotes);
            engine.setBpm(e.bpm > 0 ? e.bpm : 80);
            infoText.setText("📚 " + e.title + " · " + referenceNotes.size() + "音");
        } catch (Exception ex) {
            infoText.setText("加载失败");
        }
    }

    /**
     * 从 Score 抽多谱表/各谱号 meta。
     * 单谱表（或 score 为 null）返回 {}；多谱表由 SheetStaff.putMeta 写入谱表数与各谱号，
     * 写入出错时返回空对象。
     */
    public static org.json.JSONObject staffMetaOf(com.alsanex.v2.model.Score score) {
        org.json.JSONObject meta = new org.json.JSONObject();
        // A null score or a staff count below 1 is treated as one staff.
        int n = score != null ? Math.max(1, score.staffCount) : 1;
        if (n < 2) return meta; // 单谱表：不上报 per-staff 元数据

        // Size n+1 so staff numbers index the array directly; slot 0 is never written.
        int[] clefs = new int[n + 1];   // 1-based；缺失谱表时第1谱表回退 0，其余回退 1

        for (int s = 1; s <= n; s++) {
            Score.Staff st = score.staffByNumber(s);
            // A staff missing from the score gets clef 0 if it is staff 1 and clef 1 otherwise.
            clefs[s] = st != null ? st.clef : (s == 1 ? 0 : 1);

            String why = "Score.Staff.clef 是兼容 int（Score 装不下三元组）⇒ 只写 int 的 clef，**不写 clefSpec**（禁止由 int 反推声明）";
            SheetStaff.traceIntOnlyClefSpec("V2PracticeActivity.staffMeta.staff" + s, clefs[s], why);
        }
        // A JSONException while writing returns a fresh empty object, which loadMusicXml then
        // treats like the single-staff case.
        try { SheetStaff.putMeta(meta, n, clefs); } catch (org.json.JSONException ignored) { return new org.json.JSONObject(); }
        return meta;
    }

    // ═══════════════════════════════════════════
    // 演奏检测
    // ═══════════════════════════════════════════


    /** 音高检测回调 */
    private void onPitchDetected(com.alsanex.audio.YinPitchDetector.PitchResult pitch) {
        // Pitches that arrive after stopPractice has cleared isPracticing are dropped.
        if (!isPracticing || pitch == null) return;

        // 转成秒（相对于开始练习）
        long elapsedMs = practiceStartTimeMs > 0 ? (pitch.timestamp - practiceStartTimeMs) : pitch.timestamp;
        float onsetSec = elapsedMs / 1000f;

        engine.addUserNote(new ComparisonEngine.UserNote(
                pitch.midiNote, onsetSec, (float) pitch.confidence, pitch.centOffset));

        int midi = pitch.midiNote;
        long now = System.currentTimeMillis();
        // Both throttle flags are computed here, but the last-note and last-update fields are only
        // written inside the posted block on the main thread.
        boolean noteChanged = midi != mLastHighlightedMidi;
        boolean timeElapsed = now - mLastWebViewUpdateMs >= WEBVIEW_UPDATE_INTERVAL_MS;
        String noteName = pitch.getNoteName();
        // The step is captured now, so the posted block uses the step at detection time even if it
        // changes before the block runs.
        StepMachine.Step currentStep = stepMachine.getCurrentStep();

        mainHandler.post(() -> {
            // 步骤2/步骤4时进行节拍相位锁定
            String tempoInfo = "";
            // Beat phase is only measured in the two metronome steps, and it uses the time the
            // block runs, not the pitch timestamp.
            if (timingSync != null && (currentStep == StepMachine.Step.STABLE_TEMPO ||
                    currentStep == StepMachine.Step.STABLE_RHYTHM)) {
                TimingSync.SyncResult tr = timingSync.onNote(System.currentTimeMillis());
                tempoInfo = " | 拍" + tr.beatPosition + " " + tr.getDirection() +
                        " " + String.format("%.0f", tr.offsetPercent) + "% (" + tr.accuracyScore + "分)";
            }
            stepText.setText(noteName + " " + (pitch.centOffset > 0 ? "偏高" : "偏低") +
                    Math.abs(pitch.centOffset) + "音分" + tempoInfo);
            if (noteChanged || timeElapsed) {
                mLastHighlightedMidi = midi;
                mLastWebViewUpdateMs = now;
                int matchIdx = engine.getCurrentMatchIndex();
                // A 20-cent threshold decides the colour, e.g. +25 cents marks the current match
                // index as wrong and -15 as correct.
                if (Math.abs(pitch.centOffset) > 20) {
                    scoreWebView.evaluateJavascript("highlightNote(" + matchIdx + ",'wrong')", null);
                } else {
                    scoreWebView.evaluateJavascript("highlightNote(" + matchIdx + ",'correct')", null);
                }
            }
        });
    }

    private void startPractice() {
        // A run needs a non-empty reference; otherwise the engine would have nothing to compare
        // against.
        if (referenceNotes == null || referenceNotes.isEmpty()) {
            Toast.makeText(this, "请先载入乐谱", Toast.LENGTH_SHORT).show();
            return;
        }

        // 运行时权限检查
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // 已拒绝过一次时解释原因
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(this, "练习需要麦克风权限来检测你的演奏", Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.RECORD_AUDIO},
                    REQUEST_AUDIO_PERMISSION);
            // The start resumes from onRequestPermissionsResult once the permission is granted.
            mPendingStartPractice = true;
            return;
        }

        doStartPractice();
    }

    private void doStartPractice() {
        // Set before any capture starts, because the metronome tick and the recording loop both
        // stop as soon as it is false.
        isPracticing = true;
        // Clears the previous run's user notes, so the report only covers this run.
        engine.resetUser();
        practiceStartTimeMs = System.currentTimeMillis();
        StepMachine.Step step = stepMachine.getCurrentStep();
        String hint = "";
        switch (step) {
            case READ_SCORE:
                hint = "🎤 读出五线谱上的唱名 (do/re/mi...)";
                break;
            case STABLE_RHYTHM:
                hint = "🥁 跟着节拍器弹，保持拍点准确";
                // Both metronome steps start TimingSync, which onPitchDetected then uses for
                // beat-phase feedback.
                startMetronomeSync();
                break;
            case PITCH_ACCURACY:
                hint = "🎯 弹准每个音，音分偏差<20为通过";
                break;
            case STABLE_TEMPO:
                hint = "⏱ 保持稳定速度，结束时测内心节拍";
                startMetronomeSync();
                break;
            case EXPRESSION:
                hint = "🎭 自由演奏，系统将分析调性和表达力";
                // Only the expression step also writes the raw microphone signal to a WAV file.
                startRecordingForExpression();
                break;
        }

        // 启动YIN检测线程
        yinDetector = new com.alsanex.audio.YinPitchDetector(44100);
        audioThread = new AudioCaptureThread(yinDetector);
        audioThread.setListener(this::onPitchDetected);
        audioThread.start();

        btnPractice.setText("⏹");
        infoText.setText(hint);
    }

    private void stopPractice() {
        // Cleared first so the metronome tick and the WAV-writing loop end before their resources
        // are torn down.
        isPracticing = false;

        if (audioThread != null) {
            audioThread.stopCapture();
            audioThread = null;
        }
        stopMetronomeSync();
        stopExpressionRecording();

        // onDestroy also calls this when the practice page was never opened; with no engine, it
        // returns before touching the practice views.
        if (engine == null) return;

        btnPractice.setText("▶");

        // 分析本次练习
        ComparisonEngine.PracticeReport report = engine.analyze();

        StringBuilder sb = new StringBuilder();
        sb.append("📊 练习报告\n");
        sb.append("总音:").append(report.totalNotes);
        sb.append(" 正确:").append(report.correctNotes);
        sb.append(" 错音:").append(report.pitchErrors);
        sb.append(" 节奏:").append(report.rhythmErrors);
        sb.append(" 漏音:").append(report.missedNotes);
        sb.append("\n准确率:").append(String.format("%.0f%%", report.overallAccuracy * 100));

        // 每小节报告
        if (report.barSummaries != null && !report.barSummaries.isEmpty()) {
            sb.append("\n\n小节详情:");
            for (ComparisonEngine.BarSummary bs : report.barSummaries) {
                // Bar marker thresholds: 0.8 or more is a tick, 0.5 up to 0.8 is yellow, below 0.5
                // is red, e.g. 0.65 shows yellow.
                String emoji = bs.accuracy >= 0.8 ? "✅" : bs.accuracy >= 0.5 ? "🟡" : "🔴";
                sb.append("\n").append(emoji)
                        .append(" 第").append(bs.bar).append("节 ")
                        .append(String.format("%.0f%%", bs.accuracy * 100))
                        .append(" (").append(bs.correctCount).append("/").append(bs.totalNotes).append(")");
            }
        }

        // 内心节拍测定结果（步骤4有用）
        if (stepMachine.getCurrentStep() == StepMachine.Step.STABLE_TEMPO) {
            // 从userNotes提取onset时间戳
            List<Long> onsetMs = new java.util.ArrayList<>();
            for (ComparisonEngine.UserNote un : engine.getUserNotes()) {
                // Onsets are stored in seconds and converted to whole milliseconds, e.g. 2.5 s
                // becomes 2500.
                onsetMs.add((long)(un.onsetTime * 1000));
            }
            // Inner-tempo analysis needs at least five onsets and is run against 80 BPM, the same
            // tempo startMetronomeSync uses.
            if (onsetMs.size() >= 5) {
                InnerTempo.TempoResult tr = InnerTempo.analyze(80, onsetMs);
                sb.append("\n\n🎵 内心节拍: ").append(tr.state)
                        .append("\n").append(tr.summary);
            }
        }

        // 表现力分析（步骤5用）
        if (stepMachine.getCurrentStep() == StepMachine.Step.EXPRESSION) {
            // 提取MIDI列表做调性检测
            List<Integer> midiList = new java.util.ArrayList<>();
            for (ComparisonEngine.UserNote un : engine.getUserNotes()) {
                midiList.add(un.midi);
            }
            // Key detection also needs at least five notes; a null result adds no key line.
            if (midiList.size() >= 5) {
                com.alsanex.audio.KeyDetector.KeyResult key =
                        com.alsanex.audio.KeyDetector.detect(midiList);
                if (key != null) {
                    sb.append("\n\n🎼 检测调性: ").append(key.keyName)
                            .append(" (置信度 ").append(String.format("%.0f%%", key.confidence*100)).append(")");
                }
            }
            // 表现力提示
            sb.append("\n🎭 表现力: 完整演奏已录音，可查看调性和表达力分析");
        }

        String guide = stepMachine.getRecommendation(report);
        sb.append("\n\n💡 ").append(guide);

        // 检查是否可以进入下一关
        if (stepMachine.isRecommendedMode() && report.overallAccuracy > 0.8f) {
            if (stepMachine.nextStep()) {
                sb.append("\n✨ 进入下一关！");
            }
        }

        infoText.setText(sb.toString());
    }

    private void togglePractice() {
        if (isPracticing) {
            stopPractice();
        } else {
            startPractice();
        }
    }

    // ═══════════════════════════════════════════
    // 拍照识谱
    // ═══════════════════════════════════════════

    private void takePhoto() {
        // 打开拍照识谱页 PhotoOcrActivity
        try {
            // Recognition on this path is done by the other activity; this page only updates its
            // hint text.
            startActivity(new android.content.Intent(this, com.alsanex.PhotoOcrActivity.class));
            infoText.setText("已在「📷 拍照识谱」页打开：拍照/选图 → 识别 → 校对 → 入库");
        } catch (Exception e) {
            Toast.makeText(this, "无法打开拍照识谱: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void recognizeSheet(String imagePath) {
        infoText.setText("📤 识别中...");
        // The upload runs on a background thread, and both the result and any error are handed
        // back with runOnUiThread because they update views.
        new Thread(() -> {
            try {
                String result = uploadToHomr(imagePath);
                runOnUiThread(() -> parseRecognitionResult(result));
            } catch (Exception e) {
                runOnUiThread(() -> reportRecognizeError(e));
            }
        }).start();
    }

    private String uploadToHomr(String imagePath) throws java.io.IOException {
        HttpURLConnection conn = (HttpURLConnection)
                new URL(com.alsanex.UserManager.getInstance(this).getHostUrl("recognize_url", "http://203.0.113.10") + "/api/recognize").openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            String boundary = "----B7MA4YW";
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            // Part headers go through the PrintWriter but image bytes go straight to the raw
            // stream, so the writer is flushed before the bytes to keep them in order.
            java.io.OutputStream out = conn.getOutputStream();
            PrintWriter w = new PrintWriter(
                    new java.io.OutputStreamWriter(out, "UTF-8"), true);
            w.append("--" + boundary + "\r\n");
            w.append("Content-Disposition: form-data; name=\"image\"; filename=\"sheet.jpg\"\r\n");
            w.append("Content-Type: image/jpeg\r\n\r\n");
            w.flush();

            try (java.io.FileInputStream fis = new java.io.FileInputStream(imagePath)) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = fis.read(buf)) != -1) out.write(buf, 0, n);
                out.flush();
            }

            // Closing delimiter of the multipart body; closing the streams ends the request before
            // the response is read.
            w.append("\r\n--" + boundary + "--\r\n");
            w.flush(); w.close(); out.close();

            // The "\A" delimiter makes Scanner return the whole response as one token; an empty
            // body returns "".
            try (java.util.Scanner s = new java.util.Scanner(conn.getInputStream()).useDelimiter("\\A")) {
                return s.hasNext() ? s.next() : "";
            }
        } finally {
            conn.disconnect();
        }
    }

    private void parseRecognitionResult(String json) {
        try {
            JSONObject j = new JSONObject(json);
            // Only the "musicxml" field is used; when it is missing or empty, the score is
            // reported as not found.
            String xml = j.optString("musicxml", "");
            if (!xml.isEmpty()) {
                loadMusicXml(xml);
            } else {
                infoText.setText("识别失败: 未检测到乐谱");
            }
        } catch (Exception e) {
            infoText.setText("解析失败: " + e.getMessage());
        }
    }

    private void reportRecognizeError(Exception e) {
        infoText.setText("识别失败: " + e.getMessage());
    }

    public void onDemoClick(View v) {
        loadDemoScore();
    }

    @Override
    public void onDestroy() {
        // Releases the capture thread, metronome callbacks and the WAV recorder before the
        // activity goes away.
        stopPractice();
        super.onDestroy();
    }

    // ═══════════════════════════════════════════
    // 老师参考录音
    // ═══════════════════════════════════════════

    public void onRecordRefClick(View v) {
        // The same button starts and stops recording, and isRecordingRef tracks which action comes
        // next.
        if (isRecordingRef) {
            // 停止录音
            refRecorder.stopRecording();
            isRecordingRef = false;
            ((Button) v).setText("🎙 录参考");
            infoText.setText("分析中...");
        } else {
            // 开始录音
            if (refRecorder == null) {
                refRecorder = new TeacherReferenceRecorder();
                refRecorder.setListener(new TeacherReferenceRecorder.OnReferenceReadyListener() {
                    @Override public void onProgress(String status) {
                        runOnUiThread(() -> infoText.setText(status));
                    }
                    @Override public void onReferenceReady(List<ComparisonEngine.ReferenceNote> notes, int bpm) {
                        // 参考数据就绪 → 直接注入比对引擎
                        referenceNotes = notes;
                        engine.setReference(notes);
                        engine.setBpm(bpm);
                        runOnUiThread(() -> {
                            infoText.setText("参考已生成: " + notes.size() + "个音 " + bpm + "BPM");
                            android.widget.Toast.makeText(V2PracticeActivity.this,
                                    "参考数据就绪，可以开始练习", android.widget.Toast.LENGTH_LONG).show();
                        });
                    }
                    @Override public void onError(String error) {
                        runOnUiThread(() -> {
                            infoText.setText("失败: " + error);
                            android.widget.Toast.makeText(V2PracticeActivity.this,
                                    error, android.widget.Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            }
            // 录到应用外部文件目录下的 WAV
            String wavPath = getExternalFilesDir(null) + "/ref_recording.wav";
            refRecorder.startRecording(wavPath);
            isRecordingRef = true;
            ((Button) v).setText("⏹ 停止");
            infoText.setText("🎙 录音中... 弹完后点停止");
        }
    }

    // ═══════════════════════════════════════════
    // 实时音频采集 + 节拍同步 + 表现力录音
    // ═══════════════════════════════════════════

    /** 启动节拍同步（步骤2/4） */
    private void startMetronomeSync() {
        timingSync = new TimingSync();
        // Fixed at 80 BPM in 4/4, whatever tempo the loaded score has.
        timingSync.start(80, 4); // 默认80BPM 4/4拍
        metronomeStartMs = System.currentTimeMillis();

        // 节拍器定时器：按BPM发射脉冲
        metronomeHandler = new Handler(Looper.getMainLooper());
        metronomeTick = new Runnable() {
            @Override
            public void run() {
                // Returns without rescheduling once practice has stopped, so the tick chain ends
                // by itself.
                if (!isPracticing) return;
                long now = System.currentTimeMillis();
                timingSync.onPulse(now);

                int beat = timingSync.getCurrentBeatPosition(now);
                stepText.setText("🎵 第" + beat + "拍 ...");

                // 按BPM间隔安排下一拍
                long interval = (long) timingSync.getMsPerPulse();
                metronomeHandler.postDelayed(this, interval);
            }
        };
        // 首拍在一个脉冲间隔后触发
        metronomeHandler.postDelayed(metronomeTick, (long) timingSync.getMsPerPulse());
    }

    /** 启动表现力录音（步骤5） */
    private void startRecordingForExpression() {
        try {
            int sampleRate = 44100;
            int channelConfig = AudioFormat.CHANNEL_IN_MONO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            // The recorder buffer is twice the platform minimum for 44.1 kHz mono 16-bit PCM.
            int minBufSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

            exprRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    sampleRate, channelConfig, audioFormat, minBufSize * 2);

            // If the recorder does not initialize, no file or thread is created and
            // stopExpressionRecording finds nothing to finish.
            if (exprRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                File dir = getCacheDir();
                exprWavFile = new File(dir, "expression_play.wav");
                exprFileStream = new java.io.FileOutputStream(exprWavFile);

                // 预留44字节WAV头
                byte[] header = new byte[44];
                exprFileStream.write(header);

                exprRecorder.startRecording();
                exprThread = new Thread(this::runExpressionRecording);
                exprThread.start();
            }
        } catch (Exception e) {
            Log.e("V2Practice", "表现力录音启动失败", e);
        }
    }

    private void runExpressionRecording() {
        short[] buffer = new short[4096];
        AudioRecord rec = exprRecorder;
        // Runs on exprThread until isPracticing is cleared or a write fails.
        while (isPracticing && rec != null) {
            int read = rec.read(buffer, 0, buffer.length);
            if (read > 0 && exprFileStream != null) {
                try {
                    byte[] bytes = new byte[read * 2];
                    // Samples are written little-endian as WAV requires, e.g. 0x1234 becomes bytes
                    // 0x34, 0x12.
                    for (int i = 0; i < read; i++) {
                        bytes[i*2] = (byte)(buffer[i] & 0xFF);
                        bytes[i*2+1] = (byte)((buffer[i]>>8) & 0xFF);
                    }
                    exprFileStream.write(bytes);
                } catch (Exception e) {
                    Log.e("V2Practice", "写录音数据失败", e);
                    break;
                }
            }
        }
    }

    /** 停止表现力录音，并补写WAV头中的长度字段 */
    private void stopExpressionRecording() {
        try {
            if (exprRecorder != null) {
                // Stopping first lets a blocked read return; the join then makes sure no write
                // happens after the stream is closed or the recorder is released.
                exprRecorder.stop();
                if (exprThread != null) {
                    exprThread.join();
                    exprThread = null;
                }
                exprRecorder.release();
                exprRecorder = null;
            }
            if (exprFileStream != null) {
                exprFileStream.close();
                exprFileStream = null;
            }
            if (exprWavFile != null && exprWavFile.exists()) {
                // 更新WAV头中的数据大小
                long totalBytes = exprWavFile.length();
                java.io.RandomAccessFile raf = new java.io.RandomAccessFile(exprWavFile, "rw");
                java.nio.ByteBuffer hb = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                // Standard PCM header: format 1, one channel, 44100 Hz, 88200 bytes per second,
                // 2-byte blocks, 16 bits per sample, which matches the recorder settings.
                hb.put("RIFF".getBytes("US-ASCII")).putInt((int)(totalBytes - 8))
                        .put("WAVE".getBytes("US-ASCII")).put("fmt ".getBytes("US-ASCII"))
                        .putInt(16).putShort((short) 1).putShort((short) 1)
                        .putInt(44100).putInt(44100 * 2).putShort((short) 2).putShort((short) 16)
                        .put("data".getBytes("US-ASCII")).putInt((int)(totalBytes - 44));
                // Overwrites only the first 44 bytes in place, leaving the sample data untouched;
                // any failure is swallowed and leaves the zero header.
                raf.seek(0);
                raf.write(hb.array());
                raf.close();
            }
        } catch (Exception ignored) {
        }
    }

    /** 停止节拍同步 */
    private void stopMetronomeSync() {
        if (metronomeHandler != null && metronomeTick != null) {
            // Removes the pending tick so no further beats fire; timingSync itself is left as it
            // is.
            metronomeHandler.removeCallbacks(metronomeTick);
            metronomeHandler = null;
            metronomeTick = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only gallery picks are handled; the image is decoded and re-encoded as JPEG at quality
        // 85 into a cache file before it is uploaded.
        if (resultCode == RESULT_OK && data != null && requestCode == REQ_GALLERY) {
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    Bitmap bmp = android.provider.MediaStore.Images.Media
                            .getBitmap(getContentResolver(), uri);
                    File f = new File(getCacheDir(), "sheet_gallery.jpg");
                    java.io.FileOutputStream fos = new java.io.FileOutputStream(f);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                    fos.close();
                    recognizeSheet(f.getAbsolutePath());
                } catch (Exception e) {
                    android.widget.Toast.makeText(this, "读取图片失败",
                            android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_AUDIO_PERMISSION) {
            // A grant starts practice only if a start was waiting; a denial clears the pending
            // flag so a later grant will not start it unexpectedly.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mPendingStartPractice) {
                    mPendingStartPractice = false;
                    doStartPractice();
                }
            } else {
                android.widget.Toast.makeText(this, "需要麦克风权限才能练习",
                        android.widget.Toast.LENGTH_SHORT).show();
                mPendingStartPractice = false;
            }
        }
    }

    public void onPhotoClick(View v) {
        takePhoto();
    }

    public void onPracticeClick(View v) {
        togglePractice();
    }

    public void onStepClick(View v) {
        // Unknown view IDs fall back to step 1; goToStep then runs the listener, which updates the
        // step buttons and text.
        StepMachine.Step step = StepMachine.Step.READ_SCORE;
        int id = v.getId();
        if (id == R.id.v2_step_1) step = StepMachine.Step.READ_SCORE;
        else if (id == R.id.v2_step_2) step = StepMachine.Step.STABLE_RHYTHM;
        else if (id == R.id.v2_step_3) step = StepMachine.Step.PITCH_ACCURACY;
        else if (id == R.id.v2_step_4) step = StepMachine.Step.STABLE_TEMPO;
        else if (id == R.id.v2_step_5) step = StepMachine.Step.EXPRESSION;
        stepMachine.goToStep(step);
    }
}
