package com.alsanex;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alsanex.photo.PhotoScoreHandoff;
import com.alsanex.v2.engine.ComparisonEngine;
import com.alsanex.v2.engine.MeterMath;
import com.alsanex.v2.engine.TeacherReferenceRecorder;
import com.alsanex.v2.model.ScoreLibrary;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 录参考：老师弹（唱）一遍，TeacherReferenceRecorder 听出音符（$1 收结果），谱面（$3 是它的 JS 桥）上点一个音
 * 打开改音面板（升降半音、删除、后面插一个），改好存进曲库；也能导出、从拍照识谱取草稿，存好后去布置。
 */
public class RecordRefActivity extends AppCompatActivity {

    private static final int REQ_MIC = 6101;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ComparisonEngine.ReferenceNote> editNotes = new ArrayList<>();
    private final List<ComparisonEngine.ReferenceNote> recorded = new ArrayList<>();
    private TextView tvStatus, tvPanel;
    private Button btnRecord;
    private LinearLayout notePanel;
    private WebView sheet;
    private TeacherReferenceRecorder recorder;
    private boolean recording;
    private int lastTappedIdx = -1, bpm = 80;
    private String savedTitle = "";
    private final Runnable panelScrollSettle = () -> {
        if (lastTappedIdx >= 0) sheet.evaluateJavascript("focusNote(" + lastTappedIdx + ")", null);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        LinearLayout root = Page.column(this);
        scroll.addView(root);
        Page.button(root, "返回", v -> finish());
        Page.label(root, "🎙 录参考", 22);
        tvStatus = Page.label(root, "弹（唱）一遍，系统听出音符生成参考谱", 14);
        btnRecord = Page.button(root, "🔴 开始录音", v -> toggleRecord());
        Page.button(root, "📷 从拍照识谱取草稿", v -> openPhotoDraft());
        sheet = new WebView(this);
        sheet.getSettings().setJavaScriptEnabled(true);
        sheet.addJavascriptInterface(new RecordRefActivity$3(this), "Android");
        sheet.loadUrl("file:///android_asset/staff/index.html");
        root.addView(sheet, new LinearLayout.LayoutParams(-1, (int) (180 * getResources().getDisplayMetrics().density)));
        notePanel = new LinearLayout(this);
        notePanel.setOrientation(LinearLayout.VERTICAL);
        tvPanel = Page.label(notePanel, "", 16);
        LinearLayout row = new LinearLayout(this);
        Page.button(row, "升半音", v -> shift(1));
        Page.button(row, "降半音", v -> shift(-1));
        Page.button(row, "删除", v -> deleteNote());
        Page.button(row, "后面插一个", v -> dispatchInsertNoteAfter(this, lastTappedIdx));
        notePanel.addView(row);
        Page.button(notePanel, "关闭", v -> notePanel.setVisibility(View.GONE));
        notePanel.setVisibility(View.GONE);
        root.addView(notePanel);
        LinearLayout actions = new LinearLayout(this);
        Page.button(actions, "↺ 撤销修改", v -> revert());
        Page.button(actions, "💾 存进曲库", v -> askTitle());
        Page.button(actions, "📤 导出", v -> export());
        root.addView(actions);
        setContentView(scroll);
        ThemeBar.apply(this);
    }

    @Override
    protected void onDestroy() {
        if (recorder != null && recording) recorder.stopRecording();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    static Handler getHandler(RecordRefActivity a) {
        return a.handler;
    }

    static TextView getTvStatus(RecordRefActivity a) {
        return a.tvStatus;
    }

    static Button getBtnRecord(RecordRefActivity a) {
        return a.btnRecord;
    }

    /** 改音面板没打开时为 null */
    static View getNotePanel(RecordRefActivity a) {
        return a.notePanel.getVisibility() == View.VISIBLE ? a.notePanel : null;
    }

    static Runnable getPanelScrollSettle(RecordRefActivity a) {
        return a.panelScrollSettle;
    }

    static List<ComparisonEngine.ReferenceNote> getEditNotes(RecordRefActivity a) {
        return a.editNotes;
    }

    static void setLastTappedIdx(RecordRefActivity a, int idx) {
        a.lastTappedIdx = idx;
    }

    private void toggleRecord() {
        if (recording) {
            recording = false;
            recorder.stopRecording();
            btnRecord.setEnabled(false);
            btnRecord.setText("分析中…");
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQ_MIC);
            return;
        }
        recorder = new TeacherReferenceRecorder();
        recorder.setListener(new RecordRefActivity$1(this));
        recorder.startRecording(getExternalFilesDir(null) + "/record_ref.wav");
        recording = true;
        btnRecord.setText("⏹ 停止并分析");
        tvStatus.setText("🎙 录音中…");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) toggleRecord();
        else tvStatus.setText("需要麦克风权限才能录参考");
    }

    /** 听出的音符：留一份原样（撤销用），一份拿来改；谱面显示 */
    static void dispatchSaveToLibrary(RecordRefActivity a, List<ComparisonEngine.ReferenceNote> notes, int bpm) {
        a.handler.post(() -> {
            a.bpm = bpm;
            a.recorded.clear();
            for (ComparisonEngine.ReferenceNote n : notes) if (!n.isRest) a.recorded.add(n);
            a.revert();
            a.btnRecord.setEnabled(true);
            a.btnRecord.setText("🔴 开始录音");
            a.tvStatus.setText("听出 " + a.editNotes.size() + " 个音，♩=" + bpm + "；点谱上的音可以改");
        });
    }

    private void openPhotoDraft() {
        List<ComparisonEngine.ReferenceNote> draft = PhotoScoreHandoff.takeNotes();
        if (draft == null || draft.isEmpty()) {
            tvStatus.setText("拍照识谱还没有草稿");
            return;
        }
        dispatchSaveToLibrary(this, draft, PhotoScoreHandoff.getBpm() > 0 ? PhotoScoreHandoff.getBpm() : 80);
    }

    private void revert() {
        editNotes.clear();
        for (ComparisonEngine.ReferenceNote n : recorded) editNotes.add(copy(n, n.midi));
        notePanel.setVisibility(View.GONE);
        showSheet();
    }

    private void showSheet() {
        StringBuilder s = new StringBuilder();
        for (ComparisonEngine.ReferenceNote n : editNotes) s.append(s.length() > 0 ? "," : "").append(com.alsanex.audio.YinPitchDetector.midiNoteToName(n.midi));
        sheet.evaluateJavascript("showNotes('" + s + "')", null);
    }

    /** 点中的音：打开改音面板 */
    static void dispatchShowNoteEdit(RecordRefActivity a, int idx) {
        ComparisonEngine.ReferenceNote n = a.editNotes.get(idx);
        a.tvPanel.setText("第 " + (idx + 1) + " 个音：" + com.alsanex.audio.YinPitchDetector.midiNoteToName(n.midi) + "（第 " + n.bar + " 小节第 " + (int) n.beat + " 拍）");
        a.notePanel.setVisibility(View.VISIBLE);
        a.sheet.evaluateJavascript("focusNote(" + idx + ")", null);
    }

    private void shift(int semitones) {
        if (lastTappedIdx < 0 || lastTappedIdx >= editNotes.size()) return;
        ComparisonEngine.ReferenceNote n = editNotes.get(lastTappedIdx);
        editNotes.set(lastTappedIdx, copy(n, n.midi + semitones));
        showSheet();
        dispatchShowNoteEdit(this, lastTappedIdx);
    }

    private void deleteNote() {
        if (lastTappedIdx < 0 || lastTappedIdx >= editNotes.size()) return;
        editNotes.remove(lastTappedIdx);
        lastTappedIdx = -1;
        notePanel.setVisibility(View.GONE);
        showSheet();
    }

    /** 在第 anchorIdx 个音后面插一个同音高、同时值的音（空白处长按也走这里） */
    static void dispatchInsertNoteAfter(RecordRefActivity a, int anchorIdx) {
        if (anchorIdx < 0 || anchorIdx >= a.editNotes.size()) return;
        ComparisonEngine.ReferenceNote n = a.editNotes.get(anchorIdx);
        a.editNotes.add(anchorIdx + 1, copy(n, n.midi));
        a.lastTappedIdx = anchorIdx + 1;
        a.showSheet();
        dispatchShowNoteEdit(a, anchorIdx + 1);
    }

    private static ComparisonEngine.ReferenceNote copy(ComparisonEngine.ReferenceNote n, int midi) {
        return new ComparisonEngine.ReferenceNote(midi, n.startBeat, n.duration, n.bar, (int) n.beat, n.alter);
    }

    private void askTitle() {
        if (editNotes.isEmpty()) {
            tvStatus.setText("还没有音符，先录一遍");
            return;
        }
        EditText title = new EditText(this);
        title.setHint("曲名");
        new AlertDialog.Builder(this).setTitle("存进曲库").setView(title)
                .setPositiveButton("保存", (d, w) -> save(title.getText().toString().trim())).setNegativeButton("取消", null).show();
    }

    /** 按改好的音符存一首：每个音的时值换成符号，小节、拍照抄 */
    private void save(String title) {
        if (title.isEmpty()) title = "录参考 " + new java.text.SimpleDateFormat("MM-dd HH:mm", java.util.Locale.ROOT).format(new java.util.Date());
        ScoreLibrary.ScoreEntry e = new ScoreLibrary.ScoreEntry("ref_" + System.currentTimeMillis(), title, bpm, 0, "major",
                editNotes.size(), notesJson().toString());
        e.beatsPerMeasure = 4;
        e.beatUnit = 4;
        new ScoreLibrary(this).add(e);
        savedTitle = title;
        tvStatus.setText("✅ 已存进曲库：" + title + "（" + editNotes.size() + " 个音）");
        if ("teacher".equals(UserManager.getInstance(this).getRole())) {
            new AlertDialog.Builder(this).setMessage(com.alsanex.photo.PhotoOcrCopy.TEACHER_NEXT_ASSIGN)
                    .setPositiveButton(com.alsanex.photo.PhotoOcrCopy.TEACHER_ASSIGN_NOW,
                            (d, w) -> startActivity(new Intent(this, TeacherClassesActivity.class).putExtra("song_name", savedTitle)))
                    .setNegativeButton("以后再说", null).show();
        }
    }

    private JSONArray notesJson() {
        JSONArray arr = new JSONArray();
        try {
            for (ComparisonEngine.ReferenceNote n : editNotes) {
                String d = MeterMath.quartersToSymbol(n.duration);
                arr.put(new JSONObject().put("midi", n.midi).put("duration", d == null ? "q" : d).put("bar", n.bar).put("beat", (int) n.beat)
                        .put("alter", n.alter));
            }
        } catch (Exception ignored) {
        }
        return arr;
    }

    /** 导出：音符 JSON 交给别的应用 */
    private void export() {
        if (editNotes.isEmpty()) {
            tvStatus.setText("还没有音符，先录一遍");
            return;
        }
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("application/json")
                .putExtra(Intent.EXTRA_TEXT, notesJson().toString()), "导出参考谱"));
    }
}
