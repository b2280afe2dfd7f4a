/*
 * Integer layout constants for the score view, held as static fields on a singleton. The code
 * shown states no unit for them.
 */
package com.alsanex.ui.screens;

/**
 * 谱面尺寸常量.
 */
final class Score2Metrics {

    public static final int 估算余量 = 80;
    public static final int 探针余量 = 12;

    public static final int 整曲限高 = 560;
    public static final int 每格最小宽 = 168;

    public static final int 单行行高 = 130;
    public static final int 并排行高 = 96;

    private Score2Metrics() {}

    public static final Score2Metrics INSTANCE = new Score2Metrics();
}
