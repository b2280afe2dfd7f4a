/*
 * Stores the theme choice in SharedPreferences and turns it into a cached dark flag and
 * AppCompat's default night mode. setMode writes the choice and then recomputes both from it. init
 * must run at start-up for isDark to reflect a stored choice.
 */
package com.alsanex;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * 主题模式：0 跟随手机，1 浅色，2 深色（默认）。存在 prefs theme_prefs/mode。
 * isDark 不带 Context，读 init / setMode 时记下的结果。
 */
public final class ThemeMode {

    public static final int FOLLOW_SYSTEM = 0;
    public static final int LIGHT = 1;
    public static final int DARK = 2;

    private static final String PREFS = "theme_prefs";
    private static final String KEY_MODE = "mode";

    /**
     * The flag stays true until init runs, which matches the DARK default.
     */
    private static boolean dark = true;

    private ThemeMode() {}

    public static int getMode(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_MODE, DARK);
    }

    public static void setMode(Context ctx, int mode) {
        // apply updates the in-memory preferences at once, so init and applyNightMode below
        // already read the new mode.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_MODE, mode).apply();
        init(ctx);
        applyNightMode(ctx);
    }

    /** 按当前模式（跟随手机时看系统深色）算出 isDark */
    public static void init(Context ctx) {
        int mode = getMode(ctx);
        if (mode == FOLLOW_SYSTEM) {
            // In FOLLOW_SYSTEM mode the flag reflects the configuration at the time of this call.
            int night = ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            dark = night == Configuration.UI_MODE_NIGHT_YES;
        } else {
            // Any mode other than DARK, including LIGHT, gives false.
            dark = mode == DARK;
        }
    }

    public static boolean isDark() {
        return dark;
    }

    public static void applyNightMode(Context ctx) {
        int mode = getMode(ctx);
        AppCompatDelegate.setDefaultNightMode(mode == FOLLOW_SYSTEM ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                : mode == LIGHT ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);
    }
}
