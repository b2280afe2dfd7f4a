package com.alsanex.ui.screens;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

/**
 * Holds one shared back-icon lambda. It is built once when the class loads and handed out
 * unchanged by the getter.
 */
public final class ComposableSingletons$家长查看页Kt {
    public static final ComposableSingletons$家长查看页Kt INSTANCE = new ComposableSingletons$家长查看页Kt();

    public static Function2<Composer, Integer, Unit> lambda_1 = (Function2) ComposableLambdaKt.composableLambdaInstance(-8786557, false, ComposableSingletons$家长查看页Kt$1.INSTANCE);

    public final Function2<Composer, Integer, Unit> getLambda_1$app_release() {
        return lambda_1;
    }
}
