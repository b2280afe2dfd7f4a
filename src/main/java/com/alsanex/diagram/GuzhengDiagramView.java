/*
 * Draws a 21-string guzheng board in which each row is one string, with the highest string at the
 * top, a string number on the left and a diamond bridge on the string. setTargetMidi and
 * setPlayedMidi store a pitch and request a redraw. onDraw maps those pitches to strings through
 * GuzhengStringLayout and colours the target string, a wrongly played string and the D strings.
 * When a pitch is not an open string, onDraw dashes the lower string that it is pressed from and
 * writes a pressing hint along the bottom strip. -1 in either field means no pitch.
 */
package com.alsanex.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.alsanex.InstrumentProfile;

/**
 * 古筝弦位示意图：21 根弦横向排列，低音弦在底、高音弦在顶。
 * 左侧标弦号，弦上画菱形品码；目标弦 / 弹到的弦在右端标音名。
 * 目标音（或弹到的音）不是空弦音时，用虚线标出按音源弦，并在底部给出按音提示。
 */
public class GuzhengDiagramView extends View implements InstrumentDiagram {

    /**
     * -1 means no target. Any pitch missing from the open-string table, -1 included, makes
     * targetString() return -1.
     */
    private int targetMidi = -1;
    private int playedMidi = -1;

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path codePath = new Path();
    /**
     * Cached dp-to-pixel factor. Every size in onDraw and onMeasure is a dp value multiplied by
     * it.
     */
    private final float density;

    public GuzhengDiagramView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        text.setTextAlign(Paint.Align.CENTER);
        text.setFakeBoldText(true);
        // 使用软件层绘制
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void setTargetMidi(int midi) {
        targetMidi = midi;
        invalidate();
    }

    @Override
    public void setPlayedMidi(int midi) {
        playedMidi = midi;
        invalidate();
    }

    @Override
    public void setMidiRange(int minMidi, int maxMidi) {
        // The range is not stored, because the guzheng strings are fixed by GuzhengStringLayout.
        // This call only triggers a redraw.
        invalidate();
    }

    public int targetString() {
        // Returns 1..21 for an open-string pitch and -1 for anything else, because no table entry
        // equals -1 or an in-between pitch.
        return GuzhengStringLayout.stringOf(targetMidi);
    }

    public int playedString() {
        return GuzhengStringLayout.stringOf(playedMidi);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 4f * density;
        float labelW = 26f * density;
        float tipH = 18f * density; // 底部给按弦提示文字留白
        // This is the space left after both paddings and the label column. If the view is too
        // small to hold padding, labels and the tip strip, the early return skips all drawing.
        float w = getWidth() - pad * 2f - labelW;
        float h = getHeight() - pad * 2f - tipH;
        if (w <= 0 || h <= 0) return;

        // 板面
        rect.set(pad, pad, pad + labelW + w, pad + h);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(0xFFF3E9D8);
        canvas.drawRoundRect(rect, 6f * density, 6f * density, fill);

        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(Math.max(1f, 1f * density));
        line.setColor(0xFFD8C7A8);
        canvas.drawRoundRect(rect, 6f * density, 6f * density, line);

        // 21 根弦，每行一根
        int rows = GuzhengStringLayout.STRING_COUNT;
        // Each string gets an equal slice of the height. With the measured 231dp string area and
        // 21 strings, each row is 11dp tall.
        float rowH = h / rows;
        // All bridges share one x position, 30% of the way across the string area.
        float codeX = pad + labelW + w * 0.30f;

        // A hit needs something played that equals the target, so two -1 values do not count as a
        // hit.
        boolean targetHit = playedMidi != -1 && playedMidi == targetMidi;
        int targetString = targetString();
        int playedString = playedString();
        // 目标音 / 弹到的音不是空弦音时，找按音源弦
        int[] pressTarget = (targetMidi != -1 && targetString < 0)
                ? GuzhengStringLayout.pressSourceOf(targetMidi) : null;
        int[] pressPlayed = (playedMidi != -1 && playedString < 0)
                ? GuzhengStringLayout.pressSourceOf(playedMidi) : null;

        // row 0 = 弦 21（最高音）在顶，row 20 = 弦 1（最低音）在底。
        for (int row = 0; row < rows; row++) {
            int string = GuzhengStringLayout.stringOfRow(row);
            if (string < 0) continue; // 防御
            int midi = GuzhengStringLayout.midiOfString(string);
            float y = pad + row * rowH + rowH / 2f;
            boolean isTarget = string == targetString;
            boolean isPlayed = string == playedString && playedMidi != -1;
            // 本弦是按音的源弦（目标音优先，其次弹到的音）
            boolean isWatchSource =
                    (pressTarget != null && string == pressTarget[0])
                    || (pressTarget == null && pressPlayed != null
                            && string == pressPlayed[0]);
            // 本弦是弹到的弦，但没弹对
            boolean isPlayedWrong = isPlayed && !targetHit;
            // do 弦（D 音）用不同颜色区分
            boolean isMark = GuzhengStringLayout.isMarkedString(string);

            // 低音弦粗、高音弦细；目标弦 / 弹错的弦至少 3dp
            float t = (float) (GuzhengStringLayout.STRING_COUNT - string)
                    / (GuzhengStringLayout.STRING_COUNT - 1);
            // t runs from 1 at string 1 down to 0 at string 21, so the width runs from 2.3dp down
            // to 1.0dp. For example, string 11 gives t = 0.5 and a width of 1.65dp.
            float baseW = (1.0f + 1.3f * t) * density;
            float strW = (isTarget || isPlayedWrong)
                    ? Math.max(baseW, 3f * density) : baseW;
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeWidth(strW);
            // The dashed source colour wins over every other colour, even when the source string
            // is also the played string. The line Paint is shared by all rows, so its path effect
            // must be cleared after this row's draw.
            if (isWatchSource) {
                // 按音源弦：虚线
                line.setPathEffect(new DashPathEffect(
                        new float[]{3f * density, 2f * density}, 0f));
                line.setColor(0xFFCFA200);
            } else {
                if (isPlayedWrong) {
                    line.setColor(0xFFE74C3C); // 弹错的弦（红）
                } else if (isTarget) {
                    // The target string turns to the hit colour only when the played pitch equals
                    // the target. Otherwise it keeps the target colour.
                    line.setColor(targetHit ? 0xFF00B894 : 0xFFCFA200);
                } else if (isMark) {
                    line.setColor(0xFF6AA84F);
                } else {
                    line.setColor(0xFF8A7B63);
                }
            }
            // The string stops 6dp short of the board's right edge, leaving room for the note name
            // drawn at 8dp in.
            canvas.drawLine(pad + labelW, y, pad + labelW + w - 6f * density, y, line);

            // 恢复实线
            if (isWatchSource) line.setPathEffect(null);

            // 菱形品码
            fill.setStyle(Paint.Style.FILL);
            fill.setColor(isTarget ? 0xFFCFA200 : 0xFF6B5B45);
            codePath.reset();
            // 品码半高取行高的 0.42，最大 4.4dp
            float half = Math.min(rowH * 0.42f, 4.4f * density);
            codePath.moveTo(codeX, y - half);
            // The horizontal half-width is 0.62 of the half-height, which gives a narrow upright
            // diamond.
            codePath.lineTo(codeX + half * 0.62f, y);
            codePath.lineTo(codeX, y + half);
            codePath.lineTo(codeX - half * 0.62f, y);
            codePath.close();
            canvas.drawPath(codePath, fill);

            // 左侧弦号
            text.setTextSize(9f * density);
            text.setColor(isPlayedWrong ? 0xFFE74C3C
                    : (isTarget ? 0xFF8A6D00
                        : (isMark ? 0xFF3D6B2A : 0xFF8A8A96)));
            // The 3dp baseline offset roughly centres the 9dp digits on the string line.
            canvas.drawText(String.valueOf(string),
                    pad + labelW / 2f, y + 3f * density, text);

            // 目标弦 / 弹到的弦在右端标音名
            if (isTarget || isPlayed) {
                text.setTextSize(9f * density);
                // The shared text Paint is switched to RIGHT only for the note name and is set
                // back to CENTER, because the string-number draw on the next row relies on CENTER.
                text.setTextAlign(Paint.Align.RIGHT);
                text.setColor(isPlayedWrong ? 0xFFE74C3C : 0xFF4A6B00);
                // midi is this string's open pitch. It equals the target or played pitch here,
                // because both flags only match through stringOf.
                canvas.drawText(InstrumentProfile.midiName(midi),
                        pad + labelW + w - 8f * density, y + 3f * density, text);
                text.setTextAlign(Paint.Align.CENTER);
            }
        }

        // 底部提示：先看目标音的按音法，再看弹到的音的按音法，最后看目标音是否超出范围
        String hint = null;
        if (pressTarget != null) {
            // pressTarget is non-null only for a non-open pitch that has a source, so this returns
            // a non-empty sentence.
            hint = GuzhengStringLayout.pressHintText(targetMidi);
        } else if (pressPlayed != null) {
            hint = GuzhengStringLayout.pressHintText(playedMidi);
        } else if (targetMidi != -1 && GuzhengStringLayout.unreachable(targetMidi)) {
            // For example, 37 lies below the lowest string (38) and 89 is 3 semitones above the
            // highest (86), so neither can be reached.
            hint = "这个音超出古筝空弦/按音范围（仅提示，不判错）";
        }
        if (hint != null) {
            text.setTextSize(9.5f * density);
            text.setTextAlign(Paint.Align.LEFT);
            text.setColor(0xFF8A6D00);
            // The baseline sits 5dp above the bottom, inside the 18dp strip reserved by tipH.
            canvas.drawText(hint, pad + 2f * density,
                    getHeight() - 5f * density, text);
            text.setTextAlign(Paint.Align.CENTER);
        }
    }

    /**
     * resolveSize gives the requested height under UNSPECIFIED, caps it under AT_MOST and yields
     * to the parent under EXACTLY. The width takes whatever the parent allows.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度：231dp 弦区 + 18dp 底部提示条
        setMeasuredDimension(
                resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (231f * density + 18f * density), heightMeasureSpec));
    }
}
