/*
 * Two-argument content for "使用方式" (how to use). It uses the same argument list and the masks
 * 196614 and 131038 as SettingsScreenKt$10 and $18, so only the label differs.
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.TextKt;

import l6.k_2;

import x6.p_2;

import y6.j_2;

final class ComposableSingletons$SettingsScreenKt$16 extends j_2 implements p_2 {
    public static final ComposableSingletons$SettingsScreenKt$16 INSTANCE = new ComposableSingletons$SettingsScreenKt$16();

    public ComposableSingletons$SettingsScreenKt$16() {
        super(2);
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((j1.i_2) composer, ((Number) changed).intValue());
        return k_2.a;
    }

    public final void invoke(j1.i_2 composer, int changed) {
        // Skip recomposition when inputs are unchanged and skipping is allowed
        if ((changed & 11) == 2 && composer.y()) {
            // With changed = 2, composer.y() decides. With changed = 1, 1 & 11 = 1 and the label
            // is emitted.
            composer.e();
        } else {
            TextKt.b("使用方式", null, 0L, 0L, null, z2.p_2.n, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 196614, 0, 131038);
        }
    }
}
