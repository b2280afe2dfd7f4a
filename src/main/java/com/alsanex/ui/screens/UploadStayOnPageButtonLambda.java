/*
 * Supplies button-row content showing the fixed label 留在此页 (stay on this page) from one shared
 * instance. The untyped Function3 invoke unboxes the flags, calls the typed invoke and returns
 * Unit. The typed invoke checks the scope for null, then either skips recomposition or emits the
 * text.
 */
package com.alsanex.ui.screens;

import com.alsanex.ui.ComposeJava;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import androidx.compose.foundation.layout.RowScope;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class UploadStayOnPageButtonLambda extends Lambda implements Function3 {
    public static final UploadStayOnPageButtonLambda INSTANCE = new UploadStayOnPageButtonLambda();

    public UploadStayOnPageButtonLambda() {
        super(3);
    }

    @Override // kotlin.jvm.functions.Function3
    public Object invoke(Object scope, Object composer, Object changed) {
        invoke((RowScope) scope, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(RowScope textButtonScope, Composer composer, int changed) {
        Intrinsics.checkNotNullParameter(textButtonScope, "$this$TextButton");
        // skip when nothing changed
        if ((changed & 81) == 16 && composer.getSkipping()) {
            // Only for changed & 81 == 16 with a skipping composer: 16 keeps the earlier output,
            // while 17 or 80 fall through to ComposeJava.Text.
            composer.skipToGroupEnd();
            return;
        }
        ComposeJava.Text("留在此页", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
    }
}
