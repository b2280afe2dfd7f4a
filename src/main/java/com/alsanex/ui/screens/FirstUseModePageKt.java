package com.alsanex.ui.screens;

import app.render.m_2;
import app.render.n_2;
import app.render.r_2;

import androidx.compose.foundation.layout.d_2;
import androidx.compose.material3.m3_2;

import c1.f_2;

import g2.c_2;

import j1.e0_2;
import j1.e2_2;
import j1.l2_2;
import j1.t1_2;
import j1.z2_2;

import l2.b0_2;
import l2.s_2;

import l6.k_2;

import n2.g_2;

import x0.b_2;

import z1.u_2;

import z2.p_2;

public final class FirstUseModePageKt {
   // A clickable card with a title, a description and an action hint.
   private static final void 选项卡(final String 标题, final String 副标题, final String 钮, final x6.a_2<k_2> on选, j1.i_2 composer, final int changed) {
      j1.j_2 $composer = composer.v(-1038936858);
      int $dirty;
      // Each parameter has its own 3-bit group in changed. 标题 uses 0xe, 副标题 0x70, 钮 0x380 and on选
      // 0x1c00. A zero group means the caller gave no answer, so the composer is asked instead.
      if ((changed & 0xe) == 0) {
         $dirty = ($composer.F(标题) ? 4 : 2) | changed;
      } else {
         $dirty = changed;
      }

      if ((changed & 0x70) == 0) {
         $dirty |= $composer.F(副标题) ? 32 : 16;
      }

      if ((changed & 0x380) == 0) {
         $dirty |= $composer.F(钮) ? 256 : 128;
      }

      if ((changed & 0x1c00) == 0) {
         $dirty |= $composer.m(on选) ? 2048 : 1024;
      }

      // The body is skipped only when every parameter's 3-bit group in $dirty is 2 (the value set
      // when F or m reported no change) and bit 0 is clear. For example, four unchanged parameters
      // give 2|16|128|1024 = 1170.
      if (($dirty & 0x16db) == 1170 && $composer.y()) {
         $composer.e();
      } else {
         e0_2.b composeMarker = e0_2.a_5;
         androidx.compose.ui.e.a_2 modifier = androidx.compose.ui.e.a_2.c;
         androidx.compose.ui.e card = androidx.compose.foundation.c_2.b(c_2.F(d_2.e(modifier, 1.0F), f_2.a(16)), u_2.b(4279703336L));
         $composer.f(1157296644);
         boolean clickChanged = $composer.F(on选);
         Object onClick = $composer.f0();
         // The handler is rebuilt whenever on选 differs or the slot is still empty. Without this, a
         // click would run a stale on选.
         if (clickChanged || onClick == j1.i_2.a_2.a) {
            onClick = new x6.a_2<k_2>() {
               @Override
               public k_2 invoke() {
                  on选.invoke();
                  return k_2.a;
               }
            };
            $composer.O0(onClick);
         }

         $composer.V(false);
         androidx.compose.ui.e clickableCard = androidx.compose.foundation.layout.c_2.e(androidx.compose.foundation.e.c(card, false, (x6.a_2) onClick, 7), 18);
         $composer.f(-483455358);
         b0_2 measurePolicy = x0.k_2.a(b_2.c, u1.a_2.a_3.i, $composer);
         $composer.f(-1323940314);
         int keyHash = c_2.U($composer);
         e2_2 locals = $composer.Q();
         g_2.g_3.getClass();
         n2.b0_2.a nodeFactory = g_2.a_2.b_4;
         q1.a_2 content = s_2.b(clickableCard);
         // This branch always ends in an exception, because throw null raises a
         // NullPointerException if the call before it returns.
         if (!($composer.a instanceof j1.d_2)) {
            c_2.a0();
            throw null;
         }

         $composer.x();
         if ($composer.M) {
            $composer.o(nodeFactory);
         } else {
            $composer.s();
         }

         c_2.D0($composer, measurePolicy, g_2.a_2.f_4);
         c_2.D0($composer, locals, g_2.a_2.e_2);
         g_2.a_2.a setKeyHash = g_2.a_2.i;
         // keyHash is written again only in the M case or when the stored value no longer matches.
         if ($composer.M || !y6.i_2.a($composer.f0(), keyHash)) {
            m_2.G(keyHash, $composer, keyHash, setKeyHash);
         }

         r_2.A(0, content, new z2_2<>($composer), $composer, 2058660585);
         m3_2.b(标题, null, u_2.b(4293454064L), n_2.U(19), null, p_2.n, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, $dirty & 0xe | 0x30d80, 0, 131026);
         c_2.i(d_2.g(modifier, 6), $composer, 6);
         // Shifting right by 3 moves 副标题's group into the first slot, which is where the text call
         // reads its own first argument.
         m3_2.b(副标题, null, u_2.b(4288322224L), n_2.U(13), null, null, null, 0L, null, null, n_2.U(19), 0, false, 0, 0, null, null, $composer, $dirty >> 3 & 0xe | 0xd80, 6, 130034);
         c_2.i(d_2.g(modifier, 12), $composer, 6);
         m3_2.b("\u2192 " + 钮, null, u_2.b(4285291751L), n_2.U(14), null, p_2.m, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 200064, 0, 131026);
         s0.a_2.f($composer, false, true, false, false);
      }

      // Lets the card recompose on its own when its scope is invalidated.
      l2_2 scope = $composer.Y();
      if (scope != null) {
         scope.d = new x6.p_2() {
            @Override
            public Object invoke(Object nextComposer, Object nextChanged) {
               // Setting bit 0 makes the skip test fail, so the restarted call always runs the
               // body.
               选项卡(标题, 副标题, 钮, on选, (j1.i_2) nextComposer, c_2.P0(changed | 1));
               return k_2.a;
            }
         };
      }

   }

   // Step 1 picks personal or student mode, step 2 picks the starting level and reports both.
   public static final void 首次使用方式页(final x6.p_2<? super String, ? super String, k_2> on完成, j1.i_2 composer, final int changed) {
      y6.i_2.f(on完成, "on完成");
      j1.j_2 $composer = composer.v(-440787661);
      // This is the single-parameter form of the skip test. Mask 0xb must equal 2, meaning on完成 is
      // unchanged and bit 0 is clear.
      if ((((changed & 0xe) == 0 ? ($composer.m(on完成) ? 4 : 2) | changed : changed) & 0xb) == 2 && $composer.y()) {
         $composer.e();
      } else {
         e0_2.b composeMarker = e0_2.a_5;
         $composer.f(-492369756);
         Object stepState = $composer.f0();
         j1.i_2.a_2.a empty = j1.i_2.a_2.a;
         if (stepState == empty) {
            // The step starts at 1, and only 1 and 2 are ever written. Any value other than 1
            // shows the level step.
            stepState = c_2.o0(1);
            $composer.O0(stepState);
         }

         $composer.V(false);
         final t1_2<Integer> 步$delegate = (t1_2<Integer>) stepState;
         $composer.f(-492369756);
         Object modeState = $composer.f0();
         if (modeState == empty) {
            // The mode stays null until a step-1 card is clicked.
            modeState = c_2.o0(null);
            $composer.O0(modeState);
         }

         $composer.V(false);
         final t1_2<String> 模式$delegate = (t1_2<String>) modeState;
         androidx.compose.ui.e.a_2 modifier = androidx.compose.ui.e.a_2.c;
         androidx.compose.ui.e background = androidx.compose.foundation.c_2.b(d_2.d(modifier), u_2.b(4278913812L));
         float padding = 24;
         androidx.compose.ui.e page = androidx.compose.foundation.layout.c_2.e(background, padding);
         x0.b_2.b arrangement = b_2.e_2;
         $composer.f(-483455358);
         b0_2 measurePolicy = x0.k_2.a(arrangement, u1.a_2.a_3.i, $composer);
         $composer.f(-1323940314);
         int keyHash = c_2.U($composer);
         e2_2 locals = $composer.Q();
         g_2.g_3.getClass();
         n2.b0_2.a nodeFactory = g_2.a_2.b_4;
         q1.a_2 content = s_2.b(page);
         if (!($composer.a instanceof j1.d_2)) {
            c_2.a0();
            throw null;
         }

         $composer.x();
         if ($composer.M) {
            $composer.o(nodeFactory);
         } else {
            $composer.s();
         }

         c_2.D0($composer, measurePolicy, g_2.a_2.f_4);
         c_2.D0($composer, locals, g_2.a_2.e_2);
         g_2.a_2.a setKeyHash = g_2.a_2.i;
         if ($composer.M || !y6.i_2.a($composer.f0(), keyHash)) {
            m_2.G(keyHash, $composer, keyHash, setKeyHash);
         }

         r_2.A(0, content, new z2_2<>($composer), $composer, 2058660585);
         if (readStep$lambda$1(步$delegate) == 1) {
            $composer.f(-67951541);
            m3_2.b("你打算怎么用练伴pro？", null, u_2.b(4293454064L), n_2.U(24), null, p_2.o, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 200070, 0, 131026);
            c_2.i(d_2.g(modifier, 8), $composer, 6);
            m3_2.b("之后可以在「设置 → 使用方式」里随时切换。", null, u_2.b(4288322224L), n_2.U(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 3462, 0, 131058);
            c_2.i(d_2.g(modifier, 28), $composer, 6);
            $composer.f(511388516);
            // Both keys are state holders kept in the composition, so they normally stay the same
            // object and the handler is built once.
            boolean personalChanged = $composer.F(模式$delegate) | $composer.F(步$delegate);
            Object choosePersonal = $composer.f0();
            if (personalChanged || choosePersonal == empty) {
               choosePersonal = new x6.a_2<k_2>() {
                  @Override
                  public k_2 invoke() {
                     // The mode is written before the step changes, so a mode is already stored
                     // when step 2 appears.
                     FirstUseModePageKt.writeMode$lambda$3(模式$delegate, "personal");
                     FirstUseModePageKt.writeStep$lambda$2(步$delegate, 2);
                     return k_2.a;
                  }
               };
               $composer.O0(choosePersonal);
            }

            $composer.V(false);
            // Clicking this card stores "personal" as the mode and moves to step 2.
            选项卡("\u4e2a\u4eba\u7248 · 自学", "自己练：曲库、五步、报告、音基。界面干净，没有老师和家长入口。", "选个人版", (x6.a_2) choosePersonal, $composer, 438);
            c_2.i(d_2.g(modifier, 16), $composer, 6);
            $composer.f(511388516);
            boolean studentChanged = $composer.F(模式$delegate) | $composer.F(步$delegate);
            Object chooseStudent = $composer.f0();
            if (studentChanged || chooseStudent == empty) {
               chooseStudent = new x6.a_2<k_2>() {
                  @Override
                  public k_2 invoke() {
                     FirstUseModePageKt.writeMode$lambda$3(模式$delegate, "student");
                     FirstUseModePageKt.writeStep$lambda$2(步$delegate, 2);
                     return k_2.a;
                  }
               };
               $composer.O0(chooseStudent);
            }

            $composer.V(false);
            // Clicking this card stores "student" as the mode and moves to step 2.
            选项卡("学生版 · 跟老师学", "跟老师学：多出老师布置的作业、家长码（给家长看的入口）。", "选学生版", (x6.a_2) chooseStudent, $composer, 438);
         } else {
            $composer.f(-67950855);
            m3_2.b("你的基础？", null, u_2.b(4293454064L), n_2.U(24), null, p_2.o, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 200070, 0, 131026);
            c_2.i(d_2.g(modifier, 8), $composer, 6);
            m3_2.b("选错了也没关系，设置里随时改；练的过程中我们也会按你的表现给建议。", null, u_2.b(4288322224L), n_2.U(13), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 3462, 0, 131058);
            c_2.i(d_2.g(modifier, padding), $composer, 6);
            $composer.f(511388516);
            boolean beginnerChanged = $composer.F(on完成) | $composer.F(模式$delegate);
            Object chooseBeginner = $composer.f0();
            if (beginnerChanged || chooseBeginner == empty) {
               chooseBeginner = new x6.a_2<k_2>() {
                  @Override
                  public k_2 invoke() {
                     // If the mode is still null, "personal" is reported instead. This means on完成
                     // never receives a null mode.
                     String mode = FirstUseModePageKt.readMode$lambda$6(模式$delegate);
                     // on完成 receives the mode first and the level second, here "beginner".
                     on完成.invoke(mode == null ? "personal" : mode, "beginner");
                     return k_2.a;
                  }
               };
               $composer.O0(chooseBeginner);
            }

            $composer.V(false);
            选项卡("没基础 · 从五步开始", "跟着「节奏 → 认谱 → 音准 → 稳定演奏 → 表现力」一步一步来。", "选没基础", (x6.a_2) chooseBeginner, $composer, 438);
            c_2.i(d_2.g(modifier, 16), $composer, 6);
            $composer.f(511388516);
            boolean advancedChanged = $composer.F(on完成) | $composer.F(模式$delegate);
            Object chooseAdvanced = $composer.f0();
            if (advancedChanged || chooseAdvanced == empty) {
               chooseAdvanced = new x6.a_2<k_2>() {
                  @Override
                  public k_2 invoke() {
                     String mode = FirstUseModePageKt.readMode$lambda$6(模式$delegate);
                     // This path reports the level as "advanced" with the same mode fallback.
                     on完成.invoke(mode == null ? "personal" : mode, "advanced");
                     return k_2.a;
                  }
               };
               $composer.O0(chooseAdvanced);
            }

            $composer.V(false);
            选项卡("有基础 · 直达第4步", "能自己识谱、能完整弹下来：我们只提醒你哪里错了。\n\n自评（符合 2 条以上就选这个）：\n① 我能自己唱谱\n② 我的音准挺好\n③ 我跟老师学过、知道怎么练", "选有基础", (x6.a_2) chooseAdvanced, $composer, 438);
            c_2.i(d_2.g(modifier, 18), $composer, 6);
            long backColor = u_2.b(4288322224L);
            long backSize = n_2.U(13);
            $composer.f(1157296644);
            boolean backChanged = $composer.F(步$delegate);
            Object goBack = $composer.f0();
            if (backChanged || goBack == empty) {
               goBack = new x6.a_2<k_2>() {
                  @Override
                  public k_2 invoke() {
                     // Going back changes only the step. The stored mode is kept until another
                     // step-1 card overwrites it.
                     FirstUseModePageKt.writeStep$lambda$2(步$delegate, 1);
                     return k_2.a;
                  }
               };
               $composer.O0(goBack);
            }

            $composer.V(false);
            // The plain text becomes clickable through its modifier, so tapping it returns to step
            // 1.
            m3_2.b("← 返回上一步", androidx.compose.foundation.e.c(modifier, false, (x6.a_2) goBack, 7), backColor, backSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 3462, 0, 131056);
         }

         s0.a_2.f($composer, false, false, true, false);
         $composer.V(false);
      }

      // Lets the page recompose on its own when its scope is invalidated.
      l2_2 scope = $composer.Y();
      if (scope != null) {
         // Restarting runs the whole page again with the same on完成. Step and mode survive because
         // they are stored in the composition, not in this call.
         scope.d = new x6.p_2() {
            @Override
            public Object invoke(Object nextComposer, Object nextChanged) {
               首次使用方式页(on完成, (j1.i_2) nextComposer, c_2.P0(changed | 1));
               return k_2.a;
            }
         };
      }

   }

   private static final int readStep$lambda$1(t1_2<Integer> var0) {
      return ((Number)var0.getValue()).intValue();
   }

   private static final void writeStep$lambda$2(t1_2<Integer> var0, int var1) {
      var0.setValue(var1);
   }

   private static final String readMode$lambda$6(t1_2<String> var0) {
      return (String)var0.getValue();
   }

   private static final void writeMode$lambda$3(t1_2<String> var0, String var1) {
      var0.setValue(var1);
   }
}
