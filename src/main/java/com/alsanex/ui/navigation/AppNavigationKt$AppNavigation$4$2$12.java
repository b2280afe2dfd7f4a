/*
 * Handles the home screen's role pick, routing by the chosen label and, for the teacher label, by
 * the role stored in UserManager. It can push a Compose route, call the legacy navigation
 * callback, or launch LoginActivity through the captured Context.
 */
package com.alsanex.ui.navigation;

import android.content.Context;
import android.content.Intent;

import com.alsanex.LoginActivity;
import com.alsanex.UserManager;

import kotlin.Unit;

import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$2$12 extends Lambda implements Function1 {
    final NavHostController $navController;
    final Context $ctx;
    final Function1<String, Unit> $onNavigateToLegacy;

    public AppNavigationKt$AppNavigation$4$2$12(NavHostController navController, Context ctx,
            Function1<? super String, Unit> onNavigateToLegacy) {
        super(1);
        $navController = navController;
        $ctx = ctx;
        $onNavigateToLegacy = (Function1<String, Unit>) onNavigateToLegacy;
    }

    @Override
    public Object invoke(Object role) {
        invoke((String) role);
        return Unit.INSTANCE;
    }

    public final void invoke(String t) {
        Intrinsics.checkNotNullParameter(t, "t");
        // The label "家长" goes straight to "parent_view" with no stored-role check.
        if (Intrinsics.areEqual(t, "家长")) {
            $navController.navigate("parent_view");
        } else if (Intrinsics.areEqual(t, "老师")) {
            if (Intrinsics.areEqual(UserManager.getInstance($ctx).getRole(), "teacher")) {
                $onNavigateToLegacy.invoke("teacher_workbench");
            } else {
                // Any label other than "家长" or "老师" reaches neither branch and the pick does
                // nothing.
                $ctx.startActivity(new Intent($ctx, LoginActivity.class));
            }
        }
    }
}
