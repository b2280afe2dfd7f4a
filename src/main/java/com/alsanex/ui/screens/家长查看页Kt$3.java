package com.alsanex.ui.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class 家长查看页Kt$3 extends Lambda implements Function0 {
    public static final 家长查看页Kt$3 INSTANCE = new 家长查看页Kt$3();

    public 家长查看页Kt$3() {
        super(0);
    }

    @Override
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    /**
     * Default onBack when bit 1 of defaultFlags is set; a click does nothing.
     */
    public final void invoke_2() {}
}
