/*
 * Records whether the screen is currently wider than tall into observable Compose state, along
 * with a flag saying a measurement has been taken. The Context overload reads the current
 * Configuration and delegates to the Configuration overload.
 */
package com.alsanex.ui.screens;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.compose.runtime.SnapshotStateKt;

import androidx.compose.runtime.MutableState;

/**
 * 屏幕方向口.
 *
 * 这里不锁方向 — 读屏幕真实方向(config.screenWidthDp > screenHeightDp).
 */
public final class ScreenOrientation {

    private final MutableState<Boolean> recorded = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState<Boolean> landscape = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
    private ScreenOrientation() {}

    public static final ScreenOrientation INSTANCE = new ScreenOrientation();

    public void 记(Configuration config) {
        // 屏幕真实方向: 宽大于高即横屏.
        boolean landscape = config.screenWidthDp > config.screenHeightDp;
        INSTANCE.landscape.setValue(landscape);
        // Nothing here ever sets this back to false.
        recorded.setValue(true);
        Log.i("屏幕方向", "记: " + config.screenWidthDp + "x" + config.screenHeightDp + "dp 横=" + INSTANCE.landscape.getValue());
    }

    /**
     * Both getters return the live state objects, so callers can read them and also write them
     * directly.
     */
    public MutableState<Boolean> get已记() { return recorded; }
    public MutableState<Boolean> get横() { return landscape; }

    public void 记(Context ctx) {
        Configuration configuration = ctx.getResources().getConfiguration();
        记(configuration);
    }
}
