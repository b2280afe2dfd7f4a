package com.alsanex.ui.screens;

import app.render.m1_2;
import app.render.r_2;

import android.content.Context;

import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.d_2;
import androidx.compose.material3.m3_2;
import androidx.compose.material3.x0_2;
import androidx.compose.ui.platform.r0_2;

import c1.f_2;

import com.alsanex.PracticeRecordManager;
import com.alsanex.UserManager;
import com.alsanex.ui.theme.ColorKt;

import g2.c_2;

import j1.e0_2;
import j1.e0_2$b;
import j1.e2_2;
import j1.i_2$a_2$a;
import j1.l2_2;
import j1.z2_2;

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

import l2.b0_2;
import l2.s_2;

import l6.k_2;

import n2.b0_2$a;
import n2.g_2;
import n2.g_2$a_2$a;
import n2.g_2$a_2$d;
import n2.g_2$a_2$f;

import x0.b_2;
import x0.b_2$i;
import x0.b_2$j;
import x0.f1_2;
import x0.i1_2;
import x0.m_2;
import x0.n_2;

import x6.p_2;
import x6.q_2;

/**
 * 家长查看页（根据本地 PracticeRecordManager 数据）：
 *  1. 今天的一条汇总
 *  2. 今天练了没有、近 7 天次数
 *  3. 最近一次练习的各项分数
 *  4. 近 7 天按日分组
 *  5. 「练习计划」「老师作业」入口
 */
public final class u5bb6u957fu67e5u770bu9875Kt {

    /** 统一的圆角卡片：整宽、主题卡片底色，内容按列排布。 */
    private static final void card(q_2<? super m_2, ? super j1.i_2, ? super Integer, k_2> content, j1.i_2 composer,
            int changed) {
        j1.j_2 startRestartGroup = composer.v(1403700589);
        int dirty;
        // Content's slot is worked out with m(...) (4 or 2) only when the caller left bits 0xe at
        // 0. Otherwise the caller's bits are used as given.
        if ((changed & 0xe) == 0) {
            dirty = (startRestartGroup.m(content) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // (dirty & 0xb) == 2 means the content slot holds 2 and bit 3 is clear. Only then, and
        // with y() true, is the body skipped.
        if ((dirty & 0xb) == 2 && startRestartGroup.y()) {
            startRestartGroup.e();
        } else {
            e0_2$b traceMarker = e0_2.a_5;
            androidx.compose.ui.e.a_2 companion = androidx.compose.ui.e.a_2.c;
            androidx.compose.ui.e fullWidth = d_2.e(companion, 1.0F);
            // 同时用作圆角半径和水平内边距
            float cardInset = 14;
            androidx.compose.ui.e cardModifier = androidx.compose.foundation.layout.c_2.f(
                    androidx.compose.foundation.c_2.b(c_2.F(fullWidth, f_2.a(cardInset)), ColorKt.getThemeCard()),
                    cardInset, 13);
            startRestartGroup.f(733328855);
            b0_2 boxPolicy = x0.e.c(u1.a_2.a_3.a, false, startRestartGroup);
            startRestartGroup.f(-1323940314);
            int boxKeyHash = c_2.U(startRestartGroup);
            e2_2 boxLocals = startRestartGroup.Q();
            b0_2$a nodeFactory = g_2.a_2.b_4;
            q1.a_2 boxContent = s_2.b(cardModifier);
            j1.d_2 applier = startRestartGroup.a;
            if (!(applier instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            startRestartGroup.x();
            if (startRestartGroup.M) {
                startRestartGroup.o(nodeFactory);
            } else {
                startRestartGroup.s();
            }
            g_2$a_2$d setMeasurePolicy = g_2.a_2.f_4;
            c_2.D0(startRestartGroup, boxPolicy, setMeasurePolicy);
            g_2$a_2$f setLocals = g_2.a_2.e_2;
            c_2.D0(startRestartGroup, boxLocals, setLocals);
            g_2$a_2$a setKeyHash = g_2.a_2.i;
            if (startRestartGroup.M || !y6.i_2.a(startRestartGroup.f0(), boxKeyHash)) {
                a0.m_2.G(boxKeyHash, startRestartGroup, boxKeyHash, setKeyHash);
            }
            r_2.A(0, boxContent, new z2_2<>(startRestartGroup), startRestartGroup, 2058660585);
            // This moves the content's three dirty bits from bits 0–2 up to bits 9–11, e.g. 4
            // becomes 0x800.
            int contentFlags = dirty << 9 & 0x1c00;
            startRestartGroup.f(-483455358);
            b0_2 columnPolicy = x0.k_2.a(b_2.c, u1.a_2.a_3.i, startRestartGroup);
            startRestartGroup.f(-1323940314);
            int columnKeyHash = c_2.U(startRestartGroup);
            e2_2 columnLocals = startRestartGroup.Q();
            q1.a_2 columnContent = s_2.b(companion);
            // This is always 6. contentFlags only has bits inside 0x1c00, so shifting left by 3
            // and masking with 0x70 gives 0, and 0 shifted by 9 adds nothing.
            int columnFlags = (contentFlags << 3 & 0x70) << 9 & 0x1c00 | 6;
            if (!(applier instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            startRestartGroup.x();
            if (startRestartGroup.M) {
                startRestartGroup.o(nodeFactory);
            } else {
                startRestartGroup.s();
            }
            c_2.D0(startRestartGroup, columnPolicy, setMeasurePolicy);
            c_2.D0(startRestartGroup, columnLocals, setLocals);
            if (startRestartGroup.M || !y6.i_2.a(startRestartGroup.f0(), columnKeyHash)) {
                a0.m_2.G(columnKeyHash, startRestartGroup, columnKeyHash, setKeyHash);
            }
            // columnFlags is always 6, so columnFlags >> 3 & 0x70 is 0 here.
            r_2.A(columnFlags >> 3 & 0x70, columnContent, new z2_2<>(startRestartGroup), startRestartGroup,
                    2058660585);
            // Worked example: dirty 4 gives contentFlags 0x800, and 0x800 >> 6 & 0x70 = 0x20,
            // which with 6 added makes 0x26. The content's bits move from bits 9–11 to bits 4–6,
            // and slot 0 gets 6.
            content.invoke(n_2.a, startRestartGroup, contentFlags >> 6 & 0x70 | 6);
            startRestartGroup.V(false);
            startRestartGroup.V(true);
            s0.a_2.f(startRestartGroup, false, false, false, true);
            startRestartGroup.V(false);
            startRestartGroup.V(false);
        }
        l2_2 scope = startRestartGroup.Y();
        if (scope != null) {
            final class CardRestart extends y6.j_2 implements p_2 {
                final q_2<m_2, j1.i_2, Integer, k_2> $内容;
                final int $$changed;

                public CardRestart(q_2<? super m_2, ? super j1.i_2, ? super Integer, k_2> content, int changed) {
                    super(2);
                    $内容 = (q_2<m_2, j1.i_2, Integer, k_2>) content;
                    $$changed = changed;
                }

                @Override
                public Object invoke(Object composer, Object changed) {
                    invoke((j1.i_2) composer, ((Number) changed).intValue());
                    return k_2.a;
                }

                public final void invoke(j1.i_2 composer, int changed) {
                    u5bb6u957fu67e5u770bu9875Kt.card($内容, composer, c_2.P0($$changed | 1));
                }
            }
            // This re-invokes card with the caller's original changed, plus bit 0, passed through
            // c_2.P0.
            scope.d = new CardRestart(content, changed);
        }
    }

    /**
     * Bits 1, 2 and 4 of defaultFlags mark onBack, onPlans and onHomework as omitted. Each omitted
     * action is replaced by a no-op singleton before it is used.
     */
    public static final void 家长查看Screen(x6.a_2<k_2> onBack, x6.a_2<k_2> onPlans, x6.a_2<k_2> onHomework,
            j1.i_2 composer, int changed, int defaultFlags) {
        j1.j_2 startRestartGroup = composer.v(1663459482);
        // Each action owns a three-bit slot in dirty: onBack 0x7, onPlans 0x70, onHomework 0x380.
        // An omitted action gets the fixed pattern 6, 0x30 or 0x180. A supplied one whose slot the
        // caller left at 0 gets 4 or 2 from m(...).
        int backDefault = defaultFlags & 1;
        int dirty;
        x6.a_2 backAction = onBack;
        if (backDefault != 0) {
            dirty = changed | 6;
        } else if ((changed & 0xe) == 0) {
            dirty = (startRestartGroup.m(onBack) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int plansDefault = defaultFlags & 2;
        x6.a_2 plansAction = onPlans;
        if (plansDefault != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x70) == 0) {
            dirty |= startRestartGroup.m(onPlans) ? 32 : 16;
        }
        int homeworkDefault = defaultFlags & 4;
        x6.a_2 homeworkAction = onHomework;
        if (homeworkDefault != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x380) == 0) {
            dirty |= startRestartGroup.m(onHomework) ? 256 : 128;
        }
        // 0x2db keeps the low two bits of each of the three slots, and 146 (0x92) is every slot
        // holding 2. So the body is skipped only when all three actions have the 2 pattern and y()
        // is true. The restart hook below is registered either way.
        if ((dirty & 0x2db) == 146 && startRestartGroup.y()) {
            startRestartGroup.e();
        } else {
            if (backDefault != 0) {
                backAction = u5bb6u957fu67e5u770bu9875Kt$3.INSTANCE;
            }
            if (plansDefault != 0) {
                plansAction = u5bb6u957fu67e5u770bu9875Kt$4.INSTANCE;
            }
            homeworkAction = homeworkDefault != 0 ? u5bb6u957fu67e5u770bu9875Kt$5.INSTANCE : homeworkAction;
            e0_2$b traceMarker = e0_2.a_5;
            Context context = (Context) startRestartGroup.G(r0_2.b_4);

            // 昵称只取一次；读取失败时按空名处理
            startRestartGroup.f(-492369756);
            // The value is stored with O0, so UserManager is read only while f0() still returns
            // the empty marker. Anything thrown is wrapped by c_2.N, and an l6.e.a_2 result
            // becomes "".
            Object nicknameValue = startRestartGroup.f0();
            i_2$a_2$a empty = j1.i_2.a_2.a;
            if (nicknameValue == empty) {
                Object nickname;
                try {
                    nickname = UserManager.getInstance(context).getNickname();
                } catch (Throwable error) {
                    nickname = c_2.N(error);
                }
                nicknameValue = (String) (nickname instanceof l6.e.a_2 ? "" : nickname);
                startRestartGroup.O0(nicknameValue);
            }
            startRestartGroup.V(false);
            String kidName = (String) nicknameValue;

            // 练习记录只取一次；读取失败时按空列表处理
            startRestartGroup.f(-492369756);
            // Same caching as the nickname. A failed getAllRecords leaves an empty list, so both
            // counts below are 0.
            Object recordsValue = startRestartGroup.f0();
            if (recordsValue == empty) {
                Object records;
                try {
                    records = new PracticeRecordManager(context).getAllRecords();
                } catch (Throwable error) {
                    records = c_2.N(error);
                }
                m6.s_2 emptyList = m6.s_2.d;
                recordsValue = (List) (records instanceof l6.e.a_2 ? emptyList : records);
                startRestartGroup.O0(recordsValue);
            }
            startRestartGroup.V(false);
            List allRecords = (List) recordsValue;

            SimpleDateFormat df = new SimpleDateFormat("MM-dd", Locale.CHINA);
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
            if (allRecords.isEmpty()) {
                todayCount = 0;
            } else {
                Iterator countIterator = allRecords.iterator();
                todayCount = 0;
                while (countIterator.hasNext()) {
                    if (((PracticeRecordManager.PracticeRecord) countIterator.next()).timestamp >= startOfDay
                            && ++todayCount < 0) {
                        a2.i_2.H0();
                        throw null;
                    }
                }
            }
            // This uses the same kind of lower bound with no upper bound, so every record counted
            // today is also in recentRecords. todayCount therefore never exceeds
            // recentRecords.size().
            ArrayList recentRecords = new ArrayList<>();
            Iterator recentIterator = allRecords.iterator();
            while (recentIterator.hasNext()) {
                Object item = recentIterator.next();
                if (((PracticeRecordManager.PracticeRecord) item).timestamp >= weekStart) {
                    recentRecords.add(item);
                }
            }
            // lastRecord may be null; every use below checks for that.
            PracticeRecordManager.PracticeRecord lastRecord = (PracticeRecordManager.PracticeRecord) m6.q_2.c1(allRecords);
            // Keys are MM-dd text with no year. Inside each day's list, records keep their order
            // from allRecords, and the first record of a day creates that list.
            LinkedHashMap byDay = new LinkedHashMap<>();
            for (Object item : recentRecords) {
                PracticeRecordManager.PracticeRecord record = (PracticeRecordManager.PracticeRecord) item;
                String day = df.format(new Date(record.timestamp));
                Object dayRecords = byDay.get(day);
                if (dayRecords == null) {
                    dayRecords = new ArrayList<>();
                    byDay.put(day, dayRecords);
                }
                ((List) dayRecords).add(item);
            }
            // 日期倒序，最近的一天在前
            TreeMap byDaySorted = a0.n_2.y0(byDay, new Comparator() {
                // The arguments reach G swapped, reversing whatever order G gives. Sorting looks
                // only at the MM-dd text.
                @Override
                public final int compare(Object first, Object second) {
                    return a0.n_2.G((String) second, (String) first);
                }
            });

            // With no records, the summary keeps its initial text and nothing about the latest run
            // is added.
            boolean noRecords = allRecords.isEmpty();
            String todayLine = "\u4eca\u5929\u8fd8\u6ca1\u7ec3";
            if (!noRecords) {
                ArrayList scores = new ArrayList<>();
                // Only rhythm and stability scores above 0 become (score, name) pairs. Pitch never
                // takes part in the main score.
                if (lastRecord != null) {
                    float rhythmScore = lastRecord.rhythmScore;
                    if (rhythmScore > 0.0F) {
                        scores.add(new l6.d_2(Float.valueOf(rhythmScore), "\u8282\u594f"));
                    }
                    float stabilityScore = lastRecord.stabilityScore;
                    if (stabilityScore > 0.0F) {
                        scores.add(new l6.d_2(Float.valueOf(stabilityScore), "\u7a33\u5b9a"));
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
                    double sum = 0.0;
                    for (l6.d_2 score : (ArrayList<l6.d_2>) scores) {
                        sum += (double) ((Number) score.d).floatValue();
                    }
                    finalScore = (int) (sum / scores.size());
                }
                // Weakest-item candidates are the pairs under 70, then pitch when it lies strictly
                // between 0 and 60.
                ArrayList weakest = new ArrayList<>();
                ArrayList belowSeventy = new ArrayList<>();
                for (Object item : scores) {
                    if (((Number) ((l6.d_2) item).d).floatValue() < 70.0F) {
                        belowSeventy.add(item);
                    }
                }
                for (l6.d_2 score : (ArrayList<l6.d_2>) belowSeventy) {
                    weakest.add(score);
                }
                if (lastRecord != null) {
                    float pitchScore = lastRecord.pitchScore;
                    if (pitchScore > 0.0F && pitchScore < 60.0F) {
                        weakest.add(new l6.d_2(Float.valueOf(pitchScore), "\u97f3\u51c6"));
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
                    lowestItem = weakIterator.next();
                    if (weakIterator.hasNext()) {
                        float lowest = ((Number) ((l6.d_2) lowestItem).d).floatValue();
                        do {
                            Object next = weakIterator.next();
                            float nextValue = ((Number) ((l6.d_2) next).d).floatValue();
                            if (Float.compare(lowest, nextValue) > 0) {
                                lowestItem = next;
                                lowest = nextValue;
                            }
                        } while (weakIterator.hasNext());
                    }
                }
                l6.d_2 lowestPair = (l6.d_2) lowestItem;
                String weakestName;
                // No candidate, or a null name, gives an empty name.
                if (lowestPair == null || (weakestName = (String) lowestPair.k) == null) {
                    weakestName = "";
                }
                // Even with records, todayCount 0 keeps the same text as the no-record case.
                if (todayCount == 0) {
                    todayLine = "\u4eca\u5929\u8fd8\u6ca1\u7ec3";
                } else {
                    todayLine = r_2.v("\u4eca\u5929\u7ec3\u4e86 ", todayCount, " \u6b21");
                }
                // The title is appended as stored; Java string concatenation turns a null title
                // into "null".
                if (lastRecord != null) {
                    todayLine = todayLine + "\uff1b\u6700\u8fd1\u4e00\u6b21\u300a" + lastRecord.title
                            + "\u300b\uff1a\u4e3b\u5206 " + finalScore;
                    if (!scores.isEmpty()) {
                        todayLine = todayLine + "\uff08"
                                + m6.q_2.g1(scores, " / ", null, null, u5bb6u957fu67e5u770bu9875Kt$13.INSTANCE, 30)
                                + "\uff09";
                    }
                    // The weakest clause is added only when V0 rejects weakestName.
                    if (!g7.n_2.V0(weakestName)) {
                        todayLine = m1_2.r(todayLine, "\uff0c\u6700\u8be5\u7ec3 ", weakestName);
                    }
                }
            }

            androidx.compose.ui.e.a_2 companion = androidx.compose.ui.e.a_2.c;
            androidx.compose.ui.e screenModifier = a_2.b(d_2.d(companion), startRestartGroup, -483455358);
            b_2$j columnArrangement = b_2.c;
            u1.b_2.a_2 columnAlignment = u1.a_2.a_3.i;
            b0_2 screenPolicy = x0.k_2.a(columnArrangement, columnAlignment, startRestartGroup);
            startRestartGroup.f(-1323940314);
            int screenKeyHash = c_2.U(startRestartGroup);
            e2_2 screenLocals = startRestartGroup.Q();
            b0_2$a nodeFactory = g_2.a_2.b_4;
            q1.a_2 screenContent = s_2.b(screenModifier);
            j1.d_2 applier = startRestartGroup.a;
            if (!(applier instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            startRestartGroup.x();
            if (startRestartGroup.M) {
                startRestartGroup.o(nodeFactory);
            } else {
                startRestartGroup.s();
            }
            g_2$a_2$d setMeasurePolicy = g_2.a_2.f_4;
            c_2.D0(startRestartGroup, screenPolicy, setMeasurePolicy);
            g_2$a_2$f setLocals = g_2.a_2.e_2;
            c_2.D0(startRestartGroup, screenLocals, setLocals);
            g_2$a_2$a setKeyHash = g_2.a_2.i;
            if (startRestartGroup.M || !y6.i_2.a(startRestartGroup.f0(), screenKeyHash)) {
                a0.m_2.G(screenKeyHash, startRestartGroup, screenKeyHash, setKeyHash);
            }
            r_2.A(0, screenContent, new z2_2<>(startRestartGroup), startRestartGroup, 2058660585);

            // 顶栏：返回按钮 + 标题 / 副标题
            androidx.compose.ui.e headerWidth = d_2.e(companion, 1.0F);
            float smallGap = 8;
            float sidePadding = 16;
            androidx.compose.ui.e headerModifier = androidx.compose.foundation.layout.c_2.h(headerWidth, smallGap, 18,
                    sidePadding, 6);
            u1.b_2.b_3 centerVertically = u1.a_2.a_3.g;
            startRestartGroup.f(693286680);
            b_2$i rowStart = b_2.a;
            b0_2 headerPolicy = f1_2.a(rowStart, centerVertically, startRestartGroup);
            startRestartGroup.f(-1323940314);
            int headerKeyHash = c_2.U(startRestartGroup);
            e2_2 headerLocals = startRestartGroup.Q();
            q1.a_2 headerContent = s_2.b(headerModifier);
            if (!(applier instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            startRestartGroup.x();
            if (startRestartGroup.M) {
                startRestartGroup.o(nodeFactory);
            } else {
                startRestartGroup.s();
            }
            c_2.D0(startRestartGroup, headerPolicy, setMeasurePolicy);
            c_2.D0(startRestartGroup, headerLocals, setLocals);
            if (startRestartGroup.M || !y6.i_2.a(startRestartGroup.f0(), headerKeyHash)) {
                a0.m_2.G(headerKeyHash, startRestartGroup, headerKeyHash, setKeyHash);
            }
            r_2.A(0, headerContent, new z2_2<>(startRestartGroup), startRestartGroup, 2058660585);
            i1_2 rowScope = i1_2.a;
            // dirty & 0xe hands onBack's slot bits on with this call.
            x0_2.a(backAction, null, false, null, null,
                    ComposableSingletons$u5bb6u957fu67e5u770bu9875Kt.INSTANCE.getLambda_1$app_release(),
                    startRestartGroup, dirty & 0xe | 0x30000, 30);
            androidx.compose.ui.e titleColumnModifier = rowScope.a(1.0F, true);
            b0_2 titleColumnPolicy = r_2.y(startRestartGroup, -483455358, columnArrangement, columnAlignment,
                    startRestartGroup, -1323940314);
            int titleColumnKeyHash = c_2.U(startRestartGroup);
            e2_2 titleColumnLocals = startRestartGroup.Q();
            q1.a_2 titleColumnContent = s_2.b(titleColumnModifier);
            if (!(applier instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            startRestartGroup.x();
            if (startRestartGroup.M) {
                startRestartGroup.o(nodeFactory);
            } else {
                startRestartGroup.s();
            }
            c_2.D0(startRestartGroup, titleColumnPolicy, setMeasurePolicy);
            c_2.D0(startRestartGroup, titleColumnLocals, setLocals);
            if (startRestartGroup.M || !y6.i_2.a(startRestartGroup.f0(), titleColumnKeyHash)) {
                a0.m_2.G(titleColumnKeyHash, startRestartGroup, titleColumnKeyHash, setKeyHash);
            }
            long titleSize = r_2.p(0, titleColumnContent, new z2_2<>(startRestartGroup), startRestartGroup, 2058660585,
                    20);
            z2.p_2 bold = z2.p_2.n;
            m3_2.b("\u5bb6\u957f\u67e5\u770b", null, ColorKt.getThemeTextPrimary(), titleSize, null, bold, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, startRestartGroup, 199686, 0, 131026);
            // When V0 accepts kidName the subtitle is a fixed line; otherwise the name is placed
            // in front.
            String subtitle = g7.n_2.V0(kidName)
                    ? "\u5b69\u5b50\u7ec3\u5f97\u600e\u4e48\u6837\uff0c\u4e00\u773c\u770b\u6e05"
                    : kidName.concat(" \u00b7 \u7ec3\u5f97\u600e\u4e48\u6837\uff0c\u4e00\u773c\u770b\u6e05");
            long subtitleSize = a0.n_2.T(12.5);
            m3_2.b(subtitle, null, ColorKt.getThemeTextSecondary(), subtitleSize, null, null, null, 0L, null, null, 0L,
                    0, false, 0, 0, null, null, startRestartGroup, 3072, 0, 131058);
            s0.a_2.f(startRestartGroup, false, true, false, false);
            s0.a_2.f(startRestartGroup, false, true, false, false);

            // 主体：各张卡片
            if ((1.0F > 0.0 ? 1 : 0) == 0) {
                throw new IllegalArgumentException("invalid weight 1.0; must be greater than zero".toString());
            }
            LayoutWeightElement bodyWeight = new LayoutWeightElement(1.0F, true);
            companion.c(bodyWeight);
            androidx.compose.ui.e bodyModifier = a_2.c(startRestartGroup,
                    androidx.compose.foundation.layout.c_2.g(d_2.f(bodyWeight), sidePadding, 0.0F, 2), -483455358);
            b0_2 bodyPolicy = x0.k_2.a(columnArrangement, columnAlignment, startRestartGroup);
            startRestartGroup.f(-1323940314);
            int bodyKeyHash = c_2.U(startRestartGroup);
            e2_2 bodyLocals = startRestartGroup.Q();
            q1.a_2 bodyContent = s_2.b(bodyModifier);
            if (!(applier instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            startRestartGroup.x();
            if (startRestartGroup.M) {
                startRestartGroup.o(nodeFactory);
            } else {
                startRestartGroup.s();
            }
            c_2.D0(startRestartGroup, bodyPolicy, setMeasurePolicy);
            c_2.D0(startRestartGroup, bodyLocals, setLocals);
            if (startRestartGroup.M || !y6.i_2.a(startRestartGroup.f0(), bodyKeyHash)) {
                a0.m_2.G(bodyKeyHash, startRestartGroup, bodyKeyHash, setKeyHash);
            }
            r_2.A(0, bodyContent, new z2_2<>(startRestartGroup), startRestartGroup, 2058660585);
            c_2.i(d_2.g(companion, smallGap), startRestartGroup, 6);

            final class SummaryContent extends y6.j_2 implements q_2 {
                final String $今日句;

                public SummaryContent(String line) {
                    super(3);
                    $今日句 = line;
                }

                @Override
                public Object invoke(Object scope, Object composer, Object changed) {
                    invoke((m_2) scope, (j1.i_2) composer, ((Number) changed).intValue());
                    return k_2.a;
                }

                public final void invoke(m_2 $this$卡, j1.i_2 composer, int changed) {
                    if ((changed & 0x51) == 16 && composer.y()) {
                        composer.e();
                    } else {
                        e0_2$b traceMarker = e0_2.a_5;
                        long labelSize = a0.n_2.U(13);
                        m3_2.b("\u4eca\u5929 \u00b7 \u4e00\u6761\u6c47\u603b", null, ColorKt.getPrimary(), labelSize,
                                null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3462, 0,
                                131058);
                        int modifierMarker = androidx.compose.ui.e.a_5;
                        c_2.i(d_2.g(androidx.compose.ui.e.a_2.c, 6), composer, 6);
                        long lineSize = a0.n_2.T(13.5);
                        long themeTextPrimary = ColorKt.getThemeTextPrimary();
                        long lineHeight = a0.n_2.U(20);
                        m3_2.b($今日句, null, themeTextPrimary, lineSize, null, null, null, 0L, null, null, lineHeight,
                                0, false, 0, 0, null, null, composer, 3072, 6, 130034);
                    }
                }
            }
            // Cards run summary, today, latest, last seven days. The gap before the first card is
            // 8, then 10, then 12 between the rest.
            card(q1.b_2.b(startRestartGroup, -1598045528, new SummaryContent(todayLine)), startRestartGroup, 6);
            float smallSpacing = 10;
            c_2.i(d_2.g(companion, smallSpacing), startRestartGroup, 6);

            final class TodayContent extends y6.j_2 implements q_2 {
                final int $今日;
                final List<PracticeRecordManager.PracticeRecord> $近七;

                public TodayContent(int todayCount, List<? extends PracticeRecordManager.PracticeRecord> recent) {
                    super(3);
                    $今日 = todayCount;
                    $近七 = (List<PracticeRecordManager.PracticeRecord>) recent;
                }

                @Override
                public Object invoke(Object scope, Object composer, Object changed) {
                    invoke((m_2) scope, (j1.i_2) composer, ((Number) changed).intValue());
                    return k_2.a;
                }

                public final void invoke(m_2 $this$卡, j1.i_2 composer, int changed) {
                    if ((changed & 0x51) == 16 && composer.y()) {
                        composer.e();
                    } else {
                        e0_2$b traceMarker = e0_2.a_5;
                        long labelSize = a0.n_2.U(13);
                        m3_2.b("\u4eca\u5929\u7ec3\u4e86\u6ca1\u6709", null, ColorKt.getThemeTextSecondary(),
                                labelSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                                3078, 0, 131058);
                        androidx.compose.ui.e.a_2 companion = androidx.compose.ui.e.a_2.c;
                        c_2.i(d_2.g(companion, 6), composer, 6);
                        int count = $今日;
                        String countText = count > 0 ? r_2.v("\u7ec3\u4e86 ", count, " \u6b21")
                                : "\u4eca\u5929\u8fd8\u6ca1\u7ec3";
                        long countSize = a0.n_2.U(22);
                        z2.p_2 semiBold = z2.p_2.k;
                        z2.p_2 bold = z2.p_2.n;
                        // The count uses getSuccess when today's count is above 0 and getWarning
                        // otherwise.
                        m3_2.b(countText, null, $今日 > 0 ? ColorKt.getSuccess() : ColorKt.getWarning(), countSize,
                                null, bold, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 199680, 0,
                                131026);
                        c_2.i(d_2.g(companion, 4), composer, 6);
                        // The suffix with today's count appears only when the week list is not
                        // empty. Today's records are a subset of that list, so an empty week
                        // always means today is 0.
                        String weekText = r_2.w("\u8fd1 7 \u5929\u7ec3\u4e86 ", $近七.size(), " \u6b21",
                                !$近七.isEmpty() ? r_2.v("\uff08\u542b\u4eca\u5929 ", $今日, " \u6b21\uff09") : "");
                        long weekSize = a0.n_2.U(12);
                        m3_2.b(weekText, null, ColorKt.getThemeTextHint(), weekSize, null, null, null, 0L, null, null,
                                0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131058);
                    }
                }
            }
            card(q1.b_2.b(startRestartGroup, -827839151, new TodayContent(todayCount, recentRecords)),
                    startRestartGroup, 6);
            float sectionGap = 12;
            c_2.i(d_2.g(companion, sectionGap), startRestartGroup, 6);

            final class LatestContent extends y6.j_2 implements q_2 {
                final PracticeRecordManager.PracticeRecord $最近;
                final SimpleDateFormat $日;

                public LatestContent(PracticeRecordManager.PracticeRecord latest, SimpleDateFormat dayFormat) {
                    super(3);
                    $最近 = latest;
                    $日 = dayFormat;
                }

                @Override
                public Object invoke(Object scope, Object composer, Object changed) {
                    invoke((m_2) scope, (j1.i_2) composer, ((Number) changed).intValue());
                    return k_2.a;
                }

                public final void invoke(m_2 $this$卡, j1.i_2 composer, int changed) {
                    if ((changed & 0x51) == 16 && composer.y()) {
                        composer.e();
                    } else {
                        e0_2$b traceMarker = e0_2.a_5;
                        long labelSize = a0.n_2.U(13);
                        m3_2.b("\u6700\u8fd1\u4e00\u6b21", null, ColorKt.getThemeTextSecondary(), labelSize, null,
                                null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3078, 0,
                                131058);
                        androidx.compose.ui.e.a_2 companion = androidx.compose.ui.e.a_2.c;
                        float gap = 6;
                        c_2.i(d_2.g(companion, gap), composer, 6);
                        long textColor;
                        long textSize;
                        String text;
                        int textFlags;
                        // With no latest record, only a single hint line is shown. Otherwise the
                        // title, two rows of scores and the date come first, and the shared text
                        // call at the end shows the date with flags set per branch.
                        if ($最近 == null) {
                            composer.f(576144503);
                            textSize = a0.n_2.U(13);
                            textColor = ColorKt.getThemeTextHint();
                            text = "\u8fd8\u6ca1\u6709\u7ec3\u4e60\u8bb0\u5f55 \u2014\u2014 \u7ec3\u5b8c\u4e00\u6b21\u5c31\u4f1a\u51fa\u73b0\u5728\u8fd9\u91cc";
                            textFlags = 3078;
                        } else {
                            composer.f(576144620);
                            String title = $最近.title;
                            long titleSize = a0.n_2.U(15);
                            long themeTextPrimary = ColorKt.getThemeTextPrimary();
                            z2.p_2 medium = z2.p_2.m;
                            m3_2.b(title, null, themeTextPrimary, titleSize, null, medium, null, 0L, null, null, 0L,
                                    0, false, 0, 0, null, null, composer, 199680, 0, 131026);
                            c_2.i(d_2.g(companion, gap), composer, 6);

                            // 第一行：音准、节奏、认谱
                            PracticeRecordManager.PracticeRecord firstRowRecord = $最近;
                            composer.f(693286680);
                            b_2$i rowStart = b_2.a;
                            u1.b_2.b_3 rowTop = u1.a_2.a_3.f;
                            b0_2 firstRowPolicy = f1_2.a(rowStart, rowTop, composer);
                            composer.f(-1323940314);
                            int firstRowKeyHash = c_2.U(composer);
                            e2_2 firstRowLocals = composer.r();
                            b0_2$a nodeFactory = g_2.a_2.b_4;
                            q1.a_2 firstRowContent = s_2.b(companion);
                            if (!(composer.E() instanceof j1.d_2)) {
                                c_2.a0();
                                throw null;
                            }
                            composer.x();
                            if (composer.q()) {
                                composer.o(nodeFactory);
                            } else {
                                composer.s();
                            }
                            g_2$a_2$d setMeasurePolicy = g_2.a_2.f_4;
                            c_2.D0(composer, firstRowPolicy, setMeasurePolicy);
                            g_2$a_2$f setLocals = g_2.a_2.e_2;
                            c_2.D0(composer, firstRowLocals, setLocals);
                            g_2$a_2$a setKeyHash = g_2.a_2.i;
                            if (composer.q() || !y6.i_2.a(composer.g(), firstRowKeyHash)) {
                                m1_2.x(firstRowKeyHash, composer, firstRowKeyHash, setKeyHash);
                            }
                            a0.m_2.H(0, firstRowContent, new z2_2<>(composer), composer, 2058660585);
                            // scoreLine hides any score not above 0, so a row can hold fewer than
                            // three items.
                            u5bb6u957fu67e5u770bu9875Kt.scoreLine("\ud83c\udfaf \u97f3\u51c6",
                                    firstRowRecord.pitchScore, composer, 6);
                            u5bb6u957fu67e5u770bu9875Kt.scoreLine("\ud83e\udd41 \u8282\u594f",
                                    firstRowRecord.rhythmScore, composer, 6);
                            u5bb6u957fu67e5u770bu9875Kt.scoreLine("\ud83c\udfbc \u8ba4\u8c31",
                                    firstRowRecord.noteAccuracyScore, composer, 6);
                            composer.B();
                            composer.C();
                            composer.B();
                            composer.B();

                            // 第二行：速度、总分
                            PracticeRecordManager.PracticeRecord secondRowRecord = $最近;
                            composer.f(693286680);
                            b0_2 secondRowPolicy = f1_2.a(rowStart, rowTop, composer);
                            composer.f(-1323940314);
                            int secondRowKeyHash = c_2.U(composer);
                            e2_2 secondRowLocals = composer.r();
                            q1.a_2 secondRowContent = s_2.b(companion);
                            if (!(composer.E() instanceof j1.d_2)) {
                                c_2.a0();
                                throw null;
                            }
                            composer.x();
                            if (composer.q()) {
                                composer.o(nodeFactory);
                            } else {
                                composer.s();
                            }
                            c_2.D0(composer, secondRowPolicy, setMeasurePolicy);
                            c_2.D0(composer, secondRowLocals, setLocals);
                            if (composer.q() || !y6.i_2.a(composer.g(), secondRowKeyHash)) {
                                m1_2.x(secondRowKeyHash, composer, secondRowKeyHash, setKeyHash);
                            }
                            a0.m_2.H(0, secondRowContent, new z2_2<>(composer), composer, 2058660585);
                            u5bb6u957fu67e5u770bu9875Kt.scoreLine("\u23f1 \u901f\u5ea6", secondRowRecord.stabilityScore,
                                    composer, 6);
                            composer.f(576145096);
                            float totalScore = secondRowRecord.totalScore;
                            // totalScore is filtered here as well as inside scoreLine.
                            if (totalScore > 0.0F) {
                                u5bb6u957fu67e5u770bu9875Kt.scoreLine("\u603b\u5206", totalScore, composer, 6);
                            }
                            composer.B();
                            composer.B();
                            composer.C();
                            composer.B();
                            composer.B();
                            c_2.i(d_2.g(companion, 4), composer, 6);
                            // The date shows only month and day; the year and time of the run are
                            // left out.
                            text = $日.format(new Date($最近.timestamp));
                            textSize = a0.n_2.U(11);
                            textColor = ColorKt.getThemeTextHint();
                            textFlags = 3072;
                        }
                        m3_2.b(text, null, textColor, textSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                                null, null, composer, textFlags, 0, 131058);
                        composer.B();
                    }
                }
            }
            card(q1.b_2.b(startRestartGroup, 321993136, new LatestContent(lastRecord, df)), startRestartGroup, 6);
            c_2.i(d_2.g(companion, sectionGap), startRestartGroup, 6);

            final class WeekContent extends y6.j_2 implements q_2 {
                final SortedMap<String, List<PracticeRecordManager.PracticeRecord>> $按天;

                public WeekContent(SortedMap<String, List<PracticeRecordManager.PracticeRecord>> byDay) {
                    super(3);
                    $按天 = byDay;
                }

                @Override
                public Object invoke(Object scope, Object composer, Object changed) {
                    invoke((m_2) scope, (j1.i_2) composer, ((Number) changed).intValue());
                    return k_2.a;
                }

                public final void invoke(m_2 $this$卡, j1.i_2 composer, int changed) {
                    if ((changed & 0x51) == 16 && composer.y()) {
                        composer.e();
                    } else {
                        e0_2$b traceMarker = e0_2.a_5;
                        long labelSize = a0.n_2.U(13);
                        m3_2.b("\u8fd1 7 \u5929", null, ColorKt.getThemeTextSecondary(), labelSize, null, null, null,
                                0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3078, 0, 131058);
                        androidx.compose.ui.e.a_2 companion = androidx.compose.ui.e.a_2.c;
                        c_2.i(d_2.g(companion, 6), composer, 6);
                        // This branch is taken when no record falls in the last seven days.
                        if ($按天.isEmpty()) {
                            composer.f(576145586);
                            long emptySize = a0.n_2.T(12.5);
                            m3_2.b("\u8fd9 7 \u5929\u8fd8\u6ca1\u6709\u7ec3\u4e60\u8bb0\u5f55", null,
                                    ColorKt.getThemeTextHint(), emptySize, null, null, null, 0L, null, null, 0L, 0,
                                    false, 0, 0, null, null, composer, 3078, 0, 131058);
                        } else {
                            composer.f(576145695);
                            // 每天一行：日期、次数、节奏均分
                            for (Map.Entry<String, List<PracticeRecordManager.PracticeRecord>> entry : $按天.entrySet()) {
                                String day = entry.getKey();
                                List dayRecords = entry.getValue();
                                androidx.compose.ui.e rowModifier = androidx.compose.foundation.layout.c_2.g(
                                        d_2.e(companion, 1.0F), 0.0F, 3, 1);
                                u1.b_2.b_3 centerVertically = u1.a_2.a_3.g;
                                composer.f(693286680);
                                b0_2 rowPolicy = f1_2.a(b_2.a, centerVertically, composer);
                                composer.f(-1323940314);
                                int rowKeyHash = c_2.U(composer);
                                e2_2 rowLocals = composer.r();
                                b0_2$a nodeFactory = g_2.a_2.b_4;
                                q1.a_2 rowContent = s_2.b(rowModifier);
                                if (!(composer.E() instanceof j1.d_2)) {
                                    c_2.a0();
                                    throw null;
                                }
                                composer.x();
                                if (composer.q()) {
                                    composer.o(nodeFactory);
                                } else {
                                    composer.s();
                                }
                                c_2.D0(composer, rowPolicy, g_2.a_2.f_4);
                                c_2.D0(composer, rowLocals, g_2.a_2.e_2);
                                g_2$a_2$a setKeyHash = g_2.a_2.i;
                                if (composer.q() || !y6.i_2.a(composer.g(), rowKeyHash)) {
                                    m1_2.x(rowKeyHash, composer, rowKeyHash, setKeyHash);
                                }
                                a0.m_2.H(0, rowContent, new z2_2<>(composer), composer, 2058660585);
                                long daySize = a0.n_2.T(12.5);
                                long themeTextSecondary = ColorKt.getThemeTextSecondary();
                                // A fixed width of 64 keeps the count column aligned across days.
                                androidx.compose.ui.e dayWidth = d_2.n(companion, 64);
                                m3_2.b(day, dayWidth, themeTextSecondary, daySize, null, null, null, 0L, null, null,
                                        0L, 0, false, 0, 0, null, null, composer, 3120, 0, 131056);
                                String countText = dayRecords.size() + " \u6b21";
                                long countSize = a0.n_2.T(12.5);
                                m3_2.b(countText, null, ColorKt.getThemeTextPrimary(), countSize, null, null, null,
                                        0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131058);
                                double sum = 0.0;
                                if ((1.0F > 0.0 ? 1 : 0) == 0) {
                                    String message = r_2.t("invalid weight ", 1.0F, "; must be greater than zero");
                                    throw new IllegalArgumentException(message.toString());
                                }
                                c_2.i(new LayoutWeightElement(1.0F, true), composer, 0);
                                // The average uses only rhythm scores above 0: 0, 80 and 90 give
                                // (80 + 90) / 2 = 85. A day with no positive score shows its count
                                // but no average.
                                ArrayList rhythmScores = new ArrayList<>(m6.m_2.R0(dayRecords));
                                Iterator recordIterator = dayRecords.iterator();
                                while (recordIterator.hasNext()) {
                                    rhythmScores.add(Float.valueOf(
                                            ((PracticeRecordManager.PracticeRecord) recordIterator.next()).rhythmScore));
                                }
                                ArrayList positiveScores = new ArrayList<>();
                                for (Object score : rhythmScores) {
                                    if (((Number) score).floatValue() > 0.0F) {
                                        positiveScores.add(score);
                                    }
                                }
                                composer.f(576146334);
                                if (!positiveScores.isEmpty()) {
                                    int count = 0;
                                    for (Number number : (ArrayList<Number>) positiveScores) {
                                        sum += (double) number.floatValue();
                                        if (++count < 0) {
                                            a2.i_2.H0();
                                            throw null;
                                        }
                                    }
                                    // The average is cast to int, so 84.5 shows as 84.
                                    String averageText = r_2.u("\u8282\u594f\u5747\u5206 ",
                                            (int) (count == 0 ? Double.NaN : sum / count));
                                    long averageSize = a0.n_2.T(11.5);
                                    m3_2.b(averageText, null, ColorKt.getThemeTextHint(), averageSize, null, null,
                                            null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0,
                                            131058);
                                }
                                composer.B();
                                composer.B();
                                composer.C();
                                composer.B();
                                composer.B();
                            }
                        }
                        composer.B();
                        e0_2$b traceEnd = e0_2.a_5;
                    }
                }
            }
            card(q1.b_2.b(startRestartGroup, 1471825423, new WeekContent(byDaySorted)), startRestartGroup, 6);
            c_2.i(d_2.g(companion, sectionGap), startRestartGroup, 6);

            // 底部两个入口：练习计划、老师作业
            androidx.compose.ui.e buttonRowModifier = d_2.e(companion, 1.0F);
            startRestartGroup.f(693286680);
            b0_2 buttonRowPolicy = f1_2.a(rowStart, u1.a_2.a_3.f, startRestartGroup);
            startRestartGroup.f(-1323940314);
            int buttonRowKeyHash = c_2.U(startRestartGroup);
            e2_2 buttonRowLocals = startRestartGroup.Q();
            q1.a_2 buttonRowContent = s_2.b(buttonRowModifier);
            if (!(applier instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            startRestartGroup.x();
            if (startRestartGroup.M) {
                startRestartGroup.o(nodeFactory);
            } else {
                startRestartGroup.s();
            }
            c_2.D0(startRestartGroup, buttonRowPolicy, setMeasurePolicy);
            c_2.D0(startRestartGroup, buttonRowLocals, setLocals);
            if (startRestartGroup.M || !y6.i_2.a(startRestartGroup.f0(), buttonRowKeyHash)) {
                a0.m_2.G(buttonRowKeyHash, startRestartGroup, buttonRowKeyHash, setKeyHash);
            }
            r_2.A(0, buttonRowContent, new z2_2<>(startRestartGroup), startRestartGroup, 2058660585);
            // Both entries use weight 1.0, so they split the row evenly on either side of the
            // smallSpacing gap.
            androidx.compose.ui.e plansModifier = m1_2.m(c_2.F(rowScope.a(1.0F, true), f_2.a(sidePadding)),
                    startRestartGroup, 1157296644);
            // The click object is rebuilt only when F reports a new plansAction or nothing was
            // stored yet; otherwise the stored instance is reused.
            boolean plansChanged = startRestartGroup.F(plansAction);
            Object plansClick = startRestartGroup.f0();
            if (plansChanged || plansClick == empty) {
                final class PlansClick extends y6.j_2 implements x6.a_2 {
                    final x6.a_2<k_2> $onPlans;

                    public PlansClick(x6.a_2<k_2> onPlans) {
                        super(0);
                        $onPlans = onPlans;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return k_2.a;
                    }

                    public final void invoke_2() {
                        $onPlans.invoke();
                    }
                }
                plansClick = new PlansClick(plansAction);
                startRestartGroup.O0(plansClick);
            }
            startRestartGroup.V(false);
            androidx.compose.ui.e plansClickable = androidx.compose.foundation.e.c(plansModifier, false,
                    (x6.a_2) plansClick, 7);
            float buttonPadding = 13;
            androidx.compose.ui.e plansButton = androidx.compose.foundation.layout.c_2.g(plansClickable, 0.0F,
                    buttonPadding, 1);
            u1.b_2 center = u1.a_2.a_3.d;
            b0_2 plansPolicy = a0.m_2.F(startRestartGroup, 733328855, center, false, startRestartGroup, -1323940314);
            int plansKeyHash = c_2.U(startRestartGroup);
            e2_2 plansLocals = startRestartGroup.Q();
            q1.a_2 plansContent = s_2.b(plansButton);
            if (!(applier instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            startRestartGroup.x();
            if (startRestartGroup.M) {
                startRestartGroup.o(nodeFactory);
            } else {
                startRestartGroup.s();
            }
            c_2.D0(startRestartGroup, plansPolicy, setMeasurePolicy);
            c_2.D0(startRestartGroup, plansLocals, setLocals);
            if (startRestartGroup.M || !y6.i_2.a(startRestartGroup.f0(), plansKeyHash)) {
                a0.m_2.G(plansKeyHash, startRestartGroup, plansKeyHash, setKeyHash);
            }
            long plansTextSize = r_2.p(0, plansContent, new z2_2<>(startRestartGroup), startRestartGroup, 2058660585,
                    13);
            m3_2.b("\u7ec3\u4e60\u8ba1\u5212 \u203a", null, ColorKt.getPrimaryLight(), plansTextSize, null, null, null,
                    0L, null, null, 0L, 0, false, 0, 0, null, null, startRestartGroup, 3462, 0, 131058);
            s0.a_2.f(startRestartGroup, false, true, false, false);
            c_2.i(d_2.n(companion, smallSpacing), startRestartGroup, 6);
            androidx.compose.ui.e homeworkModifier = m1_2.m(c_2.F(rowScope.a(1.0F, true), f_2.a(sidePadding)),
                    startRestartGroup, 1157296644);
            // Same caching as for the plans click, keyed on homeworkAction.
            boolean homeworkChanged = startRestartGroup.F(homeworkAction);
            Object homeworkClick = startRestartGroup.f0();
            if (homeworkChanged || homeworkClick == empty) {
                final class HomeworkClick extends y6.j_2 implements x6.a_2 {
                    final x6.a_2<k_2> $onHomework;

                    public HomeworkClick(x6.a_2<k_2> onHomework) {
                        super(0);
                        $onHomework = onHomework;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return k_2.a;
                    }

                    public final void invoke_2() {
                        $onHomework.invoke();
                    }
                }
                homeworkClick = new HomeworkClick(homeworkAction);
                startRestartGroup.O0(homeworkClick);
            }
            startRestartGroup.V(false);
            androidx.compose.ui.e homeworkButton = androidx.compose.foundation.layout.c_2.g(
                    androidx.compose.foundation.e.c(homeworkModifier, false, (x6.a_2) homeworkClick, 7), 0.0F,
                    buttonPadding, 1);
            startRestartGroup.f(733328855);
            b0_2 homeworkPolicy = x0.e.c(center, false, startRestartGroup);
            startRestartGroup.f(-1323940314);
            int homeworkKeyHash = c_2.U(startRestartGroup);
            e2_2 homeworkLocals = startRestartGroup.Q();
            q1.a_2 homeworkContent = s_2.b(homeworkButton);
            if (!(applier instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            startRestartGroup.x();
            if (startRestartGroup.M) {
                startRestartGroup.o(nodeFactory);
            } else {
                startRestartGroup.s();
            }
            c_2.D0(startRestartGroup, homeworkPolicy, setMeasurePolicy);
            c_2.D0(startRestartGroup, homeworkLocals, setLocals);
            if (startRestartGroup.M || !y6.i_2.a(startRestartGroup.f0(), homeworkKeyHash)) {
                a0.m_2.G(homeworkKeyHash, startRestartGroup, homeworkKeyHash, setKeyHash);
            }
            long homeworkTextSize = r_2.p(0, homeworkContent, new z2_2<>(startRestartGroup), startRestartGroup,
                    2058660585, 13);
            m3_2.b("\u8001\u5e08\u4f5c\u4e1a \u203a", null, ColorKt.getPrimaryLight(), homeworkTextSize, null, null,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null, startRestartGroup, 3462, 0, 131058);
            s0.a_2.f(startRestartGroup, false, true, false, false);
            s0.a_2.f(startRestartGroup, false, true, false, false);
            long noteSize = m1_2.i(companion, 14, startRestartGroup, 6, 11);
            m3_2.b("\u8bf4\u660e\uff1a\u8fd9\u91cc\u662f\u300c\u7528\u5b69\u5b50\u8d26\u53f7\u767b\u5f55\u300d\u65f6\u7684\u67e5\u770b\u3002\u5bb6\u957f\u60f3\u7528\u81ea\u5df1\u624b\u673a\u770b\uff1a\u8ba9\u8001\u5e08\u5728\u6559\u5e08\u7aef\u53d1\u300c\u5bb6\u957f\u7801\u300d\uff0c\u5bb6\u957f\u6ce8\u518c\u65f6\u9009\u300c\u6211\u662f\u5bb6\u957f\u300d\uff0c\u8f93\u5165 6 \u4f4d\u7801\u7ed1\u5b9a\u5373\u53ef\u3002",
                    null, ColorKt.getThemeTextHint(), noteSize, null, null, null, 0L, null, null, a0.n_2.U(17), 0,
                    false, 0, 0, null, null, startRestartGroup, 3078, 6, 130034);
            c_2.i(d_2.g(companion, 24), startRestartGroup, 6);
            startRestartGroup.V(false);
            startRestartGroup.V(true);
            startRestartGroup.V(false);
            startRestartGroup.V(false);
            startRestartGroup.V(false);
            startRestartGroup.V(true);
            startRestartGroup.V(false);
            startRestartGroup.V(false);
            e0_2$b traceEnd = e0_2.a_5;
        }
        l2_2 scope = startRestartGroup.Y();
        if (scope != null) {
            final class ScreenRestart extends y6.j_2 implements p_2 {
                final x6.a_2<k_2> $onBack;
                final x6.a_2<k_2> $onPlans;
                final x6.a_2<k_2> $onHomework;
                final int $$changed;
                final int $$default;

                public ScreenRestart(x6.a_2<k_2> onBack, x6.a_2<k_2> onPlans, x6.a_2<k_2> onHomework, int changed,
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
                    invoke((j1.i_2) composer, ((Number) changed).intValue());
                    return k_2.a;
                }

                public final void invoke(j1.i_2 composer, int changed) {
                    u5bb6u957fu67e5u770bu9875Kt.家长查看Screen($onBack, $onPlans, $onHomework, composer,
                            c_2.P0($$changed | 1), $$default);
                }
            }
            // Restart reuses the resolved actions with the caller's original changed and
            // defaultFlags; bit 0 is added to changed on the re-run.
            scope.d = new ScreenRestart(backAction, plansAction, homeworkAction, changed, defaultFlags);
        }
    }

    /** 一项分数；分数不大于 0 时不显示。 */
    private static final void scoreLine(String label, float score, j1.i_2 composer, int changed) {
        // Draws "label score" only when score is above 0; zero and negative scores draw nothing.
        j1.j_2 startRestartGroup = composer.v(-2085409555);
        int dirty;
        if ((changed & 0xe) == 0) {
            dirty = (startRestartGroup.F(label) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // Label's slot comes from F (4 or 2) and score's slot from h (32 or 16). The body is
        // skipped only when both hold their 2 pattern (2 and 16) and y() is true.
        if ((((changed & 0x70) == 0 ? dirty | (startRestartGroup.h(score) ? 32 : 16) : dirty) & 0x5b) == 18
                && startRestartGroup.y()) {
            startRestartGroup.e();
        } else {
            e0_2$b traceMarker = e0_2.a_5;
            // This returns before drawing and registers its own restart first, so the early exit
            // still leaves one. NaN is not <= 0, so it falls through, and the (int) cast turns it
            // into 0.
            if (score <= 0.0F) {
                l2_2 scope = startRestartGroup.Y();
                if (scope != null) {
                    final class ScoreLineSkipRestart extends y6.j_2 implements p_2 {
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
                            invoke((j1.i_2) composer, ((Number) changed).intValue());
                            return k_2.a;
                        }

                        public final void invoke(j1.i_2 composer, int changed) {
                            u5bb6u957fu67e5u770bu9875Kt.scoreLine($标签, $分, composer, c_2.P0($$changed | 1));
                        }
                    }
                    scope.d = new ScoreLineSkipRestart(label, score, changed);
                }
                return;
            }
            // The (int) cast truncates, so 79.9 shows as 79. The three trailing spaces separate
            // items in the same row.
            String text = label + " " + (int) score + "   ";
            long textSize = a0.n_2.U(12);
            m3_2.b(text, null, ColorKt.getThemeTextPrimary(), textSize, null, null, null, 0L, null, null, 0L, 0, false,
                    0, 0, null, null, startRestartGroup, 3072, 0, 131058);
        }
        l2_2 scope = startRestartGroup.Y();
        if (scope != null) {
            final class ScoreLineRestart extends y6.j_2 implements p_2 {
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
                    invoke((j1.i_2) composer, ((Number) changed).intValue());
                    return k_2.a;
                }

                public final void invoke(j1.i_2 composer, int changed) {
                    u5bb6u957fu67e5u770bu9875Kt.scoreLine($标签, $分, composer, c_2.P0($$changed | 1));
                }
            }
            scope.d = new ScoreLineRestart(label, score, changed);
        }
    }
}
