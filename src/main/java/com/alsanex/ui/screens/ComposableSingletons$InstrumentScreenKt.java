/*
 * Keeps one lambda for the instrument screen's icon. It is created once, when the class
 * initializes, by passing the icon lambda's singleton to q1.b_2.c, so every caller of the getter
 * gets the same object.
 */
package com.alsanex.ui.screens;

import j1.Composer;

import l6.Unit;

import q1.b_2;

import x6.Function2;

public final class ComposableSingletons$InstrumentScreenKt {
    public static final ComposableSingletons$InstrumentScreenKt INSTANCE = new ComposableSingletons$InstrumentScreenKt();
    public static Function2<Composer, Integer, Unit> lambda_1 = b_2.c(1314299940, ComposableSingletons$InstrumentScreenKt$1.INSTANCE, false);

    public final Function2<Composer, Integer, Unit> getLambda_1$app_release() {
        return lambda_1;
    }
}
