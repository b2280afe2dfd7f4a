/*
 * Runs a metronome screen whose layout is built in code, with static handlers that take the
 * activity and change its tempo and time signature and then refresh the labels through
 * showSettings. The start toggle builds two short tones and starts a background thread that writes
 * them to an AudioTrack on a running schedule, posting each beat number back to the UI thread. The
 * UI thread and the beat thread share the volatile running flag and loop reference. Clearing
 * running, either from the toggle or from onPause, makes the loop finish and release its track.
 */
package com.alsanex;

import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 节拍器：速度 40–208，拍号 2/4、3/4、4/4、6/8 或自定；开始后每拍一响，每小节第一拍是高音，拍灯跟着走。
 */
public class MetronomeActivity extends AppCompatActivity {

    /**
     * Shared by click() and the AudioTrack, so one 30 ms click is 22050 * 30 / 1000 = 661 samples.
     */
    private static final int SAMPLE_RATE = 22050;
    private static final String[] SIGNATURES = {"2/4", "3/4", "4/4", "6/8", "自定"};

    private int bpm = 80;
    private int beatsPerBar = 4;
    private int beatUnit = 4;
    /**
     * Written on the UI thread and read by the beat thread on every pass, hence volatile.
     */
    private volatile boolean running;
    private TextView tvBpm, tvSignature, tvBeat, toggle;
    /**
     * Marks the current beat thread, so after a quick stop and restart the older thread sees a
     * different reference and exits.
     */
    private volatile Thread loop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float d = getResources().getDisplayMetrics().density;
        LinearLayout root = Page.column(this);
        Page.label(root, "节拍器", 22);
        LinearLayout speed = new LinearLayout(this);
        Page.button(speed, "－", new MetronomeClickListener(this, 0));
        tvBpm = new TextView(this);
        tvBpm.setTextSize(28);
        speed.addView(tvBpm);
        Page.button(speed, "＋", new MetronomeClickListener(this, 1));
        root.addView(speed);
        LinearLayout signatures = new LinearLayout(this);
        for (int i = 0; i < SIGNATURES.length; i++) {
            Button b = new Button(this);
            b.setText(SIGNATURES[i]);
            // An effectively final copy of i for the lambda to capture.
            int position = i;
            b.setOnClickListener(v -> onIndexedLayoutClick(this, position, signatures, v));
            signatures.addView(b);
        }
        root.addView(signatures);
        tvSignature = new TextView(this);
        root.addView(tvSignature);
        tvBeat = new TextView(this);
        tvBeat.setTextSize(40);
        root.addView(tvBeat);
        toggle = new TextView(this);
        toggle.setText("开始");
        toggle.setTextSize(20);
        toggle.setPadding(0, (int) (16 * d), 0, 0);
        toggle.setOnClickListener(v -> onToggleClick(this, toggle, v));
        root.addView(toggle);
        setContentView(root);
        ThemeBar.apply(this);
        showSettings();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing running here lets the beat loop end and free its AudioTrack when the page is
        // left.
        running = false;
        toggle.setText("开始");
        tvBeat.setText("");
    }

    private void showSettings() {
        tvBpm.setText("  " + bpm + "  ");
        tvSignature.setText("拍号 " + beatsPerBar + "/" + beatUnit);
    }

    public static void onBpmDecreaseClick(MetronomeActivity a, View v) {
        // Steps of 4, clamped to 40, so 42 goes to 40 rather than 38; the increase below clamps to
        // 208 the same way.
        a.bpm = Math.max(40, a.bpm - 4);
        a.showSettings();
    }

    public static void onBpmIncreaseClick(MetronomeActivity a, View v) {
        a.bpm = Math.min(208, a.bpm + 4);
        a.showSettings();
    }

    /** 选拍号；最后一个是自定，弹框填每小节几拍、以几分音符为一拍 */
    public static void onIndexedLayoutClick(MetronomeActivity a, int position, LinearLayout row, View v) {
        // Only the last entry is the custom one; every other entry is parsed from its own text.
        if (position < SIGNATURES.length - 1) {
            // For example "6/8" gives 6 beats per bar with the eighth note as the beat.
            String[] p = SIGNATURES[position].split("/");
            a.beatsPerBar = Integer.parseInt(p[0]);
            a.beatUnit = Integer.parseInt(p[1]);
            a.showSettings();
            return;
        }
        LinearLayout box = new LinearLayout(a);
        EditText[] fields = timeSigFields(box);
        new AlertDialog.Builder(a).setTitle("自定拍号").setView(box)
                .setPositiveButton("确定", new DialogConfirmListener3(a, fields[0], fields[1], row, 0))
                .setNegativeButton("取消", null).show();
    }

    /** 自定拍号的两个框：每小节几拍、几分音符一拍（录参考、自练也用） */
    static EditText[] timeSigFields(LinearLayout box) {
        EditText beats = new EditText(box.getContext());
        beats.setHint("每小节几拍");
        beats.setInputType(InputType.TYPE_CLASS_NUMBER);
        box.addView(beats);
        EditText unit = new EditText(box.getContext());
        unit.setHint("几分音符一拍");
        unit.setInputType(InputType.TYPE_CLASS_NUMBER);
        box.addView(unit);
        return new EditText[]{beats, unit};
    }

    /** 填的拍号 {拍数, 几分音符}：每小节 1–12 拍，以 2、4、8 或 16 分音符为一拍；填不对为 null */
    static int[] parseTimeSig(EditText beats, EditText unit) {
        try {
            int n = Integer.parseInt(beats.getText().toString().trim());
            int u = Integer.parseInt(unit.getText().toString().trim());
            // For example 7 and 8 are accepted, while 3 and 6 give null; blank or non-numeric text
            // throws and also gives null.
            return n < 1 || n > 12 || (u != 2 && u != 4 && u != 8 && u != 16) ? null : new int[]{n, u};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 自定拍号：填不对就不改 */
    public static void onCustomTimeSigConfirm(MetronomeActivity a, EditText beats, EditText unit, LinearLayout row,
                                              DialogInterface dialog, int which) {
        int[] sig = parseTimeSig(beats, unit);
        // On bad input the old signature stays as it was.
        if (sig == null) return;
        a.beatsPerBar = sig[0];
        a.beatUnit = sig[1];
        a.showSettings();
    }

    public static void onToggleClick(MetronomeActivity a, TextView toggle, View v) {
        if (a.running) {
            a.running = false;
            toggle.setText("开始");
            a.tvBeat.setText("");
            return;
        }
        a.running = true;
        toggle.setText("停");
        // The first beat of each bar gets 1760 Hz, and the others get 880 Hz, one octave lower.
        short[] strong = click(1760);
        short[] weak = click(880);
        // Starting at index 0 makes the first sound a downbeat.
        Thread t = new Thread(() -> runMetronomeLoop(a, strong, weak, 0));
        a.loop = t;
        t.start();
    }

    /** 一声 30 毫秒的短响 */
    private static short[] click(double hz) {
        short[] s = new short[SAMPLE_RATE * 30 / 1000];
        for (int i = 0; i < s.length; i++) {
            // The amplitude of 12000 fades linearly to zero across the 661 samples.
            s[i] = (short) (12000 * Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * (1 - (double) i / s.length));
        }
        return s;
    }

    /** 按累计的目标时刻一拍一拍响，第 index 拍起；停下或离开页面就结束 */
    public static void runMetronomeLoop(MetronomeActivity a, short[] strong, short[] weak, int index) {
        AudioTrack track = new AudioTrack.Builder()
                .setAudioFormat(new AudioFormat.Builder().setSampleRate(SAMPLE_RATE)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
                .setBufferSizeInBytes(Math.max(strong.length * 2, AudioTrack.getMinBufferSize(SAMPLE_RATE,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)))
                .setTransferMode(AudioTrack.MODE_STREAM).build();
        track.play();
        // Target times are added up from this start instead of sleeping a fixed gap, so time spent
        // writing and posting does not accumulate as drift.
        long next = System.nanoTime();
        try {
            while (a.running && a.loop == Thread.currentThread()) {
                // beatsPerBar is read again on each beat, so a new signature takes effect on the
                // next beat.
                int beat = index % a.beatsPerBar;
                track.write(beat == 0 ? strong : weak, 0, strong.length);
                a.runOnUiThread(() -> onBeatPosted(a, beat + 1));
                index++;
                // 6/8 这类以八分音符为一拍的，速度仍按每分钟拍数算
                next += 60_000_000_000L / a.bpm;
                long wait = (next - System.nanoTime()) / 1_000_000;
                // When the loop is behind schedule the wait is zero or negative, so the next beat
                // plays at once.
                if (wait > 0) Thread.sleep(wait);
            }
        } catch (InterruptedException ignored) {
        } finally {
            // This runs on interruption as well, so the track is always stopped and released.
            track.stop();
            track.release();
        }
    }

    /** 拍灯：第几拍 / 每小节几拍 */
    public static void onBeatPosted(MetronomeActivity a, int beat) {
        // A beat posted just before a stop finds running false and leaves the cleared label empty.
        if (a.running) a.tvBeat.setText(beat + " / " + a.beatsPerBar);
    }
}
