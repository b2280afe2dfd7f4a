/*
 * Maps a sound-font name to the kind of diagram to draw and combines that with the user's on/off
 * flag. kindOf trims the name and lower-cases it, so " Piano " and "KEYBOARD" both give KIND_PIANO
 * and "guzheng" gives KIND_GUZHENG. Null, blank and any other name give KIND_NONE. isSupported,
 * isPositionUnique and shouldShow all derive from kindOf.
 */
package com.alsanex.diagram;

import java.util.Locale;

/**
 * 乐器示意图绑定规则:由音色名决定是否画图、画哪种图。
 */
public final class InstrumentDiagramSpec {
    private InstrumentDiagramSpec() {}

    /** 渲染哪种图。空串=不渲染。 */
    public static final String KIND_NONE = "";
    public static final String KIND_PIANO = "piano_keyboard";
    public static final String KIND_GUZHENG = "guzheng_strings";

    /** 默认是否启用图示(总开关)。 */
    public static final boolean DEFAULT_ENABLED = true;

    /**
     * 判断 soundFont 对应的图类型。
     * @param soundFont 音色名(忽略首尾空白与大小写,未知音色返回 "")
     * @return KIND_PIANO / KIND_GUZHENG / KIND_NONE
     */
    public static String kindOf(String soundFont) {
        if (soundFont == null) return KIND_NONE;
        // Locale.ROOT keeps the lower-casing independent of the device language, so the name
        // comparisons below behave the same on every device.
        String sf = soundFont.trim().toLowerCase(Locale.ROOT);
        if (sf.length() == 0) return KIND_NONE;
        // piano / keyboard → 钢琴键盘图
        if ("piano".equals(sf) || "keyboard".equals(sf)) return KIND_PIANO;
        if ("guzheng".equals(sf)) return KIND_GUZHENG;
        return KIND_NONE;
    }

    /**
     * 音高与演奏位置是否一一对应;当前与 isSupported 相同。
     */
    public static boolean isPositionUnique(String soundFont) {
        return isSupported(soundFont);
    }

    /** 当前 soundFont 是否有示意图(等价于 kindOf != KIND_NONE)。 */
    public static boolean isSupported(String soundFont) {
        return !KIND_NONE.equals(kindOf(soundFont));
    }

    /**
     * 是否显示图:总开关打开且音色有示意图。
     */
    public static boolean shouldShow(String soundFont, boolean prefsEnabled) {
        return prefsEnabled && isSupported(soundFont);
    }
}
