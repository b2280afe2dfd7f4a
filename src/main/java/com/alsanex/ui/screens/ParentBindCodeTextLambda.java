/*
 * Emits the heading 家长绑定码 (parent binding code) in bold as a two-argument composable from one
 * shared instance. The untyped invoke unboxes the flags and calls the typed invoke. The typed
 * invoke returns early when skipping is allowed, otherwise it renders.
 */
package com.alsanex.ui.screens;

import com.alsanex.ui.ComposeJava;
import androidx.compose.ui.text.font.FontWeight;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

final class ParentBindCodeTextLambda extends Lambda implements Function2 {
    public static final ParentBindCodeTextLambda INSTANCE = new ParentBindCodeTextLambda();

    public ParentBindCodeTextLambda() {
        super(2);
    }

    @Override // kotlin.jvm.functions.Function2
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        // skip when nothing changed
        if ((changed & 11) == 2 && composer.getSkipping()) {
            // Taken for changed & 11 == 2, for example 2 but not 3 or 10, while the composer is
            // skipping.
            composer.skipToGroupEnd();
            return;
        }
        FontWeight unusedConstant = FontWeight.Companion.getSemiBold();
        // The bold weight sits in the sixth argument, and the trailing ints differ from the
        // plain-label calls.
        ComposeJava.Text("家长绑定码", null, 0L, 0L, null, FontWeight.Companion.getBold(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 196614, 0, 131038);
    }
}
