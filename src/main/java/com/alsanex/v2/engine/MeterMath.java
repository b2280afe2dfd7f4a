package com.alsanex.v2.engine;

/**
 * 拍号（meter）相关纯函数。
 *
 * 术语约定：
 *   beats     int  2..16  表示一小节有几个 beatUnit 音符
 *   beatUnit  int  2(half), 4(quarter), 8(eighth), 16(sixteenth)
 *
 * 一小节的四分音符数量 = 4 * beats / beatUnit
 * 一拍（beatUnit 音符）的四分音符数量 = 4 / beatUnit
 */
public final class MeterMath {

    /**
     * Only static functions; no instances.
     */
    private MeterMath() {}

    // ==================== 常量 ====================
    public static final float DURATION_EPS = 0.0001f;

    // beatUnit 只允许这四个值
    public static final int UNIT_HALF = 2;     // /2
    public static final int UNIT_QUARTER = 4;  // /4 默认
    public static final int UNIT_EIGHTH = 8;   // /8
    public static final int UNIT_SIXTEENTH = 16; // /16

    // ==================== 数据查询 ====================

    /** 规范化，保证 beats 在 2..16 */
    public static int normalizeBeats(int beats) {
        // Out-of-range values fall back to 4 rather than being clamped: 1 gives 4, and 20 gives 4.
        if (beats < 2 || beats > 16) return 4;
        return beats;
    }

    /** 是否是合法 beatUnit */
    public static boolean isValidUnit(int u) {
        return u == UNIT_HALF || u == UNIT_QUARTER || u == UNIT_EIGHTH || u == UNIT_SIXTEENTH;
    }

    /** 规范化 beatUnit，非法值回落到 /4 */
    public static int normalizeUnit(int u) {
        if (!isValidUnit(u)) return UNIT_QUARTER;
        return u;
    }

    /** 一拍对应多少四分音符（例：/2 = 2.0, /4 = 1.0, /8 = 0.5, /16 = 0.25） */
    public static float beatQuarters(int beatUnit) {
        int u = normalizeUnit(beatUnit);
        // u is always 2, 4, 8 or 16, so this never divides by zero.
        return 4f / u;
    }

    /** 一小节对应多少四分音符（4*beats/unit） */
    public static float quarterPerBar(int beats, int beatUnit) {
        int b = normalizeBeats(beats);
        int u = normalizeUnit(beatUnit);
        // 6/8 gives 4*6/8 = 3.0 quarters; 3/2 gives 6.0.
        float q = 4f * b / (float) u;
        if (q <= 0f || Float.isNaN(q) || Float.isInfinite(q)) {
            q = (float) b; // 安全回落：按拍数计
        }
        return q;
    }

    // ==================== 时值 ↔ symbol ====================

    // 时值（四分音符数）与符号一一对应：
    // 附点全、全、附点二分、二分、附点四分、四分、附点八分、八分、附点十六分、十六分
    private static final float[] DUR_QUARTERS = {
        6f, 4f, 3f, 2f, 1.5f, 1f, 0.75f, 0.5f, 0.375f, 0.25f
    };
    /**
     * Must stay index-aligned with DUR_QUARTERS; the loop below stops at the shorter array.
     */
    private static final String[] DUR_SYMBOLS = {
        "w.", "w", "h.", "h", "q.", "q", "e.", "e", "s.", "s"
    };

    /** 四分音符数 → 符号；精确匹配（eps=1e-4），否则 null */
    public static String quartersToSymbol(float quarters) {
        if (Float.isNaN(quarters) || Float.isInfinite(quarters)) return null;
        for (int i = 0; i < DUR_QUARTERS.length && i < DUR_SYMBOLS.length; i++) {
            // Only near-exact matches within DURATION_EPS count; 0.375 gives "s.", 0.4 gives null.
            if (Math.abs(quarters - DUR_QUARTERS[i]) <= DURATION_EPS) return DUR_SYMBOLS[i];
        }
        return null;
    }

    // ==================== 拍号文字 ====================

    /** "b/u" 形式文字 label（beats 不校验，保留原值） */
    public static String label(int beats, int beatUnit) {
        // label(20, 3) gives "20/4"; only the unit is normalized.
        return beats + "/" + normalizeUnit(beatUnit);
    }

    /** 规范化后的 label */
    public static String labelSafe(int beats, int beatUnit) {
        return normalizeBeats(beats) + "/" + normalizeUnit(beatUnit);
    }

    // ==================== 拍参考（beat 起点 / 拍内位置） ====================

    /**
     * 给一个"四分音符累计位置"，返回它属于第几个 symbol 拍（0-based）。
     *
     * pos: 距小节起点的四分音符距离（0-based）
     * beatUnit: /2 /4 /8 /16
     */
    public static int symbolBeatIndexFromPos(float pos, int beatUnit) {
        float bq = beatQuarters(beatUnit);
        if (bq <= 0) return 0;
        // Negative pos is treated as 0. The 1e-4 nudge keeps float drift just below a boundary on
        // that beat: pos 1.49995 with /8 gives 2.9999 + 0.0001, so index 3.
        int idx = (int) Math.floor(Math.max(0f, pos) / bq + 1e-4f);
        return Math.max(0, idx);
    }

    /**
     * 给一个 1-based 位置 pos，返回它对应的 symbol 拍 0-based 索引。
     * 拍为四分音符时：pos=1 → 0, pos=2 → 1
     */
    public static int symbolBeatIndex(int posInBar1Based, int beatUnit) {
        float bq = beatQuarters(beatUnit);
        if (bq <= 0 || Math.abs(bq - 1f) < 1e-6f) {
            // 快捷路径 —— 拍=四分
            return Math.max(0, posInBar1Based - 1);
        }
        // With /2 (bq 2.0), pos 3 gives 1.0, so index 1; pos below 1 gives 0.
        int idx = (int) Math.floor(((posInBar1Based - 1) / bq) + 1e-4f);
        return Math.max(0, idx);
    }

    /**
     * 给一个 beatIndex（0-based symbol 拍）→ 它在小节里的四分音符起始点。
     * 例：beatIndex=2, /4 → 2.0；beatIndex=2, /8 → 1.0
     */
    public static float symbolBeatPosQuarters(int beatIndex, int beatUnit) {
        // Negative indexes are treated as 0.
        int idx = Math.max(0, beatIndex);
        float bq = beatQuarters(beatUnit);
        return bq * idx;
    }
}
