package com.alsanex.ui.screens;

import runtime.Composer;

import lang.Unit;

import composables.ComposableLambdaCache;

import functions.Function2;

/**
 * Holds one shared back-icon lambda. It is built once when the class loads and handed out
 * unchanged by the getter.
 */
public final class ComposableSingletons$u5bb6u957fu67e5u770bu9875Kt {
    public static final ComposableSingletons$u5bb6u957fu67e5u770bu9875Kt INSTANCE = new ComposableSingletons$u5bb6u957fu67e5u770bu9875Kt();

    public static Function2<Composer, Integer, Unit> lambda_1 = ComposableLambdaCache.composableLambdaInstance(-8786557, ComposableSingletons$u5bb6u957fu67e5u770bu9875Kt$1.INSTANCE, false);

    public final Function2<Composer, Integer, Unit> getLambda_1$app_release() {
        return lambda_1;
    }
}
