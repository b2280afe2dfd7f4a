/*
 * Runs a practice session in which microphone buffers from AudioRecorder are passed on its data
 * callback to YinPitchDetector. Only the first confident buffer of each newly heard note is posted
 * to the main thread. There, the note at currentMeasureIndex in the ScoreView list is recorded
 * into MeasureEvaluator against an expected time of measureStartTime plus 500 ms per note index,
 * the index advances, and the running scores are refreshed from the evaluator's latest result.
 * Play and pause shift measureStartTime by the paused time and drive a one-second timer. Stop
 * builds a report, shows its averages, then replaces the evaluator and resets the index.
 */
package com.alsanex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alsanex.audio.AudioRecorder;
import com.alsanex.audio.YinPitchDetector;
import com.alsanex.evaluation.MeasureEvaluator;
import com.alsanex.music.ScoreLibrary;
import com.alsanex.music.ScoreParser;
import com.alsanex.music.ScoreView;

import java.io.File;
import java.util.List;
import java.util.Objects;

/**
 * Practice screen. It records microphone audio and runs pitch detection on each buffer. Every
 * newly heard confident note advances the score by one note. Running scores are shown during play and a
 * report is shown on stop.
 */
public class PracticeActivity extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the
     * RECORD_AUDIO request made in this class.
     */
    private static final int REQUEST_AUDIO_PERMISSION = 100;

    private TextView tvSongTitle, tvSongMeta, tvProgress, tvCurrentTime;
    private TextView tvPitchScore, tvRhythmScore, tvTotalScore, tvDetectedNote;
    private Button btnPlayPause, btnStop, btnBack;
    private ScoreView scoreView;

    /**
     * Chooses the start or pause branch in togglePlay and keeps the timer runnable rescheduling
     * itself; it is false while paused or stopped.
     */
    private boolean isPlaying = false;
    /**
     * Elapsed played seconds counted by the timer; it is kept across a pause and zeroed only by
     * stopPractice.
     */
    private int currentTime = 0;
    /**
     * Integer scores on screen: during play they come from the evaluator's latest result, after
     * stop from the report, and then they are reset to zero.
     */
    private int pitchScore = 0;
    private int rhythmScore = 0;
    private int totalScore = 0;

    // Audio recording
    private AudioRecorder audioRecorder;
    private YinPitchDetector pitchDetector;
    private Handler mainHandler;
    /**
     * Number of note onsets handled since the last stop, including onsets heard after the score's
     * last note.
     */
    private int noteCount = 0;

    // Score comparison
    private MeasureEvaluator measureEvaluator;
    /**
     * Index of the next expected note in the score's note list, not a measure number; it also sets
     * the expected time offset as index times 500 ms.
     */
    private int currentMeasureIndex = 0;
    /**
     * Wall-clock time taken as the start of note 0; each resume shifts it forward by the pause
     * length so expected times skip paused spans.
     */
    private long measureStartTime;
    /**
     * Time the current pause began, or 0 when not paused; a nonzero value tells togglePlay to
     * shift measureStartTime instead of resetting it.
     */
    private long pauseStartTime = 0;
    /**
     * Note name from the previous buffer, or null when that buffer was silent or unclear; the next
     * buffer compares against it to find onsets.
     */
    private String lastDetectedNote = null;

    /**
     * Main-looper handler and self-reposting runnable that advance currentTime once per second
     * while playing.
     */
    private Handler timerHandler;
    private Runnable timerRunnable;

    // 所选曲谱
    private String selectedScoreId = null;
    /**
     * Default title used when the launching intent carries none.
     */
    private String selectedScoreTitle = "小星星";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取传入的曲谱信息
        selectedScoreId = getIntent().getStringExtra("score_id");
        // A missing title extra falls back to the default, while a missing score id stays null,
        // which makes initViews load the built-in score.
        selectedScoreTitle = getIntent().getStringExtra("score_title");
        if (selectedScoreTitle == null) selectedScoreTitle = "小星星";

        setContentView(R.layout.activity_practice);

        // Lets the audio callback move its view and evaluator work onto the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        audioRecorder = new AudioRecorder();
        // The detector is built with the recorder's sample rate so the frequencies it reports
        // match the captured audio.
        pitchDetector = new YinPitchDetector(audioRecorder.getSampleRate());

        // initViews must run before setupClickListeners, whose listeners use the buttons it finds.
        initViews();
        setupClickListeners();
        initTimer();
        setupAudioRecorder();
    }

    /**
     * Asks for RECORD_AUDIO only when it is not yet granted; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkAudioPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_AUDIO_PERMISSION);
        }
    }

    private void initViews() {
        tvSongTitle = findViewById(R.id.tvSongTitle);
        tvSongMeta = findViewById(R.id.tvSongMeta);
        tvProgress = findViewById(R.id.tvProgress);
        tvCurrentTime = findViewById(R.id.tvCurrentTime);
        tvPitchScore = findViewById(R.id.tvPitchScore);
        tvRhythmScore = findViewById(R.id.tvRhythmScore);
        tvTotalScore = findViewById(R.id.tvTotalScore);
        tvDetectedNote = null;
        btnPlayPause = findViewById(R.id.btnPlayPause);
        btnStop = findViewById(R.id.btnStop);
        btnBack = findViewById(R.id.btnBack);
        scoreView = findViewById(R.id.scoreView);

        // 尝试加载曲谱
        if (scoreView != null) {
            List<ScoreView.Note> notes = null;

            // 如果有选中的曲谱ID，尝试从内置曲谱加载
            if (selectedScoreId != null) {
                // Resolves the id to an asset path; an id unknown both to the library and to the
                // switch gives null, which leaves notes null.
                String musicXmlPath = getMusicXmlFileForScore(selectedScoreId);
                if (musicXmlPath != null) {
                    // A parse that yields null or an empty list is handled like a missing file and
                    // falls through to the built-in score.
                    notes = ScoreParser.loadFromMusicXml(this, musicXmlPath);
                }
            }

            // 如果没有找到，使用默认小星星曲谱
            if (notes == null || notes.isEmpty()) {
                // With this fallback a note list is always set whenever scoreView exists, for
                // example for a null id or an unmapped id.
                notes = ScoreParser.getBuiltinScore("twinkle");
            }

            scoreView.setNotes(notes);
            scoreView.setBeatsPerMeasure(4);  // 4/4拍
        }

        // 初始化测量评测器
        measureEvaluator = new MeasureEvaluator();
        // Expected note times in the audio listener are offsets from measureStartTime, set again when play starts.
        measureEvaluator.startMeasure(0);
        measureStartTime = System.currentTimeMillis();

        tvSongTitle.setText("《" + selectedScoreTitle + "》");
        // These header texts are fixed and do not come from the loaded score.
        tvSongMeta.setText("难度：⭐⭐⭐  BPM：120");
        tvProgress.setText("0/120小节");
        tvCurrentTime.setText("0:00");
        tvPitchScore.setText("音准: --");
        tvRhythmScore.setText("节奏: --");
        tvTotalScore.setText("总分: --");
    }

    private void setupClickListeners() {
        // Stopping first ends recording and shows the report before the activity closes.
        btnBack.setOnClickListener(v -> {
            stopPractice();
            finish();
        });

        btnPlayPause.setOnClickListener(v -> togglePlay());

        btnStop.setOnClickListener(v -> stopPractice());
    }

    private void initTimer() {
        timerHandler = new Handler(Looper.getMainLooper());
        // togglePlay posts this without delay, so the first tick counts one second at once; pause
        // removes the pending post and resume posts it again.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                if (isPlaying) {
                    currentTime++;
                    updateTimerDisplay();
                    timerHandler.postDelayed(this, 1000);
                }
            }
        };
    }

    private void setupAudioRecorder() {
        audioRecorder.setOnAudioDataListener(new AudioRecorder.OnAudioDataListener() {
            @Override
            public void onAudioData(short[] data, int length) {
                // Run pitch detection
                YinPitchDetector.PitchResult result = pitchDetector.detectPitch(data);

                // Only the first buffer of a newly heard note with confidence above 0.1 reaches the
                // UI. Silent or unclear buffers and repeats of a held note are dropped here.
                boolean heard = result.detected && result.confidence > 0.1;
                String heardNote = heard ? result.getNoteName() : null;
                // For example, buffers heard as A4, A4, silence, A4 give onsets on the first and
                // fourth only, because silence resets lastDetectedNote to null.
                boolean onset = heard && !Objects.equals(heardNote, lastDetectedNote);
                lastDetectedNote = heardNote;
                if (onset) {
                    // Update UI on main thread
                    mainHandler.post(() -> {
                        String note = result.getNoteName();
                        if (tvDetectedNote != null) {
                            tvDetectedNote.setText("检测到: " + note);
                        }

                        // 1. 高亮当前音符
                        if (scoreView != null && scoreView.getNotes() != null && currentMeasureIndex < scoreView.getNotes().size()) {
                            ScoreView.Note expectedNote = scoreView.getNotes().get(currentMeasureIndex);

                            // 2. 记录音符检测结果到评测器
                            int noteIndex = currentMeasureIndex;
                            // For example, the note at index 2 with a measureStartTime of 10000 is
                            // expected at 11000 ms, and the current time is passed as the detected
                            // time.
                            long expectedStartTime = measureStartTime + (noteIndex * 500); // 每个音符按500ms计
                            measureEvaluator.recordNoteDetection(
                                    expectedNote,
                                    result.frequency,
                                    expectedStartTime,
                                    System.currentTimeMillis(),
                                    50.0,
                                    ""
                            );

                            // 3. 移动到下一个音符
                            currentMeasureIndex++;
                            // Moves the score view's current-note marker to the next expected
                            // note.
                            scoreView.setCurrentNote(currentMeasureIndex);
                        }

                        // 4. 更新分数
                        noteCount++;
                        // updateScores writes an integer pitch label first; the block below
                        // rewrites it from the same latest result with %.0f, so 87.6 shows as 88
                        // instead of 87.
                        updateScores();

                        // 5. 更新音准分数显示
                        if (measureEvaluator != null && !measureEvaluator.getAllResults().isEmpty()) {
                            MeasureEvaluator.MeasureResult lastResult = measureEvaluator.getAllResults().get(measureEvaluator.getAllResults().size() - 1);
                            tvPitchScore.setText(String.format("音准: %.0f", lastResult.pitchScore));
                        }
                    });
                }
            }
        });
    }

    private void togglePlay() {
        if (!isPlaying) {
            // 检查录音权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_AUDIO_PERMISSION);
                return;
            }

            // 启动录音
            File outputDir = new File(getExternalFilesDir(null), "temp_recordings");
            if (!outputDir.exists()) outputDir.mkdirs();
            File audioFile = new File(outputDir, "practice_temp.wav");

            if (audioRecorder.startRecording(audioFile)) {
                isPlaying = true;
                // On resume the start time moves forward by the pause length. For example, start
                // 10000, pause at 14000 and resume at 20000 give 16000; a fresh start with
                // pauseStartTime 0 uses the current time.
                measureStartTime = pauseStartTime > 0
                        ? measureStartTime + System.currentTimeMillis() - pauseStartTime
                        : System.currentTimeMillis();
                pauseStartTime = 0;
                btnPlayPause.setText("⏸ 暂停");
                timerHandler.post(timerRunnable);
                Toast.makeText(this, "开始练习 - 请演奏", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "无法启动录音", Toast.LENGTH_SHORT).show();
            }
        } else {
            isPlaying = false;
            // Records when the pause began so the next resume can shift measureStartTime.
            pauseStartTime = System.currentTimeMillis();
            audioRecorder.stopRecording();
            btnPlayPause.setText("▶ 继续");
            timerHandler.removeCallbacks(timerRunnable);
            Toast.makeText(this, "已暂停", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPractice() {
        // Captured before currentTime is zeroed so the report gets the played seconds.
        int elapsedSeconds = currentTime;
        isPlaying = false;
        audioRecorder.stopRecording();
        timerHandler.removeCallbacks(timerRunnable);
        currentTime = 0;
        pauseStartTime = 0;
        btnPlayPause.setText("▶ 开始");
        updateTimerDisplay();

        // 生成练习报告
        measureEvaluator.finishMeasure();
        MeasureEvaluator.PracticeReport report = measureEvaluator.generateReport();
        // The report's practice time is the timer's whole seconds, not a wall-clock difference.
        report.practiceTime = elapsedSeconds;

        // 显示练习报告
        showPracticeReport(report);

        // Reset scores
        noteCount = 0;
        pitchScore = 0;
        rhythmScore = 0;
        totalScore = 0;
        updateScoreDisplay();

        // 重置评测器
        measureEvaluator = new MeasureEvaluator();
        // A new evaluator and index 0 make the next session start from the first note;
        // measureStartTime resets at the next start because pauseStartTime is now 0.
        currentMeasureIndex = 0;

        // The summary text comes from the report built above, before the evaluator was replaced.
        Toast.makeText(this, "练习结束 - " + report.getSummary(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending tick and stops the recorder in case the activity ends mid-session.
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        audioRecorder.stopRecording();
    }

    /**
     * Formats seconds as m:ss; for example, 125 gives 2:05.
     */
    private void updateTimerDisplay() {
        int minutes = currentTime / 60;
        int seconds = currentTime % 60;
        tvCurrentTime.setText(String.format("%d:%02d", minutes, seconds));
    }

    /**
     * Takes both scores from the evaluator's last result; with no result yet, pitch falls back to
     * 0 and rhythm to 70, for a total of 35.
     */
    private void updateScores() {
        // 基于检测到的音符进行评分
        if (noteCount > 0) {
            // 从最新的测量结果获取分数
            pitchScore = measureEvaluator != null && !measureEvaluator.getAllResults().isEmpty()
                    ? (int) measureEvaluator.getAllResults().get(measureEvaluator.getAllResults().size() - 1).pitchScore
                    : 0;
            rhythmScore = measureEvaluator != null && !measureEvaluator.getAllResults().isEmpty()
                    ? (int) measureEvaluator.getAllResults().get(measureEvaluator.getAllResults().size() - 1).rhythmScore
                    : 70;
            // Integer average that truncates; for example, 87 and 70 give 78.
            totalScore = (pitchScore + rhythmScore) / 2;
            updateScoreDisplay();
        } else {
            // 未开始时显示提示
            tvPitchScore.setText("音准: 检测中...");
            tvRhythmScore.setText("节奏: 检测中...");
            tvTotalScore.setText("总分: 检测中...");
        }
    }

    private void updateScoreDisplay() {
        tvPitchScore.setText("音准: " + pitchScore);
        tvRhythmScore.setText("节奏: " + rhythmScore);
        tvTotalScore.setText("总分: " + totalScore);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_AUDIO_PERMISSION) {
            // An empty result array counts as a denial; a grant starts play only if it is not
            // already playing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "音频权限已授权", Toast.LENGTH_SHORT).show();
                if (!isPlaying) {
                    togglePlay();
                }
            } else {
                Toast.makeText(this, "需要音频权限才能练习", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showPracticeReport(MeasureEvaluator.PracticeReport report) {
        // 更新UI显示报告
        totalScore = (int) report.totalScore;
        pitchScore = (int) report.avgPitchScore;
        rhythmScore = (int) report.avgRhythmScore;
        updateScoreDisplay();
    }

    /**
     * 根据曲谱ID获取对应的MusicXML文件路径
     */
    private String getMusicXmlFileForScore(String scoreId) {
        // 首先尝试从ScoreLibrary中查找
        ScoreLibrary library = new ScoreLibrary();
        // Library entries win over the switch below; the first matching score that has a non-null
        // path is returned.
        for (ScoreLibrary.Instrument instrument : library.getInstruments()) {
            List<ScoreLibrary.ScoreInfo> scores = library.getScoresByInstrument(instrument);
            for (ScoreLibrary.ScoreInfo score : scores) {
                if (score.id.equals(scoreId) && score.filePath != null) {
                    return score.filePath;
                }
            }
        }

        // 降级映射（fallback）
        switch (scoreId) {
            // Reached only when no library entry matched with a path; an id missing here returns
            // null, and initViews then uses the built-in score.
            case "p1": // 小星星
                return "scores/twinkle_twinkle.musicxml";
            case "p2": // 致爱丽丝
                return "scores/fur_elise.musicxml";
            case "p3": // 土耳其进行曲
                return "scores/turkish_march.musicxml";
            case "p4": // 月光奏鸣曲
                return "scores/moonlight.musicxml";
            case "p5": // 幻想即兴曲
                return "scores/fantaisie.musicxml";
            case "v1": // 小提琴小星星
                return "scores/violin_twinkle.musicxml";
            case "v2": // 卡农
                return "scores/canon.musicxml";
            case "g1": // 浪漫曲
                return "scores/romance.musicxml";
            case "vo1": // 欢乐颂
                return "scores/ode_to_joy.musicxml";
            case "vo2": // 友谊地久天长
                return "scores/farewell.musicxml";
            default:
                return null;
        }
    }
}
