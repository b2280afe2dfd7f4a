/*
 * Runs a live instrument tuner: it records mono 16-bit audio from the microphone at 22050 Hz on a
 * background thread, passes each block to the YIN detector, and turns the pitch into a MIDI note
 * number and a cent offset. The worker thread stores these in lastMidi and lastCent and posts
 * updateDisplay to the main looper, which redraws the text, colors, pointer and TunerStringView. A
 * mode index selects either plain chromatic display (mode 0) or matching against an instrument's
 * reference strings. The start button toggles between startListening and stopListening, and
 * onDestroy always stops recording.
 */
package com.alsanex;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alsanex.audio.YinPitchDetector;
import com.alsanex.ui.UiColors;

public class TunerActivity extends AppCompatActivity {

    /**
     * Reference MIDI note numbers per mode, where 69 is A4 and 40 is E2. The row index matches
     * MODE_NAMES, MODE_LABELS and the mode buttons. Row 0 is empty because chromatic mode hides
     * the string view and never reads it.
     */
    private static final int[][] MODE_NOTES = {
        {},
        {40, 45, 50, 55, 59, 64},
        {55, 62, 69, 76},
        {67, 60, 64, 69}
    };
    private static final String[][] MODE_NAMES = {
        {},
        {"E2", "A2", "D3", "G3", "B3", "E4"},
        {"G3", "D4", "A4", "E5"},
        {"G4", "C4", "E4", "A4"}
    };
    private static final String[] MODE_LABELS = {"12平均律", "吉他", "小提琴", "尤克里里"};

    private TextView tvNoteName, tvCentBar, tvFreq, tvStatus, tvTitle;
    private View centPointer;
    private TunerStringView stringView;
    /**
     * Written by the listening thread and read by updateDisplay on the main thread. A lastMidi of
     * -1 means there is nothing to show yet.
     */
    private int lastMidi = -1, lastCent = 0;
    /**
     * Volatile so that the listening loop sees stopListening clear it without any other
     * synchronization.
     */
    private volatile boolean isListening = false;
    private AudioRecord audioRecord;
    private Thread listenThread;
    /**
     * Bound to the main looper so the worker thread never touches views directly. It only posts
     * updateDisplay here.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private float density;
    private int currentMode = 0;
    private int concertA = 440;
    private YinPitchDetector yin;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        density = getResources().getDisplayMetrics().density;
        // The rate given to the detector must equal the 22050 Hz used by AudioRecord in
        // startListening, so change both together.
        yin = new YinPitchDetector(22050);
        yin.setThreshold(0.25);
        buildLayout();
    }

    @Override public void onDestroy() {
        stopListening();
        super.onDestroy();
    }

    private void buildLayout() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(UiColors.bg());
        layout.setGravity(Gravity.CENTER);
        layout.setPadding((int)(24*density), (int)(40*density), (int)(24*density), (int)(20*density));

        // 标题行
        tvTitle = new TextView(this);
        tvTitle.setText("🎸 调音器");
        tvTitle.setTextSize(20);
        tvTitle.setTextColor(0xFFFF6B6B);
        tvTitle.setGravity(Gravity.CENTER);
        layout.addView(tvTitle);

        // 模式选择
        LinearLayout modeRow = new LinearLayout(this);
        modeRow.setGravity(Gravity.CENTER);
        // The bound 4 is the number of entries in MODE_LABELS. Each button stores its index in m
        // for the click lambda.
        for (int i = 0; i < 4; i++) {
            TextView btn = new TextView(this);
            btn.setText(MODE_LABELS[i]);
            btn.setTextSize(11);
            btn.setTextColor(UiColors.textPrimary());
            btn.setPadding((int)(10*density), (int)(5*density), (int)(10*density), (int)(5*density));
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(8 * density);
            bg.setColor(0xFFF0E8E0);
            btn.setBackground(bg);
            btn.setClickable(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins((int)(3*density), 0, (int)(3*density), 0);
            btn.setLayoutParams(lp);
            final int m = i;
            btn.setOnClickListener(v -> selectMode(m, v));
            modeRow.addView(btn);
        }
        layout.addView(modeRow);

        // A4 设定
        TextView tvA4 = new TextView(this);
        tvA4.setText("A = 440 Hz");
        tvA4.setTextSize(14);
        tvA4.setTextColor(0xFFFF6B6B);
        tvA4.setTypeface(null, android.graphics.Typeface.BOLD);
        tvA4.setPadding((int)(12*density), (int)(6*density), (int)(12*density), (int)(6*density));
        GradientDrawable a4Bg = new GradientDrawable();
        a4Bg.setCornerRadius(8 * density);
        a4Bg.setStroke((int)(1*density), 0xFFFF6B6B);
        tvA4.setBackground(a4Bg);
        tvA4.setClickable(true);
        tvA4.setOnClickListener(v -> toggleConcertPitch(tvA4, v));
        layout.addView(tvA4);

        // 乐器参照条（集成指板检测框）
        stringView = new TunerStringView(this);
        stringView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, (int)(150*density)));
        layout.addView(stringView);

        // 大号音名
        tvNoteName = new TextView(this);
        tvNoteName.setText("--");
        tvNoteName.setTextSize(48);
        tvNoteName.setTextColor(0xFF6C5CE7);
        tvNoteName.setTypeface(null, android.graphics.Typeface.BOLD);
        tvNoteName.setGravity(Gravity.CENTER);
        layout.addView(tvNoteName);

        // 频率 + 状态
        tvFreq = new TextView(this);
        tvFreq.setText("-- Hz");
        tvFreq.setTextSize(14);
        tvFreq.setTextColor(0xFFA0A0B8);
        tvFreq.setGravity(Gravity.CENTER);
        layout.addView(tvFreq);

        // 音分条 ←  -50 ... 0 ... +50 →
        tvCentBar = new TextView(this);
        tvCentBar.setText("←  -50     0     +50  →");
        tvCentBar.setTextSize(11);
        tvCentBar.setTextColor(UiColors.textPrimary());
        tvCentBar.setGravity(Gravity.CENTER);
        tvCentBar.setPadding(0, (int)(8*density), 0, (int)(4*density));
        layout.addView(tvCentBar);

        centPointer = new View(this);
        centPointer.setLayoutParams(new LinearLayout.LayoutParams((int)(4*density), (int)(20*density)));
        centPointer.setBackgroundColor(0xFFFF6B6B);
        centPointer.setTranslationX(0);
        layout.addView(centPointer);

        // 状态
        tvStatus = new TextView(this);
        tvStatus.setText("🎤 点击开始调音");
        tvStatus.setTextSize(14);
        tvStatus.setTextColor(0xFFA0A0B8);
        tvStatus.setGravity(Gravity.CENTER);
        tvStatus.setPadding(0, (int)(12*density), 0, (int)(8*density));
        layout.addView(tvStatus);

        // 开始/停止
        TextView btnStart = new TextView(this);
        btnStart.setText("🎤 开始调音");
        btnStart.setTextSize(16);
        btnStart.setTextColor(0xFFFFFFFF);
        btnStart.setPadding((int)(20*density), (int)(10*density), (int)(20*density), (int)(10*density));
        GradientDrawable bgBtn = new GradientDrawable();
        bgBtn.setCornerRadius(10 * density);
        bgBtn.setColor(0xFFFF6B6B);
        btnStart.setBackground(bgBtn);
        btnStart.setClickable(true);
        btnStart.setOnClickListener(v -> {
            if (isListening) stopListening(); else startListening();
        });
        layout.addView(btnStart);

        // 返回
        TextView btnBack = new TextView(this);
        btnBack.setText("← 返回");
        btnBack.setTextSize(14);
        btnBack.setTextColor(UiColors.textPrimary());
        btnBack.setGravity(Gravity.CENTER);
        btnBack.setPadding(0, (int)(12*density), 0, 0);
        btnBack.setClickable(true);
        btnBack.setOnClickListener(v -> finish());
        layout.addView(btnBack);

        setContentView(layout);
        ThemeBar.apply(this);
        // Called last because it writes to tvTitle, stringView, tvNoteName and tvFreq, which must
        // already exist.
        updateModeView();
    }

    private void selectMode(int mode, View v) {
        currentMode = mode;
        updateModeView();
    }

    private void updateModeView() {
        tvTitle.setText("🎸 " + MODE_LABELS[currentMode]);
        if (currentMode == 0) {
            stringView.setVisibility(View.GONE);
        } else {
            stringView.setVisibility(View.VISIBLE);
            stringView.setStrings(MODE_NOTES[currentMode], MODE_NAMES[currentMode], MODE_LABELS[currentMode]);
        }
        // 重置检测显示
        lastMidi = -1;
        tvNoteName.setText("--");
        tvFreq.setText("-- Hz");
    }

    private void toggleConcertPitch(TextView btn, View v) {
        // Only two values are possible: each click switches 440 to 442 and 442 back to 440.
        concertA = concertA == 440 ? 442 : 440;
        btn.setText("A = " + concertA + " Hz");
    }

    private void startListening() {
        // Any result other than 0 counts as not granted. The method returns before anything is
        // recorded or started.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != 0) {
            Toast.makeText(this, "需要录音权限", Toast.LENGTH_SHORT).show();
            return;
        }
        isListening = true;
        tvStatus.setText("🎤 正在听...");
        // getMinBufferSize returns bytes, and the buffer is doubled to leave some room beyond that
        // minimum.
        int bufSize = AudioRecord.getMinBufferSize(22050, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 22050,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize * 2);
        // If the recorder did not initialize, no recording or thread is started and only the
        // status text changes.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            tvStatus.setText("⚠️ 录音失败");
            return;
        }
        audioRecord.startRecording();
        listenThread = new Thread(this::listenLoop);
        listenThread.start();
    }

    private void stopListening() {
        // The flag is cleared first so the loop condition fails. Interrupting the thread cuts
        // short its 30 ms sleep.
        isListening = false;
        if (listenThread != null) { listenThread.interrupt(); try { listenThread.join(); } catch (InterruptedException ignored) {} listenThread = null; }
        if (audioRecord != null) {
            // Exceptions from stop or release are ignored. Setting the field to null makes a
            // second call, such as the one from onDestroy, skip this block.
            try { audioRecord.stop(); audioRecord.release(); } catch (Exception ignored) {}
            audioRecord = null;
        }
        tvStatus.setText("🎤 已停止");
    }

    private void listenLoop() {
        // 2048 samples is about 93 ms of audio at 22050 Hz. Reads shorter than 1024 samples are
        // skipped, so partial blocks never reach the detector.
        short[] buf = new short[2048];
        while (isListening && !Thread.interrupted()) {
            int read = audioRecord.read(buf, 0, buf.length);
            if (read < 1024) continue;
            YinPitchDetector.PitchResult pt = yin.detectPitch(buf);
            if (pt != null && pt.detected && pt.frequency > 0) {
                // The measured frequency is scaled by 440/concertA and then rounded to the nearest
                // equal-tempered note. For example, 330 Hz at A=440 gives 69 + 12·log2(0.75) ≈
                // 64.02, which rounds to 64 (E4). The cent value is then 1200·log2(330/329.63) ≈
                // 1.9, and the int cast truncates it to 1.
                double applyA = pt.frequency * 440.0 / concertA;
                int midi = (int) Math.round(69 + 12 * Math.log(applyA / 440.0) / Math.log(2.0));
                double expected = 440.0 * Math.pow(2.0, (midi - 69) / 12.0);
                int cent = (int) (1200 * Math.log(applyA / expected) / Math.log(2.0));
                // Clamped to ±50 because rounding to the nearest note should keep it in that
                // range. The clamp also fixes the pointer's travel in updateDisplay.
                if (cent > 50) cent = 50;
                if (cent < -50) cent = -50;
                lastMidi = midi;
                lastCent = cent;
                handler.post(this::updateDisplay);
            }
            try { Thread.sleep(30); } catch (Exception ignored) {}
        }
    }

    private void updateDisplay() {
        if (lastMidi < 0) return;

        String[] NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
        // For MIDI 40, the octave is 40/12 − 1 = 2 and the note index is 40 % 12 = 4, which gives
        // "E2".
        int octave = (lastMidi / 12) - 1;
        String noteName = NAMES[lastMidi % 12] + octave;

        if (currentMode == 0) {
            // 12 平均律模式
            tvNoteName.setText(noteName);
            // The frequency shown is the ideal frequency of the rounded note at A=440, not the
            // frequency that was measured.
            double freq = 440.0 * Math.pow(2.0, (lastMidi - 69) / 12.0);
            tvFreq.setText(String.format("%.1f Hz", freq));
        } else {
            // 弦乐模式：显示检测到的音名，在指板上高亮最近的参照弦
            int[] refNotes = MODE_NOTES[currentMode];
            String[] refNames = MODE_NAMES[currentMode];

            // 找最近的参照音
            int closestIdx = 0, closestDist = 999;
            for (int i = 0; i < refNotes.length; i++) {
                int dist = Math.abs(lastMidi - refNotes[i]);
                if (dist < closestDist) { closestDist = dist; closestIdx = i; }
            }

            // Both frequencies come from whole MIDI numbers, so this cent value is about 100 per
            // semitone of distance from the reference string, not the fine deviation. The concertA
            // factor cancels out in the ratio.
            double refFreq = 440.0 * Math.pow(2.0, (refNotes[closestIdx] - 69) / 12.0) * concertA / 440.0;
            double detFreq = 440.0 * Math.pow(2.0, (lastMidi - 69) / 12.0) * concertA / 440.0;
            int cent = (int)(1200 * Math.log(detFreq / refFreq) / Math.log(2.0));

            tvNoteName.setText(refNames[closestIdx] + " → " + noteName);
            tvFreq.setText(String.format("%.1f Hz %s%+d¢",
                detFreq, Math.abs(cent) < 5 ? " ✓" : cent > 0 ? " ↑" : " ↓", cent));

            // 更新参照条：传入检测到的 MIDI + 音分偏差
            stringView.setDetection(lastMidi, cent);
        }

        // 颜色反馈
        int absCent = Math.abs(lastCent);
        // Uses the fine lastCent from the listening loop: under 5 cents is teal, under 20 is
        // yellow, and anything else is orange-red.
        tvNoteName.setTextColor(absCent < 5 ? 0xFF00CEC9 : absCent < 20 ? 0xFFFDCB6E : 0xFFE17055);

        // 底部音分条指针
        if (centPointer != null) {
            float screenW = getResources().getDisplayMetrics().widthPixels;
            // Maps ±50 cents to ±(half the screen width − 60 dp). For example, with 1080 px and
            // density 3, 25 cents moves the pointer 0.5·(540 − 180) = 180 px.
            centPointer.setTranslationX(lastCent / 50f * (screenW / 2f - 60 * density));
        }
    }
}
