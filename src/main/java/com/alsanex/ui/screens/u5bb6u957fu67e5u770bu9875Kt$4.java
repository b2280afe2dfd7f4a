package com.alsanex.ui.screens;

import l6.k_2;

final class u5bb6u957fu67e5u770bu9875Kt$4 extends y6.j_2 implements x6.a_2 {
    public static final u5bb6u957fu67e5u770bu9875Kt$4 INSTANCE = new u5bb6u957fu67e5u770bu9875Kt$4();

    public u5bb6u957fu67e5u770bu9875Kt$4() {
        super(0);
    }

    @Override
    public Object invoke() {
        invoke_2();
        return k_2.a;
    }

    /**
     * Default onPlans when bit 2 of defaultFlags is set; tapping does nothing.
     */
    public final void invoke_2() {}
}
