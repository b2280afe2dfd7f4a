/*
 * Wraps this screen's single back-icon lambda once, when the class loads, through
 * ComposableLambdaCache.composableLambdaInstance with a fixed integer and false.
 * getLambda_1$app_release returns the current value of the public static field.
 */
package com.alsanex.ui.screens;

import runtime.Composer;

import lang.Unit;

import composables.ComposableLambdaCache;

import functions.Function2;

public final class ComposableSingletons$u542cu97f3u9875Kt {
    public static final ComposableSingletons$u542cu97f3u9875Kt INSTANCE = new ComposableSingletons$u542cu97f3u9875Kt();

    public static Function2<Composer, Integer, Unit> lambda_1 = ComposableLambdaCache.composableLambdaInstance(659353883, ComposableSingletons$u542cu97f3u9875Kt$1.INSTANCE, false);

    public final Function2<Composer, Integer, Unit> getLambda_1$app_release() {
        return lambda_1;
    }
}
