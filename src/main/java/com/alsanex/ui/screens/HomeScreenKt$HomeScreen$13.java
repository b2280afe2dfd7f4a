package com.alsanex.ui.screens;

import l6.k_2;

/**
 * One-argument callback taking a String. The argument goes only to y6.i_2.f; nothing else happens.
 */
final class HomeScreenKt$HomeScreen$13
extends y6.j_2 implements x6.l_2 {
    public static final HomeScreenKt$HomeScreen$13 INSTANCE = new HomeScreenKt$HomeScreen$13();

    public HomeScreenKt$HomeScreen$13() {
        super(1);
    }

    @Override
    public Object invoke(Object value) {
        this.invoke((String)value);
        return k_2.a;
    }

    public final void invoke(String it) {
        y6.i_2.f(it, "it");
    }
}
