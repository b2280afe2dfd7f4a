/*
 * Two-argument content. When the skip test holds it calls composer.e(). Otherwise it passes "切换账号"
 * (switch account) to TextKt.b, with 0L in the colour position and z2.p_2.n as the sixth argument.
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.TextKt;

import l6.k_2;

import x6.p_2;

import y6.j_2;

final class ComposableSingletons$SettingsScreenKt$10 extends j_2 implements p_2 {
    public static final ComposableSingletons$SettingsScreenKt$10 INSTANCE = new ComposableSingletons$SettingsScreenKt$10();

    public ComposableSingletons$SettingsScreenKt$10() {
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
            composer.e();
        } else {
            // 196614 is 6 plus 196608 (3 << 16). 131038 is 131070 minus 32, so bit 5 is cleared,
            // which matches the sixth argument z2.p_2.n being supplied.
            TextKt.b("切换账号", null, 0L, 0L, null, z2.p_2.n, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 196614, 0, 131038);
        }
    }
}
