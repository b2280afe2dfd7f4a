/*
 * The logout action for the teacher destination. It calls logout() on the UserManager instance for
 * the captured Context, then forwards "logged_out" to the legacy navigation callback.
 */
package com.alsanex.ui.navigation;

import android.content.Context;

import com.alsanex.UserManager;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$9$3 extends Lambda implements Function0 {
    final Context $ctx;
    final Function1<String, Unit> $onNavigateToLegacy;

    public AppNavigationKt$AppNavigation$4$9$3(Context context, Function1<? super String, Unit> function1) {
        super(0);
        this.$ctx = context;
        this.$onNavigateToLegacy = (Function1<String, Unit>) function1;
    }

    @Override // kotlin.jvm.functions.Function0
    public Object invoke() {
        invokeAction();
        return Unit.INSTANCE;
    }

    public final void invokeAction() {
        UserManager.getInstance(this.$ctx).logout();
        // This runs only after logout() returns, so if logout() throws, the legacy callback is
        // never invoked.
        this.$onNavigateToLegacy.invoke("logged_out");
    }
}
