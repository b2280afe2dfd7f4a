/*
 * Draws an icon from the vector built as "Filled.Refresh", tinted with the theme's secondary text
 * colour and given a fixed content description. The vector is assembled from path calls on first
 * use and kept in the static g1.d_2.a, so each later invocation reuses the same ImageVector
 * instead of rebuilding it. The boxed invoke unboxes the flags and delegates to the int overload.
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.IconKt;

import com.alsanex.ui.theme.ColorKt;

import d2.ImageVector;
import d2.PathBuilder;
import d2.PathNode;
import d2.n_2;

import g1.d_2;

import j1.Composer;
import j1.e0_2;
import j1.e0_2$b;

import l6.Unit;

import x6.Function2;

import y6.Lambda;

import z1.SolidColor;
import z1.s_2;

final class ComposableSingletons$PracticeScreenKt$3 extends Lambda implements Function2<Composer, Integer, Unit> {
    public static final ComposableSingletons$PracticeScreenKt$3 INSTANCE = new ComposableSingletons$PracticeScreenKt$3();

    public ComposableSingletons$PracticeScreenKt$3() {
        super(2);
    }

    @Override
    public Unit invoke(Composer composer, Integer num) {
        invoke(composer, num.intValue());
        return Unit.a;
    }

    public final void invoke(Composer composer, int changed) {
        // For example, changed 2 masked with 11 gives 2, so composer.e() can replace drawing;
        // changed 1 gives 1, so the icon is drawn.
        if ((changed & 11) == 2 && composer.y()) {
            composer.e();
        } else {
            e0_2$b composerMarker = e0_2.a_5;
            // The Refresh icon is built once and cached in a static field
            ImageVector imageVector = d_2.a;
            // The field is null only until the first pass finishes this block. Nothing here resets
            // it, so the build cost is paid once per process.
            if (imageVector == null) {
                ImageVector.Builder iconBuilder = new ImageVector.Builder("Filled.Refresh");
                int fillType = n_2.a;
                SolidColor fillBrush = new SolidColor(s_2.b);
                PathBuilder pathBuilder = new PathBuilder();
                pathBuilder.h(17.65f, 6.35f);
                pathBuilder.c(16.2f, 4.9f, 14.21f, 4.0f, 12.0f, 4.0f);
                pathBuilder.d(-4.42f, 0.0f, -7.99f, 3.58f, -7.99f, 8.0f);
                pathBuilder.a(new PathNode.p_2(3.57f, 8.0f, 7.99f, 8.0f));
                pathBuilder.d(3.73f, 0.0f, 6.84f, -2.55f, 7.73f, -6.0f);
                pathBuilder.e(-2.08f);
                pathBuilder.d(-0.82f, 2.33f, -3.04f, 4.0f, -5.65f, 4.0f);
                pathBuilder.d(-3.31f, 0.0f, -6.0f, -2.69f, -6.0f, -6.0f);
                pathBuilder.a(new PathNode.p_2(2.69f, -6.0f, 6.0f, -6.0f));
                pathBuilder.d(1.66f, 0.0f, 3.14f, 0.69f, 4.22f, 1.78f);
                pathBuilder.f(13.0f, 11.0f);
                pathBuilder.e(7.0f);
                pathBuilder.a(new PathNode.s_2());
                pathBuilder.g(-2.35f, 2.35f);
                pathBuilder.b();
                // The accumulated nodes in pathBuilder.a form a single path filled with the solid
                // brush from s_2.b. The order of the calls above defines the outline and must be
                // kept.
                ImageVector.Builder.a(iconBuilder, pathBuilder.a, fillBrush);
                imageVector = iconBuilder.b();
                d_2.a = imageVector;
            }
            // Unlike a decorative icon, this one passes a description string, so assistive
            // services get a label. The tint is read from the theme on each call.
            IconKt.b(imageVector, "\u91cd\u7ec3", null, ColorKt.getThemeTextSecondary(), composer, 48, 4);
        }
    }
}
