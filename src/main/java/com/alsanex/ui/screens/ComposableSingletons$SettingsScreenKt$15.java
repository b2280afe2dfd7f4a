/*
 * Three-argument content with an h1_2 scope. It passes "关闭" (close) to TextKt.b with 0L in the
 * colour position, whereas SettingsScreenKt$1 gives the same text ColorKt.getPrimary().
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.TextKt;

import l6.k_2;

import x0.h1_2;

import x6.q_2;

import y6.j_2;

final class ComposableSingletons$SettingsScreenKt$15 extends j_2 implements q_2 {
    public static final ComposableSingletons$SettingsScreenKt$15 INSTANCE = new ComposableSingletons$SettingsScreenKt$15();

    public ComposableSingletons$SettingsScreenKt$15() {
        super(3);
    }

    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        invoke((h1_2) scope, (j1.i_2) composer, ((Number) changed).intValue());
        return k_2.a;
    }

    public final void invoke(h1_2 TextButton, j1.i_2 composer, int changed) {
        y6.i_2.f(TextButton, "$this$TextButton");
        // Skip recomposition when inputs are unchanged and skipping is allowed
        if ((changed & 81) == 16 && composer.y()) {
            composer.e();
            return;
        }
        // 131070 is 2^17 - 2, so bits 1 to 16 are set and only bit 0, the position of the string,
        // is clear. This matches a call in which every argument after the string is 0L, null, 0 or
        // false.
        TextKt.b("关闭", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
    }
}
