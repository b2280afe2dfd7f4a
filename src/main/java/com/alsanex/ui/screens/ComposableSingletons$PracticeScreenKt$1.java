/*
 * Renders the fixed label inside a TextButton's content row in the primary theme colour. The
 * RowScope receiver is only checked, not used for layout. The boxed invoke unboxes the flags and
 * delegates to the int overload.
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

final class ComposableSingletons$PracticeScreenKt$1 extends Lambda implements Function3<RowScope, Composer, Integer, Unit> {
    public static final ComposableSingletons$PracticeScreenKt$1 INSTANCE = new ComposableSingletons$PracticeScreenKt$1();

    public ComposableSingletons$PracticeScreenKt$1() {
        super(3);
    }

    @Override
    public Unit invoke(RowScope rowScope, Composer composer, Integer num) {
        invoke(rowScope, composer, num.intValue());
        return Unit.a;
    }

    public final void invoke(RowScope $this$TextButton, Composer composer, int changed) {
        Intrinsics.f($this$TextButton, "$this$TextButton");
        // The three-argument form tests mask 81 against 16. For example, changed 16 or 18 yields
        // 16 and can skip, while 17 yields 17 and 80 yields 80, so those always draw. Skipping
        // also needs composer.y() to be true.
        if ((changed & 81) == 16 && composer.y()) {
            composer.e();
        } else {
            e0_2$b composerMarker = e0_2.a_5;
            TextKt.b("去系统设置", null, ColorKt.getPrimary(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131066);
        }
    }
}
