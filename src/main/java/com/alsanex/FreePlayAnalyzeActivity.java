/*
 * Records a free-form take from the microphone, sends it for server-side analysis with no score,
 * shows the detected key, tempo, note sequence and a locally chosen remark, and can draw the
 * result as a shareable image card. The start button runs login and permission checks, then starts
 * an AudioRecorder writing a timestamped WAV file. A main-thread Handler ticks once a second and
 * also posts a separate auto-stop at MAX_SEC; the first to fire calls stopRecording. stopRecording
 * uploads the file through ApiService, and renderResult keeps the JSON in lastResult, which
 * genShareCard later reads. The recording flag keeps stopping idempotent, and both posted tasks
 * must be removed whenever recording stops or the screen resets.
 */
package com.alsanex;

import android.Manifest;
import androidx.core.app.ActivityCompat;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alsanex.audio.AudioRecorder;
import com.alsanex.ui.UiColors;

import java.io.File;

import org.json.JSONObject;

import androidx.core.content.ContextCompat;

/**
 * 自由演奏分析 — 用户随便弹/唱一段，后端分析出调性 + BPM + 音序，
 * 给出展示评语与可分享的图片卡。
 *
 * <pre>
 * 流程：
 *   开始录音 → 录音结束 → 调用服务器分析（不带乐谱）
 *      → 展示 key + bpm + 音序文本 → 生成 canvas 分享卡
 * </pre>
 */
public class FreePlayAnalyzeActivity extends AppCompatActivity {

    /**
     * Recording cap in seconds. It drives the counter label, the tick loop's stop condition and
     * the auto-stop delay (120 × 1000 = 120000 ms).
     */
    private static final int MAX_SEC = 120;

    /**
     * Bound to the main looper, so the tick and auto-stop runnables run on the UI thread and can
     * update views directly.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only after a recorder has been created for a take. stopRecording stops it and nulls it,
     * so a later stop does not touch a finished recorder.
     */
    private AudioRecorder recorder;
    /**
     * Path of the latest take. It is kept after stopping so analyze can upload it, and is deleted
     * only when a take is discarded without analysis.
     */
    private File recordFile;
    /**
     * Guards stopRecording. The tick loop, the auto-stop task, the stop button and onPause can all
     * call it, and only the first call does any work.
     */
    private boolean recording = false;
    private boolean analyzing = false;
    /**
     * Number of completed one-second ticks in the current take, shown as "sec / MAX_SEC".
     */
    private int sec = 0;

    /**
     * Both runnables are stored so stopRecording and resetToIdle can cancel them with
     * removeCallbacks.
     */
    private Runnable tickTask;
    private Runnable autoStopTask;

    // UI
    private LinearLayout root;
    private Button btnStart, btnStop, btnShare, btnAgain;
    private TextView tvState, tvSec, tvResult;

    // 上次分析结果（保存供分享卡使用）
    private JSONObject lastResult;

    /**
     * Builds the whole screen in code: a vertical LinearLayout inside a ScrollView, so long result
     * text can scroll. The stop, result, share and again views start hidden and are shown as the
     * flow moves between idle, recording and result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scale factor for dp-to-pixel sizes. On a density of 2.0, the 16 dp side padding becomes
        // 32 px.
        float d = getResources().getDisplayMetrics().density;

        ScrollView scroll = new ScrollView(this);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(UiColors.bg());
        root.setPadding((int)(16*d), (int)(48*d), (int)(16*d), (int)(20*d));
        scroll.addView(root);
        setContentView(scroll);
        ThemeBar.apply(this);

        // 标题
        TextView title = new TextView(this);
        title.setText("🎧 自由演奏分析");
        title.setTextSize(20);
        title.setTextColor(0xFF6C5CE7);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        // 说明
        TextView info = new TextView(this);
        info.setText("随便弹/唱一段，自动分析「调性 + 速度」\n"
                + "无需乐谱 · 无需参考 · 60–120 秒即可");
        info.setTextSize(14);
        info.setTextColor(UiColors.textSecondary());
        info.setGravity(Gravity.CENTER);
        info.setPadding(0, (int)(6*d), 0, (int)(14*d));
        root.addView(info);

        // 录音按钮
        btnStart = new Button(this);
        btnStart.setText("🎤 开始录音");
        btnStart.setTextSize(16);
        btnStart.setTextColor(0xFFFFFFFF);
        btnStart.setTypeface(null, android.graphics.Typeface.BOLD);
        btnStart.setBackgroundTintList(
                android.content.res.ColorStateList.valueOf(0xFF6C5CE7));
        btnStart.setPadding(0, (int)(16*d), 0, (int)(16*d));
        root.addView(btnStart);

        btnStop = new Button(this);
        btnStop.setText("⏹ 停止并分析");
        btnStop.setTextSize(16);
        btnStop.setTextColor(0xFFFFFFFF);
        btnStop.setTypeface(null, android.graphics.Typeface.BOLD);
        btnStop.setBackgroundTintList(
                android.content.res.ColorStateList.valueOf(0xFFFF6B6B));
        btnStop.setPadding(0, (int)(14*d), 0, (int)(14*d));
        // Hidden until startRecording succeeds; it swaps visibility with btnStart.
        btnStop.setVisibility(View.GONE);
        root.addView(btnStop);

        tvState = new TextView(this);
        tvState.setText("点击「开始录音」，然后随意演奏或哼唱一段旋律");
        tvState.setTextSize(14);
        tvState.setTextColor(UiColors.textPrimary());
        tvState.setGravity(Gravity.CENTER);
        tvState.setPadding(0, (int)(10*d), 0, (int)(4*d));
        root.addView(tvState);

        tvSec = new TextView(this);
        tvSec.setText("0 / " + MAX_SEC + " 秒");
        tvSec.setTextSize(16);
        tvSec.setTextColor(0xFF6C5CE7);
        tvSec.setTypeface(null, android.graphics.Typeface.BOLD);
        tvSec.setGravity(Gravity.CENTER);
        tvSec.setPadding(0, 0, 0, (int)(10*d));
        root.addView(tvSec);

        // 分析结果
        tvResult = new TextView(this);
        tvResult.setTextSize(16);
        tvResult.setPadding((int)(12*d), (int)(12*d), (int)(12*d), (int)(12*d));
        // Shown only by renderResult, or by its failure branch; resetToIdle hides it again.
        tvResult.setVisibility(View.GONE);
        GradientDrawable rb = new GradientDrawable();
        rb.setCornerRadius(12*d);
        rb.setColor(UiColors.card());
        rb.setStroke(1, UiColors.border());
        tvResult.setBackground(rb);
        root.addView(tvResult);

        // 操作按钮
        btnShare = new Button(this);
        btnShare.setText("📤 生成分享卡");
        btnShare.setTextSize(14);
        btnShare.setTextColor(0xFFFFFFFF);
        btnShare.setTypeface(null, android.graphics.Typeface.BOLD);
        btnShare.setBackgroundTintList(
                android.content.res.ColorStateList.valueOf(0xFF00CEC9));
        btnShare.setVisibility(View.GONE);
        root.addView(btnShare);

        btnAgain = new Button(this);
        btnAgain.setText("🔄 再录一段");
        btnAgain.setTextSize(14);
        btnAgain.setTextColor(UiColors.textPrimary());
        btnAgain.setBackgroundTintList(
                android.content.res.ColorStateList.valueOf(0xFFFFE8D6));
        btnAgain.setVisibility(View.GONE);
        root.addView(btnAgain);

        // 提示
        TextView tip = new TextView(this);
        tip.setText("💡 提示：安静环境、靠近麦克风效果更好；\n"
                + "分析由服务器完成（需登录），约 5–15 秒。");
        tip.setTextSize(11);
        tip.setTextColor(0xFFB0A0A0);
        tip.setPadding(0, (int)(16*d), 0, 0);
        root.addView(tip);

        // 事件
        btnStart.setOnClickListener(v -> startRecording());
        // A manual stop always uploads the take. The again button only resets the views and does
        // not clear lastResult.
        btnStop.setOnClickListener(v -> stopRecording(true));
        btnShare.setOnClickListener(v -> genShareCard());
        btnAgain.setOnClickListener(v -> resetToIdle());
    }

    /**
     * Checks login first, then microphone permission, and only then opens a recorder. Each failed
     * check returns early without changing state.
     */
    private void startRecording() {
        // 未登录不允许自由演奏分析
        UserManager um = UserManager.getInstance(this);
        // The upload needs the user's token, so this blocks recording when the user is not logged
        // in. The dialog can open the login screen; it does not resume recording afterwards.
        if (!um.isLoggedIn()) {
            new AlertDialog.Builder(this)
                    .setTitle("需要登录")
                    .setMessage("自由演奏分析由服务器完成，请先登录账号")
                    .setPositiveButton("去登录", (d, w) -> {
                        startActivity(new Intent(this, LoginActivity.class));
                    })
                    .setNegativeButton("取消", null)
                    .show();
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1001 is matched in onRequestPermissionsResult, which calls this method
            // again when permission is granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, 1001);
            return;
        }
        try {
            // Recordings go into a "recordings" folder under the app-specific external files
            // directory, created on demand.
            File dir = new File(getExternalFilesDir(null), "recordings");
            if (!dir.exists()) dir.mkdirs();
            // The millisecond timestamp gives each take its own file, for example
            // freeplay_<millis>.wav.
            recordFile = new File(dir, "freeplay_" + System.currentTimeMillis() + ".wav");
            recorder = new AudioRecorder();
            // If the recorder fails to start, recording stays false and the start button stays
            // visible, so the user can simply tap again.
            if (!recorder.startRecording(recordFile)) {
                tvState.setText("⚠️ 录音启动失败");
                return;
            }
            recording = true;
            analyzing = false;
            sec = 0;

            btnStart.setVisibility(View.GONE);
            btnStop.setVisibility(View.VISIBLE);
            tvState.setText("🎵 正在录音… 随意演奏吧");
            tvSec.setTextColor(0xFFFF6B6B);

            // Self-reposting one-second loop. It stops reposting once recording is false. When sec
            // reaches 120 it calls stopRecording(true) and returns, so no further tick is
            // scheduled.
            tickTask = new Runnable() {
                @Override public void run() {
                    if (!recording) return;
                    sec++;
                    tvSec.setText(sec + " / " + MAX_SEC + " 秒");
                    if (sec >= MAX_SEC) {
                        stopRecording(true);
                        return;
                    }
                    uiHandler.postDelayed(this, 1000);
                }
            };
            uiHandler.postDelayed(tickTask, 1000);

            autoStopTask = () -> stopRecording(true);
            // Second route to the same stop at MAX_SEC. Whichever of this and the tick loop fires
            // first performs the stop, and the other call returns at the recording guard.
            uiHandler.postDelayed(autoStopTask, MAX_SEC * 1000);

        } catch (Exception e) {
            // Any exception while starting is shown in the status line, and the screen is left in
            // its idle layout.
            tvState.setText("⚠️ " + e.getMessage());
        }
    }

    /**
     * Ends a take. With analyze true it uploads the file. With false it deletes the file and
     * returns the screen to idle.
     */
    private void stopRecording(boolean analyze) {
        if (!recording) return;
        recording = false;
        // Cancels pending ticks and the auto-stop so neither fires after the take ends.
        uiHandler.removeCallbacks(tickTask);
        uiHandler.removeCallbacks(autoStopTask);
        try {
            // Errors while stopping the recorder are swallowed, so the UI still moves on to
            // analysis or reset.
            if (recorder != null) { recorder.stopRecording(); recorder = null; }
        } catch (Exception ignored) {}

        // A missing file falls back to idle even when analysis was requested; only a discarded
        // take deletes its file.
        if (!analyze || recordFile == null || !recordFile.exists()) {
            if (!analyze && recordFile != null) recordFile.delete();
            resetToIdle();
            return;
        }
        analyze(recordFile);
    }

    /**
     * Hides both record buttons while the upload runs. The token and absolute path are passed
     * together with the fixed arguments 60 and 4, and the result arrives through the callback. On
     * success the JSON is stored in lastResult for the share card; on failure the start button
     * reappears relabeled as a retry.
     */
    private void analyze(File audio) {
        analyzing = true;
        btnStart.setVisibility(View.GONE);
        btnStop.setVisibility(View.GONE);
        tvState.setText("⏳ 正在分析… 请稍候（约 5–15 秒）");
        tvSec.setText("");

        UserManager um = UserManager.getInstance(this);
        ApiService api = ApiService.getInstance(this);
        api.analyzeUserAudioFree(um.getToken(), audio.getAbsolutePath(),
                60, 4, new ApiService.ApiFreeAnalysisCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        analyzing = false;
                        lastResult = result;
                        renderResult(result);
                    }

                    @Override
                    public void onError(String msg) {
                        analyzing = false;
                        tvState.setText("分析失败，请重试");
                        tvSec.setText("");
                        btnStart.setVisibility(View.VISIBLE);
                        btnStart.setText("🔄 重试录音");
                        Toast.makeText(FreePlayAnalyzeActivity.this,
                                "分析失败: " + msg, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Reads key, mode and confidence from the nested "key" object, defaulting to C, major and 0.
     * It then reads bpm, note_count and the rhythm array and builds a single multi-line text. Any
     * exception shows a parse-failure text with only the again button, so no share card can be
     * made.
     */
    private void renderResult(JSONObject result) {
        try {
            JSONObject key = result.optJSONObject("key");
            String keyName = "C", mode = "major";
            double confidence = 0.0;
            if (key != null) {
                keyName = key.optString("key", "C");
                mode = key.optString("mode", "major");
                confidence = key.optDouble("confidence", 0.0);
            }
            int bpm = result.optInt("bpm", 0);
            int noteCount = result.optInt("note_count", 0);
            org.json.JSONArray rhythm = result.optJSONArray("rhythm");

            // 构造演示文案
            String keyStr = keyLabelOf(keyName, mode);
            StringBuilder sb = new StringBuilder();
            sb.append("🎼 调性：").append(keyStr);
            // Confidence is shown only above 0.05, truncated to a whole percent: 0.873 becomes
            // 87%.
            if (confidence > 0.05) {
                sb.append("  · 置信 ").append((int)(confidence * 100)).append("%");
            }
            sb.append("\n");
            sb.append("🎵 速度：").append(bpm > 0 ? bpm + " BPM" : "—").append("\n\n");
            sb.append("🎶 演奏概览：").append(noteCount).append(" 个音");
            double durationSec = result.optDouble("duration_sec", 0);
            // Falls back to estimating duration from the last rhythm entry when duration_sec is
            // absent or zero. With fractionalBeat 32 at 120 BPM, each beat is 500 ms, giving 32 ×
            // 500 / 1000 = 16 s. When bpm is 0, the 500 ms default is used, the same as 120 BPM.
            if (durationSec <= 0 && rhythm != null && rhythm.length() > 0) {
                JSONObject last = rhythm.optJSONObject(rhythm.length() - 1);
                if (last != null) {
                    double beats = last.optDouble("fractionalBeat", 0);
                    // fractionalBeat 是相对 beat 单位，× 60000/BPM 得毫秒，再 /1000 得秒
                    durationSec = beats * (bpm > 0 ? 60000.0 / bpm : 500) / 1000.0;
                }
            }
            if (durationSec > 0) {
                sb.append(" · 约 ").append(Math.round(durationSec)).append(" 秒");
            }
            sb.append("\n\n");

            // 音序（最多显示前 24 个音）
            if (rhythm != null && rhythm.length() > 0) {
                sb.append("🎹 音序：");
                // Caps the listed notes at 24. Null entries print "?", and an ellipsis marks a
                // longer sequence.
                int showCount = Math.min(24, rhythm.length());
                for (int i = 0; i < showCount; i++) {
                    JSONObject n = rhythm.optJSONObject(i);
                    String noteName = n != null ? n.optString("note", "?") : "?";
                    sb.append(noteName);
                    if (i < showCount - 1) sb.append(" ");
                }
                if (rhythm.length() > showCount) {
                    sb.append(" …");
                }
                sb.append("\n\n");
            }

            // 评语（本地生成）
            String comment = commentOf(noteCount, bpm, confidence, mode);
            sb.append("💬 ").append(comment);

            tvResult.setText(sb.toString());
            tvResult.setVisibility(View.VISIBLE);
            btnShare.setVisibility(View.VISIBLE);
            btnAgain.setVisibility(View.VISIBLE);
            btnStart.setVisibility(View.GONE);
            tvState.setText("✅ 分析完成！生成分享卡发朋友圈吧");

        } catch (Exception e) {
            tvResult.setText("解析结果失败");
            tvResult.setVisibility(View.VISIBLE);
            btnAgain.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any mode other than exactly "minor" is labeled major. For example, ("A", "minor") gives "A
     * 小调".
     */
    private String keyLabelOf(String key, String mode) {
        return key
                + (mode.equals("minor") ? " 小调" : " 大调");
    }

    /**
     * Rules are checked in order and the first match wins. Fewer than 6 notes beats everything
     * else. Confidence strictly between 0.05 and 0.25 comes next, so 0.03 skips it. Then come the
     * bpm bands: ≤0, below 70, 70–120, 121–160, and above 160. For example, 30 notes at confidence
     * 0.6 and 96 BPM gives the mid-tempo remark.
     */
    private String commentOf(int noteCount, int bpm, double confidence, String mode) {
        if (noteCount < 6) return "音有点少，再多弹几个音会分析得更准哦～";
        if (confidence > 0.05 && confidence < 0.25) return "旋律自由灵动，调性不太明显，像一段即兴实验";
        if (bpm <= 0) return "演奏完成！速度不稳定，可以试试跟着节拍器练习";
        if (bpm < 70) return "舒缓的慢板风格，气息很稳，适合抒情曲目";
        if (bpm <= 120) return "稳健的中速演奏，节奏清楚，继续加油！";
        if (bpm <= 160) return "轻快活泼的快板，手指/气息很灵活！";
        return "热情奔放的急速演奏，相当有表现力！";
    }

    /**
     * Rebuilds the key label, tempo and remark from lastResult with the same defaults as
     * renderResult, so the card matches the text. Unlike the text, a bpm of 0 shows the free-tempo
     * label rather than a dash. The image is shared only when the saved file exists.
     */
    private void genShareCard() {
        if (lastResult == null) return;
        try {
            JSONObject key = lastResult.optJSONObject("key");
            String keyName = "C", mode = "major";
            if (key != null) {
                keyName = key.optString("key", "C");
                mode = key.optString("mode", "major");
            }
            int bpm = lastResult.optInt("bpm", 0);
            int noteCount = lastResult.optInt("note_count", 0);
            double confidence = key != null ? key.optDouble("confidence", 0) : 0;

            String keyStr = keyLabelOf(keyName, mode);
            String bpmStr = bpm > 0 ? bpm + " BPM" : "自由速度";
            String comment = commentOf(noteCount, bpm, confidence, mode);

            Bitmap card = drawShareCard(keyStr, bpmStr, comment);
            File saved = ShareCardGenerator.saveToPictures(this, card, "自由演奏分析_" + System.currentTimeMillis());
            if (saved != null && saved.exists()) {
                ShareCardGenerator.shareImage(this, saved);
                Toast.makeText(this, "分享卡已生成（保存在应用相册目录）", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "分享卡生成失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "分享失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /** 用 Canvas 画一张分享卡 */
    private Bitmap drawShareCard(String keyStr, String bpmStr, String comment) {
        // 1080 × 1440 ARGB_8888 canvas. Every text uses center alignment at W/2, and each y value
        // is a text baseline.
        int W = 1080, H = 1440;
        Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        // 背景
        c.drawColor(0xFF0B0B14);
        Paint bgPaint = new Paint();
        bgPaint.setColor(0xFF6C5CE7);
        // Full-width accent strip 26 px tall across the top.
        c.drawRect(0, 0, W, 26, bgPaint);

        // 标题
        Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
        tp.setColor(0xFFE8E8F0);
        tp.setTextSize(46);
        tp.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        tp.setTextAlign(Paint.Align.CENTER);
        c.drawText("🎧 我的自由演奏分析", W / 2f, 130, tp);

        // 大调性
        Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        keyPaint.setColor(0xFFFFFFFF);
        keyPaint.setTextSize(110);
        keyPaint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        keyPaint.setTextAlign(Paint.Align.CENTER);
        c.drawText(keyStr, W / 2f, 360, keyPaint);

        Paint hint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hint.setColor(0xFFA29BFE);
        hint.setTextSize(30);
        hint.setTextAlign(Paint.Align.CENTER);
        c.drawText("本次演奏调性", W / 2f, 420, hint);

        // BPM
        Paint bpmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bpmPaint.setColor(0xFFFDCB6E);
        bpmPaint.setTextSize(64);
        bpmPaint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        bpmPaint.setTextAlign(Paint.Align.CENTER);
        c.drawText(bpmStr, W / 2f, 600, bpmPaint);

        Paint hint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        hint2.setColor(0xFFB0A0A0);
        hint2.setTextSize(28);
        hint2.setTextAlign(Paint.Align.CENTER);
        c.drawText("演奏速度", W / 2f, 650, hint2);

        // 评语
        Paint cp = new Paint(Paint.ANTI_ALIAS_FLAG);
        cp.setColor(0xFFE8E8F0);
        cp.setTextSize(34);
        cp.setTextAlign(Paint.Align.CENTER);
        // Splits the remark at 16 characters over two lines. Everything past the 16th character
        // goes on line two without further wrapping, so a 20-character remark becomes 16 + 4. The
        // closing quote is always drawn on the second line, even when it has no text.
        String shortComment = comment.length() > 16 ? comment.substring(0, 16) : comment;
        String shortComment2 = comment.length() > 16 ? comment.substring(16) : "";
        c.drawText("“" + shortComment, W / 2f, 900, cp);
        if (!shortComment2.isEmpty()) {
            c.drawText(shortComment2 + "”", W / 2f, 950, cp);
        } else {
            c.drawText("”", W / 2f, 950, cp);
        }

        // 底部
        Paint ap = new Paint(Paint.ANTI_ALIAS_FLAG);
        ap.setColor(0xFF6C5CE7);
        ap.setTextSize(40);
        ap.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        ap.setTextAlign(Paint.Align.CENTER);
        c.drawText("练伴pro", W / 2f, 1240, ap);

        Paint sub = new Paint(Paint.ANTI_ALIAS_FLAG);
        sub.setColor(0xFFA0A0B8);
        sub.setTextSize(24);
        sub.setTextAlign(Paint.Align.CENTER);
        c.drawText("专业 AI 智能陪练 · 自由演奏也能分析调性与速度", W / 2f, 1300, sub);

        return bmp;
    }

    /**
     * Clears both flags, cancels pending ticks and auto-stop, and restores the initial visibility
     * and labels. It leaves lastResult and recording files untouched.
     */
    private void resetToIdle() {
        recording = false; analyzing = false;
        uiHandler.removeCallbacks(tickTask);
        uiHandler.removeCallbacks(autoStopTask);
        btnStart.setVisibility(View.VISIBLE);
        btnStop.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);
        btnAgain.setVisibility(View.GONE);
        tvResult.setVisibility(View.GONE);
        tvSec.setText("0 / " + MAX_SEC + " 秒");
        tvState.setText("点击「开始录音」，然后随意演奏或哼唱一段旋律");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen mid-take discards the recording and deletes its file instead of
        // uploading a partial take.
        if (recording) stopRecording(false);
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] perms, int[] res) {
        super.onRequestPermissionsResult(code, perms, res);
        // Only a grant for request 1001 retries startRecording; every other outcome shows the
        // microphone-permission toast.
        if (code == 1001 && res.length > 0 && res[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        } else {
            Toast.makeText(this, "需要麦克风权限才能录音", Toast.LENGTH_SHORT).show();
        }
    }
}
