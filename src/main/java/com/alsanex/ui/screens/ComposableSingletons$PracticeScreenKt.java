/*
 * Builds thirteen static function values when the class is initialised and exposes each one
 * through its own getter. Each value comes from b_2.c with a distinct integer, one
 * ComposableSingletons$PracticeScreenKt$N.INSTANCE and false. Field numbers do not follow the
 * class suffixes: lambda_1 wraps $1, lambda_2 to lambda_9 wrap $6 to $13, and lambda_10 to
 * lambda_13 wrap $2 to $5. lambda_1, 2, 5 and 6 take an h1_2 scope and lambda_10 takes an m_2
 * scope. The rest take only a composer and an int.
 */
package com.alsanex.ui.screens;

import l6.k_2;

import q1.b_2;

import x0.h1_2;
import x0.m_2;

import x6.p_2;
import x6.q_2;

public final class ComposableSingletons$PracticeScreenKt {
    /**
     * The getters are instance methods that only read static fields, so callers reach every value
     * through this one INSTANCE.
     */
    public static final ComposableSingletons$PracticeScreenKt INSTANCE = new ComposableSingletons$PracticeScreenKt();

    /**
     * These fields are public, static and not final, so a getter returns whatever value the field
     * holds when it is called, which is not necessarily the value built here.
     */
    public static q_2<h1_2, j1.i_2, Integer, k_2> lambda_1 = b_2.c(1417372830, ComposableSingletons$PracticeScreenKt$1.INSTANCE, false);

    public static q_2<h1_2, j1.i_2, Integer, k_2> lambda_2 = b_2.c(-656647972, ComposableSingletons$PracticeScreenKt$6.INSTANCE, false);

    public static p_2<j1.i_2, Integer, k_2> lambda_3 = b_2.c(-1558585609, ComposableSingletons$PracticeScreenKt$7.INSTANCE, false);

    public static p_2<j1.i_2, Integer, k_2> lambda_4 = b_2.c(1699371286, ComposableSingletons$PracticeScreenKt$8.INSTANCE, false);

    /**
     * lambda_5 wraps the $9 class, whose typed invoke takes the h1_2 scope named in this q_2 type.
     */
    public static q_2<h1_2, j1.i_2, Integer, k_2> lambda_5 = b_2.c(148702751, ComposableSingletons$PracticeScreenKt$9.INSTANCE, false);

    public static q_2<h1_2, j1.i_2, Integer, k_2> lambda_6 = b_2.c(-1925318051, ComposableSingletons$PracticeScreenKt$10.INSTANCE, false);

    public static p_2<j1.i_2, Integer, k_2> lambda_7 = b_2.c(1467711608, ComposableSingletons$PracticeScreenKt$11.INSTANCE, false);

    public static p_2<j1.i_2, Integer, k_2> lambda_8 = b_2.c(430701207, ComposableSingletons$PracticeScreenKt$12.INSTANCE, false);

    public static p_2<j1.i_2, Integer, k_2> lambda_9 = b_2.c(-297806798, ComposableSingletons$PracticeScreenKt$13.INSTANCE, false);

    /**
     * lambda_10 is the only field typed with an m_2 scope, and the class it wraps is $2.
     */
    public static q_2<m_2, j1.i_2, Integer, k_2> lambda_10 = b_2.c(-523669283, ComposableSingletons$PracticeScreenKt$2.INSTANCE, false);

    public static p_2<j1.i_2, Integer, k_2> lambda_11 = b_2.c(1180804991, ComposableSingletons$PracticeScreenKt$3.INSTANCE, false);

    public static p_2<j1.i_2, Integer, k_2> lambda_12 = b_2.c(431870248, ComposableSingletons$PracticeScreenKt$4.INSTANCE, false);

    public static p_2<j1.i_2, Integer, k_2> lambda_13 = b_2.c(-2107334176, ComposableSingletons$PracticeScreenKt$5.INSTANCE, false);

    /**
     * The getters are listed in a different order from the fields, with 10 to 13 first, but each
     * one returns only the field that carries its own number.
     */
    public final q_2<m_2, j1.i_2, Integer, k_2> getLambda_10$app_release() {
        return lambda_10;
    }

    public final p_2<j1.i_2, Integer, k_2> getLambda_11$app_release() {
        return lambda_11;
    }

    public final p_2<j1.i_2, Integer, k_2> getLambda_12$app_release() {
        return lambda_12;
    }

    public final p_2<j1.i_2, Integer, k_2> getLambda_13$app_release() {
        return lambda_13;
    }

    public final q_2<h1_2, j1.i_2, Integer, k_2> getLambda_1$app_release() {
        return lambda_1;
    }

    public final q_2<h1_2, j1.i_2, Integer, k_2> getLambda_2$app_release() {
        return lambda_2;
    }

    public final p_2<j1.i_2, Integer, k_2> getLambda_3$app_release() {
        return lambda_3;
    }

    public final p_2<j1.i_2, Integer, k_2> getLambda_4$app_release() {
        return lambda_4;
    }

    public final q_2<h1_2, j1.i_2, Integer, k_2> getLambda_5$app_release() {
        return lambda_5;
    }

    public final q_2<h1_2, j1.i_2, Integer, k_2> getLambda_6$app_release() {
        return lambda_6;
    }

    public final p_2<j1.i_2, Integer, k_2> getLambda_7$app_release() {
        return lambda_7;
    }

    public final p_2<j1.i_2, Integer, k_2> getLambda_8$app_release() {
        return lambda_8;
    }

    public final p_2<j1.i_2, Integer, k_2> getLambda_9$app_release() {
        return lambda_9;
    }
}
