/*
 * Renders a fixed explanatory paragraph in the secondary text colour. Material3 Text receives
 * n_2.U(13) as the font size and n_2.U(20) as the line height. The boxed invoke unboxes the flags
 * and calls the int overload.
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

final class ComposableSingletons$PracticeScreenKt$8 extends Lambda implements Function2<Composer, Integer, Unit> {
    public static final ComposableSingletons$PracticeScreenKt$8 INSTANCE = new ComposableSingletons$PracticeScreenKt$8();

    public ComposableSingletons$PracticeScreenKt$8() {
        super(2);
    }

    @Override
    public Unit invoke(Composer composer, Integer num) {
        invoke(composer, num.intValue());
        return Unit.a;
    }

    public final void invoke(Composer composer, int changed) {
        // Changed 2 masked with 11 gives 2, so the paragraph can be skipped; changed 10 gives 10
        // and always redraws.
        if ((changed & 11) == 2 && composer.y()) {
            composer.e();
        } else {
            e0_2$b composerMarker = e0_2.a_5;
            // Because the size and line-height values are passed explicitly, this paragraph
            // matches the other explanatory text even if the theme's default text style changes.
            TextKt.b("\u5224\u8282\u594f\u548c\u97f3\u51c6\u90fd\u8981\u542c\u58f0\u97f3\u3002\u8bf7\u5141\u8bb8\u9ea6\u514b\u98ce\uff1b\u5982\u679c\u4e4b\u524d\u70b9\u8fc7\u201c\u4e0d\u518d\u8be2\u95ee\u201d\uff0c\u8981\u53bb\u7cfb\u7edf\u8bbe\u7f6e\u91cc\u6253\u5f00\u3002", null, ColorKt.getThemeTextSecondary(), n_2.U(13), null, null, null, 0L, null, null, n_2.U(20), 0, false, 0, 0, null, null, composer, 3078, 6, 130034);
        }
    }
}
