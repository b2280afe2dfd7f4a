/*
 * Plays a two-measure count-in, with a click and an on-screen count for each beat, then opens
 * DetectActivity with the same settings. onCreate reads meter, tempo, key, mode, plan and song
 * from the intent, fills defaults, loads the click sound and schedules the first tick one second
 * later on a main-thread handler. startCountdown then reposts itself once per beat until the count
 * passes zero, and startDetection forwards the settings. The isRunning flag, cleared by the cancel
 * button and by onDestroy, stops any tick that is still queued.
 */
package com.alsanex;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class CountdownActivity extends AppCompatActivity {

    private TextView tvCountdown;
    private TextView tvHint;
    private TextView tvTimeSignature;
    private Button btnCancel;

    private Handler handler;
    private SoundPool soundPool;
    private int clickSoundId;

    private int beatsPerMeasure;
    private int bpm;
    private String keySignature;
    private int totalBeats;
    private int currentCount;
    /**
     * Checked at the top of every tick, so a tick already posted does nothing once cancel or
     * onDestroy clears it.
     */
    private boolean isRunning = true;
    /**
     * Set by the load-complete listener; until then ticks update the text but play no click.
     */
    private boolean soundLoaded = false;

    private String practiceMode = "focus";
    private int planId = 0;
    private String songName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countdown);

        beatsPerMeasure = getIntent().getIntExtra("beatsPerMeasure", 4);
        bpm = getIntent().getIntExtra("bpm", 60);
        keySignature = getIntent().getStringExtra("keySignature");
        if (keySignature == null) keySignature = "C";
        practiceMode = getIntent().getStringExtra("practice_mode");
        if (practiceMode == null) practiceMode = "focus";
        planId = getIntent().getIntExtra("plan_id", 0);
        songName = getIntent().getStringExtra("song_name");
        if (songName == null) songName = "";

        // Count in two full measures before detection starts
        totalBeats = beatsPerMeasure * 2;
        // The count runs from totalBeats down to 0 inclusive; with 4 beats per measure it shows 8
        // through 0, which is nine ticks, and the last one shows the start hint.
        currentCount = totalBeats;

        initViews();
        initSoundPool();
        updateTimeSignatureDisplay();

        handler = new Handler(Looper.getMainLooper());
        // The first tick waits one second, so the view and the sound load get a head start.
        handler.postDelayed(this::startCountdown, 1000);
    }

    private void updateTimeSignatureDisplay() {
        // Only 6 beats per measure is shown over 8; any other value is shown over 4, e.g. 3 gives
        // "3/4".
        String den = beatsPerMeasure == 6 ? "8" : "4";
        String sigText = beatsPerMeasure + "/" + den + " 拍  |  ♩ = " + bpm;
        tvTimeSignature.setText(sigText);
    }

    private void initViews() {
        tvCountdown = findViewById(R.id.tvCountdown);
        tvHint = findViewById(R.id.tvHint);
        tvTimeSignature = findViewById(R.id.tvTimeSignature);
        btnCancel = findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(this::cancelCountdown);
    }

    void cancelCountdown(View v) {
        isRunning = false;
        finish();
    }

    private void initSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(audioAttributes)
                .build();

        // The flag is set on any completion callback, whatever its status value.
        soundPool.setOnLoadCompleteListener((sp, soundId, status) -> {
            soundLoaded = true;
        });

        clickSoundId = soundPool.load(this, R.raw.click, 1);
    }

    private void playClickSound() {
        if (soundLoaded && soundPool != null) {
            soundPool.play(clickSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    private void startCountdown() {
        if (!isRunning) return;

        playClickSound();
        tvCountdown.setText(String.valueOf(currentCount));

        if (currentCount > 0) {
            // beat is the zero-based position in the count-in; with 3 beats per measure
            // (totalBeats 6) and currentCount 4, beat is 2, measure 1 and beatInMeasure 3, so the
            // hint reads 3/6, measure 1/2, beat 3/3.
            int beat = totalBeats - currentCount;
            // Always 2, matching the two measures set in totalBeats.
            int segment = 2;
            int measure = beat / beatsPerMeasure + 1;
            int beatInMeasure = beat % beatsPerMeasure + 1;
            tvHint.setText(String.format("预备拍 %d/%d  (小节 %d/%d, 拍 %d/%d)",
                    beat + 1, totalBeats, measure, segment, beatInMeasure, beatsPerMeasure));
        } else {
            tvHint.setText("开始演奏！");
        }

        currentCount--;
        if (currentCount >= 0) {
            // Integer milliseconds per beat: 60 bpm gives 1000 ms, 90 bpm gives 666 ms.
            long intervalMs = 60000L / bpm;
            handler.postDelayed(this::startCountdown, intervalMs);
        } else {
            // Reached right after the tick that showed 0, so detection starts without waiting
            // another beat.
            startDetection();
        }
    }

    private void startDetection() {
        Intent intent = new Intent(this, DetectActivity.class);
        intent.putExtra("beatsPerMeasure", beatsPerMeasure);
        intent.putExtra("bpm", bpm);
        intent.putExtra("keySignature", keySignature);
        intent.putExtra("enableBarEvaluation", true);
        intent.putExtra("countdownDoneExternally", true);
        intent.putExtra("trainingStage", 2);
        intent.putExtra("practice_mode", practiceMode);
        intent.putExtra("plan_id", planId);
        intent.putExtra("song_name", songName);
        startActivity(intent);
        // Finishing here takes the count-in screen off the back stack, so going back from
        // detection skips it.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Drops every queued tick so none runs against a destroyed activity.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
