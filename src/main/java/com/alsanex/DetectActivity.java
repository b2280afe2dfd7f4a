/*
 * Records one take of an instrument or voice, shows live pitch, cent deviation, stability, volume
 * and a spectrum while recording, then scores the take bar by bar against the reference notes or
 * reference audio data passed in the intent. state[0] moves between IDLE, COUNTING, RECORDING and
 * ANALYZING, and that value decides what the start button does and shows. FixedBeatScheduler
 * counts in beats before recording starts and then labels bar and beat while it runs. The recorder
 * thread and the analysis thread send all view changes through mainHandler. After analysis,
 * updateResultViews builds a PracticeReport, hands it to BarEvaluationDataHolder, and unless
 * read-only saves history and practice records. In stage 2 the same WAV file can also be uploaded
 * for server analysis.
 */
package com.alsanex;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alsanex.audio.AudioRecorder;
import com.alsanex.audio.AudioRefAnalyzer;
import com.alsanex.audio.OfflineAnalyzer;
import com.alsanex.audio.YinPitchDetector;
import com.alsanex.evaluation.DetectEvaluator;
import com.alsanex.evaluation.EvaluationHistory;
import com.alsanex.evaluation.MeasureEvaluator;
import com.alsanex.ui.SpectrumView;
import com.alsanex.v2.model.ScoreLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import android.util.Log;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 经典检测页：预备拍后从麦克风录一遍，边录边显示音高、稳定度和音量；停下后用 OfflineAnalyzer 对照参考
 * （ref_notes_json / audio_ref_data）逐小节评分，存进练习记录，再去小节报告。跟课第 2 阶段还能把录音交给服务器分析。
 */
public class DetectActivity extends AppCompatActivity {

    /**
     * Request code for the microphone permission; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static final int REQ_MIC = 3101;
    /**
     * Values held in state[0]: a take goes IDLE, then COUNTING when there are count-in bars, then
     * RECORDING, then ANALYZING, then back to IDLE; refreshDetectState enables the start button
     * only in IDLE and RECORDING.
     */
    private static final int IDLE = 0, RECORDING = 1, ANALYZING = 2, COUNTING = 3;

    /**
     * The recorder thread, the analysis thread and the server callbacks post every view change
     * here; onDestroy drops all pending posts.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AudioRecorder recorder = new AudioRecorder();
    /**
     * The same listener instance serves as the recorder's audio listener, the analyzer's progress
     * listener and the spectrum view's stop listener.
     */
    private final DetectActivityListener listener = new DetectActivityListener(this);
    /**
     * Rebuilt at every recording start with the recorder's sample rate.
     */
    private YinPitchDetector liveYin;
    /**
     * Replaced at every recording start, so the live summary covers only the current take; after
     * analysis, beat and rhythm-pattern entries for that take are added to it before its report is
     * generated.
     */
    private DetectEvaluator liveEvaluator = new DetectEvaluator();
    /**
     * Null while no beat clock runs; set by a count-in or by a recording start, and cleared on
     * stop, cancel or a failed start.
     */
    private FixedBeatScheduler scheduler;

    private int bpm, beatsPerMeasure, trainingStage, selfStudyStage;
    private String keySignature, refNotesJson, refRhythmJson, practiceMode, songName, scoreId;
    private AudioRefAnalyzer.AudioRefData refData;
    private boolean countdownDoneExternally, readOnly;
    /**
     * One-element arrays let the lambdas and listener objects built in buildViews change the same
     * values the static methods read; true selects the UNPROCESSED audio source and hardware
     * analysis.
     */
    private final boolean[] hardwareMode = new boolean[1];
    /**
     * Count-in bars, kept in 0..4 by the counter buttons but taken unclamped from the
     * countdownBars extra.
     */
    private final int[] countInBars = new int[1];
    private final int[] state = new int[1];
    /**
     * Takes started on this page; counted before any count-in, so a cancelled count-in still
     * counts as a take.
     */
    private final int[] takes = new int[1];
    /**
     * 1-based bar numbers marked as focus bars, seeded from the focus_bars extra and changed by
     * the bar buttons.
     */
    private final ArrayList<Integer> focusBars = new ArrayList<>();
    /**
     * Keyed by the analyzer's 1-based barIndex; insertion order follows result.measures, which is
     * the order the result text lists the bars in.
     */
    private final LinkedHashMap<Integer, Integer> barScores = new LinkedHashMap<>();
    /**
     * Per-bar verdict shown beside the score: a check mark at 60 or above, otherwise a
     * needs-practice mark.
     */
    private final HashMap<Integer, String> barVerdicts = new HashMap<>();

    /**
     * One cache file, overwritten by every take; the report page and the server upload use its
     * path.
     */
    private File takeFile;
    /**
     * Start of the recording; practiceTime is measured from here to the end of analysis, so it
     * includes the analysis time.
     */
    private long recordStartMs;
    /**
     * Written by the analysis thread through updateLocalProgress and read on the main thread,
     * hence volatile.
     */
    private volatile int progressPercent;
    private volatile String progressMessage = "";
    /**
     * Set by the analysis thread before it posts updateResultViews, which reads it.
     */
    private OfflineAnalyzer.AnalysisResult lastResult;

    private TextView tvStatus, tvPitch, tvLive, tvProgress, tvResult, tvRhythm, tvCountdown, tvCountIn, tvRealtime;
    private PitchMeterView pitchMeter;
    private SpectrumView spectrum;
    private Button btnStart, btnReport, btnStage2;
    private LinearLayout panel, countdownLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect);
        Intent in = getIntent();
        // A review brings the piece's id alone: its reference is my score library's entry under that id
        if (in.getStringExtra("score_id") != null && in.getStringExtra("ref_notes_json") == null && in.getSerializableExtra("audio_ref_data") == null) {
            // Only the first entry whose id matches is used; a JSONException while adding its
            // reference is swallowed and leaves the intent without a reference.
            for (ScoreLibrary.ScoreEntry e : new ScoreLibrary(this).getAll()) {
                if (!e.id.equals(in.getStringExtra("score_id"))) continue;
                try { MyScoreLibraryActivity.withReference(in, e); } catch (org.json.JSONException ignored) { }
                break;
            }
        }
        int refBpm = in.getIntExtra("ref_bpm", 0);
        // An explicit bpm extra wins, otherwise a positive ref_bpm, otherwise 80, and the result
        // is never below 30: with no bpm extra and ref_bpm 0 it is 80, and a bpm extra of 20
        // becomes 30.
        bpm = Math.max(30, in.getIntExtra("bpm", refBpm > 0 ? refBpm : 80));
        // At least 1, because bar length, bar-count math and the scheduler's modulo all divide by
        // it.
        beatsPerMeasure = Math.max(1, in.getIntExtra("beatsPerMeasure", 4));
        trainingStage = in.getIntExtra("trainingStage", 2);
        // 0 means not self-study; updateResultViews saves a self-study stage score only when this
        // is positive.
        selfStudyStage = in.getBooleanExtra("selfStudyMode", false) ? in.getIntExtra("selfStudyStage", 1) : 0;
        keySignature = in.getStringExtra("keySignature");
        if (keySignature == null) keySignature = in.getStringExtra("key_signature");
        refNotesJson = in.getStringExtra("ref_notes_json");
        refRhythmJson = in.getStringExtra("ref_rhythm_json");
        // Key precedence: a non-empty ref_key, then keySignature, then key_signature, then C.
        if (in.getStringExtra("ref_key") != null && !in.getStringExtra("ref_key").isEmpty()) keySignature = in.getStringExtra("ref_key");
        if (keySignature == null) keySignature = "C";
        refData = (AudioRefAnalyzer.AudioRefData) in.getSerializableExtra("audio_ref_data");
        countdownDoneExternally = in.getBooleanExtra("countdownDoneExternally", false);
        readOnly = in.getBooleanExtra("read_only_mode", false);
        practiceMode = in.getStringExtra("practice_mode");
        songName = in.getStringExtra("song_name");
        scoreId = in.getStringExtra("score_id");
        // No count-in when the countdown page has already counted; otherwise the countdownBars
        // extra, default 1.
        countInBars[0] = countdownDoneExternally ? 0 : in.getIntExtra("countdownBars", 1);
        String focus = in.getStringExtra("focus_bars");
        // A comma-separated list such as "2, 5,x" yields bars 2 and 5; pieces that do not parse
        // are skipped.
        if (focus != null) for (String s : focus.split(",")) {
            try { focusBars.add(Integer.parseInt(s.trim())); } catch (NumberFormatException ignored) { }
        }
        buildViews();
        takeFile = new File(getCacheDir(), "detect_take.wav");
        // Without the permission, any automatic start waits for onRequestPermissionsResult; with
        // it, the automatic start is posted so it runs after onCreate returns.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQ_MIC);
        } else if (countdownDoneExternally) {
            // 倒计时页已经数过拍，进来就录
            mainHandler.post(new DetectActivityRunnable(this, 4));
        }
    }

    private void buildViews() {
        // The content layout's first child is cast to a FrameLayout; the scroll panel, spectrum,
        // countdown overlay and entry gate are stacked in it in the order they are added, so later
        // ones draw on top.
        FrameLayout root = findViewById(android.R.id.content);
        FrameLayout frame = (FrameLayout) root.getChildAt(0);
        // Screen density, used to give the pitch meter a height of 90 dp.
        float d = getResources().getDisplayMetrics().density;
        ScrollView scroll = new ScrollView(this);
        panel = Page.column(this);
        scroll.addView(panel);
        frame.addView(scroll);

        Page.button(panel, "返回", new DetectClickListener(this, 1));
        // Title fallback: song name, then the reference audio's source name, then a generic
        // heading.
        String title = songName != null ? songName : refData != null && refData.sourceName != null ? refData.sourceName : "演奏检测";
        Page.label(panel, title + "（第" + trainingStage + "阶段 · ♩=" + bpm + " · " + keySignature + "调）", 20);
        tvStatus = Page.label(panel, "点“开始”录一遍", 15);

        LinearLayout modes = new LinearLayout(this);
        Button mic = Page.button(modes, "麦克风", null);
        Button hw = Page.button(modes, "练伴硬件", null);
        TextView modeLabel = Page.label(modes, "", 14);
        mic.setOnClickListener(v -> onFirstFlagButtonClick(hardwareMode, mic, hw, modeLabel, v));
        hw.setOnClickListener(v -> onSecondFlagButtonClick(hardwareMode, mic, hw, modeLabel, v));
        panel.addView(modes);
        // Called once at build time so the page opens in microphone mode with matching button
        // alphas.
        onFirstFlagButtonClick(hardwareMode, mic, hw, modeLabel, mic);

        LinearLayout counter = new LinearLayout(this);
        Button less = Page.button(counter, "－", null);
        TextView countLabel = Page.label(counter, "", 14);
        Button more = Page.button(counter, "＋", null);
        // One listener serves both buttons; onCounterButtonClick tells them apart by comparing the
        // clicked view with the plus button.
        View.OnClickListener count = v -> onCounterButtonClick(this, countInBars, countLabel, more, v);
        less.setOnClickListener(count);
        more.setOnClickListener(count);
        panel.addView(counter);
        countLabel.setText("  预备 " + countInBars[0] + " 小节  ");

        // Focus-bar buttons appear only when the reference notes give a bar count above zero.
        int bars = referenceBarCount();
        if (bars > 0) {
            Page.label(panel, "重点小节（可多选）", 14);
            LinearLayout row = new LinearLayout(this);
            boolean[] chosen = new boolean[bars];
            Button[] buttons = new Button[bars];
            int[] chosenCount = new int[1];
            for (int i = 0; i < bars; i++) {
                buttons[i] = Page.button(row, String.valueOf(i + 1), null);
                // Bars already in focusBars start selected; numbers outside 1..bars stay in
                // focusBars but get no button.
                chosen[i] = focusBars.contains(i + 1);
                if (chosen[i]) chosenCount[0]++;
            }
            // Every bar button shares the same chosen flags, counter and button array, so a toggle
            // on one updates the whole row.
            for (Button b : buttons) b.setOnClickListener(new DetectActivityToggleClickListener(this, chosen, chosenCount, bars, focusBars, buttons));
            android.widget.HorizontalScrollView rowScroll = new android.widget.HorizontalScrollView(this);
            rowScroll.addView(row);
            panel.addView(rowScroll);
        }

        tvPitch = Page.label(panel, "—", 40);
        pitchMeter = new PitchMeterView(this);
        panel.addView(pitchMeter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (90 * d)));
        tvLive = Page.label(panel, "", 14);
        tvCountIn = Page.label(panel, "", 16);
        btnStart = Page.button(panel, "开始", null);
        TextView label = Page.label(panel, "", 15);
        // The start button's listener gets the same state, focus, score, verdict and take arrays
        // that the static methods read.
        btnStart.setOnClickListener(new DetectStartClickListener(this, btnStart, label, state, focusBars, barScores, barVerdicts, takes));
        tvProgress = Page.label(panel, "", 14);
        tvResult = Page.label(panel, "", 15);
        tvRhythm = Page.label(panel, "", 15);
        // Hidden until a take has been analyzed; updateResultViews shows it.
        btnReport = Page.button(panel, "查看小节报告", v -> new DetectTask(this, 5).run());
        btnReport.setVisibility(View.GONE);
        // Hidden until a result exists, and shown only in training stage 2.
        btnStage2 = Page.button(panel, "服务器分析", v -> runStage2Analysis(this));
        btnStage2.setVisibility(View.GONE);
        tvRealtime = Page.label(panel, "", 14);

        spectrum = new SpectrumView(this);
        // Full-screen spectrum overlay, shown only while recording; its stop control reports
        // through the shared listener.
        spectrum.setOnStopListener(listener);
        spectrum.setVisibility(View.GONE);
        frame.addView(spectrum, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        countdownLayout = new LinearLayout(this);
        countdownLayout.setOrientation(LinearLayout.VERTICAL);
        countdownLayout.setBackgroundColor(0xE0101020);
        tvCountdown = Page.label(countdownLayout, "", 64);
        tvCountdown.setTextColor(Color.WHITE);
        Page.button(countdownLayout, "取消", new DetectClickListener(this, 0));
        countdownLayout.setVisibility(View.GONE);
        frame.addView(countdownLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The entry gate appears only when no countdown page came first; INVISIBLE keeps the panel
        // laid out under the gate until it is confirmed.
        if (!countdownDoneExternally) {
            // 进门先确认一下再露出控制面板
            LinearLayout gate = new LinearLayout(this);
            gate.setOrientation(LinearLayout.VERTICAL);
            gate.setBackgroundColor(0xF0101020);
            TextView tip = Page.label(gate, "准备好乐器，离手机半米左右。点下面开始后先数预备拍。", 18);
            tip.setTextColor(Color.WHITE);
            FrameLayout gateFrame = new FrameLayout(this);
            gateFrame.addView(gate);
            Page.button(gate, "我准备好了", v -> onStartGateConfirmed(this, gateFrame, panel, v));
            frame.addView(gateFrame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            panel.setVisibility(View.INVISIBLE);
        }
        ThemeBar.apply(this);
    }

    /**
     * Bar count is the last reference note's end divided by the bar length, rounded up after
     * subtracting 0.01 bar: at 120 bpm in 4/4 a bar is 2000 ms, so an end of 8000 or 8010 ms gives
     * 4 bars and 8100 ms gives 5. A missing endMs still gives 1; empty or unparsable JSON gives 0.
     * It relies on the last array element ending latest.
     */
    private int referenceBarCount() {
        if (refNotesJson == null || refNotesJson.isEmpty()) return 0;
        try {
            org.json.JSONArray arr = new org.json.JSONArray(refNotesJson);
            if (arr.length() == 0) return 0;
            float end = (float) arr.getJSONObject(arr.length() - 1).optDouble("endMs", 0);
            float barMs = 60000f / bpm * beatsPerMeasure;
            return Math.max(1, (int) Math.ceil(end / barMs - 0.01));
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the microphone request is handled here.
        if (requestCode != REQ_MIC) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Recording starts at once only when the countdown page already counted in; otherwise
            // the user presses start.
            if (countdownDoneExternally) startDetectRecording(this);
        } else {
            onStatusUpdate(this, "没有麦克风权限，无法检测", true);
            // Without the permission the start button stays disabled for the rest of this page's
            // life.
            btnStart.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the beat clock and the recorder keeps ticks and audio callbacks from reaching
        // views of a destroyed page; removing the handler's callbacks drops anything already
        // posted.
        if (scheduler != null) scheduler.stop();
        recorder.stopRecording();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Accessor used by the nested callback class to post onto the UI thread.
     */
    public static Handler getMainHandler(DetectActivity a) {
        return a.mainHandler;
    }

    // ==================== 录音 ====================

    public static void onDetectButtonClick(DetectActivity a, Button button, TextView label, int[] flags, List list,
                                           Map map, Map secondMap, int[] indexes, View view) {
        // RECORDING stops the take and IDLE starts one; a press in COUNTING or ANALYZING does
        // nothing.
        if (flags[0] == RECORDING) {
            stopDetectRecording(a);
        } else if (flags[0] == IDLE) {
            if (ContextCompat.checkSelfPermission(a, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                onStatusUpdate(a, "没有麦克风权限，无法检测", true);
                return;
            }
            // The take number is shown before any count-in begins.
            indexes[0]++;
            label.setText("第 " + indexes[0] + " 遍");
            if (a.countInBars[0] > 0) {
                flags[0] = COUNTING;
                // The count-in length in beats is bars times beats per measure: two bars of 3/4
                // give 6 beats.
                a.scheduler = new FixedBeatScheduler(a, a.countInBars[0] * a.beatsPerMeasure);
                a.scheduler.start();
            } else {
                startDetectRecording(a);
            }
            refreshDetectState(a);
        }
    }

    public static void startDetectRecording(DetectActivity a) {
        // Guards against a second start, for example a scheduler beat arriving after recording
        // already began.
        if (a.state[0] == RECORDING || a.state[0] == ANALYZING) return;
        a.mainHandler.post(new DetectActivityRunnable(a, 3));
        a.liveEvaluator = new DetectEvaluator();
        a.liveYin = new YinPitchDetector(a.recorder.getSampleRate());
        // Hardware mode records from the UNPROCESSED source instead of the regular microphone
        // source.
        a.recorder.setAudioSource(a.hardwareMode[0] ? android.media.MediaRecorder.AudioSource.UNPROCESSED : android.media.MediaRecorder.AudioSource.MIC);
        a.recorder.setOnAudioDataListener(a.listener);
        // When the recorder cannot start, the page returns to IDLE and any count-in scheduler is
        // stopped and dropped.
        if (!a.recorder.startRecording(a.takeFile)) {
            a.state[0] = IDLE;
            if (a.scheduler != null) a.scheduler.stop();
            a.scheduler = null;
            showErrorMessage(a, "麦克风打不开，请检查权限或是否被别的应用占用");
            return;
        }
        a.recordStartMs = System.currentTimeMillis();
        a.state[0] = RECORDING;
        // A count-in scheduler keeps running into the take and goes on labelling bars; with no
        // count-in a scheduler with 0 count-in beats starts here only for the bar and beat label.
        if (a.scheduler == null) {
            a.scheduler = new FixedBeatScheduler(a, 0);
            a.scheduler.start();
        }
        a.spectrum.setVisibility(View.VISIBLE);
        a.spectrum.startDisplay();
        refreshDetectState(a);
        updateStatusText(a, "录音中… 点停止或屏幕下方的红钮结束");
    }

    public static void stopRecordingFromButton(DetectActivity a) {
        a.mainHandler.post(new DetectActivityRunnable(a, 5));
    }

    public static void stopDetectRecording(DetectActivity a) {
        // Only a running take can be stopped; repeated stop requests are ignored.
        if (a.state[0] != RECORDING) return;
        a.recorder.stopRecording();
        if (a.scheduler != null) a.scheduler.stop();
        a.scheduler = null;
        a.spectrum.stopDisplay();
        a.spectrum.setVisibility(View.GONE);
        // ANALYZING disables the start button until the analysis result or an error returns the
        // page to IDLE.
        a.state[0] = ANALYZING;
        refreshDetectState(a);
        a.mainHandler.post(new DetectActivityRunnable(a, 2));
        // A take file that is missing or under 100 bytes counts as no recording: the page returns
        // to IDLE without analysis.
        if (!a.takeFile.exists() || a.takeFile.length() < 100) {
            a.state[0] = IDLE;
            a.mainHandler.post(new DetectTask(a, 0));
            return;
        }
        File file = a.takeFile;
        // Analysis runs on its own thread; every view change it makes is posted back to
        // mainHandler.
        new Thread(() -> analyze(a, file), "DetectAnalyze").start();
    }

    private static void analyze(DetectActivity a, File file) {
        try {
            OfflineAnalyzer analyzer = new OfflineAnalyzer();
            analyzer.setOnProgressListener(a.listener);
            analyzer.setHardwareMode(a.hardwareMode[0]);
            // The beat length passed here is integer milliseconds from 60000/bpm, so 80 bpm gives
            // 750 and 90 bpm gives 666.
            analyzer.setConfig(a.recorder.getSampleRate(), a.beatsPerMeasure, 0, 60000L / a.bpm, 0);
            analyzer.setKeySignature(a.keySignature);
            analyzer.setReferenceData(a.refData);
            // Reference notes and rhythm are set only when notes JSON exists; the rhythm JSON may
            // still be null.
            if (a.refNotesJson != null && !a.refNotesJson.isEmpty()) {
                analyzer.setReferenceNotes(a.refNotesJson, a.beatsPerMeasure);
                analyzer.setReferenceRhythm(a.refRhythmJson, a.beatsPerMeasure);
            }
            analyzer.setTrainingStage(a.trainingStage);
            analyzer.setSelfStudyStage(a.selfStudyStage);
            OfflineAnalyzer.AnalysisResult result = analyzer.analyze(file);
            // An error beginning with "未检测到" goes to one message path and every other error text
            // to another; either way the page returns to IDLE.
            if (result.error != null) {
                a.state[0] = IDLE;
                if (result.error.startsWith("未检测到")) a.mainHandler.post(new DetectTask(a, 2));
                else a.mainHandler.post(new DetectActivityStringRunnable(1, a, result.error));
                return;
            }
            // The result is stored before the post so that updateResultViews, running later on the
            // main thread, reads this take's result.
            a.lastResult = result;
            a.barScores.clear();
            a.barVerdicts.clear();
            // Scores and verdicts are rebuilt for each take; a bar counts as passed at 60 or
            // above.
            if (result.measures != null) for (OfflineAnalyzer.MeasureResult m : result.measures) {
                a.barScores.put(m.barIndex, m.totalScore);
                a.barVerdicts.put(m.barIndex, m.totalScore >= 60 ? "✓" : "✗ 需练习");
            }
            a.mainHandler.post(() -> updateResultViews(a, a.state, file, a.focusBars, a.barScores, a.barVerdicts, a.btnStart, a.tvResult));
        } catch (Exception e) {
            // Any exception from the analyzer also returns the page to IDLE before the error is
            // shown.
            a.state[0] = IDLE;
            a.mainHandler.post(new DetectErrorRunnable(a, e, 1));
        }
    }

    /** 录音线程上：实时音高、稳定度、音量和频谱 */
    public static void forwardAudioData(DetectActivity a, short[] samples, int count) {
        // Volume is the RMS level relative to full scale 32768: a constant amplitude of 16384
        // gives 0.5. Math.max keeps an empty buffer from dividing by zero.
        double sum = 0;
        for (int i = 0; i < count; i++) sum += (double) samples[i] * samples[i];
        float volume = (float) Math.sqrt(sum / Math.max(1, count)) / 32768f;
        a.liveEvaluator.recordVolume(volume);
        float[] bands = new float[48];
        for (int b = 0; b < bands.length; b++) {
            // 48 bands spaced logarithmically from 80 Hz up to 80 × 25 = 2000 Hz; band b sits at
            // 80·25^(b/47), so band 0 is 80 Hz and band 47 is 2000 Hz.
            double hz = 80 * Math.pow(25, b / 47.0), re = 0, im = 0, w = 2 * Math.PI * hz / a.recorder.getSampleRate();
            // A single-frequency DFT per band, taken over every second sample of the buffer.
            for (int i = 0; i < count; i += 2) { re += samples[i] * Math.cos(w * i); im += samples[i] * Math.sin(w * i); }
            // Band magnitude per sample in decibels, raised by 20 and clamped at 0; a magnitude
            // per sample of 1 gives 20. The 1e-9 keeps log10 away from zero.
            bands[b] = (float) Math.max(0, 20 * Math.log10(Math.hypot(re, im) / count + 1e-9) + 20);
        }
        a.spectrum.updateSpectrum(bands);
        // The detector gets exactly count samples; the buffer is copied only when it is partly
        // filled.
        YinPitchDetector.PitchResult r = a.liveYin.detectPitch(samples.length == count ? samples : java.util.Arrays.copyOf(samples, count));
        // With no pitch the meter shows no signal and the live line shows only the volume.
        if (r == null || r.frequency <= 0) {
            a.mainHandler.post(() -> { a.pitchMeter.setNoSignal(); a.tvLive.setText(String.format("音量 %.0f%%", volume * 100)); });
            return;
        }
        int midi = YinPitchDetector.frequencyToMidiNote(r.frequency);
        // Cents from the nearest equal-tempered note, whose frequency is 440·2^((midi−69)/12): 446
        // Hz against A4 (midi 69) gives 1200·log2(446/440) ≈ +23 cents.
        float cents = (float) (1200 * Math.log(r.frequency / (440 * Math.pow(2, (midi - 69) / 12.0))) / Math.log(2));
        a.liveEvaluator.recordPitch(cents, (float) r.confidence);
        // Stability is fed the absolute deviation, so sharp and flat count the same.
        a.liveEvaluator.recordStability(Math.abs(cents));
        String name = YinPitchDetector.midiNoteToName(midi);
        // This method runs on the recorder thread, so the views are touched only inside the posted
        // block.
        a.mainHandler.post(() -> {
            a.tvPitch.setText(name);
            a.pitchMeter.setTarget(name, "");
            a.pitchMeter.setDeviation(cents);
            a.tvLive.setText(String.format("偏差 %+.0f 音分 · 稳定度 %.0f%% · 音量 %.0f%%", cents, r.confidence * 100, volume * 100));
        });
    }

    /**
     * Called as analysis progresses; the values go into volatile fields and are drawn on the main
     * thread.
     */
    public static void updateLocalProgress(int percent, DetectActivity a, String message) {
        a.progressPercent = percent;
        a.progressMessage = message;
        a.mainHandler.post(new DetectActivityRunnable(a, 6));
    }

    public static void updateDetectProgress(DetectActivity a) {
        a.tvProgress.setText("分析中 " + a.progressPercent + "% · " + a.progressMessage);
    }

    public static void refreshDetectState(DetectActivity a) {
        int s = a.state[0];
        // The button reads Stop while recording, Start before the first take, Record again after
        // it, and Please wait while counting or analyzing.
        a.btnStart.setText(s == RECORDING ? "停止" : s == IDLE ? (a.takes[0] > 0 ? "再录一遍" : "开始") : "请稍候");
        a.btnStart.setEnabled(s == IDLE || s == RECORDING);
    }

    public static void resetDetectViews(DetectActivity a) {
        a.tvResult.setText("");
        a.tvRhythm.setText("");
        a.tvProgress.setText("");
        a.btnReport.setVisibility(View.GONE);
        a.btnStage2.setVisibility(View.GONE);
    }

    /** 停下后给实时部分一个小结 */
    public static void showDetectResult(DetectActivity a) {
        // Builds the live report from the evaluator and puts it in EvaluationDataHolder, where
        // updateResultViews reads it back to save into history.
        DetectEvaluator.EvaluationReport live = a.liveEvaluator.generateReport();
        live.scoreTitle = a.songName;
        live.scoreId = a.scoreId;
        EvaluationDataHolder.setReport(live);
        a.tvLive.setText("实时：" + live.getSummary());
    }

    public static void updateResultViews(DetectActivity a, int[] values, File file, List list, Map firstMap, Map secondMap,
                                         Button button, TextView textView) {
        // The page returns to IDLE first, so the refreshDetectState at the end re-enables the
        // start button.
        values[0] = IDLE;
        OfflineAnalyzer.AnalysisResult result = a.lastResult;
        StringBuilder sb = new StringBuilder("总分 " + result.totalScore + "（" + result.measureCount + " 小节，" + (result.notes == null ? 0 : result.notes.size()) + " 个音）");
        // firstMap holds bar scores and secondMap verdicts under the same Integer bar keys, so
        // list.contains matches the focus-bar numbers.
        for (Object bar : firstMap.keySet()) {
            sb.append("\n第").append(bar).append("小节 ").append(firstMap.get(bar)).append("分 ").append(secondMap.get(bar));
            if (list.contains(bar)) sb.append(" ★重点");
        }
        textView.setText(sb);
        a.tvProgress.setText("");
        updateStatusText(a, result.totalScore >= 60 ? "完成！可以看小节报告" : "完成，有几个小节还要练");

        MeasureEvaluator.PracticeReport report = new MeasureEvaluator.PracticeReport();
        report.totalScore = result.totalScore;
        // Rating bands: 90+ S, 80+ A, 70+ B, 60+ C, else D.
        report.rating = result.totalScore >= 90 ? "S" : result.totalScore >= 80 ? "A" : result.totalScore >= 70 ? "B" : result.totalScore >= 60 ? "C" : "D";
        report.measureResults = new ArrayList<>();
        report.problemBarIndices = new ArrayList<>();
        float pitch = 0, rhythm = 0, tempo = 0, expression = 0;
        int tempoBars = 0, expressionBars = 0;
        List<OfflineAnalyzer.MeasureResult> measures = result.measures == null ? new ArrayList<>() : result.measures;
        for (OfflineAnalyzer.MeasureResult m : measures) {
            // The analyzer's bars are 1-based and MeasureResult indices 0-based, so
            // problemBarIndices holds 0-based indices.
            MeasureEvaluator.MeasureResult mr = new MeasureEvaluator.MeasureResult(m.barIndex - 1);
            mr.totalNotes = m.noteCount;
            mr.correctPitchNotes = m.correctCount;
            // The pitch score is note accuracy when that is valid, otherwise pitch accuracy.
            mr.pitchScore = m.noteAccuracyValid ? m.noteAccuracyScore : m.pitchAccuracyScore;
            mr.rhythmScore = m.rhythmAccuracyScore;
            mr.stabilityScore = m.tempoStabilityScore;
            mr.totalScore = m.totalScore;
            mr.isProblemBar = m.totalScore < 60;
            mr.comment = m.totalScore >= 90 ? "完美！" : m.totalScore >= 80 ? "很好" : m.totalScore >= 70 ? "不错" : m.totalScore >= 60 ? "加油" : "需练习";
            mr.rhythmSymbols = m.rhythmSymbols;
            if (m.pitchNames != null) for (String p : m.pitchNames) mr.pitchSequence.add(p);
            if (mr.isProblemBar) report.problemBarIndices.add(mr.measureIndex);
            report.measureResults.add(mr);
            // Pitch and rhythm are averaged over every bar, including bars that scored 0.
            pitch += mr.pitchScore;
            rhythm += mr.rhythmScore;
            // 0 is 未评估: a bar's tempo stability and expression count where it was evaluated
            if (m.tempoStabilityScore > 0) { tempo += m.tempoStabilityScore; tempoBars++; }
            if (m.expressionScore > 0) { expression += m.expressionScore; expressionBars++; }
        }
        report.problemBarCount = report.problemBarIndices.size();
        // An empty measure list gives 0 averages; tempo stability averages only evaluated bars, so
        // 80, 0, 70 gives 75.
        report.avgPitchScore = measures.isEmpty() ? 0 : pitch / measures.size();
        report.avgRhythmScore = measures.isEmpty() ? 0 : rhythm / measures.size();
        report.avgStabilityScore = tempoBars == 0 ? 0 : tempo / tempoBars;
        float expressionScore = expressionBars == 0 ? 0 : expression / expressionBars;
        // Whole seconds from recording start to this point.
        report.practiceTime = (System.currentTimeMillis() - a.recordStartMs) / 1000;
        // A reference counts as present with non-empty notes JSON or a non-empty pitch contour in
        // the reference audio data.
        boolean hasRef = (a.refNotesJson != null && !a.refNotesJson.isEmpty()) || (a.refData != null && a.refData.pitchContour != null && !a.refData.pitchContour.isEmpty());
        BarEvaluationReportActivity.BarEvaluationDataHolder.setReport(report);
        BarEvaluationReportActivity.BarEvaluationDataHolder.setHasReference(hasRef);
        // DTW mode applies only in training stage 1 and only when the analyzer returned a DTW
        // result.
        BarEvaluationReportActivity.BarEvaluationDataHolder.setDtwMode(result.dtwResult != null && a.trainingStage == 1);
        BarEvaluationReportActivity.BarEvaluationDataHolder.setTrainingStage(a.trainingStage);
        BarEvaluationReportActivity.BarEvaluationDataHolder.setMeasureDetails(new ArrayList<>(measures));
        // The server's notes belong to the take they came with; this take's arrive later, if at all
        BarEvaluationReportActivity.BarEvaluationDataHolder.setServerAnalysisNotes(null);
        // The take's onsets against its beat grid, and with a reference each bar's rhythm, reach its evaluation
        if (result.notes != null) analyzeBeatPrecision(a, result.notes, !hasRef);
        // With a reference, each bar's rhythm pass or fail, at 60 or above, goes into the live
        // evaluator before its report is generated just below.
        if (hasRef) for (OfflineAnalyzer.MeasureResult m : measures) a.liveEvaluator.recordRhythmPattern(m.rhythmAccuracyScore >= 60, "第" + m.barIndex + "小节节奏不准");
        // Runs after the beat and rhythm entries are recorded, so the live summary includes them.
        showDetectResult(a);

        // In read-only mode nothing is written to history, practice records, preferences or
        // self-study scores.
        if (!a.readOnly) {
            String json = BarEvaluationReportActivity.BarEvaluationDataHolder.toJson(measures);
            String title = a.songName != null ? a.songName : a.scoreId != null ? a.scoreId : "演奏检测";
            // The report that showDetectResult just stored; its total and rating are overwritten
            // with the offline result before saving.
            DetectEvaluator.EvaluationReport live = EvaluationDataHolder.getReport();
            if (live != null) {
                live.totalScore = result.totalScore;
                live.rating = report.rating;
                // With a score id the report is saved with that id and the title; otherwise it is
                // saved without one.
                if (a.scoreId != null) new EvaluationHistory(a).addReportWithScore(live, a.scoreId, title);
                else EvaluationHistory.addReport(live);
            }
            // One take, one timestamp: the practice record is stored under the history report's time,
            // by which the past-mistakes page finds the take's bars
            new PracticeRecordManager(a).saveRecord(live != null ? live.timestamp : System.currentTimeMillis(), title, result.totalScore,
                    report.avgPitchScore, report.avgRhythmScore,
                    report.avgStabilityScore, report.avgPitchScore, report.avgStabilityScore, expressionScore, (int) report.practiceTime, measures.size(), a.keySignature, a.bpm, json);
            BarEvaluationReportActivity.BarEvaluationDataHolder.saveToPrefs(a, a.trainingStage);
            // Saved only on self-study pages, under the stage taken from the intent.
            if (a.selfStudyStage > 0) SelfStudyActivity.saveStageScore(a, a.selfStudyStage, result.totalScore);
        }
        a.btnReport.setVisibility(View.VISIBLE);
        // The server-analysis button is offered only in training stage 2.
        if (a.trainingStage == 2) a.btnStage2.setVisibility(View.VISIBLE);
        refreshDetectState(a);
    }

    // ==================== 拍点精度（每一遍；无参考时显示） ====================

    private static void analyzeBeatPrecision(DetectActivity a, List<OfflineAnalyzer.NoteEvent> notes, boolean show) {
        // The expected grid runs from the first onset to the last at one-beat steps, with 1 ms of
        // slack for float rounding: at 120 bpm (500 ms) with onsets from 1000 to 2600 ms it holds
        // 1000, 1500, 2000 and 2500.
        float beatMs = 60000f / a.bpm;
        ArrayList<Float> expected = new ArrayList<>();
        // With no notes the grid is the single beat 0, which finds no onset, so accuracy is 0.
        float first = notes.isEmpty() ? 0 : notes.get(0).startTimeMs;
        float last = notes.isEmpty() ? 0 : notes.get(notes.size() - 1).startTimeMs;
        for (float t = first; t <= last + 1; t += beatMs) expected.add(t);
        Map<String, Integer> counts = new HashMap<>();
        Map<Float, Float> deviations = new HashMap<>();
        // An onset counts as hitting a beat within a quarter beat: 125 ms at 120 bpm.
        DetectScoreCombiner combiner = new DetectScoreCombiner(notes, beatMs * 0.25f, expected, counts, deviations);
        // One flag array lives across the whole loop, so onsets marked while matching earlier
        // beats stay marked for later ones.
        boolean[] used = new boolean[notes.size()];
        for (Float t : expected) {
            // a hit's deviation in percent of a beat; a beat with no onset near it is an onset of the grid, not a deviation
            Float dev = (Float) combiner.apply(t, used);
            // Deviation is recorded as a percentage of a beat: 50 ms late at 500 ms per beat gives
            // 10; a miss records the grid time and -1.
            a.liveEvaluator.recordBeat(dev == null ? t : t + dev, a.bpm, dev == null ? -1 : Math.abs(dev) * 100 / beatMs);
        }
        // counts is the map given to the combiner; a missing "hit" entry reads as 0.
        int hits = counts.getOrDefault("hit", 0);
        // Share of grid beats with a hit: 3 hits out of 4 beats gives 75.
        int accuracy = expected.isEmpty() ? 0 : Math.round(100f * hits / expected.size());
        // Shown only when there is no reference; with a reference the beats still reach the live
        // evaluator but no percentage is shown.
        if (show) a.mainHandler.post(() -> showRhythmAccuracyResult(a, a.btnStart, 0, accuracy, 2, a.tvRhythm));
    }

    /**
     * 一个预期拍点：找最近且没用过的音头，落在 threshold 以内算命中，偏差记到 tolerances；used 为 null 时不占用
     */
    public static Object lambda$analyzeBeatPrecision$5(List notes, float threshold, List expected, Map counts, Map tolerances,
                                                       Float value, boolean[] flags) {
        // Scans every onset not yet flagged; the strict comparison keeps the earlier onset on a
        // tie.
        int best = -1;
        float bestDiff = Float.MAX_VALUE;
        for (int i = 0; i < notes.size(); i++) {
            if (flags != null && flags[i]) continue;
            float diff = ((OfflineAnalyzer.NoteEvent) notes.get(i)).startTimeMs - value;
            if (Math.abs(diff) < Math.abs(bestDiff)) { bestDiff = diff; best = i; }
        }
        // The window is inclusive: an onset exactly threshold away still counts as a hit.
        String key = best >= 0 && Math.abs(bestDiff) <= threshold ? "hit" : "miss";
        // Increments "hit" or "miss" in counts, starting a missing key at 0.
        counts.put(key, (counts.get(key) == null ? 0 : (Integer) counts.get(key)) + 1);
        if (!"hit".equals(key)) return null;
        // Marking the matched onset stops it from matching a later beat; with null flags nothing
        // is marked.
        if (flags != null) flags[best] = true;
        // Keyed by the grid time; a positive value means the onset came after the beat.
        tolerances.put(value, bestDiff);
        return bestDiff;
    }

    /**
     * Counts the shown percentage up by stepValue every 16 ms and stops exactly at endValue: 0 to
     * 75 in steps of 2 shows 0, 2, …, 74, 75 over about 0.6 s.
     */
    public static void showRhythmAccuracyResult(DetectActivity a, Button button, int startValue, int endValue, int stepValue, TextView textView) {
        textView.setText("拍点准确 " + startValue + "%");
        if (startValue < endValue) {
            a.mainHandler.postDelayed(() -> showRhythmAccuracyResult(a, button, Math.min(endValue, startValue + stepValue), endValue, stepValue, textView), 16);
        }
    }

    // ==================== 服务器分析（第 2 阶段） ====================

    public static void runStage2Analysis(DetectActivity a) {
        UserManager um = UserManager.getInstance(a);
        // The same 100-byte check as after recording decides whether there is a take to upload.
        if (!a.takeFile.exists() || a.takeFile.length() < 100) {
            showRecordingMissingToast(a);
            return;
        }
        // Uploading needs a logged-in user; otherwise the login page opens and nothing is sent.
        if (!um.isLoggedIn()) {
            Toast.makeText(a, "请先登录", Toast.LENGTH_SHORT).show();
            a.startActivity(new Intent(a, LoginActivity.class));
            return;
        }
        // Disabled so the same take is not sent twice; success, error and timeout each re-enable
        // it.
        a.btnStage2.setEnabled(false);
        updateStatusText(a, "录音已交给服务器分析…");
        DetectTask timeout = new DetectTask(a, 1);
        // Timeout after 120 s, removed by success or error; if it fires first, a later reply is
        // still processed.
        a.mainHandler.postDelayed(timeout, 120000);
        DetectActivity.AnalysisResultCallback results = new DetectActivity.AnalysisResultCallback(a);
        // The anonymous callback cancels the timeout, hands the notes to AnalysisResultCallback,
        // then posts a line of text with the note count, the server tempo and the note names.
        ApiService.getInstance(a).uploadRecordingForAnalysis(um.getToken(), a.takeFile.getPath(), new ApiService.ApiArrayCallback() {
            @Override
            public void onSuccess(org.json.JSONArray notes, int serverBpm) {
                a.mainHandler.removeCallbacks(timeout);
                results.onSuccess(notes, serverBpm);
                StringBuilder names = new StringBuilder();
                // Note names joined by spaces; trim removes the trailing space.
                for (int i = 0; i < notes.length(); i++) names.append(notes.optJSONObject(i).optString("noteName")).append(' ');
                a.mainHandler.post(new DetectActivityTextRunnable(0, a, "服务器检出 " + notes.length() + " 个音，♩=" + serverBpm + "\n" + names.toString().trim()));
            }

            @Override
            public void onError(String error) {
                a.mainHandler.removeCallbacks(timeout);
                results.onError(error);
                a.mainHandler.post(new DetectErrorRunnable(a, new Exception(error), 0));
            }
        });
    }

    public static void onStage2AnalysisFinished(DetectActivity a, String text) {
        // Re-enables the button and shows the server text together with a finished status.
        a.btnStage2.setEnabled(true);
        a.tvRealtime.setText(text);
        updateStatusText(a, "服务器分析完成");
        a.mainHandler.postDelayed(new DetectTask(a, 4), 1500);
    }

    public static void navigateToReportAfterStage2(DetectActivity a) {
        // The finishing check keeps a delayed post from opening the report after the page is
        // closing.
        if (!a.isFinishing()) navigateToReportFromStatic(a);
    }

    public static void navigateToReportFromStatic(DetectActivity a) {
        Intent intent = new Intent(a, BarEvaluationReportActivity.class);
        intent.putExtra("fromDetect", true);
        intent.putExtra("practice_mode", a.practiceMode);
        // The plan id is passed on from the incoming intent, default 0.
        intent.putExtra("plan_id", a.getIntent().getIntExtra("plan_id", 0));
        intent.putExtra("song_name", a.songName);
        // The report page gets the same cache file as the upload, together with the beats per
        // measure and bpm used for analysis.
        intent.putExtra("wav_path", a.takeFile.getPath());
        intent.putExtra("beatsPerMeasure", a.beatsPerMeasure);
        intent.putExtra("bpm", a.bpm);
        a.startActivity(intent);
    }

    public static void showStage2AnalysisError(DetectActivity a, Exception e) {
        a.btnStage2.setEnabled(true);
        // The local scores, records and report data are left as they were.
        onStatusUpdate(a, "服务器分析失败：" + e.getMessage() + "（本地结果不受影响）", true);
    }

    public static void showServerTimeoutError(DetectActivity a) {
        a.btnStage2.setEnabled(true);
        onStatusUpdate(a, "服务器分析超时，请稍后再试", true);
    }

    // ==================== 提示与出错 ====================

    public static void showRecordingMissingToast(DetectActivity a) {
        Toast.makeText(a, "还没有录音，请先录一遍", Toast.LENGTH_SHORT).show();
        refreshDetectState(a);
    }

    public static void showNoPitchDetectedError(DetectActivity a) {
        onStatusUpdate(a, "未检测到有效演奏，请确保麦克风正常工作并靠近乐器/人声", true);
        a.tvProgress.setText("");
        refreshDetectState(a);
    }

    public static void showLocalAnalysisException(DetectActivity a, Exception e) {
        handleError(a.tvStatus, e, a.btnStart);
        refreshDetectState(a);
    }

    public static void handleError(TextView view, Exception e, Button button) {
        view.setText("分析出错：" + e.getMessage());
        // The error text is drawn in red and the given button re-enabled.
        view.setTextColor(0xFFE74C3C);
        button.setEnabled(true);
    }

    public static void showErrorMessage(DetectActivity a, String text) {
        onStatusUpdate(a, text, true);
        a.tvProgress.setText("");
        refreshDetectState(a);
    }

    public static void updateStatusText(DetectActivity a, String text) {
        onStatusUpdate(a, text, false);
    }

    public static void onStatusUpdate(DetectActivity a, String text, boolean error) {
        a.tvStatus.setText(text);
        // Errors in red; other status text white in dark theme and dark gray otherwise.
        a.tvStatus.setTextColor(error ? 0xFFE74C3C : ThemeMode.isDark() ? Color.WHITE : Color.DKGRAY);
    }

    public static void onRealtimeSocketMessage(DetectActivity a, String text) {
        a.tvRealtime.setText(text);
    }

    public static void onRealtimeDialogDismissed(DetectActivity a, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Dismisses the dialog and clears the realtime text.
        a.tvRealtime.setText("");
    }

    // ==================== 开关与按钮 ====================

    public static void onStartGateConfirmed(DetectActivity a, FrameLayout gate, LinearLayout panel, View v) {
        // Hides the entry gate and shows the control panel it covered.
        gate.setVisibility(View.GONE);
        panel.setVisibility(View.VISIBLE);
    }

    public static void onFirstFlagButtonClick(boolean[] flags, Button first, Button second, TextView label, View v) {
        // Microphone mode: the chosen button gets full alpha and the other is dimmed to half.
        flags[0] = false;
        first.setAlpha(1f);
        second.setAlpha(0.5f);
        label.setText(" 用手机麦克风");
    }

    public static void onSecondFlagButtonClick(boolean[] flags, Button first, Button second, TextView label, View v) {
        flags[0] = true;
        first.setAlpha(0.5f);
        second.setAlpha(1f);
        label.setText(" 用练伴硬件拾音");
    }

    public static void onCounterButtonClick(DetectActivity a, int[] values, TextView label, Button button, View v) {
        // The plus button adds one and any other view subtracts one, clamped to 0..4: 4 plus stays
        // 4, 0 minus stays 0.
        values[0] = Math.max(0, Math.min(4, values[0] + (v == button ? 1 : -1)));
        label.setText("  预备 " + values[0] + " 小节  ");
    }

    public static void onButtonGroupClick(DetectActivity a, boolean[] flags, int[] indexes, int count, List list, Button[] buttons, View v) {
        for (int i = 0; i < count; i++) {
            if (buttons[i] != v) continue;
            // Only the clicked button's bar is toggled; its 1-based number is added to or removed
            // from the list.
            flags[i] = !flags[i];
            indexes[0] += flags[i] ? 1 : -1;
            if (flags[i]) list.add(i + 1);
            else list.remove(Integer.valueOf(i + 1));
        }
        // Selected bars are shown at full alpha and the others at half.
        for (int i = 0; i < count; i++) buttons[i].setAlpha(flags[i] ? 1f : 0.5f);
    }

    public static void onCancelCountdownClicked(DetectActivity a, View v) {
        // Stopping the scheduler also hides the countdown overlay.
        if (a.scheduler != null) a.scheduler.stop();
        a.scheduler = null;
        a.mainHandler.post(new DetectTask(a, 3));
    }

    public static void onCountdownCancelled(DetectActivity a) {
        // Returns to IDLE so the start button is enabled again.
        a.state[0] = IDLE;
        a.countdownLayout.setVisibility(View.GONE);
        updateStatusText(a, "已取消");
        refreshDetectState(a);
    }

    public static void stopRealtimeAndExit(DetectActivity a, View v) {
        // Stops any beat clock and the recorder before closing the page.
        if (a.scheduler != null) a.scheduler.stop();
        a.recorder.stopRecording();
        a.finish();
    }

    public static void onViewClick(DetectActivity a, View v) {
        // Delegates to stopRealtimeAndExit.
        stopRealtimeAndExit(a, v);
    }

    /**
     * 按 bpm 走拍：先数预备拍（遮罩上显示倒数），数完从拍上开始录；录音中继续报第几小节第几拍。
     */
    public static class FixedBeatScheduler {
        private final DetectActivity activity;
        /**
         * Beat length in whole milliseconds: 80 bpm gives 750, 90 bpm gives 666.
         */
        private final long beatMs;
        private final int countInBeats;
        /**
         * Beats ticked since start, counting the count-in beats.
         */
        private int beat;
        /**
         * Read by every tick, so after stop() the chain ends at its next tick.
         */
        private boolean running;

        FixedBeatScheduler(DetectActivity activity, int countInBeats) {
            this.activity = activity;
            this.countInBeats = countInBeats;
            this.beatMs = 60000L / activity.bpm;
        }

        void start() {
            // Resets the beat count; the overlay appears only when there are count-in beats.
            running = true;
            beat = 0;
            if (countInBeats > 0) activity.countdownLayout.setVisibility(View.VISIBLE);
            activity.mainHandler.post(new FixedBeatRunnable(this, 0));
        }

        void stop() {
            // Ends ticking and hides the countdown overlay.
            running = false;
            hideCountdownLayout(this);
        }

        public static void postRealtimeTick(FixedBeatScheduler s) {
            if (!s.running) return;
            DetectActivity a = s.activity;
            // During the count-in the overlay shows the beats left: with 4 count-in beats it reads
            // 4, 3, 2, 1.
            if (s.beat < s.countInBeats) {
                a.tvCountdown.setText(String.valueOf(s.countInBeats - s.beat));
            } else {
                int b = s.beat - s.countInBeats;
                // At the first beat after a count-in a one-off runnable is posted; with no
                // count-in nothing extra is posted because recording is already running.
                if (b == 0 && s.countInBeats > 0) a.mainHandler.post(new FixedBeatRunnable(s, 1));
                // b counts from 0 at the first recorded beat: b = 5 in 4/4 reads bar 2, beat 2.
                a.tvCountIn.setText("第 " + (b / a.beatsPerMeasure + 1) + " 小节 · 第 " + (b % a.beatsPerMeasure + 1) + " 拍");
            }
            s.beat++;
            // Each tick schedules the next beatMs after the handler ran it, so ticks are not tied
            // to a fixed timeline.
            a.mainHandler.postDelayed(new FixedBeatRunnable(s, 0), s.beatMs);
        }

        public static void startRecordingFromBeat(FixedBeatScheduler s) {
            hideCountdownLayout(s);
            // Recording starts only if the scheduler is still running, so a cancel during the
            // count-in prevents it; startDetectRecording then keeps this scheduler for bar
            // labelling.
            if (s.running) startDetectRecording(s.activity);
        }

        public static void hideCountdownLayout(FixedBeatScheduler s) {
            s.activity.countdownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Receives server analysis results. It turns each note into a NoteEvent and stores the notes and
     * BPM in BarEvaluationDataHolder. Errors are only logged.
     */
    static class AnalysisResultCallback implements ApiService.ApiArrayCallback {
       final DetectActivity activity;

       public AnalysisResultCallback(DetectActivity activity) {
          this.activity = activity;
       }

       @Override
       public void onSuccess(JSONArray notesJson, int serverBpm) {
          try {
             ArrayList<OfflineAnalyzer.NoteEvent> notes = new ArrayList<>();

             for(int index = 0; index < notesJson.length(); ++index) {
                JSONObject noteJson = notesJson.getJSONObject(index);
                // A missing frequency defaults to 440 Hz and a missing startMs to 0.
                float frequency = (float)noteJson.optDouble("frequency", 440.0D);
                float startMs = (float)noteJson.optDouble("startMs", 0.0D);
                // A missing endMs defaults to 500 ms after the start, e.g. startMs 1200 gives 1700.
                float endMs = (float)noteJson.optDouble("endMs", 500.0F + startMs);
                OfflineAnalyzer.NoteEvent event = new OfflineAnalyzer.NoteEvent(frequency, startMs, endMs);
                // When midi or noteName is absent, the value set by the constructor is kept.
                event.midiNote = noteJson.optInt("midi", event.midiNote);
                // Missing confidence becomes 0.8 and a missing group -1; every server note is
                // marked as having no reference.
                event.noteName = noteJson.optString("noteName", event.noteName);
                event.confidence = (float)noteJson.optDouble("confidence", 0.8D);
                event.groupIndex = noteJson.optInt("group", -1);
                event.hasReference = false;
                notes.add(event);
             }

             // An empty result leaves the held notes and BPM from earlier untouched and shows no
             // toast.
             if (!notes.isEmpty()) {
                // Notes are stored only after every entry has parsed, so a failure part-way
                // through stores nothing.
                BarEvaluationReportActivity.BarEvaluationDataHolder.setServerAnalysisNotes(notes);
                BarEvaluationReportActivity.BarEvaluationDataHolder.setServerBpm(serverBpm);
                // The toast is posted to the main handler so it shows on the UI thread, whatever
                // thread delivers this callback.
                DetectActivity.getMainHandler(this.activity).post(() -> toastResult(notes));
             }
          } catch (Exception e) {
             // A parse failure is only logged; the held server notes, the BPM and the page are
             // unchanged.
             Log.e("DetectActivity", "解析服务器结果失败", e);
          }

       }

       @Override
       public void onError(String message) {
          // Only logged here; the user-facing error comes from the upload callback in
          // runStage2Analysis.
          Log.d("DetectActivity", "服务器分析失败(不影响本地结果): " + message);
       }

       /**
        * Shows how many notes the server returned; this runs on the UI thread through the main
        * handler.
        */
       private void toastResult(List notes) {
          // 0 is Toast.LENGTH_SHORT.
          Toast.makeText(this.activity, "服务器分析完成，检出 " + notes.size() + " 个音", 0).show();
       }
    }
}
