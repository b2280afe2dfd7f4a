/*
 * Composable destination body for the score editing screen. It reads two string arguments from the
 * back stack entry and percent-decodes them with Uri.decode. It passes them to 改谱编辑Screen along
 * with a pop-one back action and a remembered login callback.
 */
package com.alsanex.ui.navigation;

import android.net.Uri;
import android.os.BaseBundle;

import androidx.compose.runtime.Composer;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import com.alsanex.ui.screens.改谱编辑页Kt;


import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ScoreEditRoute extends Lambda implements Function3 {

    final Function1<String, Unit> onNavigateToLegacy;
    final int dirty;
    final NavHostController navController;

    public ScoreEditRoute(Function1<? super String, Unit> function1, int i, NavHostController navController) {
        super(3);
        this.onNavigateToLegacy = (Function1<String, Unit>) function1;
        this.dirty = i;
        this.navController = navController;
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        invoke((NavBackStackEntry) obj, (Composer) obj2, ((Number) obj3).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry back, Composer composer, int i) {
        Intrinsics.checkNotNullParameter(back, "back");
        BaseBundle arguments = back.getArguments();
        // A missing bundle or key becomes an empty string before decoding, so the screen never
        // receives null.
        String string = arguments != null ? arguments.getString("\u76ee\u5f55") : null;
        if (string == null) {
            string = "";
        }
        // Uri.decode turns percent escapes back into characters; for example "a%20b" becomes "a
        // b", so values encoded with Uri.encode when the route is built come back unchanged.
        String decode = Uri.decode(string);
        BaseBundle arguments2 = back.getArguments();
        String string2 = arguments2 != null ? arguments2.getString("\u66f2\u540d") : null;
        String decode2 = Uri.decode(string2 != null ? string2 : "");
        // These assertions throw if decoding returned null; the strings only label the failure.
        Intrinsics.checkNotNullExpressionValue(decode, "\u76ee\u5f55");
        Intrinsics.checkNotNullExpressionValue(decode2, "\u66f2\u540d");
        ResultBackAction scoreEditBackAction = new ResultBackAction(navController);
        Function1<String, Unit> function1 = onNavigateToLegacy;
        // Same remember pattern as PracticePlanRoute: LoginLegacyAction is rebuilt only when the
        // callback changes or the slot is empty.
        composer.startReplaceableGroup(1157296644);
        boolean changed = composer.changed(function1);
        Object rememberedValue = composer.rememberedValue();
        if (changed || rememberedValue == Composer.Companion.getEmpty()) {
            rememberedValue = new LoginLegacyAction(function1);
            composer.updateRememberedValue(rememberedValue);
        }
        composer.endReplaceableGroup();
        改谱编辑页Kt.改谱编辑Screen(decode, decode2, scoreEditBackAction, (Function0) rememberedValue, composer, 0, 0);
    }

}
