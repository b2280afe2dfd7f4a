/*
 * Stores one on/off flag for the instrument diagram in a private SharedPreferences file, reached
 * through the application context. isEnabled reads the flag, setEnabled writes it, and describe
 * turns the current value into a status sentence. A null context or any thrown error makes a read
 * return DEFAULT_ENABLED (true) and makes a write do nothing.
 */
package com.alsanex.diagram;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 总开关：是否显示乐器位置示意图，默认开。
 */
public final class DiagramPrefs {

    private static final String PREFS = "instrument_diagram_prefs";
    private static final String KEY_HINT_ENABLED = "hint_enabled";
    public static final boolean DEFAULT_ENABLED = true;

    private DiagramPrefs() {}

    public static boolean isEnabled(Context c) {
        if (c == null) return DEFAULT_ENABLED;
        try {
            SharedPreferences sp = c.getApplicationContext()
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            return sp.getBoolean(KEY_HINT_ENABLED, DEFAULT_ENABLED);
        } catch (Throwable ignored) {
            return DEFAULT_ENABLED;
        }
    }

    public static void setEnabled(Context c, boolean enabled) {
        if (c == null) return;
        try {
            SharedPreferences sp = c.getApplicationContext()
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so an isEnabled call made right after already sees the new value.
            sp.edit().putBoolean(KEY_HINT_ENABLED, enabled).apply();
        } catch (Throwable ignored) {}
    }

    /** 开关当前状态的说明文字。 */
    public static String describe(Context c) {
        return isEnabled(c)
                ? "已开启 · 钢琴/古筝在音准训练里会画出按键/弦位"
                : "已关闭 · 训练页不显示任何乐器图示";
    }
}
