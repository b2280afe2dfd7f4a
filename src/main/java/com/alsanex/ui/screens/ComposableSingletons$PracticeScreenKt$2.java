/*
 * Fills a card's column with one horizontal row: an icon vector, an element built from
 * d_2.n(companion, 8), and a small line of fixed text in the theme hint colour. The row node is
 * emitted by hand through the composer: two groups are opened, the node is created or reused, then
 * its measure policy, locals and key hash are set, then the content runs, and m1_2.A(composer)
 * ends the sequence. These steps depend on that order. The icon vector is built lazily and stored
 * in the static g1.b_2.a, and later passes reuse it.
 */
package com.alsanex.ui.screens;

import app.render.m1_2;

import androidx.compose.foundation.layout.c_2;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.TextKt;
import androidx.compose.ui.Modifier;

import com.alsanex.ui.theme.ColorKt;

import d2.ImageVector;
import d2.PathBuilder;
import d2.PathNode;
import d2.n_2;

import j1.Applier;
import j1.Composer;
import j1.e0_2;
import j1.e0_2$b;
import j1.e2_2;
import j1.z2_2;

import l2.b0_2;
import l2.s_2;

import l6.Unit;

import n2.b0_2$a;
import n2.g_2;
import n2.g_2$a_2$a;

import u1.b_2;

import x0.ColumnScope;
import x0.f1_2;

import x6.Function3;

import y6.Intrinsics;
import y6.Lambda;

import z1.SolidColor;

final class ComposableSingletons$PracticeScreenKt$2 extends Lambda implements Function3<ColumnScope, Composer, Integer, Unit> {
    public static final ComposableSingletons$PracticeScreenKt$2 INSTANCE = new ComposableSingletons$PracticeScreenKt$2();

    public ComposableSingletons$PracticeScreenKt$2() {
        super(3);
    }

    @Override
    public Unit invoke(ColumnScope columnScope, Composer composer, Integer num) {
        invoke(columnScope, composer, num.intValue());
        return Unit.a;
    }

    public final void invoke(ColumnScope $this$Card, Composer composer, int changed) {
        Intrinsics.f($this$Card, "$this$Card");
        // With mask 81, for example, changed 16 gives 16 and may skip, while changed 80 gives 80
        // and always renders the row.
        if ((changed & 81) == 16 && composer.y()) {
            composer.e();
        } else {
            e0_2$b composerMarker = e0_2.a_5;
            Modifier.Companion companion = Modifier.Companion.c;
            // This modifier, built from companion and 12, goes only to s_2.b below and so belongs
            // to the row node. The icon and the other children start again from the bare
            // companion.
            Modifier paddedModifier = c_2.e(companion, 12);
            b_2.b_3 centerVertically = u1.a_2.a_3.g;
            composer.f(693286680);
            b0_2 measurePolicy = f1_2.a(x0.b_2.a, centerVertically, composer);
            composer.f(-1323940314);
            int compositeKeyHash = g2.c_2.U(composer);
            e2_2 localMap = composer.r();
            g_2.g_3.getClass();
            b0_2$a nodeFactory = g_2.a_2.b_4;
            q1.a_2 materializer = s_2.b(paddedModifier);
            // If composer.E() is not an Applier, g2.c_2.a0() is called and throw null ends the
            // call before any node is emitted.
            if (!(composer.E() instanceof Applier)) {
                g2.c_2.a0();
                throw null;
            }
            composer.x();
            // Exactly one of o(nodeFactory) and s() runs, depending on composer.q(). The same q()
            // result also forces the key-hash write below.
            if (composer.q()) {
                composer.o(nodeFactory);
            } else {
                composer.s();
            }
            // The measure policy and the composer's locals are applied before the key hash and the
            // children, so the content always runs against a fully configured node.
            g2.c_2.D0(composer, measurePolicy, g_2.a_2.f_4);
            g2.c_2.D0(composer, localMap, g_2.a_2.e_2);
            g_2$a_2$a setKeyHash = g_2.a_2.i;
            // The hash is written when q() is true or when composer.g() differs from it. For
            // example, a stored 42 against a new 42 skips the write, while 42 against 57 performs
            // it.
            if (composer.q() || !Intrinsics.a(composer.g(), compositeKeyHash)) {
                m1_2.x(compositeKeyHash, composer, compositeKeyHash, setKeyHash);
            }
            // Content emission starts only here, after all node properties are set. Everything
            // drawn below becomes a child of the row.
            a0.m_2.H(0, materializer, new z2_2<>(composer), composer, 2058660585);
            // The Bluetooth icon is built once and cached in a static field
            ImageVector bluetoothIcon = g1.b_2.a;
            // Only the first pass sees null and runs the builder. The result is assigned at the
            // end of this block, so later passes go straight to drawing with the stored vector.
            if (bluetoothIcon == null) {
                ImageVector.Builder iconBuilder = new ImageVector.Builder("Filled.Bluetooth");
                int fillType = n_2.a;
                SolidColor fillBrush = new SolidColor(z1.s_2.b);
                PathBuilder pathBuilder = new PathBuilder();
                pathBuilder.h(17.71f, 7.71f);
                pathBuilder.f(12.0f, 2.0f);
                pathBuilder.e(-1.0f);
                pathBuilder.a(new PathNode.r_2(7.59f));
                pathBuilder.f(6.41f, 5.0f);
                pathBuilder.f(5.0f, 6.41f);
                pathBuilder.f(10.59f, 12.0f);
                pathBuilder.f(5.0f, 17.59f);
                pathBuilder.f(6.41f, 19.0f);
                pathBuilder.f(11.0f, 14.41f);
                pathBuilder.f(11.0f, 22.0f);
                pathBuilder.e(1.0f);
                pathBuilder.g(5.71f, -5.71f);
                pathBuilder.g(-4.3f, -4.29f);
                pathBuilder.g(4.3f, -4.29f);
                pathBuilder.b();
                pathBuilder.h(13.0f, 5.83f);
                pathBuilder.g(1.88f, 1.88f);
                pathBuilder.f(13.0f, 9.59f);
                pathBuilder.f(13.0f, 5.83f);
                pathBuilder.b();
                pathBuilder.h(14.88f, 16.29f);
                pathBuilder.f(13.0f, 18.17f);
                pathBuilder.a(new PathNode.r_2(-3.76f));
                pathBuilder.g(1.88f, 1.88f);
                pathBuilder.b();
                // Each path call above appends to pathBuilder.a in order, and the whole list
                // becomes one path filled with the solid brush. Reordering or dropping a call
                // changes the drawn shape.
                ImageVector.Builder.a(iconBuilder, pathBuilder.a, fillBrush);
                bluetoothIcon = iconBuilder.b();
                g1.b_2.a = bluetoothIcon;
            }
            long bleDisconnected = ColorKt.getBleDisconnected();
            // The content description is null, so the icon has no accessible label of its own. It
            // is sized through d_2.k(companion, 20) and tinted by getBleDisconnected.
            IconKt.b(bluetoothIcon, null, androidx.compose.foundation.layout.d_2.k(companion, 20), bleDisconnected, composer, 432, 0);
            g2.c_2.i(androidx.compose.foundation.layout.d_2.n(companion, 8), composer, 6);
            long fontSize = a0.n_2.U(11);
            // The hint uses a0.n_2.U(11) in the font-size position and the theme hint colour. Like
            // the other children, it takes no modifier, so it sits directly after the previous
            // element in the row.
            TextKt.b("使用手机麦克风采集 · 连接练伴pro硬件获得更精准分析", null, ColorKt.getThemeTextHint(), fontSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3078, 0, 131058);
            // Runs after every child has been emitted, which ends the sequence begun by the group
            // and node calls above.
            m1_2.A(composer);
        }
    }
}
