/*
 * Innermost composable lambda of the parent home composition. It draws 家长端页Kt.家长端Screen with a new
 * ParentHomeLogoutAction bound to the same UserManager and activity, and sits inside
 * ParentHomeSurfaceContent.
 */
package com.alsanex;

import com.alsanex.ui.screens.家长端页Kt;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ParentHomeScreenContent extends Lambda implements Function2 {
    final u5bb6u957fu7aefActivity activity;
    final UserManager manager;

    public ParentHomeScreenContent(UserManager userManager, u5bb6u957fu7aefActivity activity) {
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
        // Content is emitted unless i & 11 equals 2 and composer.getSkipping() is true; e.g. i = 6 gives 2,
        // while i = 3 gives 3 and always emits.
        if ((i & 11) != 2 || !composer.getSkipping()) {
            家长端页Kt.家长端Screen(null, new ParentHomeLogoutAction(this.manager, this.activity), composer, 0, 1);
            return;
        }
        // Skipping leaves the content emitted by the previous composition in place instead of
        // rebuilding the screen.
        composer.skipToGroupEnd();
    }
}
