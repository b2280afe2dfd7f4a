/*
 * Holds the app's colours as packed int constants, plus getters that pick a colour at call time.
 * The no-argument getters choose a dark or light constant from ThemeMode.isDark() on every call,
 * so a caller that stores their result will not follow a later theme switch. The Context getters
 * read XML colour resources through a shared helper that falls back to PRIMARY on any exception.
 * Resource colours and constants with similar names are separate values and may differ.
 */
package com.alsanex.ui;

import android.content.Context;

import com.alsanex.R;
import com.alsanex.ThemeMode;

/** 全应用 int 色定义。 */
public final class UiColors {
    /**
     * The private constructor keeps this class a pure holder of constants and static methods.
     */
    private UiColors() {}

    /**
     * Values use 0xAARRGGBB layout, and the leading FF makes each colour fully opaque.
     */
    public static final int CORAL_PALE      = 0xFFFAD0C4;
    public static final int ORANGE_BTN      = 0xFFFFA726;
    public static final int AMBER           = 0xFFFFC107;
    public static final int GOLD            = 0xFFFFD700;
    public static final int BLUE_BG         = 0xFF1A2332;
    public static final int BLUE_DEEP       = 0xFF1565C0;
    public static final int BLUE_PALE       = 0xFF88AACC;
    public static final int SOFT_BLUE       = 0xFF88AAFF;

    // 灰阶
    public static final int NEAR_BLACK      = 0xFF333333;
    public static final int GRAY_444        = 0xFF444444;
    public static final int GRAY_666        = 0xFF666666;
    public static final int GRAY_LIGHT      = 0xFFCCCCCC;
    public static final int GRAY_LIGHT2     = 0xFFBBBBBB;
    public static final int GRAY_MID        = 0xFF4A4A5E;
    public static final int GRAY_SOFT2      = 0xFFB0B0B0;
    public static final int WARM_GRAY       = 0xFFB0A0A0;

    // 深色背景
    public static final int BG_DARK         = 0xFF0B0B14;
    public static final int BG_PANEL        = 0xFF2D2D2D;
    public static final int BG_SURFACE      = 0xFF141425;
    public static final int BG_SURFACE_LIGHT = 0xFF1A1A30;
    public static final int DANGER          = 0xFFFF6B6B;
    /**
     * SUCCESS, INFO, AMBER, PURPLE_ACCENT and DEEP_ORANGE are the five line colours of the trend
     * chart.
     */
    public static final int SUCCESS         = 0xFF00CEC9;
    public static final int INFO            = 0xFF74B9FF;

    // 紫色
    public static final int PURPLE_700      = 0xFF6A1B9A;
    public static final int PURPLE_ACCENT   = 0xFF9C27B0;
    public static final int PURPLE_PALE     = 0xFFC77DFF;
    public static final int OLIVE           = 0xFF827717;
    public static final int GRAY_BTN        = 0xFF555555;
    public static final int BTN_DEEP        = 0xFF2A2A5E;

    // 覆盖层 (半透明)
    public static final int SCRIM           = 0x66000000;
    public static final int SCRIM_25        = 0x40000000;

    // 状态提示
    public static final int PURPLE_LIGHT    = 0xFFCE93D8;
    public static final int RED_ORANGE      = 0xFFFF5252;
    public static final int DEEP_ORANGE     = 0xFFFF5722;
    public static final int OK_GREEN        = 0xFF66BB6A;
    public static final int GRAY_3A         = 0xFF3A3A3A;
    public static final int GRAY_25         = 0xFF252525;
    public static final int CORAL_LT        = 0xFFFF9A9E;
    public static final int PEACH           = 0xFFFFD7A0;
    public static final int PINK_SOFT       = 0xFFD4A5A5;
    public static final int ROSE_BROWN      = 0xFFCC9999;
    public static final int STOP_RED        = 0xFFFF4444;

    // ===== 主色/辅助/语义色 =====
    public static final int PRIMARY         = 0xFF6C5CE7;  // 主色紫
    public static final int PRIMARY_DARK    = 0xFF5A4BD1;  // 深紫
    public static final int PRIMARY_LIGHT   = 0xFFA29BFE;  // 浅紫

    public static final int ACCENT          = 0xFFFD79A8;  // 强调色
    public static final int ACCENT_DARK     = 0xFFE84393;

    public static final int SUCCESS_LT      = 0xFF55EFC4;  // 成功 (亮)
    public static final int WARNING         = 0xFFFDCB6E;  // 警告
    /**
     * ERROR has the same value as ACCENT_DARK, and ERROR_LT the same as ACCENT, so a comparison by
     * value cannot tell these pairs apart.
     */
    public static final int ERROR           = 0xFFE84393;  // 错误
    public static final int ERROR_LT        = 0xFFFD79A8;  // 错误 (亮)
    public static final int ERROR_DARK      = 0xFFB71C1C;  // 错误红 (深)
    public static final int ORANGE          = 0xFFFFB347;  // 橙
    public static final int ORANGE_MATERIAL = 0xFFFF9800;  // Material 橙 #FF9800
    public static final int ORANGE_LT       = 0xFFFFB74D;  // 浅橙 #FFB74D
    public static final int RED_MATERIAL    = 0xFFF44336;  // Material 红 #F44336

    // ===== 通用颜色 =====
    public static final int GREEN           = 0xFF4CAF50;  // 通用绿 #4CAF50
    public static final int GREEN_BG        = 0xFF1A2A1A;
    public static final int GREEN_DEEP      = 0xFF2E7D46;
    public static final int GRAY_MED       = 0xFF888888;  // 中灰 #888888
    public static final int GRAY_E0        = 0xFFE0E0E0;  // 极浅灰 #E0E0E0
    public static final int WHITE           = 0xFFFFFFFF;

    // ===== 主题背景 =====
    public static final int LIGHT_BG        = 0xFFF7F7FA;  // 浅色主背景
    public static final int LIGHT_CARD      = 0xFFFFFFFF;  // 浅色卡片背景
    /**
     * LIGHT_CARD and LIGHT_SURFACE are both opaque white.
     */
    public static final int LIGHT_SURFACE   = 0xFFFFFFFF;  // 浅色表面
    public static final int LIGHT_BORDER    = 0xFFE4E4EE;  // 浅色边框
    public static final int BG_CARD         = 0xFF12121E;  // 暗色卡片
    public static final int BG_INPUT        = 0xFF3D3D3D;  // 输入框背景
    public static final int BG_PANEL_DEEP   = 0xFF1A1A1A;  // 暗色深面板

    // ===== 文字颜色 =====
    public static final int TEXT_PRIMARY    = 0xFFE8E8F0;  // 主文字 (暗)
    public static final int TEXT_SECONDARY  = 0xFFA0A0B8;  // 次文字 (暗)
    public static final int LIGHT_TEXT_PRIMARY   = 0xFF1A1A2E;
    public static final int LIGHT_TEXT_SECONDARY = 0xFF6B6B80;
    public static final int LIGHT_TEXT_HINT      = 0xFF73738C;
    public static final int TEXT_HINT       = 0xFF9090A8;  // 提示文字 (暗)
    public static final int TEXT_PLACEHOLDER = 0xFF6A6A82;

    // ===== 操作按钮 =====
    public static final int ACTION           = 0xFF6C5CE7;  // 操作按钮 (=主色)

    // ===== 报告页 =====
    public static final int REPORT_BG        = 0xFF222033;  // 报告背景
    public static final int REPORT_CARD      = 0xFF3A3560;  // 报告卡片

    // ===== 动态主题色 (LIGHT/DARK 自适应) =====

    /** 背景色: 根据主题返回 */
    public static int bg() {
        // The theme is read on every call, so the result follows the current mode.
        return ThemeMode.isDark() ? BG_DARK : LIGHT_BG;
    }

    /** 卡片背景: 根据主题返回 */
    public static int card() {
        return ThemeMode.isDark() ? BG_CARD : LIGHT_CARD;
    }

    /** 文字色: 根据主题返回 */
    public static int textPrimary() {
        // This no-argument overload uses constants chosen by theme, while textPrimary(Context)
        // reads the XML resource instead.
        return ThemeMode.isDark() ? TEXT_PRIMARY : LIGHT_TEXT_PRIMARY;
    }

    public static int textSecondary() {
        return ThemeMode.isDark() ? TEXT_SECONDARY : LIGHT_TEXT_SECONDARY;
    }

    public static int textHint() {
        return ThemeMode.isDark() ? TEXT_HINT : LIGHT_TEXT_HINT;
    }

    /** 边框色: 根据主题返回 */
    public static int border() {
        // The dark border colour is an inline literal with no named constant of its own.
        return ThemeMode.isDark() ? 0xFF2A2A3E : LIGHT_BORDER;
    }

    // ===== XML 资源颜色的 Java 端获取 =====
    public static int primary(Context ctx) { return color(ctx, R.color.primary); }
    public static int primaryDark(Context ctx) { return color(ctx, R.color.primary_dark); }
    public static int accent(Context ctx) { return color(ctx, R.color.accent); }
    public static int success(Context ctx) { return color(ctx, R.color.success); }
    public static int warning(Context ctx) { return color(ctx, R.color.warning); }
    public static int error(Context ctx) { return color(ctx, R.color.error); }
    public static int bgDark(Context ctx) { return color(ctx, R.color.background_dark); }
    public static int bgSurface(Context ctx) { return color(ctx, R.color.background_surface); }
    public static int textPrimary(Context ctx) { return color(ctx, R.color.text_primary); }
    public static int textSecondary(Context ctx) { return color(ctx, R.color.text_secondary); }

    /** 根据颜色资源 ID 获取颜色整数值, 失败时返回主色 */
    private static int color(Context ctx, int resId) {
        // Any exception is caught, including a lookup with an unknown ID or a null ctx, so the
        // caller always gets PRIMARY instead of a crash.
        try { return ctx.getResources().getColor(resId); } catch (Exception e) { return PRIMARY; }
    }
}
