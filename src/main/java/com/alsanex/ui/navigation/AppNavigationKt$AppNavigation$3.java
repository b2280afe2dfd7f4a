/*
 * A no-argument callback whose body does nothing; invoking it simply returns Unit, and the shared
 * INSTANCE lets callers reuse one object instead of allocating a new one each time.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$3 extends Lambda implements Function0 {
    public static final AppNavigationKt$AppNavigation$3 INSTANCE = new AppNavigationKt$AppNavigation$3();

    public AppNavigationKt$AppNavigation$3() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        // The empty body runs first, and then Unit is returned to satisfy the generic Function0
        // result.
        invoke_2();
        return Unit.INSTANCE;
    }

    // Intentionally does nothing.
    public final void invoke_2() {
    }
}
