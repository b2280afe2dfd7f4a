/*
 * Makes the same IconKt.b back-icon call as ComposableSingletons$ReportScreenKt$1, with the test
 * written the other way round. By De Morgan's law, (changed & 11) != 2 || !composer.y() is exactly
 * the negation of the skip test there, so the two behave alike.
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.IconKt;

import com.alsanex.ui.theme.ColorKt;

import g1.a_2;

import l6.k_2;

import x6.p_2;

import y6.j_2;

final class ComposableSingletons$ScoreLibraryScreenKt$1 extends j_2 implements p_2 {
    public static final ComposableSingletons$ScoreLibraryScreenKt$1 INSTANCE = new ComposableSingletons$ScoreLibraryScreenKt$1();

    public ComposableSingletons$ScoreLibraryScreenKt$1() {
        super(2);
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((j1.i_2) composer, ((Number) changed).intValue());
        return k_2.a;
    }

    public final void invoke(j1.i_2 composer, int changed) {
        // Draw unless inputs are unchanged and skipping is allowed
        if ((changed & 11) != 2 || !composer.y()) {
            // Because || short-circuits, composer.y() is called only when changed & 11 equals 2,
            // for example when changed is 2 or 6.
            IconKt.b(a_2.a(), "返回", null, ColorKt.getThemeTextPrimary(), composer, 48, 4);
        } else {
            composer.e();
        }
    }
}
