/*
 * Three-argument content with an h1_2 scope. It passes the label "取消" (cancel) in
 * ColorKt.getThemeTextHint(), not in the primary colour that SettingsScreenKt$1 uses for its
 * label.
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.TextKt;

import com.alsanex.ui.theme.ColorKt;

import l6.k_2;

import x0.h1_2;

import x6.q_2;

import y6.j_2;

final class ComposableSingletons$SettingsScreenKt$11 extends j_2 implements q_2 {
    public static final ComposableSingletons$SettingsScreenKt$11 INSTANCE = new ComposableSingletons$SettingsScreenKt$11();

    public ComposableSingletons$SettingsScreenKt$11() {
        super(3);
    }

    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        invoke((h1_2) scope, (j1.i_2) composer, ((Number) changed).intValue());
        return k_2.a;
    }

    public final void invoke(h1_2 TextButton, j1.i_2 composer, int changed) {
        // This call comes before the skip test, so it runs on every invocation, including those
        // that end in composer.e().
        y6.i_2.f(TextButton, "$this$TextButton");
        // Skip recomposition when inputs are unchanged and skipping is allowed
        if ((changed & 81) == 16 && composer.y()) {
            composer.e();
            return;
        }
        TextKt.b("取消", null, ColorKt.getThemeTextHint(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131066);
    }
}
