package com.alsanex.ui.navigation;

import android.content.Context;

import androidx.compose.ui.platform.r0_2;
import androidx.navigation.compose.n_2;
import androidx.navigation.compose.o_2;
import androidx.navigation.compose.p_2;
import androidx.navigation.compose.q_2;

import com.alsanex.ui.screens.StudentInstruments;
import com.alsanex.ui.screens.UsageModePrefs;

import g2.c_2;

import androidx.compose.runtime.Composer;
import j1.i_2$a_2$a;
import j1.j_2;
import j1.l2_2;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import java.util.Arrays;

import kotlin.Unit;

import q1.b_2;

import r1.m_2;

import u4.d_2;
import u4.n0_2;
import androidx.navigation.NavHostController;
import u4.v0_2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class AppNavigationKt {
   /**
    * Hosts the app's NavHost. Each $default bit marks a parameter the caller left out, which then
    * gets the default set below. The parameters map to bits 1, 2, 4 … 32768 in declaration order.
    * $changed and $changed1 carry per-parameter state in three-bit groups, and $dirty and $dirty1
    * extend them from the checks below.
    */
   public static final void AppNavigation(NavHostController navController, String lastPracticePiece, int lastPracticeStage, int lastPracticeScore, boolean hasLastPractice, int progressCount, int progressAvgScore, int progressDays, int myPlanCount, int homeworkCount, Function1<? super String, Unit> onNavigateToLegacy, int weaknessCount, Function0<Unit> onWeakness, Function0<Unit> onMusicBasics, boolean isTeacher, String 起始路由, Composer $composer, int $changed, int $changed1, int $default) {
      j_2 composer = $composer.v(-906168168);
      // The controller has only a $default bit and no value check. Setting 2 puts the fixed
      // pattern 0b001 into its group, bits 1–3, so the skip test at the branch below can still
      // match.
      int navControllerDefault = $default & 1;
      int $dirty;
      if (navControllerDefault != 0) {
         $dirty = $changed | 2;
      } else {
         $dirty = $changed;
      }

      // From here each parameter owns the next three-bit group. For example lastPracticePiece uses
      // mask 112 (bits 4–6) and the values 16, 32 or 48. A group that is already non-zero in
      // $changed is left as passed.
      int lastPracticePieceDefault = $default & 2;
      if (lastPracticePieceDefault != 0) {
         $dirty |= 48;
      } else if (($changed & 112) == 0) {
         $dirty |= (composer.F(lastPracticePiece) ? 32 : 16);
      }

      int lastPracticeStageDefault = $default & 4;
      if (lastPracticeStageDefault != 0) {
         $dirty |= 384;
      } else if (($changed & 896) == 0) {
         $dirty |= (composer.j(lastPracticeStage) ? 256 : 128);
      }

      int lastPracticeScoreDefault = $default & 8;
      if (lastPracticeScoreDefault != 0) {
         $dirty |= 3072;
      } else if (($changed & 7168) == 0) {
         $dirty |= (composer.j(lastPracticeScore) ? 2048 : 1024);
      }

      int hasLastPracticeDefault = $default & 16;
      if (hasLastPracticeDefault != 0) {
         $dirty |= 24576;
      } else if (($changed & 57344) == 0) {
         $dirty |= (composer.c(hasLastPractice) ? 16384 : 8192);
      }

      int progressCountDefault = $default & 32;
      if (progressCountDefault != 0) {
         $dirty |= 196608;
      } else if (($changed & 458752) == 0) {
         $dirty |= (composer.j(progressCount) ? 131072 : 65536);
      }

      int progressAvgScoreDefault = $default & 64;
      if (progressAvgScoreDefault != 0) {
         $dirty |= 1572864;
      } else if (($changed & 3670016) == 0) {
         $dirty |= (composer.j(progressAvgScore) ? 1048576 : 524288);
      }

      int progressDaysDefault = $default & 128;
      if (progressDaysDefault != 0) {
         $dirty |= 12582912;
      } else if (($changed & 29360128) == 0) {
         $dirty |= (composer.j(progressDays) ? 8388608 : 4194304);
      }

      int myPlanCountDefault = $default & 256;
      if (myPlanCountDefault != 0) {
         $dirty |= 100663296;
      } else if (($changed & 234881024) == 0) {
         $dirty |= (composer.j(myPlanCount) ? 67108864 : 33554432);
      }

      int homeworkCountDefault = $default & 512;
      if (homeworkCountDefault != 0) {
         $dirty |= 805306368;
      } else if (($changed & 1879048192) == 0) {
         $dirty |= (composer.j(homeworkCount) ? 536870912 : 268435456);
      }

      int onNavigateToLegacyDefault = $default & 1024;
      // The eleventh parameter starts a second word, so onNavigateToLegacy takes bits 1–3 of
      // $dirty1, with mask 14 and values 2, 4 or 6.
      int $dirty1;
      if (onNavigateToLegacyDefault != 0) {
         $dirty1 = $changed1 | 6;
      } else if (($changed1 & 14) == 0) {
         $dirty1 = $changed1 | (composer.m(onNavigateToLegacy) ? 4 : 2);
      } else {
         $dirty1 = $changed1;
      }

      int weaknessCountDefault = $default & 2048;
      if (weaknessCountDefault != 0) {
         $dirty1 |= 48;
      } else if (($changed1 & 112) == 0) {
         $dirty1 |= (composer.j(weaknessCount) ? 32 : 16);
      }

      int onWeaknessDefault = $default & 4096;
      if (onWeaknessDefault != 0) {
         $dirty1 |= 384;
      } else if (($changed1 & 896) == 0) {
         $dirty1 |= (composer.m(onWeakness) ? 256 : 128);
      }

      // Bit 32768 is the sixteenth parameter. Its group is bits 16–18 (mask 458752), which leaves
      // bits 10–15 for onMusicBasics and isTeacher. Those two get no check here.
      int startRouteDefault = $default & 32768;
      if (startRouteDefault != 0) {
         $dirty1 |= 196608;
      } else if (($changed1 & 458752) == 0) {
         $dirty1 |= (composer.F(起始路由) ? 131072 : 65536);
      }

      p0 resolvedNavController;
      String resolvedLastPracticePiece;
      Function1<? super String, Unit> resolvedOnNavigateToLegacy;
      Function0<Unit> resolvedOnWeakness;
      Function0<Unit> resolvedOnMusicBasics;
      String resolvedStartRoute;
      // The body is skipped only when the controller was defaulted and every masked group matches
      // 306783378 and 65682. Every compared group must then hold 0b001, the second outcome of its
      // check. A caller-supplied controller always runs the body again.
      if (navControllerDefault == 1 && (0x5b6db6db & $dirty) == 306783378 && ($dirty1 & 0x502db) == 65682 && composer.y()) {
         composer.e();
         resolvedNavController = navController;
         resolvedLastPracticePiece = lastPracticePiece;
         resolvedOnNavigateToLegacy = onNavigateToLegacy;
         resolvedOnWeakness = onWeakness;
         resolvedOnMusicBasics = onMusicBasics;
         resolvedStartRoute = 起始路由;
      } else {
         composer.z0();
         int resolvedHomeworkCount;
         // Bit 0 of $changed is set by the restart lambda. On that path the defaults are not
         // applied again, and the values already resolved in the earlier run are kept.
         if (($changed & 1) != 0 && !composer.c0()) {
            composer.e();
            if (navControllerDefault != 0) {
               // 14 clears bits 1–3, the controller's group, because the controller came from here
               // and not from the caller.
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
               // A controller is built from the current Context only when the caller omitted it.
               // The restart passes the built one back, so it isn't created twice.
               v0_2[] navigators = new v0_2[0];
               composer.f(-312215566);
               Context navContext = (Context)composer.G(r0_2.b_4);
               Object[] inputs = Arrays.copyOf(navigators, navigators.length);
               o_2 restoreController = new o_2(navContext);
               resolvedNavController = (p0)c_2.v0(inputs, m_2.a(n_2.d, restoreController), new p_2(navContext), composer, 4);
               composer.V(false);
               $dirty &= ~14;
            } else {
               resolvedNavController = navController;
            }

            if (lastPracticePieceDefault != 0) {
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
               // myPlanCount and homeworkCount default to -1, not 0 like the other counts. Both
               // reach the "home" destination unchanged.
               myPlanCount = -1;
            }

            if (homeworkCountDefault != 0) {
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
               // A null start route falls through to "home" in the route choice below.
               resolvedStartRoute = null;
            } else {
               resolvedStartRoute = 起始路由;
            }
         }

         composer.W();
         e0_2$b runtimeMarker = e0_2.a_5;
         // Nine blocks hold state that several destinations share: piece, score file, tempo, the
         // play-once flag, time and key signature, and three plan values. Each block creates its
         // initial value ("" , 0 or false) only when the read returns the empty marker. Otherwise
         // it reuses the earlier object, so values set on one screen survive later runs.
         composer.f(-492369756);
         Object pieceRemembered = composer.f0();
         Composer$a_2$a empty = Composer.a_2.a;
         if (pieceRemembered == empty) {
            pieceRemembered = c_2.o0("");
            composer.O0(pieceRemembered);
         }

         composer.V(false);
         t1_2<String> pieceState = (t1_2<String>)pieceRemembered;
         composer.f(-492369756);
         Object scoreFileRemembered = composer.f0();
         if (scoreFileRemembered == empty) {
            scoreFileRemembered = c_2.o0("");
            composer.O0(scoreFileRemembered);
         }

         composer.V(false);
         t1_2<String> scoreFileState = (t1_2<String>)scoreFileRemembered;
         composer.f(-492369756);
         Object pieceTempoRemembered = composer.f0();
         if (pieceTempoRemembered == empty) {
            pieceTempoRemembered = a2.i_2.p0(0);
            composer.O0(pieceTempoRemembered);
         }

         composer.V(false);
         r1_2 pieceTempoState = (r1_2)pieceTempoRemembered;
         composer.f(-492369756);
         Object piece可只弹一遍Remembered = composer.f0();
         if (piece可只弹一遍Remembered == empty) {
            piece可只弹一遍Remembered = c_2.o0(Boolean.FALSE);
            composer.O0(piece可只弹一遍Remembered);
         }

         composer.V(false);
         t1_2<Boolean> piece可只弹一遍State = (t1_2<Boolean>)piece可只弹一遍Remembered;
         composer.f(-492369756);
         Object piece拍号Remembered = composer.f0();
         if (piece拍号Remembered == empty) {
            piece拍号Remembered = c_2.o0("");
            composer.O0(piece拍号Remembered);
         }

         composer.V(false);
         t1_2<String> piece拍号State = (t1_2<String>)piece拍号Remembered;
         composer.f(-492369756);
         Object piece调号Remembered = composer.f0();
         if (piece调号Remembered == empty) {
            piece调号Remembered = a2.i_2.p0(0);
            composer.O0(piece调号Remembered);
         }

         composer.V(false);
         r1_2 piece调号State = (r1_2)piece调号Remembered;
         composer.f(-492369756);
         Object 计划段起Remembered = composer.f0();
         if (计划段起Remembered == empty) {
            计划段起Remembered = a2.i_2.p0(0);
            composer.O0(计划段起Remembered);
         }

         composer.V(false);
         r1_2 计划段起State = (r1_2)计划段起Remembered;
         composer.f(-492369756);
         Object 计划步骤Remembered = composer.f0();
         if (计划步骤Remembered == empty) {
            计划步骤Remembered = a2.i_2.p0(0);
            composer.O0(计划步骤Remembered);
         }

         composer.V(false);
         r1_2 计划步骤State = (r1_2)计划步骤Remembered;
         composer.f(-492369756);
         Object 计划段长Remembered = composer.f0();
         if (计划段长Remembered == empty) {
            计划段长Remembered = a2.i_2.p0(0);
            composer.O0(计划段长Remembered);
         }

         composer.V(false);
         r1_2 计划段长State = (r1_2)计划段长Remembered;
         Context context = (Context)composer.G(r0_2.b_4);
         String startRoute;
         // The start route has a fixed priority. "instrument" comes first while no instrument is
         // chosen, then "mode_pick" while the usage mode is null. The caller's route is used only
         // after both are set, and "home" is used when that route is null.
         if (!StudentInstruments.INSTANCE.选过(context)) {
            startRoute = "instrument";
         } else if (UsageModePrefs.INSTANCE.取(context) == null) {
            startRoute = "mode_pick";
         } else if (resolvedStartRoute == null) {
            startRoute = "home";
         } else {
            startRoute = resolvedStartRoute;
         }

         // Building the graph passes $dirty and $dirty1 on to the destinations that take them, so
         // their bit layout must stay in step with the checks above.
         q_2.a(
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
         // homeworkCount is written back so that the restart below gets the resolved value. The
         // other counts were already overwritten in place.
         homeworkCount = resolvedHomeworkCount;
      }

      // With a null scope nothing is registered, so there is no later restart.
      l2_2 scope = composer.Y();
      if (scope != null) {
         // The restart captures the resolved values, not the raw arguments. Together with bit 0 at
         // the branch above, this keeps a built controller and its defaults fixed.
         scope.d = restartAppNavigation(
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
         );
      }
   }

   // Registers one destination per route on the NavHost graph.
   private static Function1<n0_2, Unit> navGraphBuilder(Context ctx, NavHostController navController, int myPlanCount, int homeworkCount, String lastPracticePiece, int lastPracticeStage, int lastPracticeScore, boolean hasLastPractice, int progressCount, int progressAvgScore, int progressDays, Function1<String, Unit> onNavigateToLegacy, int $dirty1, int weaknessCount, Function0<Unit> onWeakness, int $dirty, t1_2<String> pieceState, r1_2 pieceTempoState, t1_2<String> piece拍号State, r1_2 piece调号State, t1_2<Boolean> piece可只弹一遍State, t1_2<String> scoreFileState, r1_2 计划段起State, r1_2 计划段长State, r1_2 计划步骤State) {
      // Each route string is registered once. Navigating to a name not listed here has no
      // destination in this graph. pieceState and the plan states go as the same objects to
      // "scores", "practice", "plans/{tab}" and "report", so a write on one screen is read by the
      // others.
      return navGraph -> {
         androidx.navigation.compose.m_2.a(navGraph, "mode_pick", null,
               b_2.c(163580125, new AppNavigationKt$AppNavigation$4$1(ctx, navController), true), 6);
         androidx.navigation.compose.m_2.a(navGraph, "home", null,
               b_2.c(-1593001772,
               new AppNavigationKt$AppNavigation$4$2(myPlanCount, homeworkCount, ctx,
               lastPracticePiece, lastPracticeStage, lastPracticeScore, hasLastPractice,
               progressCount, progressAvgScore, progressDays, onNavigateToLegacy, $dirty1,
               weaknessCount, onWeakness, $dirty, navController), true), 6);
         androidx.navigation.compose.m_2.a(navGraph, "scores", null,
               b_2.c(1865170581,
               new AppNavigationKt$AppNavigation$4$3(navController, pieceState, pieceTempoState,
               piece拍号State, piece调号State, piece可只弹一遍State,
               scoreFileState, 计划段起State, 计划段长State), true), 6);
         androidx.navigation.compose.m_2.a(navGraph, "practice", null,
               b_2.c(1028375638,
               new AppNavigationKt$AppNavigation$4$4(pieceState, scoreFileState,
               pieceTempoState, piece拍号State, piece调号State,
               piece可只弹一遍State, 计划段起State, 计划步骤State,
               计划段长State, navController, ctx), true), 6);
         androidx.navigation.compose.m_2.a(navGraph, "instrument", null,
               b_2.c(191580695, new AppNavigationKt$AppNavigation$4$5(ctx, navController), true), 6);
         androidx.navigation.compose.m_2.a(navGraph, "my_uploads", null,
               b_2.c(-645214248, new AppNavigationKt$AppNavigation$4$6(navController), true), 6);
         androidx.navigation.compose.m_2.a(navGraph, "settings_new", null,
               b_2.c(-1482009191,
               new AppNavigationKt$AppNavigation$4$7(onNavigateToLegacy, $dirty1, navController), true),
               6);
         androidx.navigation.compose.m_2.a(navGraph, "pending_queue", null,
               b_2.c(1976163162, new AppNavigationKt$AppNavigation$4$8(navController), true), 6);
         androidx.navigation.compose.m_2.a(navGraph, "teacher_home", null,
               b_2.c(1139368219,
               new AppNavigationKt$AppNavigation$4$9(navController, ctx, onNavigateToLegacy), true), 6);
         androidx.navigation.compose.m_2.a(navGraph, "parent_view", null,
               b_2.c(302573276, new AppNavigationKt$AppNavigation$4$10(navController), true), 6);
         androidx.navigation.compose.m_2.a(navGraph, "seq", null,
               b_2.c(226582874, new AppNavigationKt$AppNavigation$4$11(navController), true), 6);
         androidx.navigation.compose.m_2.a(navGraph, "rhythmread", null,
               b_2.c(-610212069, new AppNavigationKt$AppNavigation$4$12(navController), true), 6);
         androidx.navigation.compose.m_2.a(navGraph, "upload", null,
               b_2.c(-1447007012, new AppNavigationKt$AppNavigation$4$13(navController), true), 6);
         // The placeholders in the route must match the argument names given in the list next to
         // it: 件 and 曲名. The last argument is 4 for routes with an argument list and 6 for those
         // without.
         androidx.navigation.compose.m_2.a(navGraph, "recognizing/{\u4ef6}/{\u66f2\u540d}",
               a2.i_2.l0(new d_2[]{a0.n_2.e0(AppNavigationKt$AppNavigation$4$14.INSTANCE, "\u4ef6"),
               a0.n_2.e0(AppNavigationKt$AppNavigation$4$15.INSTANCE, "\u66f2\u540d")}),
               b_2.c(2011165341, new AppNavigationKt$AppNavigation$4$16(navController), true), 4);
         androidx.navigation.compose.m_2.a(navGraph, "pending", null,
               b_2.c(1174370398,
               new AppNavigationKt$AppNavigation$4$17(onNavigateToLegacy, $dirty1, navController), true),
               6);
         // Same rule as "recognizing": the route placeholders 目录 and 曲名 must match the listed
         // argument names.
         androidx.navigation.compose.m_2.a(navGraph, "scoreedit/{\u76ee\u5f55}/{\u66f2\u540d}",
               a2.i_2.l0(new d_2[]{a0.n_2.e0(AppNavigationKt$AppNavigation$4$18.INSTANCE, "\u76ee\u5f55"),
               a0.n_2.e0(AppNavigationKt$AppNavigation$4$19.INSTANCE, "\u66f2\u540d")}),
               b_2.c(337575455,
               new AppNavigationKt$AppNavigation$4$20(onNavigateToLegacy, $dirty1, navController), true),
               4);
         androidx.navigation.compose.m_2.a(navGraph, "basics", null,
               b_2.c(-499219488, new AppNavigationKt$AppNavigation$4$21(navController), true), 6);
         androidx.navigation.compose.m_2.a(navGraph, "tuner", null,
               b_2.c(-1336014431, new AppNavigationKt$AppNavigation$4$22(navController), true), 6);
         // The tab argument must be filled in when navigating, for example "plans/" followed by
         // the tab value. The bare "plans" is not registered.
         androidx.navigation.compose.m_2.a(navGraph, "plans/{tab}",
               a2.i_2.k0(a0.n_2.e0(AppNavigationKt$AppNavigation$4$23.INSTANCE, "tab")),
               b_2.c(2122157922,
               new AppNavigationKt$AppNavigation$4$24(onNavigateToLegacy, $dirty1, navController, ctx,
               pieceState, pieceTempoState, piece拍号State, piece调号State,
               piece可只弹一遍State, scoreFileState, 计划段起State,
               计划段长State), true), 4);
         androidx.navigation.compose.m_2.a(navGraph, "report", null,
               b_2.c(1285362979,
               new AppNavigationKt$AppNavigation$4$25(pieceState, navController,
               计划段起State, 计划段长State, 计划步骤State), true), 6);
         return Unit.INSTANCE;
      };
   }

   // Recomposition entry: calls AppNavigation again with the same arguments.
   private static x6.p_2<Composer, Integer, Unit> restartAppNavigation(NavHostController navController, String lastPracticePiece, int lastPracticeStage, int lastPracticeScore, boolean hasLastPractice, int progressCount, int progressAvgScore, int progressDays, int myPlanCount, int homeworkCount, Function1<? super String, Unit> onNavigateToLegacy, int weaknessCount, Function0<Unit> onWeakness, Function0<Unit> onMusicBasics, boolean isTeacher, String 起始路由, int $changed, int $changed1, int $default) {
      // The recomposition lambda ignores its second argument and calls AppNavigation with the same
      // $default.
      return (composer, force) -> {
         // The `| 1` sets bit 0 of $changed, which makes the next run keep the passed values
         // instead of applying defaults again. $changed1 is passed without it.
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
            c_2.P0($changed | 1),
            c_2.P0($changed1),
            $default
         );
         return Unit.INSTANCE;
      };
   }

   // Accessors for the remembered states, used by the destination lambdas.
   static final String AppNavigation$lambda$1(t1_2<String> state) {
      return state.getValue();
   }

   static final boolean AppNavigation$lambda$10(t1_2<Boolean> state) {
      return state.getValue().booleanValue();
   }

   static final void AppNavigation$lambda$11(t1_2<Boolean> state, boolean value) {
      state.setValue(value);
   }

   static final String AppNavigation$lambda$13(t1_2<String> state) {
      return state.getValue();
   }

   static final void AppNavigation$lambda$14(t1_2<String> state, String value) {
      state.setValue(value);
   }

   static final int AppNavigation$lambda$16(r1_2 state) {
      return state.j();
   }

   static final void AppNavigation$lambda$17(r1_2 state, int value) {
      state.t(value);
   }

   static final int AppNavigation$lambda$19(r1_2 state) {
      return state.j();
   }

   static final void AppNavigation$lambda$2(t1_2<String> state, String value) {
      state.setValue(value);
   }

   static final void AppNavigation$lambda$20(r1_2 state, int value) {
      state.t(value);
   }

   static final int AppNavigation$lambda$22(r1_2 state) {
      return state.j();
   }

   static final void AppNavigation$lambda$23(r1_2 state, int value) {
      state.t(value);
   }

   static final int AppNavigation$lambda$25(r1_2 state) {
      return state.j();
   }

   static final void AppNavigation$lambda$26(r1_2 state, int value) {
      state.t(value);
   }

   static final String AppNavigation$lambda$4(t1_2<String> state) {
      return state.getValue();
   }

   static final void AppNavigation$lambda$5(t1_2<String> state, String value) {
      state.setValue(value);
   }

   static final int AppNavigation$lambda$7(r1_2 state) {
      return state.j();
   }

   static final void AppNavigation$lambda$8(r1_2 state, int value) {
      state.t(value);
   }
}
