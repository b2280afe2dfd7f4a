/*
 * Draws the icon from g1.f_2.a() with a fixed content description, tinted with the theme's error
 * colour. It is a shared stateless lambda whose boxed invoke unboxes the flags and delegates to
 * the int overload.
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.IconKt;

import com.alsanex.ui.theme.ColorKt;

import g1.f_2;

import j1.Composer;
import j1.e0_2;
import j1.e0_2$b;

import l6.Unit;

import x6.Function2;

import y6.Lambda;

final class ComposableSingletons$PracticeScreenKt$4 extends Lambda implements Function2<Composer, Integer, Unit> {
    public static final ComposableSingletons$PracticeScreenKt$4 INSTANCE = new ComposableSingletons$PracticeScreenKt$4();

    public ComposableSingletons$PracticeScreenKt$4() {
        super(2);
    }

    @Override
    public Unit invoke(Composer composer, Integer num) {
        invoke(composer, num.intValue());
        return Unit.a;
    }

    public final void invoke(Composer composer, int changed) {
        // Changed 6 gives 6 & 11 = 2, so the icon can be skipped when composer.y() is true;
        // changed 7 gives 3 and always draws.
        if ((changed & 11) == 2 && composer.y()) {
            composer.e();
        } else {
            e0_2$b composerMarker = e0_2.a_5;
            IconKt.b(f_2.a(), "\u7ed3\u675f", null, ColorKt.getError(), composer, 48, 4);
        }
    }
}
