/*
 * Lists the scores stored in the local ScoreLibrary, grouped by source into collapsible sections.
 * The user can import a MusicXML/MXL file, open photo recognition, expand an entry, delete it, or
 * start self-study or whole-song detection from it. Import goes from the picker to
 * onActivityResult, reads the file on a background thread, then shows a toast and rebuilds the
 * list on the UI thread. Import and delete both redraw the whole list through showEntries.
 * Starting practice packs the entry into intent extras and first converts its stored notes into
 * timed reference notes.
 */
package com.alsanex;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alsanex.music.MusicXmlImporter;
import com.alsanex.v2.model.ScoreLibrary;
import com.alsanex.music.KeySignatureNaming;
import com.alsanex.v2.model.RefNotesBuilder;

/**
 * 我的曲库：本机存的谱（导入的 MusicXML/MXL 和拍照识谱来的），可以导入、看详情、删除，
 * 从一首谱开始自学或整首检测。
 */
public class MyScoreLibraryActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to recognise the file picker's result.
     */
    private static final int REQ_IMPORT = 4301;

    private ScoreLibrary library;
    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        library = new ScoreLibrary(this);
        float d = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding((int) (16 * d), (int) (20 * d), (int) (16 * d), (int) (16 * d));
        TextView title = Page.label(root, "我的曲库", 22);
        Page.button(root, "导入 MusicXML / MXL", new MyScoreLibraryClickListener(this, 1));
        Page.button(root, "拍照识谱", new MyScoreLibraryClickListener(this, 0));
        ScrollView scroll = new ScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        root.addView(scroll);
        setContentView(root);
        ThemeBar.apply(this);
        showEntries();
    }

    /**
     * Clears and rebuilds the whole list every time, so it can be called after any change to the
     * library.
     */
    private void showEntries() {
        list.removeAllViews();
        // Counts the entries and also gives each row its index; it stays 0 for an empty library,
        // which adds the empty message below.
        int i = 0;
        // 按来源分组，每组一个可折叠的标题
        java.util.Map<String, LinearLayout> sections = new java.util.LinkedHashMap<>();
        // Headers are kept apart from the sections so their counts can be filled in once all rows
        // are placed.
        java.util.Map<String, TextView> headers = new java.util.HashMap<>();
        for (ScoreLibrary.ScoreEntry e : library.getAll()) {
            // A source of musicxml_import wins; otherwise an id starting with ref_ goes to
            // recorded references, and anything else goes to Other.
            String group = "musicxml_import".equals(e.source) ? "导入的 MusicXML" : e.id.startsWith("ref_") ? "录的参考" : "其他";
            LinearLayout section = sections.get(group);
            if (section == null) {
                // The header text starts empty and is set after the loop, when the section's row
                // count is known.
                TextView header = Page.label(list, "", 16);
                section = Page.column(this);
                list.addView(section);
                LinearLayout folded = section;
                header.setOnClickListener(v -> toggleSection(folded, header, v));
                sections.put(group, section);
                headers.put(group, header);
            }
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(0, 12, 0, 12);
            Page.label(row, e.title, 17);
            TextView status = new TextView(this);
            status.setText("♩=" + e.bpm + " · " + e.noteCount + " 个音");
            row.addView(status);
            // The actions stay hidden until the row is tapped; their order here matches names and
            // the listeners below.
            Button[] buttons = new Button[3];
            String[] names = {"自学", "整首检测", "删除"};
            for (int k = 0; k < 3; k++) {
                buttons[k] = new Button(this);
                buttons[k].setText(names[k]);
                buttons[k].setVisibility(View.GONE);
                row.addView(buttons[k]);
            }
            buttons[0].setOnClickListener(v -> startSelfStudy(this, e, v));
            buttons[1].setOnClickListener(v -> startWholeSongDetect(this, e, v));
            buttons[2].setOnClickListener(v -> new AlertDialog.Builder(this).setTitle("删除《" + e.title + "》？")
                    .setPositiveButton("删除", (dialog, which) -> deleteScore(this, e, dialog, which))
                    .setNegativeButton("取消", null).show());
            // A fresh one-element array per row holds that row's open state (0 closed, 1 open),
            // which onScoreDetailClick flips.
            row.setOnClickListener(new MyScoreLibraryEntryClickListener(this, e, i++, status, buttons, new int[]{0}));
            section.addView(row);
        }
        // Counts come from each section's child count, e.g. three imported rows give "▾ 导入的
        // MusicXML（3 首）".
        for (String group : sections.keySet()) headers.get(group).setText("▾ " + group + "（" + sections.get(group).getChildCount() + " 首）");
        if (i == 0) {
            TextView empty = new TextView(this);
            empty.setText("还没有谱，点上面导入");
            list.addView(empty);
        }
    }

    public static void onImportClick(MyScoreLibraryActivity a, View v) {
        a.startActivityForResult(MusicXmlImporter.buildPickerIntent(), REQ_IMPORT);
    }

    public static void onPhotoOcrClick(MyScoreLibraryActivity a, View v) {
        a.startActivity(new Intent(a, PhotoOcrActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker, and results that carry no Uri.
        if (requestCode != REQ_IMPORT || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        // The file is read off the UI thread; importFromUri posts the result back.
        new Thread(() -> importFromUri(this, uri)).start();
    }

    /** 后台读文件入库，结果回主线程 */
    public static void importFromUri(MyScoreLibraryActivity a, Uri uri) {
        MusicXmlImporter.Result r = MusicXmlImporter.importFromUri(a, a.library, uri);
        a.runOnUiThread(() -> finishImport(a, r));
    }

    public static void finishImport(MyScoreLibraryActivity a, MusicXmlImporter.Result r) {
        // Three outcomes: a failure with the importer's message, a duplicate already in the
        // library, or a success with bar and note counts.
        String msg = !r.ok ? "导入失败：" + r.message
                : r.deduped ? "《" + r.title + "》已在曲库里"
                : "已导入《" + r.title + "》：" + r.measureCount + " 小节 · " + r.noteCount + " 个音";
        Toast.makeText(a, msg, Toast.LENGTH_LONG).show();
        a.showEntries();
    }

    /** 点一首：展开或收起它的详情和操作 */
    public static void onScoreDetailClick(MyScoreLibraryActivity a, ScoreLibrary.ScoreEntry e, int index, TextView status,
                                          Button[] buttons, int[] state, View v) {
        // Flips between 0 and 1: 0 becomes 1 (open) and 1 becomes 0 (closed).
        state[0] = 1 - state[0];
        boolean open = state[0] == 1;
        for (Button b : buttons) b.setVisibility(open ? View.VISIBLE : View.GONE);
        // The open view adds the time signature, or 未知 when beats per measure is not positive, and
        // adds the source only when it is non-empty.
        status.setText("♩=" + e.bpm + " · " + e.noteCount + " 个音"
                + (open ? "\n拍号 " + (e.beatsPerMeasure > 0 ? e.beatsPerMeasure + "/" + e.beatUnit : "未知")
                + (e.source.isEmpty() ? "" : " · 来源 " + e.source) : ""));
    }

    /** 点组标题：整组收起或展开 */
    public static void toggleSection(LinearLayout section, TextView header, View v) {
        boolean open = section.getVisibility() != View.VISIBLE;
        section.setVisibility(open ? View.VISIBLE : View.GONE);
        // Replaces only the first character, the arrow, and keeps the rest of the header,
        // including the count.
        header.setText((open ? "▾" : "▸") + header.getText().toString().substring(1));
    }

    public static void deleteScore(MyScoreLibraryActivity a, ScoreLibrary.ScoreEntry e, DialogInterface dialog, int which) {
        // Removes the entry by id, then redraws so the counts and the empty message stay current.
        a.library.remove(e.id);
        a.showEntries();
    }

    /**
     * Base extras shared by both practice screens; withReference then puts ref_notes_json again
     * with the built timed notes, replacing the raw JSON.
     */
    private static Intent withScore(Intent i, ScoreLibrary.ScoreEntry e) {
        return i.putExtra("score_id", e.id).putExtra("song_name", e.title).putExtra("ref_notes_json", e.notesJson)
                .putExtra("ref_bpm", e.bpm).putExtra("ref_time_sig", e.beatsPerMeasure);
    }

    public static void startSelfStudy(MyScoreLibraryActivity a, ScoreLibrary.ScoreEntry e, View v) {
        try {
            a.startActivity(withReference(new Intent().setClassName(a, "com.alsanex.SelfStudyActivity"), e).putExtra("selfStudy", true));
        } catch (org.json.JSONException ex) {
            Toast.makeText(a, "这首的音符读不出：" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /** DetectActivity reads the reference as timed notes (frequency/startMs/endMs), in the piece's key and bar length */
    static Intent withReference(Intent i, ScoreLibrary.ScoreEntry e) throws org.json.JSONException {
        // An unknown meter (0 or fewer beats) falls back to 4 beats, used both for the extra and
        // for building the notes.
        int beats = e.beatsPerMeasure > 0 ? e.beatsPerMeasure : 4;
        return withScore(i, e).putExtra("ref_key", KeySignatureNaming.keyName(e.fifths, e.mode)).putExtra("beatsPerMeasure", beats)
                .putExtra("ref_notes_json", RefNotesBuilder.build(e.notesJson, e.bpm, e.barAware, beats, e.beatUnit, e.staffCount, e.voiceCount));
    }

    public static void startWholeSongDetect(MyScoreLibraryActivity a, ScoreLibrary.ScoreEntry e, View v) {
        Intent i;
        try {
            // Building the reference can fail on unreadable note JSON; in that case the toast
            // reports it and no activity is started.
            i = withReference(new Intent().setClassName(a, "com.alsanex.DetectActivity"), e);
        } catch (org.json.JSONException ex) {
            Toast.makeText(a, "这首的音符读不出：" + ex.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        a.startActivity(i);
    }
}
