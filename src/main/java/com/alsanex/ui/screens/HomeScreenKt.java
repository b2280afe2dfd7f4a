/*
 * Builds a Compose home screen by driving the Composer by hand. HomeScreen turns omitted arguments
 * into defaults and remembers one expand/collapse flag. It then emits nested Column, Row and Box
 * nodes for a header, a weighted content column of cards and a bottom row of two tap targets. Each
 * tap reaches a caller callback through a small wrapper object that is remembered per callback, so
 * clickable sees the same object until that callback changes. 音基入口卡 is a private card that
 * HomeScreen places in one of two spots, and greetingLine picks the header text from the current
 * hour. Both composables end by registering a restart lambda that calls them again.
 */
package com.alsanex.ui.screens;

import android.content.Context;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnScopeInstance;
import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.SettingsKt;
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
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;
import com.alsanex.ui.ComposeJava;
import com.alsanex.ui.theme.ColorKt;
import java.util.Calendar;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import static androidx.compose.ui.graphics.ColorKt.Color;

/**
 * Static holder for the screen's composables and helpers. It keeps no fields, so every piece of
 * state lives in the Composer's slot table, reached through rememberedValue and
 * updateRememberedValue.
 */
public final class HomeScreenKt {
    /**
     * Emits the whole screen in one call. changed, changed1 and changed2 carry 3-bit slots for
     * arguments 0–9, 10–19 and 20–29 in order, starting at bit 1. Bit 0 of changed forces a
     * re-run, and bit i of defaults marks argument i as omitted. The dirty words merge the
     * caller's slots with the composer's own comparisons, and the skip test reads them. When the
     * body runs, defaults are applied, the layout nodes are emitted in nested start/end pairs, and
     * a restart lambda is registered. Example: defaults 2 sets only hardwareBattery's bit, so it
     * becomes 85.
     */
    public static final void HomeScreen(boolean hardwareConnected, int hardwareBattery, String lastPracticePiece, int lastPracticeStage, int lastPracticeScore, boolean hasLastPractice, int progressCount, int progressAvgScore, int progressDays, int myPlanCount, int homeworkCount, Function0<Unit> onFiveStages, Function0<Unit> onIndependentPractice, Function0<Unit> onMyProgress, Function0<Unit> onMyScoreLibrary, Function0<Unit> onViewReport, Function0<Unit> onSettings, Function0<Unit> onMyPlans, Function0<Unit> onMyHomework, int weaknessCount, Function0<Unit> onWeakness, Function0<Unit> onMusicBasics, Function0<Unit> onTuner, boolean isTeacher, Function0<Unit> onTeacherWorkbench, String 身份, Function1<? super String, Unit> onSwitchIdentity, int 待评价数, Function0<Unit> on待评价, Composer composer, int changed, int changed1, int changed2, int defaults) {
        // Opens the restart group under a fixed key. The matching endRestartGroup runs after both
        // the skip branch and the full branch, so every path must leave the group nesting balanced
        // before reaching it.
        Composer composerV = composer.startRestartGroup(2002321116);
        // Each bit of defaults marks an argument that takes its default value.
        int defaultConnected = defaults & 1;
        // Slot 0 of dirty gets 6 when the argument was omitted, 4 when composerV.changed reports a
        // new value, and 2 when the value equals the one stored on the last pass. When the caller
        // already filled the slot (changed & 0xe not zero), its answer is kept and no comparison
        // runs.
        int dirty;
        if (defaultConnected != 0) {
            dirty = changed | 6;
        } else if ((changed & 0xe) == 0) {
            dirty = (composerV.changed(hardwareConnected) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // Argument 1 sits three bits higher, so the same 6/4/2 codes appear as 0x30, 32 and 16
        // under mask 0x70. Every later block repeats this pattern with the shift for its own
        // index.
        int defaultBattery = defaults & 2;
        if (defaultBattery != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x70) == 0) {
            dirty |= composerV.changed(hardwareBattery) ? 32 : 16;
        }
        int defaultPiece = defaults & 4;
        if (defaultPiece != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x380) == 0) {
            dirty |= composerV.changed(lastPracticePiece) ? 256 : 128;
        }
        int defaultStage = defaults & 8;
        if (defaultStage != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0x1c00) == 0) {
            dirty |= composerV.changed(lastPracticeStage) ? 2048 : 1024;
        }
        int defaultScore = defaults & 0x10;
        if (defaultScore != 0) {
            dirty |= 0x6000;
        } else if ((0xe000 & changed) == 0) {
            dirty |= composerV.changed(lastPracticeScore) ? 16384 : 8192;
        }
        // hasLastPractice is argument 5, so its slot is bits 16 to 18 (0x70000). Slot positions
        // follow the argument index even for arguments that get no block here, such as the three
        // progress counts at indexes 6 to 8.
        int defaultHasLast = defaults & 0x20;
        if (defaultHasLast != 0) {
            dirty |= 0x30000;
        } else if ((changed & 0x70000) == 0) {
            dirty |= composerV.changed(hasLastPractice) ? 131072 : 65536;
        }
        // myPlanCount is argument 9, the last slot of changed (bits 28 to 30). That gives
        // 0x30000000 for a default, and 536870912 or 268435456 for changed or unchanged, which are
        // 4 and 2 shifted left by 27.
        int defaultPlanCount = defaults & 0x200;
        if (defaultPlanCount != 0) {
            dirty |= 0x30000000;
        } else if ((changed & 0x70000000) == 0) {
            dirty |= composerV.changed(myPlanCount) ? 536870912 : 268435456;
        }
        // Argument 10 starts the second word, so homeworkCount uses slot 0 of changed1 with the
        // same 6/4/2 codes as hardwareConnected in changed.
        int defaultHomeworkCount = defaults & 0x400;
        int dirty1;
        if (defaultHomeworkCount != 0) {
            dirty1 = changed1 | 6;
        } else if ((changed1 & 0xe) == 0) {
            dirty1 = changed1 | (composerV.changed(homeworkCount) ? 4 : 2);
        } else {
            dirty1 = changed1;
        }
        // Function arguments are compared with changedInstance, which checks identity rather than
        // equals. A new lambda object therefore counts as changed even when it does the same
        // thing.
        int defaultOnMyScoreLibrary = defaults & 0x4000;
        if (defaultOnMyScoreLibrary != 0) {
            dirty1 |= 0x6000;
        } else if ((changed1 & 0xe000) == 0) {
            dirty1 |= composerV.changedInstance(onMyScoreLibrary) ? 16384 : 8192;
        }
        int defaultOnViewReport = defaults & 0x8000;
        if (defaultOnViewReport != 0) {
            dirty1 |= 0x30000;
        } else if ((changed1 & 0x70000) == 0) {
            dirty1 |= composerV.changedInstance(onViewReport) ? 131072 : 65536;
        }
        int defaultOnSettings = defaults & 0x10000;
        if (defaultOnSettings != 0) {
            dirty1 |= 0x180000;
        } else if ((changed1 & 0x380000) == 0) {
            dirty1 |= composerV.changedInstance(onSettings) ? 1048576 : 524288;
        }
        int defaultOnMyPlans = defaults & 0x20000;
        if (defaultOnMyPlans != 0) {
            dirty1 |= 0xc00000;
        } else if ((changed1 & 0x1c00000) == 0) {
            dirty1 |= composerV.changedInstance(onMyPlans) ? 8388608 : 4194304;
        }
        int defaultOnMyHomework = defaults & 0x40000;
        if (defaultOnMyHomework != 0) {
            dirty1 |= 0x6000000;
        } else if ((changed1 & 0xe000000) == 0) {
            dirty1 |= composerV.changedInstance(onMyHomework) ? 67108864 : 33554432;
        }
        // dirty2 covers arguments 20 to 29. onMusicBasics is argument 21, in slot 1 of changed2,
        // and its bits (0x70) are the ones later shifted down and handed to 音基入口卡.
        int defaultOnMusicBasics = defaults & 0x200000;
        int dirty2;
        if (defaultOnMusicBasics != 0) {
            dirty2 = changed2 | 0x30;
        } else if ((changed2 & 0x70) == 0) {
            dirty2 = changed2 | (composerV.changedInstance(onMusicBasics) ? 32 : 16);
        } else {
            dirty2 = changed2;
        }
        int defaultOnTuner = defaults & 0x400000;
        if (defaultOnTuner != 0) {
            dirty2 |= 0x180;
        } else if ((changed2 & 0x380) == 0) {
            dirty2 |= composerV.changedInstance(onTuner) ? 256 : 128;
        }
        // isTeacher is a boolean, so it is compared with changed rather than changedInstance. Only
        // the function arguments use identity checks.
        int defaultIsTeacher = defaults & 0x800000;
        if (defaultIsTeacher != 0) {
            dirty2 |= 0xc00;
        } else if ((changed2 & 0x1c00) == 0) {
            dirty2 |= composerV.changed(isTeacher) ? 2048 : 1024;
        }
        int defaultOnTeacherWorkbench = defaults & 0x1000000;
        if (defaultOnTeacherWorkbench != 0) {
            dirty2 |= 0x6000;
        } else if ((changed2 & 0xe000) == 0) {
            dirty2 |= composerV.changedInstance(onTeacherWorkbench) ? 16384 : 8192;
        }
        // 待评价数 is argument 27 (slot 7 of changed2, bits 22 to 24) and on待评价 is argument 28 (slot
        // 8). The defaults bits 0x8000000 and 0x10000000 are bits 27 and 28 to match.
        int defaultPendingCount = defaults & 0x8000000;
        if (defaultPendingCount != 0) {
            dirty2 |= 0xc00000;
        } else if ((changed2 & 0x1c00000) == 0) {
            dirty2 |= composerV.changed(待评价数) ? 8388608 : 4194304;
        }
        int defaultOnPending = defaults & 0x10000000;
        if (defaultOnPending != 0) {
            dirty2 |= 0x6000000;
        } else if ((changed2 & 0xe000000) == 0) {
            dirty2 |= composerV.changedInstance(on待评价) ? 67108864 : 33554432;
        }
        // These locals end up holding either the caller's value or its default, and the restart
        // lambda captures them. Declaring them before the branch lets both the skip path and the
        // full path assign them.
        String lastPracticePiece2;
        Function0<Unit> onFiveStages2;
        Function0<Unit> onIndependentPractice2;
        Function0<Unit> onMyProgress2;
        Function0<Unit> onMyScoreLibrary2;
        Function0<Unit> onViewReport2;
        Function0<Unit> onSettings2;
        Function0<Unit> onMyPlans2;
        Function0<Unit> onMyHomework2;
        Function0<Unit> onWeakness2;
        Function0<Unit> onMusicBasics2;
        Function0<Unit> onTuner2;
        Function0<Unit> onTeacherWorkbench2;
        String 身份2;
        Function1<? super String, Unit> onSwitchIdentity2;
        Function0<Unit> on待评价2;
        // Skip when no used argument changed and the composer allows skipping.
        if ((dirty & 0x5005b6db) == 268510354 && (0xb6da00b & dirty1) == 38346754 && (0xb40b6d1 & dirty2) == 37758096 && composerV.getSkipping()) {
            // Skipping leaves the nodes emitted on the last pass untouched. The copies below only
            // carry the raw arguments into the restart lambda, so defaults are not applied on this
            // path.
            composerV.skipToGroupEnd();
            lastPracticePiece2 = lastPracticePiece;
            onFiveStages2 = onFiveStages;
            onIndependentPractice2 = onIndependentPractice;
            onMyProgress2 = onMyProgress;
            onMyScoreLibrary2 = onMyScoreLibrary;
            onViewReport2 = onViewReport;
            onSettings2 = onSettings;
            onMyPlans2 = onMyPlans;
            onMyHomework2 = onMyHomework;
            onWeakness2 = onWeakness;
            onMusicBasics2 = onMusicBasics;
            onTuner2 = onTuner;
            onTeacherWorkbench2 = onTeacherWorkbench;
            身份2 = 身份;
            onSwitchIdentity2 = onSwitchIdentity;
            on待评价2 = on待评价;
        } else {
            // Defaults are applied only here, after the skip test. An omitted hardwareConnected
            // becomes false and an omitted hardwareBattery becomes 85, so the battery value shows
            // only when the caller passes true for the connection.
            if (defaultConnected != 0) {
                hardwareConnected = false;
            }
            if (defaultBattery != 0) {
                hardwareBattery = 85;
            }
            // An omitted piece name, stage and score become an empty string, 0 and 0, and the
            // record flag becomes false. That routes the last-practice card to its fallback texts
            // further down.
            lastPracticePiece2 = defaultPiece != 0 ? "" : lastPracticePiece;
            lastPracticeStage = defaultStage != 0 ? 0 : lastPracticeStage;
            lastPracticeScore = defaultScore != 0 ? 0 : lastPracticeScore;
            boolean hasLastPractice2 = defaultHasLast != 0 ? false : hasLastPractice;
            // The three progress arguments also get zero defaults and are handed on to the restart
            // lambda with the rest.
            progressCount = (defaults & 0x40) != 0 ? 0 : progressCount;
            if ((defaults & 0x80) != 0) {
                progressAvgScore = 0;
            }
            progressDays = (defaults & 0x100) != 0 ? 0 : progressDays;
            // Omitted plan and homework counts become -1. The checks that read them use greater
            // than zero, so -1 and 0 give the same output: the plan prompt and no homework card.
            myPlanCount = defaultPlanCount != 0 ? -1 : myPlanCount;
            if (defaultHomeworkCount != 0) {
                homeworkCount = -1;
            }
            // Omitted callbacks are replaced by singleton INSTANCE objects. The replacement is the
            // same object on every pass, so it does not trip the identity-based change checks.
            onFiveStages2 = (defaults & 0x800) != 0 ? HomeScreenKt$HomeScreen$1.INSTANCE : onFiveStages;
            onIndependentPractice2 = (defaults & 0x1000) != 0 ? HomeScreenKt$HomeScreen$2.INSTANCE : onIndependentPractice;
            if ((defaults & 0x2000) != 0) {
                onMyProgress2 = HomeScreenKt$HomeScreen$3.INSTANCE;
            } else {
                onMyProgress2 = onMyProgress;
            }
            onMyScoreLibrary2 = defaultOnMyScoreLibrary != 0 ? HomeScreenKt$HomeScreen$4.INSTANCE : onMyScoreLibrary;
            if (defaultOnViewReport != 0) {
                onViewReport2 = HomeScreenKt$HomeScreen$5.INSTANCE;
            } else {
                onViewReport2 = onViewReport;
            }
            if (defaultOnSettings != 0) {
                onSettings2 = HomeScreenKt$HomeScreen$6.INSTANCE;
            } else {
                onSettings2 = onSettings;
            }
            onMyPlans2 = defaultOnMyPlans != 0 ? HomeScreenKt$HomeScreen$7.INSTANCE : onMyPlans;
            if (defaultOnMyHomework != 0) {
                onMyHomework2 = HomeScreenKt$HomeScreen$8.INSTANCE;
            } else {
                onMyHomework2 = onMyHomework;
            }
            weaknessCount = (defaults & 0x80000) != 0 ? 0 : weaknessCount;
            onWeakness2 = (defaults & 0x100000) != 0 ? HomeScreenKt$HomeScreen$9.INSTANCE : onWeakness;
            if (defaultOnMusicBasics != 0) {
                onMusicBasics2 = HomeScreenKt$HomeScreen$10.INSTANCE;
            } else {
                onMusicBasics2 = onMusicBasics;
            }
            if (defaultOnTuner != 0) {
                onTuner2 = HomeScreenKt$HomeScreen$11.INSTANCE;
            } else {
                onTuner2 = onTuner;
            }
            // An omitted isTeacher becomes false, which keeps the teacher card at the foot of the
            // content column hidden.
            if (defaultIsTeacher != 0) {
                isTeacher = false;
            }
            if (defaultOnTeacherWorkbench != 0) {
                onTeacherWorkbench2 = HomeScreenKt$HomeScreen$12.INSTANCE;
            } else {
                onTeacherWorkbench2 = onTeacherWorkbench;
            }
            // An omitted 身份 becomes a fixed string literal and an omitted onSwitchIdentity becomes
            // another singleton; both are then forwarded to the restart lambda.
            身份2 = (defaults & 0x2000000) != 0 ? "\u5b66\u751f" : 身份;
            onSwitchIdentity2 = (defaults & 0x4000000) != 0 ? HomeScreenKt$HomeScreen$13.INSTANCE : onSwitchIdentity;
            // An omitted 待评价数 becomes 0, which keeps the pending card hidden because that card
            // needs a count above zero.
            待评价数 = defaultPendingCount != 0 ? 0 : 待评价数;
            if (defaultOnPending != 0) {
                on待评价2 = HomeScreenKt$HomeScreen$14.INSTANCE;
            } else {
                on待评价2 = on待评价;
            }
            // This is the remember pattern: the group key must be the same on every pass so the
            // composer finds the slot holding the state object. rememberedValue returns the empty
            // marker only when nothing has been stored there yet.
            composerV.startReplaceableGroup(-492369756);
            Object moreState = composerV.rememberedValue();
            // empty is fetched once and compared by reference against every rememberedValue below,
            // to tell a fresh slot from a stored value.
            Object empty = Composer.Companion.getEmpty();
            // moreState is built once from SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy()) and the same object is reused on
            // later passes. That keeps the expand/collapse choice between passes, and the section
            // starts collapsed.
            if (moreState == empty) {
                moreState = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
                composerV.updateRememberedValue(moreState);
            }
            composerV.endReplaceableGroup();
            // The flag is read only through HomeScreen$lambda$1 during composition, which makes
            // this restart scope depend on it. Writing it from the toggle wrapper therefore runs
            // this body again.
            MutableState isMoreExpanded = (MutableState) moreState;
            // 使用方式.INSTANCE is a singleton, and its two methods below are called with the current
            // Context.
            使用方式 usageMode = 使用方式.INSTANCE;
            // Both flags come from the Context returned by composerV.consume(AndroidCompositionLocals_androidKt.getLocalContext()) and are read
            // again on every pass that runs the body. They only decide where the music-basics card
            // appears inside the expanded section.
            boolean notStudentVersion = !usageMode.是学生版((Context) composerV.consume(AndroidCompositionLocals_androidKt.getLocalContext()));
            boolean hasFoundation = usageMode.是有基础((Context) composerV.consume(AndroidCompositionLocals_androidKt.getLocalContext()));
            // Modifier.Companion is the empty starting modifier that every chain below extends.
            Modifier companion = Modifier.Companion;
            // The root Column fills the whole screen on the theme background and stacks three
            // children: the header row, the weighted content column and the bottom row.
            Modifier rootModifier = ComposeJava.background(SizeKt.fillMaxSize(companion, 1f), ColorKt.getThemeBg()); composerV.startReplaceableGroup(-483455358);
            // This top arrangement and start alignment are reused for every Column in the method
            // except the two bottom-row items, which center their content horizontally.
            Arrangement.Vertical columnArrangement = Arrangement.INSTANCE.getTop();
            Alignment.Horizontal columnAlignment = Alignment.Companion.getStart();
            MeasurePolicy measure1 = ColumnKt.columnMeasurePolicy(columnArrangement, columnAlignment, composerV, 0);
            // Start of the node-emission sequence that every layout in this file repeats. It reads
            // the composite key hash and current locals, materializes the modifier and checks the
            // applier. It then creates the node on first insertion or reuses the existing one, and
            // sets measure policy, locals, hash and modifier on it. Each node is later closed by
            // endReplaceableGroup, endNode and two more endReplaceableGroup calls, exactly
            // reversing the opening order.
            composerV.startReplaceableGroup(-1323940314);
            int hash1 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
            CompositionLocalMap locals1 = composerV.getCurrentCompositionLocalMap();
            Function0<ComposeUiNode> factory1 = ComposeUiNode.Companion.getConstructor();
            Modifier content1 = ComposedModifierKt.materializeModifier(composerV, rootModifier);
            // Nodes can only be emitted with a matching applier. ComposablesKt.invalidApplier
            // raises the error, and the throw after it only marks the path as ending there.
            if (!(composerV.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            composerV.startReusableNode();
            // getInserting is true the first time this position is composed, so createNode builds
            // a fresh node; on later passes useNode attaches to the node already in the tree.
            if (composerV.getInserting()) {
                composerV.createNode(factory1);
            } else {
                composerV.useNode();
            }
            // ComposeJava.set receives each value together with a ComposeUiNode setter. These
            // calls decide how the node measures and which composition locals it resolves.
            ComposeJava.set(composerV, measure1, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals1, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash1 = ComposeUiNode.Companion.getSetCompositeKeyHash();
            // The key hash is written only when inserting or when it differs from the value
            // remembered for this node. An unchanged hash therefore costs one comparison per pass
            // instead of an apply.
            if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash1)) {
                composerV.updateRememberedValue(hash1); composerV.apply(hash1, setHash1);
            }
            // The modifier goes on after measure policy and locals. Group 2058660585 then wraps
            // the node's children until its matching endReplaceableGroup.
            ComposeJava.set(composerV, content1, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585);
            ColumnScopeInstance columnScope = ColumnScopeInstance.INSTANCE;
            Modifier fillWidth = SizeKt.fillMaxWidth(companion, 1f);
            float dp22 = 22;
            float dp16 = 16;
            float dp4 = 4;
            // The header row spans the width with the four padding values 22, 24, 16 and 4 passed
            // to ComposeJava.padding, and it centers its children vertically.
            Modifier headerModifier = ComposeJava.padding(fillWidth, dp22, 24, dp16, dp4);
            Alignment.Vertical rowAlignment = Alignment.Companion.getCenterVertically();
            composerV.startReplaceableGroup(693286680);
            Arrangement.Horizontal rowArrangement = Arrangement.INSTANCE.getStart();
            MeasurePolicy measure2 = RowKt.rowMeasurePolicy(rowArrangement, rowAlignment, composerV, 0);
            composerV.startReplaceableGroup(-1323940314);
            int hash2 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
            CompositionLocalMap locals2 = composerV.getCurrentCompositionLocalMap();
            Function0<ComposeUiNode> factory2 = ComposeUiNode.Companion.getConstructor();
            Modifier content2 = ComposedModifierKt.materializeModifier(composerV, headerModifier);
            if (!(composerV.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            composerV.startReusableNode();
            if (composerV.getInserting()) {
                composerV.createNode(factory2);
            } else {
                composerV.useNode();
            }
            ComposeJava.set(composerV, measure2, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals2, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash2 = ComposeUiNode.Companion.getSetCompositeKeyHash();
            if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash2)) {
                composerV.updateRememberedValue(hash2); composerV.apply(hash2, setHash2);
            }
            ComposeJava.set(composerV, content2, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585);
            RowScopeInstance rowScope = RowScopeInstance.INSTANCE;
            // Weight 1 with fill true makes the greeting column take all the width left after the
            // status indicator and settings icon, which pushes those two to the right edge.
            Modifier greetingModifier = RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0F, true);
            composerV.startReplaceableGroup(-483455358); MeasurePolicy measure3 = ColumnKt.columnMeasurePolicy(columnArrangement, columnAlignment, composerV, 0); composerV.startReplaceableGroup(-1323940314);
            int hash3 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
            CompositionLocalMap locals3 = composerV.getCurrentCompositionLocalMap();
            Function0<ComposeUiNode> factory3 = ComposeUiNode.Companion.getConstructor();
            Modifier content3 = ComposedModifierKt.materializeModifier(composerV, greetingModifier);
            if (!(composerV.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            composerV.startReusableNode();
            if (composerV.getInserting()) {
                composerV.createNode(factory3);
            } else {
                composerV.useNode();
            }
            ComposeJava.set(composerV, measure3, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals3, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash3 = ComposeUiNode.Companion.getSetCompositeKeyHash();
            if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash3)) {
                composerV.updateRememberedValue(hash3); composerV.apply(hash3, setHash3);
            }
            ComposeJava.set(composerV, content3, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585);
            // The greeting text comes from greetingLine on each pass that runs this body. It
            // changes only when the screen recomposes, not when the clock crosses an hour mark on
            // its own.
            ComposeJava.Text(greetingLine(), null, ColorKt.getThemeTextHint(), TextUnitKt.getSp(13), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3072, 0, 131058);
            // dp2 is reused for every two-unit gap between a title and its subtitle in this
            // method.
            float dp2 = 2;
            SpacerKt.Spacer(ComposeJava.height(companion, dp2), composerV, 6);
            long themeTextPrimary = ColorKt.getThemeTextPrimary();
            long titleSize = TextUnitKt.getSp(26);
            FontWeight textWeight = FontWeight.Companion.getSemiBold();
            // The title is a fixed string at 26 sp in bold, placed two units below the greeting.
            ComposeJava.Text("\u4eca\u5929\u7ec3\u54ea\u9996\uff1f", null, themeTextPrimary, titleSize, null, FontWeight.Companion.getBold(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 199686, 0, 131026);
            composerV.endReplaceableGroup();
            composerV.endNode();
            composerV.endReplaceableGroup();
            composerV.endReplaceableGroup();
            // The conditional indicator gets its own group, so its appearing or disappearing does
            // not shift the slots of the settings icon that follows it.
            composerV.startReplaceableGroup(-501807770);
            if (hardwareConnected) {
                composerV.startReplaceableGroup(693286680);
                MeasurePolicy measure4 = RowKt.rowMeasurePolicy(rowArrangement, rowAlignment, composerV, 0);
                composerV.startReplaceableGroup(-1323940314);
                int hash4 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
                CompositionLocalMap locals4 = composerV.getCurrentCompositionLocalMap();
                Function0<ComposeUiNode> factory4 = ComposeUiNode.Companion.getConstructor();
                Modifier content4 = ComposedModifierKt.materializeModifier(composerV, companion);
                if (!(composerV.getApplier() instanceof Applier)) {
                    ComposablesKt.invalidApplier();
                    throw null;
                }
                composerV.startReusableNode();
                if (composerV.getInserting()) {
                    composerV.createNode(factory4);
                } else {
                    composerV.useNode();
                }
                ComposeJava.set(composerV, measure4, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals4, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash4 = ComposeUiNode.Companion.getSetCompositeKeyHash();
                if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash4)) {
                    composerV.updateRememberedValue(hash4); composerV.apply(hash4, setHash4);
                }
                ComposeJava.set(composerV, content4, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585);
                // A Box of size 7, clipped to a circle and filled with the success color, forms a
                // status dot. Clip comes before background so the fill is round.
                BoxKt.Box(ComposeJava.background(ClipKt.clip(ComposeJava.size(companion, 7), RoundedCornerShapeKt.getCircleShape()), ColorKt.getSuccess()), composerV, 0);
                SpacerKt.Spacer(ComposeJava.width(companion, 5), composerV, 6);
                // The battery label is a fixed prefix, then the number and a percent sign; for
                // example, 85 gives the prefix followed by 85%.
                ComposeJava.Text("\u76d2\u5b50 " + hardwareBattery + "%", null, ColorKt.getSuccess(), TextUnitKt.getSp(12), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3072, 0, 131058);
                composerV.endReplaceableGroup(); composerV.endNode(); composerV.endReplaceableGroup(); composerV.endReplaceableGroup();
                // A gap of 14 separates the status pair from the settings icon. It sits inside the
                // conditional, so with no connection the icon follows the greeting column
                // directly.
                SpacerKt.Spacer(ComposeJava.width(companion, 14), composerV, 6);
            }
            composerV.endReplaceableGroup();
            // The settings icon comes from the filled material icon set, sized 22 and tinted with
            // the theme hint color.
            ImageVector settingsIcon = SettingsKt.getSettings(Icons.Filled.INSTANCE);
            long themeTextHint = ColorKt.getThemeTextHint();
            Modifier settingsIconModifier = ComposeJava.size(companion, dp22);
            // Group key 1157296644 brackets a one-key remember. changed(onSettings2) both compares
            // and stores the key, and a new wrapper is built only when the key differs or no value
            // exists yet. Otherwise clickable receives the very same object as on the last pass.
            composerV.startReplaceableGroup(1157296644);
            boolean settingsChanged = composerV.changed(onSettings2);
            Object settingsClick = composerV.rememberedValue();
            if (settingsChanged || settingsClick == empty) {
                // Wraps one callback. invoke forwards to it and returns Unit.INSTANCE so the class fits
                // the Function0 shape. The other wrapper classes below work the same way.
                final class _HomeScreen$15$1$3$1 extends Lambda implements Function0 {
                    /**
                     * The single callback this wrapper forwards to, set once in the constructor.
                     */
                    final Function0<Unit> $onSettings;

                    public _HomeScreen$15$1$3$1(Function0<Unit> callback) {
                        super(0);
                        $onSettings = callback;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return Unit.INSTANCE;
                    }

                    public final void invoke_2() {
                        $onSettings.invoke();
                    }
                }
                // The new wrapper is stored in the same slot it was read from, replacing any older
                // one, so the next pass reads it back.
                settingsClick = new _HomeScreen$15$1$3$1(onSettings2);
                composerV.updateRememberedValue(settingsClick);
            }
            composerV.endReplaceableGroup();
            // The icon gets a fixed content-description string and the remembered click wrapper.
            // Tapping it runs onSettings2, the same target as the bottom-row settings item.
            ComposeJava.Icon(settingsIcon, "\u8bbe\u7f6e", ComposeJava.clickable(settingsIconModifier, (Function0<Unit>) settingsClick), themeTextHint, composerV, 48, 0);
            composerV.endReplaceableGroup();
            composerV.endNode();
            composerV.endReplaceableGroup();
            composerV.endReplaceableGroup();
            // Gap of 16 between the header row and the content column.
            SpacerKt.Spacer(ComposeJava.height(companion, dp16), composerV, 6);
            // Weight 1 with fill true gives the content column the height left between the header
            // and the bottom row. That bounded height is what lets the weighted spacer near its
            // end push the tagline down.
            Modifier contentFill = SizeKt.fillMaxWidth(ColumnScopeInstance.INSTANCE.weight(companion, 1.0F, true), 1f);
            float dp20 = 20;
            // The content column gets the two padding values 20 and 0.
            Modifier contentModifier = ComposeJava.padding(contentFill, dp20, 0.0F);
            composerV.startReplaceableGroup(-483455358); MeasurePolicy measure5 = ColumnKt.columnMeasurePolicy(columnArrangement, columnAlignment, composerV, 0); composerV.startReplaceableGroup(-1323940314);
            int hash5 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
            CompositionLocalMap locals5 = composerV.getCurrentCompositionLocalMap();
            Function0<ComposeUiNode> factory5 = ComposeUiNode.Companion.getConstructor();
            Modifier content5 = ComposedModifierKt.materializeModifier(composerV, contentModifier);
            if (!(composerV.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            composerV.startReusableNode();
            if (composerV.getInserting()) {
                composerV.createNode(factory5);
            } else {
                composerV.useNode();
            }
            ComposeJava.set(composerV, measure5, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals5, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash5 = ComposeUiNode.Companion.getSetCompositeKeyHash();
            if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash5)) {
                composerV.updateRememberedValue(hash5); composerV.apply(hash5, setHash5);
            }
            ComposeJava.set(composerV, content5, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585);
            float dp14 = 14;
            SpacerKt.Spacer(ComposeJava.height(companion, dp14), composerV, 6);
            // Last-practice card: full width, clipped to a rounded shape of 16, then filled with
            // the theme card color. Every card below uses the same clip-then-background order so
            // the fill follows the rounded corners.
            Modifier lastCardBackground = ComposeJava.background(ClipKt.clip(SizeKt.fillMaxWidth(companion, 1f), ComposeJava.RoundedCornerShape(dp16)), ColorKt.getThemeCard());
            Boolean hasLastKey = hasLastPractice2;
            composerV.startReplaceableGroup(511388516);
            // The two keys are combined with a bitwise or, not ||, so both changed calls run on
            // every pass. Each call reads and writes its own slot, and skipping one would misalign
            // every later slot in the group.
            boolean reportChanged = composerV.changed(hasLastKey) | composerV.changed(onViewReport2);
            Object reportClick = composerV.rememberedValue();
            boolean showLastPractice;
            // When the stored wrapper is still valid, showLastPractice takes hasLastPractice2
            // directly. The other branch assigns the same value inside the constructor call, so
            // both paths give it one value.
            if (!reportChanged && reportClick != empty) {
                showLastPractice = hasLastPractice2;
            } else {
                // Unlike the plain forwarders, this wrapper also captures the record flag. Tapping
                // the card calls onViewReport only when a record exists; with no record the tap
                // does nothing.
                final class _HomeScreen$15$2$1$1 extends Lambda implements Function0 {
                    final boolean $hasLastPractice;
                    final Function0<Unit> $onViewReport;

                    public _HomeScreen$15$2$1$1(boolean hasLast, Function0<Unit> callback) {
                        super(0);
                        $hasLastPractice = hasLast;
                        $onViewReport = callback;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return Unit.INSTANCE;
                    }

                    public final void invoke_2() {
                        if ($hasLastPractice) {
                            $onViewReport.invoke();
                        }
                    }
                }
                // The assignment inside the argument list sets showLastPractice and passes the
                // same value to the wrapper in one step.
                reportClick = new _HomeScreen$15$2$1$1(showLastPractice = hasLastPractice2, onViewReport2);
                composerV.updateRememberedValue(reportClick);
            }
            composerV.endReplaceableGroup();
            // clickable is applied before the inner padding, so the padded area is part of the tap
            // target.
            Modifier lastCardClickable = ComposeJava.clickable(lastCardBackground, (Function0<Unit>) reportClick);
            float dp15 = 15;
            Modifier lastCardModifier = ComposeJava.padding(lastCardClickable, dp16, dp15);
            composerV.startReplaceableGroup(733328855);
            Alignment defaultBoxAlignment = Alignment.Companion.getTopStart();
            // A top-start Box holds one row; rememberBoxMeasurePolicy keeps the policy for this
            // alignment between passes.
            MeasurePolicy measure6 = BoxKt.rememberBoxMeasurePolicy(defaultBoxAlignment, false, composerV, 0);
            composerV.startReplaceableGroup(-1323940314);
            int hash6 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
            CompositionLocalMap locals6 = composerV.getCurrentCompositionLocalMap();
            Function0<ComposeUiNode> factory6 = ComposeUiNode.Companion.getConstructor();
            Modifier content6 = ComposedModifierKt.materializeModifier(composerV, lastCardModifier);
            if (!(composerV.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            composerV.startReusableNode();
            if (composerV.getInserting()) {
                composerV.createNode(factory6);
            } else {
                composerV.useNode();
            }
            ComposeJava.set(composerV, measure6, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals6, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash6 = ComposeUiNode.Companion.getSetCompositeKeyHash();
            if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash6)) {
                composerV.updateRememberedValue(hash6); composerV.apply(hash6, setHash6);
            }
            ComposeJava.set(composerV, content6, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585); composerV.startReplaceableGroup(693286680);
            // The row inside the box uses start arrangement and vertical centering, and holds the
            // text column and the optional link label.
            MeasurePolicy measure7 = RowKt.rowMeasurePolicy(rowArrangement, rowAlignment, composerV, 0);
            composerV.startReplaceableGroup(-1323940314);
            int hash7 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
            CompositionLocalMap locals7 = composerV.getCurrentCompositionLocalMap();
            Function0<ComposeUiNode> factory7 = ComposeUiNode.Companion.getConstructor();
            Modifier content7 = ComposedModifierKt.materializeModifier(composerV, companion);
            if (!(composerV.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            composerV.startReusableNode();
            if (composerV.getInserting()) {
                composerV.createNode(factory7);
            } else {
                composerV.useNode();
            }
            ComposeJava.set(composerV, measure7, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals7, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash7 = ComposeUiNode.Companion.getSetCompositeKeyHash();
            if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash7)) {
                composerV.updateRememberedValue(hash7); composerV.apply(hash7, setHash7);
            }
            ComposeJava.set(composerV, content7, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585);
            // The text column is weighted so the trailing link label stays at the right end of the
            // row.
            Modifier lastTextModifier = RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0F, true);
            composerV.startReplaceableGroup(-483455358); MeasurePolicy measure8 = ColumnKt.columnMeasurePolicy(columnArrangement, columnAlignment, composerV, 0); composerV.startReplaceableGroup(-1323940314);
            int hash8 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
            CompositionLocalMap locals8 = composerV.getCurrentCompositionLocalMap();
            Function0<ComposeUiNode> factory8 = ComposeUiNode.Companion.getConstructor();
            Modifier content8 = ComposedModifierKt.materializeModifier(composerV, lastTextModifier);
            if (!(composerV.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            composerV.startReusableNode();
            if (composerV.getInserting()) {
                composerV.createNode(factory8);
            } else {
                composerV.useNode();
            }
            ComposeJava.set(composerV, measure8, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals8, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash8 = ComposeUiNode.Companion.getSetCompositeKeyHash();
            if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash8)) {
                composerV.updateRememberedValue(hash8); composerV.apply(hash8, setHash8);
            }
            ComposeJava.set(composerV, content8, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585);
            // The first line shows one of two fixed labels, chosen by the record flag.
            ComposeJava.Text(showLastPractice ? "\u7ee7\u7eed\u4e0a\u6b21" : "\u8fd8\u6ca1\u6709\u7ec3\u4e60\u8bb0\u5f55", null, ColorKt.getThemeTextHint(), TextUnitKt.getSp(12), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3072, 0, 131058);
            float dp3 = 3;
            SpacerKt.Spacer(ComposeJava.height(companion, dp3), composerV, 6);
            String pieceLine;
            // The piece line uses the name only when a record exists and the name is non-empty;
            // otherwise a fixed prompt appears. For example, a record with an empty name still
            // shows the prompt.
            if (showLastPractice && (lastPracticePiece2.length() > 0 ? 1 : 0) != 0) {
                String stageSuffix;
                // A stage suffix appears only for a stage above 0. Stage 3 gives the name, a
                // separator, the number 3 and a fixed ending, while a stage of 0 or below gives
                // the bare name.
                if (lastPracticeStage > 0) {
                    stageSuffix = " \u00b7 \u7b2c " + lastPracticeStage + " \u6bb5";
                } else {
                    stageSuffix = "";
                }
                pieceLine = lastPracticePiece2 + stageSuffix;
            } else {
                pieceLine = "\u9009\u4e00\u9996\u66f2\u5b50\u5f00\u59cb\u5427";
            }
            // The piece line is 17 sp, medium weight, in the primary text color.
            ComposeJava.Text(pieceLine, null, ColorKt.getThemeTextPrimary(), TextUnitKt.getSp(17), null, FontWeight.Companion.getMedium(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 199680, 0, 131026);
            composerV.startReplaceableGroup(-811002317);
            // The score line needs both a record and a score above 0, so a recorded score of 0
            // shows no line. Its group keeps the slots after it stable when it toggles.
            if (showLastPractice && lastPracticeScore > 0) {
                SpacerKt.Spacer(ComposeJava.height(companion, dp3), composerV, 6);
                ComposeJava.Text("\u4e0a\u6b21 " + lastPracticeScore + " \u5206", null, ColorKt.getThemeTextSecondary(), TextUnitKt.getSp(12), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3072, 0, 131058);
            }
            composerV.endReplaceableGroup();
            composerV.endReplaceableGroup();
            composerV.endNode();
            composerV.endReplaceableGroup();
            composerV.endReplaceableGroup();
            composerV.startReplaceableGroup(-2015352662);
            // The trailing link label appears only with a record, matching the wrapper that
            // ignores taps when there is none.
            if (showLastPractice) {
                ComposeJava.Text("\u770b\u62a5\u544a >", null, ColorKt.getPrimary(), TextUnitKt.getSp(13), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
            }
            composerV.endReplaceableGroup();
            // Closes the row (content group, node, two outer groups), then the box the same way,
            // which returns the content column as the current parent.
            composerV.endReplaceableGroup();
            composerV.endNode();
            composerV.endReplaceableGroup();
            composerV.endReplaceableGroup();
            composerV.endReplaceableGroup();
            composerV.endNode();
            composerV.endReplaceableGroup();
            composerV.endReplaceableGroup();
            composerV.startReplaceableGroup(-501804756);
            // The pending card is shown only for a count above 0. Zero or a negative count hides
            // it together with its leading gap of 12.
            if (待评价数 > 0) {
                SpacerKt.Spacer(ComposeJava.height(companion, 12), composerV, 6);
                Modifier pendingBackground = ComposeJava.background(ClipKt.clip(SizeKt.fillMaxWidth(companion, 1f), ComposeJava.RoundedCornerShape(dp16)), ColorKt.getThemeCard()); composerV.startReplaceableGroup(1157296644);
                boolean pendingChanged = composerV.changed(on待评价2);
                Object pendingClick = composerV.rememberedValue();
                if (pendingChanged || pendingClick == empty) {
                    final class _HomeScreen$15$2$3$1 extends Lambda implements Function0 {
                        final Function0<Unit> $on待评价;

                        public _HomeScreen$15$2$3$1(Function0<Unit> callback) {
                            super(0);
                            $on待评价 = callback;
                        }

                        @Override
                        public Object invoke() {
                            invoke_2();
                            return Unit.INSTANCE;
                        }

                        public final void invoke_2() {
                            $on待评价.invoke();
                        }
                    }
                    pendingClick = new _HomeScreen$15$2$3$1(on待评价2);
                    composerV.updateRememberedValue(pendingClick);
                }
                composerV.endReplaceableGroup();
                // Padding 16 and 13 follows clickable, so the padded area is tappable; the box
                // holds one row.
                Modifier pendingModifier = ComposeJava.padding(ComposeJava.clickable(pendingBackground, (Function0<Unit>) pendingClick), dp16, 13);
                composerV.startReplaceableGroup(733328855); MeasurePolicy measure9 = BoxKt.rememberBoxMeasurePolicy(defaultBoxAlignment, false, composerV, 0); composerV.startReplaceableGroup(-1323940314);
                int hash9 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
                CompositionLocalMap locals9 = composerV.getCurrentCompositionLocalMap();
                Function0<ComposeUiNode> factory9 = ComposeUiNode.Companion.getConstructor();
                Modifier content9 = ComposedModifierKt.materializeModifier(composerV, pendingModifier);
                if (!(composerV.getApplier() instanceof Applier)) {
                    ComposablesKt.invalidApplier();
                    throw null;
                }
                composerV.startReusableNode();
                if (composerV.getInserting()) {
                    composerV.createNode(factory9);
                } else {
                    composerV.useNode();
                }
                ComposeJava.set(composerV, measure9, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals9, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash9 = ComposeUiNode.Companion.getSetCompositeKeyHash();
                if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash9)) {
                    composerV.updateRememberedValue(hash9); composerV.apply(hash9, setHash9);
                }
                ComposeJava.set(composerV, content9, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585); composerV.startReplaceableGroup(693286680);
                MeasurePolicy measure10 = RowKt.rowMeasurePolicy(rowArrangement, rowAlignment, composerV, 0);
                composerV.startReplaceableGroup(-1323940314);
                int hash10 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
                CompositionLocalMap locals10 = composerV.getCurrentCompositionLocalMap();
                Function0<ComposeUiNode> factory10 = ComposeUiNode.Companion.getConstructor();
                Modifier content10 = ComposedModifierKt.materializeModifier(composerV, companion);
                if (!(composerV.getApplier() instanceof Applier)) {
                    ComposablesKt.invalidApplier();
                    throw null;
                }
                composerV.startReusableNode();
                if (composerV.getInserting()) {
                    composerV.createNode(factory10);
                } else {
                    composerV.useNode();
                }
                ComposeJava.set(composerV, measure10, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals10, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash10 = ComposeUiNode.Companion.getSetCompositeKeyHash();
                if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash10)) {
                    composerV.updateRememberedValue(hash10); composerV.apply(hash10, setHash10);
                }
                ComposeJava.set(composerV, content10, ComposeUiNode.Companion.getSetModifier());
                composerV.startReplaceableGroup(2058660585);
                // The label places the count between fixed text parts; for example, 3 appears
                // between the leading and trailing pieces.
                String pendingText = "\u23f3 \u5f85\u8bc4\u4ef7 " + 待评价数 + " \u6761\uff08\u5f55\u5b8c\u4e86\u8fd8\u6ca1\u8bc4\uff09";
                long themeTextPrimary1 = ColorKt.getThemeTextPrimary();
                long pendingSize = TextUnitKt.getSp(14);
                // The weighted text takes the free width, which pushes the trailing link label to
                // the right end.
                ComposeJava.Text(pendingText, RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0F, true), themeTextPrimary1, pendingSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3072, 0, 131056);
                ComposeJava.Text("\u53bb\u770b >", null, ColorKt.getPrimary(), TextUnitKt.getSp(13), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
                composerV.endReplaceableGroup(); composerV.endNode(); composerV.endReplaceableGroup(); composerV.endReplaceableGroup(); composerV.endReplaceableGroup(); composerV.endNode(); composerV.endReplaceableGroup(); composerV.endReplaceableGroup();
            }
            composerV.endReplaceableGroup();
            SpacerKt.Spacer(ComposeJava.height(companion, dp20), composerV, 6);
            // The main button is primary-colored and clipped to a rounded shape of 15. Tapping it
            // runs onMyScoreLibrary2, the same callback as the bottom library item.
            Modifier startBackground = ComposeJava.background(ClipKt.clip(SizeKt.fillMaxWidth(companion, 1f), ComposeJava.RoundedCornerShape(dp15)), ColorKt.getPrimary());
            composerV.startReplaceableGroup(1157296644);
            boolean libraryChanged = composerV.changed(onMyScoreLibrary2);
            // This is its own remember group keyed on onMyScoreLibrary2. The bottom-row item later
            // keys a second group on the same callback, so the two wrappers are separate objects.
            Object libraryClick = composerV.rememberedValue();
            if (libraryChanged || libraryClick == empty) {
                final class _HomeScreen$15$2$5$1 extends Lambda implements Function0 {
                    final Function0<Unit> $onMyScoreLibrary;

                    public _HomeScreen$15$2$5$1(Function0<Unit> callback) {
                        super(0);
                        $onMyScoreLibrary = callback;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return Unit.INSTANCE;
                    }

                    public final void invoke_2() {
                        $onMyScoreLibrary.invoke();
                    }
                }
                libraryClick = new _HomeScreen$15$2$5$1(onMyScoreLibrary2);
                composerV.updateRememberedValue(libraryClick);
            }
            composerV.endReplaceableGroup();
            // Padding values 0 and 17 sit inside the clickable, and the centered box places its
            // single label in the middle.
            Modifier startModifier = ComposeJava.padding(ComposeJava.clickable(startBackground, (Function0<Unit>) libraryClick), 0.0F, 17);
            Alignment centeredBoxAlignment = Alignment.Companion.getCenter();
            composerV.startReplaceableGroup(733328855); MeasurePolicy measure11 = BoxKt.rememberBoxMeasurePolicy(centeredBoxAlignment, false, composerV, 0); composerV.startReplaceableGroup(-1323940314);
            int hash11 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
            CompositionLocalMap locals11 = composerV.getCurrentCompositionLocalMap();
            Function0<ComposeUiNode> factory11 = ComposeUiNode.Companion.getConstructor();
            Modifier content11 = ComposedModifierKt.materializeModifier(composerV, startModifier);
            if (!(composerV.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            composerV.startReusableNode();
            if (composerV.getInserting()) {
                composerV.createNode(factory11);
            } else {
                composerV.useNode();
            }
            ComposeJava.set(composerV, measure11, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals11, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash11 = ComposeUiNode.Companion.getSetCompositeKeyHash();
            if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash11)) {
                composerV.updateRememberedValue(hash11); composerV.apply(hash11, setHash11);
            }
            ComposeJava.set(composerV, content11, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585);
            // The label is opaque white (ARGB 0xFFFFFFFF) at 17 sp bold, drawn over the primary
            // fill.
            ComposeJava.Text("\u9009\u66f2\u5b50\u5f00\u59cb\u7ec3", null, Color(0xFFFFFFFFL), TextUnitKt.getSp(17), null, FontWeight.Companion.getBold(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 200070, 0, 131026);
            composerV.endReplaceableGroup(); composerV.endNode(); composerV.endReplaceableGroup(); composerV.endReplaceableGroup();
            float dp10 = 10;
            SpacerKt.Spacer(ComposeJava.height(companion, dp10), composerV, 6);
            Modifier moreFill = SizeKt.fillMaxWidth(companion, 1f);
            composerV.startReplaceableGroup(1157296644);
            // Keyed on the state object itself, which is the same remembered instance on every
            // pass. This toggle wrapper is therefore built once and then reused.
            boolean moreChanged = composerV.changed(isMoreExpanded);
            Object toggleClick = composerV.rememberedValue();
            if (moreChanged || toggleClick == empty) {
                final class _HomeScreen$15$2$7$1 extends Lambda implements Function0 {
                    final MutableState<Boolean> $更多$delegate;

                    public _HomeScreen$15$2$7$1(MutableState<Boolean> state) {
                        super(0);
                        $更多$delegate = state;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return Unit.INSTANCE;
                    }

                    public final void invoke_2() {
                        // Reads the current flag and writes its negation: false becomes true on
                        // the first tap, and true becomes false on the next.
                        MutableState<Boolean> state = $更多$delegate;
                        HomeScreenKt.HomeScreen$lambda$2(state, !HomeScreenKt.HomeScreen$lambda$1(state));
                    }
                }
                // The state object is passed rather than its value, so the wrapper always sees the
                // current flag at tap time.
                toggleClick = new _HomeScreen$15$2$7$1(isMoreExpanded);
                composerV.updateRememberedValue(toggleClick);
            }
            composerV.endReplaceableGroup();
            Modifier moreModifier = ComposeJava.padding(ComposeJava.clickable(moreFill, (Function0<Unit>) toggleClick), 0.0F, 6);
            // SpaceBetween with a single child puts that label at the start. The whole full-width
            // row, padding included, is the tap target.
            Arrangement.HorizontalOrVertical spacedArrangement = Arrangement.INSTANCE.getSpaceBetween();
            composerV.startReplaceableGroup(693286680);
            Alignment.Vertical spacedRowAlignment = Alignment.Companion.getTop();
            MeasurePolicy measure12 = RowKt.rowMeasurePolicy(spacedArrangement, spacedRowAlignment, composerV, 0);
            composerV.startReplaceableGroup(-1323940314);
            int hash12 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
            CompositionLocalMap locals12 = composerV.getCurrentCompositionLocalMap();
            Function0<ComposeUiNode> factory12 = ComposeUiNode.Companion.getConstructor();
            Modifier content12 = ComposedModifierKt.materializeModifier(composerV, moreModifier);
            if (!(composerV.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            composerV.startReusableNode();
            if (composerV.getInserting()) {
                composerV.createNode(factory12);
            } else {
                composerV.useNode();
            }
            ComposeJava.set(composerV, measure12, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals12, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash12 = ComposeUiNode.Companion.getSetCompositeKeyHash();
            if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash12)) {
                composerV.updateRememberedValue(hash12); composerV.apply(hash12, setHash12);
            }
            ComposeJava.set(composerV, content12, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585);
            // Reading the flag here subscribes this scope to it; the label switches between two
            // fixed strings as the state changes.
            ComposeJava.Text(HomeScreen$lambda$1(isMoreExpanded) ? "\u6536\u8d77\u529f\u80fd  \u25b4" : "\u66f4\u591a\u529f\u80fd  \u25be", null, ColorKt.getThemeTextSecondary(), TextUnitKt.getSp(13), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3072, 0, 131058);
            composerV.endReplaceableGroup();
            composerV.endNode();
            composerV.endReplaceableGroup();
            composerV.endReplaceableGroup();
            composerV.startReplaceableGroup(-501803056);
            // The expanded section is emitted only while the flag is true. Its outer group keeps
            // the spacer, tagline and teacher card that follow on fixed slots either way.
            if (HomeScreen$lambda$1(isMoreExpanded)) {
                composerV.startReplaceableGroup(-501803030);
                // Placement of the music-basics card depends on the two flags. When both are false
                // it sits at the top of the section. With notStudentVersion true and hasFoundation
                // false it comes after the homework card. When hasFoundation is true it appears in
                // neither place.
                if (!notStudentVersion && !hasFoundation) {
                    // dirty2 holds onMusicBasics in bits 4 to 6. Shifting right by 3 and masking
                    // with 0xe moves it to bits 1 to 3, the callee's slot 0. For example, 0x20
                    // (changed) becomes 0x4, 0x10 (same) becomes 0x2, and 0x30 (default) becomes
                    // 0x6.
                    音基入口卡(onMusicBasics2, composerV, dirty2 >> 3 & 0xe);
                }
                composerV.endReplaceableGroup();
                // The plan card has a rounded shape of 14 on the theme card color, and tapping it
                // runs onMyPlans2. Inside, a row holds an icon, a weighted two-line text column
                // and a trailing label.
                Modifier plansBackground = ComposeJava.background(ClipKt.clip(SizeKt.fillMaxWidth(companion, 1f), ComposeJava.RoundedCornerShape(dp14)), ColorKt.getThemeCard()); composerV.startReplaceableGroup(1157296644);
                boolean plansChanged = composerV.changed(onMyPlans2);
                Object plansClick = composerV.rememberedValue();
                if (plansChanged || plansClick == empty) {
                    final class _HomeScreen$15$2$9$1 extends Lambda implements Function0 {
                        final Function0<Unit> $onMyPlans;

                        public _HomeScreen$15$2$9$1(Function0<Unit> callback) {
                            super(0);
                            $onMyPlans = callback;
                        }

                        @Override
                        public Object invoke() {
                            invoke_2();
                            return Unit.INSTANCE;
                        }

                        public final void invoke_2() {
                            $onMyPlans.invoke();
                        }
                    }
                    // The wrapper stays stored until onMyPlans2 changes by the composer's
                    // comparison.
                    plansClick = new _HomeScreen$15$2$9$1(onMyPlans2);
                    composerV.updateRememberedValue(plansClick);
                }
                composerV.endReplaceableGroup();
                Modifier plansClickable = ComposeJava.clickable(plansBackground, (Function0<Unit>) plansClick);
                float dp13 = 13;
                Modifier plansModifier = ComposeJava.padding(plansClickable, dp16, dp13);
                composerV.startReplaceableGroup(733328855); MeasurePolicy measure13 = BoxKt.rememberBoxMeasurePolicy(defaultBoxAlignment, false, composerV, 0); composerV.startReplaceableGroup(-1323940314);
                int hash13 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
                CompositionLocalMap locals13 = composerV.getCurrentCompositionLocalMap();
                Function0<ComposeUiNode> factory13 = ComposeUiNode.Companion.getConstructor();
                Modifier content13 = ComposedModifierKt.materializeModifier(composerV, plansModifier);
                if (!(composerV.getApplier() instanceof Applier)) {
                    ComposablesKt.invalidApplier();
                    throw null;
                }
                composerV.startReusableNode();
                if (composerV.getInserting()) {
                    composerV.createNode(factory13);
                } else {
                    composerV.useNode();
                }
                ComposeJava.set(composerV, measure13, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals13, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash13 = ComposeUiNode.Companion.getSetCompositeKeyHash();
                if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash13)) {
                    composerV.updateRememberedValue(hash13); composerV.apply(hash13, setHash13);
                }
                ComposeJava.set(composerV, content13, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585); composerV.startReplaceableGroup(693286680);
                MeasurePolicy measure14 = RowKt.rowMeasurePolicy(rowArrangement, rowAlignment, composerV, 0);
                composerV.startReplaceableGroup(-1323940314);
                int hash14 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
                CompositionLocalMap locals14 = composerV.getCurrentCompositionLocalMap();
                Function0<ComposeUiNode> factory14 = ComposeUiNode.Companion.getConstructor();
                Modifier content14 = ComposedModifierKt.materializeModifier(composerV, companion);
                if (!(composerV.getApplier() instanceof Applier)) {
                    ComposablesKt.invalidApplier();
                    throw null;
                }
                composerV.startReusableNode();
                if (composerV.getInserting()) {
                    composerV.createNode(factory14);
                } else {
                    composerV.useNode();
                }
                ComposeJava.set(composerV, measure14, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals14, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash14 = ComposeUiNode.Companion.getSetCompositeKeyHash();
                if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash14)) {
                    composerV.updateRememberedValue(hash14); composerV.apply(hash14, setHash14);
                }
                ComposeJava.set(composerV, content14, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585);
                // 音基入口Kt.计划图标 receives a modifier sized 22; the tuner card below passes
                // 音基入口Kt.调音图标 the same kind of modifier.
                音基入口Kt.计划图标(ComposeJava.size(companion, dp22), composerV, 6);
                SpacerKt.Spacer(ComposeJava.width(companion, dp10), composerV, 6);
                Modifier plansTextModifier = RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0F, true);
                composerV.startReplaceableGroup(-483455358);
                MeasurePolicy measure15 = ColumnKt.columnMeasurePolicy(columnArrangement, columnAlignment, composerV, 0);
                composerV.startReplaceableGroup(-1323940314);
                int hash15 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
                CompositionLocalMap locals15 = composerV.getCurrentCompositionLocalMap();
                Function0<ComposeUiNode> factory15 = ComposeUiNode.Companion.getConstructor();
                Modifier content15 = ComposedModifierKt.materializeModifier(composerV, plansTextModifier);
                if (!(composerV.getApplier() instanceof Applier)) {
                    ComposablesKt.invalidApplier();
                    throw null;
                }
                composerV.startReusableNode();
                if (composerV.getInserting()) {
                    composerV.createNode(factory15);
                } else {
                    composerV.useNode();
                }
                ComposeJava.set(composerV, measure15, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals15, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash15 = ComposeUiNode.Companion.getSetCompositeKeyHash();
                if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash15)) {
                    composerV.updateRememberedValue(hash15); composerV.apply(hash15, setHash15);
                }
                ComposeJava.set(composerV, content15, ComposeUiNode.Companion.getSetModifier());
                composerV.startReplaceableGroup(2058660585);
                ComposeJava.Text("\u7ec3\u4e60\u8ba1\u5212", null, ColorKt.getThemeTextPrimary(), TextUnitKt.getSp(15), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
                SpacerKt.Spacer(ComposeJava.height(companion, dp2), composerV, 6);
                String plansText;
                // With a plan count above 0, the line places myPlanCount and the value from
                // PlanAttainment.INSTANCE.get分() into two gaps between fixed parts. With 0 or the
                // -1 default, a fixed prompt is shown instead.
                if (myPlanCount > 0) {
                    plansText = "\u8fd8\u6709 " + myPlanCount + " \u9879\u6ca1\u7ec3\u591f \u00b7 \u4e00\u6b21 \u2265 " + PlanAttainment.INSTANCE.get分() + " \u5206\u8bb0 1 \u904d";
                } else {
                    plansText = "\u5b9a\u4e2a\u8ba1\u5212\uff1a\u6bcf\u5929\u7ec3\u51e0\u904d\u3001\u7ec3\u5230\u51e0\u5206\u7b97\u4e00\u904d";
                }
                // The secondary line uses the fractional size 11.5 through the double form of
                // getSp.
                ComposeJava.Text(plansText, null, ColorKt.getThemeTextSecondary(), TextUnitKt.getSp(11.5), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3072, 0, 131058);
                composerV.endReplaceableGroup();
                composerV.endNode();
                composerV.endReplaceableGroup();
                composerV.endReplaceableGroup();
                long plansArrowSize = TextUnitKt.getSp(18);
                // A fixed one-character label at 18 sp in the hint color ends the row, after the
                // weighted column.
                ComposeJava.Text("\u203a", null, ColorKt.getThemeTextHint(), plansArrowSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
                composerV.endReplaceableGroup();
                composerV.endNode();
                composerV.endReplaceableGroup();
                composerV.endReplaceableGroup();
                composerV.endReplaceableGroup();
                composerV.endNode();
                composerV.endReplaceableGroup();
                composerV.endReplaceableGroup();
                SpacerKt.Spacer(ComposeJava.height(companion, dp10), composerV, 6);
                composerV.startReplaceableGroup(-501801559);
                // The homework card exists only for a count above 0, so the -1 default hides it.
                // Its trailing gap of 10 is inside the condition, so a hidden card leaves no extra
                // space.
                if (homeworkCount > 0) {
                    Modifier homeworkBackground = ComposeJava.background(ClipKt.clip(SizeKt.fillMaxWidth(companion, 1f), ComposeJava.RoundedCornerShape(dp15)), ColorKt.getThemeCard()); composerV.startReplaceableGroup(1157296644);
                    boolean homeworkChanged = composerV.changed(onMyHomework2);
                    Object homeworkClick = composerV.rememberedValue();
                    if (homeworkChanged || homeworkClick == empty) {
                        final class _HomeScreen$15$2$11$1 extends Lambda implements Function0 {
                            final Function0<Unit> $onMyHomework;

                            public _HomeScreen$15$2$11$1(Function0<Unit> callback) {
                                super(0);
                                $onMyHomework = callback;
                            }

                            @Override
                            public Object invoke() {
                                invoke_2();
                                return Unit.INSTANCE;
                            }

                            public final void invoke_2() {
                                $onMyHomework.invoke();
                            }
                        }
                        homeworkClick = new _HomeScreen$15$2$11$1(onMyHomework2);
                        composerV.updateRememberedValue(homeworkClick);
                    }
                    composerV.endReplaceableGroup();
                    Modifier homeworkModifier = ComposeJava.padding(ComposeJava.clickable(homeworkBackground, (Function0<Unit>) homeworkClick), 0.0F, dp15);
                    composerV.startReplaceableGroup(733328855);
                    MeasurePolicy measure16 = BoxKt.rememberBoxMeasurePolicy(centeredBoxAlignment, false, composerV, 0);
                    composerV.startReplaceableGroup(-1323940314);
                    int hash16 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
                    CompositionLocalMap locals16 = composerV.getCurrentCompositionLocalMap();
                    Function0<ComposeUiNode> factory16 = ComposeUiNode.Companion.getConstructor();
                    Modifier content16 = ComposedModifierKt.materializeModifier(composerV, homeworkModifier);
                    if (!(composerV.getApplier() instanceof Applier)) {
                        ComposablesKt.invalidApplier();
                        throw null;
                    }
                    composerV.startReusableNode();
                    if (composerV.getInserting()) {
                        composerV.createNode(factory16);
                    } else {
                        composerV.useNode();
                    }
                    ComposeJava.set(composerV, measure16, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals16, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash16 = ComposeUiNode.Companion.getSetCompositeKeyHash();
                    if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash16)) {
                        composerV.updateRememberedValue(hash16); composerV.apply(hash16, setHash16);
                    }
                    ComposeJava.set(composerV, content16, ComposeUiNode.Companion.getSetModifier());
                    composerV.startReplaceableGroup(2058660585);
                    // The title places homeworkCount between two fixed parts at 15 sp.
                    ComposeJava.Text("\u8001\u5e08\u5e03\u7f6e\u7684\u4f5c\u4e1a\uff08" + homeworkCount + "\uff09", null, ColorKt.getThemeTextPrimary(), TextUnitKt.getSp(15), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3072, 0, 131058);
                    composerV.endReplaceableGroup();
                    composerV.endNode();
                    composerV.endReplaceableGroup();
                    composerV.endReplaceableGroup();
                    SpacerKt.Spacer(ComposeJava.height(companion, dp10), composerV, 6);
                }
                composerV.endReplaceableGroup();
                composerV.startReplaceableGroup(-501800841);
                // Second placement of the music-basics card, exclusive with the first because the
                // two conditions differ on notStudentVersion; both calls pass the same shifted
                // flags.
                if (notStudentVersion && !hasFoundation) {
                    音基入口卡(onMusicBasics2, composerV, dirty2 >> 3 & 0xe);
                }
                composerV.endReplaceableGroup();
                // The tuner card is built like the plan card: a rounded 14 background, a tap that
                // runs onTuner2, an icon, a weighted title and subtitle, and a trailing label.
                Modifier tunerBackground = ComposeJava.background(ClipKt.clip(SizeKt.fillMaxWidth(companion, 1f), ComposeJava.RoundedCornerShape(dp14)), ColorKt.getThemeCard()); composerV.startReplaceableGroup(1157296644);
                boolean tunerChanged = composerV.changed(onTuner2);
                Object tunerClick = composerV.rememberedValue();
                if (tunerChanged || tunerClick == empty) {
                    final class _HomeScreen$15$2$13$1 extends Lambda implements Function0 {
                        final Function0<Unit> $onTuner;

                        public _HomeScreen$15$2$13$1(Function0<Unit> callback) {
                            super(0);
                            $onTuner = callback;
                        }

                        @Override
                        public Object invoke() {
                            invoke_2();
                            return Unit.INSTANCE;
                        }

                        public final void invoke_2() {
                            $onTuner.invoke();
                        }
                    }
                    // The wrapper stays stored until onTuner2 changes.
                    tunerClick = new _HomeScreen$15$2$13$1(onTuner2);
                    composerV.updateRememberedValue(tunerClick);
                }
                composerV.endReplaceableGroup();
                Modifier tunerModifier = ComposeJava.padding(ComposeJava.clickable(tunerBackground, (Function0<Unit>) tunerClick), dp16, dp13);
                composerV.startReplaceableGroup(733328855);
                MeasurePolicy measure17 = BoxKt.rememberBoxMeasurePolicy(defaultBoxAlignment, false, composerV, 0);
                composerV.startReplaceableGroup(-1323940314);
                int hash17 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
                CompositionLocalMap locals17 = composerV.getCurrentCompositionLocalMap();
                Function0<ComposeUiNode> factory17 = ComposeUiNode.Companion.getConstructor();
                Modifier content17 = ComposedModifierKt.materializeModifier(composerV, tunerModifier);
                if (!(composerV.getApplier() instanceof Applier)) {
                    ComposablesKt.invalidApplier();
                    throw null;
                }
                composerV.startReusableNode();
                if (composerV.getInserting()) {
                    composerV.createNode(factory17);
                } else {
                    composerV.useNode();
                }
                ComposeJava.set(composerV, measure17, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals17, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash17 = ComposeUiNode.Companion.getSetCompositeKeyHash();
                if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash17)) {
                    composerV.updateRememberedValue(hash17); composerV.apply(hash17, setHash17);
                }
                ComposeJava.set(composerV, content17, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585); composerV.startReplaceableGroup(693286680);
                MeasurePolicy measure18 = RowKt.rowMeasurePolicy(rowArrangement, rowAlignment, composerV, 0);
                composerV.startReplaceableGroup(-1323940314);
                int hash18 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
                CompositionLocalMap locals18 = composerV.getCurrentCompositionLocalMap();
                Function0<ComposeUiNode> factory18 = ComposeUiNode.Companion.getConstructor();
                Modifier content18 = ComposedModifierKt.materializeModifier(composerV, companion);
                if (!(composerV.getApplier() instanceof Applier)) {
                    ComposablesKt.invalidApplier();
                    throw null;
                }
                composerV.startReusableNode();
                if (composerV.getInserting()) {
                    composerV.createNode(factory18);
                } else {
                    composerV.useNode();
                }
                ComposeJava.set(composerV, measure18, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals18, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash18 = ComposeUiNode.Companion.getSetCompositeKeyHash();
                if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash18)) {
                    composerV.updateRememberedValue(hash18); composerV.apply(hash18, setHash18);
                }
                ComposeJava.set(composerV, content18, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585);
                音基入口Kt.调音图标(ComposeJava.size(companion, dp22), composerV, 6);
                SpacerKt.Spacer(ComposeJava.width(companion, dp10), composerV, 6);
                Modifier tunerTextModifier = RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0F, true);
                composerV.startReplaceableGroup(-483455358);
                MeasurePolicy measure19 = ColumnKt.columnMeasurePolicy(columnArrangement, columnAlignment, composerV, 0);
                composerV.startReplaceableGroup(-1323940314);
                int hash19 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
                CompositionLocalMap locals19 = composerV.getCurrentCompositionLocalMap();
                Function0<ComposeUiNode> factory19 = ComposeUiNode.Companion.getConstructor();
                Modifier content19 = ComposedModifierKt.materializeModifier(composerV, tunerTextModifier);
                if (!(composerV.getApplier() instanceof Applier)) {
                    ComposablesKt.invalidApplier();
                    throw null;
                }
                composerV.startReusableNode();
                if (composerV.getInserting()) {
                    composerV.createNode(factory19);
                } else {
                    composerV.useNode();
                }
                ComposeJava.set(composerV, measure19, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals19, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash19 = ComposeUiNode.Companion.getSetCompositeKeyHash();
                if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash19)) {
                    composerV.updateRememberedValue(hash19); composerV.apply(hash19, setHash19);
                }
                ComposeJava.set(composerV, content19, ComposeUiNode.Companion.getSetModifier());
                composerV.startReplaceableGroup(2058660585);
                // The title and the subtitle below it are fixed strings at 15 sp and 11.5 sp.
                ComposeJava.Text("\u8c03\u97f3\u5668", null, ColorKt.getThemeTextPrimary(), TextUnitKt.getSp(15), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
                SpacerKt.Spacer(ComposeJava.height(companion, dp2), composerV, 6);
                ComposeJava.Text("\u5f26\u4e50/\u7ba1\u4e50\u7ec3\u524d\u5148\u8c03\u51c6\uff1b\u94a2\u7434\u6728\u7434\u4e0d\u7528\u6bcf\u6b21\u8c03", null, ColorKt.getThemeTextSecondary(), TextUnitKt.getSp(11.5), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
                composerV.endReplaceableGroup();
                composerV.endNode();
                composerV.endReplaceableGroup();
                composerV.endReplaceableGroup();
                long tunerArrowSize = TextUnitKt.getSp(18);
                ComposeJava.Text("\u203a", null, ColorKt.getThemeTextHint(), tunerArrowSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
                // Closes the tuner row and then its box in reverse order of opening, after which
                // the section's outer group ends.
                composerV.endReplaceableGroup(); composerV.endNode(); composerV.endReplaceableGroup(); composerV.endReplaceableGroup(); composerV.endReplaceableGroup(); composerV.endNode(); composerV.endReplaceableGroup(); composerV.endReplaceableGroup();
            }
            composerV.endReplaceableGroup();
            // This weight-1 spacer takes whatever height the cards leave in the content column,
            // pushing the tagline and teacher card to its bottom. When the cards already fill the
            // column, the spacer gets no height.
            SpacerKt.Spacer(ColumnScopeInstance.INSTANCE.weight(companion, 1.0F, true), composerV, 0);
            SpacerKt.Spacer(ComposeJava.height(companion, dp10), composerV, 6);
            long themeTextHint1 = ColorKt.getThemeTextHint();
            long taglineSize = TextUnitKt.getSp(12.5);
            // The tagline is a fixed string at 12.5 sp in the hint color, with the two padding
            // values 4 and 0.
            ComposeJava.Text("\u8ba9\u5b83\u542c\u4f60\u7ec3\uff0c\u7ec3\u5b8c\u544a\u8bc9\u4f60\u54ea\u4e00\u5c0f\u8282\u3001\u54ea\u4e00\u62cd\u9519\u4e86", ComposeJava.padding(companion, dp4, 0.0F), themeTextHint1, taglineSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3126, 0, 131056);
            composerV.startReplaceableGroup(-1300519777);
            // The teacher card appears only when isTeacher is true, below the tagline, so it
            // shares the bottom of the content column.
            if (isTeacher) {
                float dp12 = 12;
                SpacerKt.Spacer(ComposeJava.height(companion, dp12), composerV, 6);
                Modifier workbenchBackground = ComposeJava.background(ClipKt.clip(SizeKt.fillMaxWidth(companion, 1f), ComposeJava.RoundedCornerShape(dp12)), ColorKt.getThemeCard()); composerV.startReplaceableGroup(1157296644);
                boolean workbenchChanged = composerV.changed(onTeacherWorkbench2);
                Object workbenchClick = composerV.rememberedValue();
                if (workbenchChanged || workbenchClick == empty) {
                    final class _HomeScreen$15$2$15$1 extends Lambda implements Function0 {
                        final Function0<Unit> $onTeacherWorkbench;

                        public _HomeScreen$15$2$15$1(Function0<Unit> callback) {
                            super(0);
                            $onTeacherWorkbench = callback;
                        }

                        @Override
                        public Object invoke() {
                            invoke_2();
                            return Unit.INSTANCE;
                        }

                        public final void invoke_2() {
                            $onTeacherWorkbench.invoke();
                        }
                    }
                    // The wrapper stays stored until onTeacherWorkbench2 changes.
                    workbenchClick = new _HomeScreen$15$2$15$1(onTeacherWorkbench2);
                    composerV.updateRememberedValue(workbenchClick);
                }
                composerV.endReplaceableGroup();
                // Padding 0 and 12 sits inside the clickable, and the box centers the single
                // label.
                Modifier workbenchModifier = ComposeJava.padding(ComposeJava.clickable(workbenchBackground, (Function0<Unit>) workbenchClick), 0.0F, dp12);
                composerV.startReplaceableGroup(733328855);
                MeasurePolicy measure20 = BoxKt.rememberBoxMeasurePolicy(centeredBoxAlignment, false, composerV, 0);
                composerV.startReplaceableGroup(-1323940314);
                int hash20 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
                CompositionLocalMap locals20 = composerV.getCurrentCompositionLocalMap();
                Function0<ComposeUiNode> factory20 = ComposeUiNode.Companion.getConstructor();
                Modifier content20 = ComposedModifierKt.materializeModifier(composerV, workbenchModifier);
                if (!(composerV.getApplier() instanceof Applier)) {
                    ComposablesKt.invalidApplier();
                    throw null;
                }
                composerV.startReusableNode();
                if (composerV.getInserting()) {
                    composerV.createNode(factory20);
                } else {
                    composerV.useNode();
                }
                ComposeJava.set(composerV, measure20, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals20, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash20 = ComposeUiNode.Companion.getSetCompositeKeyHash();
                if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash20)) {
                    composerV.updateRememberedValue(hash20); composerV.apply(hash20, setHash20);
                }
                ComposeJava.set(composerV, content20, ComposeUiNode.Companion.getSetModifier());
                composerV.startReplaceableGroup(2058660585);
                // A single fixed label at 13 sp in the secondary text color, centered by the box.
                ComposeJava.Text("\u6559\u5e08\u5de5\u4f5c\u53f0\uff08\u770b\u5b66\u751f\u7ec3\u4e60 / \u8584\u5f31\u70b9\u5206\u6790\uff09", null, ColorKt.getThemeTextSecondary(), TextUnitKt.getSp(13), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
                composerV.endReplaceableGroup(); composerV.endNode(); composerV.endReplaceableGroup(); composerV.endReplaceableGroup();
            }
            composerV.endReplaceableGroup();
            // Closes the content column (children group, node, two outer groups) before the bottom
            // row starts as the root column's third child.
            composerV.endReplaceableGroup();
            composerV.endNode();
            composerV.endReplaceableGroup();
            composerV.endReplaceableGroup();
            // The bottom row spans the width with the padding values 0, 8, 0 and 14.
            Modifier bottomModifier = ComposeJava.padding(SizeKt.fillMaxWidth(companion, 1f), 0.0F, 8, 0.0F, dp14);
            composerV.startReplaceableGroup(693286680);
            // Start arrangement with top alignment. Both children carry weight 1, so they split
            // the width into two equal halves.
            MeasurePolicy measure21 = RowKt.rowMeasurePolicy(rowArrangement, spacedRowAlignment, composerV, 0);
            composerV.startReplaceableGroup(-1323940314);
            int hash21 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
            CompositionLocalMap locals21 = composerV.getCurrentCompositionLocalMap();
            Function0<ComposeUiNode> factory21 = ComposeUiNode.Companion.getConstructor();
            Modifier content21 = ComposedModifierKt.materializeModifier(composerV, bottomModifier);
            if (!(composerV.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            composerV.startReusableNode();
            if (composerV.getInserting()) {
                composerV.createNode(factory21);
            } else {
                composerV.useNode();
            }
            ComposeJava.set(composerV, measure21, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals21, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash21 = ComposeUiNode.Companion.getSetCompositeKeyHash();
            if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash21)) {
                composerV.updateRememberedValue(hash21); composerV.apply(hash21, setHash21);
            }
            ComposeJava.set(composerV, content21, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585);
            // Library item: weight comes first and then clickable, so the whole half-width column
            // is the tap target.
            Modifier libraryWeight = RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0F, true);
            composerV.startReplaceableGroup(1157296644);
            boolean bottomLibraryChanged = composerV.changed(onMyScoreLibrary2);
            Object bottomLibraryClick = composerV.rememberedValue();
            if (bottomLibraryChanged || bottomLibraryClick == empty) {
                final class _HomeScreen$15$3$1$1 extends Lambda implements Function0 {
                    final Function0<Unit> $onMyScoreLibrary;

                    public _HomeScreen$15$3$1$1(Function0<Unit> callback) {
                        super(0);
                        $onMyScoreLibrary = callback;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return Unit.INSTANCE;
                    }

                    public final void invoke_2() {
                        $onMyScoreLibrary.invoke();
                    }
                }
                // The bottom library wrapper stays stored until onMyScoreLibrary2 changes,
                // separately from the main button's wrapper.
                bottomLibraryClick = new _HomeScreen$15$3$1$1(onMyScoreLibrary2);
                composerV.updateRememberedValue(bottomLibraryClick);
            }
            composerV.endReplaceableGroup();
            Modifier libraryModifier = ComposeJava.clickable(libraryWeight, (Function0<Unit>) bottomLibraryClick);
            Alignment.Horizontal bottomItemAlignment = Alignment.Companion.getCenterHorizontally();
            // The item column centers its label horizontally within its half.
            composerV.startReplaceableGroup(-483455358); MeasurePolicy measure22 = ColumnKt.columnMeasurePolicy(columnArrangement, bottomItemAlignment, composerV, 0); composerV.startReplaceableGroup(-1323940314);
            int hash22 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
            CompositionLocalMap locals22 = composerV.getCurrentCompositionLocalMap();
            Function0<ComposeUiNode> factory22 = ComposeUiNode.Companion.getConstructor();
            Modifier content22 = ComposedModifierKt.materializeModifier(composerV, libraryModifier);
            if (!(composerV.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            composerV.startReusableNode();
            if (composerV.getInserting()) {
                composerV.createNode(factory22);
            } else {
                composerV.useNode();
            }
            ComposeJava.set(composerV, measure22, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals22, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash22 = ComposeUiNode.Companion.getSetCompositeKeyHash();
            if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash22)) {
                composerV.updateRememberedValue(hash22); composerV.apply(hash22, setHash22);
            }
            ComposeJava.set(composerV, content22, ComposeUiNode.Companion.getSetModifier());
            composerV.startReplaceableGroup(2058660585);
            // A fixed label at 12 sp medium weight; the settings item uses the same style.
            ComposeJava.Text("\u66f2\u5e93", null, ColorKt.getThemeTextSecondary(), TextUnitKt.getSp(12), null, FontWeight.Companion.getMedium(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 199686, 0, 131026);
            composerV.endReplaceableGroup();
            composerV.endNode();
            composerV.endReplaceableGroup();
            composerV.endReplaceableGroup();
            // The settings item mirrors the library item and runs onSettings2, the second route to
            // settings besides the header icon. Its wrapper is remembered in its own group.
            Modifier settingsWeight = RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0F, true);
            composerV.startReplaceableGroup(1157296644);
            boolean bottomSettingsChanged = composerV.changed(onSettings2);
            Object bottomSettingsClick = composerV.rememberedValue();
            if (bottomSettingsChanged || bottomSettingsClick == empty) {
                final class _HomeScreen$15$3$3$1 extends Lambda implements Function0 {
                    final Function0<Unit> $onSettings;

                    public _HomeScreen$15$3$3$1(Function0<Unit> callback) {
                        super(0);
                        $onSettings = callback;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return Unit.INSTANCE;
                    }

                    public final void invoke_2() {
                        $onSettings.invoke();
                    }
                }
                // The bottom settings wrapper stays stored until onSettings2 changes.
                bottomSettingsClick = new _HomeScreen$15$3$3$1(onSettings2);
                composerV.updateRememberedValue(bottomSettingsClick);
            }
            composerV.endReplaceableGroup();
            Modifier bottomSettingsModifier = ComposeJava.clickable(settingsWeight, (Function0<Unit>) bottomSettingsClick);
            composerV.startReplaceableGroup(-483455358); MeasurePolicy measure23 = ColumnKt.columnMeasurePolicy(columnArrangement, bottomItemAlignment, composerV, 0); composerV.startReplaceableGroup(-1323940314);
            int hash23 = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
            CompositionLocalMap locals23 = composerV.getCurrentCompositionLocalMap();
            Function0<ComposeUiNode> factory23 = ComposeUiNode.Companion.getConstructor();
            Modifier content23 = ComposedModifierKt.materializeModifier(composerV, bottomSettingsModifier);
            if (!(composerV.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            composerV.startReusableNode();
            if (composerV.getInserting()) {
                composerV.createNode(factory23);
            } else {
                composerV.useNode();
            }
            ComposeJava.set(composerV, measure23, ComposeUiNode.Companion.getSetMeasurePolicy()); ComposeJava.set(composerV, locals23, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); Function2<ComposeUiNode, Integer, Unit> setHash23 = ComposeUiNode.Companion.getSetCompositeKeyHash();
            if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), hash23)) {
                composerV.updateRememberedValue(hash23); composerV.apply(hash23, setHash23);
            }
            ComposeJava.set(composerV, content23, ComposeUiNode.Companion.getSetModifier());
            composerV.startReplaceableGroup(2058660585);
            ComposeJava.Text("\u8bbe\u7f6e", null, ColorKt.getThemeTextSecondary(), TextUnitKt.getSp(12), null, FontWeight.Companion.getMedium(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 199686, 0, 131026);
            composerV.endReplaceableGroup();
            composerV.endNode();
            composerV.endReplaceableGroup();
            composerV.endReplaceableGroup();
            // Final closes: the bottom row first, then the root column. After them, the nesting is
            // back to the restart group opened at the top.
            composerV.endReplaceableGroup();
            composerV.endNode();
            composerV.endReplaceableGroup();
            composerV.endReplaceableGroup();
            composerV.endReplaceableGroup();
            composerV.endNode();
            composerV.endReplaceableGroup();
            composerV.endReplaceableGroup();
            // Stores the defaulted record flag back into the parameter, which is the value the
            // restart lambda below captures.
            hasLastPractice = showLastPractice;
        }
        // Recompose with the same arguments when this scope is invalidated.
        ScopeUpdateScope scope = composerV.endRestartGroup();
        // endRestartGroup returns null when the composer keeps no restart scope for this call;
        // otherwise the scope gets a lambda that calls HomeScreen again.
        if (scope != null) {
            // Restart lambda with one final field per argument plus the three changed words and
            // the defaults mask, all copied in the constructor so the next call sees this pass's
            // values.
            final class _HomeScreen$16 extends Lambda implements Function2 {
                final boolean $hardwareConnected;
                final int $hardwareBattery;
                final String $lastPracticePiece;
                final int $lastPracticeStage;
                final int $lastPracticeScore;
                final boolean $hasLastPractice;
                final int $progressCount;
                final int $progressAvgScore;
                final int $progressDays;
                final int $myPlanCount;
                final int $homeworkCount;
                final Function0<Unit> $onFiveStages;
                final Function0<Unit> $onIndependentPractice;
                final Function0<Unit> $onMyProgress;
                final Function0<Unit> $onMyScoreLibrary;
                final Function0<Unit> $onViewReport;
                final Function0<Unit> $onSettings;
                final Function0<Unit> $onMyPlans;
                final Function0<Unit> $onMyHomework;
                final int $weaknessCount;
                final Function0<Unit> $onWeakness;
                final Function0<Unit> $onMusicBasics;
                final Function0<Unit> $onTuner;
                final boolean $isTeacher;
                final Function0<Unit> $onTeacherWorkbench;
                final String $身份;
                final Function1<String, Unit> $onSwitchIdentity;
                final int $待评价数;
                final Function0<Unit> $on待评价;
                final int $$changed;
                final int $$changed1;
                final int $$changed2;
                final int $$default;

                public _HomeScreen$16(boolean hardwareConnected, int hardwareBattery, String lastPracticePiece, int lastPracticeStage, int lastPracticeScore, boolean hasLastPractice, int progressCount, int progressAvgScore, int progressDays, int myPlanCount, int homeworkCount, Function0<Unit> onFiveStages, Function0<Unit> onIndependentPractice, Function0<Unit> onMyProgress, Function0<Unit> onMyScoreLibrary, Function0<Unit> onViewReport, Function0<Unit> onSettings, Function0<Unit> onMyPlans, Function0<Unit> onMyHomework, int weaknessCount, Function0<Unit> onWeakness, Function0<Unit> onMusicBasics, Function0<Unit> onTuner, boolean isTeacher, Function0<Unit> onTeacherWorkbench, String 身份, Function1<? super String, Unit> onSwitchIdentity, int 待评价数, Function0<Unit> on待评价, int changed, int changed1, int changed2, int defaults) {
                    super(2);
                    $hardwareConnected = hardwareConnected;
                    $hardwareBattery = hardwareBattery;
                    $lastPracticePiece = lastPracticePiece;
                    $lastPracticeStage = lastPracticeStage;
                    $lastPracticeScore = lastPracticeScore;
                    $hasLastPractice = hasLastPractice;
                    $progressCount = progressCount;
                    $progressAvgScore = progressAvgScore;
                    $progressDays = progressDays;
                    $myPlanCount = myPlanCount;
                    $homeworkCount = homeworkCount;
                    $onFiveStages = onFiveStages;
                    $onIndependentPractice = onIndependentPractice;
                    $onMyProgress = onMyProgress;
                    $onMyScoreLibrary = onMyScoreLibrary;
                    $onViewReport = onViewReport;
                    $onSettings = onSettings;
                    $onMyPlans = onMyPlans;
                    $onMyHomework = onMyHomework;
                    $weaknessCount = weaknessCount;
                    $onWeakness = onWeakness;
                    $onMusicBasics = onMusicBasics;
                    $onTuner = onTuner;
                    $isTeacher = isTeacher;
                    $onTeacherWorkbench = onTeacherWorkbench;
                    $身份 = 身份;
                    $onSwitchIdentity = (Function1<String, Unit>) onSwitchIdentity;
                    $待评价数 = 待评价数;
                    $on待评价 = on待评价;
                    $$changed = changed;
                    $$changed1 = changed1;
                    $$changed2 = changed2;
                    $$default = defaults;
                }

                @Override
                public Object invoke(Object composer, Object flags) {
                    // Bridges the untyped Function2 signature by casting the composer and unboxing
                    // the Number before calling the typed overload.
                    invoke((Composer) composer, ((Number) flags).intValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(Composer composer, int flags) {
                    // changed | 1 sets the force bit, so the next call fails the skip test.
                    // changed1 and changed2 go through updateChangedFlags without it because only
                    // the first word carries that bit.
                    HomeScreenKt.HomeScreen($hardwareConnected, $hardwareBattery, $lastPracticePiece, $lastPracticeStage, $lastPracticeScore, $hasLastPractice, $progressCount, $progressAvgScore, $progressDays, $myPlanCount, $homeworkCount, $onFiveStages, $onIndependentPractice, $onMyProgress, $onMyScoreLibrary, $onViewReport, $onSettings, $onMyPlans, $onMyHomework, $weaknessCount, $onWeakness, $onMusicBasics, $onTuner, $isTeacher, $onTeacherWorkbench, $身份, $onSwitchIdentity, $待评价数, $on待评价, composer, RecomposeScopeImplKt.updateChangedFlags($$changed | 1), RecomposeScopeImplKt.updateChangedFlags($$changed1), RecomposeScopeImplKt.updateChangedFlags($$changed2), $$default);
                }
            }
            // The original changed words and defaults mask are captured, not the dirty ones, so on
            // restart the omitted arguments are defaulted again from the same bits.
            scope.updateScope(new _HomeScreen$16(hardwareConnected, hardwareBattery, lastPracticePiece2, lastPracticeStage, lastPracticeScore, hasLastPractice, progressCount, progressAvgScore, progressDays, myPlanCount, homeworkCount, onFiveStages2, onIndependentPractice2, onMyProgress2, onMyScoreLibrary2, onViewReport2, onSettings2, onMyPlans2, onMyHomework2, weaknessCount, onWeakness2, onMusicBasics2, onTuner2, isTeacher, onTeacherWorkbench2, 身份2, onSwitchIdentity2, 待评价数, on待评价2, changed, changed1, changed2, defaults));
        }
    }

    /**
     * Private card composable for the music-basics entry. changed has a single slot, for
     * onMusicBasics, and the card forwards taps to that callback.
     */
    private static final void 音基入口卡(Function0<Unit> onMusicBasics, Composer composer, int changed) {
        Composer composerV = composer.startRestartGroup(1645166518);
        // Computes the one-slot dirty value inline. When the caller left the slot empty,
        // changedInstance yields 4 or 2, and the & 0xb == 2 test passes only for an unchanged
        // callback with bit 0 clear. For example, changed 0 with the same callback gives 2 and
        // skips, while a new callback gives 4 and runs.
        if ((((changed & 0xe) == 0 ? (composerV.changedInstance(onMusicBasics) ? 4 : 2) | changed : changed) & 0xb) == 2 && composerV.getSkipping()) {
            composerV.skipToGroupEnd();
        } else {
            // The card's modifier chain starts from full width, like the cards in HomeScreen.
            Modifier companion = Modifier.Companion;
            Modifier fullWidth = SizeKt.fillMaxWidth(companion, 1.0F);
            float dp2 = 2;
            // Padding values 0, 2, 0 and 8 come before the clip and background, so that spacing
            // stays outside the rounded 14 card.
            Modifier cardBackground = ComposeJava.background(ClipKt.clip(ComposeJava.padding(fullWidth, 0.0F, dp2, 0.0F, 8), ComposeJava.RoundedCornerShape(14)), ColorKt.getThemeCard()); composerV.startReplaceableGroup(1157296644);
            boolean callbackChanged = composerV.changed(onMusicBasics);
            Object clickAction = composerV.rememberedValue();
            // The same one-key remember as in HomeScreen, comparing against the composer's empty
            // marker directly.
            if (callbackChanged || clickAction == Composer.Companion.getEmpty()) {
                final class _1 extends Lambda implements Function0 {
                    final Function0<Unit> $onMusicBasics;

                    public _1(Function0<Unit> callback) {
                        super(0);
                        $onMusicBasics = callback;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return Unit.INSTANCE;
                    }

                    public final void invoke_2() {
                        $onMusicBasics.invoke();
                    }
                }
                // The wrapper is stored in the slot, so taps reach the latest onMusicBasics after
                // it changes.
                clickAction = new _1(onMusicBasics);
                composerV.updateRememberedValue(clickAction);
            }
            composerV.endReplaceableGroup();
            // Inner padding 16 and 13 follows clickable, so it is part of the tap target.
            Modifier cardModifier = ComposeJava.padding(ComposeJava.clickable(cardBackground, (Function0<Unit>) clickAction), 16, 13);
            composerV.startReplaceableGroup(733328855);
            // A top-start box holding one row, like the plan and tuner cards in HomeScreen.
            MeasurePolicy boxMeasure = BoxKt.rememberBoxMeasurePolicy(Alignment.Companion.getTopStart(), false, composerV, 0);
            composerV.startReplaceableGroup(-1323940314);
            int boxHash = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
            CompositionLocalMap boxLocals = composerV.getCurrentCompositionLocalMap();
            Function0<ComposeUiNode> nodeFactory = ComposeUiNode.Companion.getConstructor();
            Modifier boxContent = ComposedModifierKt.materializeModifier(composerV, cardModifier);
            // The applier, the node factory and the three setters are fetched once here and reused
            // for all three nodes of the card.
            Applier<?> applier = composerV.getApplier();
            if (!(applier instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            composerV.startReusableNode();
            if (composerV.getInserting()) {
                composerV.createNode(nodeFactory);
            } else {
                composerV.useNode();
            }
            Function2<ComposeUiNode, MeasurePolicy, Unit> setMeasure = ComposeUiNode.Companion.getSetMeasurePolicy();
            ComposeJava.set(composerV, boxMeasure, setMeasure);
            Function2<ComposeUiNode, CompositionLocalMap, Unit> setLocals = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
            ComposeJava.set(composerV, boxLocals, setLocals);
            Function2<ComposeUiNode, Integer, Unit> setHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
            if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), boxHash)) {
                composerV.updateRememberedValue(boxHash); composerV.apply(boxHash, setHash);
            }
            ComposeJava.set(composerV, boxContent, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585);
            Alignment.Vertical rowAlignment = Alignment.Companion.getCenterVertically();
            composerV.startReplaceableGroup(693286680);
            // The row uses start arrangement and vertical centering, and holds an icon, a gap of
            // 10, a weighted text column and a trailing label.
            MeasurePolicy rowMeasure = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), rowAlignment, composerV, 0);
            composerV.startReplaceableGroup(-1323940314);
            int rowHash = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
            CompositionLocalMap rowLocals = composerV.getCurrentCompositionLocalMap();
            // The row takes the plain modifier, so its size comes from the box's padded content
            // area.
            Modifier rowContent = ComposedModifierKt.materializeModifier(composerV, companion);
            if (!(applier instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            composerV.startReusableNode();
            if (composerV.getInserting()) {
                composerV.createNode(nodeFactory);
            } else {
                composerV.useNode();
            }
            ComposeJava.set(composerV, rowMeasure, setMeasure);
            ComposeJava.set(composerV, rowLocals, setLocals);
            if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), rowHash)) {
                composerV.updateRememberedValue(rowHash); composerV.apply(rowHash, setHash);
            }
            ComposeJava.set(composerV, rowContent, ComposeUiNode.Companion.getSetModifier()); composerV.startReplaceableGroup(2058660585);
            // 音基入口Kt.认谱图标 receives a modifier sized 22, as the icons of the plan and tuner cards
            // do.
            音基入口Kt.认谱图标(ComposeJava.size(companion, 22), composerV, 6);
            SpacerKt.Spacer(ComposeJava.width(companion, 10), composerV, 6);
            // Checks that the weight is positive before LayoutWeightElement is built directly;
            // with the constant 1.0 the check passes.
            if ((1.0F > 0.0 ? 1 : 0) == 0) {
                String message = "invalid weight " + 1.0F + "; must be greater than zero";
                throw new IllegalArgumentException(message.toString());
            }
            // LayoutWeightElement(1, true) gives the text column the row's remaining width with
            // fill true, the same values the weight calls in HomeScreen pass.
            LayoutWeightElement element = new LayoutWeightElement(1.0F, true); composerV.startReplaceableGroup(-483455358);
            MeasurePolicy columnMeasure = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), composerV, 0);
            composerV.startReplaceableGroup(-1323940314);
            int columnHash = ComposablesKt.getCurrentCompositeKeyHash(composerV, 0);
            CompositionLocalMap columnLocals = composerV.getCurrentCompositionLocalMap();
            Modifier columnContent = ComposedModifierKt.materializeModifier(composerV, element);
            if (!(applier instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            composerV.startReusableNode();
            if (composerV.getInserting()) {
                composerV.createNode(nodeFactory);
            } else {
                composerV.useNode();
            }
            ComposeJava.set(composerV, columnMeasure, setMeasure);
            ComposeJava.set(composerV, columnLocals, setLocals);
            if (composerV.getInserting() || !Intrinsics.areEqual(composerV.rememberedValue(), columnHash)) {
                composerV.updateRememberedValue(columnHash); composerV.apply(columnHash, setHash);
            }
            ComposeJava.set(composerV, columnContent, ComposeUiNode.Companion.getSetModifier());
            composerV.startReplaceableGroup(2058660585);
            // Two fixed lines: a 15 sp title and an 11.5 sp subtitle two units below it.
            ComposeJava.Text("\u97f3\u57fa\u81ea\u5b66", null, ColorKt.getThemeTextPrimary(), TextUnitKt.getSp(15), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
            SpacerKt.Spacer(ComposeJava.height(companion, dp2), composerV, 6);
            ComposeJava.Text("\u8ba4\u8c31 \u00b7 \u97f3\u51c6 \u00b7 \u8282\u594f\uff08\u4e0d\u5224\u5206\uff0c\u4e0d\u8fdb\u7efc\u5408\u8bc4\u4ef7\uff09", null, ColorKt.getThemeTextSecondary(), TextUnitKt.getSp(11.5), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
            composerV.endReplaceableGroup(); composerV.endNode(); composerV.endReplaceableGroup(); composerV.endReplaceableGroup();
            long arrowSize = TextUnitKt.getSp(18);
            // A trailing label at 18 sp; the three close runs after it end the column, the row and
            // the box, in that order.
            ComposeJava.Text("\u203a", null, ColorKt.getThemeTextHint(), arrowSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
            composerV.endReplaceableGroup(); composerV.endNode(); composerV.endReplaceableGroup(); composerV.endReplaceableGroup();
            composerV.endReplaceableGroup(); composerV.endNode(); composerV.endReplaceableGroup(); composerV.endReplaceableGroup();
        }
        // Restart scope as in HomeScreen; only the callback and changed are needed to call the
        // card again.
        ScopeUpdateScope scope = composerV.endRestartGroup();
        if (scope != null) {
            final class _2 extends Lambda implements Function2 {
                /**
                 * The callback and the caller's changed value, both captured for the next call.
                 */
                final Function0<Unit> $onMusicBasics;
                final int $$changed;

                public _2(Function0<Unit> callback, int changed) {
                    super(2);
                    $onMusicBasics = callback;
                    $$changed = changed;
                }

                @Override
                public Object invoke(Object composer, Object flags) {
                    invoke((Composer) composer, ((Number) flags).intValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(Composer composer, int flags) {
                    // changed | 1 sets the force bit, so the next call fails the 0xb skip test and
                    // runs the body.
                    HomeScreenKt.音基入口卡($onMusicBasics, composer, RecomposeScopeImplKt.updateChangedFlags($$changed | 1));
                }
            }
            // The lambda keeps the caller's changed value, not the computed dirty one.
            scope.updateScope(new _2(onMusicBasics, changed));
        }
    }

    /**
     * Reads the state value and unboxes it. A read made during composition subscribes the current
     * scope to later writes.
     */
    private static final boolean HomeScreen$lambda$1(MutableState<Boolean> state) {
        return state.getValue().booleanValue();
    }

    /**
     * Writes the boxed flag. The structural equality policy set at creation means writing an equal
     * value triggers no recomposition.
     */
    private static final void HomeScreen$lambda$2(MutableState<Boolean> state, boolean value) {
        state.setValue(value);
    }

    /**
     * Maps the current hour (0 to 23) to one of four fixed strings: below 6, 6 to 11, 12 to 17,
     * and 18 or later. For example, hour 5 gives the first, 13 the third and 23 the fourth.
     * Calendar.getInstance uses the default time zone.
     */
    private static final String greetingLine() {
        // Field 11 is the hour of the day.
        int hour = Calendar.getInstance().get(11);
        // The bounds are checked in rising order, so each test only needs an upper limit; hour 12
        // fails the first two tests and matches the third.
        return hour < 6 ? "\u591c\u6df1\u4e86"
                : hour < 12 ? "\u65e9\u4e0a\u597d" : hour < 18 ? "\u4e0b\u5348\u597d" : "\u665a\u4e0a\u597d";
    }
}
