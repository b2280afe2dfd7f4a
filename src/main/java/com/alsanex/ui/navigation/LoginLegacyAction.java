/*
 * Adapts a one-string callback into a no-argument one that always passes "login", so the screens
 * that receive it can trigger it without knowing the string.
 */
package com.alsanex.ui.navigation;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class LoginLegacyAction extends Lambda implements Function0 {

    final Function1<String, Unit> onNavigateToLegacy;

    public LoginLegacyAction(Function1<? super String, Unit> function1) {
        super(0);
        this.onNavigateToLegacy = (Function1<String, Unit>) function1;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        onNavigateToLegacy.invoke("login");
    }

}
