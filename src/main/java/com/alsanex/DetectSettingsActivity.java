/*
 * Collects the settings for a practice session before the detection screen opens: one of four
 * training stages, key, time signature, tempo and an optional reference recording. A reference can
 * come from a local audio file, which is copied into the cache directory and uploaded for server
 * analysis. It can also come from a library search result. Both routes fill the same shared
 * reference fields: a pitch contour plus notes, rhythm, chords, key and BPM. updateStageUI decides
 * which parameter sections are visible for the chosen stage, and startPractice packs stage, tempo,
 * meter, key and any reference into the intent for DetectActivity. onCreate checks login, binds
 * the views, applies smart-coach or plan extras, and attaches the listeners last.
 */
package com.alsanex;


import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alsanex.audio.AudioRefAnalyzer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetectSettingsActivity extends AppCompatActivity {

    /**
     * View references below are bound in initViews; every method that touches them assumes
     * onCreate has already called it.
     */
    private Button       btnBack;
    private TextView     tvRefStatus, tvRefFileName, btnRefSearch, btnRefClear, btnRefUpload;
    private LinearLayout layoutRefSelected, layoutRefActions;
    /**
     * Current training stage, 1 to 4; it indexes the four-element description, goal and title
     * arrays as stage - 1.
     */
    private int selectedStage = 1;
    private LinearLayout cardStage1, cardStage2, cardStage3, cardStage4;
    private TextView tvStageDescription;

    /** 获取阶段主题色 */
    public static int getStageColor(int stage) {
        switch (stage) {
            case 1: return 0xFF00CEC9; // 青色
            case 2: return 0xFF74B9FF; // 蓝色
            case 3: return 0xFFFDCB6E; // 黄色
            case 4: return 0xFF9C27B0; // 紫色
            default: return 0xFF6C5CE7;
        }
    }
    private int[] stageColors = {0xFF2A1A5E, 0xFF1A237E, 0xFFE65100, 0xFF4A148C};
    private String[] stageDescriptions = {
        "准确弹对每个音，忽略速度差异。系统自动比对你的演奏和示范，只看音准不看快慢。",
        "用自己舒适的速度匀速演奏。设定目标速度后，跟随节拍器保持稳定。",
        "逐步加速训练。每次达标后自动提速，挑战更高速度下的准确性。",
        "关注力度变化和情感表达。练习渐强渐弱、速度变化，弹出音乐表现力。",
    };
    /**
     * Goal text per stage; it is appended under the matching description in tvStageDescription, so
     * both arrays must keep the same order.
     */
    private String[] stageGoals = {
        "达标标准：音准准确率 ≥ 80%",
        "达标标准：节奏准确率 ≥ 75%，匀速偏差 ≤ 15%",
        "达标标准：在目标速度下音准 ≥ 80%，节奏 ≥ 75%",
        "达标标准：动态范围 ≥ 12dB，有自然力度变化",
    };

    // 参考音频
    private List<AudioRefAnalyzer.PitchPoint> pitchContour;
    /**
     * An empty string means "no note data". startPractice sends the notes, rhythm, chords, key and
     * BPM extras only when this string is non-empty.
     */
    private String refNotesJson = "";  // 曲库搜索或远程分析获取的音符 JSON
    private String refRhythmJson = "";
    private String refChordsJson = "";
    private String refKey = "";
    /**
     * Zero means the reference supplied no tempo; both clearReference and the server default reset
     * it to 0.
     */
    private int refBpm = 0;
    /**
     * Request code that onActivityResult matches to recognise the audio picker result.
     */
    private static final int PICK_AUDIO_REQUEST = 200;

    /**
     * Applies a stage selection to the whole screen: records the stage, highlights its card, shows
     * its description and goal, and toggles the parameter sections. stage must be 1 to 4, or the
     * array lookups below throw.
     */
    private void updateStageUI(int stage) {
        selectedStage = stage;
        // Tempo: stages 2,3,4 need tempo; stage 1 doesn't
        boolean needTempo = (stage >= 2 && stage <= 4);

        int stageColor = getStageColor(stage);

        // 选中的卡片用阶段色，其余为暗色（未选中状态）
        int darkBg = 0xFF2D2D2D;
        // Each card is set explicitly, so switching stages also returns the previously selected
        // card to the dark background.
        cardStage1.setBackgroundColor(stage == 1 ? 0xFF2A1A5E : darkBg);
        cardStage2.setBackgroundColor(stage == 2 ? 0xFF1A237E : darkBg);
        cardStage3.setBackgroundColor(stage == 3 ? 0xFFE65100 : darkBg);
        cardStage4.setBackgroundColor(stage == 4 ? 0xFF4A148C : darkBg);

        // Show description + goal for selected stage
        tvStageDescription.setText(new StringBuilder()
            .append(stageDescriptions[stage - 1]).append("\n")
            .append(stageGoals[stage - 1]));

        layoutKey.setVisibility(View.VISIBLE); // all stages need key signature
        // Stage 1 compares pitch only, so the meter row is hidden; stages 2 to 4 show it.
        layoutTimeSig.setVisibility(stage == 1 ? View.GONE : View.VISIBLE);
        layoutTempo.setVisibility(needTempo ? View.VISIBLE : View.GONE);

        // Stage 1: no countdown
        layoutCountdown.setVisibility(needTempo ? View.VISIBLE : View.GONE);

        // The free practice row is hidden whenever a stage is applied, whichever stage it is.
        layoutFreePractice.setVisibility(View.GONE);

        // 更新步骤标题
        String[] stepTitles = {"  音准设定", "  速度设定", "  目标速度", "  表现力设定"};
        tvParamsTitle.setText(stepTitles[stage - 1]);

        // 更新按钮与箭头颜色
        btnStart.setBackgroundTintList(ColorStateList.valueOf(stageColor));
        tvArrowToParams.setTextColor(stageColor);
        tvArrowToStart.setTextColor(stageColor);

        // 耳机提示仅阶段 2-4 显示
        layoutHeadphoneTip.setVisibility(stage == 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * BPM text field. startPractice and the focus listener parse it and clamp the result into 40
     * to 220.
     */
    private EditText etBpm;
    private Spinner spKeySignature, spTimeSignature;

    /**
     * Beats per bar, taken from the numerator of the chosen time signature, for example 6 for 6/8
     * or a custom value from 1 to 16.
     */
    private int beatsPerMeasure = 4;
    /**
     * While true, the time-signature spinner listener returns early, so a programmatic jump back
     * to 4/4 does not overwrite a custom beatsPerMeasure.
     */
    private boolean suppressTimeSigListener = false;

    private void resetTimeSigSuppress() { suppressTimeSigListener = false; }

    private Button btnTapTempo;
    /**
     * Time of the previous tap in milliseconds; 0 means no tap has been recorded yet.
     */
    private long lastTapTime = 0;

    private Button       btnStart, btnFreePractice;
    private LinearLayout layoutFreePractice;

    /**
     * Positive button of the custom time-signature dialog. Only the numerator field is read. A
     * value from 1 to 16 is accepted; anything else, including non-numeric text, leaves
     * beatsPerMeasure unchanged. For example, entering 7 stores 7 and then shows "4/4" in the
     * spinner.
     */
    private void confirmCustomTimeSig(EditText etNum, android.content.DialogInterface dialog, int which) {
        try {
            int num = Integer.parseInt(etNum.getText().toString());
            if (num > 0 && num <= 16) {
                beatsPerMeasure = num;
                // The flag is raised before setSelection(0) so the listener does not reset
                // beatsPerMeasure to 4. It is cleared by a runnable posted to the spinner rather
                // than straight away.
                suppressTimeSigListener = true;
                spTimeSignature.setSelection(0);
                spTimeSignature.post(this::resetTimeSigSuppress);
            }
        } catch (Exception e) {}
    }

    /**
     * Cancel puts the spinner back on 4/4. The listener is not suppressed here, so it sets
     * beatsPerMeasure to 4.
     */
    private void onTimeSigNegative(android.content.DialogInterface dialog, int which) {
        spTimeSignature.setSelection(0);
    }

    /**
     * Runs whenever the custom dialog closes, whether by button or by backing out; it moves the
     * spinner only when beatsPerMeasure is 0.
     */
    void onTimeSigDialogDismiss(DialogInterface dialog) {
        if (beatsPerMeasure == 0) {
            spTimeSignature.setSelection(0);
        }
    }

    private LinearLayout layoutCountdown;
    private int countdownBars = 2;
    /**
     * Tempo in BPM sent to DetectActivity; it starts at 60 and every parse of etBpm clamps it into
     * 40 to 220.
     */
    private int bpm = 60;
    /**
     * Short key code such as "C", "Bb" or "F#m", taken from the key spinner position or the
     * default "C".
     */
    private String keySignature = "C";
    /**
     * Absolute path of the cache copy of a picked file; it is null when the reference came from a
     * library search or was cleared.
     */
    private String selectedAudioPath;
    private String selectedAudioName;

    private LinearLayout layoutKey, layoutTimeSig, layoutTempo, layoutParams, layoutHeadphoneTip;
    private TextView tvParamsTitle, tvArrowToParams, tvArrowToStart, tvHeadphoneTip;

    private void onPickAudioButtonClick(View v) { pickAudio(); }

    private void onSearchClick(View v) { showSearchDialog(); }

    private void onClearReferenceClick(View v) { clearReference(); }

    private void onStage1Click(View v) { updateStageUI(1); }

    private void onStage2Click(View v) { updateStageUI(2); }

    private void onStage3Click(View v) { updateStageUI(3); }

    private void onStage4Click(View v) { updateStageUI(4); }

    /**
     * Commits the typed tempo when the field loses focus. For example, "300" becomes 220 and "20"
     * becomes 40. Non-numeric text throws and leaves bpm at its previous value.
     */
    private void onBpmFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            try { bpm = Math.min(220, Math.max(40, Integer.parseInt(etBpm.getText().toString()))); } catch (Exception e) {}
        }
    }

    private void onTapTempoClick(View v) { handleTapTempo(); }

    private void onFreePracticeClick(View v) { startFreePractice(); }

    private void onStartPracticeClick(View v) { startPractice(); }

    private void onStartClick(View v) { startPractice(); }

    private void onBackClick(View v) { finish(); }

    private void onPickAudioClick(View v) { pickAudio(); }

    /**
     * Uploads the picked file at selectedAudioPath with the user's token and turns the server's
     * JSON reply into the shared reference fields. The result is shown in tvRefStatus. The server
     * call is made only when a token is present.
     */
    private void analyzeRefAudio() {
        String token = UserManager.getInstance(this).getToken();
        if (token.isEmpty()) { tvRefStatus.setText("⚠ 请先登录"); return; }

        String name = selectedAudioName != null ? selectedAudioName : "参考音频";
        tvRefStatus.setText("上传服务器分析中...");
        ApiService.getInstance(this).uploadAudio(token, name, selectedAudioPath, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject body) {
                try {
                    int pitchCount = body.optInt("pitch_count", 0);
                    JSONObject pitchData = body.optJSONObject("pitch_data");
                    // The contour is always reset. The other reference fields are replaced only
                    // when the server reports pitch data; otherwise their earlier values stay.
                    pitchContour = null;
                    if (pitchCount > 0 && pitchData != null) {
                        JSONArray contour = pitchData.optJSONArray("contour");
                        if (contour != null && contour.length() > 0) {
                            pitchContour = new ArrayList<>();
                            for (int i = 0; i < contour.length(); i++) {
                                JSONObject p = contour.getJSONObject(i);
                                // Each contour entry must have frequency and timeMs, or getDouble
                                // throws and the parse-failure branch runs; confidence defaults to
                                // 0.5.
                                AudioRefAnalyzer.PitchPoint pt = new AudioRefAnalyzer.PitchPoint();
                                pt.frequency = p.getDouble("frequency");
                                pt.timeMs = p.getDouble("timeMs");
                                pt.confidence = (float) p.optDouble("confidence", 0.5);
                                pitchContour.add(pt);
                            }
                        }
                        JSONArray notesArr = body.optJSONArray("notes");
                        // An empty notes array is stored as "", so startPractice treats it the
                        // same as no notes at all.
                        refNotesJson = (notesArr != null && notesArr.length() > 0) ? notesArr.toString() : "";
                        JSONArray rhythmArr = body.optJSONArray("rhythm");
                        refRhythmJson = rhythmArr != null ? rhythmArr.toString() : "";
                        JSONArray chordsArr = body.optJSONArray("chords");
                        refChordsJson = chordsArr != null ? chordsArr.toString() : "";
                        refBpm = body.optInt("bpm", 0);
                        JSONObject keyObj = body.optJSONObject("key");
                        // Joins key and mode with a space; for example {"key":"G","mode":"major"}
                        // gives "G major". A missing key object gives "".
                        refKey = keyObj != null ? (keyObj.optString("key","") + " " + keyObj.optString("mode","")) : "";
                    }
                    // View updates are posted with runOnUiThread, so the UI changes from this
                    // callback always run on the main thread.
                    runOnUiThread(() -> showContourResult(pitchCount));
                } catch (Exception e) {
                    runOnUiThread(() -> showParseFailure());
                }
            }
            @Override
            public void onError(String message) {
                runOnUiThread(() -> showUploadError(message));
            }
            private void showUploadError(String err) {
                tvRefStatus.setText("⚠ 上传失败: " + err);
                pitchContour = null;
            }
            // The reference counts as linked only if a non-empty contour was parsed. Otherwise the
            // selection panel is not shown and the contour stays null, so stage 1 cannot start.
            private void showContourResult(int pitchCount) {
                if (pitchContour != null && !pitchContour.isEmpty()) {
                    layoutRefActions.setVisibility(View.GONE);
                    layoutRefSelected.setVisibility(View.VISIBLE);
                    tvRefFileName.setText(selectedAudioName);
                    tvRefStatus.setText("✅ 已关联");
                    Toast.makeText(DetectSettingsActivity.this, "示范音频分析完成(" + pitchCount + "音高)", Toast.LENGTH_SHORT).show();
                } else {
                    tvRefStatus.setText("⚠ 未识别到音高，换一首试试");
                    pitchContour = null;
                }
            }
            private void showParseFailure() {
                tvRefStatus.setText("⚠ 解析失败");
                pitchContour = null;
            }
        });
    }

    /**
     * Resets every reference field to its "none" value and puts the panel back to the
     * choose-a-reference state. After this, startPractice sends no reference extras.
     */
    private void clearReference() {
        pitchContour = null;
        selectedAudioPath = null;
        selectedAudioName = null;
        refNotesJson = "";
        refRhythmJson = "";
        refChordsJson = "";
        refKey = "";
        refBpm = 0;
        layoutRefSelected.setVisibility(View.GONE);
        layoutRefActions.setVisibility(View.VISIBLE);
        tvRefStatus.setText("选一个示范 ➔");
    }

    /**
     * Builds a numerator/denominator input dialog in code. Its buttons and dismiss listener
     * delegate to confirmCustomTimeSig, onTimeSigNegative and onTimeSigDialogDismiss.
     */
    private void showCustomTimeSigDialog() {
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle("自定义拍号");
        LinearLayout lay = new LinearLayout(this);
        lay.setOrientation(LinearLayout.HORIZONTAL);
        lay.setPadding(40,20,40,20);

        EditText etNum = new EditText(this);
        etNum.setHint("分子");
        etNum.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        // The width of 100 is in raw pixels, not dp.
        etNum.setLayoutParams(new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));
        etNum.setTextColor(0xFFFFFFFF);
        lay.addView(etNum);

        TextView tvSlash = new TextView(this);
        tvSlash.setText(" / ");
        tvSlash.setTextColor(0xFFA0A0B8);
        tvSlash.setTextSize(20);
        lay.addView(tvSlash);

        EditText etDen = new EditText(this);
        etDen.setHint("分母");
        etDen.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        etDen.setLayoutParams(new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));
        etDen.setTextColor(0xFFFFFFFF);
        lay.addView(etDen);

        d.setView(lay);
        d.setPositiveButton("确定", (dialog, which) -> confirmCustomTimeSig(etNum, dialog, which));
        d.setNegativeButton("取消", this::onTimeSigNegative);
        // The dismiss listener also fires after the positive or negative button closes the dialog,
        // not only when the user backs out.
        d.setOnDismissListener(this::onTimeSigDialogDismiss);
        d.show();
    }

    /**
     * Estimates tempo from the gap between two taps: 60000 divided by the interval in
     * milliseconds. For example, 500 ms gives 120 BPM, 2000 ms gives 30, clamped to 40, and 200 ms
     * gives 300, clamped to 220.
     */
    private void handleTapTempo() {
        long now = System.currentTimeMillis();
        // A gap longer than 2 seconds, or the very first tap, only records the time and shows the
        // hint; the next tap measures from this one.
        if (lastTapTime != 0 && now - lastTapTime <= 2000) {
            long interval = now - lastTapTime;
            int computedBpm = (int) Math.round(60000.0 / interval);
            bpm = Math.min(220, Math.max(40, computedBpm));
            etBpm.setText(String.valueOf(bpm));
            // Each counted tap becomes the new start, so a run of taps updates the tempo from
            // every consecutive pair.
            lastTapTime = now;
        } else {
            lastTapTime = now;
            Toast.makeText(this, "连续点击3次测速", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a library search dialog whose result line sits below the query field. The search
     * button's handler is replaced after show(), so a search does not close the dialog.
     */
    private void showSearchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("搜索曲库");

        LinearLayout dlgLayout = new LinearLayout(this);
        dlgLayout.setOrientation(LinearLayout.VERTICAL);
        dlgLayout.setPadding(40, 20, 40, 20);

        EditText etSearch = new EditText(this);
        etSearch.setHint("输入曲名，如: 小汤姆森");
        etSearch.setTextColor(0xFFFFFFFF);
        etSearch.setBackgroundColor(0xFF3D3D3D);
        etSearch.setPadding(12, 8, 12, 8);
        dlgLayout.addView(etSearch);

        TextView tvResult = new TextView(this);
        tvResult.setTextColor(0xFFA0A0B8);
        tvResult.setTextSize(14);
        tvResult.setPadding(0, 16, 0, 0);
        tvResult.setVisibility(View.GONE);
        dlgLayout.addView(tvResult);

        builder.setView(dlgLayout);
        // A null listener is used here because the real click handler can only be attached once
        // the dialog exists.
        builder.setPositiveButton("搜索", (DialogInterface.OnClickListener) null);
        builder.setNegativeButton("取消", null);

        AlertDialog dialog = builder.create();
        dialog.show();

        // 覆盖搜索按钮点击，防止自动关闭
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onSearchConfirm(etSearch, dialog, tvResult, v));
    }

    /**
     * An empty or whitespace-only query shows a toast and sends no request.
     */
    private void onSearchConfirm(EditText etSearch, AlertDialog dialog, TextView tvResult, View v) {
        String query = etSearch.getText().toString().trim();
        if (query.isEmpty()) {
            Toast.makeText(this, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
            return;
        }
        doSearch(query, dialog, tvResult);
    }

    /**
     * Disables the search button while the request runs. It is enabled again on "not found",
     * network error or parse error. On success the dialog is dismissed and a pick list appears.
     */
    private void doSearch(String query, AlertDialog dialog, TextView tvResult) {
        tvResult.setVisibility(View.VISIBLE);
        tvResult.setText("搜索中...");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        ApiService.getInstance(this).searchAudio(query, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject body) {
                try {
                    if (!body.optBoolean("found", false)) {
                        runOnUiThread(() -> {
                            tvResult.setText("未找到匹配的曲目");
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        });
                        return;
                    }
                    JSONArray items = body.getJSONArray("items");
                    // The loop length comes from the "count" field, not from items.length(). If
                    // items holds fewer entries, getJSONObject throws and the parse-error text is
                    // shown.
                    int count = body.optInt("count", 0);
                    String[] itemNames = new String[count];
                    String[] itemPitchData = new String[count];
                    String[] itemNotes = new String[count];
                    String[] itemRhythm = new String[count];
                    String[] itemChords = new String[count];
                    String[] itemKeys = new String[count];
                    int[] itemBpms = new int[count];
                    for (int i = 0; i < count; i++) {
                        JSONObject item = items.getJSONObject(i);
                        String uploader = item.optString("uploader_name", "");
                        // Appends a tag built from the uploader's name; no tag is added when the
                        // name is empty.
                        String uploaderTag = uploader.isEmpty() ? "" : (" · \uD83D\uDC69\u200D\uD83C\uDFEB " + uploader);
                        itemNames[i] = item.optString("book_name", "未命名") + uploaderTag;
                        // pitch_data is read as a string holding a JSON array and is parsed later
                        // by selectSearchResult; a missing value becomes "[]".
                        itemPitchData[i] = item.optString("pitch_data", "[]");

                        JSONArray na = item.optJSONArray("notes");
                        itemNotes[i] = na != null ? na.toString() : "";
                        JSONArray ra = item.optJSONArray("rhythm");
                        itemRhythm[i] = ra != null ? ra.toString() : "";
                        JSONArray ca = item.optJSONArray("chords");
                        itemChords[i] = ca != null ? ca.toString() : "";
                        JSONObject ko = item.optJSONObject("key");
                        itemKeys[i] = ko != null ? (ko.optString("key","") + " " + ko.optString("mode","")) : "";
                        itemBpms[i] = item.optInt("bpm", 0);
                    }

                    // The per-item arrays are built before this point, so the pick handler only
                    // copies the chosen index into the reference fields.
                    runOnUiThread(() -> {
                        dialog.dismiss();
                        new AlertDialog.Builder(DetectSettingsActivity.this)
                            .setTitle("选择曲目")
                            .setItems(itemNames, (di, which) -> {
                                // selectSearchResult runs first and sets the contour and name. The
                                // notes, rhythm, chords, key and BPM are then overwritten even
                                // when that item had no pitch data.
                                selectSearchResult(itemNames[which], itemPitchData[which]);
                                refNotesJson = itemNotes[which];
                                refRhythmJson = itemRhythm[which];
                                refChordsJson = itemChords[which];
                                refKey = itemKeys[which];
                                refBpm = itemBpms[which];
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    });
                } catch (Exception e) {
                    runOnUiThread(() -> showParseError(tvResult, e, dialog));
                }
            }
            @Override
            public void onError(String message) {
                runOnUiThread(() -> showSearchError(tvResult, message, dialog));
            }
            private void showSearchError(TextView tvResult, String err, AlertDialog dialog) {
                tvResult.setText("搜索失败: " + err);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
            private void showParseError(TextView tvResult, Exception e, AlertDialog dialog) {
                tvResult.setText("解析结果失败: " + e.getMessage());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        });
    }

    /**
     * Parses the contour of a library item and marks it as the reference; selectedAudioPath is
     * cleared because no local file exists. An empty contour still replaces the previous one, but
     * the selection panel is not shown.
     */
    private void selectSearchResult(String name, String pitchJson) {
        try {
            JSONArray contour = new JSONArray(pitchJson);
            pitchContour = new ArrayList<>();
            for (int i = 0; i < contour.length(); i++) {
                JSONObject p = contour.getJSONObject(i);
                AudioRefAnalyzer.PitchPoint pt = new AudioRefAnalyzer.PitchPoint();
                // Missing timeMs or frequency default to 0, unlike the server upload path, which
                // requires both.
                pt.timeMs = (float) p.optDouble("timeMs", 0);
                pt.frequency = p.optDouble("frequency", 0);
                pt.confidence = (float) p.optDouble("confidence", 0.5);
                pitchContour.add(pt);
            }
            selectedAudioName = name;
            selectedAudioPath = null;

            String msg;
            if (!pitchContour.isEmpty()) {
                layoutRefActions.setVisibility(View.GONE);
                layoutRefSelected.setVisibility(View.VISIBLE);
                tvRefFileName.setText(name);
                tvRefStatus.setText("✅ 已关联");
                msg = "曲库 \"" + name + "\" 已加载";
            } else {
                msg = "该曲目无有效音高数据";
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "加载曲目数据失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the system document picker for any audio type; the result arrives in onActivityResult
     * with PICK_AUDIO_REQUEST.
     */
    private void pickAudio() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, PICK_AUDIO_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_AUDIO_REQUEST && resultCode == RESULT_OK && data != null) {
            android.net.Uri uri = data.getData();
            if (uri == null) return;
            // 获取文件名
            android.database.Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            String name = null;
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) name = cursor.getString(idx);
            }
            if (cursor != null) cursor.close();
            // Falls back to the last URI path segment when the provider has no DISPLAY_NAME column
            // or no row.
            selectedAudioName = name != null ? name : uri.getLastPathSegment();
            tvRefStatus.setText("分析中...");

            // Copy to temp file
            try (java.io.InputStream is = getContentResolver().openInputStream(uri)) {
                if (is != null) {
                    // The name is stamped with the current time in milliseconds, so each pick
                    // writes a new cache file instead of reusing one.
                    java.io.File tempFile = new java.io.File(getCacheDir(),
                        "ref_" + System.currentTimeMillis());
                    try (java.io.FileOutputStream fos = new java.io.FileOutputStream(tempFile)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = is.read(buf)) > 0) fos.write(buf, 0, len);
                    }
                    // The path is set only after the copy has finished, so analyzeRefAudio uploads
                    // a complete file.
                    selectedAudioPath = tempFile.getAbsolutePath();

                    // Upload to server for full analysis (pitch + notes + rhythm + key)
                    analyzeRefAudio();
                }
            } catch (Exception e) {
                Toast.makeText(this, "音频读取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Free practice receives only the meter and key; tempo and reference data are not passed.
     */
    private void startFreePractice() {
        Intent intent = new Intent(this, FreePracticeActivity.class);
        intent.putExtra("beatsPerMeasure", beatsPerMeasure);
        intent.putExtra("keySignature", keySignature);
        startActivity(intent);
    }

    /**
     * Validates the settings and launches DetectActivity with all session extras. Stage 1 requires
     * a non-empty pitch contour, from an upload or a library item.
     */
    private void startPractice() {
        // Parse BPM from input
        try { bpm = Math.min(220, Math.max(40, Integer.parseInt(etBpm.getText().toString()))); } catch (Exception e) {}

        // Validate reference (stage 1 required)
        if (selectedStage == 1 && (pitchContour == null || pitchContour.isEmpty())) {
            Toast.makeText(this, "认谱阶段需要先上传示范音频", Toast.LENGTH_LONG).show();
            return;
        }

        // BPM required
        if (selectedStage != 1 && bpm <= 0) {
            Toast.makeText(this, "请先设置BPM速度", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, DetectActivity.class);
        intent.putExtra("beatsPerMeasure", beatsPerMeasure);
        // Stage 1 ignores the entered tempo and sends 60.
        intent.putExtra("bpm", selectedStage == 1 ? 60 : bpm); // stage 1 uses a fixed 60
        intent.putExtra("trainingStage", selectedStage);
        intent.putExtra("keySignature", keySignature);

        // Reference data (stage 1 always has it — guarded above)
        if (pitchContour != null && !pitchContour.isEmpty()) {
            AudioRefAnalyzer.AudioRefData refData = new AudioRefAnalyzer.AudioRefData();
            refData.pitchContour = pitchContour;
            refData.sourceName = selectedAudioName;
            intent.putExtra("audio_ref_data", refData);
        }
        // The rhythm, chords, key and BPM extras are sent only as a group with the notes, so a
        // reference without notes passes only its pitch contour.
        if (!refNotesJson.isEmpty()) {
            intent.putExtra("ref_notes_json", refNotesJson);
            intent.putExtra("ref_rhythm_json", refRhythmJson);
            intent.putExtra("ref_chords_json", refChordsJson);
            intent.putExtra("ref_key", refKey);
            intent.putExtra("ref_bpm", refBpm);
        }

        // 自练模式传参
        Intent selfStudyIntent = getIntent();
        if (selfStudyIntent.getBooleanExtra("selfStudyMode", false)) {
            intent.putExtra("selfStudyMode", true);
            intent.putExtra("selfStudyStage", selfStudyIntent.getIntExtra("selfStudyStage", 1));
        }

        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 检查登录
        if (!UserManager.getInstance(this).isLoggedIn()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_detect_settings);

        ThemeBar.apply(this);

        // Views must be bound before the smart-coach and plan blocks below, because both write to
        // them.
        initViews();

        // 智能指导模式 — 只显示BPM和调号设定，其他UI隐藏
        boolean smartCoachMode = getIntent().getBooleanExtra("smartCoachMode", false);
        if (smartCoachMode) {
            findViewById(R.id.stepStageContainer).setVisibility(View.GONE);
            findViewById(R.id.tvArrowToParams).setVisibility(View.GONE);
            findViewById(R.id.tvArrowToStart).setVisibility(View.GONE);
            findViewById(R.id.layoutFreePractice).setVisibility(View.GONE);
            findViewById(R.id.btnStartWithCountdown).setVisibility(View.GONE);
            // 隐藏步骤编号
            android.view.View tvStep1 = findViewById(R.id.tvStepNumber);
            if (tvStep1 != null) tvStep1.setVisibility(View.GONE);
            android.view.View tvStep3 = findViewById(R.id.tvStepNumber3);
            if (tvStep3 != null) tvStep3.setVisibility(View.GONE);
            // 修改标题为"乐曲参数设定"
            tvParamsTitle.setText("  乐曲参数设定");
            // 调整BPM区域高度
            android.view.ViewGroup.LayoutParams tempoLp = layoutTempo.getLayoutParams();
            // Sizes are given in dp and converted to pixels; for example, 88 dp at density 2.0
            // becomes 176 px.
            tempoLp.height = (int) (88 * getResources().getDisplayMetrics().density);
            layoutTempo.setLayoutParams(tempoLp);
            btnTapTempo.setTextSize(16);
            android.widget.LinearLayout.LayoutParams tapLp = (android.widget.LinearLayout.LayoutParams) btnTapTempo.getLayoutParams();
            tapLp.width = (int) (100 * getResources().getDisplayMetrics().density);
            tapLp.height = (int) (50 * getResources().getDisplayMetrics().density);
            btnTapTempo.setLayoutParams(tapLp);
            // 显示开始智能指导按钮
            android.view.View bottomArea = findViewById(R.id.layoutBottomStart);
            if (bottomArea != null) bottomArea.setVisibility(View.VISIBLE);
            Button btnStartCoach = findViewById(R.id.btnStartSmartCoach);
            if (btnStartCoach != null) {
                btnStartCoach.setOnClickListener(this::onStartClick);
            }
            // 默认选阶段2
            selectedStage = 2;
        }

        // 预选阶段
        int presetStage = getIntent().getIntExtra("presetStage", 0);
        // Smart-coach mode overrides any presetStage. A missing or zero preset selects stage 1.
        if (smartCoachMode) presetStage = 2;
        updateStageUI(presetStage > 0 ? presetStage : 1);

        // 智能指导模式隐藏倒计时区域
        if (smartCoachMode) {
            findViewById(R.id.layoutCountdownSection).setVisibility(View.GONE);
        }

        // 接收学习计划参数
        Intent intent = getIntent();
        // Values from a learning plan prefill the tempo, key and meter. They only move the
        // widgets; keySignature and beatsPerMeasure change through the spinner listeners.
        if (intent.hasExtra("plan_id")) {
            int plBpm = intent.getIntExtra("bpm", 60);
            String plKey = intent.getStringExtra("key_signature");
            int plBeats = intent.getIntExtra("beats_per_measure", 4);
            String plMode = intent.getStringExtra("mode");
            String plRefUrl = intent.getStringExtra("ref_audio_url");

            // 设BPM
            etBpm.setText(String.valueOf(plBpm));
            bpm = plBpm;

            // 设调号（与调号下拉框顺序一致）
            if (plKey != null && !plKey.isEmpty()) {
                // This code list must match the key spinner adapter in initViews and the listener
                // in setupListeners entry for entry, since the position is the shared index. An
                // unknown key leaves the spinner unchanged.
                String[] keys = {"C","G","D","A","E","B","F#","F","Bb","Eb","Ab","Db","Am","Em","Bm","F#m","Dm","Gm","Cm"};
                for (int ki = 0; ki < keys.length; ki++) {
                    if (keys[ki].equals(plKey)) { spKeySignature.setSelection(ki); break; }
                }
            }
            // 设拍号（与拍号下拉框顺序一致）
            if (plBeats != 4) {
                String[] opts = {"4","3","2","6"};
                for (int bi = 0; bi < opts.length; bi++) {
                    if (Integer.parseInt(opts[bi]) == plBeats) { spTimeSignature.setSelection(bi); break; }
                }
            }
            // 计划含参考音频时提示
            if (plRefUrl != null && !plRefUrl.isEmpty()) {
                Toast.makeText(this, "计划已含参考音频，可直接开始", Toast.LENGTH_SHORT).show();
            }
        }

        // Listeners are attached only after the stage and plan values have been applied to the
        // widgets.
        setupListeners();
    }

    private void initViews() {
        btnBack = (Button) findViewById(R.id.btnBack);
        tvRefStatus = (TextView) findViewById(R.id.tvRefStatus);
        layoutRefActions = (LinearLayout) findViewById(R.id.layoutRefActions);
        layoutRefSelected = (LinearLayout) findViewById(R.id.layoutRefSelected);
        btnRefUpload = (TextView) findViewById(R.id.btnRefUpload);
        btnRefSearch = (TextView) findViewById(R.id.btnRefSearch);
        tvRefFileName = (TextView) findViewById(R.id.tvRefFileName);
        btnRefClear = (TextView) findViewById(R.id.btnRefClear);
        cardStage1 = (LinearLayout) findViewById(R.id.cardStage1);
        cardStage2 = (LinearLayout) findViewById(R.id.cardStage2);
        cardStage3 = (LinearLayout) findViewById(R.id.cardStage3);
        cardStage4 = (LinearLayout) findViewById(R.id.cardStage4);
        tvStageDescription = (TextView) findViewById(R.id.tvStageDescription);
        spKeySignature = findViewById(R.id.spKeySignature);
        spTimeSignature = findViewById(R.id.spTimeSignature);
        etBpm = findViewById(R.id.etBpm);

        // 可见性控制View
        layoutKey = (LinearLayout) findViewById(R.id.layoutKey);
        layoutTimeSig = (LinearLayout) findViewById(R.id.layoutTimeSig);
        layoutTempo = (LinearLayout) findViewById(R.id.layoutTempo);
        layoutParams = (LinearLayout) findViewById(R.id.stepParamsContainer);
        tvParamsTitle = (TextView) findViewById(R.id.tvParamsTitle);
        tvArrowToParams = (TextView) findViewById(R.id.tvArrowToParams);
        tvArrowToStart = (TextView) findViewById(R.id.tvArrowToStart);
        btnTapTempo = (Button) findViewById(R.id.btnTapTempo);

        // 调号
        ArrayAdapter<String> keyAdapter = new ArrayAdapter<String>(this,
            android.R.layout.simple_spinner_item,
            new String[]{"C大调 (无升降)","G大调 (1个#)","D大调 (2个#)","A大调 (3个#)","E大调 (4个#)","B大调 (5个#)","F#大调 (6个#)","F大调 (1个b)","Bb大调 (2个b)","Eb大调 (3个b)","Ab大调 (4个b)","Db大调 (5个b)","a小调 (无升降)","e小调 (1个#)","b小调 (2个#)","f#小调 (3个#)","d小调 (1个b)","g小调 (2个b)","c小调 (3个b)"});
        keyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spKeySignature.setAdapter(keyAdapter);

        // 拍号
        ArrayAdapter<String> sigAdapter = new ArrayAdapter<String>(this,
            android.R.layout.simple_spinner_item,
            new String[]{"4/4", "3/4", "2/4", "6/8", "自定义"});
        sigAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTimeSignature.setAdapter(sigAdapter);

        layoutTempo = (LinearLayout) findViewById(R.id.layoutTempo);
        btnTapTempo = (Button) findViewById(R.id.btnTapTempo);

        layoutCountdown = (LinearLayout) findViewById(R.id.layoutCountdownSection);
        layoutHeadphoneTip = (LinearLayout) findViewById(R.id.layoutHeadphoneTip);

        btnStart = (Button) findViewById(R.id.btnStartWithCountdown);
        layoutFreePractice = (LinearLayout) findViewById(R.id.layoutFreePractice);
        btnFreePractice = (Button) findViewById(R.id.btnFreePractice);
    }

    /**
     * Wires each control to its handler. Both btnRefUpload and the status text open the file
     * picker.
     */
    private void setupListeners() {
        btnBack.setOnClickListener(this::onBackClick);

        // 参考音频
        tvRefStatus.setOnClickListener(this::onPickAudioClick);
        btnRefUpload.setOnClickListener(this::onPickAudioButtonClick);
        btnRefSearch.setOnClickListener(this::onSearchClick);
        btnRefClear.setOnClickListener(this::onClearReferenceClick);

        // 训练阶段卡片交互
        cardStage1.setOnClickListener(this::onStage1Click);
        cardStage2.setOnClickListener(this::onStage2Click);
        cardStage3.setOnClickListener(this::onStage3Click);
        cardStage4.setOnClickListener(this::onStage4Click);

        // 调号
        spKeySignature.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                // Converts the spinner position into the short key code, relying on the same order
                // as the adapter.
                String[] keys = {"C","G","D","A","E","B","F#","F","Bb","Eb","Ab","Db","Am","Em","Bm","F#m","Dm","Gm","Cm"};
                keySignature = keys[pos];
            }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        });

        // 拍号
        spTimeSignature.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                // Skips the callback caused by confirmCustomTimeSig jumping back to 4/4.
                if (suppressTimeSigListener) return;
                String[] options = {"4", "3", "2", "6"};
                if (pos < 4) beatsPerMeasure = Integer.parseInt(options[pos]);
                // Choosing "custom" does not change beatsPerMeasure; the old value stays until the
                // dialog's positive button accepts a number from 1 to 16.
                if (pos == 4) showCustomTimeSigDialog();
            }
            @Override public void onNothingSelected(AdapterView<?> p) {}
        });

        // BPM 输入框失去焦点时解析
        etBpm.setOnFocusChangeListener(this::onBpmFocusChange);

        // TAP 测速
        btnTapTempo.setOnClickListener(this::onTapTempoClick);

        // 自由练习
        btnFreePractice.setOnClickListener(this::onFreePracticeClick);

        // 开始演奏
        btnStart.setOnClickListener(this::onStartPracticeClick);
    }

}
