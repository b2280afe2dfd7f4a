/*
 * Draws the same g1.a_2.a() icon, description and primary tint as the instrument screen's icon
 * lambda, as a separate singleton for the practice screen. The boxed invoke unboxes the flags and
 * calls the int overload.
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.IconKt;

import com.alsanex.ui.theme.ColorKt;

import j1.Composer;
import j1.e0_2;
import j1.e0_2$b;

import l6.Unit;

import x6.Function2;

import y6.Lambda;

final class ComposableSingletons$PracticeScreenKt$13 extends Lambda implements Function2<Composer, Integer, Unit> {
    public static final ComposableSingletons$PracticeScreenKt$13 INSTANCE = new ComposableSingletons$PracticeScreenKt$13();

    public ComposableSingletons$PracticeScreenKt$13() {
        super(2);
    }

    @Override
    public Unit invoke(Composer composer, Integer num) {
        invoke(composer, num.intValue());
        return Unit.a;
    }

    public final void invoke(Composer composer, int changed) {
        // Changed 2 masked with 11 gives 2, so the draw can be skipped; changed 0 gives 0 and
        // always draws.
        if ((changed & 11) == 2 && composer.y()) {
            composer.e();
        } else {
            e0_2$b composerMarker = e0_2.a_5;
            IconKt.b(g1.a_2.a(), "\u8fd4\u56de", null, ColorKt.getThemeTextPrimary(), composer, 48, 4);
        }
    }
}
