/*
 * Stateless zero-argument function singleton whose work method is empty, so calling it changes
 * nothing and yields the Unit value.
 */
package com.alsanex.ui.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class HomeScreenKt$HomeScreen$11
extends Lambda implements Function0 {
    public static final HomeScreenKt$HomeScreen$11 INSTANCE = new HomeScreenKt$HomeScreen$11();

    public HomeScreenKt$HomeScreen$11() {
        super(0);
    }

    @Override
    public Object invoke() {
        // Delegates to doInvoke, then returns Unit.INSTANCE to satisfy the generic Function0
        // contract.
        this.doInvoke();
        return Unit.INSTANCE;
    }

    public final void doInvoke() {
    }
}
