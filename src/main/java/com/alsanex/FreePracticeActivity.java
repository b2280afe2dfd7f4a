/*
 * Lets the user tap a button three times to set a tempo, then starts DetectActivity with that
 * tempo plus the meter, count-in length and key from the launching Intent. handleTap stores tap
 * times, calculateBpm turns the two intervals into BPM and enables the start button, and
 * startPractice refuses to launch until a tempo exists. A TextToSpeech engine speaks a prompt once
 * ready and announces the result; speak does nothing until the init callback sets ttsReady, and
 * the engine is stopped when leaving and shut down in onDestroy.
 */
package com.alsanex;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * 自由练习页 — 拍打测速 → DetectActivity
 */
public class FreePracticeActivity extends AppCompatActivity {

    private TextView btnBack, btnTapTempo, tvDetectedBpm, tvHint;
    private LinearLayout layoutTempoResult;
    private Button btnStartPractice;

    private long lastTapTime = 0;
    private int tapCount = 0;
    /**
     * Three slots: the first tap and two following ones, giving the two intervals calculateBpm
     * averages.
     */
    private long[] tapTimestamps = new long[3];
    private int detectedBpm = 0;
    private boolean tempoDetected = false;

    private boolean ttsReady = false;
    private TextToSpeech tts;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Defaults used when the Intent lacks these extras; they are passed on to DetectActivity
     * unchanged.
     */
    private int beatsPerMeasure = 4, countdownBars = 2;
    private String keySignature = "C";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_practice);

        initViews();
        initTts();
        setupListeners();
    }

    private void initViews() {
        btnBack = findViewById(R.id.btnBack);
        btnTapTempo = findViewById(R.id.btnTapTempo);
        tvDetectedBpm = findViewById(R.id.tvDetectedBpm);
        tvHint = findViewById(R.id.tvHint);
        layoutTempoResult = findViewById(R.id.layoutTempoResult);
        btnStartPractice = findViewById(R.id.btnStartPractice);

        btnTapTempo.setBackgroundResource(R.drawable.circle_btn_tap);
        btnTapTempo.setMinimumWidth(200);
        btnTapTempo.setMinimumHeight(200);

        Intent intent = getIntent();
        if (intent != null) {
            beatsPerMeasure = intent.getIntExtra("beatsPerMeasure", 4);
            countdownBars = intent.getIntExtra("countdownBars", 2);
            keySignature = intent.getStringExtra("keySignature");
            if (keySignature == null) keySignature = "C";
        }
    }

    private void setupListeners() {
        btnBack.setOnClickListener(this::onBackButtonClick);
        btnTapTempo.setOnClickListener(this::onTapButtonClick);
        btnStartPractice.setOnClickListener(this::onStartButtonClick);
    }

    private void initTts() {
        // The callback runs later, so calls to speak before it sets ttsReady are skipped.
        tts = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                int result = tts.setLanguage(Locale.CHINESE);
                if (result != TextToSpeech.LANG_MISSING_DATA
                        && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                    ttsReady = true;
                    // 延迟播报提示
                    mainHandler.postDelayed(this::speakTempoPrompt, 500);
                    return;
                }
            }
            ttsReady = false;
        });
    }

    private void speakTempoPrompt() {
        speak("设定一个你内心想要演奏的速度");
    }

    private void speak(String text) {
        if (ttsReady && tts != null) {
            // QUEUE_FLUSH drops any speech still playing, so the result announcement replaces the
            // prompt.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    // ========== 拍打测速 ==========

    private void handleTap() {
        long now = System.currentTimeMillis();
        // A sequence restarts on the first tap or after a pause over 2500 ms since the previous
        // tap.
        if (tapCount == 0 || (now - lastTapTime) > 2500) {
            tapCount = 1;
            tapTimestamps[0] = now;
            tvHint.setText("继续点击...");
            btnTapTempo.setAlpha(0.7f);
        } else {
            // A tap after a finished measurement begins a new one, hiding the old result and
            // disabling the start button.
            if (tapCount >= 3) {
                tapCount = 1; tapTimestamps[0] = now;
                tvHint.setText("重新测速...继续点击");
                btnTapTempo.setAlpha(0.7f);
                layoutTempoResult.setVisibility(View.GONE);
                btnStartPractice.setEnabled(false);
            } else {
                // Stores the tap at the current count, then increments; the third tap triggers the
                // calculation.
                tapTimestamps[tapCount] = now;
                tapCount++;
                if (tapCount >= 3) { calculateBpm(); }
                else { tvHint.setText("再点 " + (3 - tapCount) + " 次"); }
            }
        }
        // Updated on every tap so the 2500 ms pause is measured from the latest tap.
        lastTapTime = now;
    }

    private void calculateBpm() {
        long i0 = tapTimestamps[1] - tapTimestamps[0];
        long i1 = tapTimestamps[2] - tapTimestamps[1];
        long avg = (i0 + i1) / 2;
        // Limits of 150 and 2000 ms correspond to 400 and 30 BPM; a rejected attempt resets
        // tapCount so the next tap starts fresh.
        if (avg < 150) { tvHint.setText("太快了，放松一点再来"); tapCount = 0; btnTapTempo.setAlpha(1.0f); return; }
        if (avg > 2000) { tvHint.setText("太慢了，稍微快一点"); tapCount = 0; btnTapTempo.setAlpha(1.0f); return; }

        // Taps at 0, 500 and 1000 ms average 500 ms and give 120 BPM; after the checks above, only
        // the 220 cap can apply, since a 200 ms average gives 300.
        detectedBpm = (int) Math.round(60000.0 / avg);
        detectedBpm = Math.min(220, Math.max(30, detectedBpm));
        tempoDetected = true;
        layoutTempoResult.setVisibility(View.VISIBLE);
        tvDetectedBpm.setText(String.valueOf(detectedBpm));
        tvHint.setText("你的内心速度是 " + detectedBpm + " BPM");
        btnTapTempo.setAlpha(1.0f);
        btnStartPractice.setEnabled(true);
        btnStartPractice.setBackgroundTintList(android.content.res.ColorStateList.valueOf(0xFF6C5CE7));
        speak("你的内心速度是 " + detectedBpm + " BPM，点击下方开始练习");
    }

    // ========== 开始练习 ==========

    private void startPractice() {
        if (!tempoDetected || detectedBpm <= 0) { Toast.makeText(this, "请先测定速度", Toast.LENGTH_SHORT).show(); return; }
        // Silences any announcement before the next screen opens.
        stopTts();
        Intent practice = new Intent(this, DetectActivity.class);
        practice.putExtra("beatsPerMeasure", beatsPerMeasure);
        practice.putExtra("bpm", detectedBpm);
        practice.putExtra("countdownBars", countdownBars);
        practice.putExtra("trainingStage", 2);
        practice.putExtra("keySignature", keySignature);
        startActivity(practice);
    }

    private void stopTts() { if (tts != null) tts.stop(); }

    @Override public void onDestroy() {
        super.onDestroy();
        // shutdown releases the speech engine, which stop alone does not do.
        if (tts != null) { tts.stop(); tts.shutdown(); }
    }

    private void onBackButtonClick(View v) { stopTts(); finish(); }
    private void onTapButtonClick(View v) { handleTap(); }
    private void onStartButtonClick(View v) { startPractice(); }
}
