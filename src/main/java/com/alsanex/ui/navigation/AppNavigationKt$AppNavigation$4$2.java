/*
 * Renders the home destination. On each composition it merges cached plan counts with the values
 * captured from the caller and reads the user's role and pending-review count from storage through
 * the Context. It then passes everything to HomeScreen with the callbacks for each tile. Three
 * legacy-navigation callbacks are remembered in consecutive composer groups keyed on
 * onNavigateToLegacy. The rest are built fresh each time, capturing navController and ctx. The
 * caller's change bits in $$dirty and $$dirty1 are repacked into HomeScreen's flag arguments.
 */
package com.alsanex.ui.navigation;

import android.content.Context;

import com.alsanex.UserManager;
import com.alsanex.ui.screens.HomeScreenKt;
import com.alsanex.ui.screens.待评价页Kt;
import com.alsanex.ui.screens.PlanCount;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNavigationKt$AppNavigation$4$2 extends Lambda implements Function3 {
    final int $myPlanCount;
    final int $homeworkCount;
    final Context $ctx;
    final String $lastPracticePiece;
    final int $lastPracticeStage;
    final int $lastPracticeScore;
    final boolean $hasLastPractice;
    final int $progressCount;
    final int $progressAvgScore;
    final int $progressDays;
    final Function1<String, Unit> $onNavigateToLegacy;
    /**
     * Second word of the caller's change bits; bits 4–9 are forwarded to HomeScreen below.
     */
    final int $$dirty1;
    final int $weaknessCount;
    final Function0<Unit> $onWeakness;
    /**
     * First word of the caller's change bits, forwarded after a shift of 3.
     */
    final int $$dirty;
    final NavHostController $navController;

    public AppNavigationKt$AppNavigation$4$2(int myPlanCount, int homeworkCount, Context ctx,
            String lastPracticePiece, int lastPracticeStage, int lastPracticeScore, boolean hasLastPractice,
            int progressCount, int progressAvgScore, int progressDays,
            Function1<? super String, Unit> onNavigateToLegacy, int dirty1, int weaknessCount,
            Function0<Unit> onWeakness, int dirty, NavHostController navController) {
        super(3);
        $myPlanCount = myPlanCount;
        $homeworkCount = homeworkCount;
        $ctx = ctx;
        $lastPracticePiece = lastPracticePiece;
        $lastPracticeStage = lastPracticeStage;
        $lastPracticeScore = lastPracticeScore;
        $hasLastPractice = hasLastPractice;
        $progressCount = progressCount;
        $progressAvgScore = progressAvgScore;
        $progressDays = progressDays;
        $onNavigateToLegacy = (Function1<String, Unit>) onNavigateToLegacy;
        $$dirty1 = dirty1;
        $weaknessCount = weaknessCount;
        $onWeakness = onWeakness;
        $$dirty = dirty;
        $navController = navController;
    }

    @Override
    public Object invoke(Object entry, Object composer, Object changed) {
        invoke((NavBackStackEntry) entry, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(NavBackStackEntry it, Composer composer, int changed) {
        Intrinsics.checkNotNullParameter(it, "it");
        PlanCount planCounts = PlanCount.INSTANCE;
        // Negative cached counts mean "not loaded"; fall back to the passed-in values
        int myPlans = planCounts.get我的() >= 0 ? planCounts.get我的() : $myPlanCount;
        // Same rule as for my plans: a cached 作业 of -1 yields $homeworkCount, while a cached 0 is
        // shown as 0.
        int homework = planCounts.get作业() >= 0 ? planCounts.get作业() : $homeworkCount;
        // Only an exact "teacher" role sets isTeacher; null or any other string gives false.
        boolean isTeacher = Intrinsics.areEqual(UserManager.getInstance($ctx).getRole(), "teacher");
        // The pending-review count is read again on every composition, so it tracks storage rather
        // than a captured value.
        int pendingReviews = 待评价页Kt.待评价数($ctx);
        // Only the role "parent" maps to "家长"; every other role, including teacher and null, is
        // labelled "学生".
        String roleLabel = Intrinsics.areEqual(UserManager.getInstance($ctx).getRole(), "parent") ? "家长" : "学生";
        String lastPracticePiece = $lastPracticePiece;
        int lastPracticeStage = $lastPracticeStage;
        int lastPracticeScore = $lastPracticeScore;
        boolean hasLastPractice = $hasLastPractice;
        int progressCount = $progressCount;
        int progressAvgScore = $progressAvgScore;
        int progressDays = $progressDays;
        Function1<String, Unit> onNavigateToLegacy = $onNavigateToLegacy;
        // Three remember groups follow in a fixed order, each keyed on the same
        // onNavigateToLegacy. The composer matches slots by position, so reordering them or making
        // one conditional would hand back another group's lambda.
        composer.startReplaceableGroup(1157296644);
        boolean fiveStagesKeyChanged = composer.changed(onNavigateToLegacy);
        Object fiveStagesValue = composer.rememberedValue();
        // The Empty sentinel is fetched once and reused for all three first-composition checks.
        Object empty = Composer.Companion.getEmpty();
        if (fiveStagesKeyChanged || fiveStagesValue == empty) {
            fiveStagesValue = new AppNavigationKt$AppNavigation$4$2$1$1(onNavigateToLegacy);
            composer.updateRememberedValue(fiveStagesValue);
        }
        composer.endReplaceableGroup();
        Function0 onFiveStages = (Function0) fiveStagesValue;
        Function1<String, Unit> onNavigateToLegacy1 = $onNavigateToLegacy;
        composer.startReplaceableGroup(1157296644);
        boolean practiceKeyChanged = composer.changed(onNavigateToLegacy1);
        Object practiceValue = composer.rememberedValue();
        if (practiceKeyChanged || practiceValue == empty) {
            practiceValue = new AppNavigationKt$AppNavigation$4$2$2$1(onNavigateToLegacy1);
            composer.updateRememberedValue(practiceValue);
        }
        composer.endReplaceableGroup();
        Function0 onIndependentPractice = (Function0) practiceValue;
        Function1<String, Unit> onNavigateToLegacy2 = $onNavigateToLegacy;
        composer.startReplaceableGroup(1157296644);
        boolean progressKeyChanged = composer.changed(onNavigateToLegacy2);
        Object progressValue = composer.rememberedValue();
        if (progressKeyChanged || progressValue == empty) {
            progressValue = new AppNavigationKt$AppNavigation$4$2$3$1(onNavigateToLegacy2);
            composer.updateRememberedValue(progressValue);
        }
        composer.endReplaceableGroup();
        Function0 onMyProgress = (Function0) progressValue;
        // From here on, callbacks are plain new objects each composition, so HomeScreen sees new
        // identities on every recomposition.
        AppNavigationKt$AppNavigation$4$2$4 onScores = new AppNavigationKt$AppNavigation$4$2$4($navController);
        AppNavigationKt$AppNavigation$4$2$5 onReport = new AppNavigationKt$AppNavigation$4$2$5($ctx, $navController);
        AppNavigationKt$AppNavigation$4$2$6 onSettings = new AppNavigationKt$AppNavigation$4$2$6($navController);
        AppNavigationKt$AppNavigation$4$2$7 onMyPlans = new AppNavigationKt$AppNavigation$4$2$7($navController);
        AppNavigationKt$AppNavigation$4$2$8 onHomeworkPlans = new AppNavigationKt$AppNavigation$4$2$8($navController);
        int weaknessCount = $weaknessCount;
        Function0<Unit> onWeakness = $onWeakness;
        AppNavigationKt$AppNavigation$4$2$9 onBasics = new AppNavigationKt$AppNavigation$4$2$9($navController);
        AppNavigationKt$AppNavigation$4$2$10 onTuner = new AppNavigationKt$AppNavigation$4$2$10($navController);
        AppNavigationKt$AppNavigation$4$2$11 onTeacherHome = new AppNavigationKt$AppNavigation$4$2$11($navController);
        AppNavigationKt$AppNavigation$4$2$12 onRoleSelected = new AppNavigationKt$AppNavigation$4$2$12($navController,
                $ctx, $onNavigateToLegacy);
        AppNavigationKt$AppNavigation$4$2$13 onPendingQueue = new AppNavigationKt$AppNavigation$4$2$13($navController);
        // Shifting by 3 moves the caller's per-parameter flag groups to the positions HomeScreen
        // expects for its parameters.
        int dirtyShifted = $$dirty << 3;
        int dirty1 = $$dirty1;
        // The first flag argument keeps bits 7–27 of the shifted word; e.g. dirty 0x10 becomes
        // 0x80 and survives, while dirty 1 becomes 8 and is dropped. The second takes bits 4–6 of
        // dirty1 into bits 28–30 (0x30 → 0x30000000). The third takes bits 7–9 of dirty1 into bits
        // 1–3 (0x180 → 6).
        HomeScreenKt.HomeScreen(false, 0, lastPracticePiece, lastPracticeStage, lastPracticeScore, hasLastPractice,
                progressCount, progressAvgScore, progressDays, myPlans, homework, onFiveStages, onIndependentPractice,
                onMyProgress, onScores, onReport, onSettings, onMyPlans, onHomeworkPlans, weaknessCount, onWeakness,
                onBasics, onTuner, isTeacher, onTeacherHome, roleLabel, onRoleSelected, pendingReviews, onPendingQueue,
                composer,
                dirtyShifted & 0x380 | dirtyShifted & 0x1c00 | 0xe000 & dirtyShifted | 0x70000 & dirtyShifted
                | 0x380000 & dirtyShifted | 0x1c00000 & dirtyShifted | dirtyShifted & 0xe000000,
                dirty1 << 24 & 0x70000000, dirty1 >> 6 & 0xe, 3);
    }
}
