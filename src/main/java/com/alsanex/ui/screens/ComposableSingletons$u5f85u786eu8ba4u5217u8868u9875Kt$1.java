/*
 * Draws this screen's back icon. The typed invoke hands BackIcon's vector, "返回" (back), null and
 * the theme primary text colour to IconKt.b, along with the composer and the fixed values 48 and
 * 4.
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

final class ComposableSingletons$u5f85u786eu8ba4u5217u8868u9875Kt$1 extends BaseLambda implements Function2 {
    public static final ComposableSingletons$u5f85u786eu8ba4u5217u8868u9875Kt$1 INSTANCE = new ComposableSingletons$u5f85u786eu8ba4u5217u8868u9875Kt$1();

    public ComposableSingletons$u5f85u786eu8ba4u5217u8868u9875Kt$1() {
        super(2);
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        // The left test alone forces a draw whenever changed&11 is not 2; for example, changed=10
        // gives 10&11=10. Only when the result is 2 does composer.isSkipping() decide.
        if ((changed & 11) != 2 || !composer.isSkipping()) {
            RuntimeMarkers.Marker marker = RuntimeMarkers.CURRENT;
            IconKt.b(BackIcon.getVector(), "返回", null, ColorKt.getThemeTextPrimary(), composer, 48, 4);
        } else {
            composer.skipToGroupEnd();
        }
    }
}
