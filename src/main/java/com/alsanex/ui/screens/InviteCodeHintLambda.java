package com.alsanex.ui.screens;

import androidx.compose.material3.m3_2;

import j1.Composer;
import j1.e0_2;
import j1.e0_2$b;

import l6.Unit;

import x6.Function2;

import y6.Lambda;

/**
 * Hint text content with no receiver. Only the shared INSTANCE is wrapped by
 * SettingsScreenLambdas.
 */
final class InviteCodeHintLambda extends Lambda implements Function2 {
    public static final InviteCodeHintLambda INSTANCE = new InviteCodeHintLambda();

    public InviteCodeHintLambda() {
        super(2);
    }

    @Override // x6.Function2
    public Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        // skip when nothing changed
        if ((changed & 11) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        e0_2$b unused = e0_2.a_5;
        z2.p_2 unusedConstant = z2.p_2.k;
        // Position 5 differs from the plain-text calls. 131038 is 131070 minus 32 (bit 5), and
        // 196614 is 6 plus 3 << 16, so keep these in step.
        m3_2.b("输入班级邀请码", null, 0L, 0L, null, z2.p_2.n, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 196614, 0, 131038);
    }
}
