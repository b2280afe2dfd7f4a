/*
 * Shares one stateless two-argument lambda through INSTANCE. When called, it either passes
 * BackIcon's vector, the label "返回" (back), null, the theme primary text colour, the composer and
 * the fixed values 48 and 4 to IconKt.b, or it calls skipToGroupEnd.
 */
package com.alsanex.ui.screens;

import androidx.compose.material3.IconKt;

import com.alsanex.ui.theme.ColorKt;

import icons.BackIcon;

import runtime.Composer;
import runtime.RuntimeMarkers;

import lang.Unit;

import functions.Function2;

import internal.BaseLambda;

final class ComposableSingletons$u4e0au4f20u4e50u8c31u9875Kt$5 extends BaseLambda implements Function2 {
    public static final ComposableSingletons$u4e0au4f20u4e50u8c31u9875Kt$5 INSTANCE = new ComposableSingletons$u4e0au4f20u4e50u8c31u9875Kt$5();

    public ComposableSingletons$u4e0au4f20u4e50u8c31u9875Kt$5() {
        super(2);
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        // With changed=2, 2&11=2, so the icon is skipped only if the composer is also skipping.
        // With changed=0, 0&11=0, so it always draws.
        if ((changed & 11) != 2 || !composer.isSkipping()) {
            RuntimeMarkers.Marker marker = RuntimeMarkers.CURRENT;
            IconKt.b(BackIcon.getVector(), "返回", null, ColorKt.getThemeTextPrimary(), composer, 48, 4);
        } else {
            composer.skipToGroupEnd();
        }
    }
}
