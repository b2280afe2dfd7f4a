/*
 * Renders a fixed explanatory paragraph in the secondary text colour. Material3 Text receives
 * n_2.U(13) in the font-size position and n_2.U(20) in the line-height position. The boxed invoke
 * unboxes the flags and delegates to the int overload.
 */
package com.alsanex.ui.screens;

import app.render.n_2;

import androidx.compose.material3.TextKt;

import com.alsanex.ui.theme.ColorKt;

import j1.Composer;
import j1.e0_2;
import j1.e0_2$b;

import l6.Unit;

import x6.Function2;

import y6.Lambda;

final class ComposableSingletons$PracticeScreenKt$12 extends Lambda implements Function2<Composer, Integer, Unit> {
    public static final ComposableSingletons$PracticeScreenKt$12 INSTANCE = new ComposableSingletons$PracticeScreenKt$12();

    public ComposableSingletons$PracticeScreenKt$12() {
        super(2);
    }

    @Override
    public Unit invoke(Composer composer, Integer num) {
        invoke(composer, num.intValue());
        return Unit.a;
    }

    public final void invoke(Composer composer, int changed) {
        if ((changed & 11) == 2 && composer.y()) {
            composer.e();
        } else {
            e0_2$b composerMarker = e0_2.a_5;
            // The string contains an explicit \n, so the paragraph always has at least two lines.
            // The line-height value applies to each of them, including any extra lines produced by
            // wrapping.
            TextKt.b("\u770b\u8c31\u3001\u9009\u6bb5\u3001\u7ec3\u90fd\u53ef\u4ee5\u4e0d\u767b\u5f55\uff1b\u4f46\u8bc4\u4ef7\u8981\u628a\u5f55\u97f3\u4f20\u5230\u670d\u52a1\u5668\u5224\u5206\uff0c\u9700\u8981\u4e00\u4e2a\u8d26\u53f7\u3002\n\u8fd9\u4e00\u6b21\u7684\u5f55\u97f3\u8fd8\u7559\u7740\u2014\u2014\u767b\u5f55\u540e\u518d\u7ec3\u4e00\u904d\u5c31\u80fd\u770b\u8bc4\u4ef7\u3002", null, ColorKt.getThemeTextSecondary(), n_2.U(13), null, null, null, 0L, null, null, n_2.U(20), 0, false, 0, 0, null, null, composer, 3078, 6, 130034);
        }
    }
}
