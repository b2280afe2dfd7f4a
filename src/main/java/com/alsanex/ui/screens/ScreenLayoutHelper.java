/*
 * Static helpers that bundle fixed sequences of composer and modifier calls, so several screens
 * can repeat them identically. Most return the result of one of their calls.
 */
package com.alsanex.ui.screens;

import app.render.n_2;

import androidx.compose.foundation.layout.d_2;

import com.alsanex.ui.theme.ColorKt;

import g2.c_2;

import j1.e2_2;

import l2.b0_2;

import n2.g_2;
import n2.g_2$a_2$a;

// Shared composer call sequences used by the screens.
public final class ScreenLayoutHelper {
    /**
     * The composer call on the sized modifier and the returned n_2.T(value) are independent: value
     * plays no part in the first call.
     */
    public static final long measureStep(androidx.compose.ui.e.a_2 modifier, float dp, j1.j_2 composer, int changed, double value) {
        c_2.i(d_2.g(modifier, dp), composer, changed);
        return n_2.T(value);
    }

    public static final androidx.compose.ui.e applyThemeBackground(androidx.compose.ui.e modifier, j1.j_2 composer, int key) {
        // The modifier is wrapped before composer.f(key) runs, and the wrapped modifier is
        // returned, not the argument.
        modifier = androidx.compose.foundation.c_2.b(modifier, ColorKt.getThemeBg());
        composer.f(key);
        return modifier;
    }

    public static final androidx.compose.ui.e applyBottomPadding(j1.j_2 composer, androidx.compose.ui.e modifier, int key) {
        modifier = n_2.E0(modifier, n_2.l0(composer));
        composer.f(key);
        return modifier;
    }

    public static final g_2$a_2$a bindTextStyle(j1.j_2 composer, j1.j_2 policyComposer, b0_2 policy, j1.j_2 localsComposer, e2_2 locals) {
        // Runs c_2.I first, then binds policy and locals on their own composers under two
        // different g_2.a_2 selectors.
        c_2.I(composer);
        c_2.D0(policyComposer, policy, g_2.a_2.c());
        c_2.D0(localsComposer, locals, g_2.a_2.d());
        return g_2.a_2.b();
    }

    public static final void endGroups(j1.j_2 composer) {
        // Fixed pattern B, C, B, B, B, C, B, B, which is six B calls and two C calls. Changing the
        // count or the order changes what the composer receives.
        composer.B();
        composer.C();
        composer.B();
        composer.B();
        composer.B();
        composer.C();
        composer.B();
        composer.B();
    }
}
