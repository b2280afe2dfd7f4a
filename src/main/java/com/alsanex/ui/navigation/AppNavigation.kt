@file:JvmName("AppNavigationEntry")

package com.alsanex.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer

// AppNavigation under the names NewMainActivity calls it by, delegating to AppNavigationKt (Java).
// The $default bits 1 and 8192 leave the controller and onMusicBasics to AppNavigationKt's defaults.
@Composable
fun AppNavigation(
    latestScoreLabel: String,
    latestScoreStage: Int,
    latestScoreValue: Int,
    hasLatestScore: Boolean,
    weeklyPlanRuns: Int,
    weeklyPlanAvg: Int,
    weeklyPlanDone: Int,
    planCountMine: Int,
    planCountHw: Int,
    onNavigate: (String) -> Unit,
    wrongBankCount: Int,
    onOpenReport: () -> Unit,
    isTeacherHome: Boolean,
    initialRoute: String?,
) = AppNavigationKt.AppNavigation(
    null, latestScoreLabel, latestScoreStage, latestScoreValue, hasLatestScore, weeklyPlanRuns,
    weeklyPlanAvg, weeklyPlanDone, planCountMine, planCountHw, onNavigate, wrongBankCount,
    onOpenReport, null, isTeacherHome, initialRoute, currentComposer, 0, 0, 1 or 8192,
)
