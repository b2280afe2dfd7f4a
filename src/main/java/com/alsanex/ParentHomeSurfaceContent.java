/*
 * Middle layer of the parent home composition. It fills the screen with a Surface in
 * ColorKt.getBgDeep() and hosts ParentHomeScreenContent inside it as a composable lambda, passing
 * the UserManager and activity down.
 */
package com.alsanex;

import com.alsanex.ui.ComposeJava;
import com.alsanex.ui.theme.ColorKt;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.ui.Modifier;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ParentHomeSurfaceContent extends Lambda implements Function2 {
    final u5bb6u957fu7aefActivity activity;
    final UserManager manager;

    public ParentHomeSurfaceContent(UserManager userManager, u5bb6u957fu7aefActivity activity) {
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
        // Worked example: i = 2 gives 2 & 11 = 2, so a skipping composer jumps to the group end; i
        // = 0 gives 0 and i = 3 gives 3, and both always emit.
        if ((i & 11) != 2 || !composer.getSkipping()) {
            // The fixed key 1188619720 identifies this inner lambda's group across recompositions,
            // and true marks it as tracked, so the screen lambda is reused rather than treated as
            // new content.
            ComposeJava.Surface(SizeKt.fillMaxSize(Modifier.Companion, 1f), ColorKt.getBgDeep(), (Function2) ComposableLambdaKt.composableLambda(composer, 1188619720, true, new ParentHomeScreenContent(this.manager, this.activity)), composer, 6);
            return;
        }
        composer.skipToGroupEnd();
    }
}
