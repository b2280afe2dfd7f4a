/*
 * Lets the user pick an audio file, copies it into the cache, and extracts a pitch contour on a
 * worker thread. onActivityResult copies the file and starts analyzeAudio, which hands the work to
 * a background thread. That thread stores pitchContour and returns to the UI thread, where a
 * non-empty result enables practice. startPractice then opens DetectActivity with the contour and
 * file name packed into an AudioRefData, plus fixed key, tempo and read-only extras.
 */
package com.alsanex;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alsanex.audio.AudioRefAnalyzer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * 跟音参考模式：音频文件 ↔ 练唱
 * 用户选择音频文件，系统分析音高曲线，生成参考数据，用于练唱。
 */
public class AudioReferenceActivity extends AppCompatActivity {

    /**
     * Request codes that tell the picker result apart from the permission result.
     */
    private static final int PICK_AUDIO_REQUEST = 100;
    private static final int PERMISSION_REQUEST = 101;

    private Button btnSelectAudio;
    private TextView tvFileName;
    private TextView tvStatus;
    private ProgressBar progressBar;
    private Button btnStartPractice;

    /**
     * Absolute path of the cached copy, which is the only file the analyzer reads.
     */
    private String selectedAudioPath;
    /**
     * Written on the worker thread and read on the UI thread only after runOnUiThread hands
     * control back.
     */
    private List<AudioRefAnalyzer.PitchPoint> pitchContour;
    private String selectedAudioName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_reference);
        ThemeBar.apply(this);

        btnSelectAudio = findViewById(R.id.btnSelectAudio);
        tvFileName = findViewById(R.id.tvFileName);
        tvStatus = findViewById(R.id.tvStatus);
        progressBar = findViewById(R.id.progressBar);
        btnStartPractice = findViewById(R.id.btnStartPractice);

        btnSelectAudio.setOnClickListener(v -> pickAudioFile());
        btnStartPractice.setOnClickListener(v -> startPractice());
        // Practice stays disabled until an analysis returns at least one pitch point.
        btnStartPractice.setEnabled(false);
    }

    private void pickAudioFile() {
        // 检查存储权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, only the request is made and the picker is not opened; the
            // user taps again once it is granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST);
            return;
        }

        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the choice to audio that can be
        // opened as a stream.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, PICK_AUDIO_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_AUDIO_REQUEST && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                // 获取文件名
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                // DISPLAY_NAME is read only when the provider returns a row containing that
                // column.
                if (cursor != null && cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                    if (idx >= 0) selectedAudioName = cursor.getString(idx);
                }
                if (cursor != null) cursor.close();
                // Falls back to the Uri's last path segment when no name was found.
                if (selectedAudioName == null) selectedAudioName = uri.getLastPathSegment();
                tvFileName.setText("已选择: " + selectedAudioName);

                // 将 Uri 复制到缓存文件
                try {
                    InputStream is = getContentResolver().openInputStream(uri);
                    if (is != null) {
                        // A timestamp in the name gives each selection its own cache file, so a
                        // new pick does not overwrite the file from an earlier one.
                        File cacheFile = new File(getCacheDir(), "ref_audio_" + System.currentTimeMillis());
                        byte[] buf = new byte[8192];
                        int len;
                        // try-with-resources closes both streams even if the copy fails part way,
                        // and the failure then reaches the catch below.
                        try (InputStream in = is; FileOutputStream fos = new FileOutputStream(cacheFile)) {
                            while ((len = in.read(buf)) > 0) fos.write(buf, 0, len);
                        }
                        // The path is set only after the copy completes, so analysis never sees a
                        // half-written file.
                        selectedAudioPath = cacheFile.getAbsolutePath();
                        
                        // 开始分析
                        analyzeAudio();
                    }
                } catch (Exception e) {
                    // Any failure while opening or copying shows a toast and leaves analysis
                    // unstarted.
                    Toast.makeText(this, "音频读取失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void analyzeAudio() {
        tvStatus.setText("正在分析音频...");
        progressBar.setVisibility(View.VISIBLE);
        // The select button stays disabled until onAnalysisFinished, so a second analysis cannot
        // overwrite these fields while one is running.
        btnSelectAudio.setEnabled(false);
        new Thread(() -> runAnalysisInBackground()).start();
    }

    private void runAnalysisInBackground() {
        pitchContour = AudioRefAnalyzer.analyzePitchContour(selectedAudioPath);
        runOnUiThread(() -> onAnalysisFinished());
    }

    private void onAnalysisFinished() {
        progressBar.setVisibility(View.GONE);
        btnSelectAudio.setEnabled(true);

        // A null result and an empty contour are both treated as failure.
        if (pitchContour != null && !pitchContour.isEmpty()) {
            tvStatus.setText(String.format("分析完成: %d 个音高点", pitchContour.size()));
            btnStartPractice.setEnabled(true);
            Toast.makeText(this, "✅ 音频分析完成", Toast.LENGTH_SHORT).show();
        } else {
            tvStatus.setText("⚠️ 未能从音频中识别到有效音高，请换一首试试");
            btnStartPractice.setEnabled(false);
            Toast.makeText(this, "分析失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void startPractice() {
        Intent intent = new Intent(this, DetectActivity.class);
        // 传递参考数据
        AudioRefAnalyzer.AudioRefData refData = new AudioRefAnalyzer.AudioRefData();
        refData.pitchContour = pitchContour;
        refData.sourceName = selectedAudioName;
        // The contour and source name travel as one extra; the key is fixed at C and the tempo at
        // 80.
        intent.putExtra("audio_ref_data", refData);
        intent.putExtra("read_only_mode", true); // 只读模式
        intent.putExtra("key_signature", "C");
        intent.putExtra("bpm", 80);
        startActivity(intent);
    }
}
