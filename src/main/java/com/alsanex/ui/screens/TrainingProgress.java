/*
 * Tracks two booleans per song and per numbered step in one SharedPreferences file. One is a
 * sticky passed flag that stays true once set; the other is the outcome of the latest attempt. 记
 * writes both, 已过 and 上次过 read them, and 亮法 combines them into a label. Step 2 also honors keys
 * stored under the 认谱 prefix.
 */
package com.alsanex.ui.screens;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

/**
 * 练关进度, 存在 SharedPreferences.
 */
public final class TrainingProgress {

    private static final String PREFS_FILE = "lianban_progress";
    private TrainingProgress() {}

    public static final TrainingProgress INSTANCE = new TrainingProgress();

    public final boolean 已过(Context ctx, int gate, String 曲) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(曲, "曲");
        SharedPreferences sp = ctx.getSharedPreferences(PREFS_FILE, 0);
        // Keys join the step number and the song, as in "关3过_" + 曲. For gate 2, a true "认谱过_" + 曲
        // also counts.
        return sp.getBoolean("关" + gate + "过_" + 曲, false) || (gate == 2 && sp.getBoolean("认谱过_" + 曲, false));
    }

    public final String 关名(int gate) {
        // Steps 1 to 5 have fixed names. Any other number, including 0 or a negative, gets a
        // numbered label, so 7 gives "第 7 步".
        return gate == 1 ? "节奏" : gate == 2 ? "认谱" : gate == 3 ? "音准" : gate == 4 ? "稳定演奏" : gate == 5 ? "表现力" : "第 " + gate + " 步";
    }

    /**
     * 已过的关给出显示文字; 上次没过时另注明.
     */
    public final String 亮法(Context ctx, int gate, String 曲) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(曲, "曲");
        // A step that has not been passed gets an empty string.
        if (!已过(ctx, gate, 曲)) return "";
        Boolean last = 上次过(ctx, gate, 曲);
        // Only an explicit false from the latest attempt adds the note. With no record (null), the
        // plain label shows.
        if (Intrinsics.areEqual(last, Boolean.FALSE)) return "✅ 已过（上次没过）";
        return "✅ 已过";
    }

    /**
     * 上次这关过没过; 没有记录返回 null. 第 2 关也查 认谱上次_ 键.
     */
    public final Boolean 上次过(Context ctx, int gate, String 曲) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(曲, "曲");
        SharedPreferences sp = ctx.getSharedPreferences(PREFS_FILE, 0);
        String k = "关" + gate + "上次_" + 曲;
        // The gate key wins. The 认谱 key is checked only for gate 2, and only when the gate key is
        // absent.
        if (sp.contains(k)) return sp.getBoolean(k, false);
        if (gate == 2 && sp.contains("认谱上次_" + 曲)) return sp.getBoolean("认谱上次_" + 曲, false);
        return null;
    }

    public final void 记(Context ctx, int gate, String 曲, boolean 过) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(曲, "曲");
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_FILE, 0).edit()
                .putBoolean("关" + gate + "上次_" + 曲, 过);
        if (过) {
            // A pass sets the sticky flag.
            editor.putBoolean("关" + gate + "过_" + 曲, true);
        }
        // 没过不清已过标记 — 累计保留, 显示用 上次过 真值.
        editor.apply();
    }
}
