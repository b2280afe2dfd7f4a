/*
 * Records mono 16-bit microphone audio at 22050 Hz into a temporary PCM file in the cache
 * directory, then analyzes it offline into note names shown as a score row and per-note cards. The
 * record button toggles startRecording and stopRecording. startRecording spawns a thread that
 * copies AudioRecord buffers into the file while the volatile isRecording flag is set.
 * stopRecording clears the flag, stops the recorder and joins that thread so the file is closed,
 * then runs analyzeRecording on another thread. Analysis turns the bytes into floats, gets
 * per-frame pitches from YinPitchDetector, groups them with segmentNotes and posts displayResults
 * back through mainHandler; onPause and onDestroy release the microphone without analyzing.
 */
package com.alsanex;

import android.Manifest;
import androidx.core.content.ContextCompat;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alsanex.audio.YinPitchDetector;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 哼唱转谱模块
 * 录制用户哼唱的旋律，使用 YIN 算法离线做音高检测，生成简谱
 * 输出: C4 G4 G4 A4 G4 E4 G4 D4 B3 G4
 */
public class SingScoreActivity extends AppCompatActivity {
    private static final String TAG = "SingScore";
    private static final int SAMPLE_RATE = 22050;
    private static final int MAX_DURATION_SEC = 15; // 最大录制15秒

    /**
     * Indexed by midi % 12; MIDI numbers that are multiples of 12 are C, so C sits at index 0.
     */
    private static final String[] NOTE_NAMES = {
            "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"
    };

    private TextView btnBack;
    private TextView tvStatus;
    private TextView btnRecord;
    private TextView tvTimer;
    private TextView tvMicIcon;
    private LinearLayout layoutResults;
    private ScrollView scrollResults;

    /**
     * Volatile because the main thread writes it to stop the loop in the recording thread, which
     * reads it on every pass.
     */
    private volatile boolean isRecording = false;
    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * Set when recording starts; the recording thread subtracts it from the current time for both
     * the timer display and the 15-second limit.
     */
    private long startTimeMs;
    /**
     * Every UI change made from the recording or analysis threads goes through this handler so it
     * runs on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // 录制的 PCM 临时文件
    private File outputFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sing_score);

        btnBack = findViewById(R.id.btnBack);
        tvStatus = findViewById(R.id.tvStatus);
        btnRecord = findViewById(R.id.btnRecord);
        tvTimer = findViewById(R.id.tvTimer);
        tvMicIcon = findViewById(R.id.tvMicIcon);
        layoutResults = findViewById(R.id.layoutResults);
        scrollResults = findViewById(R.id.scrollResults);

        btnBack.setOnClickListener(v -> finish());
        btnRecord.setOnClickListener(v -> {
            if (isRecording) {
                stopRecording();
            } else {
                startRecording();
            }
        });
    }

    // ======================== 录制逻辑 ========================

    private void startRecording() {
        // Only checks the permission; if it is missing the user just gets a toast and recording
        // does not start.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "需要录音权限", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查设备是否支持当前采样率，失败时跳过创建，显示友好提示
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            Toast.makeText(this, "录音初始化失败（设备不支持该采样率）", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize * 2
            );
        } catch (Throwable e) {
            Log.e("SingScoreActivity", "AudioRecord 构造失败", e);
            Toast.makeText(this, "无法开始录音（麦克风可能被占用）", Toast.LENGTH_SHORT).show();
            audioRecord = null;
            return;
        }

        // The constructor can return an object that failed to initialize without throwing, so the
        // state is checked and the instance released before giving up.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Toast.makeText(this, "录音初始化失败", Toast.LENGTH_SHORT).show();
            try { audioRecord.release(); } catch (Exception ex) { /* ignore */ }
            audioRecord = null;
            return;
        }

        try {
            outputFile = File.createTempFile("sing_", ".pcm", getCacheDir());
        } catch (Exception e) {
            Toast.makeText(this, "文件创建失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // 先启动录音（确认 AudioRecord 可用），再更新 UI
        audioRecord.startRecording();
        isRecording = true;
        startTimeMs = System.currentTimeMillis();
        btnRecord.setText("⏹");
        tvStatus.setText("唱吧！🎤");
        tvTimer.setVisibility(View.VISIBLE);
        tvMicIcon.setText("🎤");
        scrollResults.setVisibility(View.GONE);
        layoutResults.removeAllViews();

        // 录制线程
        byte[] buffer = new byte[4096];
        // The thread reads through this local copy because stopRecording and releaseMicQuietly set
        // the field to null.
        final AudioRecord recorder = audioRecord;
        recordThread = new Thread(() -> {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(outputFile);
                while (isRecording) {
                    // Blocks until data arrives; audioRecord.stop() in stopRecording ends the wait
                    // so the loop can see the cleared flag.
                    int read = recorder.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        fos.write(buffer, 0, read);
                    }

                    long elapsed = System.currentTimeMillis() - startTimeMs;
                    // Posted after every read; a 4096-byte buffer holds 2048 samples, about 93 ms
                    // at 22050 Hz, so the timer updates roughly ten times a second.
                    mainHandler.post(() -> {
                        int sec = (int) (elapsed / 1000);
                        tvTimer.setText(String.format(Locale.CHINA, "%d\"", sec));
                    });

                    // The limit is 15000 ms and is checked only after each read, so the file can
                    // run slightly past 15 seconds.
                    if (elapsed > MAX_DURATION_SEC * 1000) {
                        // 超过最大时长，自动停止
                        mainHandler.post(this::stopRecording);
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "录音出错", e);
            } finally {
                if (fos != null) {
                    try { fos.close(); } catch (Exception e) { /* ignore */ }
                }
            }
        });
        recordThread.start();
    }

    private void stopRecording() {
        // Cleared first so the recording loop stops on its next check.
        isRecording = false;
        if (audioRecord != null) {
            try {
                audioRecord.stop();
                // Joining before release and before analysis makes sure the thread has finished
                // writing and closed the file that analyzeRecording will read.
                joinRecordThread();
                audioRecord.release();
            } catch (Exception e) { /* ignore */ }
            audioRecord = null;
        }

        btnRecord.setText("▶");
        tvStatus.setText("正在分析...");
        tvTimer.setText("");

        // Analysis runs off the main thread; on completion it posts its result, so the status
        // stays at the analyzing text until then.
        if (outputFile != null && outputFile.exists()) {
            // 后台分析
            new Thread(this::analyzeRecording).start();
        }
    }

    // ======================== 音高检测 ========================

    /**
     * 分析录制文件，提取音符序列
     */
    private void analyzeRecording() {
        try {
            // 读取 PCM 数据
            byte[] pcmData = new byte[(int) outputFile.length()];
            FileInputStream fis = new FileInputStream(outputFile);
            fis.read(pcmData);
            fis.close();

            // 转换为 float 样本
            ShortBuffer sb = ByteBuffer.wrap(pcmData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            float[] samples = new float[sb.remaining()];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = sb.get(i) / 32768.0f;
            }

            // SAMPLE_RATE / 2 is 11025 samples; the finally block still deletes the file on this
            // early return.
            if (samples.length < SAMPLE_RATE / 2) { // 少于0.5秒
                mainHandler.post(this::showRecordingTooShortUi);
                return;
            }

            // YIN 音高检测
            YinPitchDetector detector = new YinPitchDetector(SAMPLE_RATE);
            detector.setThreshold(0.20f);
            float[] pitches = detector.detectPitches(samples, SAMPLE_RATE);

            // 音高序列 → 音符序列（合并相邻的音高为同一音符）
            List<DetectedNote> notes = segmentNotes(pitches, samples);

            // notes is effectively final here, so the lambda can hand it to the main thread.
            mainHandler.post(() -> displayResults(notes));

        } catch (Exception e) {
            Log.e(TAG, "分析出错", e);
            mainHandler.post(this::showAnalysisFailedUi);
        } finally {
            // 删除临时文件
            if (outputFile != null) outputFile.delete();
        }
    }

    // ======================== 音符分段 ========================

    public static class DetectedNote {
        /**
         * Frame fields below count indices into the pitch array, not samples.
         */
        String noteName; // "C4"
        int midiNote;    // 60
        float frequency;
        int startFrame;
        int durationFrames;

        public DetectedNote(String noteName, int midiNote, float frequency, int startFrame, int durationFrames) {
            this.noteName = noteName;
            this.midiNote = midiNote;
            this.frequency = frequency;
            this.startFrame = startFrame;
            this.durationFrames = durationFrames;
        }
    }

    /**
     * Walks the pitch array once, keeping one open note (currentFreq, startFrame); a note closes
     * on silence, on a pitch jump over 3% or at the end, and is kept only if it spans at least
     * four pitch frames.
     */
    private List<DetectedNote> segmentNotes(float[] pitches, float[] samples) {
        List<DetectedNote> notes = new ArrayList<>();
        if (pitches == null || pitches.length == 0) return notes;

        int hopSize = 512;
        // One energy frame per 512 samples plus one; 22050 samples give 22050 / 512 + 1 = 44
        // frames, the last partial.
        int frameCount = samples.length / hopSize + 1;

        // 计算每帧的平均绝对幅度，用于判断是否在唱
        float[] energy = new float[frameCount];
        for (int i = 0; i < frameCount; i++) {
            float sum = 0;
            int start = i * hopSize;
            for (int j = start; j < Math.min(start + hopSize, samples.length); j++) {
                sum += Math.abs(samples[j]);
            }
            // The sum is always divided by the full hopSize, so a shorter final frame averages
            // lower.
            energy[i] = sum / hopSize;
        }

        // 遍历音高序列，合并连续相近的音高为同一音符
        int minDurationFrames = 4; // 最短音符时长（帧数）
        float currentFreq = 0;
        int startFrame = 0;

        for (int i = 0; i < pitches.length; i++) {
            // Clamped so pitch indices beyond the energy array fall back to the last energy frame.
            int frameIdx = Math.min(i * hopSize / hopSize, frameCount - 1);
            // A frame counts as sung only when its mean absolute amplitude exceeds 0.01 on the
            // [-1, 1) scale.
            boolean isVoiced = frameIdx < frameCount && energy[frameIdx] > 0.01f;

            float freq = pitches[i];
            // !(freq > 0) also treats NaN as unvoiced, as well as zero and negative pitches; a
            // note shorter than four frames is dropped without being added.
            if (!(freq > 0) || !isVoiced) {
                if (currentFreq > 0) {
                    if (i - startFrame >= minDurationFrames) {
                        String name = freqToNoteName(currentFreq);
                        int midi = freqToMidi(currentFreq);
                        notes.add(new DetectedNote(name, midi, currentFreq, startFrame, i - startFrame));
                    }
                    currentFreq = 0;
                }
                continue;
            }

            if (currentFreq == 0) {
                currentFreq = freq;
                startFrame = i;
            } else {
                // 比较音高变化：如果差距小于 3%，当作同一音符
                float ratio = Math.max(freq, currentFreq) / Math.min(pitches[i], currentFreq);
                if (ratio > 1.03f) {
                    // 音高变化超过阈值，结束当前音符
                    if (i - startFrame >= minDurationFrames) {
                        String name = freqToNoteName(currentFreq);
                        int midi = freqToMidi(currentFreq);
                        notes.add(new DetectedNote(name, midi, currentFreq, startFrame, i - startFrame));
                    }
                    currentFreq = pitches[i];
                    startFrame = i;
                } else {
                    // 同音，平滑过渡
                    currentFreq = (currentFreq + pitches[i]) / 2;
                }
            }
        }

        // 最后一个音符
        if (currentFreq > 0 && pitches.length - startFrame >= minDurationFrames) {
            String name = freqToNoteName(currentFreq);
            int midi = freqToMidi(currentFreq);
            notes.add(new DetectedNote(name, midi, currentFreq, startFrame, pitches.length - startFrame));
        }

        return notes;
    }

    private int freqToMidi(float freq) {
        // Equal-temperament mapping with A4 = 440 Hz at MIDI 69; 440 Hz gives 69 and 261.63 Hz
        // gives 12 × log2(0.5946) + 69 ≈ -9 + 69 = 60.
        return (int) Math.round(12 * (Math.log(freq / 440.0) / Math.log(2)) + 69);
    }

    private String freqToNoteName(float freq) {
        if (freq <= 0) return "—";
        int midi = freqToMidi(freq);
        // MIDI 60 gives 60 / 12 - 1 = 4 and index 0, so "C4"; 69 gives octave 4 and index 9, so
        // "A4".
        int octave = (midi / 12) - 1;
        int noteIdx = midi % 12;
        return NOTE_NAMES[noteIdx] + octave;
    }

    // ======================== 结果展示 ========================

    private void showRecordingTooShortUi() {
        tvStatus.setText("录音太短，再试一次");
        btnRecord.setText("▶");
    }

    private void showAnalysisFailedUi() {
        tvStatus.setText("分析失败，重试");
        btnRecord.setText("▶");
    }

    /**
     * Runs on the main thread via mainHandler; with no notes it leaves the results area hidden,
     * since startRecording hid and cleared it.
     */
    private void displayResults(List<DetectedNote> notes) {
        tvStatus.setText("检测到 " + notes.size() + " 个音符");
        tvMicIcon.setText("✅");
        btnRecord.setText("▶");

        if (notes.isEmpty()) {
            Toast.makeText(this, "未检测到有效音符，试试唱得更大声", Toast.LENGTH_SHORT).show();
            return;
        }

        // 展示简谱
        scrollResults.setVisibility(View.VISIBLE);
        layoutResults.removeAllViews();

        // 标题
        TextView tvTitle = new TextView(this);
        tvTitle.setText("🎵 哼唱转谱结果");
        tvTitle.setTextSize(20);
        tvTitle.setTextColor(0xFFE8E8F0);
        tvTitle.setPadding(0, 0, 0, 24);
        tvTitle.setTypeface(null, Typeface.BOLD);
        layoutResults.addView(tvTitle);

        // 简谱展示
        LinearLayout noteRow = new LinearLayout(this);
        noteRow.setOrientation(LinearLayout.HORIZONTAL);
        noteRow.setPadding(0, 0, 0, 16);

        GradientDrawable rowBg = new GradientDrawable();
        rowBg.setCornerRadius(12);
        rowBg.setColor(0xFF141425);
        noteRow.setBackground(rowBg);
        noteRow.setPadding(16, 16, 16, 16);
        noteRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        for (DetectedNote note : notes) {
            TextView tvNote = new TextView(this);
            tvNote.setText(note.noteName);
            tvNote.setTextColor(0xFF6C5CE7);
            tvNote.setTextSize(20);
            tvNote.setTypeface(null, Typeface.BOLD);
            tvNote.setPadding(8, 4, 8, 4);
            noteRow.addView(tvNote);
        }
        layoutResults.addView(noteRow);

        // 音符卡片列表
        for (int i = 0; i < notes.size(); i++) {
            DetectedNote note = notes.get(i);
            // 升号音与自然音用不同颜色
            boolean isWhiteKey = !note.noteName.contains("#");
            int noteColor = isWhiteKey ? 0xFFA29BFE : 0xFFFDCB6E;

            LinearLayout card = new LinearLayout(this);
            card.setOrientation(LinearLayout.HORIZONTAL);
            card.setPadding(12, 8, 12, 8);
            card.setGravity(Gravity.CENTER_VERTICAL);

            GradientDrawable cardBg = new GradientDrawable();
            cardBg.setCornerRadius(8);
            cardBg.setColor(0xFF12121E);
            cardBg.setStroke(1, 0xFF1E1E30);
            card.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            card.setPadding(12, 12, 12, 12);
            LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cardLp.setMargins(0, 0, 0, 6);
            card.setLayoutParams(cardLp);

            // 序号
            TextView tvIdx = new TextView(this);
            tvIdx.setText(String.valueOf(i + 1));
            tvIdx.setTextColor(0xFF4A4A5E);
            tvIdx.setTextSize(14);
            tvIdx.setPadding(0, 0, 12, 0);
            card.addView(tvIdx);

            // 音符名称（大字）
            TextView tvName = new TextView(this);
            tvName.setText(note.noteName);
            tvName.setTextColor(noteColor);
            tvName.setTextSize(24);
            tvName.setTypeface(null, Typeface.BOLD);
            tvName.setPadding(0, 0, 12, 0);
            card.addView(tvName);

            // 频率
            TextView tvFreq = new TextView(this);
            tvFreq.setText(String.format(Locale.CHINA, "%.1fHz", note.frequency));
            tvFreq.setTextColor(0xFFA0A0B8);
            tvFreq.setTextSize(12);
            tvFreq.setPadding(0, 0, 12, 0);
            card.addView(tvFreq);

            // MIDI 值
            TextView tvMidi = new TextView(this);
            tvMidi.setText("MIDI " + note.midiNote);
            tvMidi.setTextColor(0xFF4A4A5E);
            tvMidi.setTextSize(11);
            card.addView(tvMidi);

            // The rounded, outlined background is attached once all four text views are in the
            // card.
            card.setBackground(cardBg);
            layoutResults.addView(card);
        }

        // 操作按钮
        TextView tvRetry = new TextView(this);
        tvRetry.setText("🔄 再唱一次");
        tvRetry.setTextColor(0xFF6C5CE7);
        tvRetry.setTextSize(16);
        tvRetry.setGravity(Gravity.CENTER);
        tvRetry.setPadding(0, 24, 0, 24);
        tvRetry.setClickable(true);
        // Only resets the result area and status text; recording starts again when the user taps
        // the record button.
        tvRetry.setOnClickListener(v -> {
            scrollResults.setVisibility(View.GONE);
            layoutResults.removeAllViews();
            tvStatus.setText("点击开始，唱出旋律");
            tvMicIcon.setText("🎤");
        });
        layoutResults.addView(tvRetry);
    }

    // ======================== 生命周期 ========================

    private void joinRecordThread() {
        // Copied once so the null check and the join use the same thread object.
        Thread t = recordThread;
        // A thread joining itself would wait forever, so the join is skipped when called from the
        // recording thread.
        if (t != null && t != Thread.currentThread()) {
            // Restores the interrupt flag that the caught exception cleared.
            try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    /**
     * Same stop, join and release order as stopRecording, but with no analysis and no status
     * change, for lifecycle exits; each step has its own catch so one failure does not skip the
     * release.
     */
    private void releaseMicQuietly() {
        try {
            isRecording = false;
            if (audioRecord != null) {
                try { audioRecord.stop(); } catch (Exception e) { /* ignore */ }
                joinRecordThread();
                try { audioRecord.release(); } catch (Exception e) { /* ignore */ }
                audioRecord = null;
            }
            if (btnRecord != null) {
                btnRecord.setText("▶");
            }
        } catch (Exception e) {
            // 忽略
        }
    }

    @Override
    public void onDestroy() {
        releaseMicQuietly();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground stops any recording in progress and frees the microphone; the
        // partial file is not analyzed.
        releaseMicQuietly();
    }
}
