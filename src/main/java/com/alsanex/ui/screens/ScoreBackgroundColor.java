/*
 * Exposes the UiColors card color as the score background, either as the packed int or as an
 * uppercase six-digit hex string.
 */
package com.alsanex.ui.screens;

import com.alsanex.ui.UiColors;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * 谱面底色 — 取卡片色 UiColors.card().
 */
public final class ScoreBackgroundColor {

    private ScoreBackgroundColor() {}

    public static final ScoreBackgroundColor INSTANCE = new ScoreBackgroundColor();

    public int 取颜色() {
        return UiColors.card();
    }

    /**
     * #RRGGBB, 不带 alpha 通道.
     */
    public String 取() {
        // Masking with 0xFFFFFF drops the alpha byte, so 0xFF1A2B3C formats as "#1A2B3C".
        String hex = String.format("#%06X", Arrays.copyOf(new Object[]{16777215 & 取颜色()}, 1));
        Intrinsics.checkNotNullExpressionValue(hex, "format(format, *args)");
        return hex;
    }
}
