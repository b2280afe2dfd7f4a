/*
 * Stores the notation preference as a string in SharedPreferences and resolves it against a score.
 * 取 reads the raw value and 存 writes it. 有效 turns the value into one of two concrete styles, and
 * 是简谱 reduces that result to a boolean.
 */
package com.alsanex.ui.screens;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

/**
 * 谱式偏好.
 *
 * "自动" 默认, 按谱面的谱种定; "五线谱"/"简谱" 为显式偏好.
 */
public final class ScoreFormatPrefs {

    private static final String PREFS_NAME = "练伴偏好";
    private static final String KEY_STYLE = "谱式";
    public static final String 五线谱 = "五线谱";
    public static final String 简谱 = "简谱";
    public static final String 自动 = "自动";
    private ScoreFormatPrefs() {}

    public static final ScoreFormatPrefs INSTANCE = new ScoreFormatPrefs();

    public final String 取(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        String v = ctx.getSharedPreferences(PREFS_NAME, 0).getString(KEY_STYLE, 自动);
        // Also falls back to 自动 if the stored string comes back null.
        return v != null ? v : 自动;
    }

    public final void 存(Context ctx, String v) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(v, "v");
        // Any string is accepted. Values other than the three constants behave like 自动 in 有效.
        ctx.getSharedPreferences(PREFS_NAME, 0).edit().putString(KEY_STYLE, v).apply();
    }

    /**
     * 显式偏好直接用; 自动时按谱面谱种, 没有谱面或谱种时用五线谱. */
    public final String 有效(Context ctx, 谱面 score) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        String pref = 取(ctx);
        // Only the two explicit styles return early. 自动 or any unknown stored value falls through
        // to the score.
        if (Intrinsics.areEqual(pref, 简谱) || Intrinsics.areEqual(pref, 五线谱)) return pref;
        String infer = score != null ? score.get谱种() : null;
        String sStyle = infer != null ? infer : 五线谱;
        // Anything the score reports other than 简谱, including an unknown style, maps to 五线谱, so
        // the result is one of the two.
        return Intrinsics.areEqual(sStyle, 简谱) ? 简谱 : 五线谱;
    }

    public final boolean 是简谱(Context ctx, 谱面 score) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        return Intrinsics.areEqual(有效(ctx, score), 简谱);
    }
}
