/*
 * Holds twenty composable lambdas for the settings screen in static fields, each built once at
 * class initialization by passing an int constant, a lambda singleton and false to b_2.c. Ten
 * fields are typed Function3 over a row scope, composer and flags, matching the button-label
 * lambdas. The other ten are Function2 over a composer and flags, matching the plain text lambdas.
 * Each field has an instance getter on INSTANCE that returns the field's current value.
 */
package com.alsanex.ui.screens;

import j1.Composer;

import l6.Unit;

import q1.b_2;

import x0.RowScope;

import x6.Function2;
import x6.Function3;

public final class SettingsScreenLambdas {
    /**
     * Receiver for the getters. The lambdas themselves sit in static fields, so every caller
     * shares the same objects.
     */
    public static final SettingsScreenLambdas INSTANCE = new SettingsScreenLambdas();

    /**
     * Each initializer passes a different int constant as the first argument to b_2.c, and the
     * twenty constants in this class are all distinct. The fields are public, static and not
     * final, so reassigning one changes what direct readers and its getter both see.
     */
    public static Function3<RowScope, Composer, Integer, Unit> lambda_1 = b_2.c(1015411781,
            ComposableSingletons$SettingsScreenKt$1.INSTANCE, false);

    /**
     * Built from GotItButtonLambda. lambda_12, lambda_13, lambda_16 and lambda_17 are built in the
     * same way from the Join, Close, ExitAndSwitch and Cancel button lambdas.
     */
    public static Function3<RowScope, Composer, Integer, Unit> lambda_10 = b_2.c(1913821631,
            GotItButtonLambda.INSTANCE, false);

    /**
     * Built from NotGeneratedTextLambda. lambda_14, lambda_15 and lambda_9 are built likewise from
     * the InviteCodeHint, InviteCodeText and ParentBindCode text lambdas.
     */
    public static Function2<Composer, Integer, Unit> lambda_11 = b_2.c(656724312,
            NotGeneratedTextLambda.INSTANCE, false);

    public static Function3<RowScope, Composer, Integer, Unit> lambda_12 = b_2.c(1029085824,
            JoinButtonLambda.INSTANCE, false);

    public static Function3<RowScope, Composer, Integer, Unit> lambda_13 = b_2.c(-1742118850,
            CloseButtonLambda.INSTANCE, false);

    public static Function2<Composer, Integer, Unit> lambda_14 = b_2.c(-228011495,
            InviteCodeHintLambda.INSTANCE, false);

    public static Function2<Composer, Integer, Unit> lambda_15 = b_2.c(773074024,
            InviteCodeTextLambda.INSTANCE, false);

    public static Function3<RowScope, Composer, Integer, Unit> lambda_16 = b_2.c(144350017,
            ExitAndSwitchButtonLambda.INSTANCE, false);

    public static Function3<RowScope, Composer, Integer, Unit> lambda_17 = b_2.c(1668112639,
            CancelButtonLambda.INSTANCE, false);

    /**
     * This and the other fields not built from a named lambda above use the numbered
     * ComposableSingletons$SettingsScreenKt singletons. Each takes Function2 or Function3 as its
     * declared type.
     */
    public static Function2<Composer, Integer, Unit> lambda_18 = b_2.c(-1112747302,
            ComposableSingletons$SettingsScreenKt$10.INSTANCE, false);

    public static Function3<RowScope, Composer, Integer, Unit> lambda_19 = b_2.c(783376832,
            ComposableSingletons$SettingsScreenKt$11.INSTANCE, false);

    public static Function2<Composer, Integer, Unit> lambda_2 = b_2.c(-876397026,
            ComposableSingletons$SettingsScreenKt$12.INSTANCE, false);

    public static Function2<Composer, Integer, Unit> lambda_20 = b_2.c(-1997483109,
            ComposableSingletons$SettingsScreenKt$13.INSTANCE, false);

    public static Function2<Composer, Integer, Unit> lambda_3 = b_2.c(2070937606,
            ComposableSingletons$SettingsScreenKt$14.INSTANCE, false);

    public static Function3<RowScope, Composer, Integer, Unit> lambda_4 = b_2.c(273061756,
            ComposableSingletons$SettingsScreenKt$15.INSTANCE, false);

    public static Function2<Composer, Integer, Unit> lambda_5 = b_2.c(-984035563,
            ComposableSingletons$SettingsScreenKt$16.INSTANCE, false);

    public static Function3<RowScope, Composer, Integer, Unit> lambda_6 = b_2.c(-611674051,
            ComposableSingletons$SettingsScreenKt$17.INSTANCE, false);

    public static Function2<Composer, Integer, Unit> lambda_7 = b_2.c(-1868771370,
            ComposableSingletons$SettingsScreenKt$18.INSTANCE, false);

    public static Function3<RowScope, Composer, Integer, Unit> lambda_8 = b_2.c(-1496409858,
            ComposableSingletons$SettingsScreenKt$19.INSTANCE, false);

    public static Function2<Composer, Integer, Unit> lambda_9 = b_2.c(1541460119,
            ParentBindCodeTextLambda.INSTANCE, false);

    /**
     * Returns whatever lambda_1 holds at call time, not a value fixed at class initialization.
     * Every other getter follows the same rule for its own field.
     */
    public final Function3<RowScope, Composer, Integer, Unit> getLambda_1$app_release() {
        return lambda_1;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda_10$app_release() {
        return lambda_10;
    }

    public final Function2<Composer, Integer, Unit> getLambda_11$app_release() {
        return lambda_11;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda_12$app_release() {
        return lambda_12;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda_13$app_release() {
        return lambda_13;
    }

    public final Function2<Composer, Integer, Unit> getLambda_14$app_release() {
        return lambda_14;
    }

    public final Function2<Composer, Integer, Unit> getLambda_15$app_release() {
        return lambda_15;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda_16$app_release() {
        return lambda_16;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda_17$app_release() {
        return lambda_17;
    }

    public final Function2<Composer, Integer, Unit> getLambda_18$app_release() {
        return lambda_18;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda_19$app_release() {
        return lambda_19;
    }

    public final Function2<Composer, Integer, Unit> getLambda_2$app_release() {
        return lambda_2;
    }

    public final Function2<Composer, Integer, Unit> getLambda_20$app_release() {
        return lambda_20;
    }

    public final Function2<Composer, Integer, Unit> getLambda_3$app_release() {
        return lambda_3;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda_4$app_release() {
        return lambda_4;
    }

    public final Function2<Composer, Integer, Unit> getLambda_5$app_release() {
        return lambda_5;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda_6$app_release() {
        return lambda_6;
    }

    public final Function2<Composer, Integer, Unit> getLambda_7$app_release() {
        return lambda_7;
    }

    public final Function3<RowScope, Composer, Integer, Unit> getLambda_8$app_release() {
        return lambda_8;
    }

    public final Function2<Composer, Integer, Unit> getLambda_9$app_release() {
        // Returns the current lambda_9, which is initially the Function2 built from
        // ParentBindCodeTextLambda.
        return lambda_9;
    }
}
