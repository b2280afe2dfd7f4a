/*
 * Creates the single wrapped back-icon lambda for this screen when the class loads and returns it
 * from getLambda_1$app_release. Callers reach that getter through the INSTANCE field.
 */
package com.alsanex.ui.screens;

import runtime.Composer;

import lang.Unit;

import composables.ComposableLambdaCache;

import functions.Function2;

public final class ComposableSingletons$u5f85u786eu8ba4u5217u8868u9875Kt {
    public static final ComposableSingletons$u5f85u786eu8ba4u5217u8868u9875Kt INSTANCE = new ComposableSingletons$u5f85u786eu8ba4u5217u8868u9875Kt();

    public static Function2<Composer, Integer, Unit> lambda_1 = ComposableLambdaCache.composableLambdaInstance(-1138831285, ComposableSingletons$u5f85u786eu8ba4u5217u8868u9875Kt$1.INSTANCE, false);

    public final Function2<Composer, Integer, Unit> getLambda_1$app_release() {
        return lambda_1;
    }
}
