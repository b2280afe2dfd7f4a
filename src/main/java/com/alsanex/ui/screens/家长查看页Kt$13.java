package com.alsanex.ui.screens;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** 把（分数，名称）拼成「名称 分数」。 */
final class 家长查看页Kt$13 extends Lambda implements Function1 {
    public static final 家长查看页Kt$13 INSTANCE = new 家长查看页Kt$13();

    public 家长查看页Kt$13() {
        super(1);
    }

    /**
     * The pair's d holds the score and k the name. The score is truncated, so 87.6 shows as 87.
     */
    public final CharSequence invoke(Pair<Float, String> it) {
        int score = (int) ((Number) it.getFirst()).floatValue();
        return String.valueOf(it.getSecond()) + " " + score;
    }

    @Override
    public Object invoke(Object item) {
        return invoke((Pair<Float, String>) item);
    }
}
