/*
 * Persists a single integer setting in the SharedPreferences file named by 库, limited to 440 or
 * 442 on both write and read.
 */
package com.alsanex.ui.screens;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class 基准音设置 {
    public static final 基准音设置 INSTANCE = new 基准音设置();
    private static final String 库 = "practicepal_a4";
    private static final String 键 = "a4";

    private 基准音设置() {
    }

    // Only 442 is kept as given; any other value is stored as 440.
    public final void 存(Context context, int hz) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        context.getSharedPreferences(库, 0).edit().putInt(键, hz != 442 ? 440 : 442).apply();
    }

    public final int 读(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        // A missing key defaults to 440, and any stored value other than 442, such as 441, also
        // reads as 440.
        return context.getSharedPreferences(库, 0).getInt(键, 440) == 442 ? 442 : 440;
    }
}
