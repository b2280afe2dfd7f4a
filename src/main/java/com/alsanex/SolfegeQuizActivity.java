/*
 * An activity that runs a sight-reading quiz. It reads a JSON array of reference notes from the
 * intent, keeps only the notes whose names map to a solfège button, and asks the user to tap the
 * matching syllable for each note in turn. A WebView page draws the staff: it receives the quiz
 * through setQuiz and returns note x-positions. The self-drawn StaffView shows the staff until
 * that page returns a layout with a matching note count. It takes over for good if the page fails
 * or does not load within 1500 ms. The answer state fields are shared by both renderers, and every
 * answer calls renderStaff. At the end the first-try score is saved and a result panel replaces
 * the buttons.
 */
package com.alsanex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alsanex.ui.StaffGlyphs;
import com.alsanex.v2.model.RefNotesBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SolfegeQuizActivity extends AppCompatActivity {

  // 底部唱名按钮：下标 0-6 白键，7-11 升号，12-16 降号
  private static final String[] FULL = {
      "do",  "re",  "mi",   "fa",  "so",  "la",  "si",
      "\u5347do", "\u5347re", "\u5347fa", "\u5347so", "\u5347la",
      "\u964dre", "\u964dmi", "\u964dso", "\u964dla", "\u964dsi"
  };

  // 与 FULL 对应的半音数（相对 do）
  private static final int[] SOLFEGE_SEMI = {0, 2, 4, 5, 7, 9, 11, 1, 3, 6, 8, 10, 1, 3, 6, 8, 10};

  // 谱号：内部名与显示名
  private static final String[] CLEFS = {"treble", "bass", "alto", "tenor"};
  /**
   * Kept parallel to CLEFS. Index 0..3 is also the legacy clef index passed to ClefTable.ofLegacy,
   * RefNotesBuilder.clefSpecOfLegacyIndex and StaffGlyphs.drawClef.
   */
  private static final String[] CLEF_LABELS = {"高音谱", "低音谱", "中音谱", "次中音谱"};

  // 进度/评价逻辑
  private int currentIndex = 0;
  /**
   * Counts only notes answered right on the first tap. A note tapped wrong once and then right
   * adds nothing, so the final percent measures first-try accuracy.
   */
  private int correctCount = 0;
  /**
   * Increases on every wrong tap, including repeated wrong taps on the same note.
   */
  private int wrongCount = 0;
  /**
   * True only during the 400 ms between a correct tap and nextNote. While it is set, taps are
   * ignored and no note is drawn or sent as current.
   */
  private boolean isAnswered = false;
  // 出题引用数据：音名索引（0=do）+ MIDI值 + 升降号标记
  private List<Integer> refIndices;
  /**
   * The ref* lists and noteCorrect are appended together in onCreate, one entry per recognised
   * note. So an index always refers to the same note in every list.
   */
  private List<Integer> refMidi;
  /**
   * A flat-spelled name (button index 12 or above) gets ♭. Any other name takes getAccidental of
   * its MIDI value, which marks black-key pitches with ♯.
   */
  private List<String> refAccidentals;  // ""、"♯" 或 "♭"
  // 每个音是否答对
  private List<Boolean> noteCorrect;
  // 原始音名（如"G5"），随题目一起传给五线谱页面
  private List<String> refNoteNames;
  /**
   * Duration codes are copied from the input as they are; q is used when a note has none.
   */
  private List<String> refDurs;
  /**
   * Taken from measure, or from bar if measure is absent. A value of zero or below is stored as 1.
   */
  private List<Integer> refMeasures;
  private LinearLayout layoutResult;
  private TextView tvProgressLabel;
  private TextView tvStatus;
  private TextView tvProgressPct;
  private View progressBarFill;
  private StaffView staffView;
  private HorizontalScrollView staffScroll;
  private LinearLayout zoneArea;
  private View bottomSpacer;
  /**
   * Changed only by selectClef, which always picks an entry of CLEFS.
   */
  private String currentClef = "treble";
  /**
   * Sized 4 to match CLEFS. updateClefButtons loops over exactly four entries.
   */
  private Button[] clefButtons = new Button[4];
  private LinearLayout layoutSectionButtons;
  private LinearLayout layoutClefButtons;
  private String songKeySig = "";          // 规整后的原始调号，如 C / F / Bb / C#m
  private String songKeyName = "";         // 调号显示名，如 C 大调
  // === WebView 标准五线谱 ===
  private static final int BG = 0xFF0B0B14;
  /**
   * Last WebView width in pixels, worked out by buildQuizPayload from the note count.
   */
  private int staffContentWpx = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      refIndices = new ArrayList<>();
      refMidi = new ArrayList<>();
      refAccidentals = new ArrayList<>();
      noteCorrect = new ArrayList<>();
      refNoteNames = new ArrayList<>();
      refDurs = new ArrayList<>();
      refMeasures = new ArrayList<>();
      // Must run before the notes are parsed. The songBeats check below relies on any time
      // signature it finds in the intent.
      readSongMetaFromIntent();
      String notesJson = getIntent().getStringExtra("ref_notes_json");
      // Logs only the first 200 characters, so large note arrays do not flood the log.
      Log.d("Solfege", "ref_notes_json: "
          + (notesJson != null ? notesJson.substring(0, Math.min(200, notesJson.length())) : "NULL"));
      if (notesJson != null && !notesJson.isEmpty()) {
        try {
          JSONArray arr = new JSONArray(notesJson);
          Log.d("Solfege", "notes array length: " + arr.length());
          for (int i = 0; i < arr.length(); i++) {
            JSONObject no = arr.getJSONObject(i);
            String name = no.optString("noteName", "");
            Log.d("Solfege", "note[" + i + "]: noteName=" + name + " midi=" + no.optInt("midi", -1));
            // Returns -1 for rests and unrecognised names. Such entries are dropped entirely, so
            // quiz positions need not match positions in the JSON array.
            int idx = noteToSolfegeIdx(name);
            if (idx >= 0) {
              refIndices.add(idx);
              // A missing midi field becomes 60.
              int midi = no.optInt("midi", 60);
              refMidi.add(midi);
              // Example: "Bb4" gives index 16 and ♭. "C#4" with midi 61 gives index 7, and
              // getAccidental(61) sees 61 % 12 = 1 and returns ♯.
              refAccidentals.add(idx >= 12 ? "♭" : getAccidental(midi));
              noteCorrect.add(false);
              refNoteNames.add(name == null ? "" : name);
              refDurs.add(no.optString("duration", "q"));
              int bar = no.has("measure") ? no.optInt("measure", 1) : no.optInt("bar", 1);
              refMeasures.add(bar <= 0 ? 1 : bar);
            }
          }
        } catch (Exception e) {
          Log.e("Solfege", "parse error", e);
        }
      }
      // finish is followed by return, so no views are built for an empty quiz.
      if (refIndices.isEmpty()) {
        Toast.makeText(this, "音符数据解析失败，请重新选择参考音频", Toast.LENGTH_LONG).show();
        finish();
        return;
      }
      // Used only when the intent gave no positive time signature. A result of 0 leaves every
      // later reader on its default of 4.
      if (songBeats <= 0) {
        songBeats = deriveBeatsFromNotes(notesJson);
      }
      // buildUI must come first: updateDisplay writes to tvProgressLabel and progressBarFill,
      // which buildUI creates.
      buildUI();
      updateDisplay();
    } catch (Exception e) {
      Toast.makeText(this, "认谱加载失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
      finish();
    }
  }

  /**
   * Builds the whole view tree in code, top to bottom: the clef row, the meta line, the scrolling
   * staff area, the status text and three button rows, a flexible spacer, the progress bar and the
   * hidden result panel.
   */
  private void buildUI() {
    float d = this.getResources().getDisplayMetrics().density;
    int hp = this.getResources().getDisplayMetrics().heightPixels;

    // 最外层：竖向排列
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setBackgroundColor(BG);

    // === 谱号切换按钮：点选后立刻重画五线谱 ===
    layoutClefButtons = new LinearLayout(this);
    layoutClefButtons.setOrientation(LinearLayout.HORIZONTAL);
    layoutClefButtons.setGravity(Gravity.CENTER);
    layoutClefButtons.setPadding((int)(8*d), (int)(6*d), (int)(8*d), (int)(2*d));
    for (int i = 0; i < CLEFS.length; i++) {
      final int ci = i;
      Button b = new Button(this);
      b.setText(CLEF_LABELS[i]);
      b.setTextSize(11);
      b.setTypeface(null, Typeface.BOLD);
      b.setPadding((int)(6*d), (int)(4*d), (int)(6*d), (int)(4*d));
      b.setBackground(null);
      b.setTextColor(0xFF888888); // 未选中
      b.setOnClickListener(v -> selectClef(ci, v));
      clefButtons[i] = b;
      LinearLayout.LayoutParams bln = new LinearLayout.LayoutParams(
          0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
      bln.setMargins((int)(3*d), 0, (int)(3*d), 0);
      b.setLayoutParams(bln);
      layoutClefButtons.addView(b);
    }
    root.addView(layoutClefButtons);
    // Called after the loop, because it writes to every entry of clefButtons.
    updateClefButtons();

    // === 曲目元信息行（拍号 + 调号） ===
    tvSongMeta = new TextView(this);
    tvSongMeta.setText(songMetaLabel());
    tvSongMeta.setTextSize(12);
    tvSongMeta.setTextColor(0xFFD4A5A5);
    tvSongMeta.setGravity(Gravity.CENTER);
    tvSongMeta.setPadding((int)(8*d), (int)(4*d), (int)(8*d), 0);
    root.addView(tvSongMeta);

    // === 五线谱区 (WebView 标准五线谱 + 自绘备用) ===
    int staffHeight = (int)(hp * 0.28f);
    // staffView: 自绘备用视图 (WebView 不可用时 fallback)
    staffView = new StaffView(this, d);
    staffView.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, staffHeight));
    staffView.setPadding(0, (int)(4*d), 0, (int)(4*d));

    staffScroll = new HorizontalScrollView(this);
    staffScroll.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, staffHeight));
    staffScroll.setHorizontalScrollBarEnabled(false);
    // A FrameLayout stacks the WebView over the StaffView. Switching between them only needs
    // visibility changes.
    staffHost = new FrameLayout(this);
    staffHost.setLayoutParams(new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, staffHeight));
    staffHost.addView(staffView);
    staffScroll.addView(staffHost);
    root.addView(staffScroll);

    // Must run after staffHost exists, because setupStaffWeb adds the WebView to it.
    setupStaffWeb(staffHeight);

    // === 中部区：唱名按钮 ===
    zoneArea = new LinearLayout(this);
    zoneArea.setOrientation(LinearLayout.VERTICAL);
    zoneArea.setGravity(Gravity.CENTER);
    zoneArea.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    zoneArea.setPadding((int)(8*d), (int)(2*d), (int)(8*d), (int)(6*d));

    tvStatus = new TextView(this);
    tvStatus.setText("看谱，点下方唱名");
    tvStatus.setTextSize(14);
    tvStatus.setTextColor(0xFFD4A5A5);
    tvStatus.setGravity(Gravity.CENTER);
    tvStatus.setPadding(0, (int)(2*d), 0, (int)(4*d));
    zoneArea.addView(tvStatus);

    // 三行按钮，每行对应 FULL 中一段连续下标
    zoneArea.addView(makeSolfegeRow(0, 7, 0xFF4CAF50, d));   // 白键行：do~si, ids 0-6
    zoneArea.addView(makeSolfegeRow(7, 5, 0xFFFF9800, d));   // 升号行：ids 7-11
    zoneArea.addView(makeSolfegeRow(12,5, 0xFF2196F3, d));   // 降号行：ids 12-16
    root.addView(zoneArea);

    // 撑开下半屏的弹性区 (结果屏出现时隐藏)
    bottomSpacer = new View(this);
    bottomSpacer.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    root.addView(bottomSpacer);

    // === 底部：进度文字 + 进度条 ===
    LinearLayout progressArea = new LinearLayout(this);
    progressArea.setOrientation(LinearLayout.VERTICAL);
    progressArea.setPadding((int)(16*d), (int)(6*d), (int)(16*d), (int)(10*d));
    progressArea.setBackgroundColor(Color.parseColor("#222222"));

    // 进度文字行 + 百分比
    LinearLayout info = new LinearLayout(this);
    info.setOrientation(LinearLayout.HORIZONTAL);
    tvProgressLabel = new TextView(this);
    tvProgressLabel.setTextColor(0xFFB0B0B0);
    tvProgressLabel.setTextSize(14);
    info.addView(tvProgressLabel);
    View space = new View(this);
    space.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1f));
    info.addView(space);
    tvProgressPct = new TextView(this);
    tvProgressPct.setTextColor(0xFF4CAF50);
    tvProgressPct.setTextSize(14);
    tvProgressPct.setTypeface(null, Typeface.BOLD);
    info.addView(tvProgressPct);
    progressArea.addView(info);

    // 进度条
    LinearLayout bar = new LinearLayout(this);
    bar.setOrientation(LinearLayout.HORIZONTAL);
    // With a weight sum of 100, the fill's weight set in updateDisplay equals its percent of the
    // bar width.
    bar.setWeightSum(100f);
    bar.setBackgroundColor(0xFF333333);
    bar.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, (int)(10*d)));
    progressBarFill = new View(this);
    progressBarFill.setBackgroundColor(0xFF4CAF50);
    progressBarFill.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
    bar.addView(progressBarFill);
    progressArea.addView(bar);

    root.addView(progressArea);

    // === 结果区（答完后显示） ===
    layoutResult = new LinearLayout(this);
    layoutResult.setOrientation(LinearLayout.VERTICAL);
    layoutResult.setGravity(Gravity.CENTER);
    layoutResult.setPadding((int)(32*d), (int)(32*d), (int)(32*d), (int)(32*d));
    // Stays hidden until showResultOnUi fills it and makes it visible.
    layoutResult.setVisibility(View.GONE);
    root.addView(layoutResult);

    setContentView(root);
    ThemeBar.apply(this);
  }

  // 选中的谱号按钮高亮并打勾
  private void updateClefButtons() {
    // Compares by name. A value of currentClef outside CLEFS would leave every button
    // unhighlighted.
    for (int i = 0; i < 4; i++) {
      if (CLEFS[i].equals(currentClef)) {
        clefButtons[i].setTextColor(0xFFFFD700);
        clefButtons[i].setText(CLEF_LABELS[i] + " ✓");
      } else {
        clefButtons[i].setTextColor(0xFF888888);
        clefButtons[i].setText(CLEF_LABELS[i]);
      }
    }
  }

  // 连续索引区间 [start, start+count) 绑定到 FULL 数组，bg 用作按钮背景。
  private LinearLayout makeSolfegeRow(int start, int count, int bg, float d) {
    LinearLayout row = new LinearLayout(this);
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setGravity(Gravity.CENTER);
    row.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    row.setPadding(0, (int)(4*d), 0, (int)(4*d));

    // Each button captures its own FULL index. Example: makeSolfegeRow(7, 5, …) makes buttons for
    // indices 7 to 11. onSolfegeClick compares that index with refIndices.
    for (int i = start; i < start + count; i++) {
      final int idx = i;
      Button b = new Button(this);
      b.setText(FULL[idx]);
      b.setTextSize(16);
      b.setTextColor(0xFFFFFFFF);
      b.setBackgroundColor(bg);
      b.setPadding((int)(10*d), (int)(4*d), (int)(10*d), (int)(4*d));
      LinearLayout.LayoutParams bln = new LinearLayout.LayoutParams(
          0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
      bln.setMargins((int)(2*d), 0, (int)(2*d), 0);
      b.setLayoutParams(bln);
      b.setOnClickListener(v -> onSolfegeClick(idx));
      row.addView(b);
    }
    return row;
  }

  /**
   * Created in buildUI. It holds the StaffView first, and setupStaffWeb adds the WebView on top of
   * it.
   */
  private android.widget.FrameLayout staffHost = null;

  // 线位：相对谱号基准的全音阶步数；表外谱号返回 Integer.MIN_VALUE
  private static int midiToDegree(int midi, String clef) {
    // Maps each pitch class to a letter step, 0 = C to 6 = B. Sharps share the step of the natural
    // below them.
    int[] diatonic = {0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6};
    int step = midi % 12;
    int letter = diatonic[step];
    // Example: MIDI 60 gives octave 4 and letter 0, so degree = 4 × 7 + 0 = 28.
    int octave = midi / 12 - 1;
    int degree = octave * 7 + letter;
    ClefTable.Clef clefInfo = ClefTable.ofLegacy(clefIndexOf(clef));
    int base = ClefTable.base(clefInfo);
    // clefIndexOf returns -1 for a name outside CLEFS. The MIN_VALUE sentinel then tells onDraw to
    // skip the note.
    if (!clefInfo.isKnown()) {
      Log.w("Solfege", "【谱号接线】表外谱号，无法计算线位：" + clef);
      return Integer.MIN_VALUE;
    }
    return degree - base;
  }

  /**
   * Fallback canvas renderer. It draws five lines, a clef glyph and one oval per note at a fixed
   * spacing. Its measured width grows with the note count, so the surrounding HorizontalScrollView
   * can scroll along it.
   */
  public class StaffView extends View {
    private float density;
    private float noteSpacingPx;
    private float marginLeft;

    public StaffView(Context ctx, float density) {
      super(ctx);
      this.density = density;
      // The 35dp spacing and 40dp left margin are the same constants scrollToCurrentNote uses for
      // the fallback position. Change them together.
      this.noteSpacingPx = (int)(35 * density);
      this.marginLeft = (int)(40 * density);
    }

    @Override
    public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      int w = getWidth();
      // The top line sits 72dp down and the lines are 10dp apart, so the bottom line is 40dp
      // lower.
      int staffTop = (int)(72 * density);
      int lineSpacing = (int)(10 * density);
      int staffBot = staffTop + lineSpacing * 4;
      int staffLeft = (int)(40 * density);

      Paint lp = new Paint();
      lp.setColor(0xFFCCCCCC);
      lp.setStrokeWidth(1.2f);

      // 五线
      for (int i = 0; i < 5; i++) {
        float y = staffTop + i * lineSpacing;
        canvas.drawLine(staffLeft, y, w - (int)(8 * density), y, lp);
      }

      // 谱号（WebView 不可用时的自绘备用）
      Paint cp = new Paint(Paint.ANTI_ALIAS_FLAG);
      cp.setColor(0xFFCCCCCC);
      String clefStr = "";
      int clefIndex = clefIndexOf(currentClef);
      if (clefIndex >= 0) {
        // Only indices 2 and 3 get a text label next to the glyph. Index 2's label is drawn one
        // line lower than index 3's.
        switch (clefIndex) {
          case 0: clefStr = "";   break;
          case 1: clefStr = "";   break;
          case 2: clefStr = "3";  break;
          case 3: clefStr = "4";  break;
          default: clefStr = "";  break;
        }
      }
      if (clefIndex >= 0) {
        StaffGlyphs.drawClef(canvas, (int)(6 * density), staffTop, clefIndex, lineSpacing, cp);
      }
      if (!clefStr.isEmpty()) {
        Paint tp = new Paint(cp);
        tp.setStyle(Paint.Style.FILL);
        tp.setTextSize((int)(13 * density));
        float txtY = staffTop + lineSpacing * 1 + (int)(4 * density);
        if (clefIndex == 2) txtY = staffTop + lineSpacing * 2 + (int)(4 * density);
        canvas.drawText(clefStr, (int)(6 * density) + (int)(18 * density), txtY, tp);
      }

      // 出题音符
      if (refMidi.isEmpty()) return;
      int noteCount = refMidi.size();
      for (int i = 0; i < noteCount; i++) {
        // A flat-spelled note sits on the letter above, one semitone higher.
        int degree = midiToDegree(refMidi.get(i) + ("♭".equals(refAccidentals.get(i)) ? 1 : 0), currentClef);
        if (degree == Integer.MIN_VALUE) continue;  // 表外谱号名：跳过不画
        float nx = staffLeft + i * noteSpacingPx;
        // Degree 0 lands on the bottom line and each step is half a line spacing, so degree 8 is
        // the top line.
        float ny = staffBot - degree * lineSpacing * 0.5f;

        // During the 400 ms after a correct tap, the answered note is neither current nor below
        // currentIndex, so it is drawn hollow like a pending note.
        boolean isCurrent = (i == currentIndex && !isAnswered);
        boolean isAnswered_ = i < currentIndex;
        boolean is_correct = (i < noteCorrect.size() && noteCorrect.get(i));

        // 加线
        for (float ll = -2; ll >= degree; ll -= 2) {
          float lly = staffBot - ll * lineSpacing * 0.5f;
          canvas.drawLine(nx - (int)(5 * density), lly, nx + (int)(5 * density), lly, lp);
        }
        for (float ll = 10; ll <= degree; ll += 2) {
          float lly = staffBot - ll * lineSpacing * 0.5f;
          canvas.drawLine(nx - (int)(5 * density), lly, nx + (int)(5 * density), lly, lp);
        }

        // 升降号
        String acc = refAccidentals.get(i);
        if (acc != null && !acc.isEmpty()) {
          // Both ♯/# and ♭/b are recognised here; refAccidentals holds "♯", "♭" or "".
          int alter = (acc.indexOf('♯')>=0 || acc.indexOf('#')>=0) ? 1
                    : ((acc.indexOf('♭')>=0 || acc.indexOf('b')>=0) ? -1 : 0);
          if (alter != 0) {
            Paint ap = new Paint(Paint.ANTI_ALIAS_FLAG);
            ap.setColor(isCurrent ? 0xFFFFD700 : 0xFFCCCCCC);
            StaffGlyphs.drawAccidental(canvas, nx, ny, (int)(4.6f * density), alter, lineSpacing, ap);
          }
        }

        // 音符：当前题高亮（答错时闪红），已答按对错着色，未答为空心
        float r = (int)(4.6f * density);
        Paint notePaint;
        if (isCurrent) {
          notePaint = new Paint();
          // Any positive lastWrongFlash turns the current note red until clearWrongFlashAndRender
          // resets it.
          notePaint.setColor(lastWrongFlash > 0 ? Color.parseColor("#FF1744") : 0xFFFFD700);
          notePaint.setStyle(Paint.Style.FILL);
          canvas.drawOval(nx - r, ny - r * 0.8f, nx + r, ny + r * 0.8f, notePaint);
          notePaint.setStyle(Paint.Style.STROKE);
          notePaint.setStrokeWidth(1.5f);
          canvas.drawOval(nx - r * 1.1f, ny - r * 0.9f, nx + r * 1.1f, ny + r * 0.9f, notePaint);
        } else if (isAnswered_) {
          notePaint = new Paint();
          notePaint.setColor(is_correct ? 0xFF4CAF50 : 0xFFF44336);
          notePaint.setStyle(Paint.Style.FILL);
          canvas.drawOval(nx - r, ny - r * 0.8f, nx + r, ny + r * 0.8f, notePaint);
        } else {
          notePaint = new Paint();
          notePaint.setColor(Color.parseColor("#9E9EAE"));
          notePaint.setStyle(Paint.Style.STROKE);
          notePaint.setStrokeWidth(1.5f);
          canvas.drawOval(nx - r, ny - r * 0.8f, nx + r, ny + r * 0.8f, notePaint);
        }
      }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The width ignores widthMeasureSpec and comes only from the note count. Example at density
      // 2 with 20 notes: 80 + 20 × 70 + 32 = 1512 px.
      int noteCount = refMidi != null ? refMidi.size() : 0;
      int contentW = (int)(marginLeft + noteCount * noteSpacingPx + 16 * density);
      int h = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
      setMeasuredDimension(contentW, h);
    }
  }

  // === WebView 标准五线谱 ===
  private WebView staffWeb = null;
  /**
   * Set in onStaffWebReady when onPageFinished fires; cleared again by onStaffWebFail.
   */
  private boolean staffWebReady = false;
  private boolean staffWebDead = false;   // 加载或渲染失败后永久回退自绘
  private boolean staffUsingWeb = false;  // 已拿到页面布局并切换到 WebView 显示
  /**
   * Kept so the pending timeout can be removed once the page reports ready, falls back, or the
   * activity is destroyed.
   */
  private Runnable staffReadyTimeout = null;
  private final Handler uiHandler = new Handler(Looper.getMainLooper());

  // WebView 五线谱中各音符的 X 坐标 (px)，用于 scrollToCurrentNote
  private int[] staffNoteX = null;

  // 曲目元信息行（拍号 + 调号）
  private TextView tvSongMeta = null;

  // 切换谱号并重画
  void selectClef(int clefIndex, View v) {
    currentClef = CLEFS[clefIndex];
    updateClefButtons();
    // Either pushes the new clef to the page or redraws the fallback view, depending on which
    // renderer is active.
    renderStaff();
  }

  // 把当前音滚到可视区中间
  private void scrollToCurrentNote() {
    if (staffScroll == null || refMidi.isEmpty()) return;
    // currentIndex can equal the note count after the last answer. The bounds check on staffNoteX
    // then sends that case to the fallback formula.
    int idx = Math.max(0, currentIndex);
    float d = this.getResources().getDisplayMetrics().density;
    float cx;
    if (staffUsingWeb && staffNoteX != null && idx < staffNoteX.length) {
      cx = staffNoteX[idx];
    } else if (staffView != null) {
      // Matches StaffView's 35dp per note. The 40dp margin is added below, in both branches.
      cx = idx * 35 * d;
    } else {
      return;
    }
    // Centres the note in the viewport and clamps at 0. Example: d = 2, index 10, width 1000 px
    // gives cx = 700 and target = 80 + 700 − 500 = 280.
    int target = Math.max(0, (int)(40 * d + (cx - staffScroll.getWidth() / 2.0f)));
    staffScroll.smoothScrollTo(target, 0);
  }

  // === WebView 标准五线谱创建 + 加载 ===
  // 1500ms 内未加载完成则回退自绘
  private void setupStaffWeb(int heightPx) {
    try {
      // Returns false from onTouchEvent, so drags reach the HorizontalScrollView and the page
      // never scrolls on its own.
      staffWeb = new WebView(this) {
        // 不消费触摸，滚动交给外层 HorizontalScrollView
        @Override
        public boolean onTouchEvent(MotionEvent event) {
          return false;
        }
      };
      staffWeb.setLayoutParams(new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, heightPx));
      WebSettings s = staffWeb.getSettings();
      s.setJavaScriptEnabled(true);
      s.setBuiltInZoomControls(false);
      s.setSupportZoom(false);
      s.setDisplayZoomControls(false);
      staffWeb.setBackgroundColor(BG);
      staffWeb.setVerticalScrollBarEnabled(false);
      staffWeb.setHorizontalScrollBarEnabled(false);
      staffWeb.setClickable(false);
      staffWeb.setFocusable(false);
      // INVISIBLE rather than GONE, so the page still takes part in layout while it loads.
      staffWeb.setVisibility(View.INVISIBLE);  // 拿到布局前保持隐藏
      staffWeb.setWebViewClient(new WebViewClient() {
        @Override public void onPageFinished(WebView view, String url) { onStaffWebReady(); }
        // Only failures whose URL contains ".html" trigger the fallback. Errors on other resources
        // are ignored here.
        @Override public void onReceivedError(WebView view, int errCode, String desc, String failingUrl) {
          if (failingUrl != null && failingUrl.indexOf(".html") >= 0)
            onStaffWebFail("页面加载失败(" + errCode + "): " + desc);
        }
      });
      staffHost.addView(staffWeb);
      // bridge 页，提供 setBg / setMeta / setQuiz / getQuizLayout
      staffWeb.loadUrl("file:///android_asset/staff/five_step_sight.html");
      staffReadyTimeout = () -> checkStaffWebTimeout();
      // If onPageFinished has not arrived within 1500 ms, checkStaffWebTimeout switches to the
      // fallback.
      uiHandler.postDelayed(staffReadyTimeout, 1500);
    } catch (Throwable e) {
      onStaffWebFail("WebView 不可用: " + e);
    }
  }

  /**
   * Does nothing once the page has reported ready or the fallback has already happened.
   */
  private void checkStaffWebTimeout() {
    if (!staffWebReady && !staffWebDead) {
      onStaffWebFail("五线谱页面加载超时(1.5s)");
    }
  }

  // 页面加载完成：设背景和曲目元信息，再推一次谱面
  private void onStaffWebReady() {
    // Once the fallback has happened, a late onPageFinished is ignored, so the page never comes
    // back.
    if (staffWebDead || staffWeb == null) return;
    staffWebReady = true;
    try {
      if (staffReadyTimeout != null) {
        uiHandler.removeCallbacks(staffReadyTimeout);
        staffReadyTimeout = null;
      }
    } catch (Exception ignored) {}
    try {
      // Masking drops the alpha byte, so the page receives the six-digit hex colour #0B0B14.
      staffWeb.evaluateJavascript("setBg('" + String.format("#%06X", BG & 0xFFFFFF) + "');", null);
      JSONObject meta = new JSONObject();
      meta.put("fifths", songFifths);
      meta.put("keySignature", songKeySig == null ? "" : songKeySig);
      meta.put("keyName", songKeyName != null ? songKeyName : "");
      // Defaults to 4 beats when none were found in the intent or in the notes.
      meta.put("beatsPerMeasure", songBeats <= 0 ? 4 : songBeats);
      meta.put("beatUnit", 4);
      staffWeb.evaluateJavascript("setMeta(" + meta.toString() + ");", null);
    } catch (Exception ignored) {}
    // Runs now that staffWebReady is true, so the first quiz payload goes to the page.
    renderStaff();
  }

  // 标准五线谱不可用：隐藏 WebView，回退自绘 StaffView
  private void onStaffWebFail(String reason) {
    // Runs at most once. After this, staffWebDead blocks every WebView path for the life of the
    // activity.
    if (staffWebDead) return;
    staffWebDead = true;
    staffWebReady = false;
    staffUsingWeb = false;
    // Cleared so scrollToCurrentNote uses the fallback position formula.
    staffNoteX = null;
    Log.e("Solfege", "【修复D2】标准五线谱不可用，回退页内自绘 StaffView：" + reason);
    try {
      if (staffReadyTimeout != null) {
        uiHandler.removeCallbacks(staffReadyTimeout);
        staffReadyTimeout = null;
      }
      if (staffWeb != null) staffWeb.setVisibility(View.GONE);
      if (staffView != null) staffView.setVisibility(View.VISIBLE);
    } catch (Exception ignored) {}
    try {
      // Appends a notice to the meta line that the staff is now drawn by the fallback view.
      if (tvSongMeta != null) tvSongMeta.setText(songMetaLabel() + "\u3000\u00b7\u3000谱面已用备用绘制");
    } catch (Exception ignored) {}
    try {
      if (staffView != null) staffView.invalidate();
    } catch (Exception ignored) {}
  }

  /**
   * Example: songBeats 3, key "Bb", fifths -2 gives "🎼 本曲：3/4 · Bb 大调（2个降号）". The lower number of
   * the time signature is always 4.
   */
  private String songMetaLabel() {
    int display = songBeats > 0 ? songBeats : 4;   // 默认 4
    String key = songKeyName != null && !songKeyName.isEmpty() ? songKeyName : keyDisplayNameLocal(songKeySig);
    String sharp = songFifths > 0
        ? "（" + songFifths + "个升号）"
        : songFifths < 0
            ? "（" + (-songFifths) + "个降号）"
            : "（无升降）";
    return "🎼 本曲：" + display + "/4 · " + key + sharp;
  }

  // 规整后的调名 → 显示名（如 "C#m" → "C# 小调"）
  public static String keyDisplayNameLocal(String key) {
    String k = key == null ? "" : key.trim();
    if (k.isEmpty()) return "C 大调";
    // Names that already carry 大调 or 小调 are passed through unchanged.
    if (k.contains("大调") || k.contains("小调")) return k;
    boolean minor = k.length() > 1 && k.charAt(k.length() - 1) == 'm';
    if (minor) k = k.substring(0, k.length() - 1);
    if (k.isEmpty()) return "C 大调";
    return k + (minor ? " 小调" : " 大调");
  }

  /**
   * Spells every black key as a sharp. Example: 61 → "C#4" and 70 → "A#4".
   */
  private static String refMidiNoteName(int midi) {
    String[] N = {"C","C#","D","D#","E","F","F#","G","G#","A","A#","B"};
    int oct = (midi / 12) - 1;
    return N[midi % 12] + oct;
  }

  // WebView 就绪时推谱面并取回布局，否则重画自绘视图
  private void renderStaff() {
    // The page is used only while it is ready and not dead. Otherwise the self-drawn view is
    // simply repainted.
    if (!staffWebReady || staffWebDead || staffWeb == null) {
      if (staffView != null) staffView.invalidate();
      return;
    }
    String srun = buildQuizPayload();
    if (srun == null) {
      if (staffView != null) staffView.invalidate();
      return;
    }
    try {
      // An immediately invoked function sets the quiz and returns getQuizLayout's result.
      // evaluateJavascript hands that result to the callback as a JSON string.
      String js = "(function(){"
          + " setQuiz(" + srun + ");"
          + " return getQuizLayout();"
          + " })();";
      staffWeb.evaluateJavascript(js, new ValueCallback<String>() {
        @Override public void onReceiveValue(String value) { onQuizLayoutJson(value); }
      });
    } catch (Exception e) {
      onStaffWebFail("推谱面失败: " + e);
    }
  }

  // 解析页面返回的布局：校验音数，换算各音符 X 坐标，首次成功时切换到 WebView
  void onQuizLayoutJson(String json) {
    if (staffWebDead) return;
    try {
      // evaluateJavascript yields the string "null" when the script returns null or undefined.
      if (json == null || json.isEmpty() || "null".equals(json)) {
        onStaffWebFail("谱面没返回布局"); return;
      }
      JSONObject lay = new JSONObject(json);
      boolean ok = lay.optBoolean("ok", false);
      if (!ok) { onStaffWebFail("谱面渲染失败: " + lay.optString("msg", "?")); return; }
      JSONArray xs = lay.optJSONArray("xs");
      int n = (xs == null) ? 0 : xs.length();
      // The counts must match, or staffNoteX indices would not line up with refMidi.
      if (n != refMidi.size()) {
        onStaffWebFail("谱面音数不匹配("+n+"≠"+refMidi.size()+")");
        return;
      }
      float d = this.getResources().getDisplayMetrics().density;
      int[] xNote = new int[n];
      for (int i = 0; i < n; i++) {
        // The page reports positions in CSS pixels; multiplying by density gives view pixels.
        // Example: 120.5 × 2.75 = 331.375, which rounds to 331.
        xNote[i] = Math.round((float) xs.optDouble(i, 0) * d);
      }
      staffNoteX = xNote;
      // The switch to the WebView happens once. Later layouts only refresh staffNoteX and the
      // scroll position.
      if (!staffUsingWeb) {
        staffUsingWeb = true;
        if (staffView != null) staffView.setVisibility(View.GONE);
        if (staffWeb != null) staffWeb.setVisibility(View.VISIBLE);
        Log.d("Solfege", "【修复D2】已切到标准 VexFlow 五线谱（音数="+n+"，前缀宽="+lay.optDouble("prefixW",0)+"，小节数="+ lay.optInt("bars",0)+"）");
      }
      scrollToCurrentNote();
    } catch (Exception e) {
      onStaffWebFail("谱面布局解析失败: " + e);
    }
  }

  // 由各小节最大拍位推断每小节拍数，取 1~16，否则返回 0
  public static int deriveBeatsFromNotes(String notesJson) {
    // Returns 0 for null, empty or "[]". The caller then keeps the default of 4.
    if (notesJson == null || notesJson.isEmpty() || notesJson.equals("[]")) return 0;
    try {
      JSONArray arr = new JSONArray(notesJson);
      HashMap<Integer, Integer> maxBeatMap = new HashMap<>();
      for (int i = 0; i < arr.length(); i++) {
        JSONObject no = arr.getJSONObject(i);
        // Rests are skipped, whether marked by isRest or by the name R.
        if (no.optBoolean("isRest", false) || "R".equals(no.optString("noteName", ""))) continue;
        // 小节号优先读 'measure'，否则读 'bar'
        int bar = no.has("measure") ? no.optInt("measure", 1) : no.optInt("bar", 1);
        int beat = no.optInt("beat", 0);
        // Beats of zero or below are ignored. Example: bar 1 with beats 1, 2, 3 and bar 2 with
        // beats 1, 2 gives a maximum of 3, so the result is 3.
        if (beat > 0) {
          Integer prev = maxBeatMap.get(bar);
          if (prev == null || beat > prev) maxBeatMap.put(bar, beat);
        }
      }
      int maxBeat = 0;
      for (Integer m : maxBeatMap.values()) {
        if (m != null && m.intValue() > maxBeat) maxBeat = m.intValue();
      }
      // Any maximum above 16, or no beats at all, gives 0.
      return (maxBeat >= 1 && maxBeat <= 16) ? maxBeat : 0;
    } catch (Exception e) {
      return 0;
    }
  }

  // 每个音符占宽 (dp)：音多时压缩，最少 16
  public static int quizNoteWidthDp(int count) {
    // Example: 200 notes give 35. 400 notes give floor(17.5) = 17. 500 notes give 14, which is
    // raised to 16.
    if (count <= 200) return 35;
    return Math.max(16, (int)Math.floor(7000.0 / count));
  }

  // 音名中的升降：♯/# = 1，♭/b = -1，否则 0
  public static int alterOfNoteName(String noteName) {
    if (noteName == null || noteName.isEmpty()) return 0;
    if (noteName.indexOf('#') >= 0 || noteName.indexOf('♯') >= 0) return 1;
    // Checks # first, so any name containing a sharp gives 1. Otherwise any lowercase b means
    // flat. Uppercase B is a letter, so "B4" gives 0 and "Bb4" gives -1.
    if (noteName.indexOf('b') >= 0 || noteName.indexOf('♭') >= 0) return -1;
    return 0;
  }

  // 组装传给 setQuiz 的 JSON，并按音数调整 WebView 宽度
  private String buildQuizPayload() {
    try {
      if (refMidi == null || refMidi.isEmpty()) return null;
      float dsaaa = this.getResources().getDisplayMetrics().density;
      // 内容宽预估 (dp) = 前缀 96 + 音数×每音宽 + 16
      int npw = quizNoteWidthDp(refMidi.size());
      // Example: 20 notes × 35 + 112 = 812dp, which is 1624 px at density 2.
      int contentEst = refMidi.size() * npw + 96 + 16;
      staffContentWpx = Math.round(contentEst * dsaaa);
      if (staffWeb != null) {
        ViewGroup.LayoutParams lp = staffWeb.getLayoutParams();
        // The layout params are reassigned only when the width changes.
        if (lp != null && lp.width != staffContentWpx) {
          lp.width = staffContentWpx;
          staffWeb.setLayoutParams(lp);
        }
      }
      // The same 28%-of-screen height that buildUI gives the staff.
      int ph = (int)(getResources().getDisplayMetrics().heightPixels * 0.28f);

      JSONArray notes = new JSONArray();
      for (int i = 0; i < refMidi.size(); i++) {
        JSONObject note = new JSONObject();
        note.put("midi", refMidi.get(i).intValue());
        String raw = i < refNoteNames.size() ? refNoteNames.get(i) : "";
        String nm = raw != null ? raw : "";
        note.put("noteName", nm);
        // alter comes from the raw name, not from refAccidentals. A name without a sign sends 0
        // even when its MIDI value is a black key.
        note.put("alter", alterOfNoteName(raw));
        note.put("duration", i < refDurs.size() && refDurs.get(i) != null ? refDurs.get(i) : "q");
        note.put("measure", i < refMeasures.size() ? refMeasures.get(i).intValue() : 1);
        // The states mirror StaffView.onDraw: current, then correct or wrong below currentIndex,
        // and pending for everything else.
        String state = "pending";
        if (i == currentIndex && !isAnswered) state = "current";
        else if (i < currentIndex) {
          state = (i < noteCorrect.size() && noteCorrect.get(i)) ? "correct" : "wrong";
        }
        note.put("state", state);
        if ("current".equals(state) && lastWrongFlash > 0) {
          note.put("flash", true);
        }
        notes.put(note);
      }

      JSONObject payload = new JSONObject();
      payload.put("w", contentEst - 16);
      // Example: ph = 560 px at density 2 gives 280 − 16 = 264dp. The value is never below 110.
      payload.put("h", Math.max(110, Math.round(ph / dsaaa) - 16));
      String clefSpec = RefNotesBuilder.clefSpecOfLegacyIndex(clefIndexOf(currentClef));
      // When the clef cannot be expressed, the clef key is left out of the payload.
      if (clefSpec != null) {
        payload.put("clef", clefSpec);
      } else {
        Log.w("Solfege", "【谱号接线】当前谱号无法表达为三元组：" + currentClef);
      }
      // While the just-answered note waits for nextNote, -1 is sent so the page marks no note as
      // current.
      payload.put("current", isAnswered ? -1 : currentIndex);
      payload.put("fifths", songFifths);
      payload.put("beatsPerMeasure", songBeats <= 0 ? 4 : songBeats);
      payload.put("beatUnit", 4);
      payload.put("notes", notes);
      return payload.toString();
    } catch (Exception e) {
      Log.e("Solfege", "【修复D2】buildQuizPayload 失败", e);
      return null;
    }
  }

  /**
   * Uses the same letter table as midiToDegree, returning 0 = C to 6 = B.
   */
  private static int midiToNoteLetter(int midi) {
    int[] diatonic = {0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6};
    return diatonic[midi % 12];
  }

  /**
   * Returns 0–3 for names in CLEFS. Any other name is logged and reported to ClefTable, and -1 is
   * returned.
   */
  private static int clefIndexOf(String clef) {
    for (int i = 0; i < CLEFS.length; i++) if (CLEFS[i].equals(clef)) return i;
    // 表外谱号名：记录后返回 -1，不回落高音谱
    Log.w("Solfege", "【谱号接线】表外谱号名（不在 CLEFS 内）：" + clef + " ⇒ 显式未知，不回落高音谱");
    ClefTable.report("谱号名不在 CLEFS 表内", String.valueOf(clef));
    return -1;
  }

  /**
   * Example: 70 % 12 = 10, so ♯. 64 % 12 = 4, so "".
   */
  private static String getAccidental(int midi) {
    int pc = midi % 12;
    // 黑键 (1,3,6,8,10) = C#,D#,F#,G#,A# = 升号
    if (pc == 1 || pc == 3 || pc == 6 || pc == 8 || pc == 10) return "♯";
    return "";
  }

  // === 答题逻辑 ===
  void onSolfegeClick(int idx) {
    if (isAnswered || currentIndex >= refIndices.size()) return;
    if (idx < 0 || idx >= SOLFEGE_SEMI.length) {
      Toast.makeText(this, "无效的唱名选择", Toast.LENGTH_SHORT).show();
      return;
    }
    int correctIdx = refIndices.get(currentIndex);
    // Matching is by button index, not pitch. For a note spelled C# (index 7), the Db button
    // (index 12) counts as wrong.
    boolean correct = (idx == correctIdx);
    if (correct) {
      // A note that was missed earlier still moves on when finally answered right, but it is
      // recorded as wrong and not scored.
      if (!currentNoteMissed) correctCount++;
      noteCorrect.set(currentIndex, !currentNoteMissed);
      isAnswered = true;
      if (tvStatus != null) {
        tvStatus.setText("✅ 正确！是「" + FULL[correctIdx] + "」");
        tvStatus.setTextColor(0xFF4CAF50);
      }
      // 稍等后进入下一音
      staffView.postDelayed(() -> nextNote(), 400);
    } else {
      wrongCount++;
      // Stays set until nextNote, so this note can no longer score.
      currentNoteMissed = true;
      String correctName = correctIdx >= 0 && correctIdx < FULL.length ? FULL[correctIdx] : "?";
      String userName = idx >= 0 && idx < FULL.length ? FULL[idx] : "?";
      if (tvStatus != null) {
        tvStatus.setText("❌ 不是「" + userName + "」，是「" + correctName + "」，再想想");
        tvStatus.setTextColor(0xFFFF5252);
      }
      // 当前音闪红 300ms
      lastWrongFlash = 300;
      staffView.postDelayed(() -> clearWrongFlashAndRender(), 300);
    }
    // Runs after both branches, so the page and the fallback view show the new state at once.
    renderStaff();
  }

  /**
   * A positive value draws the current note red in both renderers.
   */
  private int lastWrongFlash = 0;
  private boolean currentNoteMissed = false;

  /**
   * After the last note, currentIndex equals the note count. showResult runs, and updateDisplay
   * then shows 100% and the completion text.
   */
  private void nextNote() {
    currentIndex++;
    isAnswered = false;
    currentNoteMissed = false;
    if (currentIndex >= refIndices.size()) {
      showResult();
    }
    updateDisplay();
  }

  /**
   * Runs 300 ms after a wrong tap to end the red flash.
   */
  private void clearWrongFlashAndRender() {
    lastWrongFlash = 0;
    renderStaff();
  }

  // 音名（可带八度数字）→ FULL 下标，无法识别返回 -1
  private static int noteToSolfegeIdx(String note) {
    if (note == null) return -1;
    // Octave digits are removed, so "G5" becomes "G" and "Eb4" becomes "Eb". Matching is
    // case-sensitive, and rests such as "R" give -1.
    note = note.replaceAll("[0-9]", "");
    switch (note) {
      case "C": return 0; case "D": return 1; case "E": return 2;
      case "F": return 3; case "G": return 4; case "A": return 5; case "B": return 6;
      case "C#": case "C♯": return 7; case "Db": case "D♭": return 12;
      case "D#": case "D♯": return 8; case "Eb": case "E♭": return 13;
      case "F#": case "F♯": return 9; case "Gb": case "G♭": return 14;
      case "G#": case "G♯": return 10; case "Ab": case "A♭": return 15;
      case "A#": case "A♯": return 11; case "Bb": case "B♭": return 16;
      default: return -1;
    }
  }

  // === 进度更新 ===
  private void updateDisplay() {
    int total = refIndices.size();
    int current = currentIndex;
    // Integer division. Example: 3 of 8 done gives 37%.
    int pct = total > 0 ? (current * 100 / total) : 0;

    String label = (current < total) ? "第 " + (current + 1) + " / " + total + " 音" : "测试完成";
    tvProgressLabel.setText(label);
    if (tvStatus != null) {
      if (current < total) tvStatus.setText("看谱，点下方唱名（第 " + (current + 1) + " 音）");
      else tvStatus.setText("测试完成");
      tvStatus.setTextColor(0xFFD4A5A5);
    }
    tvProgressPct.setText(pct + "%");
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) progressBarFill.getLayoutParams();
    // A weight out of the bar's sum of 100 sets the filled share of the bar.
    lp.weight = pct;
    progressBarFill.setLayoutParams(lp);

    scrollToCurrentNote();
    renderStaff();
  }

  // === 完成判断 + 结果展示 ===
  private void showResult() {
    int total = refIndices.size();
    // Integer division. Example: 7 first-try correct out of 9 gives 77.
    int pct = total > 0 ? (correctCount * 100 / total) : 0;
    SelfStudyActivity.saveStageScore(this, 2, pct);
    // runOnUiThread runs the panel setup right away when already on the UI thread, as it is when
    // called from nextNote.
    runOnUiThread(() -> showResultOnUi(pct, total));
  }

  private void showResultOnUi(int pct, int total) {
    float d = this.getResources().getDisplayMetrics().density;

    // 隐藏答题区，显示结果区
    if (zoneArea != null) zoneArea.setVisibility(View.GONE);
    if (bottomSpacer != null) bottomSpacer.setVisibility(View.GONE);
    layoutResult.setVisibility(View.VISIBLE);

    tvProgressLabel.setText(pct == 100 ? "🏆 全部正确！" : "测试完成");
    TextView tv = new TextView(this);
    if (pct == 100) {
      tv.setText("🎉 满分！第3关已解锁");
      tv.setTextColor(0xFF6C5CE7);
    } else {
      tv.setText("正确 " + correctCount + "/" + total + "  (" + pct + "分)");
      // Scores of 80 or more show green, 60–79 amber, and below 60 red.
      tv.setTextColor(pct >= 80 ? 0xFF4CAF50 : pct >= 60 ? 0xFFFFC107 : 0xFFF44336);
    }
    tv.setTextSize(24);
    tv.setTypeface(null, Typeface.BOLD);
    tv.setGravity(Gravity.CENTER);
    layoutResult.addView(tv);

    Button bReturn = new Button(this);
    bReturn.setText("✅ 返回");
    bReturn.setTextSize(16);
    bReturn.setTextColor(0xFFFFFFFF);
    GradientDrawable bg2 = new GradientDrawable();
    bg2.setCornerRadius(8 * d);
    bg2.setColor(0xFFFFD700);
    bReturn.setBackground(bg2);
    bReturn.setOnClickListener(v -> finish());
    LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
        (int)(200*d), (int)(48*d));
    blp.setMargins(0, (int)(24*d), 0, 0);
    layoutResult.addView(bReturn, blp);
  }

  // === 曲目元信息 ===
  private int songBeats = 0;
  /**
   * Positive for sharps, negative for flats. Taken from ref_fifths when present, otherwise derived
   * from the key name.
   */
  private int songFifths = 0;

  // 从 Intent 读取拍号、调号与升降号数
  private void readSongMetaFromIntent() {
    try {
      Intent i = getIntent();
      if (i == null) return;
      // ref_time_sig is tried first, then beats_per_measure. Values of zero or below leave
      // songBeats at 0.
      int timeSig = i.getIntExtra("ref_time_sig", 0);
      if (timeSig <= 0) timeSig = i.getIntExtra("beats_per_measure", 0);
      if (timeSig > 0) songBeats = timeSig;
      if (i.hasExtra("ref_fifths")) songFifths = i.getIntExtra("ref_fifths", 0);
      String rawKey = i.getStringExtra("keySignature");
      // keySignature takes precedence over ref_key.
      if (rawKey == null || rawKey.trim().isEmpty()) rawKey = i.getStringExtra("ref_key");
      if (rawKey != null && !rawKey.trim().isEmpty()) {
        songKeySig = normalizeKeyName(rawKey);
        songKeyName = keyDisplayNameLocal(songKeySig);
      }
      // 没有显式给出升降号数时由调名推导
      if (!songKeySig.isEmpty() && !i.hasExtra("ref_fifths")) {
        songFifths = keyToFifthsLocal(songKeySig);
      }
      Log.d("Solfege", "【修复D2】曲目元数据: beats=" + songBeats + " fifths=" + songFifths
          + " key=" + songKeySig + " (" + songKeyName + ")");
    } catch (Exception ignored) {}
  }

  // 调名 → 升降号数（正为升，负为降）
  public static int keyToFifthsLocal(String key) {
    String k = key == null ? "" : key.trim();
    if (k.isEmpty()) return 0;
    boolean minor = k.length() > 1 && k.charAt(k.length() - 1) == 'm';
    if (minor) k = k.substring(0, k.length() - 1);
    if (k.isEmpty()) return 0;
    // Only the first character is uppercased, so "bb" becomes "Bb" and matches the table.
    String root = k.substring(0, 1).toUpperCase() + (k.length() > 1 ? k.substring(1) : "");
    int major;
    if      (root.equals("F")) major = -1;
    else if (root.equals("Bb")) major = -2;
    else if (root.equals("Eb")) major = -3;
    else if (root.equals("Ab")) major = -4;
    else if (root.equals("Db")) major = -5;
    else if (root.equals("Gb")) major = -6;
    else if (root.equals("G")) major = 1;
    else if (root.equals("D")) major = 2;
    else if (root.equals("A")) major = 3;
    else if (root.equals("E")) major = 4;
    else if (root.equals("B")) major = 5;
    else if (root.equals("F#")) major = 6;
    else if (root.equals("C#")) major = 7;
    else major = 0;
    if (!minor) return major;
    // 小调：A=0, E=1, B=2, F#=3, D=-1, G=-2, C=-3
    if (root.equals("A")) return 0;
    if (root.equals("E")) return 1;
    if (root.equals("B")) return 2;
    if (root.equals("F#")) return 3;
    if (root.equals("D")) return -1;
    if (root.equals("G")) return -2;
    if (root.equals("C")) return -3;
    if (root.equals("C#")) return 4;
    if (root.equals("G#")) return 5;
    if (root.equals("D#")) return 6;
    if (root.equals("A#")) return 7;
    if (root.equals("F")) return -4;
    if (root.equals("Bb")) return -5;
    if (root.equals("Eb")) return -6;
    if (root.equals("Ab")) return -7;
    return major;
  }

  // 把各种调名写法规整为 C / F / Bb / C#m 形式
  public static String normalizeKeyName(String key) {
    if (key == null) return "";
    String k = key.trim();
    if (k.isEmpty()) return "";
    String lower = k.toLowerCase(Locale.US);
    // Besides explicit words, a trailing m counts as minor only when no major marker is present
    // and the name is longer than one character.
    boolean minor = lower.contains("小调") || lower.endsWith("minor") || lower.endsWith("min")
        || (!lower.contains("大调") && !lower.endsWith("major") && !lower.endsWith("maj")
            && k.length() > 1 && k.charAt(k.length() - 1) == 'm');
    k = k.replace("大调", "").replace("小调", "");
    // "major" and "minor" are removed before "maj" and "min", so the longer words are not left as
    // partial fragments.
    k = k.replaceAll("(?i)major", "").replaceAll("(?i)minor", "")
         .replaceAll("(?i)maj", "").replaceAll("(?i)min", "");
    k = k.replaceAll("\\s+", "").trim();
    if (k.isEmpty()) return "";
    StringBuilder sb = new StringBuilder();
    // After the first letter, only accidentals are kept, and a later B is read as a flat. Example:
    // "c# minor" becomes "C#m", and "Am" keeps only A, giving "Am".
    sb.append(Character.toUpperCase(k.charAt(0)));
    for (int i = 1; i < k.length(); i++) {
      char ch = k.charAt(i);
      if (ch == '♯' || ch == '#') sb.append('#');
      else if (ch == '♭' || ch == 'b' || ch == 'B') sb.append('b');
      // 其余字符忽略
    }
    k = sb.toString();
    return minor ? k + "m" : k;
  }

  @Override
  public void onDestroy() {
    try {
      // Removing the pending timeout stops it from running on a destroyed activity.
      if (staffReadyTimeout != null) {
        uiHandler.removeCallbacks(staffReadyTimeout);
        staffReadyTimeout = null;
      }
      if (staffWeb != null) {
        staffWeb.stopLoading();
        try {
          staffWeb.loadUrl("about:blank");
        } catch (Exception ignored) {}
        staffWeb.removeAllViews();
        staffWeb.destroy();
        // Set to null so any late page callback hits the staffWeb == null guards and returns
        // early.
        staffWeb = null;
      }
    } catch (Exception ignored) {}
    super.onDestroy();
  }

}
