/*
 * Renders a fixed TextButton label in the secondary text colour instead of the primary one. Only
 * the colour and the string differ from the other button labels. The boxed invoke unboxes the
 * flags and forwards them to the int overload.
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.TextKt;

import com.alsanex.ui.theme.ColorKt;

import j1.Composer;
import j1.e0_2;
import j1.e0_2$b;

import l6.Unit;

import x0.RowScope;

import x6.Function3;

import y6.Intrinsics;
import y6.Lambda;

final class ComposableSingletons$PracticeScreenKt$10 extends Lambda implements Function3<RowScope, Composer, Integer, Unit> {
    public static final ComposableSingletons$PracticeScreenKt$10 INSTANCE = new ComposableSingletons$PracticeScreenKt$10();

    public ComposableSingletons$PracticeScreenKt$10() {
        super(3);
    }

    @Override
    public Unit invoke(RowScope rowScope, Composer composer, Integer num) {
        invoke(rowScope, composer, num.intValue());
        return Unit.a;
    }

    public final void invoke(RowScope $this$TextButton, Composer composer, int changed) {
        Intrinsics.f($this$TextButton, "$this$TextButton");
        // With mask 81: changed 16 yields 16 and may lead to composer.e(), while changed 1 yields
        // 1, so the label is drawn even if composer.y() is true.
        if ((changed & 81) == 16 && composer.y()) {
            composer.e();
        } else {
            e0_2$b composerMarker = e0_2.a_5;
            TextKt.b("这次先不看", null, ColorKt.getThemeTextSecondary(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131066);
        }
    }
}
