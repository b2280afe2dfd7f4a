/*
 * Builds a Jetpack Compose parent-view screen from the locally stored nickname and practice
 * records. 家长查看Screen reads both once into composer slots, then derives today's count, the records
 * of the last seven days, the latest record, a day-keyed map and one summary sentence. It lays out
 * a header row, a scrolling body with four cards drawn through card, two entry buttons and a note.
 * The cards are local Function3 classes that capture the values they show, and scoreLine draws
 * single scores inside the latest-record card. Each of the three static methods opens a restart
 * group and registers a hook that calls it again, so every start call needs its matching end call.
 */
package com.alsanex.ui.screens;

import android.content.Context;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.ColumnScopeInstance;
import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;
import com.alsanex.PracticeRecordManager;
import com.alsanex.UserManager;
import com.alsanex.ui.ComposeJava;
import com.alsanex.ui.theme.ColorKt;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

/**
 * 家长查看页（根据本地 PracticeRecordManager 数据）：
 *  1. 今天的一条汇总
 *  2. 今天练了没有、近 7 天次数
 *  3. 最近一次练习的各项分数
 *  4. 近 7 天按日分组
 *  5. 「练习计划」「老师作业」入口
 */
public final class 家长查看页Kt {

    /** 统一的圆角卡片：整宽、主题卡片底色，内容按列排布。 */
    private static final void card(Function3<? super ColumnScope, ? super Composer, ? super Integer, Unit> content, Composer composer,
            int changed) {
        // The restart group is keyed by this integer, and the endRestartGroup near the end of the
        // method must run on both the skip path and the full path, or the composer's group stack
        // is left unbalanced.
        Composer startRestartGroup = composer.startRestartGroup(1403700589);
        int dirty;
        // Content's slot is worked out with m(...) (4 or 2) only when the caller left bits 0xe at
        // 0. Otherwise the caller's bits are used as given.
        if ((changed & 0xe) == 0) {
            dirty = (startRestartGroup.changedInstance(content) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // (dirty & 0xb) == 2 means the content slot holds 2 and bit 3 is clear. Only then, and
        // with y() true, is the body skipped.
        if ((dirty & 0xb) == 2 && startRestartGroup.getSkipping()) {
            // Skipping leaves what the previous run emitted for this group in place, so content is
            // not invoked and the card keeps its earlier contents.
            startRestartGroup.skipToGroupEnd();
        } else {
            // Modifier.Companion is the empty modifier; the box chain here and the inner column
            // both start from it.
            Modifier companion = Modifier.Companion;
            // A fraction of 1.0 makes the card as wide as the column that holds it.
            Modifier fullWidth = SizeKt.fillMaxWidth(companion, 1.0F);
            // 同时用作圆角半径和水平内边距
            float cardInset = 14;
            // The chain is clip, then background, then padding, so the colour is painted inside
            // the rounded shape and the content sits inside the painted area by cardInset and 13.
            Modifier cardModifier = ComposeJava.padding(
                    ComposeJava.background(ClipKt.clip(fullWidth, ComposeJava.RoundedCornerShape(cardInset)), ColorKt.getThemeCard()),
                    cardInset, 13);
            // Every replaceable group opened from here is closed in reverse order by the run of
            // end calls after content returns; adding a start without its end would shift every
            // slot that follows.
            startRestartGroup.startReplaceableGroup(733328855);
            // The box places its single child, the column, at top start, and the false argument
            // means minimum constraints are not passed on to that child.
            MeasurePolicy boxPolicy = BoxKt.rememberBoxMeasurePolicy(Alignment.Companion.getTopStart(), false, startRestartGroup, 0);
            startRestartGroup.startReplaceableGroup(-1323940314);
            // The composite key hash identifies this position in the composition; it is written to
            // the node further down only when it differs from the remembered copy.
            int boxKeyHash = ComposablesKt.getCurrentCompositeKeyHash(startRestartGroup, 0);
            // The current CompositionLocal values are read once here and set on the box node a few
            // steps later.
            CompositionLocalMap boxLocals = startRestartGroup.getCurrentCompositionLocalMap();
            Function0<ComposeUiNode> nodeFactory = ComposeUiNode.Companion.getConstructor();
            // materializeModifier resolves any composed elements in the card chain against this
            // composer before the chain is set on the node.
            Modifier boxContent = ComposedModifierKt.materializeModifier(startRestartGroup, cardModifier);
            Applier<?> applier = startRestartGroup.getApplier();
            // getApplier is declared as an Applier, so this test fails only for a null applier,
            // which is handed to invalidApplier.
            if (!(applier instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            // On first insertion the node is created from nodeFactory; on later runs useNode
            // reuses the existing node, so the layout node is built once and then updated in place
            // until endNode closes it.
            startRestartGroup.startReusableNode();
            if (startRestartGroup.getInserting()) {
                startRestartGroup.createNode(nodeFactory);
            } else {
                startRestartGroup.useNode();
            }
            // These three setters are fetched once and used again for the column node below, since
            // both nodes are ComposeUiNode instances.
            Function2<ComposeUiNode, MeasurePolicy, Unit> setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
            ComposeJava.set(startRestartGroup, boxPolicy, setMeasurePolicy);
            Function2<ComposeUiNode, CompositionLocalMap, Unit> setLocals = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
            ComposeJava.set(startRestartGroup, boxLocals, setLocals);
            Function2<ComposeUiNode, Integer, Unit> setKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
            // The key hash is written only on first insertion or when it changed, so an unchanged
            // position costs one comparison and no node update.
            if (startRestartGroup.getInserting() || !Intrinsics.areEqual(startRestartGroup.rememberedValue(), boxKeyHash)) {
                startRestartGroup.updateRememberedValue(boxKeyHash); startRestartGroup.apply(boxKeyHash, setKeyHash);
            }
            // The group opened after the modifier is set wraps the box's children and is one of
            // the first groups closed when content returns.
            ComposeJava.set(startRestartGroup, boxContent, ComposeUiNode.Companion.getSetModifier()); startRestartGroup.startReplaceableGroup(2058660585);
            // This moves the content's three dirty bits from bits 0–2 up to bits 9–11, e.g. 4
            // becomes 0x800.
            int contentFlags = dirty << 9 & 0x1c00;
            // The inner column stacks the content top to bottom, aligned at start, and carries
            // only the empty modifier because all padding and colour are on the box.
            startRestartGroup.startReplaceableGroup(-483455358);
            MeasurePolicy columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion.getStart(), startRestartGroup, 0);
            startRestartGroup.startReplaceableGroup(-1323940314);
            int columnKeyHash = ComposablesKt.getCurrentCompositeKeyHash(startRestartGroup, 0);
            CompositionLocalMap columnLocals = startRestartGroup.getCurrentCompositionLocalMap();
            Modifier columnContent = ComposedModifierKt.materializeModifier(startRestartGroup, companion);
            // This is always 6. contentFlags only has bits inside 0x1c00, so shifting left by 3
            // and masking with 0x70 gives 0, and 0 shifted by 9 adds nothing.
            int columnFlags = (contentFlags << 3 & 0x70) << 9 & 0x1c00 | 6;
            if (!(applier instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            startRestartGroup.startReusableNode();
            if (startRestartGroup.getInserting()) {
                startRestartGroup.createNode(nodeFactory);
            } else {
                startRestartGroup.useNode();
            }
            ComposeJava.set(startRestartGroup, columnPolicy, setMeasurePolicy);
            ComposeJava.set(startRestartGroup, columnLocals, setLocals);
            if (startRestartGroup.getInserting() || !Intrinsics.areEqual(startRestartGroup.rememberedValue(), columnKeyHash)) {
                startRestartGroup.updateRememberedValue(columnKeyHash); startRestartGroup.apply(columnKeyHash, setKeyHash);
            }
            // columnFlags is always 6, so columnFlags >> 3 & 0x70 is 0 here.
            ComposeJava.set(startRestartGroup, columnContent, ComposeUiNode.Companion.getSetModifier()); startRestartGroup.startReplaceableGroup(2058660585);
            // Worked example: dirty 4 gives contentFlags 0x800, and 0x800 >> 6 & 0x70 = 0x20,
            // which with 6 added makes 0x26. The content's bits move from bits 9–11 to bits 4–6,
            // and slot 0 gets 6.
            content.invoke(ColumnScopeInstance.INSTANCE, startRestartGroup, contentFlags >> 6 & 0x70 | 6);
            // The ends mirror the opens: column content group, column node, the column's two
            // groups, then the box content group, box node and the box's two groups.
            startRestartGroup.endReplaceableGroup();
            startRestartGroup.endNode();
            startRestartGroup.endReplaceableGroup(); startRestartGroup.endReplaceableGroup(); startRestartGroup.endReplaceableGroup(); startRestartGroup.endNode();
            startRestartGroup.endReplaceableGroup();
            startRestartGroup.endReplaceableGroup();
        }
        // endRestartGroup gives null when there is no scope to update, and then no restart hook is
        // stored.
        ScopeUpdateScope scope = startRestartGroup.endRestartGroup();
        if (scope != null) {
            // The hook captures the content lambda and the caller's changed value rather than
            // dirty, so a restart works the content slot out again unless the caller had already
            // filled it.
            final class CardRestart extends Lambda implements Function2 {
                final Function3<ColumnScope, Composer, Integer, Unit> $内容;
                final int $$changed;

                public CardRestart(Function3<? super ColumnScope, ? super Composer, ? super Integer, Unit> content, int changed) {
                    super(2);
                    $内容 = (Function3<ColumnScope, Composer, Integer, Unit>) content;
                    $$changed = changed;
                }

                @Override
                public Object invoke(Object composer, Object changed) {
                    invoke((Composer) composer, ((Number) changed).intValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(Composer composer, int changed) {
                    家长查看页Kt.card($内容, composer, RecomposeScopeImplKt.updateChangedFlags($$changed | 1));
                }
            }
            // This re-invokes card with the caller's original changed, plus bit 0, passed through
            // c_2.P0.
            scope.updateScope(new CardRestart(content, changed));
        }
    }

    /**
     * Bits 1, 2 and 4 of defaultFlags mark onBack, onPlans and onHomework as omitted. Each omitted
     * action is replaced by a no-op singleton before it is used.
     */
    public static final void 家长查看Screen(Function0<Unit> onBack, Function0<Unit> onPlans, Function0<Unit> onHomework,
            Composer composer, int changed, int defaultFlags) {
        // This restart group is the one that the ScreenRestart hook at the end of the method
        // re-runs.
        Composer startRestartGroup = composer.startRestartGroup(1663459482);
        // Each action owns a three-bit slot in dirty: onBack 0x7, onPlans 0x70, onHomework 0x380.
        // An omitted action gets the fixed pattern 6, 0x30 or 0x180. A supplied one whose slot the
        // caller left at 0 gets 4 or 2 from m(...).
        int backDefault = defaultFlags & 1;
        int dirty;
        // backAction starts as the caller's value; the no-op swap happens only in the non-skipped
        // branch, after the dirty bits have been worked out from the original argument.
        Function0<Unit> backAction = onBack;
        if (backDefault != 0) {
            dirty = changed | 6;
        } else if ((changed & 0xe) == 0) {
            dirty = (startRestartGroup.changedInstance(onBack) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int plansDefault = defaultFlags & 2;
        Function0<Unit> plansAction = onPlans;
        if (plansDefault != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x70) == 0) {
            // No else branch is needed here: dirty already carries whatever the caller put in
            // 0x70, because every onBack branch above copied changed into dirty.
            dirty |= startRestartGroup.changedInstance(onPlans) ? 32 : 16;
        }
        int homeworkDefault = defaultFlags & 4;
        Function0<Unit> homeworkAction = onHomework;
        if (homeworkDefault != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x380) == 0) {
            // Worked example: changed 0, defaultFlags 0 and three actions reported as unchanged
            // give 2 | 16 | 128 = 146.
            dirty |= startRestartGroup.changedInstance(onHomework) ? 256 : 128;
        }
        // 0x2db keeps the low two bits of each of the three slots, and 146 (0x92) is every slot
        // holding 2. So the body is skipped only when all three actions have the 2 pattern and y()
        // is true. The restart hook below is registered either way.
        if ((dirty & 0x2db) == 146 && startRestartGroup.getSkipping()) {
            // Skipping keeps the whole previous layout, including the cards built from the cached
            // nickname and records.
            startRestartGroup.skipToGroupEnd();
        } else {
            if (backDefault != 0) {
                // The singletons are static instances with no fields, so each run swaps in the
                // same object, and changed(plansAction) further down sees no change for an omitted
                // action.
                backAction = 家长查看页Kt$3.INSTANCE;
            }
            if (plansDefault != 0) {
                plansAction = 家长查看页Kt$4.INSTANCE;
            }
            homeworkAction = homeworkDefault != 0 ? 家长查看页Kt$5.INSTANCE : homeworkAction;
            // consume reads the LocalContext value; both UserManager and PracticeRecordManager
            // below are built from this Context.
            Context context = (Context) startRestartGroup.consume(AndroidCompositionLocals_androidKt.getLocalContext());

            // 昵称只取一次；读取失败时按空名处理
            startRestartGroup.startReplaceableGroup(-492369756);
            // The value is stored with O0, so UserManager is read only while f0() still returns
            // the empty marker. Anything thrown is wrapped by c_2.N, and an Result.Failure result
            // becomes "".
            Object nicknameValue = startRestartGroup.rememberedValue();
            // The empty marker is fetched once and compared against for the records slot and both
            // click caches as well as the nickname.
            Object empty = Composer.Companion.getEmpty();
            if (nicknameValue == empty) {
                Object nickname;
                try {
                    nickname = UserManager.getInstance(context).getNickname();
                } catch (Throwable error) {
                    // Catching Throwable covers errors as well as exceptions, so a failure inside
                    // UserManager still lets the screen render; the empty name then passes isBlank
                    // and the header shows its fixed subtitle.
                    nickname = ResultKt.createFailure(error);
                }
                nicknameValue = (String) (nickname instanceof Result.Failure ? "" : nickname);
                // Once stored, the nickname is reused by later recompositions; a nickname changed
                // elsewhere shows only when this slot is created again.
                startRestartGroup.updateRememberedValue(nicknameValue);
            }
            startRestartGroup.endReplaceableGroup();
            String kidName = (String) nicknameValue;

            // 练习记录只取一次；读取失败时按空列表处理
            startRestartGroup.startReplaceableGroup(-492369756);
            // Same caching as the nickname. A failed getAllRecords leaves an empty list, so both
            // counts below are 0.
            Object recordsValue = startRestartGroup.rememberedValue();
            if (recordsValue == empty) {
                Object records;
                try {
                    // A new PracticeRecordManager is built for the one read; the records are
                    // cached in the slot, not in the manager.
                    records = new PracticeRecordManager(context).getAllRecords();
                } catch (Throwable error) {
                    records = ResultKt.createFailure(error);
                }
                List emptyList = CollectionsKt.emptyList();
                // An exception anywhere in getAllRecords leads to the empty list, so the summary
                // keeps its initial text, the latest card shows its hint and the week card shows
                // its empty message.
                recordsValue = (List) (records instanceof Result.Failure ? emptyList : records);
                startRestartGroup.updateRememberedValue(recordsValue);
            }
            startRestartGroup.endReplaceableGroup();
            // allRecords is only read from here on; nothing in this method adds to it or removes
            // from it.
            List allRecords = (List) recordsValue;

            // One formatter serves both the day keys of the week grouping and the date line in the
            // latest-record card, so both show MM-dd.
            SimpleDateFormat df = new SimpleDateFormat("MM-dd", Locale.CHINA);
            // getInstance returns a new Calendar at the current time, so the fields cleared below
            // affect no other Calendar.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // This is midnight today in the default time zone. weekStart below subtracts
            // 518,400,000 ms = 6 × 86,400,000, so the window is today plus six earlier days,
            // counted in fixed milliseconds rather than calendar days.
            long startOfDay = cal.getTimeInMillis();
            // 近 7 天：今天零点再往前 6 天
            long weekStart = startOfDay - 518400000L;

            // Counts records at or after midnight today, including timestamps later than now. If
            // the int count overflows, the loop leaves by throwing.
            int todayCount;
            // An empty list takes the short path to 0 without creating an iterator; the loop would
            // give the same result.
            if (allRecords.isEmpty()) {
                todayCount = 0;
            } else {
                Iterator countIterator = allRecords.iterator();
                todayCount = 0;
                while (countIterator.hasNext()) {
                    // Because of the &&, ++todayCount runs only for a matching record, and the
                    // overflow test runs right after each increment.
                    if (((PracticeRecordManager.PracticeRecord) countIterator.next()).timestamp >= startOfDay
                            && ++todayCount < 0) {
                        CollectionsKt.throwCountOverflow();
                        throw null;
                    }
                }
            }
            // This uses the same kind of lower bound with no upper bound, so every record counted
            // today is also in recentRecords. todayCount therefore never exceeds
            // recentRecords.size().
            ArrayList recentRecords = new ArrayList<>();
            // Filtering keeps the records in their allRecords order, which the per-day lists built
            // below inherit.
            Iterator recentIterator = allRecords.iterator();
            while (recentIterator.hasNext()) {
                Object item = recentIterator.next();
                // Example: with startOfDay at T, a record at exactly T − 518,400,000 is kept and
                // one a millisecond earlier is dropped.
                if (((PracticeRecordManager.PracticeRecord) item).timestamp >= weekStart) {
                    recentRecords.add(item);
                }
            }
            // The records keep the newest first, so the latest take is the first; lastRecord may be
            // null, and every use below checks for that.
            PracticeRecordManager.PracticeRecord lastRecord = (PracticeRecordManager.PracticeRecord) CollectionsKt.firstOrNull(allRecords);
            // Keys are MM-dd text with no year. Inside each day's list, records keep their order
            // from allRecords, and the first record of a day creates that list.
            LinkedHashMap byDay = new LinkedHashMap<>();
            // Example: records at 09:00 and 18:30 on the same day both format to one key and are
            // added to one list in the order they arrive.
            for (Object item : recentRecords) {
                PracticeRecordManager.PracticeRecord record = (PracticeRecordManager.PracticeRecord) item;
                // new Date wraps the millisecond timestamp, and the formatter renders it in the
                // default time zone, the same zone used for startOfDay.
                String day = df.format(new Date(record.timestamp));
                Object dayRecords = byDay.get(day);
                if (dayRecords == null) {
                    dayRecords = new ArrayList<>();
                    byDay.put(day, dayRecords);
                }
                ((List) dayRecords).add(item);
            }
            // 日期倒序，最近的一天在前
            TreeMap byDaySorted = (TreeMap) kotlin.collections.MapsKt.toSortedMap(byDay, new Comparator() {
                // The arguments reach G swapped, reversing whatever order G gives. Sorting looks
                // only at the MM-dd text.
                @Override
                public final int compare(Object first, Object second) {
                    // Example: for 03-09 and 03-15 this returns compareValues of 03-15 against
                    // 03-09, which is positive, so 03-15 is placed first.
                    return kotlin.comparisons.ComparisonsKt.compareValues((String) second, (String) first);
                }
            });

            // With no records, the summary keeps its initial text and nothing about the latest run
            // is added.
            boolean noRecords = allRecords.isEmpty();
            // The initial text covers the no-record case; the todayCount 0 branch below assigns
            // the same escaped string.
            String todayLine = "\u4eca\u5929\u8fd8\u6ca1\u7ec3";
            // Everything in this block only builds todayLine; the scores, main score and weakest
            // item worked out here reach none of the cards, which read lastRecord directly.
            if (!noRecords) {
                // scores holds (Float, String) pairs and feeds three uses: the main-score average,
                // the under-70 candidates and the bracketed list in the summary.
                ArrayList scores = new ArrayList<>();
                // Only rhythm and stability scores above 0 become (score, name) pairs. Pitch never
                // takes part in the main score.
                if (lastRecord != null) {
                    float rhythmScore = lastRecord.rhythmScore;
                    if (rhythmScore > 0.0F) {
                        scores.add(new Pair(Float.valueOf(rhythmScore), "\u8282\u594f"));
                    }
                    float stabilityScore = lastRecord.stabilityScore;
                    if (stabilityScore > 0.0F) {
                        scores.add(new Pair(Float.valueOf(stabilityScore), "\u7a33\u5b9a"));
                    }
                }
                // 主分：有分项时取分项平均，否则用总分
                int finalScore;
                // Example: rhythm 80 and stability 65 give (80 + 65) / 2 = 72.5, cast to 72. If
                // neither is above 0, totalScore is cast instead, or 0 when there is no latest
                // record.
                if (scores.isEmpty()) {
                    finalScore = (int) (lastRecord != null ? lastRecord.totalScore : 0.0F);
                } else {
                    // The running total is a double and is divided once; example: 80.5 and 65.25
                    // sum to 145.75, halve to 72.875 and cast to 72.
                    double sum = 0.0;
                    for (Pair score : (ArrayList<Pair>) scores) {
                        sum += (double) ((Number) score.getFirst()).floatValue();
                    }
                    // scores.size() is 1 or 2 here, since the list is non-empty and only the two
                    // pairs above can be added.
                    finalScore = (int) (sum / scores.size());
                }
                // Weakest-item candidates are the pairs under 70, then pitch when it lies strictly
                // between 0 and 60.
                ArrayList weakest = new ArrayList<>();
                // The under-70 pairs are copied into weakest first and pitch is appended after, so
                // on a tie with pitch the rhythm or stability pair wins.
                ArrayList belowSeventy = new ArrayList<>();
                for (Object item : scores) {
                    if (((Number) ((Pair) item).getFirst()).floatValue() < 70.0F) {
                        // Example: rhythm 65 and stability 82 put only the rhythm pair here; a
                        // score of exactly 70 is not below 70 and stays out.
                        belowSeventy.add(item);
                    }
                }
                for (Pair score : (ArrayList<Pair>) belowSeventy) {
                    weakest.add(score);
                }
                if (lastRecord != null) {
                    float pitchScore = lastRecord.pitchScore;
                    // Pitch has a lower bar of 60 and is only a candidate, never part of the
                    // average; pitch 55 with rhythm 50 still picks rhythm, and pitch 0 or 60 is
                    // never a candidate.
                    if (pitchScore > 0.0F && pitchScore < 60.0F) {
                        weakest.add(new Pair(Float.valueOf(pitchScore), "\u97f3\u51c6"));
                    }
                }
                // 取分数最低的一项作为「最该练」
                Iterator weakIterator = weakest.iterator();
                // Float.compare with > keeps the earlier item on a tie, so with rhythm 60 and
                // stability 60 rhythm is picked. An empty candidate list yields null.
                Object lowestItem;
                if (!weakIterator.hasNext()) {
                    lowestItem = null;
                } else {
                    // The first candidate is the starting minimum, and a single candidate is
                    // returned without any comparison.
                    lowestItem = weakIterator.next();
                    if (weakIterator.hasNext()) {
                        float lowest = ((Number) ((Pair) lowestItem).getFirst()).floatValue();
                        do {
                            Object next = weakIterator.next();
                            float nextValue = ((Number) ((Pair) next).getFirst()).floatValue();
                            if (Float.compare(lowest, nextValue) > 0) {
                                lowestItem = next;
                                lowest = nextValue;
                            }
                        } while (weakIterator.hasNext());
                    }
                }
                Pair lowestPair = (Pair) lowestItem;
                String weakestName;
                // No candidate, or a null name, gives an empty name.
                if (lowestPair == null || (weakestName = (String) lowestPair.getSecond()) == null) {
                    weakestName = "";
                }
                // Even with records, todayCount 0 keeps the same text as the no-record case.
                if (todayCount == 0) {
                    todayLine = "\u4eca\u5929\u8fd8\u6ca1\u7ec3";
                } else {
                    // Example: todayCount 3 puts 3 between the two fixed parts of the count
                    // sentence.
                    todayLine = "\u4eca\u5929\u7ec3\u4e86 " + todayCount + " \u6b21";
                }
                // The title is appended as stored; Java string concatenation turns a null title
                // into "null".
                if (lastRecord != null) {
                    todayLine = todayLine + "\uff1b\u6700\u8fd1\u4e00\u6b21\u300a" + lastRecord.title
                            + "\u300b\uff1a\u4e3b\u5206 " + finalScore;
                    if (!scores.isEmpty()) {
                        todayLine = todayLine + "\uff08"
                                + CollectionsKt.joinToString(scores, " / ", "", "", -1, "...", 家长查看页Kt$13.INSTANCE)
                                + "\uff09";
                    }
                    // The weakest clause is added only when V0 rejects weakestName.
                    if (!StringsKt.isBlank(weakestName)) {
                        todayLine = todayLine + "\uff0c\u6700\u8be5\u7ec3 " + weakestName;
                    }
                }
            }

            // The outer column has exactly two children, the header row and the weighted scrolling
            // body; the cards, buttons and note all sit inside the body.
            Modifier companion = Modifier.Companion;
            // fillMaxSize with 1f gives the column the whole screen, and the theme background is
            // painted over that area.
            Modifier screenModifier = ComposeJava.background(SizeKt.fillMaxSize(companion, 1f), ColorKt.getThemeBg()); startRestartGroup.startReplaceableGroup(-483455358);
            // This arrangement and alignment are kept in locals and reused for the title column
            // and the body column.
            Arrangement.Vertical columnArrangement = Arrangement.INSTANCE.getTop();
            Alignment.Horizontal columnAlignment = Alignment.Companion.getStart();
            MeasurePolicy screenPolicy = ColumnKt.columnMeasurePolicy(columnArrangement, columnAlignment, startRestartGroup, 0);
            startRestartGroup.startReplaceableGroup(-1323940314);
            int screenKeyHash = ComposablesKt.getCurrentCompositeKeyHash(startRestartGroup, 0);
            CompositionLocalMap screenLocals = startRestartGroup.getCurrentCompositionLocalMap();
            // nodeFactory, the applier and the three setters fetched below are reused for every
            // node this method emits directly: screen column, header row, title column, body
            // column, button row and both button boxes.
            Function0<ComposeUiNode> nodeFactory = ComposeUiNode.Companion.getConstructor();
            Modifier screenContent = ComposedModifierKt.materializeModifier(startRestartGroup, screenModifier);
            Applier<?> applier = startRestartGroup.getApplier();
            if (!(applier instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            startRestartGroup.startReusableNode();
            if (startRestartGroup.getInserting()) {
                startRestartGroup.createNode(nodeFactory);
            } else {
                startRestartGroup.useNode();
            }
            Function2<ComposeUiNode, MeasurePolicy, Unit> setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
            ComposeJava.set(startRestartGroup, screenPolicy, setMeasurePolicy);
            Function2<ComposeUiNode, CompositionLocalMap, Unit> setLocals = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
            ComposeJava.set(startRestartGroup, screenLocals, setLocals);
            Function2<ComposeUiNode, Integer, Unit> setKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
            if (startRestartGroup.getInserting() || !Intrinsics.areEqual(startRestartGroup.rememberedValue(), screenKeyHash)) {
                startRestartGroup.updateRememberedValue(screenKeyHash); startRestartGroup.apply(screenKeyHash, setKeyHash);
            }
            ComposeJava.set(startRestartGroup, screenContent, ComposeUiNode.Companion.getSetModifier()); startRestartGroup.startReplaceableGroup(2058660585);

            // 顶栏：返回按钮 + 标题 / 副标题
            Modifier headerWidth = SizeKt.fillMaxWidth(companion, 1.0F);
            // smallGap and sidePadding are reused further down: smallGap as the gap before the
            // first card, sidePadding as the body's side padding and the corner radius of both
            // entry buttons.
            float smallGap = 8;
            float sidePadding = 16;
            Modifier headerModifier = ComposeJava.padding(headerWidth, smallGap, 18,
                    sidePadding, 6);
            // Centring vertically lines the back button up with the two-line title block.
            Alignment.Vertical centerVertically = Alignment.Companion.getCenterVertically();
            startRestartGroup.startReplaceableGroup(693286680);
            Arrangement.Horizontal rowStart = Arrangement.INSTANCE.getStart();
            MeasurePolicy headerPolicy = RowKt.rowMeasurePolicy(rowStart, centerVertically, startRestartGroup, 0);
            startRestartGroup.startReplaceableGroup(-1323940314);
            int headerKeyHash = ComposablesKt.getCurrentCompositeKeyHash(startRestartGroup, 0);
            CompositionLocalMap headerLocals = startRestartGroup.getCurrentCompositionLocalMap();
            Modifier headerContent = ComposedModifierKt.materializeModifier(startRestartGroup, headerModifier);
            if (!(applier instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            startRestartGroup.startReusableNode();
            if (startRestartGroup.getInserting()) {
                startRestartGroup.createNode(nodeFactory);
            } else {
                startRestartGroup.useNode();
            }
            ComposeJava.set(startRestartGroup, headerPolicy, setMeasurePolicy);
            ComposeJava.set(startRestartGroup, headerLocals, setLocals);
            if (startRestartGroup.getInserting() || !Intrinsics.areEqual(startRestartGroup.rememberedValue(), headerKeyHash)) {
                startRestartGroup.updateRememberedValue(headerKeyHash); startRestartGroup.apply(headerKeyHash, setKeyHash);
            }
            ComposeJava.set(startRestartGroup, headerContent, ComposeUiNode.Companion.getSetModifier()); startRestartGroup.startReplaceableGroup(2058660585);
            // rowScope supplies weight for the title column here and for both entry buttons later;
            // the back button before the title gets backAction, already swapped for the no-op when
            // omitted, as its click handler.
            RowScopeInstance rowScope = RowScopeInstance.INSTANCE;
            // dirty & 0xe hands onBack's slot bits on with this call.
            IconButtonKt.IconButton(backAction, null, false, null, null,
                    ComposableSingletons$家长查看页Kt.INSTANCE.getLambda_1$app_release(),
                    startRestartGroup, dirty & 0xe | 0x30000, 30);
            // A weight of 1.0 with fill true gives the title column the row width left after the
            // back button.
            Modifier titleColumnModifier = rowScope.weight(Modifier.Companion, 1.0F, true);
            startRestartGroup.startReplaceableGroup(-483455358); MeasurePolicy titleColumnPolicy = ColumnKt.columnMeasurePolicy(columnArrangement, columnAlignment, startRestartGroup, 0); startRestartGroup.startReplaceableGroup(-1323940314);
            int titleColumnKeyHash = ComposablesKt.getCurrentCompositeKeyHash(startRestartGroup, 0);
            CompositionLocalMap titleColumnLocals = startRestartGroup.getCurrentCompositionLocalMap();
            Modifier titleColumnContent = ComposedModifierKt.materializeModifier(startRestartGroup, titleColumnModifier);
            if (!(applier instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            startRestartGroup.startReusableNode();
            if (startRestartGroup.getInserting()) {
                startRestartGroup.createNode(nodeFactory);
            } else {
                startRestartGroup.useNode();
            }
            ComposeJava.set(startRestartGroup, titleColumnPolicy, setMeasurePolicy);
            ComposeJava.set(startRestartGroup, titleColumnLocals, setLocals);
            if (startRestartGroup.getInserting() || !Intrinsics.areEqual(startRestartGroup.rememberedValue(), titleColumnKeyHash)) {
                startRestartGroup.updateRememberedValue(titleColumnKeyHash); startRestartGroup.apply(titleColumnKeyHash, setKeyHash);
            }
            ComposeJava.set(startRestartGroup, titleColumnContent, ComposeUiNode.Companion.getSetModifier()); startRestartGroup.startReplaceableGroup(2058660585); long titleSize = TextUnitKt.getSp(20);
            FontWeight bold = FontWeight.Companion.getBold();
            // The title is fixed text; the subtitle below is the only part of the header that
            // depends on stored data.
            ComposeJava.Text("\u5bb6\u957f\u67e5\u770b", null, ColorKt.getThemeTextPrimary(), titleSize, null, bold, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, startRestartGroup, 199686, 0, 131026);
            // When V0 accepts kidName the subtitle is a fixed line; otherwise the name is placed
            // in front.
            String subtitle = StringsKt.isBlank(kidName)
                    ? "\u5b69\u5b50\u7ec3\u5f97\u600e\u4e48\u6837\uff0c\u4e00\u773c\u770b\u6e05"
                    : kidName.concat(" \u00b7 \u7ec3\u5f97\u600e\u4e48\u6837\uff0c\u4e00\u773c\u770b\u6e05");
            long subtitleSize = TextUnitKt.getSp(12.5);
            ComposeJava.Text(subtitle, null, ColorKt.getThemeTextSecondary(), subtitleSize, null, null, null, 0L, null, null, 0L,
                    0, false, 0, 0, null, null, startRestartGroup, 3072, 0, 131058);
            // These calls close the title column: its content group, node and two outer groups.
            startRestartGroup.endReplaceableGroup(); startRestartGroup.endNode(); startRestartGroup.endReplaceableGroup(); startRestartGroup.endReplaceableGroup();
            // The same four-step pattern closes the header row.
            startRestartGroup.endReplaceableGroup(); startRestartGroup.endNode(); startRestartGroup.endReplaceableGroup(); startRestartGroup.endReplaceableGroup();

            // 主体：各张卡片
            if ((1.0F > 0.0 ? 1 : 0) == 0) {
                throw new IllegalArgumentException("invalid weight 1.0; must be greater than zero".toString());
            }
            // The weight element is built directly rather than through rowScope because the body
            // sits in the screen column; with fill true it takes the height left under the header.
            LayoutWeightElement bodyWeight = new LayoutWeightElement(1.0F, true);
                        // The body's chain adds full width, horizontal padding of sidePadding with
                        // 0 vertical, and vertical scrolling read through startRestartGroup.
                        Modifier bodyModifier = ComposeJava.verticalScroll(ComposeJava.padding(SizeKt.fillMaxWidth(bodyWeight, 1f), sidePadding, 0.0F), startRestartGroup, 0); startRestartGroup.startReplaceableGroup(-483455358);
            MeasurePolicy bodyPolicy = ColumnKt.columnMeasurePolicy(columnArrangement, columnAlignment, startRestartGroup, 0);
            startRestartGroup.startReplaceableGroup(-1323940314);
            int bodyKeyHash = ComposablesKt.getCurrentCompositeKeyHash(startRestartGroup, 0);
            CompositionLocalMap bodyLocals = startRestartGroup.getCurrentCompositionLocalMap();
            Modifier bodyContent = ComposedModifierKt.materializeModifier(startRestartGroup, bodyModifier);
            if (!(applier instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            startRestartGroup.startReusableNode();
            if (startRestartGroup.getInserting()) {
                startRestartGroup.createNode(nodeFactory);
            } else {
                startRestartGroup.useNode();
            }
            ComposeJava.set(startRestartGroup, bodyPolicy, setMeasurePolicy);
            ComposeJava.set(startRestartGroup, bodyLocals, setLocals);
            if (startRestartGroup.getInserting() || !Intrinsics.areEqual(startRestartGroup.rememberedValue(), bodyKeyHash)) {
                startRestartGroup.updateRememberedValue(bodyKeyHash); startRestartGroup.apply(bodyKeyHash, setKeyHash);
            }
            ComposeJava.set(startRestartGroup, bodyContent, ComposeUiNode.Companion.getSetModifier()); startRestartGroup.startReplaceableGroup(2058660585);
            SpacerKt.Spacer(ComposeJava.height(companion, smallGap), startRestartGroup, 6);

            // Holds the finished summary sentence, which is the value todayLine had when this
            // object was built.
            final class SummaryContent extends Lambda implements Function3 {
                final String $今日句;

                public SummaryContent(String line) {
                    super(3);
                    $今日句 = line;
                }

                @Override
                public Object invoke(Object scope, Object composer, Object changed) {
                    invoke((ColumnScope) scope, (Composer) composer, ((Number) changed).intValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(ColumnScope $this$卡, Composer composer, int changed) {
                    // Worked example: a changed value of 0x16 gives 0x16 & 0x51 = 16, so the body
                    // may be skipped; 0x26 gives 0, so it always runs.
                    if ((changed & 0x51) == 16 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // All four card bodies open the same way: a 13 sp label, then a gap of 6
                        // before the data.
                        long labelSize = TextUnitKt.getSp(13);
                        ComposeJava.Text("\u4eca\u5929 \u00b7 \u4e00\u6761\u6c47\u603b", null, ColorKt.getPrimary(), labelSize,
                                null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3462, 0,
                                131058);
                        SpacerKt.Spacer(ComposeJava.height(Modifier.Companion, 6), composer, 6);
                        long lineSize = TextUnitKt.getSp(13.5);
                        long themeTextPrimary = ColorKt.getThemeTextPrimary();
                        long lineHeight = TextUnitKt.getSp(20);
                        ComposeJava.Text($今日句, null, themeTextPrimary, lineSize, null, null, null, 0L, null, null, lineHeight,
                                0, false, 0, 0, null, null, composer, 3072, 6, 130034);
                    }
                }
            }
            // Cards run summary, today, latest, last seven days. The gap before the first card is
            // 8, then 10, then 12 between the rest.
            card((Function3) ComposableLambdaKt.composableLambda(startRestartGroup, -1598045528, true, new SummaryContent(todayLine)), startRestartGroup, 6);
            float smallSpacing = 10;
            SpacerKt.Spacer(ComposeJava.height(companion, smallSpacing), startRestartGroup, 6);

            // Captures today's count and the week list; the list is used only for its size and
            // whether it is empty.
            final class TodayContent extends Lambda implements Function3 {
                final int $今日;
                final List<PracticeRecordManager.PracticeRecord> $近七;

                public TodayContent(int todayCount, List<? extends PracticeRecordManager.PracticeRecord> recent) {
                    super(3);
                    $今日 = todayCount;
                    $近七 = (List<PracticeRecordManager.PracticeRecord>) recent;
                }

                @Override
                public Object invoke(Object scope, Object composer, Object changed) {
                    invoke((ColumnScope) scope, (Composer) composer, ((Number) changed).intValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(ColumnScope $this$卡, Composer composer, int changed) {
                    if ((changed & 0x51) == 16 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        long labelSize = TextUnitKt.getSp(13);
                        ComposeJava.Text("\u4eca\u5929\u7ec3\u4e86\u6ca1\u6709", null, ColorKt.getThemeTextSecondary(),
                                labelSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                                3078, 0, 131058);
                        Modifier companion = Modifier.Companion;
                        SpacerKt.Spacer(ComposeJava.height(companion, 6), composer, 6);
                        int count = $今日;
                        // Example: count 2 puts 2 inside the count sentence; count 0 reuses the
                        // same no-practice text as the summary.
                        String countText = count > 0 ? "\u7ec3\u4e86 " + count + " \u6b21"
                                : "\u4eca\u5929\u8fd8\u6ca1\u7ec3";
                        long countSize = TextUnitKt.getSp(22);
                        FontWeight semiBold = FontWeight.Companion.getSemiBold();
                        FontWeight bold = FontWeight.Companion.getBold();
                        // The count uses getSuccess when today's count is above 0 and getWarning
                        // otherwise.
                        ComposeJava.Text(countText, null, $今日 > 0 ? ColorKt.getSuccess() : ColorKt.getWarning(), countSize,
                                null, bold, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 199680, 0,
                                131026);
                        // Example: 5 records in the week, 2 of them today, give the week phrase
                        // with 5 followed by the bracketed part with 2; an empty week leaves only
                        // the phrase with 0.
                        SpacerKt.Spacer(ComposeJava.height(companion, 4), composer, 6);
                        // The suffix with today's count appears only when the week list is not
                        // empty. Today's records are a subset of that list, so an empty week
                        // always means today is 0.
                        String weekText = "\u8fd1 7 \u5929\u7ec3\u4e86 " + $近七.size() + " \u6b21"
                                + (!$近七.isEmpty() ? "\uff08\u542b\u4eca\u5929 " + $今日 + " \u6b21\uff09" : "");
                        long weekSize = TextUnitKt.getSp(12);
                        ComposeJava.Text(weekText, null, ColorKt.getThemeTextHint(), weekSize, null, null, null, 0L, null, null,
                                0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131058);
                    }
                }
            }
            card((Function3) ComposableLambdaKt.composableLambda(startRestartGroup, -827839151, true, new TodayContent(todayCount, recentRecords)),
                    startRestartGroup, 6);
            float sectionGap = 12;
            SpacerKt.Spacer(ComposeJava.height(companion, sectionGap), startRestartGroup, 6);

            // Receives the latest record, which may be null, and the shared MM-dd formatter; the
            // card shows either a hint line or the title, two score rows and the date.
            final class LatestContent extends Lambda implements Function3 {
                final PracticeRecordManager.PracticeRecord $最近;
                final SimpleDateFormat $日;

                public LatestContent(PracticeRecordManager.PracticeRecord latest, SimpleDateFormat dayFormat) {
                    super(3);
                    $最近 = latest;
                    $日 = dayFormat;
                }

                @Override
                public Object invoke(Object scope, Object composer, Object changed) {
                    invoke((ColumnScope) scope, (Composer) composer, ((Number) changed).intValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(ColumnScope $this$卡, Composer composer, int changed) {
                    if ((changed & 0x51) == 16 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        long labelSize = TextUnitKt.getSp(13);
                        ComposeJava.Text("\u6700\u8fd1\u4e00\u6b21", null, ColorKt.getThemeTextSecondary(), labelSize, null,
                                null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3078, 0,
                                131058);
                        Modifier companion = Modifier.Companion;
                        float gap = 6;
                        SpacerKt.Spacer(ComposeJava.height(companion, gap), composer, 6);
                        long textColor;
                        long textSize;
                        String text;
                        int textFlags;
                        // With no latest record, only a single hint line is shown. Otherwise the
                        // title, two rows of scores and the date come first, and the shared text
                        // call at the end shows the date with flags set per branch.
                        if ($最近 == null) {
                            // The two branches open groups with different keys, so switching
                            // between no record and a record replaces the card's slots instead of
                            // reusing them; the single end call after the shared Text closes
                            // whichever group was opened.
                            composer.startReplaceableGroup(576144503);
                            textSize = TextUnitKt.getSp(13);
                            textColor = ColorKt.getThemeTextHint();
                            text = "\u8fd8\u6ca1\u6709\u7ec3\u4e60\u8bb0\u5f55 \u2014\u2014 \u7ec3\u5b8c\u4e00\u6b21\u5c31\u4f1a\u51fa\u73b0\u5728\u8fd9\u91cc";
                            textFlags = 3078;
                        } else {
                            composer.startReplaceableGroup(576144620);
                            String title = $最近.title;
                            long titleSize = TextUnitKt.getSp(15);
                            long themeTextPrimary = ColorKt.getThemeTextPrimary();
                            FontWeight medium = FontWeight.Companion.getMedium();
                            ComposeJava.Text(title, null, themeTextPrimary, titleSize, null, medium, null, 0L, null, null, 0L,
                                    0, false, 0, 0, null, null, composer, 199680, 0, 131026);
                            SpacerKt.Spacer(ComposeJava.height(companion, gap), composer, 6);

                            // 第一行：音准、节奏、认谱
                            PracticeRecordManager.PracticeRecord firstRowRecord = $最近;
                            // Each score row is its own Row node with top alignment, built with
                            // the same node steps as card; the factory and setters are fetched
                            // from ComposeUiNode.Companion again because this code runs inside the
                            // card lambda, not the screen method.
                            composer.startReplaceableGroup(693286680);
                            Arrangement.Horizontal rowStart = Arrangement.INSTANCE.getStart();
                            Alignment.Vertical rowTop = Alignment.Companion.getTop();
                            MeasurePolicy firstRowPolicy = RowKt.rowMeasurePolicy(rowStart, rowTop, composer, 0);
                            composer.startReplaceableGroup(-1323940314);
                            int firstRowKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
                            CompositionLocalMap firstRowLocals = composer.getCurrentCompositionLocalMap();
                            Function0<ComposeUiNode> nodeFactory = ComposeUiNode.Companion.getConstructor();
                            Modifier firstRowContent = ComposedModifierKt.materializeModifier(composer, companion);
                            if (!(composer.getApplier() instanceof Applier)) {
                                ComposablesKt.invalidApplier();
                                throw null;
                            }
                            composer.startReusableNode();
                            if (composer.getInserting()) {
                                composer.createNode(nodeFactory);
                            } else {
                                composer.useNode();
                            }
                            // These setters are reused for the second score row below.
                            Function2<ComposeUiNode, MeasurePolicy, Unit> setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
                            ComposeJava.set(composer, firstRowPolicy, setMeasurePolicy);
                            Function2<ComposeUiNode, CompositionLocalMap, Unit> setLocals = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
                            ComposeJava.set(composer, firstRowLocals, setLocals);
                            Function2<ComposeUiNode, Integer, Unit> setKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
                            if (composer.getInserting() || !Intrinsics.areEqual(composer.rememberedValue(), firstRowKeyHash)) {
                                composer.updateRememberedValue(firstRowKeyHash); composer.apply(firstRowKeyHash, setKeyHash);
                            }
                            ComposeJava.set(composer, firstRowContent, ComposeUiNode.Companion.getSetModifier()); composer.startReplaceableGroup(2058660585);
                            // scoreLine hides any score not above 0, so a row can hold fewer than
                            // three items.
                            家长查看页Kt.scoreLine("\ud83c\udfaf \u97f3\u51c6",
                                    firstRowRecord.pitchScore, composer, 6);
                            家长查看页Kt.scoreLine("\ud83e\udd41 \u8282\u594f",
                                    firstRowRecord.rhythmScore, composer, 6);
                            // noteAccuracyScore appears only in this card; it takes no part in the
                            // summary sentence or the week averages.
                            家长查看页Kt.scoreLine("\ud83c\udfbc \u8ba4\u8c31",
                                    firstRowRecord.noteAccuracyScore, composer, 6);
                            // The row closes as content group, node, then its two outer groups.
                            composer.endReplaceableGroup();
                            composer.endNode();
                            composer.endReplaceableGroup();
                            composer.endReplaceableGroup();

                            // 第二行：速度、总分
                            PracticeRecordManager.PracticeRecord secondRowRecord = $最近;
                            // The second row reuses rowStart, rowTop and nodeFactory from the
                            // first row.
                            composer.startReplaceableGroup(693286680);
                            MeasurePolicy secondRowPolicy = RowKt.rowMeasurePolicy(rowStart, rowTop, composer, 0);
                            composer.startReplaceableGroup(-1323940314);
                            int secondRowKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
                            CompositionLocalMap secondRowLocals = composer.getCurrentCompositionLocalMap();
                            Modifier secondRowContent = ComposedModifierKt.materializeModifier(composer, companion);
                            if (!(composer.getApplier() instanceof Applier)) {
                                ComposablesKt.invalidApplier();
                                throw null;
                            }
                            composer.startReusableNode();
                            if (composer.getInserting()) {
                                composer.createNode(nodeFactory);
                            } else {
                                composer.useNode();
                            }
                            ComposeJava.set(composer, secondRowPolicy, setMeasurePolicy);
                            ComposeJava.set(composer, secondRowLocals, setLocals);
                            if (composer.getInserting() || !Intrinsics.areEqual(composer.rememberedValue(), secondRowKeyHash)) {
                                composer.updateRememberedValue(secondRowKeyHash); composer.apply(secondRowKeyHash, setKeyHash);
                            }
                            ComposeJava.set(composer, secondRowContent, ComposeUiNode.Companion.getSetModifier()); composer.startReplaceableGroup(2058660585);
                            // stabilityScore, which the summary also averages, is the first item
                            // of the second row.
                            家长查看页Kt.scoreLine("\u23f1 \u901f\u5ea6", secondRowRecord.stabilityScore,
                                    composer, 6);
                            // This group wraps the total-score condition, so a total that falls to
                            // 0 or below drops one scoreLine call without shifting the slots that
                            // follow.
                            composer.startReplaceableGroup(576145096);
                            float totalScore = secondRowRecord.totalScore;
                            // totalScore is filtered here as well as inside scoreLine.
                            if (totalScore > 0.0F) {
                                家长查看页Kt.scoreLine("\u603b\u5206", totalScore, composer, 6);
                            }
                            // The first end closes the total-score group, then come the row's
                            // content group, its node and its two outer groups.
                            composer.endReplaceableGroup();
                            composer.endReplaceableGroup();
                            composer.endNode();
                            composer.endReplaceableGroup();
                            composer.endReplaceableGroup();
                            SpacerKt.Spacer(ComposeJava.height(companion, 4), composer, 6);
                            // The date shows only month and day; the year and time of the run are
                            // left out.
                            text = $日.format(new Date($最近.timestamp));
                            textSize = TextUnitKt.getSp(11);
                            textColor = ColorKt.getThemeTextHint();
                            textFlags = 3072;
                        }
                        // Both branches reach this one call, so the hint line and the date line
                        // take the same Text slot with branch-specific text, size, colour and
                        // flags.
                        ComposeJava.Text(text, null, textColor, textSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                                null, null, composer, textFlags, 0, 131058);
                        composer.endReplaceableGroup();
                    }
                }
            }
            // lastRecord may be null here; LatestContent tests for that before reading any field.
            card((Function3) ComposableLambdaKt.composableLambda(startRestartGroup, 321993136, true, new LatestContent(lastRecord, df)), startRestartGroup, 6);
            SpacerKt.Spacer(ComposeJava.height(companion, sectionGap), startRestartGroup, 6);

            // Takes the day-keyed map in descending key order; each entry becomes one row with the
            // day, its record count and, when any rhythm score is above 0, that day's rhythm
            // average.
            final class WeekContent extends Lambda implements Function3 {
                final SortedMap<String, List<PracticeRecordManager.PracticeRecord>> $按天;

                public WeekContent(SortedMap<String, List<PracticeRecordManager.PracticeRecord>> byDay) {
                    super(3);
                    $按天 = byDay;
                }

                @Override
                public Object invoke(Object scope, Object composer, Object changed) {
                    invoke((ColumnScope) scope, (Composer) composer, ((Number) changed).intValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(ColumnScope $this$卡, Composer composer, int changed) {
                    if ((changed & 0x51) == 16 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        long labelSize = TextUnitKt.getSp(13);
                        ComposeJava.Text("\u8fd1 7 \u5929", null, ColorKt.getThemeTextSecondary(), labelSize, null, null, null,
                                0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3078, 0, 131058);
                        Modifier companion = Modifier.Companion;
                        SpacerKt.Spacer(ComposeJava.height(companion, 6), composer, 6);
                        // This branch is taken when no record falls in the last seven days.
                        if ($按天.isEmpty()) {
                            // The empty and non-empty branches open groups with different keys,
                            // both closed by the single end call after the if.
                            composer.startReplaceableGroup(576145586);
                            long emptySize = TextUnitKt.getSp(12.5);
                            ComposeJava.Text("\u8fd9 7 \u5929\u8fd8\u6ca1\u6709\u7ec3\u4e60\u8bb0\u5f55", null,
                                    ColorKt.getThemeTextHint(), emptySize, null, null, null, 0L, null, null, 0L, 0,
                                    false, 0, 0, null, null, composer, 3078, 0, 131058);
                        } else {
                            composer.startReplaceableGroup(576145695);
                            // 每天一行：日期、次数、节奏均分
                            for (Map.Entry<String, List<PracticeRecordManager.PracticeRecord>> entry : $按天.entrySet()) {
                                String day = entry.getKey();
                                List dayRecords = entry.getValue();
                                // Each day row fills the card's width with padding of 0 and 3, and
                                // its items are centred vertically.
                                Modifier rowModifier = ComposeJava.padding(SizeKt.fillMaxWidth(companion, 1.0F), 0.0F, 3);
                                Alignment.Vertical centerVertically = Alignment.Companion.getCenterVertically();
                                composer.startReplaceableGroup(693286680);
                                MeasurePolicy rowPolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), centerVertically, composer, 0);
                                composer.startReplaceableGroup(-1323940314);
                                int rowKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
                                CompositionLocalMap rowLocals = composer.getCurrentCompositionLocalMap();
                                // The factory and setters are fetched again inside the loop, once
                                // for every day row.
                                Function0<ComposeUiNode> nodeFactory = ComposeUiNode.Companion.getConstructor();
                                Modifier rowContent = ComposedModifierKt.materializeModifier(composer, rowModifier);
                                if (!(composer.getApplier() instanceof Applier)) {
                                    ComposablesKt.invalidApplier();
                                    throw null;
                                }
                                composer.startReusableNode();
                                if (composer.getInserting()) {
                                    composer.createNode(nodeFactory);
                                } else {
                                    composer.useNode();
                                }
                                ComposeJava.set(composer, rowPolicy, ComposeUiNode.Companion.getSetMeasurePolicy());
                                ComposeJava.set(composer, rowLocals, ComposeUiNode.Companion.getSetResolvedCompositionLocals());
                                Function2<ComposeUiNode, Integer, Unit> setKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
                                if (composer.getInserting() || !Intrinsics.areEqual(composer.rememberedValue(), rowKeyHash)) {
                                    composer.updateRememberedValue(rowKeyHash); composer.apply(rowKeyHash, setKeyHash);
                                }
                                ComposeJava.set(composer, rowContent, ComposeUiNode.Companion.getSetModifier()); composer.startReplaceableGroup(2058660585);
                                long daySize = TextUnitKt.getSp(12.5);
                                long themeTextSecondary = ColorKt.getThemeTextSecondary();
                                // A fixed width of 64 keeps the count column aligned across days.
                                Modifier dayWidth = ComposeJava.width(companion, 64);
                                ComposeJava.Text(day, dayWidth, themeTextSecondary, daySize, null, null, null, 0L, null, null,
                                        0L, 0, false, 0, 0, null, null, composer, 3120, 0, 131056);
                                // The count is the size of the day's list, so records whose scores
                                // are all 0 still count.
                                String countText = dayRecords.size() + " \u6b21";
                                long countSize = TextUnitKt.getSp(12.5);
                                ComposeJava.Text(countText, null, ColorKt.getThemeTextPrimary(), countSize, null, null, null,
                                        0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131058);
                                double sum = 0.0;
                                if ((1.0F > 0.0 ? 1 : 0) == 0) {
                                    String message = "invalid weight " + 1.0F + "; must be greater than zero";
                                    throw new IllegalArgumentException(message.toString());
                                }
                                // The weighted spacer takes all free width between the count and
                                // the average, which pushes the average to the row's end.
                                SpacerKt.Spacer(new LayoutWeightElement(1.0F, true), composer, 0);
                                // The average uses only rhythm scores above 0: 0, 80 and 90 give
                                // (80 + 90) / 2 = 85. A day with no positive score shows its count
                                // but no average.
                                ArrayList rhythmScores = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dayRecords, 10));
                                Iterator recordIterator = dayRecords.iterator();
                                while (recordIterator.hasNext()) {
                                    rhythmScores.add(Float.valueOf(
                                            ((PracticeRecordManager.PracticeRecord) recordIterator.next()).rhythmScore));
                                }
                                // Only values above 0 are kept; a NaN rhythm score fails > 0 and
                                // is dropped as well.
                                ArrayList positiveScores = new ArrayList<>();
                                for (Object score : rhythmScores) {
                                    if (((Number) score).floatValue() > 0.0F) {
                                        positiveScores.add(score);
                                    }
                                }
                                // The group around the average keeps slot positions stable whether
                                // or not the average Text is emitted for this row.
                                composer.startReplaceableGroup(576146334);
                                if (!positiveScores.isEmpty()) {
                                    // count ends equal to positiveScores.size(), which is at least
                                    // 1 inside this branch.
                                    int count = 0;
                                    for (Number number : (ArrayList<Number>) positiveScores) {
                                        sum += (double) number.floatValue();
                                        if (++count < 0) {
                                            CollectionsKt.throwCountOverflow();
                                            throw null;
                                        }
                                    }
                                    // The average is cast to int, so 84.5 shows as 84.
                                    String averageText = "\u8282\u594f\u5747\u5206 " + (int) (count == 0 ? Double.NaN : sum / count);
                                    long averageSize = TextUnitKt.getSp(11.5);
                                    ComposeJava.Text(averageText, null, ColorKt.getThemeTextHint(), averageSize, null, null,
                                            null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0,
                                            131058);
                                }
                                // These ends close the average group, then the row content group,
                                // row node and the row's two outer groups, once per day.
                                composer.endReplaceableGroup();
                                composer.endReplaceableGroup();
                                composer.endNode();
                                composer.endReplaceableGroup();
                                composer.endReplaceableGroup();
                            }
                        }
                        // Closes whichever of the empty or non-empty groups was opened above.
                        composer.endReplaceableGroup();
                    }
                }
            }
            card((Function3) ComposableLambdaKt.composableLambda(startRestartGroup, 1471825423, true, new WeekContent(byDaySorted)), startRestartGroup, 6);
            SpacerKt.Spacer(ComposeJava.height(companion, sectionGap), startRestartGroup, 6);

            // 底部两个入口：练习计划、老师作业
            Modifier buttonRowModifier = SizeKt.fillMaxWidth(companion, 1.0F);
            // The bottom row sits inside the scrolling body, so it scrolls with the cards;
            // rowStart is the value first set for the header row.
            startRestartGroup.startReplaceableGroup(693286680);
            MeasurePolicy buttonRowPolicy = RowKt.rowMeasurePolicy(rowStart, Alignment.Companion.getTop(), startRestartGroup, 0);
            startRestartGroup.startReplaceableGroup(-1323940314);
            int buttonRowKeyHash = ComposablesKt.getCurrentCompositeKeyHash(startRestartGroup, 0);
            CompositionLocalMap buttonRowLocals = startRestartGroup.getCurrentCompositionLocalMap();
            Modifier buttonRowContent = ComposedModifierKt.materializeModifier(startRestartGroup, buttonRowModifier);
            if (!(applier instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            startRestartGroup.startReusableNode();
            if (startRestartGroup.getInserting()) {
                startRestartGroup.createNode(nodeFactory);
            } else {
                startRestartGroup.useNode();
            }
            ComposeJava.set(startRestartGroup, buttonRowPolicy, setMeasurePolicy);
            ComposeJava.set(startRestartGroup, buttonRowLocals, setLocals);
            if (startRestartGroup.getInserting() || !Intrinsics.areEqual(startRestartGroup.rememberedValue(), buttonRowKeyHash)) {
                startRestartGroup.updateRememberedValue(buttonRowKeyHash); startRestartGroup.apply(buttonRowKeyHash, setKeyHash);
            }
            ComposeJava.set(startRestartGroup, buttonRowContent, ComposeUiNode.Companion.getSetModifier()); startRestartGroup.startReplaceableGroup(2058660585);
            // Both entries use weight 1.0, so they split the row evenly on either side of the
            // smallSpacing gap.
            Modifier plansModifier = ComposeJava.background(ClipKt.clip(rowScope.weight(Modifier.Companion, 1.0F, true), ComposeJava.RoundedCornerShape(sidePadding)), ColorKt.getThemeCard()); startRestartGroup.startReplaceableGroup(1157296644);
            // The click object is rebuilt only when F reports a new plansAction or nothing was
            // stored yet; otherwise the stored instance is reused.
            boolean plansChanged = startRestartGroup.changed(plansAction);
            // changed(plansAction) is called before the remembered value is read, and both use
            // consecutive slots, so the two calls must keep this order.
            Object plansClick = startRestartGroup.rememberedValue();
            if (plansChanged || plansClick == empty) {
                // Wraps plansAction in a Function0 that the clickable modifier keeps until
                // plansAction itself changes.
                final class PlansClick extends Lambda implements Function0 {
                    final Function0<Unit> $onPlans;

                    public PlansClick(Function0<Unit> onPlans) {
                        super(0);
                        $onPlans = onPlans;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return Unit.INSTANCE;
                    }

                    public final void invoke_2() {
                        $onPlans.invoke();
                    }
                }
                // The wrapper is stored in the same slot it was read from, so later runs find it
                // there.
                plansClick = new PlansClick(plansAction);
                startRestartGroup.updateRememberedValue(plansClick);
            }
            startRestartGroup.endReplaceableGroup();
            // The click handler is the remembered wrapper, not plansAction itself.
            Modifier plansClickable = ComposeJava.clickable(plansModifier, (Function0<Unit>) plansClick);
            // buttonPadding 13 is reused for the homework button.
            float buttonPadding = 13;
            Modifier plansButton = ComposeJava.padding(plansClickable, 0.0F, buttonPadding);
            // Centre alignment is reused for both button boxes, so each label sits in the middle
            // of its half of the row.
            Alignment center = Alignment.Companion.getCenter();
            startRestartGroup.startReplaceableGroup(733328855); MeasurePolicy plansPolicy = BoxKt.rememberBoxMeasurePolicy(center, false, startRestartGroup, 0); startRestartGroup.startReplaceableGroup(-1323940314);
            int plansKeyHash = ComposablesKt.getCurrentCompositeKeyHash(startRestartGroup, 0);
            CompositionLocalMap plansLocals = startRestartGroup.getCurrentCompositionLocalMap();
            Modifier plansContent = ComposedModifierKt.materializeModifier(startRestartGroup, plansButton);
            if (!(applier instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            startRestartGroup.startReusableNode();
            if (startRestartGroup.getInserting()) {
                startRestartGroup.createNode(nodeFactory);
            } else {
                startRestartGroup.useNode();
            }
            ComposeJava.set(startRestartGroup, plansPolicy, setMeasurePolicy);
            ComposeJava.set(startRestartGroup, plansLocals, setLocals);
            if (startRestartGroup.getInserting() || !Intrinsics.areEqual(startRestartGroup.rememberedValue(), plansKeyHash)) {
                startRestartGroup.updateRememberedValue(plansKeyHash); startRestartGroup.apply(plansKeyHash, setKeyHash);
            }
            ComposeJava.set(startRestartGroup, plansContent, ComposeUiNode.Companion.getSetModifier()); startRestartGroup.startReplaceableGroup(2058660585); long plansTextSize = TextUnitKt.getSp(13);
            ComposeJava.Text("\u7ec3\u4e60\u8ba1\u5212 \u203a", null, ColorKt.getPrimaryLight(), plansTextSize, null, null, null,
                    0L, null, null, 0L, 0, false, 0, 0, null, null, startRestartGroup, 3462, 0, 131058);
            // Closes the plans box: its content group, node and two outer groups.
            startRestartGroup.endReplaceableGroup(); startRestartGroup.endNode(); startRestartGroup.endReplaceableGroup(); startRestartGroup.endReplaceableGroup();
            // smallSpacing, the 10 also used between the first two cards, separates the two
            // buttons.
            SpacerKt.Spacer(ComposeJava.width(companion, smallSpacing), startRestartGroup, 6);
            Modifier homeworkModifier = ComposeJava.background(ClipKt.clip(rowScope.weight(Modifier.Companion, 1.0F, true), ComposeJava.RoundedCornerShape(sidePadding)), ColorKt.getThemeCard()); startRestartGroup.startReplaceableGroup(1157296644);
            // Same caching as for the plans click, keyed on homeworkAction.
            boolean homeworkChanged = startRestartGroup.changed(homeworkAction);
            Object homeworkClick = startRestartGroup.rememberedValue();
            if (homeworkChanged || homeworkClick == empty) {
                // Same wrapper as PlansClick, built around homeworkAction.
                final class HomeworkClick extends Lambda implements Function0 {
                    final Function0<Unit> $onHomework;

                    public HomeworkClick(Function0<Unit> onHomework) {
                        super(0);
                        $onHomework = onHomework;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return Unit.INSTANCE;
                    }

                    public final void invoke_2() {
                        $onHomework.invoke();
                    }
                }
                homeworkClick = new HomeworkClick(homeworkAction);
                startRestartGroup.updateRememberedValue(homeworkClick);
            }
            startRestartGroup.endReplaceableGroup();
            // The homework button builds the same chain as the plans button: weighted clip,
            // background, the remembered click and padding of buttonPadding.
            Modifier homeworkButton = ComposeJava.padding(ComposeJava.clickable(homeworkModifier, (Function0<Unit>) homeworkClick), 0.0F, buttonPadding);
            startRestartGroup.startReplaceableGroup(733328855);
            MeasurePolicy homeworkPolicy = BoxKt.rememberBoxMeasurePolicy(center, false, startRestartGroup, 0);
            startRestartGroup.startReplaceableGroup(-1323940314);
            int homeworkKeyHash = ComposablesKt.getCurrentCompositeKeyHash(startRestartGroup, 0);
            CompositionLocalMap homeworkLocals = startRestartGroup.getCurrentCompositionLocalMap();
            Modifier homeworkContent = ComposedModifierKt.materializeModifier(startRestartGroup, homeworkButton);
            if (!(applier instanceof Applier)) {
                ComposablesKt.invalidApplier();
                throw null;
            }
            startRestartGroup.startReusableNode();
            if (startRestartGroup.getInserting()) {
                startRestartGroup.createNode(nodeFactory);
            } else {
                startRestartGroup.useNode();
            }
            ComposeJava.set(startRestartGroup, homeworkPolicy, setMeasurePolicy);
            ComposeJava.set(startRestartGroup, homeworkLocals, setLocals);
            if (startRestartGroup.getInserting() || !Intrinsics.areEqual(startRestartGroup.rememberedValue(), homeworkKeyHash)) {
                startRestartGroup.updateRememberedValue(homeworkKeyHash); startRestartGroup.apply(homeworkKeyHash, setKeyHash);
            }
            ComposeJava.set(startRestartGroup, homeworkContent, ComposeUiNode.Companion.getSetModifier()); startRestartGroup.startReplaceableGroup(2058660585); long homeworkTextSize = TextUnitKt.getSp(13);
            ComposeJava.Text("\u8001\u5e08\u4f5c\u4e1a \u203a", null, ColorKt.getPrimaryLight(), homeworkTextSize, null, null,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null, startRestartGroup, 3462, 0, 131058);
            // The first four ends close the homework box.
            startRestartGroup.endReplaceableGroup(); startRestartGroup.endNode(); startRestartGroup.endReplaceableGroup(); startRestartGroup.endReplaceableGroup();
            // The next four close the button row.
            startRestartGroup.endReplaceableGroup(); startRestartGroup.endNode(); startRestartGroup.endReplaceableGroup(); startRestartGroup.endReplaceableGroup();
            // The note is fixed text in hint colour with a 17 sp line height; the 24-high spacer
            // after it leaves room below it at the end of the scroll.
            SpacerKt.Spacer(ComposeJava.height(companion, 14), startRestartGroup, 6);
            long noteSize = TextUnitKt.getSp(11);
            ComposeJava.Text("\u8bf4\u660e\uff1a\u8fd9\u91cc\u662f\u300c\u7528\u5b69\u5b50\u8d26\u53f7\u767b\u5f55\u300d\u65f6\u7684\u67e5\u770b\u3002\u5bb6\u957f\u60f3\u7528\u81ea\u5df1\u624b\u673a\u770b\uff1a\u8ba9\u8001\u5e08\u5728\u6559\u5e08\u7aef\u53d1\u300c\u5bb6\u957f\u7801\u300d\uff0c\u5bb6\u957f\u6ce8\u518c\u65f6\u9009\u300c\u6211\u662f\u5bb6\u957f\u300d\uff0c\u8f93\u5165 6 \u4f4d\u7801\u7ed1\u5b9a\u5373\u53ef\u3002",
                    null, ColorKt.getThemeTextHint(), noteSize, null, null, null, 0L, null, null, TextUnitKt.getSp(17), 0,
                    false, 0, 0, null, null, startRestartGroup, 3078, 6, 130034);
            SpacerKt.Spacer(ComposeJava.height(companion, 24), startRestartGroup, 6);
            // These eight ends close the body column and then the screen column, each as content
            // group, node and two outer groups.
            startRestartGroup.endReplaceableGroup();
            startRestartGroup.endNode();
            startRestartGroup.endReplaceableGroup();
            startRestartGroup.endReplaceableGroup();
            startRestartGroup.endReplaceableGroup();
            startRestartGroup.endNode();
            startRestartGroup.endReplaceableGroup();
            startRestartGroup.endReplaceableGroup();
        }
        // The hook is registered on both the skipped and the full path.
        ScopeUpdateScope scope = startRestartGroup.endRestartGroup();
        if (scope != null) {
            // On the skipped path the actions were never swapped, so the hook then holds the
            // caller's own arguments.
            final class ScreenRestart extends Lambda implements Function2 {
                final Function0<Unit> $onBack;
                final Function0<Unit> $onPlans;
                final Function0<Unit> $onHomework;
                final int $$changed;
                final int $$default;

                public ScreenRestart(Function0<Unit> onBack, Function0<Unit> onPlans, Function0<Unit> onHomework, int changed,
                        int defaultFlags) {
                    super(2);
                    $onBack = onBack;
                    $onPlans = onPlans;
                    $onHomework = onHomework;
                    $$changed = changed;
                    $$default = defaultFlags;
                }

                @Override
                public Object invoke(Object composer, Object changed) {
                    invoke((Composer) composer, ((Number) changed).intValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(Composer composer, int changed) {
                    家长查看页Kt.家长查看Screen($onBack, $onPlans, $onHomework, composer,
                            RecomposeScopeImplKt.updateChangedFlags($$changed | 1), $$default);
                }
            }
            // Restart reuses the resolved actions with the caller's original changed and
            // defaultFlags; bit 0 is added to changed on the re-run.
            scope.updateScope(new ScreenRestart(backAction, plansAction, homeworkAction, changed, defaultFlags));
        }
    }

    /** 一项分数；分数不大于 0 时不显示。 */
    private static final void scoreLine(String label, float score, Composer composer, int changed) {
        // Draws "label score" only when score is above 0; zero and negative scores draw nothing.
        Composer startRestartGroup = composer.startRestartGroup(-2085409555);
        int dirty;
        // changed compares the label by equality, so an equal String passed as a new object still
        // counts as unchanged.
        if ((changed & 0xe) == 0) {
            dirty = (startRestartGroup.changed(label) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // Label's slot comes from F (4 or 2) and score's slot from h (32 or 16). The body is
        // skipped only when both hold their 2 pattern (2 and 16) and y() is true.
        if ((((changed & 0x70) == 0 ? dirty | (startRestartGroup.changed(score) ? 32 : 16) : dirty) & 0x5b) == 18
                && startRestartGroup.getSkipping()) {
            startRestartGroup.skipToGroupEnd();
        } else {
            // This returns before drawing and registers its own restart first, so the early exit
            // still leaves one. NaN is not <= 0, so it falls through, and the (int) cast turns it
            // into 0.
            if (score <= 0.0F) {
                ScopeUpdateScope scope = startRestartGroup.endRestartGroup();
                if (scope != null) {
                    // Holds the same label, score and changed as ScoreLineRestart, so a restart
                    // from this early path checks the score again and may now draw.
                    final class ScoreLineSkipRestart extends Lambda implements Function2 {
                        final String $标签;
                        final float $分;
                        final int $$changed;

                        public ScoreLineSkipRestart(String label, float score, int changed) {
                            super(2);
                            $标签 = label;
                            $分 = score;
                            $$changed = changed;
                        }

                        @Override
                        public Object invoke(Object composer, Object changed) {
                            invoke((Composer) composer, ((Number) changed).intValue());
                            return Unit.INSTANCE;
                        }

                        public final void invoke(Composer composer, int changed) {
                            家长查看页Kt.scoreLine($标签, $分, composer, RecomposeScopeImplKt.updateChangedFlags($$changed | 1));
                        }
                    }
                    scope.updateScope(new ScoreLineSkipRestart(label, score, changed));
                }
                // Returning here skips the endRestartGroup at the end of the method, so the
                // restart group is ended exactly once on either path.
                return;
            }
            // The (int) cast truncates, so 79.9 shows as 79. The three trailing spaces separate
            // items in the same row.
            String text = label + " " + (int) score + "   ";
            long textSize = TextUnitKt.getSp(12);
            ComposeJava.Text(text, null, ColorKt.getThemeTextPrimary(), textSize, null, null, null, 0L, null, null, 0L, 0, false,
                    0, 0, null, null, startRestartGroup, 3072, 0, 131058);
        }
        ScopeUpdateScope scope = startRestartGroup.endRestartGroup();
        if (scope != null) {
            // The hook for the drawn path re-calls scoreLine with the caller's label, score and
            // changed.
            final class ScoreLineRestart extends Lambda implements Function2 {
                final String $标签;
                final float $分;
                final int $$changed;

                public ScoreLineRestart(String label, float score, int changed) {
                    super(2);
                    $标签 = label;
                    $分 = score;
                    $$changed = changed;
                }

                @Override
                public Object invoke(Object composer, Object changed) {
                    invoke((Composer) composer, ((Number) changed).intValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(Composer composer, int changed) {
                    家长查看页Kt.scoreLine($标签, $分, composer, RecomposeScopeImplKt.updateChangedFlags($$changed | 1));
                }
            }
            scope.updateScope(new ScoreLineRestart(label, score, changed));
        }
    }
}
