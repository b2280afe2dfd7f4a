/*
 * Renders a short fixed heading in the primary text colour, with FontWeight.n in the font-weight
 * position of material3 Text. It has the same layout as the other headings and differs only in its
 * string. The boxed invoke forwards the unboxed flags.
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

final class ComposableSingletons$PracticeScreenKt$7 extends Lambda implements Function2<Composer, Integer, Unit> {
    public static final ComposableSingletons$PracticeScreenKt$7 INSTANCE = new ComposableSingletons$PracticeScreenKt$7();

    public ComposableSingletons$PracticeScreenKt$7() {
        super(2);
    }

    @Override
    public Unit invoke(Composer composer, Integer num) {
        invoke(composer, num.intValue());
        return Unit.a;
    }

    public final void invoke(Composer composer, int changed) {
        // For example, changed 2 gives 2, so composer.e() runs if composer.y() is true; changed 3
        // gives 3 and always redraws.
        if ((changed & 11) == 2 && composer.y()) {
            composer.e();
        } else {
            e0_2$b composerMarker = e0_2.a_5;
            long themeTextPrimary = ColorKt.getThemeTextPrimary();
            FontWeight fontWeight = FontWeight.k;
            // Only FontWeight.n is passed. The FontWeight.k value read just above does not reach
            // the text call.
            TextKt.b("\u6ca1\u6709\u9ea6\u514b\u98ce\u5c31\u542c\u4e0d\u5230\u4f60\u7ec3", null, themeTextPrimary, 0L, null, FontWeight.n, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 196614, 0, 131034);
        }
    }
}
