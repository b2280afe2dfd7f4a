package com.alsanex.ui.screens;

import l6.d_2;

/** 把（分数，名称）拼成「名称 分数」。 */
final class u5bb6u957fu67e5u770bu9875Kt$13 extends y6.j_2 implements x6.l_2 {
    public static final u5bb6u957fu67e5u770bu9875Kt$13 INSTANCE = new u5bb6u957fu67e5u770bu9875Kt$13();

    public u5bb6u957fu67e5u770bu9875Kt$13() {
        super(1);
    }

    /**
     * The pair's d holds the score and k the name. The score is truncated, so 87.6 shows as 87.
     */
    public final CharSequence invoke(d_2<Float, String> it) {
        int score = (int) ((Number) it.d).floatValue();
        return String.valueOf(it.k) + " " + score;
    }

    @Override
    public Object invoke(Object item) {
        return invoke((d_2) item);
    }
}
