/*
 * Emits the fixed text 邀请码 (invite code) as a two-argument composable from one shared instance.
 * The untyped invoke casts the composer and unboxes the Number flags before delegating. The typed
 * invoke returns early when skipping is allowed.
 */
package com.alsanex.ui.screens;

import com.alsanex.ui.ComposeJava;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

final class InviteCodeTextLambda extends Lambda implements Function2 {
    public static final InviteCodeTextLambda INSTANCE = new InviteCodeTextLambda();

    public InviteCodeTextLambda() {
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
            // Mask 11 keeps bits 0, 1 and 3, so changed = 2 skips when the composer is skipping.
            // Changed = 10 or 3 renders.
            composer.skipToGroupEnd();
            return;
        }
        ComposeJava.Text("邀请码", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
    }
}
