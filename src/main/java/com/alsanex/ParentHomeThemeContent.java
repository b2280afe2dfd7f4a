/*
 * Outer layer of the parent home composition, set as the activity content. It wraps
 * ParentHomeSurfaceContent in LianbanTheme, so the theme, surface and screen are nested in that
 * order.
 */
package com.alsanex;

import com.alsanex.ui.theme.ThemeKt;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ParentHomeThemeContent extends Lambda implements Function2 {
    final u5bb6u957fu7aefActivity activity;
    final UserManager manager;

    /**
     * Holds the UserManager and activity only to pass them down unchanged through the inner layers
     * to the logout action.
     */
    public ParentHomeThemeContent(UserManager userManager, u5bb6u957fu7aefActivity activity) {
        super(2);
        this.manager = userManager;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int i) {
        // Emits unless i & 11 equals 2 and composer.getSkipping() is true, e.g. i = 6 takes the composer.skipToGroupEnd()
        // branch.
        if ((i & 11) != 2 || !composer.getSkipping()) {
            // The fixed key -1222111165 identifies this lambda's group across recompositions.
            ThemeKt.LianbanTheme((Function2) ComposableLambdaKt.composableLambda(composer, -1222111165, true, new ParentHomeSurfaceContent(this.manager, this.activity)), composer, 6);
            return;
        }
        composer.skipToGroupEnd();
    }
}
