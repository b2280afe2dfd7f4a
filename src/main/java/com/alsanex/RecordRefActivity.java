/*
 * Records a teacher's reference performance, turns it into an editable list of notes, and saves it
 * to the local ScoreLibrary. Recognised notes go into recorded, which edits leave as heard.
 * editNotes holds copies that the edits change, and origin maps each copy back to its recorded
 * note so that a single note can be restored. The staff is an HTML page in a WebView: the activity
 * pushes note names into it with evaluateJavascript, and the page calls back through the
 * SheetBridge interface named Android. Edits come from a note panel under the staff and from a
 * paged whole-score editor dialog. Most edits set dirty, which the back handler checks before
 * leaving, and UI work is posted to the main-thread handler.
 */
package com.alsanex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import android.webkit.JavascriptInterface;

/**
 * 录参考：老师弹（唱）一遍，TeacherReferenceRecorder 听出音符（$1 收结果），谱面（$3 是它的 JS 桥）上点一个音
 * 打开改音面板（升降半音、删除、后面插一个），改好存进曲库；也能导出、从拍照识谱取草稿，存好后去布置。
 */
public class RecordRefActivity extends AppCompatActivity {

    /**
     * Request code passed with the microphone permission request.
     */
    private static final int REQ_MIC = 6101;

    /**
     * Main-looper handler, so every posted task runs on the UI thread. onDestroy clears all of its
     * pending tasks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Working copy shown on the staff. The indexes the page reports for taps and long presses are
     * positions in this list.
     */
    private final List<ComparisonEngine.ReferenceNote> editNotes = new ArrayList<>();
    /**
     * Non-rest notes as delivered by the recorder or the photo draft. Only revert and the restore
     * action read them; edits work on copies.
     */
    private final List<ComparisonEngine.ReferenceNote> recorded = new ArrayList<>();
    /** 改音用的音 → 它录出来的原音（插进来的音不在里面） */
    private final Map<ComparisonEngine.ReferenceNote, ComparisonEngine.ReferenceNote> origin = new IdentityHashMap<>();
    private TextView tvStatus, tvPanel;
    private Button btnRecord;
    private LinearLayout notePanel;
    private WebView sheet;
    private TeacherReferenceRecorder recorder;
    private boolean recording;
    /**
     * lastTappedIdx is -1 when no note is selected. editorFrom is the first index on the editor
     * page, and the time signature starts at 4/4.
     */
    private int lastTappedIdx = -1, bpm = 80, editorFrom, beatsPerMeasure = 4, beatUnit = 4;
    /** 改时值时选中的新长度，等问过后面的音挪不挪再用 */
    private float pendingDuration;
    private boolean dirty;
    /**
     * Start time in milliseconds, used for the elapsed-seconds status while recording.
     */
    private long recordStart;
    private EditText titleInput;
    /**
     * Must be one of KEYS, because save looks up its index to read FIFTHS. The default "C" gives
     * 0.
     */
    private String key = "C";
    /**
     * Null until the whole-score editor is first opened. Callers check isShowing before refilling
     * it.
     */
    private Dialog editor;
    private LinearLayout editorRows;
    private TextView editorInfo;
    /**
     * Title of the last save, read later by the teacher's assign button.
     */
    private String savedTitle = "";
    /**
     * Kept as a single instance so that handleSheetScroll can cancel and reschedule it. It
     * re-focuses the tapped note on the page once scrolling stops.
     */
    private final Runnable panelScrollSettle = () -> {
        if (lastTappedIdx >= 0) sheet.evaluateJavascript("focusNote(" + lastTappedIdx + ")", null);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        LinearLayout root = Page.column(this);
        scroll.addView(root);
        Page.button(root, "返回", new RecordRefActionClickListener(this, 9));
        Page.label(root, "🎙 录参考", 22);
        tvStatus = Page.label(root, "弹（唱）一遍，系统听出音符生成参考谱", 14);
        btnRecord = Page.button(root, "🔴 开始录音", new RecordRefClickListener(this, 7));
        Page.button(root, "📷 从拍照识谱取草稿", new RecordRefActionClickListener(this, 1));
        sheet = new WebView(this);
        sheet.getSettings().setJavaScriptEnabled(true);
        sheet.addJavascriptInterface(new RecordRefActivity.SheetBridge(this), "Android");
        // -1 is MATCH_PARENT for the width. The height is 180dp converted to pixels with the
        // screen density.
        root.addView(sheet, new LinearLayout.LayoutParams(-1, (int) (180 * getResources().getDisplayMetrics().density)));
        notePanel = new LinearLayout(this);
        notePanel.setOrientation(LinearLayout.VERTICAL);
        tvPanel = Page.label(notePanel, "", 16);
        // Tapping the panel's text opens the note-name entry for the selected note.
        tvPanel.setOnClickListener(v -> showLegacyNoteEdit(lastTappedIdx));
        LinearLayout row = new LinearLayout(this);
        Page.button(row, "升半音", new RecordRefClickListener(this, 0));
        Page.button(row, "降半音", new RecordRefClickListener(this, 1));
        Page.button(row, "删除", new RecordRefClickListener(this, 8));
        Page.button(row, "后面插一个", new RecordRefActionClickListener(this, 0));
        Page.button(row, "改时值", v -> {
            // Acts only when a valid note is selected, so the time-value dialog never gets an
            // index outside editNotes.
            if (lastTappedIdx >= 0 && lastTappedIdx < editNotes.size())
                onNoteValuesClick(this, lastTappedIdx, editNotes.get(lastTappedIdx), NOTE_LENGTHS, NOTE_LENGTHS.length, tvPanel,
                        () -> dispatchShowNoteEdit(this, lastTappedIdx), v);
        });
        notePanel.addView(row);
        Page.button(notePanel, "关闭", new RecordRefActionClickListener(this, 2));
        // The panel stays hidden until a note is tapped.
        notePanel.setVisibility(View.GONE);
        root.addView(notePanel);
        LinearLayout actions = new LinearLayout(this);
        Page.button(actions, "↺ 撤销修改", new RecordRefClickListener(this, 2));
        Page.button(actions, "📝 整谱编辑", new RecordRefClickListener(this, 3));
        Page.button(actions, "💾 存进曲库", new RecordRefActionClickListener(this, 7));
        Page.button(actions, "📤 导出", new RecordRefActionClickListener(this, 8));
        root.addView(actions);
        setContentView(scroll);
        ThemeBar.apply(this);
        // Posted instead of run inline, so it runs after onCreate has returned and the layout is
        // set.
        handler.post(new RecordRefRunnable(this, 1));
        android.content.res.Configuration c = getResources().getConfiguration();
        handler.post(new RecordRefIntRunnable(this, c.screenWidthDp, c.screenHeightDp, 0));
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration c) {
        super.onConfigurationChanged(c);
        // Posts the new dp screen size on every configuration change, just as onCreate does.
        handler.post(new RecordRefIntRunnable(this, c.screenWidthDp, c.screenHeightDp, 0));
    }

    @Override
    public void onBackPressed() {
        // Back goes through the unsaved-changes check instead of finishing at once.
        dispatchBuildLayoutClick4(this, null);
    }

    @Override
    protected void onDestroy() {
        // Stops a recording still in progress and drops every pending handler task, so no posted
        // task touches the views after destruction.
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
        // handleSheetScroll uses the null result to skip scroll handling while the panel is
        // closed.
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

    /**
     * A second press stops recording. The button stays disabled until the recorder reports notes
     * or an error, because those paths re-enable it.
     */
    private void toggleRecord() {
        if (recording) {
            recording = false;
            recorder.stopRecording();
            btnRecord.setEnabled(false);
            btnRecord.setText("分析中…");
            return;
        }
        // Without the permission, it asks and returns. onRequestPermissionsResult calls
        // toggleRecord again once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQ_MIC);
            return;
        }
        // A new recorder is made for each take, and it writes to the same record_ref.wav in the
        // app's external files directory.
        recorder = new TeacherReferenceRecorder();
        recorder.setListener(new RecordRefActivity.ReferenceListener(this));
        recorder.startRecording(getExternalFilesDir(null) + "/record_ref.wav");
        recording = true;
        recordStart = System.currentTimeMillis();
        btnRecord.setText("⏹ 停止并分析");
        tvStatus.setText("🎙 录音中…");
        // The first status tick is scheduled one second after recording starts.
        handler.postDelayed(new RecordRefRunnable(this, 0), 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. A grant starts recording straight away.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) toggleRecord();
        else tvStatus.setText("需要麦克风权限才能录参考");
    }

    /** 听出的音符：留一份原样（撤销用），一份拿来改；谱面显示 */
    static void dispatchSaveToLibrary(RecordRefActivity a, List<ComparisonEngine.ReferenceNote> notes, int bpm) {
        // Posted because the recorder's callback may arrive off the main thread. Rests are
        // dropped, so editNotes holds sounding notes only. revert then rebuilds editNotes and
        // origin and discards any earlier edits.
        a.handler.post(() -> {
            a.bpm = bpm;
            a.recorded.clear();
            for (ComparisonEngine.ReferenceNote n : notes) if (!n.isRest) a.recorded.add(n);
            a.revert();
            a.btnRecord.setEnabled(true);
            a.btnRecord.setText("🔴 开始录音");
            // Posted after the sheet update that revert queued, so the status shows once the names
            // have been sent to the page.
            a.handler.post(new RecordRefRunnable2(a, "听出 " + a.editNotes.size() + " 个音，♩=" + bpm + "；点谱上的音可以改", 1));
        });
    }

    private void openPhotoDraft() {
        List<ComparisonEngine.ReferenceNote> draft = PhotoScoreHandoff.takeNotes();
        // Without a draft only the status changes, and current notes are kept.
        if (draft == null || draft.isEmpty()) {
            tvStatus.setText("拍照识谱还没有草稿");
            return;
        }
        // A draft with no positive bpm is loaded at 80.
        dispatchSaveToLibrary(this, draft, PhotoScoreHandoff.getBpm() > 0 ? PhotoScoreHandoff.getBpm() : 80);
    }

    /**
     * Rebuilds the working list from recorded. Each copy keeps its pitch and is mapped back to its
     * source, so every restored note can be reset again later.
     */
    private void revert() {
        dirty = false;
        editNotes.clear();
        origin.clear();
        for (ComparisonEngine.ReferenceNote n : recorded) {
            ComparisonEngine.ReferenceNote c = copy(n, n.midi);
            editNotes.add(c);
            origin.put(c, n);
        }
        notePanel.setVisibility(View.GONE);
        showSheet();
    }

    private void showSheet() {
        StringBuilder s = new StringBuilder();
        // Comma-separated names in list order, so the page's note numbering matches the list
        // indexes.
        for (ComparisonEngine.ReferenceNote n : editNotes) s.append(s.length() > 0 ? "," : "").append(com.alsanex.audio.YinPitchDetector.midiNoteToName(n.midi));
        handler.post(new RecordRefStringRunnable(this, s.toString(), 0));
    }

    /** 点中的音：打开改音面板 */
    static void dispatchShowNoteEdit(RecordRefActivity a, int idx) {
        ComparisonEngine.ReferenceNote n = a.editNotes.get(idx);
        // The note number is 1-based and the beat is shown truncated; for example, beat 2.5 shows
        // as 2.
        a.tvPanel.setText("第 " + (idx + 1) + " 个音：" + com.alsanex.audio.YinPitchDetector.midiNoteToName(n.midi) + "（第 " + n.bar + " 小节第 " + (int) n.beat + " 拍）");
        a.notePanel.setVisibility(View.VISIBLE);
        // Asks the page to focus the same note that the panel now describes.
        a.handler.post(new RecordRefStringRunnable(a, String.valueOf(idx), 1));
    }

    private void shift(int semitones) {
        if (lastTappedIdx < 0 || lastTappedIdx >= editNotes.size()) return;
        ComparisonEngine.ReferenceNote n = editNotes.get(lastTappedIdx);
        // A new copy replaces the note through repitch, so restore still finds the original. For
        // example, 60 plus 1 gives 61, and the pitch is not clamped.
        editNotes.set(lastTappedIdx, repitch(n, n.midi + semitones));
        dirty = true;
        showSheet();
        dispatchShowNoteEdit(this, lastTappedIdx);
    }

    private void deleteNote() {
        if (lastTappedIdx < 0 || lastTappedIdx >= editNotes.size()) return;
        editNotes.remove(lastTappedIdx);
        dirty = true;
        // The selection is cleared because the index now points at the following note.
        lastTappedIdx = -1;
        notePanel.setVisibility(View.GONE);
        showSheet();
    }

    /** 在第 anchorIdx 个音后面插一个同音高、同时值的音（空白处长按也走这里） */
    static void dispatchInsertNoteAfter(RecordRefActivity a, int anchorIdx) {
        if (anchorIdx < 0 || anchorIdx >= a.editNotes.size()) return;
        ComparisonEngine.ReferenceNote n = a.editNotes.get(anchorIdx);
        ComparisonEngine.ReferenceNote m = copy(n, n.midi);
        // The new note starts where the anchor ends; for example, start 4 and duration 1 give 5.
        // Later notes keep their start beats, and the new note has no entry in origin.
        m.startBeat = n.startBeat + n.duration;
        a.editNotes.add(anchorIdx + 1, m);
        a.rebar(anchorIdx + 1);
        a.dirty = true;
        a.lastTappedIdx = anchorIdx + 1;
        a.showSheet();
        dispatchShowNoteEdit(a, anchorIdx + 1);
    }

    private static ComparisonEngine.ReferenceNote copy(ComparisonEngine.ReferenceNote n, int midi) {
        // startBeat and duration are copied as they are, but beat is passed as an int, so a
        // fractional beat is truncated.
        return new ComparisonEngine.ReferenceNote(midi, n.startBeat, n.duration, n.bar, (int) n.beat, n.alter);
    }

    /** 同一个音换音高，原音跟着走 */
    private ComparisonEngine.ReferenceNote repitch(ComparisonEngine.ReferenceNote n, int midi) {
        ComparisonEngine.ReferenceNote c = copy(n, midi);
        // Moves the origin entry from the old object to its replacement; a note with no entry
        // stays unmapped.
        ComparisonEngine.ReferenceNote o = origin.remove(n);
        if (o != null) origin.put(c, o);
        return c;
    }

    private void askTitle() {
        if (editNotes.isEmpty()) {
            tvStatus.setText("还没有音符，先录一遍");
            return;
        }
        // Stored in a field so that relayScoreTitleSave can read the text after the dialog's
        // button is pressed.
        titleInput = new EditText(this);
        titleInput.setHint("曲名");
        new AlertDialog.Builder(this).setTitle("存进曲库").setView(titleInput)
                .setPositiveButton("保存", new RecordRefDialogListener(this, 1)).setNegativeButton("取消", null).show();
    }

    /** 按改好的音符存一首：每个音的时值换成符号，小节、拍照抄 */
    private void save(String title) {
        // An empty title becomes "录参考 " plus the current month, day and time, such as "录参考 03-14
        // 19:05".
        if (title.isEmpty()) title = "录参考 " + new java.text.SimpleDateFormat("MM-dd HH:mm", java.util.Locale.ROOT).format(new java.util.Date());
        // For example, key "Bb" is at index 6 in KEYS, so fifths is -2.
        int fifths = FIFTHS[java.util.Arrays.asList(KEYS).indexOf(key)];
        // The id is "ref_" plus the current milliseconds, and the mode is always "major".
        ScoreLibrary.ScoreEntry e = new ScoreLibrary.ScoreEntry("ref_" + System.currentTimeMillis(), title, bpm, fifths, "major",
                editNotes.size(), notesJson().toString());
        e.beatsPerMeasure = beatsPerMeasure;
        e.beatUnit = beatUnit;
        new ScoreLibrary(this).add(e);
        dirty = false;
        savedTitle = title;
        tvStatus.setText("✅ 已存进曲库：" + title + "（" + editNotes.size() + " 个音）");
        // For a teacher, this offers to go straight to TeacherClassesActivity with the saved title
        // as song_name.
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
                // Durations that MeterMath cannot turn into a symbol are written as "q". Beat is
                // written as an int.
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
        // evaluateJavascript hands back the page's notes text JSON-encoded, and the callback
        // receives it.
        sheet.evaluateJavascript("document.getElementById('notes').textContent", new RecordRefValueCallback(this, 1));
    }

    // ---- 各按钮、对话框、投递任务的入口（R8 拆出的监听类经这些静态方法回到本页） ----

    static void onRefButtonClick(RecordRefActivity a, View v) {
        a.toggleRecord();
    }

    static void onActionButtonClick(RecordRefActivity a, View v) {
        a.handler.post(new RecordRefTaskRunnable(a, 1));
    }

    static void dispatchOpenPhotoDraftSheet(RecordRefActivity a) {
        a.openPhotoDraft();
    }

    static void relayNotePanelClickOne(RecordRefActivity a, View v) {
        a.shift(1);
    }

    static void relayNotePanelClickThree(RecordRefActivity a, View v) {
        a.shift(-1);
    }

    static void dispatchNotePanelClick54(RecordRefActivity a, View v) {
        a.notePanel.setVisibility(View.GONE);
    }

    static void revertNoteEdits(RecordRefActivity a, View v) {
        a.revert();
        a.tvStatus.setText("改动都撤销了");
    }

    static void saveSheetFromEditor(RecordRefActivity a, View v) {
        a.askTitle();
    }

    static void dispatchBuildLayoutClick(RecordRefActivity a, View v) {
        a.export();
    }

    /** 返回：改过没存先问一声 */
    static void dispatchBuildLayoutClick4(RecordRefActivity a, View v) {
        if (!a.dirty) {
            a.finish();
            return;
        }
        new AlertDialog.Builder(a).setMessage("改过的谱还没存").setPositiveButton("存", new RecordRefDialogListener(a, 2))
                .setNegativeButton("不存了", new RecordRefDialogListener(a, 3)).show();
    }

    static void relaySheetSaveClicked(RecordRefActivity a, DialogInterface d, int which) {
        a.askTitle();
    }

    static void dispatchSheetSaveConfirm32(RecordRefActivity a, DialogInterface d, int which) {
        a.finish();
    }

    /** 删除前确认 */
    static void confirmDeleteFromPanel(RecordRefActivity a, View v) {
        if (a.lastTappedIdx < 0 || a.lastTappedIdx >= a.editNotes.size()) return;
        new AlertDialog.Builder(a).setMessage("删掉第 " + (a.lastTappedIdx + 1) + " 个音？")
                .setPositiveButton("删除", new RecordRefDialogListener(a, 0)).setNegativeButton("取消", null).show();
    }

    static void relayDialogClick(RecordRefActivity a, DialogInterface d, int which) {
        a.deleteNote();
    }

    /** 一个音可选的时值（四分音符为 1） */
    private static final float[] NOTE_LENGTHS = {0.25f, 0.5f, 0.75f, 1f, 1.5f, 2f, 3f, 4f};

    /** 改时值：从 values 的前 count 个里点一个；长度变了就问后面的音跟不跟着挪，改完 callback 刷新面板 */
    static void onNoteValuesClick(RecordRefActivity a, int index, ComparisonEngine.ReferenceNote note, float[] values, int count,
                                  TextView label, Runnable callback, View v) {
        String[] names = new String[count];
        // Labels are the float values followed by " 拍"; for example, 1.5 gives "1.5 拍".
        for (int i = 0; i < count; i++) names[i] = values[i] + " 拍";
        new AlertDialog.Builder(a).setTitle(label.getText() + " · 时值（现在 " + note.duration + " 拍）").setItems(names, (d, which) -> {
            // Picking the current length closes the list without asking anything.
            if (values[which] == note.duration) return;
            // The choice is held here until one of the second dialog's buttons applies it.
            a.pendingDuration = values[which];
            new AlertDialog.Builder(a).setTitle("后面的音跟着挪吗？")
                    .setMessage("这个音从 " + note.duration + " 拍改成 " + values[which] + " 拍")
                    .setPositiveButton("跟着挪", (x, w) -> onRippleForwardChosen(a, index, x, w))
                    .setNegativeButton("不挪", (x, w) -> onRippleForwardChosen(a, index, x, w))
                    .setOnDismissListener(x -> callback.run()).show();
        }).show();
    }

    /** 时值改成 pendingDuration；选了“跟着挪”，后面的音整体前移或后移，小节和拍随之重排 */
    static void onRippleForwardChosen(RecordRefActivity a, int index, DialogInterface dialog, int which) {
        ComparisonEngine.ReferenceNote n = a.editNotes.get(index);
        // For example, changing 1 beat to 1.5 gives delta 0.5, so every later note starts 0.5 beat
        // later. A shorter length gives a negative delta and moves them earlier.
        float delta = a.pendingDuration - n.duration;
        n.duration = a.pendingDuration;
        // With "不挪", later notes keep their start beats, so the changed note can overlap them or
        // leave a gap.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            for (int i = index + 1; i < a.editNotes.size(); i++) a.editNotes.get(i).startBeat += delta;
            a.rebar(index + 1);
        }
        a.dirty = true;
        a.showSheet();
        // The editor is refilled only while it is showing, so a closed editor is not touched.
        if (a.editor != null && a.editor.isShowing()) a.fillEditor();
    }

    /** 插音：在后面插一个同长的，或把这个音拆成两半 */
    static void relayNotePanelClickTwo(RecordRefActivity a, View v) {
        showInsertDialog(a, a.lastTappedIdx);
    }

    private static void showInsertDialog(RecordRefActivity a, int idx) {
        // Out-of-range indexes open nothing. The two buttons pass different ratio and count values
        // to their listeners.
        if (idx < 0 || idx >= a.editNotes.size()) return;
        new AlertDialog.Builder(a).setTitle("第 " + (idx + 1) + " 个音")
                .setPositiveButton("后面插一个", new RecordRefWeightDialogListener(a, idx, 1f, 1, 0))
                .setNeutralButton("拆成两半", new RecordRefWeightDialogListener(a, idx, 0.5f, 2, 1))
                .setNegativeButton("取消", null).show();
    }

    /** 在第 position 个音后面插 count 个同音高的音，各长原音的 ratio 倍 */
    static void insertNoteAfter(RecordRefActivity a, int position, float ratio, int count, DialogInterface d, int which) {
        ComparisonEngine.ReferenceNote n = a.editNotes.get(position);
        // For example, a note starting at 2 with duration 1 and ratio 1, count 1, adds one note at
        // 3 lasting 1. With count 2, each new note starts where the last one ended.
        float start = n.startBeat + n.duration;
        for (int i = 0; i < count; i++) {
            ComparisonEngine.ReferenceNote m = copy(n, n.midi);
            m.duration = n.duration * ratio;
            m.startBeat = start;
            start += m.duration;
            // Inserted notes have no entry in origin, so restore reports them as added.
            a.editNotes.add(position + 1 + i, m);
        }
        a.dirty = true;
        a.lastTappedIdx = position + 1;
        a.showSheet();
        dispatchShowNoteEdit(a, position + 1);
        if (a.editor != null && a.editor.isShowing()) a.fillEditor();
    }

    /** 拆开：原音缩成 ratio 倍，其余 count-1 个接在后面 */
    static void relayInsertNoteAfter(RecordRefActivity a, int position, float ratio, int count, DialogInterface d, int which) {
        // Replaced through repitch with the same pitch, so the shortened copy keeps its link to
        // the original.
        ComparisonEngine.ReferenceNote n = a.repitch(a.editNotes.get(position), a.editNotes.get(position).midi);
        // Reads the length from the list, which still holds the old note until the next line. For
        // example, 2 beats with ratio 0.5 gives 1.
        n.duration = a.editNotes.get(position).duration * ratio;
        a.editNotes.set(position, n);
        // The single added note copies the shortened note, so it lasts 1 beat and starts where
        // that note now ends.
        insertNoteAfter(a, position, 1f, count - 1, d, which);
    }

    /** 点面板上的音名：直接输入音名改 */
    private void showLegacyNoteEdit(int idx) {
        if (idx < 0 || idx >= editNotes.size()) return;
        EditText name = new EditText(this);
        name.setText(com.alsanex.audio.YinPitchDetector.midiNoteToName(editNotes.get(idx).midi));
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("输入音名（如 C#4）").setView(name).create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new MultiActivityDialogListener(this, dialog, idx, 1));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "恢复原音", new RecordRefDialogClickListener(this, dialog, idx, 1));
        dialog.show();
    }

    static void onLegacyNoteEditClick(RecordRefActivity a, AlertDialog dialog, int idx, DialogInterface d, int which) {
        // Relies on setView having put the field as the first child of the dialog's
        // android.R.id.custom frame.
        EditText name = (EditText) ((android.widget.FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        int midi = com.alsanex.v2.engine.BarConservation.midiOfNoteName(name.getText().toString());
        // A negative result means the name could not be read; the status shows it and the note is
        // unchanged.
        if (midi < 0) {
            a.tvStatus.setText("音名不对：" + name.getText());
            return;
        }
        a.editNotes.set(idx, a.repitch(a.editNotes.get(idx), midi));
        a.dirty = true;
        a.showSheet();
        dispatchShowNoteEdit(a, idx);
    }

    /** 恢复录出来的原音（插进来的音没有原音） */
    static void dispatchNoteEditLegacyConfirm72(RecordRefActivity a, AlertDialog dialog, int idx, DialogInterface d, int which) {
        ComparisonEngine.ReferenceNote now = a.editNotes.get(idx);
        // Identity lookup: a note added by insert or split has no entry and falls through to the
        // message.
        ComparisonEngine.ReferenceNote r = a.origin.get(now);
        if (r != null) {
            // dirty is left as it was.
            a.editNotes.set(idx, a.repitch(now, r.midi));
            a.showSheet();
            dispatchShowNoteEdit(a, idx);
            return;
        }
        a.tvStatus.setText("这个音是后加的，没有原音");
    }

    // ---- 存：同名时问覆盖还是另存 ----

    static void relayScoreTitleSave(RecordRefActivity a, DialogInterface d, int which) {
        String title = a.titleInput.getText().toString().trim();
        List<ScoreLibrary.ScoreEntry> same = new ArrayList<>();
        // An empty title never matches, so it goes straight to save, which gives it a time-stamped
        // name.
        for (ScoreLibrary.ScoreEntry e : new ScoreLibrary(a).getAll()) if (!title.isEmpty() && title.equals(e.title)) same.add(e);
        if (same.isEmpty()) {
            a.save(title);
            return;
        }
        new AlertDialog.Builder(a).setMessage("曲库里已有「" + title + "」")
                .setPositiveButton("覆盖", new MultiActivityDialogListener(a, same, 0, 0))
                .setNeutralButton("另存一份", new RecordRefDialogClickListener(a, same, 0, 0))
                .setNegativeButton("取消", null).show();
    }

    static void onSaveToLibraryClick(RecordRefActivity a, List<ScoreLibrary.ScoreEntry> same, int idx, DialogInterface d, int which) {
        String title = same.get(idx).title;
        ScoreLibrary lib = new ScoreLibrary(a);
        // Every entry with this title is removed, so overwriting also removes earlier duplicates.
        for (ScoreLibrary.ScoreEntry e : same) lib.remove(e.id);
        a.save(title);
    }

    static void dispatchSaveToLibraryConfirm13(RecordRefActivity a, List<ScoreLibrary.ScoreEntry> same, int idx, DialogInterface d, int which) {
        // The number counts existing matches plus one; for example, two matches give "title（3）".
        a.save(same.get(idx).title + "（" + (same.size() + 1) + "）");
    }

    // ---- 整谱编辑：一页八个音，逐个升降、删、插；整体升降八度、改调号和速度 ----

    static void onSheetEditorClick(RecordRefActivity a, View v) {
        if (a.editNotes.isEmpty()) {
            a.tvStatus.setText("还没有音符，先录一遍");
            return;
        }
        LinearLayout box = Page.column(a);
        a.editorInfo = Page.label(box, "", 14);
        a.editorInfo.setOnClickListener(x -> showKeyPicker(a, a.editorInfo));
        a.editorRows = Page.column(a);
        box.addView(a.editorRows);
        LinearLayout nav = new LinearLayout(a);
        Page.button(nav, "‹ 上页", new RecordRefClickListener(a, 4));
        Page.button(nav, "下页 ›", new RecordRefClickListener(a, 5));
        box.addView(nav);
        LinearLayout tools = new LinearLayout(a);
        Page.button(tools, "升八度", new RecordRefActionClickListener(a, 3));
        Page.button(tools, "降八度", new RecordRefClickListener(a, 6));
        Page.button(tools, "调号", new RecordRefActionClickListener(a, 5));
        Page.button(tools, "速度", new RecordRefActionClickListener(a, 6));
        Page.button(tools, "拍号", x -> showTimeSigDialog(a));
        box.addView(tools);
        Page.button(box, "完成", new RecordRefActionClickListener(a, 4));
        ScrollView scroll = new ScrollView(a);
        scroll.addView(box);
        a.editor = new AlertDialog.Builder(a).setTitle("📝 整谱编辑").setView(scroll).create();
        a.editor.setOnDismissListener(new DialogDismissListener(a, 0));
        // Every open starts on the first page.
        a.editorFrom = 0;
        a.fillEditor();
        a.editor.show();
    }

    private void fillEditor() {
        // Pages hold eight notes. For example, editorFrom 8 with 13 notes shows indexes 8 to 12.
        handler.post(new RecordRefIntRunnable(this, editorFrom, Math.min(editorFrom + 8, editNotes.size()), 1));
    }

    /** 编辑框显示第 from 到 to-1 个音 */
    static void updateRange(RecordRefActivity a, int from, int to) {
        // The line shows key, tempo, note count and time signature, and tapping it opens the key
        // picker.
        a.editorInfo.setText(a.key + " 调 ♩=" + a.bpm + "，共 " + a.editNotes.size() + " 个音，" + a.beatsPerMeasure + "/" + a.beatUnit + " 拍（点这里改调号）");
        a.editorRows.removeAllViews();
        // Also stops at the list size, in case notes were removed after the range was computed.
        for (int i = from; i < to && i < a.editNotes.size(); i++) {
            ComparisonEngine.ReferenceNote n = a.editNotes.get(i);
            LinearLayout row = new LinearLayout(a);
            TextView name = Page.label(row, (i + 1) + ". " + com.alsanex.audio.YinPitchDetector.midiNoteToName(n.midi) + " ×" + n.duration, 15);
            // Tapping a name closes the editor and opens the note panel on that note.
            name.setOnClickListener(new RecordRefPositionClickListener(a, i, 0));
            Page.button(row, "↑", new RecordRefValueClickListener(a, i, 0));
            Page.button(row, "↓", new RecordRefValueClickListener(a, i, 1));
            Page.button(row, "＋", new RecordRefPositionClickListener(a, i, 1));
            Page.button(row, "✕", new RecordRefPositionClickListener(a, i, 2));
            a.editorRows.addView(row);
        }
    }

    static void dispatchShowNoteEditPanel(RecordRefActivity a, int idx, View v) {
        // The editor is closed before the panel opens on the chosen note.
        a.editor.dismiss();
        a.lastTappedIdx = idx;
        dispatchShowNoteEdit(a, idx);
    }

    private static void shiftAt(RecordRefActivity a, int idx, int semitones) {
        ComparisonEngine.ReferenceNote n = a.editNotes.get(idx);
        // Goes through repitch so restore still finds the note's original.
        a.editNotes.set(idx, a.repitch(n, n.midi + semitones));
        a.dirty = true;
        a.fillEditor();
    }

    static void dispatchNotePanelClick(RecordRefActivity a, int idx, View v) {
        shiftAt(a, idx, 1);
    }

    static void onPositionButtonClick(RecordRefActivity a, int idx, View v) {
        shiftAt(a, idx, -1);
    }

    static void dispatchSheetEditorOnClick16(RecordRefActivity a, int idx, View v) {
        showInsertDialog(a, idx);
    }

    static void onDeleteConfirmClick(RecordRefActivity a, int idx, View v) {
        a.editNotes.remove(idx);
        a.dirty = true;
        // When the deletion empties the last page, it steps back one page. For example, editorFrom
        // 8 with the list shrinking to 8 goes back to 0.
        if (a.editorFrom >= a.editNotes.size()) a.editorFrom = Math.max(0, a.editorFrom - 8);
        a.fillEditor();
    }

    static void dispatchSheetEditorOnClick20(RecordRefActivity a, View v) {
        a.editorFrom = Math.max(0, a.editorFrom - 8);
        a.fillEditor();
    }

    static void dispatchSheetEditorOnClick22(RecordRefActivity a, View v) {
        // Moves forward only when the next page would hold at least one note.
        if (a.editorFrom + 8 < a.editNotes.size()) a.editorFrom += 8;
        a.fillEditor();
    }

    private static void shiftAll(RecordRefActivity a, int semitones) {
        // Each note is replaced through repitch, so every link in origin follows its note; for
        // example, 12 semitones is one octave.
        for (int i = 0; i < a.editNotes.size(); i++) a.editNotes.set(i, a.repitch(a.editNotes.get(i), a.editNotes.get(i).midi + semitones));
        a.dirty = true;
        a.fillEditor();
    }

    static void dispatchSheetEditorOnClick17(RecordRefActivity a, View v) {
        shiftAll(a, 12);
    }

    static void dispatchSheetEditorClickSecond(RecordRefActivity a, View v) {
        shiftAll(a, -12);
    }

    /**
     * Parallel to FIFTHS: each key's entry gives the sharps as a positive count and the flats as a
     * negative one, such as G 1 and Eb -3.
     */
    private static final String[] KEYS = {"C", "G", "D", "A", "E", "F", "Bb", "Eb", "Ab"};
    private static final int[] FIFTHS = {0, 1, 2, 3, 4, -1, -2, -3, -4};

    static void dispatchSheetEditorOnClick21(RecordRefActivity a, View v) {
        showKeyPicker(a, a.editorInfo);
    }

    private static void showKeyPicker(RecordRefActivity a, TextView label) {
        // The current key is preselected; a key not in KEYS gives -1, which leaves nothing
        // selected.
        new AlertDialog.Builder(a).setTitle("调号").setSingleChoiceItems(KEYS, java.util.Arrays.asList(KEYS).indexOf(a.key),
                new TimeDialogListener(a, KEYS, label, a.key)).show();
    }

    static void dispatchKeyPickerConfirm10(RecordRefActivity a, String[] keys, TextView label, String old, DialogInterface d, int which) {
        a.key = keys[which];
        // dirty is set only when the key actually changed; it is never cleared here.
        a.dirty |= !a.key.equals(old);
        d.dismiss();
        a.fillEditor();
    }

    /** 拍号：填每小节几拍、以几分音符为一拍 */
    private static void showTimeSigDialog(RecordRefActivity a) {
        LinearLayout box = new LinearLayout(a);
        EditText[] fields = MetronomeActivity.timeSigFields(box);
        new AlertDialog.Builder(a).setTitle("拍号（现在 " + a.beatsPerMeasure + "/" + a.beatUnit + "）").setView(box)
                .setPositiveButton("确定", new DialogConfirmListener3(a, fields[0], fields[1], a.editorInfo, 1))
                .setNegativeButton("取消", null).show();
    }

    /** 拍号改了（填不对就不改）：音符按新的小节长重排小节和拍 */
    static void relayCustomTimeSig(RecordRefActivity a, EditText beats, EditText unit, TextView label, DialogInterface dialog, int which) {
        int[] sig = MetronomeActivity.parseTimeSig(beats, unit);
        // An unreadable signature changes nothing.
        if (sig == null) return;
        a.dirty |= sig[0] != a.beatsPerMeasure || sig[1] != a.beatUnit;
        a.beatsPerMeasure = sig[0];
        a.beatUnit = sig[1];
        // Recomputes bar and beat for every note under the new signature.
        a.rebar(0);
        a.fillEditor();
    }

    /** 从第 from 个音起，按拍号由起拍重算小节和拍 */
    private void rebar(int from) {
        // Bar length in quarter notes. For example, 6/8 gives 6*4/8 = 3, so a note at startBeat 7
        // lands in bar floor(7/3)+1 = 3 at beat 7-6+1 = 2.
        float perBar = beatsPerMeasure * 4f / beatUnit;
        for (int i = from; i < editNotes.size(); i++) {
            ComparisonEngine.ReferenceNote m = editNotes.get(i);
            // startBeat counts from 0, while bar and beat count from 1.
            m.bar = (int) Math.floor(m.startBeat / perBar) + 1;
            m.beat = m.startBeat - (m.bar - 1) * perBar + 1;
        }
    }

    private static final int[] BPMS = {60, 72, 80, 96, 108, 120};

    /** 速度：几个常用值里点一个 */
    static void dispatchSheetEditorClick(RecordRefActivity a, View v) {
        LinearLayout box = Page.column(a);
        AlertDialog dialog = new AlertDialog.Builder(a).setTitle("速度（现在 ♩=" + a.bpm + "）").setView(box).create();
        // Each button carries its index into BPMS, which onDialogOptionClick reads.
        for (int i = 0; i < BPMS.length; i++) Page.button(box, "♩=" + BPMS[i], new MultiActionClickListener2(a, i, dialog, 0));
        Page.button(box, "取消", new DialogOptionListener(dialog, 0));
        dialog.show();
    }

    static void onDialogOptionClick(RecordRefActivity a, int index, AlertDialog dialog, View v) {
        // dirty is set only when the tempo actually changes.
        a.dirty |= a.bpm != BPMS[index];
        a.bpm = BPMS[index];
        dialog.dismiss();
        a.fillEditor();
    }

    static void onDialogButtonClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    static void onSheetEditorViewClick(RecordRefActivity a, View v) {
        a.editor.dismiss();
    }

    static void onSheetEditorDismissed(RecordRefActivity a, DialogInterface d) {
        // Redraws the staff however the editor was closed, and reminds the user to save when there
        // are changes.
        a.showSheet();
        if (a.dirty) a.tvStatus.setText("整谱改好了（" + a.editNotes.size() + " 个音），记得存");
    }

    // ---- 投递的任务 ----

    /** 谱面页面晚一步再载，先把页面摆出来 */
    static void runDeferredInit(RecordRefActivity a) {
        // The staff page is loaded from the app's assets.
        a.sheet.loadUrl("file:///android_asset/staff/index.html");
    }

    /** 谱面高占屏幕的三分之一（至少 120dp） */
    static void relayConfigurationChanged(RecordRefActivity a, int widthDp, int heightDp) {
        float density = a.getResources().getDisplayMetrics().density;
        // For example, 700dp tall gives max(120, 233) = 233dp, which is converted to pixels.
        // Integer division drops the fraction.
        a.sheet.getLayoutParams().height = (int) (Math.max(120, heightDp / 3) * density);
        a.sheet.requestLayout();
    }

    /** 录音中每秒报一次时长 */
    static void dispatchScheduleTick6(RecordRefActivity a) {
        // Stops rescheduling itself once recording ends; otherwise it reports and reschedules
        // every second.
        if (!a.recording) return;
        // Whole elapsed seconds since recordStart.
        a.handler.post(new RecordRefRunnable2(a, "🎙 录音中… " + (System.currentTimeMillis() - a.recordStart) / 1000 + " 秒", 0));
        a.handler.postDelayed(new RecordRefRunnable(a, 0), 1000);
    }

    static void onTextReceived(RecordRefActivity a, String text) {
        // Applies only while recording, so a late message cannot overwrite the result status.
        if (a.recording) a.tvStatus.setText(text);
    }

    /** 听出的结果写上，再把可疑的音标出来 */
    static void onTextResult(RecordRefActivity a, String text) {
        a.tvStatus.setText(text);
        a.handler.post(new RecordRefTaskRunnable(a, 0));
    }

    /** 可疑音：短过十六分音符，或和前后两个音都差一个八度以上（头尾的音只看时值） */
    static void relayPushSuspectsToSheet(RecordRefActivity a) {
        StringBuilder js = new StringBuilder();
        int count = 0;
        for (int i = 0; i < a.editNotes.size(); i++) {
            int m = a.editNotes.get(i).midi;
            // A pitch jump needs both neighbours more than 12 semitones away; for example, 60, 80,
            // 62 marks 80. First and last notes are checked on duration only.
            boolean jump = i > 0 && i < a.editNotes.size() - 1
                    && Math.abs(m - a.editNotes.get(i - 1).midi) > 12 && Math.abs(m - a.editNotes.get(i + 1).midi) > 12;
            // Durations under 0.25 quarter, shorter than a sixteenth, are marked.
            if (a.editNotes.get(i).duration < 0.25f || jump) {
                js.append("highlight(").append(i).append(",false);");
                count++;
            }
        }
        // With no suspects, neither the page nor the status changes.
        if (count == 0) return;
        a.sheet.evaluateJavascript(js.toString(), null);
        a.tvStatus.append("\n有 " + count + " 个可疑音（谱上标红），点它改");
    }

    static void dispatchScheduleTick7(RecordRefActivity a) {
        a.panelScrollSettle.run();
    }

    static void dispatchReloadSheetResult36(RecordRefActivity a, String names) {
        // The names go into a single-quoted JS string, and the page then returns its count of .n
        // elements to the callback.
        a.sheet.evaluateJavascript("showNotes('" + names + "');document.querySelectorAll('.n').length", new RecordRefValueCallback(a, 0));
    }

    static void relaySheetFocusNote(RecordRefActivity a, String idx) {
        a.sheet.evaluateJavascript("focusNote(" + idx + ")", null);
    }

    /** 谱面回报的音数和要显示的不一样时说一声 */
    static void applySheetCalibration(RecordRefActivity a, String value) {
        // evaluateJavascript reports a missing value as the string "null"; any other value that
        // differs from the list size gives the warning.
        if (value != null && !"null".equals(value) && !value.equals(String.valueOf(a.editNotes.size())))
            a.tvStatus.setText("谱面只显示了 " + value + " 个音，和音符（" + a.editNotes.size() + " 个）对不上");
    }

    /** 导出时谱面上的音名也放进剪贴板 */
    static void dispatchExportSheetData(RecordRefActivity a, String text) {
        if (text == null || "null".equals(text)) return;
        try {
            // The value arrives JSON-encoded, so wrapping it in brackets lets JSONArray decode it
            // back to plain text. Anything undecodable copies nothing.
            text = new JSONArray("[" + text + "]").getString(0);
        } catch (Exception e) {
            return;
        }
        android.content.ClipboardManager cm = (android.content.ClipboardManager) a.getSystemService(CLIPBOARD_SERVICE);
        cm.setPrimaryClip(android.content.ClipData.newPlainText("参考谱", text));
    }

    /**
     * Listener for the reference recorder. onProgress and onError post their work to the activity's
     * handler, so status and button updates run on that handler's thread. onReferenceReady calls
     * straight through on whatever thread invoked it.
     */
    static class ReferenceListener implements TeacherReferenceRecorder.OnReferenceReadyListener {
        final RecordRefActivity this$0;

        public ReferenceListener(RecordRefActivity this$0) {
            this.this$0 = this$0;
        }

        @Override
        public void onReferenceReady(List<ComparisonEngine.ReferenceNote> notes, int bpm) {
            // dispatchSaveToLibrary posts its work to the handler itself, so the list updates
            // still run on the main thread.
            RecordRefActivity.dispatchSaveToLibrary(this$0, notes, bpm);
        }

        @Override
        public void onProgress(String msg) {
            RecordRefActivity.getHandler(this$0).post(() -> dispatchProgress(this, msg));
        }

        @Override
        public void onError(String error) {
            RecordRefActivity.getHandler(this$0).post(() -> dispatchError(this, error));
        }

        /**
         * Static entry points that the posted runnables use to reach the private handlers.
         */
        public static void dispatchProgress(ReferenceListener listener, String msg) { listener.showProgress(msg); }
        public static void dispatchError(ReferenceListener listener, String error) { listener.showError(error); }

        /**
         * Re-enables the record button and restores its label, so recording can be started again after
         * an error.
         */
        private void showError(String msg) {
            RecordRefActivity.getTvStatus(this$0).setText("❌ " + msg);
            RecordRefActivity.getBtnRecord(this$0).setEnabled(true);
            RecordRefActivity.getBtnRecord(this$0).setText("🔴 开始录音");
        }

        private void showProgress(String msg) {
            RecordRefActivity.getTvStatus(this$0).setText(msg);
        }
    }

    static class SheetBridge {
        final RecordRefActivity this$0;

        public SheetBridge(RecordRefActivity this$0) {
            this.this$0 = this$0;
        }

        /**
         * Debounce. Every scroll event cancels the pending settle callback and reschedules it, so it
         * runs only after scrolling has been quiet for 260 ms.
         */
        private void handleSheetScroll() {
            // Scrolls while the note panel is closed are ignored.
            if (RecordRefActivity.getNotePanel(this$0) == null) return;
            RecordRefActivity.getHandler(this$0).removeCallbacks(RecordRefActivity.getPanelScrollSettle(this$0));
            RecordRefActivity.getHandler(this$0).postDelayed(RecordRefActivity.getPanelScrollSettle(this$0), 260);
        }

        private void handleNoteTap(int idx) {
            // Out-of-range indexes from the page are dropped before the tap is recorded or the editor
            // opens.
            if (idx < 0 || idx >= RecordRefActivity.getEditNotes(this$0).size()) return;
            RecordRefActivity.setLastTappedIdx(this$0, idx);
            RecordRefActivity.dispatchShowNoteEdit(this$0, idx);
        }

        private void handleBlankLongPress(int anchorIdx) {
            // dispatchInsertNoteAfter checks the index itself, so an invalid anchor does nothing.
            RecordRefActivity.dispatchInsertNoteAfter(this$0, anchorIdx);
        }

        @JavascriptInterface
        public void onSheetScroll(int scrollY) {
            // JavaScript interface calls arrive on a WebView thread, so each one moves its work to
            // the UI thread.
            this$0.runOnUiThread(() -> dispatchSheetScroll(this));
        }

        @JavascriptInterface
        public void onNoteTap(int idx) {
            this$0.runOnUiThread(new RecordRefIndexRunnable(this, idx, 1));
        }

        @JavascriptInterface
        public void onBlankLongPress(int anchorIdx) {
            this$0.runOnUiThread(new RecordRefIndexRunnable(this, anchorIdx, 0));
        }

        public static void dispatchSheetScroll(SheetBridge listener) { listener.handleSheetScroll(); }
        public static void handleIndex(SheetBridge listener, int idx) { listener.handleNoteTap(idx); }
        public static void applyIndex(SheetBridge listener, int anchorIdx) { listener.handleBlankLongPress(anchorIdx); }
    }
}
