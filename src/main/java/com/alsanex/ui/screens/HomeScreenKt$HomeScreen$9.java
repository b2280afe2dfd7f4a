package com.alsanex.ui.screens;

import l6.k_2;

/**
 * Shared zero-argument callback with an empty body; calling it has no effect.
 */
final class HomeScreenKt$HomeScreen$9
extends y6.j_2 implements x6.a_2 {
    public static final HomeScreenKt$HomeScreen$9 INSTANCE = new HomeScreenKt$HomeScreen$9();

    public HomeScreenKt$HomeScreen$9() {
        super(0);
    }

    @Override
    public Object invoke() {
        this.doInvoke();
        return k_2.a;
    }

    public final void doInvoke() {
    }
}
