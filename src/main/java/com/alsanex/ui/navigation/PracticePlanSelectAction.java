/*
 * Handles the choice of a plan item together with its matching score, if there is one. With no
 * score, it shows a long toast naming the piece and sends the user to "scores". Otherwise it loads
 * the piece's name, tempo, time signature, key, repeat flag and file into the shared state
 * holders. It then resets the plan range and step, narrows the range from the item's measure range
 * text, clears 本次结果, stores the item with 挂起计划, and opens "practice". All writes happen before the
 * single navigate call at the end.
 */
package com.alsanex.ui.navigation;

import android.content.Context;
import android.widget.Toast;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import androidx.navigation.NavController;
import androidx.navigation.NavHostController;

import com.alsanex.ui.screens.ScoreItem;
import com.alsanex.ui.screens.挂起计划;
import com.alsanex.ui.screens.本次结果;
import com.alsanex.ui.screens.计划项;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

final class PracticePlanSelectAction extends Lambda implements Function2 {

    final Context ctx;
    final NavHostController navController;
    final MutableState<String> pieceDelegate;
    final MutableIntState pieceTempoDelegate;
    final MutableState<String> pieceTimeSigDelegate;
    final MutableIntState pieceKeyDelegate;
    final MutableState<Boolean> pieceRepeatDelegate;
    final MutableState<String> scoreFileDelegate;
    final MutableIntState planStartDelegate;
    final MutableIntState planLengthDelegate;
    final MutableIntState planStepDelegate;

    public PracticePlanSelectAction(Context context, NavHostController navController, MutableState<String> mutableState, MutableIntState mutableIntState, MutableState<String> mutableState2, MutableIntState mutableIntState2, MutableState<Boolean> mutableState3, MutableState<String> mutableState4, MutableIntState mutableIntState3, MutableIntState mutableIntState4, MutableIntState mutableIntState5) {
        super(2);
        this.ctx = context;
        this.navController = navController;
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
    public Object invoke(Object obj, Object obj2) {
        invoke((计划项) obj, (ScoreItem) obj2);
        return Unit.INSTANCE;
    }

    public final void invoke(计划项 p, ScoreItem scoreItem) {
        String route;
        Intrinsics.checkNotNullParameter(p, "p");
        NavHostController navController = this.navController;
        // With no matching score, nothing is written to the state holders; only the toast and the
        // route differ.
        if (scoreItem == null) {
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(this.ctx, "\u66f2\u5e93\u91cc\u8fd8\u6ca1\u6709\u300a" + p.get曲名() + "\u300b\u7684\u8c31\uff1a\u5148\u5728\u66f2\u5e93\u91cc\u9009\u4e00\u9996\u7ec3\uff0c\u518d\u628a\u8fd9\u9996\u4e0a\u4f20\u8fdb\u6765", 1).show();
            route = "scores";
        } else {
            // Name and tempo come from the plan item, while time signature, key, repeat flag and
            // file come from the score.
            AppNavigationKt.AppNavigation$lambda$2(this.pieceDelegate, p.get曲名());
            AppNavigationKt.AppNavigation$lambda$8(this.pieceTempoDelegate, p.get速度());
            MutableState mutableState = this.pieceTimeSigDelegate;
            String str = scoreItem.get拍号();
            // An empty 拍号 falls back to getTimesig, so either field may carry the time signature.
            if (str.length() == 0) {
                str = scoreItem.getTimesig();
            }
            AppNavigationKt.AppNavigation$lambda$14(mutableState, str);
            AppNavigationKt.AppNavigation$lambda$17(this.pieceKeyDelegate, scoreItem.get调号());
            AppNavigationKt.AppNavigation$lambda$11(this.pieceRepeatDelegate, scoreItem.get可只弹一遍());
            MutableState mutableState2 = this.scoreFileDelegate;
            String file = scoreItem.getFile();
            // An empty file name falls back to a fixed default file name.
            if (file.length() == 0) {
                file = "小星星.txt";
            }
            AppNavigationKt.AppNavigation$lambda$5(mutableState2, file);
            // These are the defaults before parsing: start at measure 1 with length 0. They are
            // kept when the range text yields fewer than two numbers, for example "5" or empty
            // text.
            AppNavigationKt.AppNavigation$lambda$20(this.planStartDelegate, 1);
            AppNavigationKt.AppNavigation$lambda$26(this.planLengthDelegate, 0);
            // The piece opens at its step choice, whatever step an earlier report chose.
            AppNavigationKt.AppNavigation$lambda$23(this.planStepDelegate, 0);
            // a measure range such as "3-8" sets the plan start and length
            String[] delimiters = new String[3];
            delimiters[0] = "-";
            delimiters[1] = "~";
            delimiters[2] = "\uff0d";
            // The text is split on three separators with no limit; each part is trimmed and
            // non-numeric parts are dropped, so " 3 ~ 8 " still yields [3, 8].
            List parts = StringsKt.split(p.get小节范围(), delimiters, false, 0);
            Iterable iterable = parts;
            Collection arrayList = new ArrayList();
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                Integer intOrNull = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) it.next()).toString());
                if (intOrNull != null) {
                    arrayList.add(intOrNull);
                }
            }
            List list = (List) arrayList;
            // Only the first two numbers count: "3-8" gives start 3 and length 8-3+1 = 6, "2-4-9"
            // gives start 2 and length 3, and a reversed "8-3" gives start 8 with length clamped
            // to 1.
            if (list.size() >= 2) {
                AppNavigationKt.AppNavigation$lambda$20(this.planStartDelegate, ((Number) list.get(0)).intValue());
                AppNavigationKt.AppNavigation$lambda$26(this.planLengthDelegate, Math.max(1, (((Number) list.get(1)).intValue() - ((Number) list.get(0)).intValue()) + 1));
            }
            // 本次结果 is cleared before the plan item is stored, the same clear RetryPracticeAction
            // performs before reopening practice.
            本次结果.INSTANCE.清空();
            挂起计划.INSTANCE.挂(p);
            route = "practice";
        }
        // Single exit point: both branches only choose the route string.
        navController.navigate(route);
    }

}
