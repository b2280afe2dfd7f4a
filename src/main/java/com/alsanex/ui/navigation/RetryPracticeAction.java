/*
 * Retry callback: it clears 本次结果 and reopens "practice" with PracticeNavOptions, which first
 * removes the "report" entry and everything above it.
 */
package com.alsanex.ui.navigation;

import androidx.navigation.NavHostController;

import com.alsanex.ui.screens.本次结果;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class RetryPracticeAction extends Lambda implements Function0 {

    final NavHostController navController;

    public RetryPracticeAction(NavHostController navController) {
        super(0);
        this.navController = navController;
    }

    @Override
    public Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        // Clearing comes before navigate, the same order as in PracticePlanSelectAction.
        本次结果.INSTANCE.清空();
        navController.navigate("practice", PracticeNavOptions.INSTANCE);
    }

}
