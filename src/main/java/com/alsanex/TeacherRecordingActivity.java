/*
 * Runs the teacher's demonstration recording screen. The user picks tempo, key and meter and
 * presses record. Two bars of count-in clicks play on a background metronome thread, and recording
 * into a WAV file starts on the last count-in click while the clicks keep going. Stopping cancels
 * every queued click, stops the recorder and builds a JSON list of evenly spaced beat offsets; the
 * name dialog then uploads the file with meter and tempo. Successful uploads are prepended to a
 * history array in SharedPreferences, whose rows replay the local file or fetch it again from the
 * server. The flags isCountingIn, isRecording and metronomeRunning decide what the record button
 * does and whether queued clicks still sound.
 */
package com.alsanex;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alsanex.audio.AudioRecorder;
import com.alsanex.v2.engine.MeterMath;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教师录音示范页面 — 样板录制/上传功能
 * 
 * 功能：
 * - 2 小节预备拍（播放节拍器声音）
 * - 预备拍结束后自动开始录音
 * - 录音期间节拍器继续播放
 * - 录音完成后弹窗输入曲名，上传到服务器
 */
public class TeacherRecordingActivity extends AppCompatActivity {

    /**
     * Request code for the microphone permission prompt; startCountInAndRecord returns right after
     * asking, so a take only begins on a later press once the permission is held.
     */
    private static final int REQUEST_AUDIO_PERMISSION = 201;
    /**
     * SharedPreferences file whose "records" key holds the JSON array that saveHistory writes and
     * loadHistory reads back.
     */
    private static final String PREFS_HISTORY = "teacher_recording_history";

    // === UI 组件 ===
    private TextView tvBpmDisplay, tvRecordTimer, tvRecordHint, tvRecordStatus, tvUploadStatus, tvCountdown, tvBpmWarning;
    private TextView btnBack;
    private Button btnBpmDown, btnBpmUp, btnRecord, btnUpload, btnReRecord;
    private Spinner spKey, spTimeSig;
    private ProgressBar uploadProgress;
    private LinearLayout layoutHistory;

    // === 状态 ===
    private int bpm = 80;
    /**
     * Holds the text before the first space of the chosen key item, e.g. "Bb大调 (2个b)" becomes
     * "Bb大调"; it is shown in the upload dialog and stored in history.
     */
    private String keySignature = "C";
    /**
     * Beats per bar; the count-in is twice this, and every beat index divisible by it is played
     * with the accent sound.
     */
    private int beatsPerMeasure = 4;
    /**
     * Cleared by resetTimeSigSuppression through a post on the spinner, so the flag is still set
     * while the selection callback from setSelection(5) runs.
     */
    private boolean suppressTimeSigListener = false;  // 重设拍号适配器时屏蔽选择回调
    /**
     * Read only by metroClickMs, through MeterMath.normalizeUnit, to scale the spacing between
     * clicks.
     */
    private int beatUnit = 4;        // 基本音符时值: 2=二分, 4=四分, 8=八分, 16=十六分
    /**
     * True from the record press until doActualRecording runs; while it is set, the record button
     * routes to stopRecording, which cancels the count-in.
     */
    private boolean isCountingIn = false;
    private int countInBeatsLeft = 0;
    /**
     * Set at each count-in start as integer 60000 / bpm, e.g. 80 BPM gives 750 ms; it stays 0
     * until the first take, and metroClickMs then falls back to bpm.
     */
    private long beatDurationMs;       // 每拍毫秒数（基于实际 BPM）

    // === 异步拍处理 ===
    private android.os.Handler countHandler = new android.os.Handler();

    // === 录音 ===

    private AudioRecorder audioRecorder;
    /**
     * A new file is created for every take; resetForReRecord drops the reference, and upload and
     * history read the path from here.
     */
    private File recordingFile;
    private boolean isRecording = false;
    /**
     * Becomes true once a stopped take has a file on disk; it gates the upload and re-record
     * buttons.
     */
    private boolean hasRecording = false;
    /**
     * Wall-clock start of the current take, used by the on-screen timer and by the beat count at
     * stop.
     */
    private long recordingStartTime = 0;
    /**
     * Filled at stop with millisecond offsets from the take start and cleared when a new take
     * begins.
     */
    private String beatTimestampsJson = "";  // 节拍时间戳（JSON）
    private int recordedBpm;
    private int recordedBeatsPerMeasure;

    // === 上传 ===
    private ApiService apiService;
    /**
     * Supplies the login token for uploads and the server base URL for history downloads.
     */
    private UserManager userManager;

    // === 计时器 ===
    private Handler timerHandler = new Handler();
    /**
     * Re-posts itself every 500 ms while recording; stopRecording removes it from timerHandler.
     */
    private Runnable timerRunnable;

    // === 音效（节拍播放）===
    private MediaPlayer tickPlayer;
    /**
     * Played on the first beat of each bar, with tickPlayer for the other beats; initMetronome
     * lets either sound stand in when the other is absent.
     */
    private MediaPlayer accentPlayer;
    /**
     * Checked at the top of each queued click, so a callback that is already running when
     * stopMetronome is called plays nothing.
     */
    private boolean metronomeRunning = false;

    // === 节拍器线程 ===
    private HandlerThread metronomeThread;
    /**
     * Bound to metronomeThread's looper; every click of a take is queued here in advance rather
     * than rescheduled beat by beat.
     */
    private Handler metronomeHandler;

    // === 调号/拍号列表 ===
    private static final String[] KEY_ITEMS = {
        "C大调 (无升降)", "G大调 (1个#)", "D大调 (2个#)", "A大调 (3个#)",
        "E大调 (4个#)", "B大调 (5个#)", "F#大调 (6个#)", "F大调 (1个b)",
        "Bb大调 (2个b)", "Eb大调 (3个b)", "Ab大调 (4个b)", "Db大调 (5个b)",
        "a小调 (无升降)", "e小调 (1个#)", "b小调 (2个#)", "f#小调 (3个#)",
        "d小调 (1个b)", "g小调 (2个b)", "c小调 (3个b)"
    };

    /**
     * Positions 0 to 4 line up with the beats and units arrays in the spinner listener; position 5
     * is the custom entry, whose label showCustomTimeSigDialog rewrites.
     */
    private static final String[] TIME_SIG_ITEMS = {
        "2/4 拍", "3/4 拍", "4/4 拍", "3/8 拍", "6/8 拍", "自定义"
    };

    /**
     * Builds the screen, wires the controls, loads the click sounds and fills the saved history
     * list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_recording);
        ThemeBar.apply(this);
        
        apiService = ApiService.getInstance(this);
        userManager = UserManager.getInstance(this);
        
        // initViews must run first because setupListeners and loadHistory both dereference the
        // views it binds.
        initViews();
        setupListeners();
        initMetronome();
        loadHistory();
    }

    /**
     * Tears down the recorder if a take is in progress, then the metronome thread and all three
     * players; each player is null-checked because its creation may have failed or never happened.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recorder is only stopped mid-take; during a count-in it has not been started yet.
        if (isRecording) {
            try { if (audioRecorder != null) audioRecorder.stopRecording(); } catch (Exception e) {}
            timerHandler.removeCallbacks(timerRunnable);
        }
        stopMetronome();  // stopMetronome 含 thread 清理
        if (tickPlayer != null) try { tickPlayer.release(); } catch (Exception e) {}
        if (accentPlayer != null) try { accentPlayer.release(); } catch (Exception e){}
        if (historyPlayer != null) try { historyPlayer.release(); } catch (Exception e) {}
    }

    // ========================================
    // 初始化
    // ========================================

    private void initMetronome() {
        // 弱拍用 click_weak，强拍用 click；缺一个时互相替代
        int weakResId = getResources().getIdentifier("click_weak", "raw", getPackageName());
        // getIdentifier returns 0 when a raw resource is absent, so each create below is guarded
        // on a non-zero id.
        int strongResId = getResources().getIdentifier("click", "raw", getPackageName());
        try {
            if (weakResId != 0) tickPlayer = MediaPlayer.create(this, weakResId);
            if (strongResId != 0) accentPlayer = MediaPlayer.create(this, strongResId);
            // Fallback pass: if only one click sound exists, both players end up as separate
            // instances of that same sound.
            if (tickPlayer == null && strongResId != 0) tickPlayer = MediaPlayer.create(this, strongResId);
            if (accentPlayer == null && weakResId != 0) accentPlayer = MediaPlayer.create(this, weakResId);
        } catch (Exception e) {
            // 音效加载失败不阻塞按钮功能
        }
    }

    /**
     * Binds every view and fills both spinners; the spinner listeners are attached later in
     * setupListeners.
     */
    private void initViews() {
        tvBpmDisplay = findViewById(R.id.tvBpmDisplay);
        tvRecordTimer = findViewById(R.id.tvRecordTimer);
        tvRecordHint = findViewById(R.id.tvRecordHint);
        tvRecordStatus = findViewById(R.id.tvRecordStatus);
        tvUploadStatus = findViewById(R.id.tvUploadStatus);
        tvCountdown = findViewById(R.id.tvCountdown);
        tvBpmWarning = findViewById(R.id.tvBpmWarning);
        // Hides or shows the tempo warning for the starting bpm of 80, which leaves it hidden.
        updateBpmWarning();
        btnBack = findViewById(R.id.btnBack);
        btnBpmDown = findViewById(R.id.btnBpmDown);
        btnBpmUp = findViewById(R.id.btnBpmUp);
        btnRecord = findViewById(R.id.btnRecord);
        btnUpload = findViewById(R.id.btnUpload);
        btnReRecord = findViewById(R.id.btnReRecord);
        spKey = findViewById(R.id.spKey);
        spTimeSig = findViewById(R.id.spTimeSig);
        uploadProgress = findViewById(R.id.uploadProgress);
        layoutHistory = findViewById(R.id.layoutHistory);
        
        // 设置默认值
        tvBpmDisplay.setText(String.valueOf(bpm));
        
        // 调号 Spinner
        ArrayAdapter<String> keyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, KEY_ITEMS);
        keyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spKey.setAdapter(keyAdapter);
        
        // 拍号 Spinner
        ArrayAdapter<String> timeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, TIME_SIG_ITEMS);
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTimeSig.setAdapter(timeAdapter);
        // Once the spinner lays out, this selection reaches the listener and sets 4 beats with
        // unit 4, the same as the field defaults.
        spTimeSig.setSelection(2); // 默认 4/4
    }

    /**
     * All handlers run on the main thread; the record button toggles between starting a count-in
     * and stopping, depending on the state flags.
     */
    private void setupListeners() {
        btnBack.setOnClickListener(v -> finish());
        
        // BPM 按钮（-5/+5 步进）
        btnBpmDown.setOnClickListener(v -> {
            // Clamped to 30..220 in steps of 5, so from the default 80 the reachable values are
            // 30, 35, … 220.
            bpm = Math.max(30, bpm - 5);
            tvBpmDisplay.setText(String.valueOf(bpm));
            updateBpmWarning();
        });
        btnBpmUp.setOnClickListener(v -> {
            bpm = Math.min(220, bpm + 5);
            tvBpmDisplay.setText(String.valueOf(bpm));
            updateBpmWarning();
        });
        
        // 调号选择
        spKey.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int pos, long id) {
                // The cast relies on simple_spinner_item having a TextView as its root.
                TextView tv = (TextView) view;
                // Splitting on the space keeps only the key name, e.g. "f#小调 (3个#)" gives "f#小调".
                keySignature = tv.getText().toString().split(" ")[0];
            }
            @Override public void onNothingSelected(android.widget.AdapterView<?> parent) {}
        });
        
        // 拍号选择
        spTimeSig.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int pos, long id) {
                if (suppressTimeSigListener) return;  // 自定义拍号重设适配器时不再弹窗

                // Because position 5 stays selected after a custom meter is chosen, picking it
                // again fires no new selection and so does not reopen the dialog.
                if (pos == 5) { // 自定义
                    showCustomTimeSigDialog();
                } else {
                    // Index-aligned with TIME_SIG_ITEMS, e.g. position 4 ("6/8 拍") sets 6 beats
                    // with unit 8.
                    int[] beats = {2, 3, 4, 3, 6};
                    int[] units = {4, 4, 4, 8, 8};
                    beatsPerMeasure = beats[pos];
                    beatUnit = units[pos];
                }
            }
            @Override public void onNothingSelected(android.widget.AdapterView<?> parent) {}
        });
        
        // 录音按钮（开始=预备拍, 停止=结束录音）
        btnRecord.setOnClickListener(v -> {
            // Any press during a count-in also lands in stopRecording, which then cancels the
            // count-in instead of ending a take.
            if (!isRecording && !isCountingIn) {
                startCountInAndRecord();
            } else {
                stopRecording();
            }
        });
        
        // 重录按钮
        btnReRecord.setOnClickListener(v -> resetForReRecord());
        
        // 上传按钮 → 弹窗输入曲名
        btnUpload.setOnClickListener(v -> showNameAndUploadDialog());
    }

    // === 节拍器点击间隔：按拍号分母换算每拍时长 ===
    private long metroClickMs() {
        // 基线：每个四分音符的毫秒数
        long baseMs = (beatDurationMs > 0) ? beatDurationMs : 60000L / Math.max(bpm, 40);
        // 乘以 4/beatUnit 匹配不同拍号分母
        return Math.max(1L, Math.round(baseMs * 4.0 / MeterMath.normalizeUnit(beatUnit)));
    }

    // ========================================
    // 预备拍 + 录音流程
    // ========================================

    private void startCountInAndRecord() {
        // Guards against a second start while a count-in or take is already active.
        if (isCountingIn || isRecording) return;
        
        // 检查录音权限（提前弹，不等预备拍结束）
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // No count-in starts on this press; the user must press record again after granting.
            ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.RECORD_AUDIO},
                REQUEST_AUDIO_PERMISSION);
            return;
        }
        
        try {
            // 计算每拍毫秒数（基于实际 BPM）
            beatDurationMs = 60000 / bpm;
            
            countInBeatsLeft = beatsPerMeasure * 2;  // 2 小节预备拍
            // Set before the clicks are queued so a press during the count-in is treated as a
            // stop.
            isCountingIn = true;
            
            // UI 更新
            btnRecord.setText("⏹");
            // The button already shows the stop glyph during the count-in, so it reads as a cancel
            // control.
            btnRecord.setBackgroundTintList(android.content.res.ColorStateList.valueOf(0xFFFFA000));
            tvRecordHint.setText("⏳ 预备拍: " + (beatsPerMeasure * 2) + "拍...");
            tvRecordTimer.setText("0:00");
            tvCountdown.setVisibility(View.VISIBLE);
            // Tempo, key and meter are locked because every click of the take is scheduled up
            // front from their current values.
            btnBpmDown.setEnabled(false);
            btnBpmUp.setEnabled(false);
            spKey.setEnabled(false);
            spTimeSig.setEnabled(false);
            
            // 启动节拍器（预备拍+录音期间持续播放）
            startCountInMetronome();
            
        } catch (Exception e) {
            isCountingIn = false;
            Toast.makeText(this, "启动失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a fresh HandlerThread for every take; stopMetronome quits it, so start and stop must
     * always be paired.
     */
    private void startCountInMetronome() {
        metronomeRunning = true;
        metronomeThread = new HandlerThread("Metronome");
        metronomeThread.start();
        metronomeHandler = new Handler(metronomeThread.getLooper());
        
        int totalCountInBeats = beatsPerMeasure * 2;
        // The first click falls 500 ms after the press, which also gives the thread time to start.
        long baseTime = System.currentTimeMillis() + 500;  // 500ms 后开始
        
        // 预备拍之后继续排 500 拍，录音期间节拍器不断
        for (int i = 0; i < totalCountInBeats + 500; i++) {
            final int beatIdx = i;
            // Each delay is taken from the shared baseTime rather than chained to the previous
            // click, so scheduling lag does not add up; e.g. at 80 BPM with a beat unit that
            // normalizeUnit keeps at 4, clicks fall every 750 ms and index 3 lands at baseTime +
            // 2250. Math.max clamps the delay to zero when the loop runs late.
            long delay = Math.max(0, i * metroClickMs() + baseTime - System.currentTimeMillis());
            // 4/4 queues 8 count-in clicks plus 500 more; each callback gets its index so
            // onCountInBeat can choose the accent, the countdown text and the start of recording.
            metronomeHandler.postDelayed(() -> onCountInBeat(beatIdx, totalCountInBeats), delay);
        }
    }


    private void startMetronome() {
        metronomeRunning = true;
        metronomeThread = new HandlerThread("Metronome");
        metronomeThread.start();
        metronomeHandler = new Handler(metronomeThread.getLooper());
        long startTime = System.currentTimeMillis();
        
        // 空拍 2 小节（排在起点之前）+ 100 拍
        for (int i = 0; i < beatsPerMeasure * 2 + 100; i++) {
            boolean isFirst = (i % beatsPerMeasure == 0);
            long baseTime = startTime + 1000;
            long delay = Math.max(0, (i - beatsPerMeasure * 2) * metroClickMs() + baseTime - System.currentTimeMillis());
            metronomeHandler.postDelayed(() -> onMetronomeBeat(isFirst), delay);
        }
    }

    /**
     * Can be called repeatedly or before any start, since both fields are null-checked. Clearing
     * the flag first silences a click that is already running, and
     * removeCallbacksAndMessages(null) drops every pending click.
     */
    private void stopMetronome() {
        metronomeRunning = false;
        if (metronomeHandler != null) {
            metronomeHandler.removeCallbacksAndMessages(null);
        }
        if (metronomeThread != null) {
            // quitSafely lets messages that are already due finish; the thread reference is
            // nulled, but metronomeHandler keeps pointing at the quit looper.
            metronomeThread.quitSafely();
            metronomeThread = null;
        }
    }

    /**
     * Both ends a take and cancels a count-in; which branch runs depends on whether a recording
     * file exists.
     */
    private void stopRecording() {
        try {
            stopMetronome();  // stopMetronome 含 removeCallbacks+thread.quitSafely
            
            if (audioRecorder != null) audioRecorder.stopRecording();
            
            boolean wasRecording = isRecording;
            isRecording = false;
            isCountingIn = false;
            
            // After a cancelled count-in with no earlier take, recordingFile is null, so the
            // idle-reset branch below runs.
            if (!hasRecording) hasRecording = (recordingFile != null && recordingFile.exists());
            
            // 停止计时器
            timerHandler.removeCallbacks(timerRunnable);
            
            if (hasRecording && wasRecording) {
                // Measured from recordingStartTime, which doActualRecording set near the final
                // count-in click.
                long recordingDurationMs = System.currentTimeMillis() - recordingStartTime;
                
                // 整拍数 + 1，最后一个不完整的拍也计入
                int beatCount = (int)(recordingDurationMs / beatDurationMs) + 1;
                // Example: at 80 BPM (750 ms per beat) a 10 s take gives 10000 / 750 = 13, plus 1,
                // so 14 offsets: 0, 750, … 9750. Long takes stop at 500 entries.
                if (beatCount > 500) beatCount = 500; // 安全上限
                JSONArray beatsArr = new JSONArray();
                for (int i = 0; i < beatCount; i++) {
                    beatsArr.put(i * beatDurationMs);
                }
                // Stored as a JSON string such as "[0,750,1500]".
                beatTimestampsJson = beatsArr.toString();
                
                // The timer text is left showing the final duration of the take.
                updateRecordUI(false);
                tvCountdown.setVisibility(View.GONE);
                btnReRecord.setVisibility(View.VISIBLE);
                btnUpload.setEnabled(true);
            } else {
                // Restores the idle look after a count-in was cancelled before any audio was
                // written.
                tvCountdown.setVisibility(View.GONE);
                tvRecordHint.setText("点击红色按钮开始");
                btnRecord.setText("🔴");
                btnRecord.setBackgroundTintList(
                    android.content.res.ColorStateList.valueOf(0xFFE84393));
                tvRecordStatus.setText("");
                tvRecordTimer.setText("0:00");
            }
            
            // Runs on both branches, undoing the lock applied when the count-in started.
            btnBpmDown.setEnabled(true);
            btnBpmUp.setEnabled(true);
            spKey.setEnabled(true);
            spTimeSig.setEnabled(true);
            
        } catch (Exception e) {
            Toast.makeText(this, "停止出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 高BPM提醒：BPM 超过 90 时显示，否则隐藏
     */
    private void updateBpmWarning() {
        // The null check lets this run safely before initViews has bound the view.
        if (tvBpmWarning == null) return;
        // The test is strict: 90 hides the warning, and with 5-step changes from 80 the first
        // value that shows it is 95.
        if (bpm > 90) {
            tvBpmWarning.setText("⚠️ 建议 BPM≤90（手机录音环境）\n更快的速度建议使用「练伴盒子」硬件连接");
            tvBpmWarning.setVisibility(View.VISIBLE);
        } else {
            tvBpmWarning.setText("");
            tvBpmWarning.setVisibility(View.GONE);
        }
    }

    /**
     * The false branch restores the red record button and marks the take as waiting for upload;
     * re-enabling the tempo and spinner controls is left to the caller.
     */
    private void updateRecordUI(boolean recording) {
        if (recording) {
            btnRecord.setText("⏹");
            btnRecord.setBackgroundTintList(
                android.content.res.ColorStateList.valueOf(0xFF333333));
            tvRecordHint.setText("🎤 录音中… 点击停止");
            tvRecordStatus.setText("● 录制中");
            tvRecordStatus.setTextColor(0xFFE84393);
            btnBpmDown.setEnabled(false);
            btnBpmUp.setEnabled(false);
            spKey.setEnabled(false);
        } else {
            btnRecord.setText("🔴");
            btnRecord.setBackgroundTintList(
                android.content.res.ColorStateList.valueOf(0xFFE84393));
            tvRecordHint.setText("✅ 录音完成");
            tvRecordStatus.setText("✅ 待上传");
            tvRecordStatus.setTextColor(0xFF6C5CE7);
        }
    }

    /**
     * Reached on the main thread through countHandler when the last count-in click fires, while
     * later clicks keep playing from the metronome thread.
     */
    private void doActualRecording() {
        try {
            // Takes go under the app-specific external files directory; mkdirs is harmless when
            // the folder already exists.
            File recDir = new File(getExternalFilesDir(null), "teacher_recordings");
            recDir.mkdirs();
            // The millisecond timestamp keeps each take in its own file; earlier files stay on
            // disk because history rows point at them.
            recordingFile = new File(recDir, "teacher_" + System.currentTimeMillis() + ".wav");
            
            if (audioRecorder == null) audioRecorder = new AudioRecorder();
            // The flags below change only after startRecording returns without throwing.
            audioRecorder.startRecording(recordingFile);
            
            isCountingIn = false;
            isRecording = true;
            // Cleared so stopRecording works out whether a file exists for this new take.
            hasRecording = false;
            recordingStartTime = System.currentTimeMillis();
            beatTimestampsJson = "";
            recordedBpm = bpm;
            recordedBeatsPerMeasure = beatsPerMeasure;
            
            // UI 切换到录音态
            tvCountdown.setText("🎤 录音中...");
            tvRecordHint.setText("🎤 录音中… 点击停止");
            tvRecordStatus.setText("● 录制中");
            tvRecordStatus.setTextColor(0xFFE84393);
            btnRecord.setBackgroundTintList(
                android.content.res.ColorStateList.valueOf(0xFF333333));
            btnReRecord.setVisibility(View.GONE);
            btnUpload.setEnabled(false);
            
            // 启动计时器
            timerRunnable = () -> {
                long dur = System.currentTimeMillis() - recordingStartTime;
                int min = (int)(dur / 60000);
                // Example: dur 75300 ms gives min 1 and sec 75 % 60 = 15, shown as "1:15".
                int sec = (int)((dur / 1000) % 60);
                tvRecordTimer.setText(String.format("%d:%02d", min, sec));
                // A 500 ms period keeps the shown second at most half a second behind.
                timerHandler.postDelayed(timerRunnable, 500);
            };
            timerHandler.post(timerRunnable);
            
            // 节拍器继续播放（预备拍时已排好后续节拍）
            
        } catch (Exception e) {
            // On failure only isRecording is reverted here, and a toast reports the message.
            isRecording = false;
            Toast.makeText(this, "录音失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // ========================================
    // 重录 / 上传
    // ========================================

    private void resetForReRecord() {
        // Only the reference is dropped; the earlier WAV file remains on disk for any history row
        // that uses it.
        hasRecording = false;
        recordingFile = null;
        btnReRecord.setVisibility(View.GONE);
        btnUpload.setEnabled(false);
        tvRecordTimer.setText("0:00");
        tvRecordHint.setText("点击红色按钮开始");
        tvRecordStatus.setText("");
        tvCountdown.setVisibility(View.GONE);
        tvCountdown.setText("");
        
        // 重置上传按钮和上传状态
        btnUpload.setText("📤 上传示范音频");
        uploadProgress.setVisibility(View.GONE);
        tvUploadStatus.setVisibility(View.GONE);
    }

    /** 录音完成后弹窗：输入曲名 */
    private void showNameAndUploadDialog() {
        EditText etName = new EditText(this);
        etName.setHint("输入曲名");
        etName.setTextColor(0xFFFFFFFF);
        etName.setBackgroundColor(0xFF3D3D3D);
        etName.setPadding(16, 12, 16, 12);
        
        // The message echoes the tempo and key that were locked in for this take.
        new AlertDialog.Builder(this)
                .setTitle("📤 上传示范音频")
                .setMessage("BPM: " + recordedBpm + " | 调号: " + keySignature + "\n标签: 👩\u200d🏫 教师录制")
                .setView(etName)
                .setPositiveButton("上传", (dialog, which) -> {
                    String name = etName.getText().toString().trim();
                    // An empty name only shows a toast; the dialog still closes, because
                    // AlertDialog dismisses on a button click, so the user has to press upload
                    // again.
                    if (name.isEmpty()) {
                        Toast.makeText(this, "请输入曲名", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    uploadRecording(name);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Checks the file, starts a simulated progress bar, then hands the path to ApiService and
     * updates the UI from the callback.
     */
    private void uploadRecording(String name) {
        if (recordingFile == null || !recordingFile.exists()) {
            Toast.makeText(this, "录音文件不存在", Toast.LENGTH_LONG).show();
            return;
        }
        
        // Disabled so a second upload cannot start while this request is pending; onError turns it
        // back on.
        btnUpload.setEnabled(false);
        btnUpload.setText("⏳ 上传中...");
        uploadProgress.setVisibility(View.VISIBLE);
        uploadProgress.setProgress(0);
        tvUploadStatus.setVisibility(View.VISIBLE);
        tvUploadStatus.setText("📤 上传音频到服务器...");
        
        // 模拟进度
        Handler progressHandler = new Handler();
        // Simulated progress: it rises 5 every 200 ms up to 50, about 2 s, then stops re-posting;
        // a real result jumps to 100 or hides the bar.
        progressHandler.postDelayed(new Runnable() {
            int p = 0;
            @Override public void run() {
                p += 5;
                if (p <= 50) { uploadProgress.setProgress(p); progressHandler.postDelayed(this, 200); }
            }
        }, 200);
        
        // Sends the token, name, file path, meter numerator as a string and bpm; the key and the
        // beat offsets are not part of this call.
        apiService.uploadAudio(userManager.getToken(), name, recordingFile.getAbsolutePath(),
            String.valueOf(recordedBeatsPerMeasure), recordedBpm, new ApiService.ApiCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    // Stops the simulated progress so it cannot overwrite the final 100.
                    progressHandler.removeCallbacksAndMessages(null);
                    uploadProgress.setProgress(100);
                    tvUploadStatus.setText("✅ 服务器分析完成");
                    // If the server reply has no "message", the default success text is used.
                    String serverMsg = data.optString("message", "上传成功");
                    
                    // 保存到本地历史
                    String localPath = recordingFile != null ? recordingFile.getAbsolutePath() : "";
                    // Stores the local path so the history row can replay this take; saveHistory
                    // also rebuilds the list.
                    saveHistory(name, recordedBpm, keySignature, localPath);
                    
                    runOnUiThread(() -> {
                        btnUpload.setText("✅ 上传成功");
                        Toast.makeText(TeacherRecordingActivity.this, "✅ " + serverMsg, Toast.LENGTH_LONG).show();
                        // 稍候关闭页面
                        new Handler().postDelayed(TeacherRecordingActivity.this::finish, 1500);
                    });
                }
                
                @Override
                public void onError(String error) {
                    progressHandler.removeCallbacksAndMessages(null);
                    uploadProgress.setVisibility(View.GONE);
                    tvUploadStatus.setText("❌ 失败: " + error);
                    runOnUiThread(() -> {
                        // Turned back on so the user can retry with the same file and name.
                        btnUpload.setEnabled(true);
                        btnUpload.setText("📤 重新上传");
                        Toast.makeText(TeacherRecordingActivity.this, "上传失败: " + error, Toast.LENGTH_LONG).show();
                    });
                }
            });
    }

    // ========================================
    // 录音回放
    // ========================================

    private MediaPlayer historyPlayer;

    /**
     * Releases any previous playback first, so only one history clip plays at a time.
     */
    private void playRecording(String filePath, String title) {
        try {
            if (historyPlayer != null) {
                try { historyPlayer.release(); } catch (Exception e) {}
                historyPlayer = null;
            }
            
            File file = new File(filePath);
            // A missing file triggers a server fetch into the same path, which then calls this
            // method again to play it.
            if (file.exists()) {
                historyPlayer = new MediaPlayer();
                historyPlayer.setDataSource(filePath);
                // prepare is synchronous, so the whole file setup runs on the calling thread
                // before playback starts.
                historyPlayer.prepare();
                historyPlayer.start();
                Toast.makeText(this, "▶ 播放: " + title, Toast.LENGTH_SHORT).show();
                historyPlayer.setOnCompletionListener(mp -> {
                    Toast.makeText(TeacherRecordingActivity.this, "⏹ 播放结束", Toast.LENGTH_SHORT).show();
                });
            } else {
                Toast.makeText(this, "本地文件不存在，尝试从服务器下载...", Toast.LENGTH_LONG).show();
                downloadFromServer(title, filePath);
            }
        } catch (Exception e) {
            Toast.makeText(this, "播放失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /** 从服务器下载录音并缓存后播放 */
    private void downloadFromServer(String title, String savePath) {
        // 先搜索服务器上的曲目
        apiService.searchAudio(title, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The reply must have found set to true and a non-empty items array; only the
                // first item's id is used, and an id of 0 is rejected.
                if (!data.optBoolean("found", false)) {
                    runOnUiThread(() -> Toast.makeText(TeacherRecordingActivity.this,
                        "服务器未找到「" + title + "」的录音", Toast.LENGTH_LONG).show());
                    return;
                }
                try {
                    JSONArray items = data.getJSONArray("items");
                    if (items.length() == 0) {
                        runOnUiThread(() -> Toast.makeText(TeacherRecordingActivity.this,
                            "未找到录音文件", Toast.LENGTH_LONG).show());
                        return;
                    }
                    JSONObject item = items.getJSONObject(0);
                    int audioId = item.optInt("id", 0);
                    if (audioId == 0) {
                        runOnUiThread(() -> Toast.makeText(TeacherRecordingActivity.this,
                            "无效的音频ID", Toast.LENGTH_LONG).show());
                        return;
                    }
                    // 下载音频文件
                    new Thread(() -> {
                        try {
                            String serverUrl = userManager.getServerUrl();
                            String url = serverUrl + "/api/audio/download/" + audioId;
                            // The URL is the server base from UserManager plus the download path
                            // and numeric id; the request is a plain GET.
                            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                            conn.setRequestMethod("GET");
                            conn.setConnectTimeout(10000);
                            conn.connect();
                            
                            java.io.File outFile = new java.io.File(savePath);
                            // Writes to the original history path, so the same row finds the file
                            // locally next time.
                            try (java.io.InputStream is = conn.getInputStream();
                                 java.io.FileOutputStream fos = new java.io.FileOutputStream(outFile)) {
                                byte[] buf = new byte[8192];
                                int len;
                                // read returns -1 at end of stream, which ends the loop; every chunk
                                // read is copied as it arrives.
                                while ((len = is.read(buf)) > 0) {
                                    fos.write(buf, 0, len);
                                }
                            } catch (Exception e) {
                                outFile.delete();
                                throw e;
                            } finally {
                                conn.disconnect();
                            }
                            
                            // Playback has to go back through the main thread; the file now
                            // exists, so playRecording takes its local branch.
                            runOnUiThread(() -> {
                                Toast.makeText(TeacherRecordingActivity.this, "✅ 下载完成，播放中", Toast.LENGTH_SHORT).show();
                                playRecording(savePath, title);
                            });
                        } catch (Exception e) {
                            runOnUiThread(() -> Toast.makeText(TeacherRecordingActivity.this,
                                "下载失败: " + e.getMessage(), Toast.LENGTH_LONG).show());
                        }
                    }).start();
                } catch (Exception e) {
                    runOnUiThread(() -> Toast.makeText(TeacherRecordingActivity.this,
                        "处理失败: " + e.getMessage(), Toast.LENGTH_LONG).show());
                }
            }
            
            @Override
            public void onError(String error) {
                runOnUiThread(() -> Toast.makeText(TeacherRecordingActivity.this,
                    "搜索失败: " + error, Toast.LENGTH_LONG).show());
            }
        });
    }

    // ========================================
    // 上传历史
    // ========================================

    private void loadHistory() {
        // Clears the old rows first because saveHistory calls this again after every successful
        // upload.
        layoutHistory.removeAllViews();
        try {
            String json = getSharedPreferences(PREFS_HISTORY, MODE_PRIVATE)
                    .getString("records", "[]");
            JSONArray records = new JSONArray(json);
            
            // An empty or new preference shows a single placeholder line instead of rows.
            if (records.length() == 0) {
                TextView tv = new TextView(this);
                tv.setText("暂无历史上传记录");
                tv.setTextColor(0xFF555555);
                tv.setTextSize(14);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(0, 16, 0, 16);
                layoutHistory.addView(tv);
                return;
            }
            
            for (int i = 0; i < records.length(); i++) {
                JSONObject rec = records.getJSONObject(i);
                // Missing fields fall back to defaults, so a partial record still renders.
                String recPath = rec.optString("file_path", "");
                String recName = rec.optString("name", "未命名");
                
                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setBackgroundColor(0xFF2D2D2D);
                row.setPadding(12, 8, 12, 8);
                
                LinearLayout rowInfo = new LinearLayout(this);
                rowInfo.setOrientation(LinearLayout.VERTICAL);
                rowInfo.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                
                TextView tvRow = new TextView(this);
                tvRow.setText("🎵 " + recName + "  👩\u200d🏫");
                tvRow.setTextColor(0xFFFFFFFF);
                tvRow.setTextSize(14);
                rowInfo.addView(tvRow);
                
                TextView tvMeta = new TextView(this);
                tvMeta.setText("BPM: " + rec.optInt("bpm", 0) + 
                    " | 调号: " + rec.optString("key", "C") + 
                    " | 教师录制");
                tvMeta.setTextColor(0xFF4A4A5E);
                tvMeta.setTextSize(12);
                rowInfo.addView(tvMeta);
                row.addView(rowInfo);
                
                // The play button appears only when the local file exists, so the server-download
                // path runs only if a file vanishes after the list was built.
                if (!recPath.isEmpty() && new File(recPath).exists()) {
                    Button btnPlay = new Button(this);
                    btnPlay.setText("▶");
                    btnPlay.setTextColor(0xFF6C5CE7);
                    btnPlay.setTextSize(16);
                    btnPlay.setBackgroundTintList(
                        android.content.res.ColorStateList.valueOf(0xFF444444));
                    btnPlay.setPadding(12, 8, 12, 8);
                    btnPlay.setOnClickListener(v -> playRecording(recPath, recName));
                    row.addView(btnPlay);
                }
                
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 4, 0, 4);
                // Records are listed in stored order, which puts the newest first because
                // saveHistory prepends.
                layoutHistory.addView(row, lp);
            }
        } catch (Exception e) {
            // ignore load errors
        }
    }

    /**
     * Reads the stored array, prepends the new record, writes it back with apply, then reloads the
     * list; any JSON error drops the save silently.
     */
    private void saveHistory(String name, int bpm, String key, String localPath) {
        try {
            String prev = getSharedPreferences(PREFS_HISTORY, MODE_PRIVATE)
                    .getString("records", "[]");
            JSONArray records = new JSONArray(prev);
            
            JSONObject rec = new JSONObject();
            rec.put("name", name);
            rec.put("bpm", bpm);
            rec.put("key", key);
            // The timestamp is stored but not shown in the history list.
            rec.put("time", System.currentTimeMillis());
            rec.put("file_path", localPath != null ? localPath : "");  // 保存本地路径用于回放
            
            // prepend，最多保留 20 条
            JSONArray newRecords = new JSONArray();
            newRecords.put(rec);
            // Copies at most 19 older records after the new one, so the list never exceeds 20;
            // with 20 stored, the oldest is dropped.
            for (int i = 0; i < records.length() && i < 19; i++) {
                newRecords.put(records.get(i));
            }
            
            getSharedPreferences(PREFS_HISTORY, MODE_PRIVATE).edit()
                .putString("records", newRecords.toString()).apply();
            loadHistory();
        } catch (Exception e) { /* ignore */ }
    }

    // ========================================
    // 节拍器回调
    // ========================================

    private void onCountInBeat(int beatNum, int totalCountInBeats) {
        // Runs on the metronome thread; the flag check makes clicks that are already queued silent
        // after a stop.
        if (!metronomeRunning) return;
        // beatNum counts from 0 across the count-in and the take, so in 3/4 the indexes 0, 3, 6 …
        // get the accent sound.
        boolean isMeasureStart = (beatNum % beatsPerMeasure == 0);
        playBeatSound(isMeasureStart);

        // 预备拍期间更新倒数提示（切到 UI 线程）
        if (beatNum < totalCountInBeats) {
            // Example in 4/4 with 8 count-in clicks: beatNum 5 gives beat 2 of bar 2 with 3 clicks
            // left.
            int beat = beatNum % beatsPerMeasure + 1;
            int bar = beatNum / beatsPerMeasure + 1;
            int countdown = totalCountInBeats - beatNum;
            // Views can only be changed on the main thread, so the text update is posted through
            // countHandler.
            countHandler.post(() -> showCountInText(bar, beat, countdown));
        }

        // 预备拍最后一拍：开始录音
        if (beatNum == totalCountInBeats - 1) {
            // Recording is started from the final count-in click, one click before index
            // totalCountInBeats, the downbeat of the first recorded bar.
            countHandler.post(() -> doActualRecording());
        }
    }

    /**
     * Writes the bar, beat and remaining count into the countdown line; it always runs on the main
     * thread.
     */
    private void showCountInText(int bar, int beat, int countdown) {
        String msg = "🎵 预备 — 第" + bar + "小节 第" + beat + "拍 (剩余" + countdown + "拍)";
        tvCountdown.setText(msg);
    }

    private void onMetronomeBeat(boolean isMeasureStart) {
        if (!metronomeRunning) return;
        playBeatSound(isMeasureStart);
    }

    // ========================================
    // 拍号对话框
    // ========================================

    private void showCustomTimeSigDialog() {
        // Builds a small "numerator / denominator" input row for the custom meter entry.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(40, 16, 40, 8);
        layout.setGravity(Gravity.CENTER);
        
        EditText etBeats = new EditText(this);
        etBeats.setHint("分子");
        etBeats.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        // Both fields start at 4, so confirming without edits gives 4/4.
        etBeats.setText("4");
        etBeats.setTextColor(0xFFFFFFFF);
        etBeats.setBackgroundColor(0xFF3D3D3D);
        etBeats.setPadding(12, 8, 12, 8);
        etBeats.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(etBeats);
        
        TextView slash = new TextView(this);
        slash.setText(" / ");
        slash.setTextColor(0xFFFFFFFF);
        slash.setTextSize(20);
        slash.setGravity(Gravity.CENTER);
        slash.setPadding(8, 0, 8, 0);
        layout.addView(slash);
        
        EditText etDenom = new EditText(this);
        etDenom.setHint("分母");
        etDenom.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        etDenom.setText("4");
        etDenom.setTextColor(0xFFFFFFFF);
        etDenom.setBackgroundColor(0xFF3D3D3D);
        etDenom.setPadding(12, 8, 12, 8);
        etDenom.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(etDenom);
        
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("自定义拍号")
                .setMessage("输入每小节拍数 / 基本音符时值")
                .setView(layout)
                .setPositiveButton("确定", (dialog, which) -> {
                    try {
                        // Empty or non-numeric input throws and falls to the catch below, which
                        // reverts to 4/4.
                        int beats = Integer.parseInt(etBeats.getText().toString().trim());
                        int denom = Integer.parseInt(etDenom.getText().toString().trim());
                        
                        // Accepts 1 to 16 beats and a denominator of 2, 4, 8 or 16; anything else
                        // is refused and the spinner returns to 4/4.
                        if (beats >= 1 && beats <= 16 && (denom == 2 || denom == 4 || denom == 8 || denom == 16)) {
                            this.beatsPerMeasure = beats;
                            this.beatUnit = denom;
                            
                            ArrayAdapter<String> adapter = (ArrayAdapter<String>) spTimeSig.getAdapter();
                            // The current labels are copied into a new array so that only position
                            // 5 changes, e.g. 7 and 8 give "7/8 拍".
                            String[] newItems = new String[adapter.getCount()];
                            for (int i = 0; i < adapter.getCount(); i++) newItems[i] = adapter.getItem(i);
                            newItems[5] = beats + "/" + denom + " 拍";
                            
                            ArrayAdapter<String> newAdapter = new ArrayAdapter<>(
                                this, android.R.layout.simple_spinner_item, newItems);
                            newAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            suppressTimeSigListener = true;  // 防止 setSelection 的回调再次弹出自定义对话框
                            // Setting a new adapter and then selecting 5 would fire the listener
                            // again; the suppression flag set just above makes it return early.
                            spTimeSig.setAdapter(newAdapter);
                            spTimeSig.setSelection(5);
                            // 延迟重置标志（等当前 listener 回调跑完）
                            spTimeSig.post(() -> resetTimeSigSuppression());
                        } else {
                            Toast.makeText(this, "无效拍号（分母: 2/4/8/16）", Toast.LENGTH_SHORT).show();
                            // Moving the selection to position 2 fires the listener, which resets
                            // the fields to 4 beats with unit 4.
                            spTimeSig.setSelection(2);
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "输入格式错误", Toast.LENGTH_SHORT).show();
                        spTimeSig.setSelection(2);
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> spTimeSig.setSelection(2))
                .show();
    }

    /**
     * Runs from a post on the spinner, so it comes after the selection callback queued by
     * setSelection(5).
     */
    private void resetTimeSigSuppression() {
        suppressTimeSigListener = false;
    }

    // ========================================
    // 音效播放
    // ========================================

    private void playBeatSound(boolean isFirstBeat) {
        try {
            // The accent sound is used only when it loaded; otherwise every beat uses tickPlayer.
            MediaPlayer player = (isFirstBeat && accentPlayer != null) ? accentPlayer : tickPlayer;
            if (player != null) {
                // Each sound has a single player, so seekTo(0) restarts a click that is still
                // playing instead of layering a second one at fast tempos.
                player.seekTo(0);
                player.start();
            }
        } catch (Exception e) {
            // 音效播放失败不崩溃
        }
    }
}
