/*
 * Lists the app's font sizes as plain float numbers, with no unit attached or converted here.
 */
package com.alsanex.ui;

/**
 * 全局字号尺度。
 */
public final class UiType {
    private UiType() {}

    public static final float F11 = 11f;
    public static final float F12 = 12f;
    public static final float F14 = 14f;
    public static final float F16 = 16f;
    public static final float F20 = 20f;
    public static final float F24 = 24f;
}
