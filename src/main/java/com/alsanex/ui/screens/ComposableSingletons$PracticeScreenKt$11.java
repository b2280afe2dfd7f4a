/*
 * Renders a short fixed heading in the primary text colour, passing FontWeight.n in the
 * font-weight slot of material3 Text. It takes no receiver, so it fits any two-argument content
 * slot. The boxed invoke unboxes the flags and delegates to the int overload.
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.TextKt;

import com.alsanex.ui.theme.ColorKt;

import j1.Composer;
import j1.e0_2;
import j1.e0_2$b;

import l6.Unit;

import x6.Function2;

import y6.Lambda;

import z2.FontWeight;

final class ComposableSingletons$PracticeScreenKt$11 extends Lambda implements Function2<Composer, Integer, Unit> {
    public static final ComposableSingletons$PracticeScreenKt$11 INSTANCE = new ComposableSingletons$PracticeScreenKt$11();

    public ComposableSingletons$PracticeScreenKt$11() {
        super(2);
    }

    @Override
    public Unit invoke(Composer composer, Integer num) {
        invoke(composer, num.intValue());
        return Unit.a;
    }

    public final void invoke(Composer composer, int changed) {
        // For example, changed 10 gives 10 & 11 = 10, which is not 2, so the heading is redrawn
        // whatever composer.y() returns.
        if ((changed & 11) == 2 && composer.y()) {
            composer.e();
        } else {
            e0_2$b composerMarker = e0_2.a_5;
            long themeTextPrimary = ColorKt.getThemeTextPrimary();
            FontWeight fontWeight = FontWeight.k;
            // Only FontWeight.n reaches the text call. The value read from FontWeight.k just above
            // is not passed on, so changing that read has no visible effect.
            TextKt.b("\u767b\u5f55\u540e\u624d\u80fd\u770b\u8bc4\u4ef7", null, themeTextPrimary, 0L, null, FontWeight.n, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 196614, 0, 131034);
        }
    }
}
