/*
 * Builds the app's Jetpack Compose navigation host. AppNavigation fills in defaults for its many
 * optional arguments, remembers nine pieces of shared snapshot state, and picks a start route from
 * checks on the Android Context. It then hands NavHost a graph built by navGraphBuilder, in which
 * each route gets a destination object carrying the navController plus whatever summary numbers,
 * callbacks and remembered states it needs. Because the scores, practice, plans and report
 * destinations hold the same state instances, a value one of them writes is seen by the others.
 * After the body runs, restartAppNavigation is registered so recomposition re-enters AppNavigation
 * with the resolved arguments.
 */
package com.alsanex.ui.navigation;

import android.content.Context;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.navigation.compose.NavGraphBuilderKt;
import androidx.navigation.compose.NavHostControllerKt;
import androidx.navigation.compose.NavHostKt;

import com.alsanex.ui.screens.使用方式;
import com.alsanex.ui.screens.学生乐器;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotIntStateKt;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;


import kotlin.Unit;

import androidx.navigation.NamedNavArgument;
import androidx.navigation.NamedNavArgumentKt;
import androidx.navigation.NavGraphBuilder;
import androidx.navigation.NavHostController;
import androidx.navigation.Navigator;

import kotlin.jvm.functions.Function0;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Holds only static members; AppNavigation is the single public method, and the rest build its
 * graph, restart it, or read and write its remembered states.
 */
public final class AppNavigationKt {
   /**
    * The trailing Composer arguments follow Compose's calling protocol: $changed and $changed1
    * hold a 3-bit slot per parameter, and each set bit of $default marks an argument the caller
    * left out, whose value here is a placeholder. Bits 1 to 512 of $default map in order to
    * navController through homeworkCount, then 1024 onNavigateToLegacy, 2048 weaknessCount, 4096
    * onWeakness, 8192 onMusicBasics, 16384 isTeacher and 32768 起始路由.
    */
   public static final void AppNavigation(NavHostController navController, String lastPracticePiece, int lastPracticeStage, int lastPracticeScore, boolean hasLastPractice, int progressCount, int progressAvgScore, int progressDays, int myPlanCount, int homeworkCount, Function1<? super String, Unit> onNavigateToLegacy, int weaknessCount, Function0<Unit> onWeakness, Function0<Unit> onMusicBasics, boolean isTeacher, String 起始路由, Composer $composer, int $changed, int $changed1, int $default) {
      Composer composer = $composer.startRestartGroup(-906168168);
      // $dirty gets one slot per parameter from navController to homeworkCount, three bits each
      // starting at bit 1; the low bit of a slot means unchanged and the middle bit changed. For
      // lastPracticePiece (bits 4 to 6, mask 112), a changed string adds 32, an equal one 16, and
      // a defaulted one 48.
      int navControllerDefault = $default & 1;
      int $dirty;
      if (navControllerDefault != 0) {
         // A defaulted navController is marked unchanged (2); a passed one keeps whatever the
         // caller's slot said, because it is never compared with composer.changed.
         $dirty = $changed | 2;
      } else {
         $dirty = $changed;
      }

      int lastPracticePieceDefault = $default & 2;
      if (lastPracticePieceDefault != 0) {
         $dirty |= 48;
      } else if (($changed & 112) == 0) {
         // The composer is asked only when the caller's slot is 0, meaning the caller did not
         // know; otherwise the caller's own verdict is kept. Every tracked parameter below repeats
         // this pattern.
         $dirty |= (composer.changed(lastPracticePiece) ? 32 : 16);
      }

      int lastPracticeStageDefault = $default & 4;
      if (lastPracticeStageDefault != 0) {
         $dirty |= 384;
      } else if (($changed & 896) == 0) {
         $dirty |= (composer.changed(lastPracticeStage) ? 256 : 128);
      }

      int lastPracticeScoreDefault = $default & 8;
      if (lastPracticeScoreDefault != 0) {
         $dirty |= 3072;
      } else if (($changed & 7168) == 0) {
         $dirty |= (composer.changed(lastPracticeScore) ? 2048 : 1024);
      }

      int hasLastPracticeDefault = $default & 16;
      if (hasLastPracticeDefault != 0) {
         $dirty |= 24576;
      } else if (($changed & 57344) == 0) {
         $dirty |= (composer.changed(hasLastPractice) ? 16384 : 8192);
      }

      int progressCountDefault = $default & 32;
      if (progressCountDefault != 0) {
         $dirty |= 196608;
      } else if (($changed & 458752) == 0) {
         $dirty |= (composer.changed(progressCount) ? 131072 : 65536);
      }

      int progressAvgScoreDefault = $default & 64;
      if (progressAvgScoreDefault != 0) {
         $dirty |= 1572864;
      } else if (($changed & 3670016) == 0) {
         $dirty |= (composer.changed(progressAvgScore) ? 1048576 : 524288);
      }

      int progressDaysDefault = $default & 128;
      if (progressDaysDefault != 0) {
         $dirty |= 12582912;
      } else if (($changed & 29360128) == 0) {
         $dirty |= (composer.changed(progressDays) ? 8388608 : 4194304);
      }

      int myPlanCountDefault = $default & 256;
      if (myPlanCountDefault != 0) {
         $dirty |= 100663296;
      } else if (($changed & 234881024) == 0) {
         $dirty |= (composer.changed(myPlanCount) ? 67108864 : 33554432);
      }

      int homeworkCountDefault = $default & 512;
      if (homeworkCountDefault != 0) {
         $dirty |= 805306368;
      } else if (($changed & 1879048192) == 0) {
         $dirty |= (composer.changed(homeworkCount) ? 536870912 : 268435456);
      }

      int onNavigateToLegacyDefault = $default & 1024;
      // $dirty1 restarts the slots at bit 1 for the second group: onNavigateToLegacy (mask 14),
      // weaknessCount (112), onWeakness (896) and 起始路由 at bits 16 to 18 (mask 458752). No slot is
      // filled in here for onMusicBasics or isTeacher.
      int $dirty1;
      if (onNavigateToLegacyDefault != 0) {
         $dirty1 = $changed1 | 6;
      } else if (($changed1 & 14) == 0) {
         // Callbacks go through changedInstance, which compares by identity, so a new lambda
         // object on each call counts as changed even if it behaves the same.
         $dirty1 = $changed1 | (composer.changedInstance(onNavigateToLegacy) ? 4 : 2);
      } else {
         $dirty1 = $changed1;
      }

      int weaknessCountDefault = $default & 2048;
      if (weaknessCountDefault != 0) {
         $dirty1 |= 48;
      } else if (($changed1 & 112) == 0) {
         $dirty1 |= (composer.changed(weaknessCount) ? 32 : 16);
      }

      int onWeaknessDefault = $default & 4096;
      if (onWeaknessDefault != 0) {
         $dirty1 |= 384;
      } else if (($changed1 & 896) == 0) {
         $dirty1 |= (composer.changedInstance(onWeakness) ? 256 : 128);
      }

      int startRouteDefault = $default & 32768;
      if (startRouteDefault != 0) {
         $dirty1 |= 196608;
      } else if (($changed1 & 458752) == 0) {
         $dirty1 |= (composer.changed(起始路由) ? 131072 : 65536);
      }

      NavHostController resolvedNavController;
      String resolvedLastPracticePiece;
      Function1<? super String, Unit> resolvedOnNavigateToLegacy;
      Function0<Unit> resolvedOnWeakness;
      Function0<Unit> resolvedOnMusicBasics;
      String resolvedStartRoute;
      // The body is skipped only when navController was defaulted, every masked slot in both words
      // reads unchanged with bit 0 of $changed clear, and the composer allows skipping. For
      // example, with all ten first-group slots unchanged, $dirty masked by 0x5b6db6db equals
      // 306783378, the value with exactly the low bit of each of those ten slots set.
      if (navControllerDefault == 1 && (0x5b6db6db & $dirty) == 306783378 && ($dirty1 & 0x502db) == 65682 && composer.getSkipping()) {
         // On a skip nothing below runs, and the parameters reach the restart lambda exactly as
         // they came in.
         composer.skipToGroupEnd();
         resolvedNavController = navController;
         resolvedLastPracticePiece = lastPracticePiece;
         resolvedOnNavigateToLegacy = onNavigateToLegacy;
         resolvedOnWeakness = onWeakness;
         resolvedOnMusicBasics = onMusicBasics;
         resolvedStartRoute = 起始路由;
      } else {
         // Defaults are resolved inside a defaults group so the composer can report whether
         // previously computed defaults are still valid.
         composer.startDefaults();
         int resolvedHomeworkCount;
         // The restart lambda sets bit 0 of $changed; when it is set and the defaults are still
         // valid, the incoming values are already the ones resolved on the last run, so they are
         // reused as they are.
         if (($changed & 1) != 0 && !composer.getDefaultsInvalid()) {
            composer.skipToGroupEnd();
            if (navControllerDefault != 0) {
               // The navController slot is cleared when it was defaulted, since the controller
               // came from rememberNavController and not from the caller, so its slot carries no
               // comparison result.
               $dirty &= ~14;
            }

            resolvedNavController = navController;
            resolvedLastPracticePiece = lastPracticePiece;
            resolvedHomeworkCount = homeworkCount;
            resolvedOnNavigateToLegacy = onNavigateToLegacy;
            resolvedOnWeakness = onWeakness;
            resolvedStartRoute = 起始路由;
            resolvedOnMusicBasics = onMusicBasics;
         } else {
            if (navControllerDefault != 0) {
               resolvedNavController = NavHostControllerKt.rememberNavController(new Navigator[0], composer, 8);
               $dirty &= ~14;
            } else {
               resolvedNavController = navController;
            }

            if (lastPracticePieceDefault != 0) {
               // Omitted arguments fall back to an empty piece name, zeros, false, no-op callbacks
               // and a null start route; the two counts below are the exception.
               resolvedLastPracticePiece = "";
            } else {
               resolvedLastPracticePiece = lastPracticePiece;
            }

            if (lastPracticeStageDefault != 0) {
               lastPracticeStage = 0;
            }

            if (lastPracticeScoreDefault != 0) {
               lastPracticeScore = 0;
            }

            if (hasLastPracticeDefault != 0) {
               hasLastPractice = false;
            }

            if (progressCountDefault != 0) {
               progressCount = 0;
            }

            if (progressAvgScoreDefault != 0) {
               progressAvgScore = 0;
            }

            if (progressDaysDefault != 0) {
               progressDays = 0;
            }

            if (myPlanCountDefault != 0) {
               // myPlanCount and homeworkCount default to -1 rather than 0, which keeps an omitted
               // count distinct from a passed zero.
               myPlanCount = -1;
            }

            if (homeworkCountDefault != 0) {
               // Kept in its own local so it can be written back into homeworkCount once NavHost
               // has been called.
               resolvedHomeworkCount = -1;
            } else {
               resolvedHomeworkCount = homeworkCount;
            }

            if (onNavigateToLegacyDefault != 0) {
               resolvedOnNavigateToLegacy = it -> Unit.INSTANCE;
            } else {
               resolvedOnNavigateToLegacy = onNavigateToLegacy;
            }

            if (weaknessCountDefault != 0) {
               weaknessCount = 0;
            }

            if (onWeaknessDefault != 0) {
               resolvedOnWeakness = () -> Unit.INSTANCE;
            } else {
               resolvedOnWeakness = onWeakness;
            }

            if (($default & 8192) != 0) {
               resolvedOnMusicBasics = () -> Unit.INSTANCE;
            } else {
               resolvedOnMusicBasics = onMusicBasics;
            }

            if (($default & 16384) != 0) {
               isTeacher = false;
            }

            if (startRouteDefault != 0) {
               // A null start route lets the route chooser below fall back to "home".
               resolvedStartRoute = null;
            } else {
               resolvedStartRoute = 起始路由;
            }
         }

         composer.endDefaults();
         // Each state uses the same pattern: rememberedValue returns the Composer empty sentinel
         // only the first time this position is composed, so the state is created and stored once,
         // and later recompositions get back the same instance with whatever screens wrote into
         // it. All nine groups share one key and are matched by position, so their order must stay
         // fixed.
         composer.startReplaceableGroup(-492369756);
         Object pieceRemembered = composer.rememberedValue();
         Object empty = Composer.Companion.getEmpty();
         if (pieceRemembered == empty) {
            // With structuralEqualityPolicy, setting a string equal to the current one is not
            // treated as a change and triggers no recomposition.
            pieceRemembered = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            composer.updateRememberedValue(pieceRemembered);
         }

         composer.endReplaceableGroup();
         // The cast relies on this group having stored a String state in the branch above.
         MutableState<String> pieceState = (MutableState<String>)pieceRemembered;
         composer.startReplaceableGroup(-492369756);
         Object scoreFileRemembered = composer.rememberedValue();
         if (scoreFileRemembered == empty) {
            scoreFileRemembered = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            composer.updateRememberedValue(scoreFileRemembered);
         }

         composer.endReplaceableGroup();
         MutableState<String> scoreFileState = (MutableState<String>)scoreFileRemembered;
         composer.startReplaceableGroup(-492369756);
         Object pieceTempoRemembered = composer.rememberedValue();
         if (pieceTempoRemembered == empty) {
            // mutableIntStateOf holds the int without boxing; every int state here starts at 0.
            pieceTempoRemembered = SnapshotIntStateKt.mutableIntStateOf(0);
            composer.updateRememberedValue(pieceTempoRemembered);
         }

         composer.endReplaceableGroup();
         MutableIntState pieceTempoState = (MutableIntState)pieceTempoRemembered;
         composer.startReplaceableGroup(-492369756);
         Object piece可只弹一遍Remembered = composer.rememberedValue();
         if (piece可只弹一遍Remembered == empty) {
            // The boolean starts false and is handed to the scores, practice and plans
            // destinations.
            piece可只弹一遍Remembered = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            composer.updateRememberedValue(piece可只弹一遍Remembered);
         }

         composer.endReplaceableGroup();
         MutableState<Boolean> piece可只弹一遍State = (MutableState<Boolean>)piece可只弹一遍Remembered;
         composer.startReplaceableGroup(-492369756);
         Object piece拍号Remembered = composer.rememberedValue();
         if (piece拍号Remembered == empty) {
            piece拍号Remembered = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            composer.updateRememberedValue(piece拍号Remembered);
         }

         composer.endReplaceableGroup();
         MutableState<String> piece拍号State = (MutableState<String>)piece拍号Remembered;
         composer.startReplaceableGroup(-492369756);
         Object piece调号Remembered = composer.rememberedValue();
         if (piece调号Remembered == empty) {
            piece调号Remembered = SnapshotIntStateKt.mutableIntStateOf(0);
            composer.updateRememberedValue(piece调号Remembered);
         }

         composer.endReplaceableGroup();
         MutableIntState piece调号State = (MutableIntState)piece调号Remembered;
         composer.startReplaceableGroup(-492369756);
         // The three 计划 states (段起, 步骤, 段长) go to scores, practice, plans and report, so a value
         // set on one of those routes is visible on the others.
         Object 计划段起Remembered = composer.rememberedValue();
         if (计划段起Remembered == empty) {
            计划段起Remembered = SnapshotIntStateKt.mutableIntStateOf(0);
            composer.updateRememberedValue(计划段起Remembered);
         }

         composer.endReplaceableGroup();
         MutableIntState 计划段起State = (MutableIntState)计划段起Remembered;
         composer.startReplaceableGroup(-492369756);
         Object 计划步骤Remembered = composer.rememberedValue();
         if (计划步骤Remembered == empty) {
            计划步骤Remembered = SnapshotIntStateKt.mutableIntStateOf(0);
            composer.updateRememberedValue(计划步骤Remembered);
         }

         composer.endReplaceableGroup();
         MutableIntState 计划步骤State = (MutableIntState)计划步骤Remembered;
         composer.startReplaceableGroup(-492369756);
         Object 计划段长Remembered = composer.rememberedValue();
         if (计划段长Remembered == empty) {
            计划段长Remembered = SnapshotIntStateKt.mutableIntStateOf(0);
            composer.updateRememberedValue(计划段长Remembered);
         }

         composer.endReplaceableGroup();
         MutableIntState 计划段长State = (MutableIntState)计划段长Remembered;
         // The Context read from LocalContext serves both the start-route checks below and several
         // destinations.
         Context context = (Context)composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
         String startRoute;
         // The start route is chosen in priority order: "instrument" until 学生乐器.INSTANCE.选过
         // returns true, then "mode_pick" while 使用方式.取 returns null, and only after both checks
         // pass does 起始路由 apply, with "home" when it is null. For example, with 选过 true, 取
         // non-null and 起始路由 "tuner", the graph starts at "tuner"; with 取 null it starts at
         // "mode_pick" whatever 起始路由 says.
         if (!学生乐器.INSTANCE.选过(context)) {
            startRoute = "instrument";
         } else if (使用方式.取(context) == null) {
            startRoute = "mode_pick";
         } else if (resolvedStartRoute == null) {
            startRoute = "home";
         } else {
            startRoute = resolvedStartRoute;
         }

         // navGraphBuilder is called again on each pass through here, so its lambda captures the
         // current argument values together with the same remembered state objects.
         NavHostKt.NavHost(
            resolvedNavController,
            startRoute,
            null,
            null,
            navGraphBuilder(
               context,
               resolvedNavController,
               myPlanCount,
               resolvedHomeworkCount,
               resolvedLastPracticePiece,
               lastPracticeStage,
               lastPracticeScore,
               hasLastPractice,
               progressCount,
               progressAvgScore,
               progressDays,
               (Function1<String, Unit>)resolvedOnNavigateToLegacy,
               $dirty1,
               weaknessCount,
               resolvedOnWeakness,
               $dirty,
               pieceState,
               pieceTempoState,
               piece拍号State,
               piece调号State,
               piece可只弹一遍State,
               scoreFileState,
               计划段起State,
               计划段长State,
               计划步骤State
            ),
            composer,
            8,
            12
         );
         // Writing the resolved count back makes the restart lambda pass -1 rather than the
         // placeholder when homeworkCount was defaulted; the other defaulted ints were already
         // overwritten in place.
         homeworkCount = resolvedHomeworkCount;
      }

      // endRestartGroup returns null when no restart scope is needed, and then no restart lambda
      // is registered.
      ScopeUpdateScope scope = composer.endRestartGroup();
      if (scope != null) {
         // The lambda captures the resolved values along with the original $default bits, which is
         // what the bit-0 branch above reuses on the next run.
         scope.updateScope(restartAppNavigation(
            resolvedNavController,
            resolvedLastPracticePiece,
            lastPracticeStage,
            lastPracticeScore,
            hasLastPractice,
            progressCount,
            progressAvgScore,
            progressDays,
            myPlanCount,
            homeworkCount,
            resolvedOnNavigateToLegacy,
            weaknessCount,
            resolvedOnWeakness,
            resolvedOnMusicBasics,
            isTeacher,
            resolvedStartRoute,
            $changed,
            $changed1,
            $default
         ));
      }
   }

   // Registers one destination per route on the NavHost graph.
   private static Function1<NavGraphBuilder, Unit> navGraphBuilder(Context ctx, NavHostController navController, int myPlanCount, int homeworkCount, String lastPracticePiece, int lastPracticeStage, int lastPracticeScore, boolean hasLastPractice, int progressCount, int progressAvgScore, int progressDays, Function1<String, Unit> onNavigateToLegacy, int $dirty1, int weaknessCount, Function0<Unit> onWeakness, int $dirty, MutableState<String> pieceState, MutableIntState pieceTempoState, MutableState<String> piece拍号State, MutableIntState piece调号State, MutableState<Boolean> piece可只弹一遍State, MutableState<String> scoreFileState, MutableIntState 计划段起State, MutableIntState 计划段长State, MutableIntState 计划步骤State) {
      // Each composable call binds one route string to a destination; the two lists are the
      // route's arguments and deep links, empty here unless the route has placeholders, and each
      // destination object is wrapped by composableLambdaInstance under its own fixed key.
      return navGraph -> {
         // "mode_pick" and "instrument", the two routes the start-route checks can send a user to
         // first, get only the context and the controller.
         NavGraphBuilderKt.composable(navGraph, "mode_pick", CollectionsKt.emptyList(), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(163580125, true, new AppNavigationKt$AppNavigation$4$1(ctx, navController)));
         // "home" is the only destination given the practice summary numbers, both -1-defaulted
         // counts, weaknessCount and onWeakness, along with onNavigateToLegacy and both dirty
         // words.
         NavGraphBuilderKt.composable(navGraph, "home", CollectionsKt.emptyList(), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(-1593001772, true,
               new AppNavigationKt$AppNavigation$4$2(myPlanCount, homeworkCount, ctx,
               lastPracticePiece, lastPracticeStage, lastPracticeScore, hasLastPractice,
               progressCount, progressAvgScore, progressDays, onNavigateToLegacy, $dirty1,
               weaknessCount, onWeakness, $dirty, navController)));
         // "scores" and "practice" each receive all nine remembered states, so whatever one writes
         // into them the other reads.
         NavGraphBuilderKt.composable(navGraph, "scores", CollectionsKt.emptyList(), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(1865170581, true,
               new AppNavigationKt$AppNavigation$4$3(navController, pieceState, pieceTempoState,
               piece拍号State, piece调号State, piece可只弹一遍State,
               scoreFileState, 计划段起State, 计划段长State, 计划步骤State)));
         NavGraphBuilderKt.composable(navGraph, "practice", CollectionsKt.emptyList(), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(1028375638, true,
               new AppNavigationKt$AppNavigation$4$4(pieceState, scoreFileState,
               pieceTempoState, piece拍号State, piece调号State,
               piece可只弹一遍State, 计划段起State, 计划步骤State,
               计划段长State, navController, ctx)));
         NavGraphBuilderKt.composable(navGraph, "instrument", CollectionsKt.emptyList(), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(191580695, true, new AppNavigationKt$AppNavigation$4$5(ctx, navController)));
         NavGraphBuilderKt.composable(navGraph, "my_uploads", CollectionsKt.emptyList(), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(-645214248, true, new AppNavigationKt$AppNavigation$4$6(navController)));
         // "settings_new", "pending", "scoreedit" and "plans" forward onNavigateToLegacy together
         // with $dirty1, while "teacher_home" receives the callback without it.
         NavGraphBuilderKt.composable(navGraph, "settings_new", CollectionsKt.emptyList(), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(-1482009191, true,
               new AppNavigationKt$AppNavigation$4$7(onNavigateToLegacy, $dirty1, navController)));
         NavGraphBuilderKt.composable(navGraph, "pending_queue", CollectionsKt.emptyList(), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(1976163162, true, new AppNavigationKt$AppNavigation$4$8(navController)));
         NavGraphBuilderKt.composable(navGraph, "teacher_home", CollectionsKt.emptyList(), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(1139368219, true,
               new AppNavigationKt$AppNavigation$4$9(navController, ctx, onNavigateToLegacy)));
         NavGraphBuilderKt.composable(navGraph, "parent_view", CollectionsKt.emptyList(), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(302573276, true, new AppNavigationKt$AppNavigation$4$10(navController)));
         NavGraphBuilderKt.composable(navGraph, "seq", CollectionsKt.emptyList(), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(226582874, true, new AppNavigationKt$AppNavigation$4$11(navController)));
         NavGraphBuilderKt.composable(navGraph, "rhythmread", CollectionsKt.emptyList(), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(-610212069, true, new AppNavigationKt$AppNavigation$4$12(navController)));
         // The remaining simple routes receive only the controller, so they share no state with
         // the rest of the graph.
         NavGraphBuilderKt.composable(navGraph, "upload", CollectionsKt.emptyList(), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(-1447007012, true, new AppNavigationKt$AppNavigation$4$13(navController)));
         // The placeholders in the route must match the argument names given in the list next to
         // it: 件 and 曲名.
         NavGraphBuilderKt.composable(navGraph, "recognizing/{\u4ef6}/{\u66f2\u540d}",
               CollectionsKt.listOf(new NamedNavArgument[]{NamedNavArgumentKt.navArgument("\u4ef6", AppNavigationKt$AppNavigation$4$14.INSTANCE),
               NamedNavArgumentKt.navArgument("\u66f2\u540d", AppNavigationKt$AppNavigation$4$15.INSTANCE)}), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(2011165341, true, new AppNavigationKt$AppNavigation$4$16(navController)));
         NavGraphBuilderKt.composable(navGraph, "pending", CollectionsKt.emptyList(), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(1174370398, true,
               new AppNavigationKt$AppNavigation$4$17(onNavigateToLegacy, $dirty1, navController)));
         // The two escaped placeholders match the two names in the argument list beside it, and
         // the second name is the same escape sequence as the second argument of the recognizing
         // route; each argument is configured by its own object.
         NavGraphBuilderKt.composable(navGraph, "scoreedit/{\u76ee\u5f55}/{\u66f2\u540d}",
               CollectionsKt.listOf(new NamedNavArgument[]{NamedNavArgumentKt.navArgument("\u76ee\u5f55", AppNavigationKt$AppNavigation$4$18.INSTANCE),
               NamedNavArgumentKt.navArgument("\u66f2\u540d", AppNavigationKt$AppNavigation$4$19.INSTANCE)}), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(337575455, true,
               new ScoreEditRoute(onNavigateToLegacy, $dirty1, navController)));
         // "basics" and "tuner" take only the controller, like the other simple routes.
         NavGraphBuilderKt.composable(navGraph, "basics", CollectionsKt.emptyList(), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(-499219488, true, new EarTrainingRoute(navController)));
         NavGraphBuilderKt.composable(navGraph, "tuner", CollectionsKt.emptyList(), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(-1336014431, true, new TunerRoute(navController)));
         // The {tab} segment is declared with DefaultZeroArgument; "plans" is the third route,
         // after scores and practice, that shares all nine remembered states, and it also gets the
         // context and the legacy callback.
         NavGraphBuilderKt.composable(navGraph, "plans/{tab}",
               CollectionsKt.listOf(NamedNavArgumentKt.navArgument("tab", DefaultZeroArgument.INSTANCE)), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(2122157922, true,
               new PracticePlanRoute(onNavigateToLegacy, $dirty1, navController, ctx,
               pieceState, pieceTempoState, piece拍号State, piece调号State,
               piece可只弹一遍State, scoreFileState, 计划段起State,
               计划段长State, 计划步骤State)));
         // "report" shares only pieceState and the three 计划 states, not the tempo, signature or
         // score-file states.
         NavGraphBuilderKt.composable(navGraph, "report", CollectionsKt.emptyList(), CollectionsKt.emptyList(),
               (Function3) ComposableLambdaKt.composableLambdaInstance(1285362979, true,
               new AppNavigationKt$AppNavigation$4$25(pieceState, navController,
               计划段起State, 计划段长State, 计划步骤State)));
         // Registration order does not set the start route, but whichever route AppNavigation
         // picks has to be one of the strings registered here for NavHost to find it.
         return Unit.INSTANCE;
      };
   }

   // Recomposition entry: calls AppNavigation again with the same arguments.
   private static Function2<Composer, Integer, Unit> restartAppNavigation(NavHostController navController, String lastPracticePiece, int lastPracticeStage, int lastPracticeScore, boolean hasLastPractice, int progressCount, int progressAvgScore, int progressDays, int myPlanCount, int homeworkCount, Function1<? super String, Unit> onNavigateToLegacy, int weaknessCount, Function0<Unit> onWeakness, Function0<Unit> onMusicBasics, boolean isTeacher, String 起始路由, int $changed, int $changed1, int $default) {
      return (composer, force) -> {
         // $changed is or-ed with 1 so the next run takes the reuse-defaults branch; both flag
         // words pass through updateChangedFlags before AppNavigation receives them.
         AppNavigationKt.AppNavigation(
            navController,
            lastPracticePiece,
            lastPracticeStage,
            lastPracticeScore,
            hasLastPractice,
            progressCount,
            progressAvgScore,
            progressDays,
            myPlanCount,
            homeworkCount,
            onNavigateToLegacy,
            weaknessCount,
            onWeakness,
            onMusicBasics,
            isTeacher,
            起始路由,
            composer,
            RecomposeScopeImplKt.updateChangedFlags($changed | 1),
            RecomposeScopeImplKt.updateChangedFlags($changed1),
            $default
         );
         return Unit.INSTANCE;
      };
   }

   // Accessors for the remembered states, used by the destination lambdas.
   static final String AppNavigation$lambda$1(MutableState<String> state) {
      // Reading a snapshot state during composition subscribes the reader, so a later write
      // through one of the setters below makes that reader recompose. The getter and setter types
      // follow the order in which AppNavigation creates the states: String, String, int, Boolean,
      // String, then four ints.
      return state.getValue();
   }

   static final boolean AppNavigation$lambda$10(MutableState<Boolean> state) {
      // The Boolean is unboxed here, and the setter below boxes it again on write.
      return state.getValue().booleanValue();
   }

   static final void AppNavigation$lambda$11(MutableState<Boolean> state, boolean value) {
      state.setValue(value);
   }

   static final String AppNavigation$lambda$13(MutableState<String> state) {
      return state.getValue();
   }

   static final void AppNavigation$lambda$14(MutableState<String> state, String value) {
      state.setValue(value);
   }

   static final int AppNavigation$lambda$16(MutableIntState state) {
      // The int accessors go through getIntValue and setIntValue, which avoid boxing.
      return state.getIntValue();
   }

   static final void AppNavigation$lambda$17(MutableIntState state, int value) {
      state.setIntValue(value);
   }

   static final int AppNavigation$lambda$19(MutableIntState state) {
      return state.getIntValue();
   }

   static final void AppNavigation$lambda$2(MutableState<String> state, String value) {
      state.setValue(value);
   }

   static final void AppNavigation$lambda$20(MutableIntState state, int value) {
      state.setIntValue(value);
   }

   static final int AppNavigation$lambda$22(MutableIntState state) {
      return state.getIntValue();
   }

   static final void AppNavigation$lambda$23(MutableIntState state, int value) {
      state.setIntValue(value);
   }

   static final int AppNavigation$lambda$25(MutableIntState state) {
      return state.getIntValue();
   }

   static final void AppNavigation$lambda$26(MutableIntState state, int value) {
      state.setIntValue(value);
   }

   static final String AppNavigation$lambda$4(MutableState<String> state) {
      return state.getValue();
   }

   static final void AppNavigation$lambda$5(MutableState<String> state, String value) {
      state.setValue(value);
   }

   static final int AppNavigation$lambda$7(MutableIntState state) {
      return state.getIntValue();
   }

   static final void AppNavigation$lambda$8(MutableIntState state, int value) {
      state.setIntValue(value);
   }
}
