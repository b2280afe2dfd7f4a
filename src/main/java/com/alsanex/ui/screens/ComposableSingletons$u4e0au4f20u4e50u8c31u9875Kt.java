/*
 * Holds five composable lambdas for one screen as static fields. Each is built once, when the
 * class loads, by passing a stateless lambda INSTANCE, a fixed integer and false to
 * ComposableLambdaCache.composableLambdaInstance. The first two are Function3 and take a RowScope
 * receiver. The last three are Function2 and take only the composer and the changed flags. Callers
 * read them through the getters, which return whatever the field holds at that moment, so one
 * wrapped object is reused.
 */
package com.alsanex.ui.screens;

import runtime.Composer;

import lang.Unit;

import composables.ComposableLambdaCache;

import layout.RowScope;

import functions.Function2;
import functions.Function3;

public final class ComposableSingletons$u4e0au4f20u4e50u8c31u9875Kt {
    public static final ComposableSingletons$u4e0au4f20u4e50u8c31u9875Kt INSTANCE = new ComposableSingletons$u4e0au4f20u4e50u8c31u9875Kt();

    /**
     * These fields are public and not final, so assigning to one changes what its getter returns.
     * The five integers all differ from one another.
     */
    public static Function3<RowScope, Composer, Integer, Unit> lambda_1 = ComposableLambdaCache.composableLambdaInstance(-1747446702, ComposableSingletons$u4e0au4f20u4e50u8c31u9875Kt$1.INSTANCE, false);

    public static Function3<RowScope, Composer, Integer, Unit> lambda_2 = ComposableLambdaCache.composableLambdaInstance(2113014996, ComposableSingletons$u4e0au4f20u4e50u8c31u9875Kt$2.INSTANCE, false);

    public static Function2<Composer, Integer, Unit> lambda_3 = ComposableLambdaCache.composableLambdaInstance(1697875609, ComposableSingletons$u4e0au4f20u4e50u8c31u9875Kt$3.INSTANCE, false);

    public static Function2<Composer, Integer, Unit> lambda_4 = ComposableLambdaCache.composableLambdaInstance(-666860838, ComposableSingletons$u4e0au4f20u4e50u8c31u9875Kt$4.INSTANCE, false);

    public static Function2<Composer, Integer, Unit> lambda_5 = ComposableLambdaCache.composableLambdaInstance(478357937, ComposableSingletons$u4e0au4f20u4e50u8c31u9875Kt$5.INSTANCE, false);

    public final Function3<RowScope, Composer, Integer, Unit> getLambda_1$app_release() {
        return lambda_1;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda_2$app_release() {
        return lambda_2;
    }

    public final Function2<Composer, Integer, Unit> getLambda_3$app_release() {
        return lambda_3;
    }

    public final Function2<Composer, Integer, Unit> getLambda_4$app_release() {
        return lambda_4;
    }

    public final Function2<Composer, Integer, Unit> getLambda_5$app_release() {
        return lambda_5;
    }
}
