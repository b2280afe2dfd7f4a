/*
 * Emits the heading 输入班级邀请码 (enter class invite code) in bold as a two-argument composable from
 * one shared instance. The untyped invoke unboxes the flags and delegates to the typed invoke,
 * which skips or renders.
 */
package com.alsanex.ui.screens;

import com.alsanex.ui.ComposeJava;
import androidx.compose.ui.text.font.FontWeight;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

final class InviteCodeHintLambda extends Lambda implements Function2 {
    public static final InviteCodeHintLambda INSTANCE = new InviteCodeHintLambda();

    public InviteCodeHintLambda() {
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
            // Taken only for changed & 11 == 2, for example 2 but not 3, while the composer is
            // skipping.
            composer.skipToGroupEnd();
            return;
        }
        FontWeight unusedConstant = FontWeight.Companion.getSemiBold();
        // The bold weight goes in the sixth argument slot. The trailing int arguments here differ
        // from those in the plain-label calls of the same package.
        ComposeJava.Text("输入班级邀请码", null, 0L, 0L, null, FontWeight.Companion.getBold(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 196614, 0, 131038);
    }
}
