/*
 * Holds the app's fixed palette as packed colour longs made through Compose's Color function, with
 * a plain static getter for each constant and eight getTheme getters that choose between a dark
 * entry and a light entry on each call. ThemeKt reads the plain getters to fill its Material
 * colour schemes. ThemeMode.isDark() is the only outside state read here, so a mode switch shows
 * up the next time any getTheme getter is called.
 */
package com.alsanex.ui.theme;

import com.alsanex.ThemeMode;

import static androidx.compose.ui.graphics.ColorKt.Color;

/**
 * Every constant here is built once through Color. Several constants pass the same argument, so
 * changing one alone splits colours that now match. The getThemeX methods pick a value from
 * ThemeMode.isDark() on every call, so nothing is cached across a mode switch.
 */
public final class ColorKt {
    private static final long PrimaryLight = Color(4288846846L);
    private static final long PrimaryDark = Color(4284107729L);
    private static final long Accent = Color(4294801832L);
    private static final long Success = Color(4278243017L);
    private static final long SuccessLight = Color(4283822020L);
    private static final long Warning = Color(4294822766L);
    private static final long Error = Color(4293411731L);
    private static final long Gold = Color(4294956800L);
    /**
     * The Bg constants are the dark-mode entries: getThemeBg, getThemeSurface, getThemeCard and
     * getThemeCardHover return BgDeep, BgSurface, BgCard and BgCardHover when ThemeMode.isDark()
     * is true. BgSurfaceLight feeds no getTheme getter and is read by ThemeKt's dark scheme.
     */
    private static final long BgDeep = Color(4278913812L);
    private static final long BgSurface = Color(4279505957L);
    private static final long BgSurfaceLight = Color(4279900720L);
    private static final long BgCard = Color(4279374366L);
    private static final long BgCardHover = Color(4280163890L);
    /**
     * LightSurface and LightCard share one argument, and LightTextSecondary shares
     * TextSecondary's, so secondary text looks the same in both modes until one of the two is
     * changed.
     */
    private static final long LightBg = Color(4294440954L);
    private static final long LightSurface = Color(4294967295L);
    private static final long LightCard = Color(4294967295L);
    private static final long LightTextPrimary = Color(4279900718L);
    private static final long LightTextSecondary = Color(4285229952L);
    private static final long LightTextHint = Color(4288322224L);
    private static final long LightBorder = Color(4293190894L);
    /**
     * These are paired with the Light constants above by getThemeTextPrimary,
     * getThemeTextSecondary, getThemeTextHint and getThemeBorder. BorderLight has no light
     * counterpart and no getTheme getter reads it.
     */
    private static final long TextPrimary = Color(4293454064L);
    private static final long TextSecondary = Color(4285229952L);
    private static final long TextHint = Color(4283058782L);
    private static final long Border = Color(4280163888L);
    private static final long BorderLight = Color(4280953406L);
    private static final long Purple80 = Color(4291869951L);
    private static final long PurpleGrey80 = Color(4291609308L);
    private static final long Pink80 = Color(4293900488L);
    private static final long Purple40 = Color(4284895396L);
    private static final long PurpleGrey40 = Color(4284636017L);
    private static final long Pink40 = Color(4286403168L);
    /**
     * Each stage colour repeats an earlier argument: Stage1Color matches Primary, Stage2Color
     * matches Success, Stage3Color matches Warning, Stage4Color matches Accent and Stage5Color
     * matches Gold. The stage scale stays tied to the status colours only while both sides are
     * edited together.
     */
    private static final long Stage1Color = Color(4285291751L);
    private static final long Stage2Color = Color(4278243017L);
    private static final long Stage3Color = Color(4294822766L);
    private static final long Stage4Color = Color(4294801832L);
    private static final long Stage5Color = Color(4294956800L);
    /**
     * BleConnected repeats Success's argument and BatteryLow repeats Error's, while
     * BleDisconnected has an argument of its own.
     */
    private static final long BleConnected = Color(4278243017L);
    private static final long BleDisconnected = Color(4284706418L);
    private static final long BatteryLow = Color(4293411731L);
    /**
     * Primary is declared last, but it is the first argument of both of ThemeKt's colour schemes.
     * Changing it also splits it from Stage1Color, which shares its argument.
     */
    private static final long Primary = Color(4285291751L);

    public static final long getPrimary() {
        return Primary;
    }

    public static final long getPrimaryLight() {
        return PrimaryLight;
    }

    public static final long getPrimaryDark() {
        return PrimaryDark;
    }

    public static final long getAccent() {
        return Accent;
    }

    public static final long getSuccess() {
        return Success;
    }

    public static final long getSuccessLight() {
        return SuccessLight;
    }

    public static final long getWarning() {
        return Warning;
    }

    public static final long getError() {
        return Error;
    }

    public static final long getGold() {
        return Gold;
    }

    public static final long getBgDeep() {
        return BgDeep;
    }

    public static final long getBgSurface() {
        return BgSurface;
    }

    public static final long getBgSurfaceLight() {
        return BgSurfaceLight;
    }

    public static final long getBgCard() {
        return BgCard;
    }

    public static final long getBgCardHover() {
        return BgCardHover;
    }

    public static final long getTextPrimary() {
        return TextPrimary;
    }

    public static final long getTextSecondary() {
        return TextSecondary;
    }

    public static final long getTextHint() {
        return TextHint;
    }

    public static final long getBorder() {
        return Border;
    }

    public static final long getBorderLight() {
        return BorderLight;
    }

    public static final long getLightBg() {
        return LightBg;
    }

    public static final long getLightSurface() {
        return LightSurface;
    }

    public static final long getLightCard() {
        return LightCard;
    }

    public static final long getLightTextPrimary() {
        return LightTextPrimary;
    }

    public static final long getLightTextSecondary() {
        return LightTextSecondary;
    }

    public static final long getLightTextHint() {
        return LightTextHint;
    }

    public static final long getLightBorder() {
        return LightBorder;
    }

    /**
     * Returns BgDeep in dark mode and LightBg otherwise. The other getTheme getters follow the
     * same pattern; getThemeSurface and getThemeCardHover are the two whose light branch is an
     * inline value.
     */
    public static final long getThemeBg() {
        return ThemeMode.isDark() ? BgDeep : LightBg;
    }

    /**
     * The light branch builds its value from an inline argument that no field holds. It is
     * therefore not LightSurface, and changing LightSurface leaves this result as it is.
     */
    public static final long getThemeSurface() {
        return ThemeMode.isDark() ? BgSurface : Color(4293980406L);
    }

    public static final long getThemeCard() {
        return ThemeMode.isDark() ? BgCard : LightCard;
    }

    /**
     * The light branch's inline argument is the same one ThemeKt passes as the tenth argument of
     * its light scheme, so the two must be changed together to stay equal.
     */
    public static final long getThemeCardHover() {
        return ThemeMode.isDark() ? BgCardHover : Color(4293783029L);
    }

    public static final long getThemeTextPrimary() {
        return ThemeMode.isDark() ? TextPrimary : LightTextPrimary;
    }

    public static final long getThemeTextSecondary() {
        return ThemeMode.isDark() ? TextSecondary : LightTextSecondary;
    }

    public static final long getThemeTextHint() {
        return ThemeMode.isDark() ? TextHint : LightTextHint;
    }

    public static final long getThemeBorder() {
        return ThemeMode.isDark() ? Border : LightBorder;
    }

    public static final long getPurple80() {
        return Purple80;
    }

    public static final long getPurpleGrey80() {
        return PurpleGrey80;
    }

    public static final long getPink80() {
        return Pink80;
    }

    public static final long getPurple40() {
        return Purple40;
    }

    public static final long getPurpleGrey40() {
        return PurpleGrey40;
    }

    public static final long getPink40() {
        return Pink40;
    }

    public static final long getStage1Color() {
        return Stage1Color;
    }

    public static final long getStage2Color() {
        return Stage2Color;
    }

    public static final long getStage3Color() {
        return Stage3Color;
    }

    public static final long getStage4Color() {
        return Stage4Color;
    }

    public static final long getStage5Color() {
        return Stage5Color;
    }

    public static final long getBleConnected() {
        return BleConnected;
    }

    public static final long getBleDisconnected() {
        return BleDisconnected;
    }

    public static final long getBatteryLow() {
        return BatteryLow;
    }
}
