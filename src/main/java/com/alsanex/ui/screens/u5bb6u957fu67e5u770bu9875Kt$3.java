package com.alsanex.ui.screens;

import l6.k_2;

final class u5bb6u957fu67e5u770bu9875Kt$3 extends y6.j_2 implements x6.a_2 {
    public static final u5bb6u957fu67e5u770bu9875Kt$3 INSTANCE = new u5bb6u957fu67e5u770bu9875Kt$3();

    public u5bb6u957fu67e5u770bu9875Kt$3() {
        super(0);
    }

    @Override
    public Object invoke() {
        invoke_2();
        return k_2.a;
    }

    /**
     * Default onBack when bit 1 of defaultFlags is set; a click does nothing.
     */
    public final void invoke_2() {}
}
