/*
 * Zero-argument Kotlin function object passed to the parent home screen as its logout action.
 * Invoking it logs the user out through UserManager, opens LoginActivity and finishes the parent
 * activity.
 */
package com.alsanex;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ParentHomeLogoutAction extends Lambda implements Function0 {
    final u5bb6u957fu7aefActivity activity;
    final UserManager manager;

    public ParentHomeLogoutAction(UserManager userManager, u5bb6u957fu7aefActivity activity) {
        super(0);
        this.manager = userManager;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        performLogout();
        return Unit.INSTANCE;
    }

    public final void performLogout() {
        this.manager.logout();
        this.activity.startActivity(new Intent(this.activity, LoginActivity.class));
        // Finishing after starting login removes the parent screen from the back stack, so Back
        // cannot return to it after logout.
        this.activity.finish();
    }
}
