/*
 * Keeps one running integer total in a private SharedPreferences file. 加 reads the stored value,
 * adds a positive amount and writes the sum back; 存 overwrites the total; 读 returns it, or 0 when
 * nothing is stored yet.
 */
package com.alsanex.ui.screens;

import android.content.Context;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

/**
 * 音基积分, 存在 SharedPreferences.
 */
public final class MusicTheoryPoints {

    private static final String PREFS_NAME = "practicepal_yinji";
    private static final String KEY_POINTS = "积分";
    private MusicTheoryPoints() {}

    public static final MusicTheoryPoints INSTANCE = new MusicTheoryPoints();

    /** 加分并返回新总分; 分不是正数时不改, 只返回当前总分.*/
    public final int 加(Context ctx, int 分) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // Zero or negative amounts leave storage untouched. For example, 加(ctx, -5) with 30 stored
        // returns 30.
        if (分 <= 0) return 读(ctx);
        // For example, 30 stored and 分 = 12 gives 42.
        int total = 读(ctx) + 分;
        // apply() writes in the background. The returned total is the local sum, not a reread
        // value.
        ctx.getSharedPreferences(PREFS_NAME, 0).edit().putInt(KEY_POINTS, total).apply();
        Log.i("音基积分", "加 " + 分 + " → 共 " + total);
        return total;
    }

    /** 把总分直接记成这个数。*/
    public final void 存(Context ctx, int 总分) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // No sign check or clamp is applied, so any int is stored as given.
        ctx.getSharedPreferences(PREFS_NAME, 0).edit().putInt(KEY_POINTS, 总分).apply();
    }

    public final int 读(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        return ctx.getSharedPreferences(PREFS_NAME, 0).getInt(KEY_POINTS, 0);
    }
}
