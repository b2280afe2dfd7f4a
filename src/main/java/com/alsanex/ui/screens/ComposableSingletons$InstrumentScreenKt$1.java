/*
 * Draws one icon from g1.a_2.a() with a fixed content description, tinted with the theme's primary
 * text colour. It is a stateless lambda held as a single shared instance. The boxed invoke unboxes
 * the Integer flags, calls the int overload and returns Unit.a.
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

final class ComposableSingletons$InstrumentScreenKt$1 extends Lambda implements Function2<Composer, Integer, Unit> {
    public static final ComposableSingletons$InstrumentScreenKt$1 INSTANCE = new ComposableSingletons$InstrumentScreenKt$1();

    public ComposableSingletons$InstrumentScreenKt$1() {
        super(2);
    }

    @Override
    public Unit invoke(Composer composer, Integer num) {
        invoke(composer, num.intValue());
        return Unit.a;
    }

    public final void invoke(Composer composer, int changed) {
        // Mask 11 keeps bits 0, 1 and 3. For example, changed 2 or 6 gives 2, so composer.e() runs
        // in place of drawing if composer.y() is also true. Changed 3 gives 3, so the icon is
        // always drawn.
        if ((changed & 11) == 2 && composer.y()) {
            composer.e();
        } else {
            e0_2$b composerMarker = e0_2.a_5;
            IconKt.b(g1.a_2.a(), "\u8fd4\u56de", null, ColorKt.getThemeTextPrimary(), composer, 48, 4);
        }
    }
}
