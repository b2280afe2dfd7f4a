/*
 * Another stateless Function2 singleton with the same back-icon shape. Its typed invoke sends
 * BackIcon's vector, "返回" (back) and the theme primary text colour to IconKt.b, or calls
 * skipToGroupEnd.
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

final class ComposableSingletons$我的上传页Kt$2 extends BaseLambda implements Function2 {
    public static final ComposableSingletons$我的上传页Kt$2 INSTANCE = new ComposableSingletons$我的上传页Kt$2();

    public ComposableSingletons$我的上传页Kt$2() {
        super(2);
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        // Casting changed to Number before calling intValue() accepts any boxed numeric type. The
        // result is always Unit.INSTANCE.
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        if ((changed & 11) != 2 || !composer.isSkipping()) {
            RuntimeMarkers.Marker marker = RuntimeMarkers.CURRENT;
            IconKt.b(BackIcon.getVector(), "返回", null, ColorKt.getThemeTextPrimary(), composer, 48, 4);
        } else {
            composer.skipToGroupEnd();
        }
    }
}
