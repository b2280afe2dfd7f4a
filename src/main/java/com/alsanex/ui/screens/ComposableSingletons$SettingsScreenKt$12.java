/*
 * Two-argument content. When the skip test holds it calls composer.e(). Otherwise it passes the
 * label "主题" (theme) with ColorKt.getThemeTextPrimary() to TextKt.b, using flags 6, 0 and 131066.
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.TextKt;

import com.alsanex.ui.theme.ColorKt;

import l6.k_2;

import x6.p_2;

import y6.j_2;

final class ComposableSingletons$SettingsScreenKt$12 extends j_2 implements p_2 {
    public static final ComposableSingletons$SettingsScreenKt$12 INSTANCE = new ComposableSingletons$SettingsScreenKt$12();

    public ComposableSingletons$SettingsScreenKt$12() {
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
            // Example: changed = 6 gives 6 & 11 = 2, so composer.y() decides. changed = 10 gives
            // 10 & 11 = 10, so the label is emitted.
            composer.e();
        } else {
            TextKt.b("主题", null, ColorKt.getThemeTextPrimary(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131066);
        }
    }
}
