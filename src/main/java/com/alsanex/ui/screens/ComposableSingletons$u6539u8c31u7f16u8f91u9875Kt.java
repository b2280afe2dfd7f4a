/*
 * Creates this screen's two Function2 lambdas when the class loads: lambda_1 wraps the "前倚音" label
 * and lambda_2 wraps the "音名" label. Each gets a distinct fixed integer and false, and the two
 * getters return them unchanged.
 */
package com.alsanex.ui.screens;

import runtime.Composer;

import lang.Unit;

import composables.ComposableLambdaCache;

import functions.Function2;

public final class ComposableSingletons$u6539u8c31u7f16u8f91u9875Kt {
    public static final ComposableSingletons$u6539u8c31u7f16u8f91u9875Kt INSTANCE = new ComposableSingletons$u6539u8c31u7f16u8f91u9875Kt();

    public static Function2<Composer, Integer, Unit> lambda_1 = ComposableLambdaCache.composableLambdaInstance(57279496, ComposableSingletons$u6539u8c31u7f16u8f91u9875Kt$1.INSTANCE, false);

    public static Function2<Composer, Integer, Unit> lambda_2 = ComposableLambdaCache.composableLambdaInstance(629989463, ComposableSingletons$u6539u8c31u7f16u8f91u9875Kt$2.INSTANCE, false);

    public final Function2<Composer, Integer, Unit> getLambda_1$app_release() {
        return lambda_1;
    }

    public final Function2<Composer, Integer, Unit> getLambda_2$app_release() {
        return lambda_2;
    }
}
