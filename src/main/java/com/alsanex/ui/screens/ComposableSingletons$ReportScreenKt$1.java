/*
 * Supplies the content stored in lambda_1 of ComposableSingletons$ReportScreenKt. When the skip
 * test holds it calls composer.e(). Otherwise it passes a_2.a(), the description "返回" (back), null
 * and ColorKt.getThemeTextPrimary() to IconKt.b, with flags 48 and 4.
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.IconKt;

import com.alsanex.ui.theme.ColorKt;

import g1.a_2;

import l6.k_2;

import x6.p_2;

import y6.j_2;

final class ComposableSingletons$ReportScreenKt$1 extends j_2 implements p_2 {
    public static final ComposableSingletons$ReportScreenKt$1 INSTANCE = new ComposableSingletons$ReportScreenKt$1();

    public ComposableSingletons$ReportScreenKt$1() {
        super(2);
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // A composer that is not a j1.i_2, or a changed value that is not a Number, throws
        // ClassCastException here, before any UI call is made.
        invoke((j1.i_2) composer, ((Number) changed).intValue());
        return k_2.a;
    }

    public final void invoke(j1.i_2 composer, int changed) {
        // Skip recomposition when inputs are unchanged and skipping is allowed
        if ((changed & 11) == 2 && composer.y()) {
            composer.e();
        } else {
            // Example: changed = 0 gives 0 & 11 = 0, so this branch runs and composer.y() is never
            // consulted.
            IconKt.b(a_2.a(), "返回", null, ColorKt.getThemeTextPrimary(), composer, 48, 4);
        }
    }
}
