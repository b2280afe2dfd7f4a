/*
 * Builds this screen's one composable lambda when the class loads, from
 * ComposableSingletons$u5e8fu5217u7ec3u4e60u9875Kt$1.INSTANCE, a fixed integer and false. The
 * getter hands out the stored object.
 */
package com.alsanex.ui.screens;

import runtime.Composer;

import lang.Unit;

import composables.ComposableLambdaCache;

import functions.Function2;

public final class ComposableSingletons$u5e8fu5217u7ec3u4e60u9875Kt {
    public static final ComposableSingletons$u5e8fu5217u7ec3u4e60u9875Kt INSTANCE = new ComposableSingletons$u5e8fu5217u7ec3u4e60u9875Kt();

    public static Function2<Composer, Integer, Unit> lambda_1 = ComposableLambdaCache.composableLambdaInstance(-1845811305, ComposableSingletons$u5e8fu5217u7ec3u4e60u9875Kt$1.INSTANCE, false);

    public final Function2<Composer, Integer, Unit> getLambda_1$app_release() {
        return lambda_1;
    }
}
