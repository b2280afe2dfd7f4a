/*
 * Singleton two-argument function that casts its arguments and, unless its skip test passes, calls
 * 节奏图标 with a modifier built from the value 44.
 */
package com.alsanex.ui.screens;

import androidx.compose.foundation.layout.d_2;

import j1.e0_2;
import j1.e0_2$b;

import l6.k_2;

import x6.p_2;

final class ComposableSingletons$u97f3u57fau5165u53e3Kt$6
extends y6.j_2 implements p_2 {
    public static final ComposableSingletons$u97f3u57fau5165u53e3Kt$6 INSTANCE = new ComposableSingletons$u97f3u57fau5165u53e3Kt$6();

    public ComposableSingletons$u97f3u57fau5165u53e3Kt$6() {
        super(2);
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        this.invoke((j1.i_2)composer, ((Number)changed).intValue());
        return k_2.a;
    }

    public final void invoke(j1.i_2 composer, int changed) {
        // Skips when changed masked with 0xB is exactly 2 and composer.y() is true; changed 2 or 6
        // gives 2, but 3 gives 3. When it skips, only composer.e() runs.
        if ((changed & 0xB) == 2 && composer.y()) {
            composer.e();
            return;
        }
        e0_2$b composerCompanion = e0_2.a_5;
        int modifierConstant = androidx.compose.ui.e.a_5;
        u97f3u57fau5165u53e3Kt.节奏图标(d_2.k(androidx.compose.ui.e.a_2.c, 44), composer, 6);
    }
}
