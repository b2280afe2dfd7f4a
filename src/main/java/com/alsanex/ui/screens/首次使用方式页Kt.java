/*
 * Draws a two-step first-run setup screen in Jetpack Compose, written as direct calls against the
 * Composer rather than composable sugar. The public page keeps two remembered MutableState slots:
 * a step number that starts at 1 and a mode string that starts as null. Step 1 shows two cards;
 * tapping one writes the mode, then moves the step to 2. Step 2 shows two level cards that hand
 * the mode and a level string to the caller's on完成 callback, plus a back link that returns to step
 * 1. Each card is drawn by the private 选项卡 helper.
 */
package com.alsanex.ui.screens;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;

import com.alsanex.ui.ComposeJava;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import static androidx.compose.ui.graphics.ColorKt.Color;

public final class 首次使用方式页Kt {
   // A clickable card with a title, a description and an action hint.
   private static final void 选项卡(final String 标题, final String 副标题, final String 钮, final Function0<Unit> on选, Composer composer, final int changed) {
      // The card's restart group. $dirty gathers one 3-bit change group per parameter, starting at
      // bit 1 for 标题. Bit 0 is left for the forced-recompose flag.
      Composer $composer = composer.startRestartGroup(-1038936858);
      int $dirty;
      // A zero group means the caller did not know whether 标题 changed, so the composer is asked. 4
      // marks it as changed and 2 as the same; a caller-supplied non-zero group is kept as it is.
      if ((changed & 0xe) == 0) {
         $dirty = ($composer.changed(标题) ? 4 : 2) | changed;
      } else {
         $dirty = changed;
      }

      if ((changed & 0x70) == 0) {
         $dirty |= $composer.changed(副标题) ? 32 : 16;
      }

      if ((changed & 0x380) == 0) {
         $dirty |= $composer.changed(钮) ? 256 : 128;
      }

      // The callback is compared by instance, not equality. A new lambda object therefore counts
      // as a change even if it behaves the same.
      if ((changed & 0x1c00) == 0) {
         $dirty |= $composer.changedInstance(on选) ? 2048 : 1024;
      }

      // The body is skipped only when every parameter's 3-bit group in $dirty is 2 (the value set
      // when changed or changedInstance reported no change) and bit 0 is clear. For example, four unchanged parameters
      // give 2|16|128|1024 = 1170.
      if (($dirty & 0x16db) == 1170 && $composer.getSkipping()) {
         $composer.skipToGroupEnd();
      } else {
         Modifier modifier = Modifier.Companion;
         // Clip comes before background in the chain, so the fill is cut to the rounded shape of
         // radius 16 and does not spill past the corners.
         Modifier card = ComposeJava.background(ClipKt.clip(SizeKt.fillMaxWidth(modifier, 1.0F), ComposeJava.RoundedCornerShape(16)), Color(4279703336L));
         // The click wrapper is cached in the slot table. It is rebuilt only when on选 changed or
         // the slot is still empty on first composition, so clickable sees the same instance
         // across unchanged recompositions.
         $composer.startReplaceableGroup(1157296644);
         boolean clickChanged = $composer.changed(on选);
         Object onClick = $composer.rememberedValue();
         if (clickChanged || onClick == Composer.Companion.getEmpty()) {
            onClick = new Function0<Unit>() {
               @Override
               public Unit invoke() {
                  on选.invoke();
                  return Unit.INSTANCE;
               }
            };
            $composer.updateRememberedValue(onClick);
         }

         $composer.endReplaceableGroup();
         // Padding is chained after clickable, so the 18 of inner padding lies inside the tappable
         // area.
         Modifier clickableCard = ComposeJava.padding(ComposeJava.clickable(card, (Function0<Unit>) onClick), 18);
         $composer.startReplaceableGroup(-483455358);
         // The children stack from the top and align to the start edge. Those are the defaults a
         // plain Column would use.
         MeasurePolicy measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), $composer, 0);
         $composer.startReplaceableGroup(-1323940314);
         // The key hash and composition locals are captured before the node is emitted. They are
         // written into that node below.
         int keyHash = ComposablesKt.getCurrentCompositeKeyHash($composer, 0);
         CompositionLocalMap locals = $composer.getCurrentCompositionLocalMap();
         Function0<ComposeUiNode> nodeFactory = ComposeUiNode.Companion.getConstructor();
         Modifier content = ComposedModifierKt.materializeModifier($composer, clickableCard);
         // Nodes can only be emitted through a ComposeUiNode applier. Any other applier makes
         // invalidApplier raise an error before anything is created.
         if (!($composer.getApplier() instanceof Applier)) {
            ComposablesKt.invalidApplier();
            throw null;
         }

         $composer.startReusableNode();
         // The first composition creates a new layout node. Later recompositions reuse the node
         // already at this slot.
         if ($composer.getInserting()) {
            $composer.createNode(nodeFactory);
         } else {
            $composer.useNode();
         }

         ComposeJava.set($composer, measurePolicy, ComposeUiNode.Companion.getSetMeasurePolicy());
         ComposeJava.set($composer, locals, ComposeUiNode.Companion.getSetResolvedCompositionLocals());
         Function2<ComposeUiNode, Integer, Unit> setKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
         // The key hash is pushed to the node on insertion, or when it differs from the value
         // remembered last time. This avoids a node write on every recomposition.
         if ($composer.getInserting() || !Intrinsics.areEqual($composer.rememberedValue(), keyHash)) {
            $composer.updateRememberedValue(keyHash); $composer.apply(keyHash, setKeyHash);
         }

         ComposeJava.set($composer, content, ComposeUiNode.Companion.getSetModifier()); $composer.startReplaceableGroup(2058660585);
         // $dirty & 0xe forwards 标题's own change group into Text's first-parameter slot. This lets
         // Text skip work when the title is unchanged; the constant part covers the style
         // arguments given here.
         ComposeJava.Text(标题, null, Color(4293454064L), TextUnitKt.getSp(19), null, FontWeight.Companion.getBold(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, $dirty & 0xe | 0x30d80, 0, 131026);
         SpacerKt.Spacer(ComposeJava.height(modifier, 6), $composer, 6);
         // Shifting by 3 moves 副标题's group into the first slot. For example, a changed subtitle
         // sets 32 in $dirty, and 32 >> 3 & 0xe gives 4, which is the changed code for Text's
         // text.
         ComposeJava.Text(副标题, null, Color(4288322224L), TextUnitKt.getSp(13), null, null, null, 0L, null, null, TextUnitKt.getSp(19), 0, false, 0, 0, null, null, $composer, $dirty >> 3 & 0xe | 0xd80, 6, 130034);
         SpacerKt.Spacer(ComposeJava.height(modifier, 12), $composer, 6);
         // The shown string is built here by concatenation, so its flags are a constant rather
         // than taken from $dirty.
         ComposeJava.Text("\u2192 " + 钮, null, Color(4285291751L), TextUnitKt.getSp(14), null, FontWeight.Companion.getMedium(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 200064, 0, 131026);
         // The groups close in reverse of their opening order: the content group, the node, the
         // layout group, then the column group.
         $composer.endReplaceableGroup(); $composer.endNode(); $composer.endReplaceableGroup(); $composer.endReplaceableGroup();
      }

      // Lets the card recompose on its own when its scope is invalidated.
      ScopeUpdateScope scope = $composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope(new Function2<Composer, Integer, Unit>() {
            @Override
            public Unit invoke(Composer nextComposer, Integer nextChanged) {
               // Setting bit 0 marks the restart as forced. This makes ($dirty & 0x16db) differ
               // from 1170, so the body reruns instead of skipping.
               选项卡(标题, 副标题, 钮, on选, (Composer) nextComposer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
               return Unit.INSTANCE;
            }
         });
      }

   }

   // Step 1 picks personal or student mode, step 2 picks the starting level and reports both.
   public static final void 首次使用方式页(final Function2<? super String, ? super String, Unit> on完成, Composer composer, final int changed) {
      // A null callback fails here, before any composition work starts.
      Intrinsics.checkNotNullParameter(on完成, "on完成");
      Composer $composer = composer.startRestartGroup(-440787661);
      // Only bits 0, 1 and 3 are tested, and a result of 2 means "same and not forced". For
      // example, changed = 0 with an unchanged callback gives 2, so the page skips while the
      // composer allows it. A new callback gives 4, and 4 & 0xb = 0, so the page redraws.
      if ((((changed & 0xe) == 0 ? ($composer.changedInstance(on完成) ? 4 : 2) | changed : changed) & 0xb) == 2 && $composer.getSkipping()) {
         $composer.skipToGroupEnd();
      } else {
         $composer.startReplaceableGroup(-492369756);
         Object stepState = $composer.rememberedValue();
         Object empty = Composer.Companion.getEmpty();
         // The step state is created once on first composition and then read back from the slot.
         // It starts at 1, so the page opens on the mode choice.
         if (stepState == empty) {
            stepState = SnapshotStateKt.mutableStateOf(1, SnapshotStateKt.structuralEqualityPolicy());
            $composer.updateRememberedValue(stepState);
         }

         $composer.endReplaceableGroup();
         final MutableState<Integer> 步$delegate = (MutableState<Integer>) stepState;
         $composer.startReplaceableGroup(-492369756);
         Object modeState = $composer.rememberedValue();
         if (modeState == empty) {
            // The mode stays null until a step-1 card is tapped.
            modeState = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
            $composer.updateRememberedValue(modeState);
         }

         $composer.endReplaceableGroup();
         final MutableState<String> 模式$delegate = (MutableState<String>) modeState;
         Modifier modifier = Modifier.Companion;
         Modifier background = ComposeJava.background(SizeKt.fillMaxSize(modifier, 1f), Color(4278913812L));
         // The value 24 is both the page padding and the gap above the step-2 cards.
         float padding = 24;
         Modifier page = ComposeJava.padding(background, padding);
         Arrangement.Vertical arrangement = Arrangement.INSTANCE.getCenter();
         $composer.startReplaceableGroup(-483455358);
         MeasurePolicy measurePolicy = ColumnKt.columnMeasurePolicy(arrangement, Alignment.Companion.getStart(), $composer, 0);
         $composer.startReplaceableGroup(-1323940314);
         int keyHash = ComposablesKt.getCurrentCompositeKeyHash($composer, 0);
         CompositionLocalMap locals = $composer.getCurrentCompositionLocalMap();
         Function0<ComposeUiNode> nodeFactory = ComposeUiNode.Companion.getConstructor();
         Modifier content = ComposedModifierKt.materializeModifier($composer, page);
         if (!($composer.getApplier() instanceof Applier)) {
            ComposablesKt.invalidApplier();
            throw null;
         }

         $composer.startReusableNode();
         if ($composer.getInserting()) {
            $composer.createNode(nodeFactory);
         } else {
            $composer.useNode();
         }

         ComposeJava.set($composer, measurePolicy, ComposeUiNode.Companion.getSetMeasurePolicy());
         ComposeJava.set($composer, locals, ComposeUiNode.Companion.getSetResolvedCompositionLocals());
         Function2<ComposeUiNode, Integer, Unit> setKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
         if ($composer.getInserting() || !Intrinsics.areEqual($composer.rememberedValue(), keyHash)) {
            $composer.updateRememberedValue(keyHash); $composer.apply(keyHash, setKeyHash);
         }

         ComposeJava.set($composer, content, ComposeUiNode.Companion.getSetModifier()); $composer.startReplaceableGroup(2058660585);
         // This read happens during composition, so writing the step state schedules this page to
         // recompose. Any value other than 1 shows the level step.
         if (readStep$lambda$1(步$delegate) == 1) {
            $composer.startReplaceableGroup(-67951541);
            ComposeJava.Text("你打算怎么用练伴pro？", null, Color(4293454064L), TextUnitKt.getSp(24), null, FontWeight.Companion.getExtraBold(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 200070, 0, 131026);
            SpacerKt.Spacer(ComposeJava.height(modifier, 8), $composer, 6);
            ComposeJava.Text("之后可以在「设置 → 使用方式」里随时切换。", null, Color(4288322224L), TextUnitKt.getSp(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 3462, 0, 131058);
            SpacerKt.Spacer(ComposeJava.height(modifier, 28), $composer, 6);
            $composer.startReplaceableGroup(511388516);
            // The cached handler is keyed on both state holders. It is rebuilt only if either
            // holder object changes, which does not happen after they are first remembered.
            boolean personalChanged = $composer.changed(模式$delegate) | $composer.changed(步$delegate);
            Object choosePersonal = $composer.rememberedValue();
            if (personalChanged || choosePersonal == empty) {
               choosePersonal = new Function0<Unit>() {
                  @Override
                  public Unit invoke() {
                     // The mode is written before the step moves to 2. Both writes land in
                     // snapshot state and show on the next recomposition.
                     首次使用方式页Kt.writeMode$lambda$3(模式$delegate, "personal");
                     首次使用方式页Kt.writeStep$lambda$2(步$delegate, 2);
                     return Unit.INSTANCE;
                  }
               };
               $composer.updateRememberedValue(choosePersonal);
            }

            $composer.endReplaceableGroup();
            // 438 sets each of the three string groups to 6. 选项卡 then skips its equality checks
            // for them, and they count as unchanged in its skip test (6 & 0xa = 2, 48 & 0x50 = 16,
            // 384 & 0x280 = 128). Only on选 decides whether the card skips.
            选项卡("\u4e2a\u4eba\u7248 · 自学", "自己练：曲库、五步、报告、音基。界面干净，没有老师和家长入口。", "选个人版", (Function0<Unit>) choosePersonal, $composer, 438);
            SpacerKt.Spacer(ComposeJava.height(modifier, 16), $composer, 6);
            $composer.startReplaceableGroup(511388516);
            boolean studentChanged = $composer.changed(模式$delegate) | $composer.changed(步$delegate);
            Object chooseStudent = $composer.rememberedValue();
            if (studentChanged || chooseStudent == empty) {
               chooseStudent = new Function0<Unit>() {
                  @Override
                  public Unit invoke() {
                     首次使用方式页Kt.writeMode$lambda$3(模式$delegate, "student");
                     首次使用方式页Kt.writeStep$lambda$2(步$delegate, 2);
                     return Unit.INSTANCE;
                  }
               };
               $composer.updateRememberedValue(chooseStudent);
            }

            $composer.endReplaceableGroup();
            选项卡("学生版 · 跟老师学", "跟老师学：多出老师布置的作业、家长码（给家长看的入口）。", "选学生版", (Function0<Unit>) chooseStudent, $composer, 438);
         } else {
            $composer.startReplaceableGroup(-67950855);
            ComposeJava.Text("你的基础？", null, Color(4293454064L), TextUnitKt.getSp(24), null, FontWeight.Companion.getExtraBold(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 200070, 0, 131026);
            SpacerKt.Spacer(ComposeJava.height(modifier, 8), $composer, 6);
            ComposeJava.Text("选错了也没关系，设置里随时改；练的过程中我们也会按你的表现给建议。", null, Color(4288322224L), TextUnitKt.getSp(13), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 3462, 0, 131058);
            SpacerKt.Spacer(ComposeJava.height(modifier, padding), $composer, 6);
            $composer.startReplaceableGroup(511388516);
            // This handler is keyed on on完成 as well as the mode holder. A new callback from the
            // parent is then captured instead of a stale one.
            boolean beginnerChanged = $composer.changed(on完成) | $composer.changed(模式$delegate);
            Object chooseBeginner = $composer.rememberedValue();
            if (beginnerChanged || chooseBeginner == empty) {
               chooseBeginner = new Function0<Unit>() {
                  @Override
                  public Unit invoke() {
                     // The mode is read only when the card is tapped, not while composing. Changes
                     // to the mode therefore do not by themselves redraw this branch.
                     String mode = 首次使用方式页Kt.readMode$lambda$6(模式$delegate);
                     // A null mode falls back to "personal". The level sent is the fixed string
                     // "beginner".
                     on完成.invoke(mode == null ? "personal" : mode, "beginner");
                     return Unit.INSTANCE;
                  }
               };
               $composer.updateRememberedValue(chooseBeginner);
            }

            $composer.endReplaceableGroup();
            选项卡("没基础 · 从五步开始", "跟着「节奏 → 认谱 → 音准 → 稳定演奏 → 表现力」一步一步来。", "选没基础", (Function0<Unit>) chooseBeginner, $composer, 438);
            SpacerKt.Spacer(ComposeJava.height(modifier, 16), $composer, 6);
            $composer.startReplaceableGroup(511388516);
            boolean advancedChanged = $composer.changed(on完成) | $composer.changed(模式$delegate);
            Object chooseAdvanced = $composer.rememberedValue();
            if (advancedChanged || chooseAdvanced == empty) {
               chooseAdvanced = new Function0<Unit>() {
                  @Override
                  public Unit invoke() {
                     String mode = 首次使用方式页Kt.readMode$lambda$6(模式$delegate);
                     // Same reporting as the beginner card, but with "advanced" as the level.
                     on完成.invoke(mode == null ? "personal" : mode, "advanced");
                     return Unit.INSTANCE;
                  }
               };
               $composer.updateRememberedValue(chooseAdvanced);
            }

            $composer.endReplaceableGroup();
            // The description holds blank lines and a numbered self-check list. This card's layout
            // grows with the text, since the column has no height limit.
            选项卡("有基础 · 直达第4步", "能自己识谱、能完整弹下来：我们只提醒你哪里错了。\n\n自评（符合 2 条以上就选这个）：\n① 我能自己唱谱\n② 我的音准挺好\n③ 我跟老师学过、知道怎么练", "选有基础", (Function0<Unit>) chooseAdvanced, $composer, 438);
            SpacerKt.Spacer(ComposeJava.height(modifier, 18), $composer, 6);
            long backColor = Color(4288322224L);
            long backSize = TextUnitKt.getSp(13);
            $composer.startReplaceableGroup(1157296644);
            boolean backChanged = $composer.changed(步$delegate);
            Object goBack = $composer.rememberedValue();
            if (backChanged || goBack == empty) {
               goBack = new Function0<Unit>() {
                  @Override
                  public Unit invoke() {
                     // Going back only resets the step. The chosen mode is kept, and step 1 shows
                     // it again for a new choice, which overwrites it.
                     首次使用方式页Kt.writeStep$lambda$2(步$delegate, 1);
                     return Unit.INSTANCE;
                  }
               };
               $composer.updateRememberedValue(goBack);
            }

            $composer.endReplaceableGroup();
            ComposeJava.Text("← 返回上一步", ComposeJava.clickable(modifier, (Function0<Unit>) goBack), backColor, backSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 3462, 0, 131056);
         }

         // These calls close the branch group, the content group, the node and the layout group.
         // The call on the next line closes the column group.
         $composer.endReplaceableGroup(); $composer.endReplaceableGroup(); $composer.endNode(); $composer.endReplaceableGroup();
         $composer.endReplaceableGroup();
      }

      // Lets the page recompose on its own when its scope is invalidated.
      ScopeUpdateScope scope = $composer.endRestartGroup();
      if (scope != null) {
         scope.updateScope(new Function2<Composer, Integer, Unit>() {
            @Override
            public Unit invoke(Composer nextComposer, Integer nextChanged) {
               // Recomposing from scope reuses the same on完成. Bit 0 is set so the skip test above
               // fails and the page body runs again.
               首次使用方式页(on完成, (Composer) nextComposer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
               return Unit.INSTANCE;
            }
         });
      }

   }

   /**
    * Reading the step through getValue inside composition subscribes the caller to that state. The
    * stored Integer is unboxed through Number.
    */
   private static final int readStep$lambda$1(MutableState<Integer> var0) {
      return ((Number)var0.getValue()).intValue();
   }

   /**
    * Writing a new step invalidates any scope that read the state. Writing the same value does
    * nothing under structural equality.
    */
   private static final void writeStep$lambda$2(MutableState<Integer> var0, int var1) {
      var0.setValue(var1);
   }

   /**
    * This can return null, since the mode starts unset. Callers must handle that case.
    */
   private static final String readMode$lambda$6(MutableState<String> var0) {
      return (String)var0.getValue();
   }

   private static final void writeMode$lambda$3(MutableState<String> var0, String var1) {
      var0.setValue(var1);
   }
}
