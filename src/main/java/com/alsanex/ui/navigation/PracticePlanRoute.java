/*
 * Composable destination body for the practice plan screen. It reads the numeric "tab" argument
 * from the back stack entry, builds a pop-or-home back action and remembers a login callback
 * across recompositions. It also hands 练习计划Screen a selection callback that writes into the shared
 * piece and plan state holders. Those MutableState and MutableIntState objects come from the
 * constructor and are passed through unchanged, so a selection made here is seen by whatever later
 * reads the same holders.
 */
package com.alsanex.ui.navigation;

import android.content.Context;
import android.os.BaseBundle;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import com.alsanex.ui.screens.练习计划页Kt;


import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

final class PracticePlanRoute extends Lambda implements Function3 {

    /**
     * Callback taking a route string; it is wrapped below so the screen gets a no-argument
     * version.
     */
    final Function1<String, Unit> onNavigateToLegacy;
    final int dirty;
    final NavHostController navController;
    final Context ctx;
    /**
     * The state holders from here down are only forwarded to PracticePlanSelectAction, which
     * writes them when a plan item is chosen.
     */
    final MutableState<String> pieceDelegate;
    final MutableIntState pieceTempoDelegate;
    final MutableState<String> pieceTimeSigDelegate;
    final MutableIntState pieceKeyDelegate;
    final MutableState<Boolean> pieceRepeatDelegate;
    final MutableState<String> scoreFileDelegate;
    final MutableIntState planStartDelegate;
    final MutableIntState planLengthDelegate;
    final MutableIntState planStepDelegate;

    public PracticePlanRoute(Function1<? super String, Unit> function1, int i, NavHostController navController, Context context, MutableState<String> mutableState, MutableIntState mutableIntState, MutableState<String> mutableState2, MutableIntState mutableIntState2, MutableState<Boolean> mutableState3, MutableState<String> mutableState4, MutableIntState mutableIntState3, MutableIntState mutableIntState4, MutableIntState mutableIntState5) {
        super(3);
        this.onNavigateToLegacy = (Function1<String, Unit>) function1;
        this.dirty = i;
        this.navController = navController;
        this.ctx = context;
        this.pieceDelegate = mutableState;
        this.pieceTempoDelegate = mutableIntState;
        this.pieceTimeSigDelegate = mutableState2;
        this.pieceKeyDelegate = mutableIntState2;
        this.pieceRepeatDelegate = mutableState3;
        this.scoreFileDelegate = mutableState4;
        this.planStartDelegate = mutableIntState3;
        this.planLengthDelegate = mutableIntState4;
        this.planStepDelegate = mutableIntState5;
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        invoke((NavBackStackEntry) obj, (Composer) obj2, ((Number) obj3).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry entry, Composer composer, int i) {
        Intrinsics.checkNotNullParameter(entry, "entry");
        BaseBundle arguments = entry.getArguments();
        // A missing bundle, a missing "tab" key or a non-numeric value all fall back to tab 0; for
        // example "2" gives 2 and "abc" gives 0.
        String string = arguments != null ? arguments.getString("tab") : null;
        Integer intOrNull = string != null ? StringsKt.toIntOrNull(string) : null;
        int intValue = intOrNull != null ? intOrNull.intValue() : 0;
        // A fresh back action is built on each composition; it captures only the controller.
        PopOrHomeAction popOrHomeAction = new PopOrHomeAction(this.navController);
        Function1<String, Unit> function1 = this.onNavigateToLegacy;
        // This remember is keyed on the callback: the LoginLegacyAction is rebuilt only when the
        // callback changes or nothing is stored yet, so recomposition keeps the same instance.
        composer.startReplaceableGroup(1157296644);
        boolean changed = composer.changed(function1);
        Object rememberedValue = composer.rememberedValue();
        if (changed || rememberedValue == Composer.Companion.getEmpty()) {
            rememberedValue = new LoginLegacyAction(function1);
            composer.updateRememberedValue(rememberedValue);
        }
        composer.endReplaceableGroup();
        // A new selection callback is created on every composition, bound to the same controller
        // and state holders.
        练习计划页Kt.练习计划Screen(popOrHomeAction, (Function0) rememberedValue, intValue, new PracticePlanSelectAction(this.ctx, this.navController, this.pieceDelegate, this.pieceTempoDelegate, this.pieceTimeSigDelegate, this.pieceKeyDelegate, this.pieceRepeatDelegate, this.scoreFileDelegate, this.planStartDelegate, this.planLengthDelegate, this.planStepDelegate), composer, 0, 0);
    }

}
