/*
 * Runs five ear-training drills on one screen that keeps a single round state: drill, targets
 * (plus roots for intervals), step, right, wrong and judged. Choosing a drill fills targets and
 * calls beginRound. Each question is then shown and, where needed, played as sine tones scheduled
 * on the main-thread handler. It is answered by the listening thread posting a stable pitch, by a
 * solfege tap, by the timeout or by a skip. Answers go through showNoteResult, and
 * runPitchPracticeStep advances step until runResult scores and stores the round. The rhythm drill
 * instead records a WAV take, finds onsets on a worker thread and scores the gaps in one pass.
 * stopRound runs whenever the menu is shown, so timers, tones, listening and recording from one
 * drill stop before the next.
 */
package com.alsanex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alsanex.audio.AudioRecorder;
import com.alsanex.audio.AudioRefAnalyzer;
import com.alsanex.audio.YinPitchDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 独立练习：音准、音程、旋律、节奏、视奏五种小练习。每轮出几道题，音高题由麦克风实时听（YIN，
 * 同一个音稳住几帧才算），节奏题录成 WAV 再找起音；对一题记一题，轮末给分。乐器定出题的音域，
 * 谱号定五线谱页显示的谱号。各个小步骤都是下面的静态方法，由那几组 Runnable 和点击转发调用。
 */
public class IndependentPracticeActivity extends AppCompatActivity {

    /**
     * Positions in DRILLS are the drill codes compared throughout: 0 pitch, 1 interval, 2 melody,
     * 3 rhythm, 4 sight reading. The value -1 means the drill menu is showing.
     */
    static final String[] DRILLS = {"🎯 音准", "↕ 音程", "🎵 旋律", "🥁 节奏", "👀 视奏"};
    static final String[] INSTRUMENTS = {"人声", "钢琴", "小提琴", "长笛"};
    /**
     * Inclusive MIDI bounds for each INSTRUMENTS entry, in the same order. For example, the second
     * entry (钢琴) spans MIDI 48 to 84, three octaves.
     */
    static final int[][] RANGES = {{55, 72}, {48, 84}, {55, 88}, {60, 93}};
    static final String[] CLEFS = {"高音谱号", "低音谱号"};
    /**
     * Index 1 of PITCH_MODES shows only the note name and listens at once, with no reference tone.
     * Index 1 of SIGHT_MODES is answered by tapping a solfege button instead of sounding the note.
     */
    static final String[] PITCH_MODES = {"听音模唱", "看音名唱"};
    static final String[] SIGHT_MODES = {"看谱演奏", "看谱认音"};
    static final String[] INTERVALS = {"大二度", "小三度", "大三度", "纯四度", "纯五度", "大六度", "纯八度"};
    /**
     * Semitone counts matching INTERVALS by position. For example, 纯五度 is 7 semitones above the
     * root and 纯八度 is 12.
     */
    static final int[] INTERVAL_STEPS = {2, 3, 4, 5, 7, 9, 12};
    static final String[] RHYTHM_KINDS = {"四分音符", "二分与四分", "附点"};
    /** 每类两条，拍数用空格隔开 */
    static final String[][] RHYTHMS = {{"1 1 1 1", "1 1 1 1 1"}, {"2 1 1", "1 1 2"}, {"1.5 0.5 1 1", "1 1.5 0.5 1"}};
    /**
     * SOLFEGE and MAJOR line up by position. MAJOR holds each degree's semitone offset from the
     * tonic in a major scale, so sol is 7 semitones above do.
     */
    static final String[] SOLFEGE = {"do", "re", "mi", "fa", "sol", "la", "si"};
    private static final int[] MAJOR = {0, 2, 4, 5, 7, 9, 11};
    /**
     * Questions per round for the pitch, interval, melody and sight drills. The rhythm drill
     * scores the gaps of its chosen pattern instead.
     */
    static final int ROUND = 4;
    private static final int RATE = 44100;
    private static final int FRAME = 2048;
    /** 同一个音连续这么多帧（约 0.23 秒）才算唱稳 */
    private static final int STABLE_FRAMES = 5;
    /**
     * Once listening starts for a question, a timeout is scheduled this many milliseconds later.
     * NEXT_DELAY_MS is the pause after a sung verdict before the next question, and TONE_MS is the
     * length of each reference tone.
     */
    private static final long NOTE_TIMEOUT_MS = 8000;
    private static final long NEXT_DELAY_MS = 800;
    private static final long TONE_MS = 600;

    /**
     * Tone scheduling, question steps and the note timeout all run on this main-looper handler.
     * That lets stopRound and onDestroy cancel every pending step with one
     * removeCallbacksAndMessages(null).
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /**
     * drill is -1 on the drill menu, and the back button and several guards rely on that. interval
     * stays -1 until one is picked, and then invokeIntervalSession shows the picker instead of
     * starting. step indexes targets for the current question.
     */
    int drill = -1, instrument, clef, pitchMode, sightMode, interval = -1, rhythmKind, step;
    /**
     * low and high hold the instrument's range before the bass-clef shift applied by lowNote and
     * highNote.
     */
    int low = 55, high = 72, right, wrong;
    /**
     * Empty until a drill builds its first round. Checks such as step < targets.length keep
     * replay, skip and scoring from indexing it before then.
     */
    int[] targets = new int[0];
    int[] roots = new int[0];
    String rhythm = "1 1 1 1";
    /**
     * Not changed anywhere in this class, so one beat is always 1000 ms for the demo timing, the
     * recording length and the rhythm scoring.
     */
    int bpm = 60;
    private TextView titleView, statusView, resultView, progressView;
    private LinearLayout menu, solfegeRow;
    private PitchMeterView meter;
    private WebView staff;
    private FrameLayout staffFrame;
    /** 谱面页还没载好时，节奏由它画 */
    private RhythmStaffView rhythmView;
    /**
     * A one-element array so that runPracticeUiWebLayout can flip the flag through a parameter.
     */
    private final boolean[] staffShown = {true};
    /**
     * These are written on the main thread and read every frame by the listening thread, which
     * also clears awaiting. Clearing listening ends that thread's loop.
     */
    private volatile boolean listening, awaiting;
    /**
     * The last pitch heard, written by the listening thread and read on the main thread by the
     * meter and scoring code. It is -1 until a pitch has been heard.
     */
    private volatile int heardMidi = -1;
    private volatile float heardCents;
    private AudioRecord record;
    /**
     * Non-null only while a rhythm take is recording. runPracticeUiButton uses this to turn the
     * start button into a stop button.
     */
    private AudioRecorder recorder;
    private File take;
    private List<Double> onsets;
    /**
     * pendingStart holds the single action waiting for microphone permission. timeout holds the
     * runnable currently scheduled to end the wait for a note, kept so it can be removed once an
     * answer arrives.
     */
    private Runnable pendingStart, timeout;
    /** 正在放的参考音 */
    private final List<AudioTrack> tones = new ArrayList<>();
    /** 已记过分的那一题 */
    private int judged = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        LinearLayout root = Page.column(this);
        scroll.addView(root);
        LinearLayout bar = new LinearLayout(this);
        Page.button(bar, "返回", new PracticeClickListener(this, 2));
        Page.button(bar, "菜单", new IndependentPracticeClickListener2(this, 3));
        Button inst = Page.button(bar, "乐器", new IndependentPracticeClickListener2(this, 2));
        // The tag lets runInstMenuSelection find this button again through the decor view and
        // update its label.
        inst.setTag("instrument");
        Page.button(bar, "谱号", v -> invokeClefMenu(this));
        root.addView(bar);
        titleView = Page.label(root, "独立练习", 22);
        menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        root.addView(menu);
        statusView = Page.label(root, "", 18);
        meter = new PitchMeterView(this);
        root.addView(meter, new LinearLayout.LayoutParams(-1, (int) (90 * getResources().getDisplayMetrics().density)));
        solfegeRow = new LinearLayout(this);
        // Each solfege button carries its SOLFEGE position, which invokeSolfegeRowClick compares
        // through MAJOR. The row stays hidden until 看谱认音 is chosen.
        for (int i = 0; i < SOLFEGE.length; i++) Page.button(solfegeRow, SOLFEGE[i], new IndependentPracticeClickListener(this, i, 1));
        solfegeRow.setVisibility(View.GONE);
        root.addView(solfegeRow);
        LinearLayout controls = new LinearLayout(this);
        Page.button(controls, "开始", new PracticeClickListener(this, 1));
        Page.button(controls, "再听一遍", new PracticeClickListener(this, 3));
        Page.button(controls, "跳过", new IndependentPracticeClickListener2(this, 0));
        Page.button(controls, "谱面", new IndependentPracticeClickListener2(this, 1));
        root.addView(controls);
        staffFrame = new FrameLayout(this);
        staff = new WebView(this);
        // JavaScript is enabled because the page is driven through evaluateJavascript calls such
        // as setClef, showNotes, highlight, focusNote and showRhythm.
        staff.getSettings().setJavaScriptEnabled(true);
        staff.setWebViewClient(new IndependentPracticeStaffClient());
        staff.loadUrl("file:///android_asset/staff/index.html");
        staffFrame.addView(staff, new FrameLayout.LayoutParams(-1, (int) (160 * getResources().getDisplayMetrics().density)));
        rhythmView = new RhythmStaffView(this);
        rhythmView.setVisibility(View.GONE);
        // The page and the native rhythm view share one 160 dp frame, so the 谱面 toggle hides or
        // shows both together.
        staffFrame.addView(rhythmView, new FrameLayout.LayoutParams(-1, (int) (160 * getResources().getDisplayMetrics().density)));
        root.addView(staffFrame);
        resultView = Page.label(root, "", 18);
        progressView = Page.label(root, "", 14);
        setContentView(scroll);
        // The saved index is written only by runInstMenuSelection, from a position in INSTRUMENTS,
        // so it selects a RANGES row directly. The default 0 is 人声, MIDI 55 to 72.
        instrument = getSharedPreferences("independent_practice", MODE_PRIVATE).getInt("instrument", 0);
        low = RANGES[instrument][0];
        high = RANGES[instrument][1];
        inst.setText("乐器：" + INSTRUMENTS[instrument]);
        invokeShowMainMenu(this);
        ThemeBar.apply(this);
    }

    @Override
    protected void onDestroy() {
        // stopListening only clears the flag. The listening thread notices on its next read, then
        // stops and releases the AudioRecord itself.
        stopListening();
        if (recorder != null) recorder.stopRecording();
        // Removing every pending message stops queued steps and delayed tone releases from
        // touching views after destruction. releaseTones then frees any tone still playing.
        handler.removeCallbacksAndMessages(null);
        releaseTones();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pending action is taken and cleared first, so a grant or denial runs or reports it
        // at most once. A result with nothing pending changes nothing on screen.
        Runnable next = pendingStart;
        pendingStart = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && next != null) next.run();
        else if (next != null) statusView.setText("需要录音权限才能听你的演奏");
    }

    // ---- 菜单 ----

    private void options(String title, String[] items, ItemListener make) {
        // Each menu replaces the previous one in place, and make.at builds one click listener per
        // item index.
        menu.removeAllViews();
        if (title != null) Page.label(menu, title, 16);
        for (int i = 0; i < items.length; i++) Page.button(menu, items[i], make.at(i));
    }

    private interface ItemListener {
        View.OnClickListener at(int index);
    }

    public static void invokeShowMainMenu(IndependentPracticeActivity a) {
        // Stopping first ends any listening, recording, tones and timers left over from the
        // previous drill.
        a.stopRound();
        a.drill = -1;
        a.titleView.setText("独立练习");
        a.statusView.setText("选一种练习");
        // Each drill button is built with its DRILLS index.
        a.options(null, DRILLS, i -> new IndependentPracticeOptionClickListener(a, i, 1));
    }

    public static void runMainMenuItem(IndependentPracticeActivity a, int index, View v) {
        a.drill = index;
        a.rhythmView.setVisibility(View.GONE);
        runMainMenuDone(a);
    }

    public static void runMainMenuText(IndependentPracticeActivity a, String text, View v) {
        // Finds a drill by its label. Text that matches no entry does nothing.
        for (int i = 0; i < DRILLS.length; i++) if (DRILLS[i].equals(text)) runMainMenuItem(a, i, v);
    }

    /** 选好一种练习之后：有子菜单的先出子菜单 */
    public static void runMainMenuDone(IndependentPracticeActivity a) {
        a.titleView.setText(DRILLS[a.drill]);
        a.solfegeRow.setVisibility(View.GONE);
        switch (a.drill) {
            case 0: invokePitchModeMenu(a); break;
            case 1: callIntervalSessionTask(a); break;
            case 2: invokeMelodyPractice(a); break;
            case 3: invokeRhythmMenu(a); break;
            default: runSightPractice(a); break;
        }
    }

    /** 回到练习种类的菜单 */
    public static void runMainMenuClick(IndependentPracticeActivity a, View v) {
        invokeShowMainMenu(a);
    }

    /** 返回：练习中先回菜单，菜单上再离开 */
    public static void invokeMainMenuClick(IndependentPracticeActivity a, View v) {
        if (a.drill >= 0) invokeShowMainMenu(a);
        else a.finish();
    }

    public static void runInstrumentMatchClick(IndependentPracticeActivity a, View v) {
        invokeInstMenu(a);
    }

    public static void invokeInstMenu(IndependentPracticeActivity a) {
        a.options("选乐器（决定出题的音域）", INSTRUMENTS, i -> new RunnableClickListener(1, new PracticeStepRunnable(a, i, 3)));
    }

    /** 音准练习里的乐器表，选完直接开练 */
    public static void invokePitchInstList(IndependentPracticeActivity a) {
        a.options("选乐器", INSTRUMENTS, i -> new RunnableClickListener(2, new PracticeStepRunnable(a, i, 2)));
    }

    public static void runPitchInstList(IndependentPracticeActivity a, int index) {
        runInstMenuSelection(a, index);
        runPitchPracticeStart(a);
    }

    public static void runInstMenuSelection(IndependentPracticeActivity a, int index) {
        a.instrument = index;
        // apply writes the choice in the background, and onCreate reads the same key next time.
        // The open drill's menu is then shown again so its next round uses the new range, or the
        // main menu if no drill is open.
        a.getSharedPreferences("independent_practice", MODE_PRIVATE).edit().putInt("instrument", index).apply();
        selectPitchInstrument(a, RANGES[index][0], RANGES[index][1]);
        View b = a.getWindow().getDecorView().findViewWithTag("instrument");
        if (b instanceof Button) ((Button) b).setText("乐器：" + INSTRUMENTS[index]);
        if (a.drill >= 0) runMainMenuDone(a);
        else invokeShowMainMenu(a);
    }

    public static void selectPitchInstrument(IndependentPracticeActivity a, int low, int high) {
        a.low = low;
        a.high = high;
    }

    public static void invokeClefMenu(IndependentPracticeActivity a) {
        a.options("谱号", CLEFS, i -> v -> onOptionClick(a, CLEFS[i], v));
    }

    /** 谱号菜单里的一项；谱面换谱号，低音谱号出题移低一个八度 */
    public static void onOptionClick(IndependentPracticeActivity a, String option, View v) {
        // Any label other than the bass clef counts as treble. The page switches clef at once,
        // while targets already chosen keep their pitches until the drill's menu produces a new
        // round.
        a.clef = option.equals(CLEFS[1]) ? 1 : 0;
        a.staff.evaluateJavascript("setClef('" + (a.clef == 1 ? "bass" : "treble") + "')", null);
        if (a.drill >= 0) runMainMenuDone(a);
        else invokeShowMainMenu(a);
    }

    public static void callPitchPosMenuTask(IndependentPracticeActivity a) {
        invokeClefMenu(a);
    }

    // ---- 音准 ----

    public static void invokePitchModeMenu(IndependentPracticeActivity a) {
        a.options("音准练习方式", PITCH_MODES, i -> new IndependentPracticeOptionClickListener(a, i, 0));
    }

    public static void runPitchModeMenu(IndependentPracticeActivity a) {
        invokePitchModeMenu(a);
    }

    public static void runPitchModeMenuOpen(IndependentPracticeActivity a) {
        a.drill = 0;
        runMainMenuDone(a);
    }

    public static void callPitchModeMenuTask(IndependentPracticeActivity a) {
        invokePitchModeMenu(a);
    }

    public static void runPitchModeMenuItem(IndependentPracticeActivity a, int index, View v) {
        a.pitchMode = index;
        runPitchPracticeStart(a);
    }

    public static void invokePitchModeClick(IndependentPracticeActivity a, int index, View v) {
        runPitchModeMenuItem(a, index, v);
    }

    /** 新一轮音准：音域里随机 ROUND 个音 */
    public static void runPitchPracticeStart(IndependentPracticeActivity a) {
        a.menu.removeAllViews();
        a.targets = new int[ROUND];
        // Each target is uniform over lowNote to highNote inclusive. For 人声 on the treble clef
        // this is 55 + nextInt(18), giving 55 to 72.
        for (int i = 0; i < ROUND; i++) a.targets[i] = a.lowNote() + a.random.nextInt(a.highNote() - a.lowNote() + 1);
        a.beginRound();
        invokePitchFlow(a, a.meter);
    }

    /** 出当前这道题：显示目标音，听音模唱先放一遍 */
    public static void invokePitchFlow(IndependentPracticeActivity a, PitchMeterView meter) {
        int midi = a.targets[a.step];
        new IndependentPracticeRunnable3(a, midi, 1).run();
        // In 看音名唱 (pitchMode 1) listening starts at once. Otherwise the reference tone plays first
        // and the follow-up step runs after it.
        if (a.drill == 0 && a.pitchMode == 1) invokeStartListeningYin(a, a.step);
        else callReferenceToneTask(a, midi, new PracticeStepRunnable(a, a.step, 4));
    }

    public static void setCurrentNote(IndependentPracticeActivity a, int midi) {
        a.meter.setTarget(name(midi), solfege(midi));
        a.meter.setNoSignal();
        String text;
        switch (a.drill) {
            // An interval of -1 falls back to the first name, so the label never indexes INTERVALS
            // with -1.
            case 1: text = "从 " + name(a.roots[a.step]) + " 往上唱" + INTERVALS[a.interval < 0 ? 0 : a.interval]; break;
            case 2: text = "旋律第 " + (a.step + 1) + " 个音"; break;
            case 4: text = "看谱面，第 " + (a.step + 1) + " 个音"; break;
            default: text = "目标：" + name(midi) + "（" + solfege(midi) + "）"; break;
        }
        a.statusView.setText(text);
        a.resultView.setText("");
        updateRoundProgress(a, a.step);
    }

    /** 先放参考音，放完再接着做 then */
    public static void callReferenceToneTask(IndependentPracticeActivity a, int midi, Runnable then) {
        playNote(a, midi);
        // The follow-up waits TONE_MS + 100 = 700 ms, so it starts after the 600 ms tone has
        // ended.
        a.handler.postDelayed(then, TONE_MS + 100);
    }

    public static void playNote(IndependentPracticeActivity a, int midi) {
        // RATE × TONE_MS / 1000 = 44100 × 600 / 1000 = 26460 samples of mono 16-bit PCM.
        int n = (int) (RATE * TONE_MS / 1000);
        short[] pcm = new short[n];
        // Equal temperament with MIDI 69 at 440 Hz. MIDI 60 gives 440 × 2^(−9/12) ≈ 261.6 Hz.
        double hz = 440 * Math.pow(2, (midi - 69) / 12.0);
        // The amplitude starts at 9000 and fades linearly to zero across the tone, so the tone
        // ends without a sudden cut.
        for (int i = 0; i < n; i++) pcm[i] = (short) (9000 * Math.sin(2 * Math.PI * hz * i / RATE) * (1 - (double) i / n));
        try {
            AudioTrack t = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, n * 2, AudioTrack.MODE_STATIC);
            t.write(pcm, 0, n);
            t.play();
            // The track stays in tones until its release 800 ms later, so stopRound and onDestroy
            // can release it early. Any failure is swallowed: the tone is silent, but steps
            // scheduled by the caller still run.
            a.tones.add(t);
            a.handler.postDelayed(() -> {
                a.tones.remove(t);
                t.release();
            }, TONE_MS + 200);
        } catch (Exception ignored) {
        }
    }

    /** 再听一遍：音高题放目标音（音程放根音），旋律放整条，节奏放示范 */
    public static void runPitchPracticeView(IndependentPracticeActivity a, View v) {
        if (a.drill == 2) callMelodyReferenceTask(0, a, a.meter, a.targets);
        else if (a.drill == 3) invokePlayDemoSync(a);
        else if (a.step < a.targets.length) playNote(a, a.drill == 1 ? a.roots[a.step] : a.targets[a.step]);
    }

    /** 听第 step 题；超时算没唱 */
    public static void invokeStartListeningYin(IndependentPracticeActivity a, int step) {
        // Listening requests are often delayed or posted. A request for an earlier question, or
        // one arriving after the round ended, is dropped here so it cannot listen for the wrong
        // note.
        if (step != a.step || a.step >= a.targets.length) return;
        a.statusView.append("  🎤");
        a.awaiting = true;
        // Any earlier timeout is cancelled before a fresh one is scheduled, so at most one is
        // pending.
        a.handler.removeCallbacks(a.timeout);
        a.timeout = new IndependentPracticeMeterRunnable(a, a.meter, 1);
        a.handler.postDelayed(a.timeout, NOTE_TIMEOUT_MS);
        runRecordingStartGate(a, new IndependentPracticeRunnable(a, 18), null);
    }

    /** 要麦克风的事先过权限这一关 */
    public static void runRecordingStartGate(IndependentPracticeActivity a, Runnable next, View v) {
        if (ContextCompat.checkSelfPermission(a, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            next.run();
        } else {
            // Only one pending action is kept. A second request before the permission result
            // replaces the first.
            a.pendingStart = next;
            ActivityCompat.requestPermissions(a, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    public static void callListeningYinTask(IndependentPracticeActivity a) {
        // Returning early while listening keeps a single thread and AudioRecord across questions.
        // A new question only needs awaiting set again.
        if (a.listening) return;
        // getMinBufferSize is in bytes. FRAME × 2 bytes holds one 2048-sample 16-bit frame, so the
        // buffer is never smaller than that.
        int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        new AudioStartRunnable(a, Math.max(min, FRAME * 2)).run();
    }

    public static boolean startAudio(IndependentPracticeActivity a, int rate, int channel, int bufferSize) {
        try {
            a.record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channel, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A record that fails to initialise is released at once and the field is cleared,
            // leaving listening false.
            if (a.record.getState() != AudioRecord.STATE_INITIALIZED) {
                a.record.release();
                a.record = null;
                a.statusView.setText("⚠️ 麦克风打不开");
                return false;
            }
            a.record.startRecording();
            // listening is set before the thread starts, otherwise the loop would exit on its
            // first check.
            a.listening = true;
            new Thread(new IndependentPracticeRunnable(a, 0), "IndependentPracticeYin").start();
            return true;
        } catch (Exception e) {
            a.statusView.setText("⚠️ 麦克风打不开");
            return false;
        }
    }

    /** 听音线程：每帧 YIN，表上显示偏差；等答案时同一个音稳住 STABLE_FRAMES 帧就交给主线程判 */
    public static void runListeningYin(IndependentPracticeActivity a) {
        // The thread keeps its own reference so it can stop and release this record after the
        // loop, whatever the field holds by then.
        AudioRecord rec = a.record;
        YinPitchDetector yin = new YinPitchDetector(RATE);
        short[] buf = new short[FRAME];
        int last = -1, same = 0;
        while (a.listening) {
            int n = rec.read(buf, 0, FRAME);
            // Short reads, including the negative error codes read returns, are skipped, so only
            // full frames are analysed.
            if (n < FRAME) continue;
            double sum = 0;
            for (short s : buf) sum += (double) s * s;
            // An RMS below 500 counts as silence and is not analysed. For example, a frame of
            // constant ±400 has RMS 400 and is treated as no signal.
            YinPitchDetector.PitchResult r = Math.sqrt(sum / FRAME) < 500 ? null : yin.detectPitch(buf);
            // Silence or a failed detection resets the stability count, so a note must be held
            // without a break. A no-signal meter update is posted.
            if (r == null || !r.detected || r.frequency <= 0) {
                last = -1;
                same = 0;
                a.handler.post(new PitchViewRunnable(a, a.meter, 1));
                continue;
            }
            // Converts to a fractional MIDI number. 445 Hz gives 69 + 12·log2(445/440) ≈ 69.196,
            // so midi is 69 and cents about +19.6; after rounding, cents stay within ±50.
            double m = 69 + 12 * Math.log(r.frequency / 440) / Math.log(2);
            int midi = (int) Math.round(m);
            a.heardCents = (float) ((m - midi) * 100);
            same = midi == last && a.awaiting ? same + 1 : 1; // 只数等答案时稳住的帧：之前就在响的音也要再稳住一阵
            last = midi;
            a.heardMidi = midi;
            a.handler.post(new PitchViewRunnable(a, a.meter, 0));
            // This fires when the count first reaches STABLE_FRAMES. Clearing awaiting here blocks
            // a second trigger, and the result is handed to the main thread through a posted
            // runnable.
            if (same == STABLE_FRAMES && a.awaiting) {
                a.awaiting = false;
                a.handler.post(new IndependentPracticeRunnable(a, 15));
            }
        }
        // stop can throw on a record in the wrong state, and release still runs after it.
        try {
            rec.stop();
        } catch (Exception ignored) {
        }
        rec.release();
    }

    /** 表上显示听到的音和偏差 */
    public static void updateMeter(IndependentPracticeActivity a, PitchMeterView meter) {
        meter.setTarget(name(a.heardMidi), solfege(a.heardMidi));
        new PitchMeterRunnable2(meter, a.heardCents, 0).run();
    }

    public static void refreshMeter(IndependentPracticeActivity a, PitchMeterView meter) {
        meter.setNoSignal();
    }

    public static void applyMeterValue(PitchMeterView meter, float cents) {
        meter.setDeviation(cents);
    }

    public static void updateMeterValue(PitchMeterView meter, float cents) {
        // Clamps to the meter's ±50-cent scale, while applyMeterValue passes the value through
        // unclamped.
        meter.setDeviation(Math.max(-50, Math.min(50, cents)));
    }

    /** 表回到第 index 题的目标音 */
    public static void updateMeterAt(IndependentPracticeActivity a, int index, PitchMeterView meter) {
        if (index < a.targets.length) meter.setTarget(name(a.targets[index]), solfege(a.targets[index]));
        meter.setNoSignal();
    }

    public static void refreshMeterAt(IndependentPracticeActivity a, int index, PitchMeterView meter) {
        updateMeterAt(a, index, meter);
        meter.invalidate();
    }

    /** 唱稳了一个音：和这一题的目标比 */
    public static void invokeOnPitchDetected(IndependentPracticeActivity a) {
        if (a.step >= a.targets.length) return;
        // Cancels this question's pending timeout once a stable note has arrived.
        a.handler.removeCallbacks(a.timeout);
        runPitchDetection(a, a.step, name(a.heardMidi), name(a.targets[a.step]));
        runPitchDetected(a);
    }

    public static void runPitchDetection(IndependentPracticeActivity a, int index, String heard, String target) {
        // In 看谱演奏 sight mode the message leaves out the correct note name.
        a.resultView.setText("听到 " + heard + (a.drill == 4 && a.sightMode == 0 ? "" : "，应为 " + target));
    }

    public static void runPitchDetected(IndependentPracticeActivity a) {
        // Only whole MIDI numbers are compared and cents are ignored. MIDI 60 sung 30 cents flat
        // still rounds to 60 and counts as right, but 61 against 60 is wrong.
        showNoteResult(a, a.heardMidi == a.targets[a.step] ? 1 : 0);
        runPitchDetectedNext(a);
    }

    /** 这一题记对（1）或错（0），谱面上标出来 */
    public static void showNoteResult(IndependentPracticeActivity a, int ok) {
        a.judged = a.step;
        if (ok == 1) a.right++;
        else a.wrong++;
        // The mark is put in front of the heard/target message written just before.
        a.resultView.setText((ok == 1 ? "✓ 对了　" : "✗ 不对　") + a.resultView.getText());
        highlightNote(a, ok == 1 ? a.step : -1 - a.step);
    }

    /** 谱面标第 n 个音：n ≥ 0 标对，n < 0 标第 -1-n 个错 */
    public static void highlightNote(IndependentPracticeActivity a, int n) {
        // A wrong answer on step 2 arrives as −3 and becomes highlight(2,false). A right answer on
        // step 2 becomes highlight(2,true).
        a.staff.evaluateJavascript("highlight(" + (n >= 0 ? n : -1 - n) + "," + (n >= 0) + ")", null);
    }

    public static void runPitchDetectedNext(IndependentPracticeActivity a) {
        // Leaves the verdict on screen for NEXT_DELAY_MS (0.8 s) before the next question.
        a.handler.postDelayed(new IndependentPracticeMeterRunnable(a, a.meter, 4), NEXT_DELAY_MS);
    }

    /** 没在时间内唱稳，算错 */
    public static void invokePitchTimeout(IndependentPracticeActivity a, PitchMeterView meter) {
        // A stable note may already have cleared awaiting, in which case the timeout scores
        // nothing.
        if (!a.awaiting) return;
        a.awaiting = false;
        a.resultView.setText("没听到");
        showNoteResult(a, 0);
        runPitchDetectedNext(a);
    }

    /** 跳过这一题，算错 */
    public static void invokePracticeUiClick(IndependentPracticeActivity a, View v) {
        // Skip does nothing on the menu, in the rhythm drill, after the last question, or when the
        // current question already has a verdict and its delayed advance is pending.
        if (a.drill < 0 || a.drill == 3 || a.step >= a.targets.length || a.judged == a.step) return;
        a.awaiting = false;
        a.handler.removeCallbacks(a.timeout);
        a.resultView.setText("跳过");
        showNoteResult(a, 0);
        // Unlike a sung answer, a skip advances at once, without the NEXT_DELAY_MS pause.
        runPitchPracticeStep(a, a.meter);
    }

    /** 下一题，或者这一轮完了 */
    public static void runPitchPracticeStep(IndependentPracticeActivity a, PitchMeterView meter) {
        if (a.drill < 0) return;
        a.step++;
        // With ROUND 4, the fourth verdict moves step to 4 and ends the round. Before that, each
        // drill goes back into its own per-question routine.
        if (a.step >= a.targets.length) {
            runPitchResult(a);
        } else if (a.drill == 2) {
            onPitchMeterStart(a.step, a.targets.length, a, meter, a.targets);
        } else if (a.drill == 1) {
            new IndependentPracticeMeterRunnable2(a, a.step, a.targets[a.step], meter, 0).run();
        } else if (a.drill == 4) {
            runNextSightNote(a);
        } else {
            invokePitchFlow(a, meter);
        }
    }

    public static void runPitchResult(IndependentPracticeActivity a) {
        a.awaiting = false;
        // Stops the shared listening thread, so the microphone is released at the end of the
        // round.
        a.stopListening();
        runResult(a);
    }

    public static void invokePitchResult(IndependentPracticeActivity a) {
        runPitchResult(a);
    }

    /** 轮末：对几题、错几题、几颗星 */
    public static void runResult(IndependentPracticeActivity a) {
        applyValues(a, a.right, a.wrong, a.right + a.wrong);
    }

    public static void applyValues(IndependentPracticeActivity a, int right, int wrong, int total) {
        // stars = ceil(3 × right / total) in integer maths. 3 of 4 gives (9 + 3) / 4 = 3, 1 of 4
        // gives 6 / 4 = 1, and 0 gives 3 / 4 = 0. The two substrings turn that into filled and
        // empty stars.
        int stars = total == 0 ? 0 : (right * 3 + total - 1) / total;
        a.statusView.setText("本轮完成：对 " + right + "，错 " + wrong + "　" + "★★★".substring(0, stars) + "☆☆☆".substring(stars));
        // The stored score below truncates, so 3 of 4 is 75. Drills 0, 1, 2 and 4 all overwrite
        // pitch_last, so only the most recent of them is kept.
        a.progressView.setText("");
        // The evaluation report reads the latest round of the rhythm drill and of the pitch drills
        if (a.drill >= 0) a.getSharedPreferences("indie_scores", MODE_PRIVATE).edit()
                .putString(a.drill == 3 ? "rhythm_last" : "pitch_last", DRILLS[a.drill] + " " + (total == 0 ? 0 : right * 100 / total) + "分").apply();
    }

    public static void updateRoundProgress(IndependentPracticeActivity a, int step) {
        // Shows a 1-based question number: step 1 of 4 reads 第 2/4 题.
        a.progressView.setText("第 " + (step + 1) + "/" + a.targets.length + " 题　对 " + a.right + " 错 " + a.wrong);
    }

    public static void updateLabel(IndependentPracticeActivity a, TextView label) {
        label.setText(a.drill < 0 ? "独立练习" : DRILLS[a.drill]);
    }

    public static void runLabelsTask(IndependentPracticeActivity a, TextView[] labels, Runnable then) {
        for (TextView t : labels) updateLabel(a, t);
        then.run();
    }

    /** 开始（或停止）这一种练习的一轮 */
    public static void runPracticeUiButton(IndependentPracticeActivity a, View v) {
        // The same button stops a round while listening or recording, and otherwise starts the
        // chosen drill. With no drill chosen it does nothing.
        if (a.listening || a.recorder != null) {
            a.stopRound();
            a.statusView.setText("已停止");
        } else if (a.drill >= 0) {
            invokePracticeUI(a);
        }
    }

    public static void invokePracticeUI(IndependentPracticeActivity a) {
        switch (a.drill) {
            case 0: runPitchPracticeStart(a); break;
            case 1: invokeIntervalSession(a, a.interval, a.meter); break;
            case 2: invokeMelodySession(a); break;
            case 3: invokeRhythmPractice(a); break;
            default: runSightPractice(a); break;
        }
    }

    public static void runPracticeUiStart(IndependentPracticeActivity a) {
        invokePracticeUI(a);
    }

    /** 谱面显示或收起 */
    public static void runPracticeUiSwitch(IndependentPracticeActivity a, View v) {
        runPracticeUiWebLayout(a, a.staffShown, a.staff, a.staffFrame);
    }

    public static void runPracticeUiWebLayout(IndependentPracticeActivity a, boolean[] shown, WebView web, FrameLayout frame) {
        // Showing the frame again re-sends the clef and notes to the page through showStaff.
        shown[0] = !shown[0];
        frame.setVisibility(shown[0] ? View.VISIBLE : View.GONE);
        if (shown[0]) a.showStaff();
    }

    // ---- 音程 ----

    public static void callIntervalSessionTask(IndependentPracticeActivity a) {
        a.options("选音程", INTERVALS, i -> v -> invokeIntervalPractice(a, INTERVALS, i, INTERVAL_STEPS));
    }

    public static void invokeIntervalPractice(IndependentPracticeActivity a, String[] names, int index, int[] steps) {
        a.interval = index;
        a.titleView.setText(DRILLS[1] + " · " + names[index]);
        invokeIntervalSession(a, index, a.meter);
    }

    /** 一轮音程：根音随机，目标是根音往上 steps 个半音 */
    public static void invokeIntervalSession(IndependentPracticeActivity a, int index, PitchMeterView meter) {
        if (index < 0) {
            callIntervalSessionTask(a);
            return;
        }
        a.menu.removeAllViews();
        a.roots = new int[ROUND];
        a.targets = new int[ROUND];
        for (int i = 0; i < ROUND; i++) {
            // Roots run from lowNote to highNote minus the step, so the target stays in range. For
            // 人声 on treble with 纯八度 this is nextInt(72 − 12 − 55 + 1) = nextInt(6): roots 55 to
            // 60, targets 67 to 72. Math.max(1, …) keeps nextInt legal when the interval is wider
            // than the range, and every root is then lowNote.
            a.roots[i] = a.lowNote() + a.random.nextInt(Math.max(1, a.highNote() - INTERVAL_STEPS[index] - a.lowNote() + 1));
            a.targets[i] = a.roots[i] + INTERVAL_STEPS[index];
        }
        a.beginRound();
        // Question 0 is started here, and runPitchPracticeStep starts the later ones the same way.
        new IndependentPracticeMeterRunnable2(a, 0, a.targets[0], meter, 0).run();
    }

    public static void runIntervalPractice(IndependentPracticeActivity a) {
        invokeIntervalSession(a, a.interval, a.meter);
    }

    /** 第 noteIndex 题：先放根音，再听高音 */
    public static void onIntervalDetectionFlow(IndependentPracticeActivity a, int noteIndex, int targetNote, PitchMeterView meter, int attempt) {
        new IndependentPracticeMeterRunnable(a, meter, 3).run();
        callReferenceToneTask(a, a.roots[noteIndex], new IndependentPracticeMeterRunnable2(a, noteIndex, meter, targetNote, attempt));
    }

    public static void onIntervalDetectionStep(IndependentPracticeActivity a, int noteIndex, int targetNote, PitchMeterView meter, int attempt) {
        new IndependentPracticeTaskRunnable(a, noteIndex, meter, targetNote, attempt, 0).run();
    }

    public static void runIntervalFlowStep(IndependentPracticeActivity a, int noteIndex, int targetNote, PitchMeterView meter, int attempt) {
        new IndependentPracticeMeterRunnable(a, meter, 0).run();
        invokeStartListeningYin(a, noteIndex);
    }

    /** 显示根音 */
    public static void invokeIntervalNoteFirst(IndependentPracticeActivity a, PitchMeterView meter) {
        new IndependentPracticeRunnable3(a, a.targets[a.step], 1).run();
        meter.setTarget(name(a.roots[a.step]), solfege(a.roots[a.step]));
        // The staff shows only the root for this question, not the note to be sung.
        a.staff.evaluateJavascript("showNotes('" + name(a.roots[a.step]) + "')", null);
    }

    /** 根音放完，表换成要唱的高音 */
    public static void invokeIntervalNoteUpdate(IndependentPracticeActivity a, PitchMeterView meter) {
        new PitchTaskRunnable(a, meter, a.step).run();
    }

    public static void callIntervalNoteTask50(IndependentPracticeActivity a) {
        invokeIntervalNoteFirst(a, a.meter);
    }

    public static void callIntervalNoteTask51(IndependentPracticeActivity a) {
        invokeIntervalNoteUpdate(a, a.meter);
    }

    public static void callPitchDetectionResultTask(IndependentPracticeActivity a, int index, String heard, int target, int attempt) {
        runPitchDetection(a, index, heard, name(target));
    }

    // ---- 旋律 ----

    public static void invokeMelodyPractice(IndependentPracticeActivity a) {
        a.menu.removeAllViews();
        a.statusView.setText("听一条 " + ROUND + " 个音的旋律，再照着唱（奏）出来；点“开始”");
    }

    public static void invokeMelodySession(IndependentPracticeActivity a) {
        onRandomizeMelody(a, ROUND);
        a.beginRound();
        a.showStaff();
        runMelodySession(0, a, a.meter, a.targets);
    }

    /** C 大调里从主音附近走 count 个音，每步不超过三度 */
    public static void onRandomizeMelody(IndependentPracticeActivity a, int count) {
        // base is the first C (a multiple of 12) at or above lowNote. For lowNote 55, (60 − 55)
        // mod 12 = 5 gives 60; for 48 it gives 48. The double modulo keeps the result non-negative
        // when lowNote is above 60.
        int base = a.lowNote() + ((60 - a.lowNote()) % 12 + 12) % 12;
        // If an octave above that C would pass highNote, the melody is built on lowNote itself,
        // which need not be a C.
        if (base + 12 > a.highNote()) base = a.lowNote();
        int degree = 0;
        a.targets = new int[count];
        for (int i = 0; i < count; i++) {
            // Each later note moves −2 to +2 scale degrees, clamped to 0..7, where 7 is the
            // octave. Degrees 0, 2, 1, 3 from base 60 give 60, 64, 62, 65.
            if (i > 0) degree = Math.max(0, Math.min(7, degree + a.random.nextInt(5) - 2));
            a.targets[i] = base + (degree == 7 ? 12 : MAJOR[degree]);
        }
    }

    /** 先把整条放一遍，放完从第 index 个音开始听 */
    public static void runMelodySession(int index, IndependentPracticeActivity a, PitchMeterView meter, int[] notes) {
        // The melody plays in full from index first, and listening then begins at that same index.
        runPlayMelodyNote(a, notes, index, () -> onPitchMeterStart(index, notes.length, a, meter, notes));
    }

    public static void callMelodyReferenceTask(int index, IndependentPracticeActivity a, PitchMeterView meter, int[] notes) {
        runPlayMelodyNote(a, notes, index, () -> {});
    }

    public static void invokeMelodyPracticeStep(IndependentPracticeActivity a, int index) {
        callMelodyReferenceTask(index, a, a.meter, a.targets);
    }

    /** 放第 index 个音，接着放下一个；放完了做 then */
    public static void runPlayMelodyNote(IndependentPracticeActivity a, int[] notes, int index, Runnable then) {
        if (index >= notes.length) {
            // Reached TONE_MS + 100 ms after the last tone started, so then runs once the melody
            // has finished.
            a.handler.post(then);
            return;
        }
        playNote(a, notes[index]);
        // Tones start 700 ms apart and each lasts 600 ms, so a 4-note melody takes about 2.8 s
        // before then runs.
        a.handler.postDelayed(() -> runPlayMelodyNote(a, notes, index + 1, then), TONE_MS + 100);
    }

    /** 听旋律的第 index 个音 */
    public static void onPitchMeterStart(int index, int count, IndependentPracticeActivity a, PitchMeterView meter, int[] notes) {
        new IndependentPracticeRunnable3(a, notes[index], 1).run();
        runMelodyDetectionStep(index, count, a, meter, notes);
    }

    public static void runMelodyDetectionStep(int index, int count, IndependentPracticeActivity a, PitchMeterView meter, int[] notes) {
        new PitchTaskRunnable(a, index, meter).run();
        invokeStartListeningYin(a, index);
    }

    public static void invokeMelodyDetection(int index, int count, IndependentPracticeActivity a, PitchMeterView meter, int[] notes) {
        runMelodyDetectionStep(index, count, a, meter, notes);
    }

    public static void onMelodyDetectionStep(int index, int count, IndependentPracticeActivity a, PitchMeterView meter, int[] notes) {
        onPitchMeterStart(index, count, a, meter, notes);
    }

    public static void onMelodyDetectionInvoked(int index, int count, IndependentPracticeActivity a, PitchMeterView meter, int[] notes) {
        new PracticeDispatchTask(index, count, 1, a, meter, notes).run();
    }

    /** 从 start 起每 step 个音听一个，到 end 为止 */
    public static void runMelodyDetectionTick(int start, int end, int step, IndependentPracticeActivity a, PitchMeterView meter, int[] notes) {
        // Once start reaches end, the melody round is closed and scored.
        if (start < end) onPitchMeterStart(start, end, a, meter, notes);
        else runMelodyResultDone(a);
    }

    public static void invokeMelodyDetectionStep(IndependentPracticeActivity a, int index) {
        onPitchMeterStart(index, a.targets.length, a, a.meter, a.targets);
    }

    public static void runMelodyResultDone(IndependentPracticeActivity a) {
        runPitchResult(a);
    }

    public static void callMelodyResultTask(IndependentPracticeActivity a) {
        runMelodyResultDone(a);
    }

    // ---- 视奏 ----

    public static void runSightPractice(IndependentPracticeActivity a) {
        a.options("视奏方式", SIGHT_MODES, i -> new IndependentPracticeClickListener(a, i, 2));
    }

    /** 0 看谱演奏（听你奏），1 看谱认音（点唱名） */
    public static void invokeSightModeClick(IndependentPracticeActivity a, int index, View v) {
        a.sightMode = index;
        a.menu.removeAllViews();
        onRandomizeMelody(a, ROUND);
        a.beginRound();
        a.showStaff();
        // The solfege buttons appear only in 看谱认音, where a tap is the answer.
        a.solfegeRow.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        runNextSightNote(a);
    }

    public static void runNextSightNote(IndependentPracticeActivity a) {
        new IndependentPracticeRunnable3(a, a.targets[a.step], 1).run();
        // Moves the page's focus to the current note. In 看谱认音 nothing listens, and the round waits
        // for a solfege tap.
        a.staff.evaluateJavascript("focusNote(" + a.step + ")", null);
        if (a.sightMode == 0) invokeStartListeningYin(a, a.step);
    }

    /** 看谱认音：点的唱名和这个音的音级比 */
    public static void invokeSolfegeRowClick(IndependentPracticeActivity a, int index, View v) {
        if (a.drill != 4 || a.sightMode != 1 || a.step >= a.targets.length) return;
        // Pitch class in 0..11. The tap is right when its MAJOR offset equals it: target 64 has
        // class 4, which matches mi. The answer advances at once, with no delay.
        int pc = ((a.targets[a.step] % 12) + 12) % 12;
        a.resultView.setText("点了 " + SOLFEGE[index] + "，这个音是 " + solfege(a.targets[a.step]));
        showNoteResult(a, MAJOR[index] == pc ? 1 : 0);
        runPitchPracticeStep(a, a.meter);
    }

    public static void invokeSightPracticeDone(IndependentPracticeActivity a) {
        a.solfegeRow.setVisibility(View.GONE);
        runPitchResult(a);
    }

    // ---- 节奏：录一段 WAV，找起音，比每两下之间的拍数 ----

    public static void invokeRhythmMenu(IndependentPracticeActivity a) {
        a.options("节奏类型", RHYTHM_KINDS, i -> new RunnableClickListener(2, () -> invokeRhythmMenuSelect(a, RHYTHM_KINDS, i, RHYTHMS[i])));
    }

    public static void invokeRhythmMenu2(IndependentPracticeActivity a) {
        invokeRhythmMenu(a);
    }

    public static void invokeRhythmMenuSelect(IndependentPracticeActivity a, String[] kinds, int index, String[] patterns) {
        a.rhythmKind = index;
        a.titleView.setText(DRILLS[3] + " · " + kinds[index]);
        runRhythmSubMenu(a);
    }

    public static void runRhythmSubMenu(IndependentPracticeActivity a) {
        invokeExerciseList(a);
    }

    public static void invokeRhythmSubMenu(IndependentPracticeActivity a) {
        invokeRhythmMenu(a);
    }

    public static void invokeShowExerciseList(IndependentPracticeActivity a, View v) {
        invokeExerciseList(a);
    }

    public static void invokeExerciseList(IndependentPracticeActivity a) {
        String[] items = new String[RHYTHMS[a.rhythmKind].length];
        // One item per pattern of the chosen kind, for example 第 1 条：2 1 1 拍.
        for (int i = 0; i < items.length; i++) items[i] = "第 " + (i + 1) + " 条：" + RHYTHMS[a.rhythmKind][i] + " 拍";
        a.options("选一条", items, i -> new IndependentPracticeOptionClickListener(a, i, 2));
    }

    public static void runExerciseListItem(IndependentPracticeActivity a, int index, View v) {
        a.rhythm = RHYTHMS[a.rhythmKind][index];
        a.menu.removeAllViews();
        runPushRhythmToWeb(a, a.rhythm);
        a.statusView.setText("♩=" + a.bpm + "，照谱面奏出 " + a.rhythm + " 拍；点“开始”录");
    }

    public static void runPushRhythmToWeb(IndependentPracticeActivity a, String pattern) {
        a.staff.evaluateJavascript("showRhythm('" + pattern + "')", null);
        // the same rhythm for the native view, a note of d beats each
        org.json.JSONArray notes = new org.json.JSONArray();
        try {
            // Each entry becomes {"d": beats}, so "1.5 0.5 1 1" becomes
            // [{"d":1.5},{"d":0.5},{"d":1},{"d":1}]. A JSON error leaves the entries added so far.
            for (String beats : pattern.split(" ")) notes.put(new org.json.JSONObject().put("d", Double.parseDouble(beats)));
        } catch (org.json.JSONException ignored) {
        }
        a.rhythmView.setNotes(notes);
        // The page-ready check is posted, so it runs after this method returns and after the
        // showRhythm script has been submitted.
        a.handler.post(() -> IndependentPracticeStaffClient.runPageReadyCheck(a.staff, a.rhythmView));
    }

    /** 示范：按节奏放一遍 */
    public static void invokePlayDemoSync(IndependentPracticeActivity a) {
        double t = 0;
        for (String beats : a.rhythm.split(" ")) {
            // One runnable is scheduled per note at its start time, beats × 60000 / bpm ms from
            // now. "2 1 1" at 60 bpm schedules them at 0, 2000 and 3000 ms.
            a.handler.postDelayed(new IndependentPracticeRunnable3(a, 72, 5), (long) (t * 60000 / a.bpm));
            t += Double.parseDouble(beats);
        }
    }

    public static void callDemoSyncTask(IndependentPracticeActivity a) {
        invokePlayDemoSync(a);
    }

    public static void invokeRhythmPractice(IndependentPracticeActivity a) {
        // Only the counters are reset here. This path does not call beginRound, so step and judged
        // are left as they were.
        a.right = 0;
        a.wrong = 0;
        runRecordingStartGate(a, new IndependentPracticeRunnable(a, 10), null);
    }

    /** 开录：长度是整条的拍数再加两拍 */
    public static void invokeRhythmFlow(IndependentPracticeActivity a) {
        // The take goes to app-specific external storage, or to internal storage when that is
        // unavailable. The timestamp gives each take its own file name.
        File dir = a.getExternalFilesDir(null);
        if (dir == null) dir = a.getFilesDir();
        a.take = new File(dir, "rhythm_" + System.currentTimeMillis() + ".wav");
        a.recorder = new AudioRecorder();
        double beats = 2;
        for (String b : a.rhythm.split(" ")) beats += Double.parseDouble(b);
        // need turns the pattern plus two spare beats into a sample count. "1 1 1 1" at 60 bpm is
        // 6 beats, 6 s, 264600 samples.
        final long need = (long) (beats * 60 / a.bpm * RATE);
        final long[] got = {0};
        a.recorder.setOnAudioDataListener((data, length) -> {
            got[0] += length;
            // Only the callback whose running total first crosses need posts to the main thread.
            // Later callbacks fail got − length < need, so the post happens once.
            if (got[0] >= need && got[0] - length < need) a.handler.post(new IndependentPracticeRunnable(a, 8));
        });
        // A failed start clears recorder, so the start button starts a round again instead of
        // acting as stop.
        if (!a.recorder.startRecording(a.take)) {
            a.recorder = null;
            invokeRhythmError(a);
            return;
        }
        invokeRecordingStatus(a);
    }

    public static void runRhythmFlow(IndependentPracticeActivity a) {
        invokeRhythmFlow(a);
    }

    public static void invokeRecordingStatus(IndependentPracticeActivity a) {
        a.statusView.setText("🎙 录音中：奏 " + a.rhythm + " 拍");
    }

    public static void runRecordAndAnalyzeFinish(IndependentPracticeActivity a) {
        // recorder is null after a stop or a failed start, so a late call is ignored.
        if (a.recorder == null) return;
        a.recorder.stopRecording();
        a.recorder = null;
        a.statusView.setText("⏳ 分析中");
        // Analysing the file's pitch runs off the main thread. onsets is set before the follow-up
        // step is posted, so it is ready when that step runs.
        new Thread(() -> {
            List<AudioRefAnalyzer.PitchPoint> contour = AudioRefAnalyzer.analyzePitchContour(a.take.getPath());
            a.onsets = onsets(contour);
            a.handler.post(new IndependentPracticeTaskRunnable2(a, 10));
        }).start();
    }

    /** 有声帧断开 100 毫秒以上再响，算一下 */
    static List<Double> onsets(List<AudioRefAnalyzer.PitchPoint> contour) {
        List<Double> out = new ArrayList<>();
        // A null contour yields null, which runRecordAndAnalyzeDone treats as a failed take.
        if (contour == null) return null;
        double last = -1e9;
        for (AudioRefAnalyzer.PitchPoint p : contour) {
            // A point more than 100 ms after the previous one starts a new onset, and the first
            // point always does. Times 0, 20, 40, 500, 520 give onsets at 0 and 500.
            if (p.timeMs - last > 100) out.add(p.timeMs);
            last = p.timeMs;
        }
        return out;
    }

    /** 每两下之间的时长和谱上的拍数比，差在四分之一以内算对 */
    public static void runRecordAndAnalyzeDone(IndependentPracticeActivity a) {
        String[] beats = a.rhythm.split(" ");
        // Fewer than two onsets give no gap to compare.
        if (a.onsets == null || a.onsets.size() < 2) {
            invokeRhythmError(a);
            return;
        }
        double beatMs = 60000.0 / a.bpm;
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i + 1 < beats.length; i++) {
            double want = Double.parseDouble(beats[i]) * beatMs;
            // Only the gaps after each note but the last are checked, since the last note has no
            // following onset. At 60 bpm a one-beat gap must fall between 750 and 1250 ms, and a
            // missing onset counts as wrong.
            boolean ok = i + 1 < a.onsets.size() && Math.abs(a.onsets.get(i + 1) - a.onsets.get(i) - want) <= want / 4;
            if (ok) a.right++;
            else a.wrong++;
            marks.append(ok ? "✓" : "✗");
            highlightNote(a, ok ? i : -1 - i);
        }
        // More onsets than notes costs one wrong, however many extra onsets there are.
        if (a.onsets.size() > beats.length) {
            a.wrong++;
            marks.append("✗多");
        }
        a.resultView.setText("节奏 " + marks);
        runResult(a);
    }

    public static void invokeRhythmError(IndependentPracticeActivity a) {
        a.statusView.setText("没听清节奏，再来一次");
    }

    // ---- 转发 ----

    public static void invokeButtonAction(View v, Runnable action) {
        // These forwarders ignore the clicked view; the action was fixed when the listener was
        // built.
        action.run();
    }

    public static void dispatchClick(View v, Runnable action) {
        action.run();
    }

    public static void callCompactCardTask(View v, Runnable action) {
        action.run();
    }

    public static void runCardClick(View v, Runnable action) {
        action.run();
    }

    public static void runScheduledStep(IndependentPracticeActivity a) {
        runPitchPracticeStep(a, a.meter);
    }

    public static void runQueuedStep(IndependentPracticeActivity a) {
        invokePracticeUI(a);
    }

    // ---- 内部 ----

    private void beginRound() {
        // Setting judged to −1 lets question 0 be skipped. step, right and wrong restart at zero,
        // and the staff is refilled from targets.
        judged = -1;
        step = 0;
        right = 0;
        wrong = 0;
        showStaff();
    }

    private void showStaff() {
        StringBuilder s = new StringBuilder();
        // Melody and sight drills show real note names. The other drills send one "?" per note, so
        // the staff keeps the note count without revealing the pitches.
        for (int m : targets) s.append(s.length() > 0 ? "," : "").append(drill == 4 || drill == 2 ? name(m) : "?");
        staff.evaluateJavascript("setClef('" + (clef == 1 ? "bass" : "treble") + "');showNotes('" + s + "')", null);
    }

    private int lowNote() {
        // The bass clef moves the range down an octave, with a floor of MIDI 36. Piano 48..84
        // becomes 36..72, and 人声 55..72 becomes 43..60.
        return clef == 1 ? Math.max(36, low - 12) : low;
    }

    private int highNote() {
        // The high bound stays at least an octave above lowNote. A range of 55..60 on bass would
        // give 43..55 rather than 43..48.
        return clef == 1 ? Math.max(lowNote() + 12, high - 12) : high;
    }

    private void stopRound() {
        awaiting = false;
        // Clears every pending handler step, including the note timeout and delayed tone releases.
        // releaseTones then frees the tracks those releases would have handled.
        handler.removeCallbacksAndMessages(null);
        releaseTones();
        stopListening();
        if (recorder != null) {
            recorder.stopRecording();
            recorder = null;
        }
    }

    private void stopListening() {
        listening = false;
    }

    private void releaseTones() {
        for (AudioTrack t : tones) t.release();
        tones.clear();
    }

    static String name(int midi) {
        return YinPitchDetector.midiNoteToName(midi);
    }

    static String solfege(int midi) {
        int pc = ((midi % 12) + 12) % 12;
        // Takes the highest scale degree at or below the pitch class and adds # when the class
        // falls between degrees. Class 6 gives fa#, 10 gives la#, and 7 gives sol.
        for (int i = MAJOR.length - 1; i >= 0; i--) if (MAJOR[i] <= pc) return SOLFEGE[i] + (MAJOR[i] == pc ? "" : "#");
        return "";
    }
}
