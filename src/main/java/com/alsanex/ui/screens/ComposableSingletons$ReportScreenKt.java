/*
 * Builds one static function value from b_2.c using the ReportScreenKt$1 INSTANCE.
 * getLambda_1$app_release returns whatever this non-final field currently holds.
 */
package com.alsanex.ui.screens;

import l6.k_2;

import q1.b_2;

import x6.p_2;

public final class ComposableSingletons$ReportScreenKt {
    public static final ComposableSingletons$ReportScreenKt INSTANCE = new ComposableSingletons$ReportScreenKt();

    public static p_2<j1.i_2, Integer, k_2> lambda_1 = b_2.c(952845159, ComposableSingletons$ReportScreenKt$1.INSTANCE, false);

    public final p_2<j1.i_2, Integer, k_2> getLambda_1$app_release() {
        return lambda_1;
    }
}
