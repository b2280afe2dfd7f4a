/*
 * Wraps the ScoreLibraryScreenKt$1 INSTANCE once in b_2.c, with its own integer and false, and
 * stores the result in a public non-final static field. The getter returns that field.
 */
package com.alsanex.ui.screens;

import l6.k_2;

import q1.b_2;

import x6.p_2;

public final class ComposableSingletons$ScoreLibraryScreenKt {
    public static final ComposableSingletons$ScoreLibraryScreenKt INSTANCE = new ComposableSingletons$ScoreLibraryScreenKt();

    public static p_2<j1.i_2, Integer, k_2> lambda_1 = b_2.c(2128526768, ComposableSingletons$ScoreLibraryScreenKt$1.INSTANCE, false);

    public final p_2<j1.i_2, Integer, k_2> getLambda_1$app_release() {
        return lambda_1;
    }
}
