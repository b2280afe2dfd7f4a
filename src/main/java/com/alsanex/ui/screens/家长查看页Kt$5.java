package com.alsanex.ui.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class 家长查看页Kt$5 extends Lambda implements Function0 {
    public static final 家长查看页Kt$5 INSTANCE = new 家长查看页Kt$5();

    public 家长查看页Kt$5() {
        super(0);
    }

    @Override
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    /**
     * Default onHomework when bit 4 of defaultFlags is set; tapping does nothing.
     */
    public final void invoke_2() {}
}
