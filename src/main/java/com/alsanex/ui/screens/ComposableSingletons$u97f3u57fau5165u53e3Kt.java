/*
 * Holds six static function objects, each built once by b_2.c from a fixed integer key, one
 * singleton instance and false. Getters return the six objects.
 */
package com.alsanex.ui.screens;

import l6.k_2;

import q1.b_2;

import x6.p_2;

public final class ComposableSingletons$u97f3u57fau5165u53e3Kt {
    /**
     * Java initializes these statics in order on first use of the class: INSTANCE first, then
     * lambda_1 through lambda_6.
     */
    public static final ComposableSingletons$u97f3u57fau5165u53e3Kt INSTANCE = new ComposableSingletons$u97f3u57fau5165u53e3Kt();
    public static p_2<j1.i_2, Integer, k_2> lambda_1 = b_2.c(1387512509, ComposableSingletons$u97f3u57fau5165u53e3Kt$1.INSTANCE, false);
    public static p_2<j1.i_2, Integer, k_2> lambda_2 = b_2.c(-461005962, ComposableSingletons$u97f3u57fau5165u53e3Kt$2.INSTANCE, false);
    public static p_2<j1.i_2, Integer, k_2> lambda_3 = b_2.c(358486844, ComposableSingletons$u97f3u57fau5165u53e3Kt$3.INSTANCE, false);
    public static p_2<j1.i_2, Integer, k_2> lambda_4 = b_2.c(-1954912013, ComposableSingletons$u97f3u57fau5165u53e3Kt$4.INSTANCE, false);
    public static p_2<j1.i_2, Integer, k_2> lambda_5 = b_2.c(526262580, ComposableSingletons$u97f3u57fau5165u53e3Kt$5.INSTANCE, false);
    /**
     * lambda_6 wraps the singleton whose invoke calls 节奏图标; its integer goes to b_2.c like the
     * others.
     */
    public static p_2<j1.i_2, Integer, k_2> lambda_6 = b_2.c(-1287530123, ComposableSingletons$u97f3u57fau5165u53e3Kt$6.INSTANCE, false);

    /**
     * The fields are not final, so each getter returns whatever its field holds at call time,
     * which need not be the object built at initialization.
     */
    public final p_2<j1.i_2, Integer, k_2> getLambda_1$app_release() {
        return lambda_1;
    }

    public final p_2<j1.i_2, Integer, k_2> getLambda_2$app_release() {
        return lambda_2;
    }

    public final p_2<j1.i_2, Integer, k_2> getLambda_3$app_release() {
        return lambda_3;
    }

    public final p_2<j1.i_2, Integer, k_2> getLambda_4$app_release() {
        return lambda_4;
    }

    public final p_2<j1.i_2, Integer, k_2> getLambda_5$app_release() {
        return lambda_5;
    }

    public final p_2<j1.i_2, Integer, k_2> getLambda_6$app_release() {
        return lambda_6;
    }
}
