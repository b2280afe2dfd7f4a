/*
 * Holds the plan pass threshold as Compose state, so readers of get分 recompose when it changes,
 * and mirrors it in SharedPreferences. 读 loads the stored value into the state; 存 clamps the
 * value, updates the state and persists it. Until 读 runs, the state holds the in-memory default
 * 80.
 */
package com.alsanex.ui.screens;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.SnapshotIntStateKt;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * 计划达标分, 存在 SharedPreferences, 限在 50–100.
 */
public final class PlanAttainment {

    private static final String PREFS_NAME = "plan_settings";
    private static final String KEY_THRESHOLD = "达标分";
    /**
     * Shared through INSTANCE. set分 writes without clamping; only 存 and 读 clamp.
     */
    private final MutableIntState thresholdState = SnapshotIntStateKt.mutableIntStateOf(80);
    private PlanAttainment() {}

    public static final PlanAttainment INSTANCE = new PlanAttainment();

    public final int get分() { return thresholdState.getIntValue(); }

    public final void set分(int v) { thresholdState.setIntValue(v); }

    /**
     * 存达标分.
     * @param 分 会限在 50–100
     */
    public final void 存(Context ctx, int 分) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // Clamped first: 120 becomes 100 and 30 becomes 50. The persisted value is read back from
        // the state, so the file and the state agree.
        set分(RangesKt.coerceIn(分, 50, 100));
        ctx.getSharedPreferences(PREFS_NAME, 0).edit().putInt(KEY_THRESHOLD, get分()).apply();
    }

    /** 读达标分, 默认 80.*/
    public final void 读(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        int v = ctx.getSharedPreferences(PREFS_NAME, 0).getInt(KEY_THRESHOLD, 80);
        // Clamped again, so an out-of-range stored value never reaches the state.
        set分(RangesKt.coerceIn(v, 50, 100));
    }
}
