package com.alsanex.ui.screens;

import android.content.Context;

/**
 * Reads and writes two string choices in one shared preferences file, opened with mode 0
 * (private).
 */
public final class u4f7fu7528u65b9u5f0f {
    public static final u4f7fu7528u65b9u5f0f INSTANCE = new u4f7fu7528u65b9u5f0f();
    public static final int $stable = 0;
    /**
     * Both keys live in the same file, so they must stay distinct.
     */
    private static final String 基础键 = "\u57fa\u7840";
    private static final String 键 = "\u4f7f\u7528\u65b9\u5f0f";
    public static final String 个人版 = "personal";
    public static final String 学生版 = "student";
    public static final String 没基础 = "beginner";
    public static final String 有基础 = "advanced";

    private u4f7fu7528u65b9u5f0f() {
    }

    /**
     * Returns null until 存 has run at least once; callers must treat null as no choice made.
     */
    public final String 取(Context context) {
        y6.i_2.f(context, "ctx");
        return context.getSharedPreferences("\u7ec3\u4f34pro", 0).getString(键, null);
    }

    public final String 取基础(Context context) {
        y6.i_2.f(context, "ctx");
        return context.getSharedPreferences("\u7ec3\u4f34pro", 0).getString(基础键, null);
    }

    /**
     * Any value other than 个人版 or 学生版, including null, gets the same fallback label.
     */
    public final String 名称(String mode) {
        if (y6.i_2.a(mode, 个人版)) {
            return "\u4e2a\u4eba\u7248 \u00b7 \u81ea\u5b66";
        }
        if (y6.i_2.a(mode, 学生版)) {
            return "\u5b66\u751f\u7248 \u00b7 \u8ddf\u8001\u5e08\u5b66";
        }
        return "\u8fd8\u6ca1\u9009";
    }

    /**
     * Any value other than 没基础 or 有基础, including null, gets the same fallback label.
     */
    public final String 基础名称(String level) {
        if (y6.i_2.a(level, 没基础)) {
            return "\u6ca1\u57fa\u7840 \u00b7 \u4ece\u5934\u7ec3";
        }
        if (y6.i_2.a(level, 有基础)) {
            return "\u6709\u57fa\u7840 \u00b7 \u76f4\u8fbe\u7b2c4\u6b65";
        }
        return "\u8fd8\u6ca1\u9009";
    }

    public final void 存(Context context, String 值) {
        y6.i_2.f(context, "ctx");
        y6.i_2.f(值, "\u503c");
        // apply() writes to disk asynchronously. A read made right afterwards through these
        // getters already sees the new value.
        context.getSharedPreferences("\u7ec3\u4f34pro", 0).edit().putString(键, 值).apply();
    }

    public final void 存基础(Context context, String 值) {
        y6.i_2.f(context, "ctx");
        y6.i_2.f(值, "\u503c");
        context.getSharedPreferences("\u7ec3\u4f34pro", 0).edit().putString(基础键, 值).apply();
    }

    /**
     * False when nothing is stored, since null never equals 学生版.
     */
    public final boolean 是学生版(Context context) {
        y6.i_2.f(context, "ctx");
        return y6.i_2.a(INSTANCE.取(context), 学生版);
    }

    /**
     * False when nothing is stored, since null never equals 有基础.
     */
    public final boolean 是有基础(Context context) {
        y6.i_2.f(context, "ctx");
        return y6.i_2.a(INSTANCE.取基础(context), 有基础);
    }
}
