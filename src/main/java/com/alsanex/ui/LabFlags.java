/*
 * Reads and writes two on/off experiment switches in one private SharedPreferences file through
 * sp(), and returns a fixed description string for the core.
 */
package com.alsanex.ui;

import android.content.Context;
import android.content.SharedPreferences;

/** 实验开关，保存在 SharedPreferences 中。 */
public final class LabFlags {

    private static final String SP = "lab_flags";
    public static final String KEY_RHYTHM_WEB = "rhythm_web_render";
    public static final String KEY_STAGE1_WEB = "stage1_web_render";

    private LabFlags() {}

    public static boolean rhythmWebRender(Context c) {
        return sp(c).getBoolean(KEY_RHYTHM_WEB, false);
    }

    public static boolean stage1WebRender(Context c) {
        // Unlike the rhythm switch, this one reads as on until false has been stored.
        return sp(c).getBoolean(KEY_STAGE1_WEB, true);
    }

    public static void setRhythmWebRender(Context c, boolean on) {
        sp(c).edit().putBoolean(KEY_RHYTHM_WEB, on).apply();
    }

    public static void setStage1WebRender(Context c, boolean on) {
        sp(c).edit().putBoolean(KEY_STAGE1_WEB, on).apply();
    }

    public static String coreVersion() {
        return "staff_core 2026-09-11 (R1: 调号/临时记号/三连音/分段/唱名)";
    }

    private static SharedPreferences sp(Context c) {
        // The application context is used, so any Context passed in reaches the same preferences
        // file.
        return c.getApplicationContext().getSharedPreferences(SP, Context.MODE_PRIVATE);
    }
}
