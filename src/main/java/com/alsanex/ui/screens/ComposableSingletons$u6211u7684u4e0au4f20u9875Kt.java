/*
 * Holds this screen's three composable lambdas, each created once when the class loads from the
 * matching $1, $2 or $3 INSTANCE with its own fixed integer and false. lambda_1 (the title text)
 * and lambda_2 (the back icon) are Function2. lambda_3, the "刷新" button text, is a Function3 over
 * RowScope. The getters return the current static field values.
 */
package com.alsanex.ui.screens;

import runtime.Composer;

import lang.Unit;

import composables.ComposableLambdaCache;

import layout.RowScope;

import functions.Function2;
import functions.Function3;

public final class ComposableSingletons$我的上传页Kt {
    public static final ComposableSingletons$我的上传页Kt INSTANCE = new ComposableSingletons$我的上传页Kt();

    public static Function2<Composer, Integer, Unit> lambda_1 = ComposableLambdaCache.composableLambdaInstance(1792674513, ComposableSingletons$我的上传页Kt$1.INSTANCE, false);

    public static Function2<Composer, Integer, Unit> lambda_2 = ComposableLambdaCache.composableLambdaInstance(-408283822, ComposableSingletons$我的上传页Kt$2.INSTANCE, false);

    /**
     * This field's type must stay Function3<RowScope, ...> because $3 reads a RowScope receiver. A
     * Function2 slot would not match its three-argument invoke.
     */
    public static Function3<RowScope, Composer, Integer, Unit> lambda_3 = ComposableLambdaCache.composableLambdaInstance(2112618957, ComposableSingletons$我的上传页Kt$3.INSTANCE, false);

    public final Function2<Composer, Integer, Unit> getLambda_1$app_release() {
        return lambda_1;
    }

    public final Function2<Composer, Integer, Unit> getLambda_2$app_release() {
        return lambda_2;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda_3$app_release() {
        return lambda_3;
    }
}
