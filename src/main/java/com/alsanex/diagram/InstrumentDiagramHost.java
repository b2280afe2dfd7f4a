/*
 * A vertical container that builds and feeds one instrument diagram. bind must come first: it
 * clears old children and picks piano, guzheng or nothing from the sound-font name and the prefs
 * flag. It then adds a title TextView, the diagram view and a caption TextView. setTarget,
 * setPlayed and clearPlayed forward pitches to the diagram and rewrite the caption. Without a
 * bound diagram they do nothing, except that setTarget still stores the target. The caption's
 * position tail comes from GuzhengStringLayout for guzheng, and from PianoKeyboardLayout plus the
 * stored range for piano.
 */
package com.alsanex.diagram;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsanex.InstrumentProfile;
import com.alsanex.ui.UiColors;

/**
 * 乐器图示宿主容器:具体图(钢琴/古筝)的创建、隐藏、数据喂入都在这里完成。
 *
 *   bind(kind, lo, hi, enabledByPrefs)  —— 绑定模式 + 范围,返回是否真的显示了图
 *   setTarget(midi)                     —— 目标音变了(高亮该键/该弦)
 *   setPlayed(midi)                     —— 刚弹了一音(显示对错反馈)
 *   clearPlayed()                       —— 清掉弹到的音,说明行回到目标提示
 */
public class InstrumentDiagramHost extends LinearLayout {

    /**
     * Stays "" until a bind picks piano or guzheng. A bind that shows nothing sets it back to
     * KIND_NONE.
     */
    private String kind = "";
    private InstrumentDiagram diagram;
    private TextView tvTitle;
    private TextView tvCaption;

    /** 当前音域(钢琴判断是否超出音域用)。 */
    private int rangeMin = 0;
    /**
     * Defaults to the full 0..127 MIDI span until a successful bind stores the real range.
     */
    private int rangeMax = 127;

    /** 当前目标音。 */
    private int targetMidi = -1;

    public InstrumentDiagramHost(Context c) {
        super(c);
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    /**
     * 绑定新的乐器、新音域。返回是否真的显示了图示。
     *
     * @param soundFont        音色名
     * @param rangeMinMidi     音域下限 MIDI
     * @param rangeMaxMidi     音域上限 MIDI
     * @param prefsEnabled     总开关(DiagramPrefs.isEnabled)
     * @return true=显示了图示, false=没显示
     */
    public boolean bind(String soundFont,
                        int rangeMinMidi, int rangeMaxMidi,
                        boolean prefsEnabled) {
        // Old children and the old diagram are dropped first, so a bind that shows nothing leaves
        // no stale view and hasDiagram() returns false.
        removeAllViews();
        diagram = null;
        kind = InstrumentDiagramSpec.shouldShow(soundFont, prefsEnabled)
                ? InstrumentDiagramSpec.kindOf(soundFont)
                : InstrumentDiagramSpec.KIND_NONE;

        if (InstrumentDiagramSpec.KIND_NONE.equals(kind)) {
            setVisibility(GONE);
            return false;
        }

        // The range is stored only when a diagram is shown.
        rangeMin = rangeMinMidi;
        rangeMax = rangeMaxMidi;

        // 标题行:两种图共用,说明图代表什么。
        float dp = getResources().getDisplayMetrics().density;
        tvTitle = new TextView(getContext());
        tvTitle.setTextSize(12);
        tvTitle.setTextColor(UiColors.textSecondary());
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(0, (int) (6 * dp), 0, (int) (2 * dp));
        addView(tvTitle);

        // 图本体
        View body;
        if (InstrumentDiagramSpec.KIND_PIANO.equals(kind)) {
            PianoDiagramView v = new PianoDiagramView(getContext());
            diagram = v;
            body = v;
            tvTitle.setText("🎹 键盘键位（高亮=目标音）");
        } else {
            GuzhengDiagramView v = new GuzhengDiagramView(getContext());
            diagram = v;
            body = v;
            tvTitle.setText("🎼 古筝弦位（高亮=目标弦，数字=弦号）");
        }
        body.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(body);

        // 状态行:写明"检测到了/目标是"
        tvCaption = new TextView(getContext());
        tvCaption.setTextSize(12);
        tvCaption.setTextColor(UiColors.textPrimary());
        tvCaption.setGravity(Gravity.CENTER);
        tvCaption.setPadding(0, (int) (4 * dp), 0, (int) (2 * dp));
        addView(tvCaption);

        // Guzheng ignores the range. Piano receives it here, before any target is set.
        diagram.setMidiRange(rangeMin, rangeMax);

        setVisibility(VISIBLE);
        return true;
    }

    /** 目标音变了。 */
    public void setTarget(int midi) {
        // Stored even without a diagram so that setPlayed and clearPlayed can compare against it.
        // bind does not push this value into a new diagram, so the target must be set again after
        // a bind.
        targetMidi = midi;
        if (diagram == null || tvCaption == null) return;
        diagram.setTargetMidi(midi);
        tvCaption.setTextColor(UiColors.textSecondary());
        tvCaption.setText("🎯 目标：" + name(midi) + positionHint(midi));
    }

    /** 刚弹了一音;显示对错反馈。 */
    public void setPlayed(int playedMidi) {
        if (diagram == null || tvCaption == null) return;
        diagram.setPlayedMidi(playedMidi);
        if (playedMidi == -1) {
            tvCaption.setTextColor(UiColors.textSecondary());
            tvCaption.setText("🎤 等待演奏…");
            return;
        }
        // For example, with target 62, playing 62 shows the success line, while playing 64 shows
        // both names, each with its position tail.
        int tgt = currentTargetMidi();
        if (tgt != -1 && playedMidi == tgt) {
            tvCaption.setTextColor(0xFF00B894);
            tvCaption.setText("✅ 弹对了：" + name(playedMidi));
        } else if (tgt != -1) {
            tvCaption.setTextColor(0xFFE74C3C);
            tvCaption.setText("❌ 你弹的是 " + name(playedMidi) + positionHint(playedMidi)
                    + "，应该是 " + name(tgt) + positionHint(tgt));
        } else {
            tvCaption.setTextColor(UiColors.textPrimary());
            tvCaption.setText("🎤 检测到：" + name(playedMidi) + positionHint(playedMidi));
        }
    }

    /** 清掉弹到的音;说明行回到目标提示(无目标时清空)。 */
    public void clearPlayed() {
        // The diagram is cleared before the caption, and the caption update is skipped when there
        // is no caption view.
        if (diagram == null) return;
        diagram.setPlayedMidi(-1);
        if (tvCaption == null) return;
        tvCaption.setTextColor(UiColors.textSecondary());
        int tgt = currentTargetMidi();
        tvCaption.setText(tgt == -1 ? ""
                : "🎯 目标：" + name(tgt) + positionHint(tgt));
    }

    private int currentTargetMidi() {
        return targetMidi;
    }

    /** 当前模式(未 bind 过或 KIND_NONE 时为空串)。 */
    public String currentKind() { return kind; }

    /** 是否显示了图(prefs 关 / KIND_NONE → false)。 */
    public boolean hasDiagram() { return diagram != null; }

    // ── 工具 ──────────────────────────────────────────

    /**
     * midi 的「位置小尾巴」文案:钢琴给黑白键或超出音域,古筝给 "(第 N 弦·唱名)" 或
     * "(不是空弦音)"。返回空串表示未知或无意义(例如 -1)。
     */
    private String positionHint(int midi) {
        if (midi == InstrumentDiagram.NONE) return "";
        if (InstrumentDiagramSpec.KIND_GUZHENG.equals(kind)) {
            int s = GuzhengStringLayout.stringOf(midi);
            if (s > 0) {
                return "（第 " + s + " 弦·" + GuzhengStringLayout.solfegeOfString(s) + "）";
            }
            // Every non-open pitch gets this tail, including pitches that cannot be pressed
            // either.
            return "（不是空弦音，筝上需按弦取得）";
        }
        if (InstrumentDiagramSpec.KIND_PIANO.equals(kind)) {
            // The range check applies only to piano. Inside the range, PianoKeyboardLayout decides
            // between black and white keys.
            if (midi < rangeMin || midi > rangeMax) return "（超出当前音域）";
            return PianoKeyboardLayout.isBlack(midi) ? "（黑键）" : "（白键）";
        }
        return "";
    }

    /**
     * -1 is shown as a dash instead of being passed to InstrumentProfile.midiName.
     */
    private static String name(int midi) {
        return midi == InstrumentDiagram.NONE ? "—" : InstrumentProfile.midiName(midi);
    }
}
