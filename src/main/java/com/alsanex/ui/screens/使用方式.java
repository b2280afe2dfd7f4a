/*
 * Stores two string settings under keys 键 and 基础键 in one private SharedPreferences file, reads
 * them back, and maps their codes to display labels. 个人版 and 学生版 are codes for the first key, and
 * 没基础 and 有基础 for the second. 是学生版 and 是有基础 each combine a read with a comparison.
 */
package com.alsanex.ui.screens;

import android.content.Context;

public final class 使用方式 {
    public static final 使用方式 INSTANCE = new 使用方式();
    public static final int $stable = 0;
    private static final String 基础键 = "\u57fa\u7840";
    private static final String 键 = "\u4f7f\u7528\u65b9\u5f0f";
    public static final String 个人版 = "personal";
    public static final String 学生版 = "student";
    public static final String 没基础 = "beginner";
    public static final String 有基础 = "advanced";

    private 使用方式() {
    }

    public static String 取(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "ctx");
        // Returns null when nothing has been stored under 键. Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("\u7ec3\u4f34pro", 0).getString(键, null);
    }

    public static String 取基础(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "ctx");
        return context.getSharedPreferences("\u7ec3\u4f34pro", 0).getString(基础键, null);
    }

    public static String 名称(String mode) {
        // areEqual accepts null, so an unset mode gets the final fallback label, as does any code
        // other than personal or student.
        if (kotlin.jvm.internal.Intrinsics.areEqual(mode, 个人版)) {
            return "\u4e2a\u4eba\u7248 \u00b7 \u81ea\u5b66";
        }
        if (kotlin.jvm.internal.Intrinsics.areEqual(mode, 学生版)) {
            return "\u5b66\u751f\u7248 \u00b7 \u8ddf\u8001\u5e08\u5b66";
        }
        return "\u8fd8\u6ca1\u9009";
    }

    public static String 基础名称(String level) {
        if (kotlin.jvm.internal.Intrinsics.areEqual(level, 没基础)) {
            return "\u6ca1\u57fa\u7840 \u00b7 \u4ece\u5934\u7ec3";
        }
        if (kotlin.jvm.internal.Intrinsics.areEqual(level, 有基础)) {
            return "\u6709\u57fa\u7840 \u00b7 \u76f4\u8fbe\u7b2c4\u6b65";
        }
        return "\u8fd8\u6ca1\u9009";
    }

    public static void 存(Context context, String 值) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "ctx");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(值, "\u503c");
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // following 取 already sees the new value.
        context.getSharedPreferences("\u7ec3\u4f34pro", 0).edit().putString(键, 值).apply();
    }

    public static void 存基础(Context context, String 值) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "ctx");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(值, "\u503c");
        context.getSharedPreferences("\u7ec3\u4f34pro", 0).edit().putString(基础键, 值).apply();
    }

    public static boolean 是学生版(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "ctx");
        // A null or any other stored code yields false, so an unset preference counts as not 学生版.
        return kotlin.jvm.internal.Intrinsics.areEqual(INSTANCE.取(context), 学生版);
    }

    public static boolean 是有基础(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "ctx");
        // Only the exact code advanced returns true; a missing value gives false.
        return kotlin.jvm.internal.Intrinsics.areEqual(INSTANCE.取基础(context), 有基础);
    }
}
