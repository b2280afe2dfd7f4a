package com.alsanex.ui.screens;

import app.render.a_2;
import app.render.m1_2;
import app.render.m_2;
import app.render.r_2;

import android.content.Context;

import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.d_2;
import androidx.compose.material3.m3_2;
import androidx.compose.material3.y0_2;
import androidx.compose.ui.platform.r0_2;

import c1.f_2;

import com.alsanex.ui.theme.ColorKt;

import g2.c_2;

import j1.e0_2;
import j1.e2_2;
import j1.l2_2;
import j1.t1_2;
import j1.z2_2;

import java.util.Calendar;

import l2.b0_2;
import l2.s_2;

import l6.k_2;

import n2.g_2;

import x0.b_2;
import x0.f1_2;
import x0.i1_2;
import x0.n_2;

import z2.p_2;

public final class HomeScreenKt {
    /**
     * Home screen. defaults holds one bit per argument, in declaration order and counting from
     * zero. Bit 0x1 is hardwareConnected, 0x200 (bit 9) is myPlanCount and 0x8000000 (bit 27) is
     * 待评价数. The changed words hold three bits per argument, ten arguments per word, above a low
     * flag bit. changed covers arguments 0 to 9, changed1 covers 10 to 19 and changed2 covers 20
     * to 29. A caller that knows nothing about an argument passes zeros in its slot, and the code
     * below fills that slot in.
     */
    public static final void HomeScreen(boolean hardwareConnected, int hardwareBattery, String lastPracticePiece, int lastPracticeStage, int lastPracticeScore, boolean hasLastPractice, int progressCount, int progressAvgScore, int progressDays, int myPlanCount, int homeworkCount, x6.a_2<k_2> onFiveStages, x6.a_2<k_2> onIndependentPractice, x6.a_2<k_2> onMyProgress, x6.a_2<k_2> onMyScoreLibrary, x6.a_2<k_2> onViewReport, x6.a_2<k_2> onSettings, x6.a_2<k_2> onMyPlans, x6.a_2<k_2> onMyHomework, int weaknessCount, x6.a_2<k_2> onWeakness, x6.a_2<k_2> onMusicBasics, x6.a_2<k_2> onTuner, boolean isTeacher, x6.a_2<k_2> onTeacherWorkbench, String 身份, x6.l_2<? super String, k_2> onSwitchIdentity, int 待评价数, x6.a_2<k_2> on待评价, j1.i_2 composer, int changed, int changed1, int changed2, int defaults) {
        j1.j_2 composerV = composer.v(2002321116);
        // Each bit of defaults marks an argument that takes its default value.
        int defaultConnected = defaults & 1;
        int dirty;
        if (defaultConnected != 0) {
            dirty = changed | 6;
        } else if ((changed & 0xe) == 0) {
            dirty = (composerV.c(hardwareConnected) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        int defaultBattery = defaults & 2;
        if (defaultBattery != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x70) == 0) {
            dirty |= composerV.j(hardwareBattery) ? 32 : 16;
        }
        int defaultPiece = defaults & 4;
        if (defaultPiece != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x380) == 0) {
            dirty |= composerV.F(lastPracticePiece) ? 256 : 128;
        }
        int defaultStage = defaults & 8;
        if (defaultStage != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0x1c00) == 0) {
            dirty |= composerV.j(lastPracticeStage) ? 2048 : 1024;
        }
        int defaultScore = defaults & 0x10;
        if (defaultScore != 0) {
            dirty |= 0x6000;
        } else if ((0xe000 & changed) == 0) {
            dirty |= composerV.j(lastPracticeScore) ? 16384 : 8192;
        }
        int defaultHasLast = defaults & 0x20;
        if (defaultHasLast != 0) {
            dirty |= 0x30000;
        } else if ((changed & 0x70000) == 0) {
            dirty |= composerV.c(hasLastPractice) ? 131072 : 65536;
        }
        int defaultPlanCount = defaults & 0x200;
        if (defaultPlanCount != 0) {
            dirty |= 0x30000000;
        } else if ((changed & 0x70000000) == 0) {
            // Worked example for a high slot: myPlanCount is index 9, so the shift is 27. The mask
            // is 0xe << 27 = 0x70000000, 536870912 is 4 << 27, 268435456 is 2 << 27 and the
            // default 0x30000000 is 6 << 27.
            dirty |= composerV.j(myPlanCount) ? 536870912 : 268435456;
        }
        int defaultHomeworkCount = defaults & 0x400;
        int dirty1;
        if (defaultHomeworkCount != 0) {
            dirty1 = changed1 | 6;
        } else if ((changed1 & 0xe) == 0) {
            dirty1 = changed1 | (composerV.j(homeworkCount) ? 4 : 2);
        } else {
            dirty1 = changed1;
        }
        int defaultOnMyScoreLibrary = defaults & 0x4000;
        if (defaultOnMyScoreLibrary != 0) {
            dirty1 |= 0x6000;
        } else if ((changed1 & 0xe000) == 0) {
            dirty1 |= composerV.m(onMyScoreLibrary) ? 16384 : 8192;
        }
        int defaultOnViewReport = defaults & 0x8000;
        if (defaultOnViewReport != 0) {
            dirty1 |= 0x30000;
        } else if ((changed1 & 0x70000) == 0) {
            dirty1 |= composerV.m(onViewReport) ? 131072 : 65536;
        }
        int defaultOnSettings = defaults & 0x10000;
        if (defaultOnSettings != 0) {
            dirty1 |= 0x180000;
        } else if ((changed1 & 0x380000) == 0) {
            dirty1 |= composerV.m(onSettings) ? 1048576 : 524288;
        }
        int defaultOnMyPlans = defaults & 0x20000;
        if (defaultOnMyPlans != 0) {
            dirty1 |= 0xc00000;
        } else if ((changed1 & 0x1c00000) == 0) {
            dirty1 |= composerV.m(onMyPlans) ? 8388608 : 4194304;
        }
        int defaultOnMyHomework = defaults & 0x40000;
        if (defaultOnMyHomework != 0) {
            dirty1 |= 0x6000000;
        } else if ((changed1 & 0xe000000) == 0) {
            dirty1 |= composerV.m(onMyHomework) ? 67108864 : 33554432;
        }
        int defaultOnMusicBasics = defaults & 0x200000;
        // dirty2 slots count from argument 20. onMusicBasics is index 21, so it sits in slot 1
        // with mask 0x70; 待评价数 is index 27, in slot 7 with mask 0x1c00000.
        int dirty2;
        if (defaultOnMusicBasics != 0) {
            dirty2 = changed2 | 0x30;
        } else if ((changed2 & 0x70) == 0) {
            dirty2 = changed2 | (composerV.m(onMusicBasics) ? 32 : 16);
        } else {
            dirty2 = changed2;
        }
        int defaultOnTuner = defaults & 0x400000;
        if (defaultOnTuner != 0) {
            dirty2 |= 0x180;
        } else if ((changed2 & 0x380) == 0) {
            dirty2 |= composerV.m(onTuner) ? 256 : 128;
        }
        int defaultIsTeacher = defaults & 0x800000;
        if (defaultIsTeacher != 0) {
            dirty2 |= 0xc00;
        } else if ((changed2 & 0x1c00) == 0) {
            dirty2 |= composerV.c(isTeacher) ? 2048 : 1024;
        }
        int defaultOnTeacherWorkbench = defaults & 0x1000000;
        if (defaultOnTeacherWorkbench != 0) {
            dirty2 |= 0x6000;
        } else if ((changed2 & 0xe000) == 0) {
            dirty2 |= composerV.m(onTeacherWorkbench) ? 16384 : 8192;
        }
        int defaultPendingCount = defaults & 0x8000000;
        if (defaultPendingCount != 0) {
            dirty2 |= 0xc00000;
        } else if ((changed2 & 0x1c00000) == 0) {
            dirty2 |= composerV.j(待评价数) ? 8388608 : 4194304;
        }
        int defaultOnPending = defaults & 0x10000000;
        if (defaultOnPending != 0) {
            dirty2 |= 0x6000000;
        } else if ((changed2 & 0xe000000) == 0) {
            dirty2 |= composerV.m(on待评价) ? 67108864 : 33554432;
        }
        String lastPracticePiece2;
        x6.a_2 onFiveStages2;
        x6.a_2 onIndependentPractice2;
        x6.a_2 onMyProgress2;
        x6.a_2 onMyScoreLibrary2;
        x6.a_2 onViewReport2;
        x6.a_2 onSettings2;
        x6.a_2 onMyPlans2;
        x6.a_2 onMyHomework2;
        x6.a_2 onWeakness2;
        x6.a_2 onMusicBasics2;
        x6.a_2 onTuner2;
        x6.a_2 onTeacherWorkbench2;
        String 身份2;
        x6.l_2 onSwitchIdentity2;
        x6.a_2 on待评价2;
        // Skip when no used argument changed and the composer allows skipping.
        if ((dirty & 0x5005b6db) == 268510354 && (0xb6da00b & dirty1) == 38346754 && (0xb40b6d1 & dirty2) == 37758096 && composerV.y()) {
            composerV.e();
            // When the body is skipped, the locals ending in 2 take the incoming arguments as they
            // are, so the restart gets exactly what this call received.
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
            if (defaultConnected != 0) {
                hardwareConnected = false;
            }
            if (defaultBattery != 0) {
                // The defaulted battery value is 85. The battery label is drawn only when
                // hardwareConnected is true, and that flag itself defaults to false.
                hardwareBattery = 85;
            }
            lastPracticePiece2 = defaultPiece != 0 ? "" : lastPracticePiece;
            lastPracticeStage = defaultStage != 0 ? 0 : lastPracticeStage;
            lastPracticeScore = defaultScore != 0 ? 0 : lastPracticeScore;
            boolean hasLastPractice2 = defaultHasLast != 0 ? false : hasLastPractice;
            progressCount = (defaults & 0x40) != 0 ? 0 : progressCount;
            if ((defaults & 0x80) != 0) {
                progressAvgScore = 0;
            }
            progressDays = (defaults & 0x100) != 0 ? 0 : progressDays;
            // The -1 defaults for myPlanCount and homeworkCount fall below the > 0 checks used
            // further down. An omitted plan count therefore shows the plans prompt, and an omitted
            // homework count hides the homework card.
            myPlanCount = defaultPlanCount != 0 ? -1 : myPlanCount;
            if (defaultHomeworkCount != 0) {
                homeworkCount = -1;
            }
            // Each defaulted callback takes the shared INSTANCE of its HomeScreenKt$HomeScreen$N
            // class. Every pass therefore sees the same object, and click lambdas built on a
            // defaulted callback are not rebuilt.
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
            if (defaultIsTeacher != 0) {
                isTeacher = false;
            }
            if (defaultOnTeacherWorkbench != 0) {
                onTeacherWorkbench2 = HomeScreenKt$HomeScreen$12.INSTANCE;
            } else {
                onTeacherWorkbench2 = onTeacherWorkbench;
            }
            // A defaulted 身份 takes a fixed label.
            身份2 = (defaults & 0x2000000) != 0 ? "\u5b66\u751f" : 身份;
            onSwitchIdentity2 = (defaults & 0x4000000) != 0 ? HomeScreenKt$HomeScreen$13.INSTANCE : onSwitchIdentity;
            待评价数 = defaultPendingCount != 0 ? 0 : 待评价数;
            if (defaultOnPending != 0) {
                on待评价2 = HomeScreenKt$HomeScreen$14.INSTANCE;
            } else {
                on待评价2 = on待评价;
            }
            e0_2.b traceMarker = e0_2.a_5;
            composerV.f(-492369756);
            Object moreState = composerV.g();
            j1.i_2.a_2.a empty = j1.i_2.a_2.a;
            // moreState is built once from c_2.o0(Boolean.FALSE) and the same object is reused on
            // later passes. That keeps the expand/collapse choice between passes, and the section
            // starts collapsed.
            if (moreState == empty) {
                moreState = c_2.o0(Boolean.FALSE);
                composerV.w(moreState);
            }
            composerV.B();
            t1_2 isMoreExpanded = (t1_2) moreState;
            使用方式 usageMode = 使用方式.INSTANCE;
            // Both flags come from the Context returned by composerV.G(r0_2.d()) and are read
            // again on every pass that runs the body. They only decide where the music-basics card
            // appears inside the expanded section.
            boolean notStudentVersion = !usageMode.是学生版((Context) composerV.G(r0_2.d()));
            boolean hasFoundation = usageMode.是有基础((Context) composerV.G(r0_2.d()));
            androidx.compose.ui.e.a_2 companion = androidx.compose.ui.e.a_2.c;
            androidx.compose.ui.e rootModifier = a_2.b(d_2.d(companion), composerV, -483455358);
            b_2.j columnArrangement = b_2.c;
            u1.b_2.a_2 columnAlignment = u1.a_2.a_3.i;
            b0_2 measure1 = x0.k_2.a(columnArrangement, columnAlignment, composerV);
            composerV.f(-1323940314);
            int hash1 = c_2.U(composerV);
            e2_2 locals1 = composerV.r();
            g_2.g_3.getClass();
            n2.b0_2.a factory1 = g_2.a_2.a();
            q1.a_2 content1 = s_2.b(rootModifier);
            // Every node below repeats this guard: if E() is not a j1.d_2, the call stops before
            // anything is emitted for that node.
            if (!(composerV.E() instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            composerV.x();
            if (composerV.q()) {
                composerV.o(factory1);
            } else {
                composerV.s();
            }
            g_2.a_2.a setHash1 = a_2.d(composerV, composerV, measure1, composerV, locals1);
            // hash1 is written again only when q() is true or g() returns a different value.
            // Passes where both conditions are false skip the write. The same rule applies to
            // every later hash.
            if (composerV.q() || !y6.i_2.a(composerV.g(), hash1)) {
                m1_2.y(hash1, composerV, hash1, setHash1);
            }
            z2_2.b(composerV);
            r_2.A(0, content1, z2_2.a(composerV), composerV, 2058660585);
            n_2 columnScope = n_2.a;
            androidx.compose.ui.e fillWidth = d_2.f(companion);
            float dp22 = 22;
            float dp16 = 16;
            float dp4 = 4;
            androidx.compose.ui.e headerModifier = androidx.compose.foundation.layout.c_2.h(fillWidth, dp22, 24, dp16, dp4);
            u1.b_2.b_3 rowAlignment = u1.a_2.a_3.g;
            composerV.f(693286680);
            b_2.i rowArrangement = b_2.a;
            b0_2 measure2 = f1_2.a(rowArrangement, rowAlignment, composerV);
            composerV.f(-1323940314);
            int hash2 = c_2.U(composerV);
            e2_2 locals2 = composerV.r();
            n2.b0_2.a factory2 = g_2.a_2.a();
            q1.a_2 content2 = s_2.b(headerModifier);
            if (!(composerV.E() instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            composerV.x();
            if (composerV.q()) {
                composerV.o(factory2);
            } else {
                composerV.s();
            }
            g_2.a_2.a setHash2 = a_2.d(composerV, composerV, measure2, composerV, locals2);
            if (composerV.q() || !y6.i_2.a(composerV.g(), hash2)) {
                m1_2.y(hash2, composerV, hash2, setHash2);
            }
            z2_2.b(composerV);
            r_2.A(0, content2, z2_2.a(composerV), composerV, 2058660585);
            i1_2 rowScope = i1_2.a;
            androidx.compose.ui.e greetingModifier = s0.a_2.j(rowScope, 1.0F);
            b0_2 measure3 = r_2.y(composerV, -483455358, columnArrangement, columnAlignment, composerV, -1323940314);
            int hash3 = c_2.U(composerV);
            e2_2 locals3 = composerV.r();
            n2.b0_2.a factory3 = g_2.a_2.a();
            q1.a_2 content3 = s_2.b(greetingModifier);
            if (!(composerV.E() instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            composerV.x();
            if (composerV.q()) {
                composerV.o(factory3);
            } else {
                composerV.s();
            }
            g_2.a_2.a setHash3 = a_2.d(composerV, composerV, measure3, composerV, locals3);
            if (composerV.q() || !y6.i_2.a(composerV.g(), hash3)) {
                m1_2.y(hash3, composerV, hash3, setHash3);
            }
            z2_2.b(composerV);
            r_2.A(0, content3, z2_2.a(composerV), composerV, 2058660585);
            m3_2.b(greetingLine(), null, ColorKt.getThemeTextHint(), a0.n_2.U(13), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3072, 0, 131058);
            float dp2 = 2;
            c_2.i(d_2.g(companion, dp2), composerV, 6);
            long themeTextPrimary = ColorKt.getThemeTextPrimary();
            long titleSize = a0.n_2.U(26);
            p_2 textWeight = p_2.k;
            m3_2.b("\u4eca\u5929\u7ec3\u54ea\u9996\uff1f", null, themeTextPrimary, titleSize, null, p_2.a_2.d(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 199686, 0, 131026);
            composerV.B();
            composerV.C();
            composerV.B();
            composerV.B();
            composerV.f(-501807770);
            // The connection indicator sits between the greeting column and the settings icon.
            // When disconnected it is left out and nothing takes its place.
            if (hardwareConnected) {
                composerV.f(693286680);
                b0_2 measure4 = f1_2.a(rowArrangement, rowAlignment, composerV);
                composerV.f(-1323940314);
                int hash4 = c_2.U(composerV);
                e2_2 locals4 = composerV.r();
                n2.b0_2.a factory4 = g_2.a_2.a();
                q1.a_2 content4 = s_2.b(companion);
                if (!(composerV.E() instanceof j1.d_2)) {
                    c_2.a0();
                    throw null;
                }
                composerV.x();
                if (composerV.q()) {
                    composerV.o(factory4);
                } else {
                    composerV.s();
                }
                g_2.a_2.a setHash4 = a_2.d(composerV, composerV, measure4, composerV, locals4);
                if (composerV.q() || !y6.i_2.a(composerV.g(), hash4)) {
                    m1_2.y(hash4, composerV, hash4, setHash4);
                }
                z2_2.b(composerV);
                r_2.A(0, content4, z2_2.a(composerV), composerV, 2058660585);
                x0.e.a(androidx.compose.foundation.c_2.b(c_2.F(d_2.k(companion, 7), f_2.c()), ColorKt.getSuccess()), composerV, 0);
                c_2.i(d_2.n(companion, 5), composerV, 6);
                // The battery value prints as given, with no clamping, so 120 prints as 120%. The
                // whole indicator exists only while connected.
                m3_2.b("\u76d2\u5b50 " + hardwareBattery + "%", null, ColorKt.getSuccess(), a0.n_2.U(12), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3072, 0, 131058);
                r_2.C(composerV);
                c_2.i(d_2.n(companion, 14), composerV, 6);
            }
            composerV.B();
            d2.c_2 settingsIcon = g1.e.a();
            long themeTextHint = ColorKt.getThemeTextHint();
            androidx.compose.ui.e settingsIconModifier = d_2.k(companion, dp22);
            composerV.f(1157296644);
            boolean settingsChanged = composerV.F(onSettings2);
            Object settingsClick = composerV.g();
            // Every click handler here follows this pattern. The object from g() is reused unless
            // F reports the captured callback changed or the slot holds the empty marker, as on
            // the first pass. A new object is built only then and passed to w, so the clickable
            // modifier gets the same instance on unchanged passes.
            if (settingsChanged || settingsClick == empty) {
                // Wraps one callback. invoke forwards to it and returns k_2.a so the class fits
                // the x6.a_2 shape. The other wrapper classes below work the same way.
                final class _HomeScreen$15$1$3$1 extends y6.j_2 implements x6.a_2 {
                    final x6.a_2<k_2> $onSettings;

                    public _HomeScreen$15$1$3$1(x6.a_2<k_2> callback) {
                        super(0);
                        $onSettings = callback;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return k_2.a;
                    }

                    public final void invoke_2() {
                        $onSettings.invoke();
                    }
                }
                settingsClick = new _HomeScreen$15$1$3$1(onSettings2);
                composerV.w(settingsClick);
            }
            composerV.B();
            // The header settings icon and the bottom-row settings item both call onSettings2.
            // Each keeps its own lambda.
            y0_2.b(settingsIcon, "\u8bbe\u7f6e", androidx.compose.foundation.e.c(settingsIconModifier, false, (x6.a_2) settingsClick, 7), themeTextHint, composerV, 48, 0);
            composerV.B();
            composerV.C();
            composerV.B();
            composerV.B();
            c_2.i(d_2.g(companion, dp16), composerV, 6);
            androidx.compose.ui.e contentFill = d_2.f(s0.a_2.i(columnScope, companion));
            float dp20 = 20;
            androidx.compose.ui.e contentModifier = androidx.compose.foundation.layout.c_2.g(contentFill, dp20, 0.0F, 2);
            b0_2 measure5 = r_2.y(composerV, -483455358, columnArrangement, columnAlignment, composerV, -1323940314);
            int hash5 = c_2.U(composerV);
            e2_2 locals5 = composerV.r();
            n2.b0_2.a factory5 = g_2.a_2.a();
            q1.a_2 content5 = s_2.b(contentModifier);
            if (!(composerV.E() instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            composerV.x();
            if (composerV.q()) {
                composerV.o(factory5);
            } else {
                composerV.s();
            }
            g_2.a_2.a setHash5 = a_2.d(composerV, composerV, measure5, composerV, locals5);
            if (composerV.q() || !y6.i_2.a(composerV.g(), hash5)) {
                m1_2.y(hash5, composerV, hash5, setHash5);
            }
            z2_2.b(composerV);
            r_2.A(0, content5, z2_2.a(composerV), composerV, 2058660585);
            float dp14 = 14;
            androidx.compose.ui.e lastCardBackground = androidx.compose.foundation.c_2.b(c_2.F(r_2.r(companion, dp14, composerV, 6, companion), f_2.a(dp16)), ColorKt.getThemeCard());
            Boolean hasLastKey = hasLastPractice2;
            composerV.f(511388516);
            // The lambda captures both the flag and the callback, so it is rebuilt when F reports
            // true for either. If only the callback were checked, a lambda built while
            // hasLastPractice was false would keep ignoring clicks after the flag turned true.
            boolean reportChanged = composerV.F(hasLastKey) | composerV.F(onViewReport2);
            Object reportClick = composerV.g();
            boolean showLastPractice;
            // Both branches leave showLastPractice equal to hasLastPractice2. The new-lambda
            // branch sets it inline in the constructor argument.
            if (!reportChanged && reportClick != empty) {
                showLastPractice = hasLastPractice2;
            } else {
                final class _HomeScreen$15$2$1$1 extends y6.j_2 implements x6.a_2 {
                    final boolean $hasLastPractice;
                    final x6.a_2<k_2> $onViewReport;

                    public _HomeScreen$15$2$1$1(boolean hasLast, x6.a_2<k_2> callback) {
                        super(0);
                        $hasLastPractice = hasLast;
                        $onViewReport = callback;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return k_2.a;
                    }

                    /**
                     * The card stays clickable with no last practice, but such clicks do nothing.
                     * Clicks reach onViewReport only when a last practice exists.
                     */
                    public final void invoke_2() {
                        if ($hasLastPractice) {
                            $onViewReport.invoke();
                        }
                    }
                }
                reportClick = new _HomeScreen$15$2$1$1(showLastPractice = hasLastPractice2, onViewReport2);
                composerV.w(reportClick);
            }
            composerV.B();
            androidx.compose.ui.e lastCardClickable = androidx.compose.foundation.e.c(lastCardBackground, false, (x6.a_2) reportClick, 7);
            float dp15 = 15;
            androidx.compose.ui.e lastCardModifier = androidx.compose.foundation.layout.c_2.f(lastCardClickable, dp16, dp15);
            composerV.f(733328855);
            u1.b_2 defaultBoxAlignment = u1.a_2.a_3.a;
            b0_2 measure6 = x0.e.c(defaultBoxAlignment, false, composerV);
            composerV.f(-1323940314);
            int hash6 = c_2.U(composerV);
            e2_2 locals6 = composerV.r();
            n2.b0_2.a factory6 = g_2.a_2.a();
            q1.a_2 content6 = s_2.b(lastCardModifier);
            if (!(composerV.E() instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            composerV.x();
            if (composerV.q()) {
                composerV.o(factory6);
            } else {
                composerV.s();
            }
            g_2.a_2.a setHash6 = a_2.d(composerV, composerV, measure6, composerV, locals6);
            if (composerV.q() || !y6.i_2.a(composerV.g(), hash6)) {
                m1_2.y(hash6, composerV, hash6, setHash6);
            }
            z2_2.b(composerV);
            m1_2.z(0, content6, z2_2.a(composerV), composerV, 2058660585, 693286680);
            b0_2 measure7 = f1_2.a(rowArrangement, rowAlignment, composerV);
            composerV.f(-1323940314);
            int hash7 = c_2.U(composerV);
            e2_2 locals7 = composerV.r();
            n2.b0_2.a factory7 = g_2.a_2.a();
            q1.a_2 content7 = s_2.b(companion);
            if (!(composerV.E() instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            composerV.x();
            if (composerV.q()) {
                composerV.o(factory7);
            } else {
                composerV.s();
            }
            g_2.a_2.a setHash7 = a_2.d(composerV, composerV, measure7, composerV, locals7);
            if (composerV.q() || !y6.i_2.a(composerV.g(), hash7)) {
                m1_2.y(hash7, composerV, hash7, setHash7);
            }
            z2_2.b(composerV);
            r_2.A(0, content7, z2_2.a(composerV), composerV, 2058660585);
            androidx.compose.ui.e lastTextModifier = s0.a_2.j(rowScope, 1.0F);
            b0_2 measure8 = r_2.y(composerV, -483455358, columnArrangement, columnAlignment, composerV, -1323940314);
            int hash8 = c_2.U(composerV);
            e2_2 locals8 = composerV.r();
            n2.b0_2.a factory8 = g_2.a_2.a();
            q1.a_2 content8 = s_2.b(lastTextModifier);
            if (!(composerV.E() instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            composerV.x();
            if (composerV.q()) {
                composerV.o(factory8);
            } else {
                composerV.s();
            }
            g_2.a_2.a setHash8 = a_2.d(composerV, composerV, measure8, composerV, locals8);
            if (composerV.q() || !y6.i_2.a(composerV.g(), hash8)) {
                m1_2.y(hash8, composerV, hash8, setHash8);
            }
            z2_2.b(composerV);
            r_2.A(0, content8, z2_2.a(composerV), composerV, 2058660585);
            m3_2.b(showLastPractice ? "\u7ee7\u7eed\u4e0a\u6b21" : "\u8fd8\u6ca1\u6709\u7ec3\u4e60\u8bb0\u5f55", null, ColorKt.getThemeTextHint(), a0.n_2.U(12), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3072, 0, 131058);
            float dp3 = 3;
            c_2.i(d_2.g(companion, dp3), composerV, 6);
            String pieceLine;
            // The piece line needs both a last practice and a non-empty piece name. Otherwise the
            // fixed prompt is shown, so a record with an empty name looks the same as having no
            // record.
            if (showLastPractice && (lastPracticePiece2.length() > 0 ? 1 : 0) != 0) {
                String stageSuffix;
                // A stage of 0 or less drops the suffix. Example: stage 3 builds the suffix around
                // 3 and it follows the piece name, while stage 0 leaves the name alone.
                if (lastPracticeStage > 0) {
                    stageSuffix = r_2.v(" \u00b7 \u7b2c ", lastPracticeStage, " \u6bb5");
                } else {
                    stageSuffix = "";
                }
                pieceLine = m_2.L(lastPracticePiece2, stageSuffix);
            } else {
                pieceLine = "\u9009\u4e00\u9996\u66f2\u5b50\u5f00\u59cb\u5427";
            }
            m3_2.b(pieceLine, null, ColorKt.getThemeTextPrimary(), a0.n_2.U(17), null, p_2.a_2.b(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 199680, 0, 131026);
            composerV.f(-811002317);
            // A score of 0 or less hides the score line, so the default score of 0 never shows.
            if (showLastPractice && lastPracticeScore > 0) {
                c_2.i(d_2.g(companion, dp3), composerV, 6);
                m3_2.b("\u4e0a\u6b21 " + lastPracticeScore + " \u5206", null, ColorKt.getThemeTextSecondary(), a0.n_2.U(12), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3072, 0, 131058);
            }
            composerV.B();
            composerV.B();
            composerV.C();
            composerV.B();
            composerV.B();
            composerV.f(-2015352662);
            // This label appears only with a last practice, matching the click lambda that ignores
            // clicks otherwise.
            if (showLastPractice) {
                m3_2.b("\u770b\u62a5\u544a >", null, ColorKt.getPrimary(), a0.n_2.U(13), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
            }
            composerV.B();
            composerV.B();
            composerV.C();
            composerV.B();
            composerV.B();
            composerV.B();
            composerV.C();
            composerV.B();
            composerV.B();
            composerV.f(-501804756);
            // The pending-review card is emitted only for a positive count. The default of 0 and
            // any negative count both hide it.
            if (待评价数 > 0) {
                androidx.compose.ui.e pendingBackground = m1_2.m(c_2.F(r_2.r(companion, 12, composerV, 6, companion), f_2.a(dp16)), composerV, 1157296644);
                boolean pendingChanged = composerV.F(on待评价2);
                Object pendingClick = composerV.g();
                if (pendingChanged || pendingClick == empty) {
                    final class _HomeScreen$15$2$3$1 extends y6.j_2 implements x6.a_2 {
                        final x6.a_2<k_2> $on待评价;

                        public _HomeScreen$15$2$3$1(x6.a_2<k_2> callback) {
                            super(0);
                            $on待评价 = callback;
                        }

                        @Override
                        public Object invoke() {
                            invoke_2();
                            return k_2.a;
                        }

                        public final void invoke_2() {
                            $on待评价.invoke();
                        }
                    }
                    pendingClick = new _HomeScreen$15$2$3$1(on待评价2);
                    composerV.w(pendingClick);
                }
                composerV.B();
                androidx.compose.ui.e pendingModifier = androidx.compose.foundation.layout.c_2.f(androidx.compose.foundation.e.c(pendingBackground, false, (x6.a_2) pendingClick, 7), dp16, 13);
                b0_2 measure9 = m_2.F(composerV, 733328855, defaultBoxAlignment, false, composerV, -1323940314);
                int hash9 = c_2.U(composerV);
                e2_2 locals9 = composerV.r();
                n2.b0_2.a factory9 = g_2.a_2.a();
                q1.a_2 content9 = s_2.b(pendingModifier);
                if (!(composerV.E() instanceof j1.d_2)) {
                    c_2.a0();
                    throw null;
                }
                composerV.x();
                if (composerV.q()) {
                    composerV.o(factory9);
                } else {
                    composerV.s();
                }
                g_2.a_2.a setHash9 = a_2.d(composerV, composerV, measure9, composerV, locals9);
                if (composerV.q() || !y6.i_2.a(composerV.g(), hash9)) {
                    m1_2.y(hash9, composerV, hash9, setHash9);
                }
                z2_2.b(composerV);
                m1_2.z(0, content9, z2_2.a(composerV), composerV, 2058660585, 693286680);
                b0_2 measure10 = f1_2.a(rowArrangement, rowAlignment, composerV);
                composerV.f(-1323940314);
                int hash10 = c_2.U(composerV);
                e2_2 locals10 = composerV.r();
                n2.b0_2.a factory10 = g_2.a_2.a();
                q1.a_2 content10 = s_2.b(companion);
                if (!(composerV.E() instanceof j1.d_2)) {
                    c_2.a0();
                    throw null;
                }
                composerV.x();
                if (composerV.q()) {
                    composerV.o(factory10);
                } else {
                    composerV.s();
                }
                g_2.a_2.a setHash10 = a_2.d(composerV, composerV, measure10, composerV, locals10);
                if (composerV.q() || !y6.i_2.a(composerV.g(), hash10)) {
                    m1_2.y(hash10, composerV, hash10, setHash10);
                }
                z2_2.b(composerV);
                content10.invoke(z2_2.a(composerV), composerV, Integer.valueOf(0));
                composerV.f(2058660585);
                // The count sits between two fixed pieces of text and is not capped, so a large
                // count prints in full.
                String pendingText = m_2.A(new StringBuilder("\u23f3 \u5f85\u8bc4\u4ef7 "), 待评价数, " \u6761\uff08\u5f55\u5b8c\u4e86\u8fd8\u6ca1\u8bc4\uff09");
                long themeTextPrimary1 = ColorKt.getThemeTextPrimary();
                long pendingSize = a0.n_2.U(14);
                m3_2.b(pendingText, s0.a_2.j(rowScope, 1.0F), themeTextPrimary1, pendingSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3072, 0, 131056);
                m3_2.b("\u53bb\u770b >", null, ColorKt.getPrimary(), a0.n_2.U(13), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
                a_2.e(composerV);
            }
            composerV.B();
            c_2.i(d_2.g(companion, dp20), composerV, 6);
            androidx.compose.ui.e startBackground = androidx.compose.foundation.c_2.b(c_2.F(d_2.f(companion), f_2.a(dp15)), ColorKt.getPrimary());
            composerV.f(1157296644);
            boolean libraryChanged = composerV.F(onMyScoreLibrary2);
            Object libraryClick = composerV.g();
            if (libraryChanged || libraryClick == empty) {
                final class _HomeScreen$15$2$5$1 extends y6.j_2 implements x6.a_2 {
                    final x6.a_2<k_2> $onMyScoreLibrary;

                    public _HomeScreen$15$2$5$1(x6.a_2<k_2> callback) {
                        super(0);
                        $onMyScoreLibrary = callback;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return k_2.a;
                    }

                    public final void invoke_2() {
                        $onMyScoreLibrary.invoke();
                    }
                }
                libraryClick = new _HomeScreen$15$2$5$1(onMyScoreLibrary2);
                composerV.w(libraryClick);
            }
            composerV.B();
            // The start button and the bottom-row score-library item both call onMyScoreLibrary2,
            // through separate lambdas.
            androidx.compose.ui.e startModifier = androidx.compose.foundation.layout.c_2.g(androidx.compose.foundation.e.c(startBackground, false, (x6.a_2) libraryClick, 7), 0.0F, 17, 1);
            u1.b_2 centeredBoxAlignment = u1.a_2.a_3.d;
            b0_2 measure11 = m_2.F(composerV, 733328855, centeredBoxAlignment, false, composerV, -1323940314);
            int hash11 = c_2.U(composerV);
            e2_2 locals11 = composerV.r();
            n2.b0_2.a factory11 = g_2.a_2.a();
            q1.a_2 content11 = s_2.b(startModifier);
            if (!(composerV.E() instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            composerV.x();
            if (composerV.q()) {
                composerV.o(factory11);
            } else {
                composerV.s();
            }
            g_2.a_2.a setHash11 = a_2.d(composerV, composerV, measure11, composerV, locals11);
            if (composerV.q() || !y6.i_2.a(composerV.g(), hash11)) {
                m1_2.y(hash11, composerV, hash11, setHash11);
            }
            z2_2.b(composerV);
            r_2.A(0, content11, z2_2.a(composerV), composerV, 2058660585);
            int colorField = z1.s_2.h;
            m3_2.b("\u9009\u66f2\u5b50\u5f00\u59cb\u7ec3", null, z1.s_2.a_2.b(), a0.n_2.U(17), null, p_2.a_2.d(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 200070, 0, 131026);
            r_2.C(composerV);
            float dp10 = 10;
            c_2.i(d_2.g(companion, dp10), composerV, 6);
            androidx.compose.ui.e moreFill = d_2.f(companion);
            composerV.f(1157296644);
            // The toggle is rebuilt only when the state object itself differs. Because moreState
            // is reused, that does not happen after the first pass, and flipping the value inside
            // it does not rebuild the toggle.
            boolean moreChanged = composerV.F(isMoreExpanded);
            Object toggleClick = composerV.g();
            if (moreChanged || toggleClick == empty) {
                final class _HomeScreen$15$2$7$1 extends y6.j_2 implements x6.a_2 {
                    final t1_2<Boolean> $更多$delegate;

                    public _HomeScreen$15$2$7$1(t1_2<Boolean> state) {
                        super(0);
                        $更多$delegate = state;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return k_2.a;
                    }

                    public final void invoke_2() {
                        t1_2<Boolean> state = $更多$delegate;
                        // Reads the current value and writes its negation, so each click flips
                        // between expanded and collapsed. The toggle label and the expanded block
                        // both read this same state.
                        HomeScreenKt.HomeScreen$lambda$2(state, !HomeScreenKt.HomeScreen$lambda$1(state));
                    }
                }
                toggleClick = new _HomeScreen$15$2$7$1(isMoreExpanded);
                composerV.w(toggleClick);
            }
            composerV.B();
            androidx.compose.ui.e moreModifier = androidx.compose.foundation.layout.c_2.g(androidx.compose.foundation.e.c(moreFill, false, (x6.a_2) toggleClick, 7), 0.0F, 6, 1);
            b_2.b spacedArrangement = b_2.a();
            composerV.f(693286680);
            u1.b_2.b_3 spacedRowAlignment = u1.a_2.a_3.f;
            b0_2 measure12 = f1_2.a(spacedArrangement, spacedRowAlignment, composerV);
            composerV.f(-1323940314);
            int hash12 = c_2.U(composerV);
            e2_2 locals12 = composerV.r();
            n2.b0_2.a factory12 = g_2.a_2.a();
            q1.a_2 content12 = s_2.b(moreModifier);
            if (!(composerV.E() instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            composerV.x();
            if (composerV.q()) {
                composerV.o(factory12);
            } else {
                composerV.s();
            }
            g_2.a_2.a setHash12 = a_2.d(composerV, composerV, measure12, composerV, locals12);
            if (composerV.q() || !y6.i_2.a(composerV.g(), hash12)) {
                m1_2.y(hash12, composerV, hash12, setHash12);
            }
            z2_2.b(composerV);
            r_2.A(0, content12, z2_2.a(composerV), composerV, 2058660585);
            m3_2.b(HomeScreen$lambda$1(isMoreExpanded) ? "\u6536\u8d77\u529f\u80fd  \u25b4" : "\u66f4\u591a\u529f\u80fd  \u25be", null, ColorKt.getThemeTextSecondary(), a0.n_2.U(13), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3072, 0, 131058);
            composerV.B();
            composerV.C();
            composerV.B();
            composerV.B();
            composerV.f(-501803056);
            // The plans card, the homework card, the tuner card and either placement of the
            // music-basics card are emitted only while expanded. Collapsing drops all of them from
            // the layout.
            if (HomeScreen$lambda$1(isMoreExpanded)) {
                composerV.f(-501803030);
                // The music-basics card appears at most once. Here it opens the expanded list for
                // the student version without foundation. Other versions without foundation get it
                // further down, after the homework card. With hasFoundation it appears nowhere.
                if (!notStudentVersion && !hasFoundation) {
                    // Shifting dirty2 right by 3 moves onMusicBasics's slot from mask 0x70 down to
                    // 0xe, the one slot 音基入口卡 reads. Example: a defaulted callback has 0x30 there,
                    // and 0x30 >> 3 = 6.
                    音基入口卡(onMusicBasics2, composerV, dirty2 >> 3 & 0xe);
                }
                composerV.B();
                androidx.compose.ui.e plansBackground = m1_2.m(c_2.F(d_2.f(companion), f_2.a(dp14)), composerV, 1157296644);
                boolean plansChanged = composerV.F(onMyPlans2);
                Object plansClick = composerV.g();
                if (plansChanged || plansClick == empty) {
                    final class _HomeScreen$15$2$9$1 extends y6.j_2 implements x6.a_2 {
                        final x6.a_2<k_2> $onMyPlans;

                        public _HomeScreen$15$2$9$1(x6.a_2<k_2> callback) {
                            super(0);
                            $onMyPlans = callback;
                        }

                        @Override
                        public Object invoke() {
                            invoke_2();
                            return k_2.a;
                        }

                        public final void invoke_2() {
                            $onMyPlans.invoke();
                        }
                    }
                    plansClick = new _HomeScreen$15$2$9$1(onMyPlans2);
                    composerV.w(plansClick);
                }
                composerV.B();
                androidx.compose.ui.e plansClickable = androidx.compose.foundation.e.c(plansBackground, false, (x6.a_2) plansClick, 7);
                float dp13 = 13;
                androidx.compose.ui.e plansModifier = androidx.compose.foundation.layout.c_2.f(plansClickable, dp16, dp13);
                b0_2 measure13 = m_2.F(composerV, 733328855, defaultBoxAlignment, false, composerV, -1323940314);
                int hash13 = c_2.U(composerV);
                e2_2 locals13 = composerV.r();
                n2.b0_2.a factory13 = g_2.a_2.a();
                q1.a_2 content13 = s_2.b(plansModifier);
                if (!(composerV.E() instanceof j1.d_2)) {
                    c_2.a0();
                    throw null;
                }
                composerV.x();
                if (composerV.q()) {
                    composerV.o(factory13);
                } else {
                    composerV.s();
                }
                g_2.a_2.a setHash13 = a_2.d(composerV, composerV, measure13, composerV, locals13);
                if (composerV.q() || !y6.i_2.a(composerV.g(), hash13)) {
                    m1_2.y(hash13, composerV, hash13, setHash13);
                }
                z2_2.b(composerV);
                m1_2.z(0, content13, z2_2.a(composerV), composerV, 2058660585, 693286680);
                b0_2 measure14 = f1_2.a(rowArrangement, rowAlignment, composerV);
                composerV.f(-1323940314);
                int hash14 = c_2.U(composerV);
                e2_2 locals14 = composerV.r();
                n2.b0_2.a factory14 = g_2.a_2.a();
                q1.a_2 content14 = s_2.b(companion);
                if (!(composerV.E() instanceof j1.d_2)) {
                    c_2.a0();
                    throw null;
                }
                composerV.x();
                if (composerV.q()) {
                    composerV.o(factory14);
                } else {
                    composerV.s();
                }
                g_2.a_2.a setHash14 = a_2.d(composerV, composerV, measure14, composerV, locals14);
                if (composerV.q() || !y6.i_2.a(composerV.g(), hash14)) {
                    m1_2.y(hash14, composerV, hash14, setHash14);
                }
                z2_2.b(composerV);
                r_2.A(0, content14, z2_2.a(composerV), composerV, 2058660585);
                音基入口Kt.计划图标(d_2.k(companion, dp22), composerV, 6);
                c_2.i(d_2.n(companion, dp10), composerV, 6);
                androidx.compose.ui.e plansTextModifier = s0.a_2.j(rowScope, 1.0F);
                composerV.f(-483455358);
                b0_2 measure15 = x0.k_2.a(columnArrangement, columnAlignment, composerV);
                composerV.f(-1323940314);
                int hash15 = c_2.U(composerV);
                e2_2 locals15 = composerV.r();
                n2.b0_2.a factory15 = g_2.a_2.a();
                q1.a_2 content15 = s_2.b(plansTextModifier);
                if (!(composerV.E() instanceof j1.d_2)) {
                    c_2.a0();
                    throw null;
                }
                composerV.x();
                if (composerV.q()) {
                    composerV.o(factory15);
                } else {
                    composerV.s();
                }
                g_2.a_2.a setHash15 = a_2.d(composerV, composerV, measure15, composerV, locals15);
                if (composerV.q() || !y6.i_2.a(composerV.g(), hash15)) {
                    m1_2.y(hash15, composerV, hash15, setHash15);
                }
                z2_2.b(composerV);
                content15.invoke(z2_2.a(composerV), composerV, Integer.valueOf(0));
                composerV.f(2058660585);
                m3_2.b("\u7ec3\u4e60\u8ba1\u5212", null, ColorKt.getThemeTextPrimary(), a0.n_2.U(15), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
                c_2.i(d_2.g(companion, dp2), composerV, 6);
                String plansText;
                // Only a positive count uses the count text, together with the score from
                // 计划达标.INSTANCE.get分(). Both 0 and the default -1 fall to the fixed prompt.
                // Example: a count of 3 gives a line built from 3 and the current get分() value.
                if (myPlanCount > 0) {
                    plansText = m1_2.q("\u8fd8\u6709 ", myPlanCount, " \u9879\u6ca1\u7ec3\u591f \u00b7 \u4e00\u6b21 \u2265 ", 计划达标.INSTANCE.get分(), " \u5206\u8bb0 1 \u904d");
                } else {
                    plansText = "\u5b9a\u4e2a\u8ba1\u5212\uff1a\u6bcf\u5929\u7ec3\u51e0\u904d\u3001\u7ec3\u5230\u51e0\u5206\u7b97\u4e00\u904d";
                }
                m3_2.b(plansText, null, ColorKt.getThemeTextSecondary(), a0.n_2.T(11.5), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3072, 0, 131058);
                composerV.B();
                composerV.C();
                composerV.B();
                composerV.B();
                long plansArrowSize = a0.n_2.U(18);
                m3_2.b("\u203a", null, ColorKt.getThemeTextHint(), plansArrowSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
                composerV.B();
                composerV.C();
                composerV.B();
                composerV.B();
                composerV.B();
                composerV.C();
                composerV.B();
                composerV.B();
                c_2.i(d_2.g(companion, dp10), composerV, 6);
                composerV.f(-501801559);
                // The homework card and the spacer after it both appear only for a positive count.
                // The default -1 hides both, so no gap is left behind.
                if (homeworkCount > 0) {
                    androidx.compose.ui.e homeworkBackground = m1_2.m(c_2.F(d_2.f(companion), f_2.a(dp15)), composerV, 1157296644);
                    boolean homeworkChanged = composerV.F(onMyHomework2);
                    Object homeworkClick = composerV.g();
                    if (homeworkChanged || homeworkClick == empty) {
                        final class _HomeScreen$15$2$11$1 extends y6.j_2 implements x6.a_2 {
                            final x6.a_2<k_2> $onMyHomework;

                            public _HomeScreen$15$2$11$1(x6.a_2<k_2> callback) {
                                super(0);
                                $onMyHomework = callback;
                            }

                            @Override
                            public Object invoke() {
                                invoke_2();
                                return k_2.a;
                            }

                            public final void invoke_2() {
                                $onMyHomework.invoke();
                            }
                        }
                        homeworkClick = new _HomeScreen$15$2$11$1(onMyHomework2);
                        composerV.w(homeworkClick);
                    }
                    composerV.B();
                    androidx.compose.ui.e homeworkModifier = androidx.compose.foundation.layout.c_2.g(androidx.compose.foundation.e.c(homeworkBackground, false, (x6.a_2) homeworkClick, 7), 0.0F, dp15, 1);
                    composerV.f(733328855);
                    b0_2 measure16 = x0.e.c(centeredBoxAlignment, false, composerV);
                    composerV.f(-1323940314);
                    int hash16 = c_2.U(composerV);
                    e2_2 locals16 = composerV.r();
                    n2.b0_2.a factory16 = g_2.a_2.a();
                    q1.a_2 content16 = s_2.b(homeworkModifier);
                    if (!(composerV.E() instanceof j1.d_2)) {
                        c_2.a0();
                        throw null;
                    }
                    composerV.x();
                    if (composerV.q()) {
                        composerV.o(factory16);
                    } else {
                        composerV.s();
                    }
                    g_2.a_2.a setHash16 = a_2.d(composerV, composerV, measure16, composerV, locals16);
                    if (composerV.q() || !y6.i_2.a(composerV.g(), hash16)) {
                        m1_2.y(hash16, composerV, hash16, setHash16);
                    }
                    z2_2.b(composerV);
                    content16.invoke(z2_2.a(composerV), composerV, Integer.valueOf(0));
                    composerV.f(2058660585);
                    m3_2.b(m_2.A(new StringBuilder("\u8001\u5e08\u5e03\u7f6e\u7684\u4f5c\u4e1a\uff08"), homeworkCount, "\uff09"), null, ColorKt.getThemeTextPrimary(), a0.n_2.U(15), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3072, 0, 131058);
                    composerV.B();
                    composerV.C();
                    composerV.B();
                    composerV.B();
                    c_2.i(d_2.g(companion, dp10), composerV, 6);
                }
                composerV.B();
                composerV.f(-501800841);
                // This is the second half of the placement rule. Non-student versions show the
                // card after the homework card instead of at the top, and hasFoundation hides it
                // in both places.
                if (notStudentVersion && !hasFoundation) {
                    音基入口卡(onMusicBasics2, composerV, dirty2 >> 3 & 0xe);
                }
                composerV.B();
                androidx.compose.ui.e tunerBackground = m1_2.m(c_2.F(d_2.f(companion), f_2.a(dp14)), composerV, 1157296644);
                boolean tunerChanged = composerV.F(onTuner2);
                Object tunerClick = composerV.g();
                if (tunerChanged || tunerClick == empty) {
                    final class _HomeScreen$15$2$13$1 extends y6.j_2 implements x6.a_2 {
                        final x6.a_2<k_2> $onTuner;

                        public _HomeScreen$15$2$13$1(x6.a_2<k_2> callback) {
                            super(0);
                            $onTuner = callback;
                        }

                        @Override
                        public Object invoke() {
                            invoke_2();
                            return k_2.a;
                        }

                        public final void invoke_2() {
                            $onTuner.invoke();
                        }
                    }
                    tunerClick = new _HomeScreen$15$2$13$1(onTuner2);
                    composerV.w(tunerClick);
                }
                composerV.B();
                androidx.compose.ui.e tunerModifier = androidx.compose.foundation.layout.c_2.f(androidx.compose.foundation.e.c(tunerBackground, false, (x6.a_2) tunerClick, 7), dp16, dp13);
                composerV.f(733328855);
                b0_2 measure17 = x0.e.c(defaultBoxAlignment, false, composerV);
                composerV.f(-1323940314);
                int hash17 = c_2.U(composerV);
                e2_2 locals17 = composerV.r();
                n2.b0_2.a factory17 = g_2.a_2.a();
                q1.a_2 content17 = s_2.b(tunerModifier);
                if (!(composerV.E() instanceof j1.d_2)) {
                    c_2.a0();
                    throw null;
                }
                composerV.x();
                if (composerV.q()) {
                    composerV.o(factory17);
                } else {
                    composerV.s();
                }
                g_2.a_2.a setHash17 = a_2.d(composerV, composerV, measure17, composerV, locals17);
                if (composerV.q() || !y6.i_2.a(composerV.g(), hash17)) {
                    m1_2.y(hash17, composerV, hash17, setHash17);
                }
                z2_2.b(composerV);
                m1_2.z(0, content17, z2_2.a(composerV), composerV, 2058660585, 693286680);
                b0_2 measure18 = f1_2.a(rowArrangement, rowAlignment, composerV);
                composerV.f(-1323940314);
                int hash18 = c_2.U(composerV);
                e2_2 locals18 = composerV.r();
                n2.b0_2.a factory18 = g_2.a_2.a();
                q1.a_2 content18 = s_2.b(companion);
                if (!(composerV.E() instanceof j1.d_2)) {
                    c_2.a0();
                    throw null;
                }
                composerV.x();
                if (composerV.q()) {
                    composerV.o(factory18);
                } else {
                    composerV.s();
                }
                g_2.a_2.a setHash18 = a_2.d(composerV, composerV, measure18, composerV, locals18);
                if (composerV.q() || !y6.i_2.a(composerV.g(), hash18)) {
                    m1_2.y(hash18, composerV, hash18, setHash18);
                }
                z2_2.b(composerV);
                r_2.A(0, content18, z2_2.a(composerV), composerV, 2058660585);
                音基入口Kt.调音图标(d_2.k(companion, dp22), composerV, 6);
                c_2.i(d_2.n(companion, dp10), composerV, 6);
                androidx.compose.ui.e tunerTextModifier = s0.a_2.j(rowScope, 1.0F);
                composerV.f(-483455358);
                b0_2 measure19 = x0.k_2.a(columnArrangement, columnAlignment, composerV);
                composerV.f(-1323940314);
                int hash19 = c_2.U(composerV);
                e2_2 locals19 = composerV.r();
                n2.b0_2.a factory19 = g_2.a_2.a();
                q1.a_2 content19 = s_2.b(tunerTextModifier);
                if (!(composerV.E() instanceof j1.d_2)) {
                    c_2.a0();
                    throw null;
                }
                composerV.x();
                if (composerV.q()) {
                    composerV.o(factory19);
                } else {
                    composerV.s();
                }
                g_2.a_2.a setHash19 = a_2.d(composerV, composerV, measure19, composerV, locals19);
                if (composerV.q() || !y6.i_2.a(composerV.g(), hash19)) {
                    m1_2.y(hash19, composerV, hash19, setHash19);
                }
                z2_2.b(composerV);
                content19.invoke(z2_2.a(composerV), composerV, Integer.valueOf(0));
                composerV.f(2058660585);
                m3_2.b("\u8c03\u97f3\u5668", null, ColorKt.getThemeTextPrimary(), a0.n_2.U(15), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
                c_2.i(d_2.g(companion, dp2), composerV, 6);
                m3_2.b("\u5f26\u4e50/\u7ba1\u4e50\u7ec3\u524d\u5148\u8c03\u51c6\uff1b\u94a2\u7434\u6728\u7434\u4e0d\u7528\u6bcf\u6b21\u8c03", null, ColorKt.getThemeTextSecondary(), a0.n_2.T(11.5), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
                composerV.B();
                composerV.C();
                composerV.B();
                composerV.B();
                long tunerArrowSize = a0.n_2.U(18);
                m3_2.b("\u203a", null, ColorKt.getThemeTextHint(), tunerArrowSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
                a_2.e(composerV);
            }
            composerV.B();
            c_2.i(s0.a_2.i(columnScope, companion), composerV, 0);
            c_2.i(d_2.g(companion, dp10), composerV, 6);
            long themeTextHint1 = ColorKt.getThemeTextHint();
            long taglineSize = a0.n_2.T(12.5);
            m3_2.b("\u8ba9\u5b83\u542c\u4f60\u7ec3\uff0c\u7ec3\u5b8c\u544a\u8bc9\u4f60\u54ea\u4e00\u5c0f\u8282\u3001\u54ea\u4e00\u62cd\u9519\u4e86", androidx.compose.foundation.layout.c_2.g(companion, dp4, 0.0F, 2), themeTextHint1, taglineSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3126, 0, 131056);
            composerV.f(-1300519777);
            // The workbench entry is shown only when isTeacher is true, and the default false
            // hides it.
            if (isTeacher) {
                float dp12 = 12;
                androidx.compose.ui.e workbenchBackground = m1_2.m(c_2.F(r_2.r(companion, dp12, composerV, 6, companion), f_2.a(dp12)), composerV, 1157296644);
                boolean workbenchChanged = composerV.F(onTeacherWorkbench2);
                Object workbenchClick = composerV.g();
                if (workbenchChanged || workbenchClick == empty) {
                    final class _HomeScreen$15$2$15$1 extends y6.j_2 implements x6.a_2 {
                        final x6.a_2<k_2> $onTeacherWorkbench;

                        public _HomeScreen$15$2$15$1(x6.a_2<k_2> callback) {
                            super(0);
                            $onTeacherWorkbench = callback;
                        }

                        @Override
                        public Object invoke() {
                            invoke_2();
                            return k_2.a;
                        }

                        public final void invoke_2() {
                            $onTeacherWorkbench.invoke();
                        }
                    }
                    workbenchClick = new _HomeScreen$15$2$15$1(onTeacherWorkbench2);
                    composerV.w(workbenchClick);
                }
                composerV.B();
                androidx.compose.ui.e workbenchModifier = androidx.compose.foundation.layout.c_2.g(androidx.compose.foundation.e.c(workbenchBackground, false, (x6.a_2) workbenchClick, 7), 0.0F, dp12, 1);
                composerV.f(733328855);
                b0_2 measure20 = x0.e.c(centeredBoxAlignment, false, composerV);
                composerV.f(-1323940314);
                int hash20 = c_2.U(composerV);
                e2_2 locals20 = composerV.r();
                n2.b0_2.a factory20 = g_2.a_2.a();
                q1.a_2 content20 = s_2.b(workbenchModifier);
                if (!(composerV.E() instanceof j1.d_2)) {
                    c_2.a0();
                    throw null;
                }
                composerV.x();
                if (composerV.q()) {
                    composerV.o(factory20);
                } else {
                    composerV.s();
                }
                g_2.a_2.a setHash20 = a_2.d(composerV, composerV, measure20, composerV, locals20);
                if (composerV.q() || !y6.i_2.a(composerV.g(), hash20)) {
                    m1_2.y(hash20, composerV, hash20, setHash20);
                }
                z2_2.b(composerV);
                content20.invoke(z2_2.a(composerV), composerV, Integer.valueOf(0));
                composerV.f(2058660585);
                m3_2.b("\u6559\u5e08\u5de5\u4f5c\u53f0\uff08\u770b\u5b66\u751f\u7ec3\u4e60 / \u8584\u5f31\u70b9\u5206\u6790\uff09", null, ColorKt.getThemeTextSecondary(), a0.n_2.U(13), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
                r_2.C(composerV);
            }
            composerV.B();
            composerV.B();
            composerV.C();
            composerV.B();
            composerV.B();
            androidx.compose.ui.e bottomModifier = androidx.compose.foundation.layout.c_2.i(d_2.f(companion), 0.0F, 8, 0.0F, dp14, 5);
            composerV.f(693286680);
            b0_2 measure21 = f1_2.a(rowArrangement, spacedRowAlignment, composerV);
            composerV.f(-1323940314);
            int hash21 = c_2.U(composerV);
            e2_2 locals21 = composerV.r();
            n2.b0_2.a factory21 = g_2.a_2.a();
            q1.a_2 content21 = s_2.b(bottomModifier);
            if (!(composerV.E() instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            composerV.x();
            if (composerV.q()) {
                composerV.o(factory21);
            } else {
                composerV.s();
            }
            g_2.a_2.a setHash21 = a_2.d(composerV, composerV, measure21, composerV, locals21);
            if (composerV.q() || !y6.i_2.a(composerV.g(), hash21)) {
                m1_2.y(hash21, composerV, hash21, setHash21);
            }
            z2_2.b(composerV);
            r_2.A(0, content21, z2_2.a(composerV), composerV, 2058660585);
            // The bottom row repeats the score-library and settings actions. Each item is checked
            // against its callback separately from the matching action above, so changing one
            // callback rebuilds both lambdas that use it.
            androidx.compose.ui.e libraryWeight = s0.a_2.j(rowScope, 1.0F);
            composerV.f(1157296644);
            boolean bottomLibraryChanged = composerV.F(onMyScoreLibrary2);
            Object bottomLibraryClick = composerV.g();
            if (bottomLibraryChanged || bottomLibraryClick == empty) {
                final class _HomeScreen$15$3$1$1 extends y6.j_2 implements x6.a_2 {
                    final x6.a_2<k_2> $onMyScoreLibrary;

                    public _HomeScreen$15$3$1$1(x6.a_2<k_2> callback) {
                        super(0);
                        $onMyScoreLibrary = callback;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return k_2.a;
                    }

                    public final void invoke_2() {
                        $onMyScoreLibrary.invoke();
                    }
                }
                bottomLibraryClick = new _HomeScreen$15$3$1$1(onMyScoreLibrary2);
                composerV.w(bottomLibraryClick);
            }
            composerV.B();
            androidx.compose.ui.e libraryModifier = androidx.compose.foundation.e.c(libraryWeight, false, (x6.a_2) bottomLibraryClick, 7);
            u1.b_2.a_2 bottomItemAlignment = u1.a_2.a_3.j;
            b0_2 measure22 = r_2.y(composerV, -483455358, columnArrangement, bottomItemAlignment, composerV, -1323940314);
            int hash22 = c_2.U(composerV);
            e2_2 locals22 = composerV.r();
            n2.b0_2.a factory22 = g_2.a_2.a();
            q1.a_2 content22 = s_2.b(libraryModifier);
            if (!(composerV.E() instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            composerV.x();
            if (composerV.q()) {
                composerV.o(factory22);
            } else {
                composerV.s();
            }
            g_2.a_2.a setHash22 = a_2.d(composerV, composerV, measure22, composerV, locals22);
            if (composerV.q() || !y6.i_2.a(composerV.g(), hash22)) {
                m1_2.y(hash22, composerV, hash22, setHash22);
            }
            z2_2.b(composerV);
            content22.invoke(z2_2.a(composerV), composerV, Integer.valueOf(0));
            composerV.f(2058660585);
            m3_2.b("\u66f2\u5e93", null, ColorKt.getThemeTextSecondary(), a0.n_2.U(12), null, p_2.a_2.b(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 199686, 0, 131026);
            composerV.B();
            composerV.C();
            composerV.B();
            composerV.B();
            androidx.compose.ui.e settingsWeight = s0.a_2.j(rowScope, 1.0F);
            composerV.f(1157296644);
            boolean bottomSettingsChanged = composerV.F(onSettings2);
            Object bottomSettingsClick = composerV.g();
            if (bottomSettingsChanged || bottomSettingsClick == empty) {
                final class _HomeScreen$15$3$3$1 extends y6.j_2 implements x6.a_2 {
                    final x6.a_2<k_2> $onSettings;

                    public _HomeScreen$15$3$3$1(x6.a_2<k_2> callback) {
                        super(0);
                        $onSettings = callback;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return k_2.a;
                    }

                    public final void invoke_2() {
                        $onSettings.invoke();
                    }
                }
                bottomSettingsClick = new _HomeScreen$15$3$3$1(onSettings2);
                composerV.w(bottomSettingsClick);
            }
            composerV.B();
            androidx.compose.ui.e bottomSettingsModifier = androidx.compose.foundation.e.c(settingsWeight, false, (x6.a_2) bottomSettingsClick, 7);
            b0_2 measure23 = r_2.y(composerV, -483455358, columnArrangement, bottomItemAlignment, composerV, -1323940314);
            int hash23 = c_2.U(composerV);
            e2_2 locals23 = composerV.r();
            n2.b0_2.a factory23 = g_2.a_2.a();
            q1.a_2 content23 = s_2.b(bottomSettingsModifier);
            if (!(composerV.E() instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            composerV.x();
            if (composerV.q()) {
                composerV.o(factory23);
            } else {
                composerV.s();
            }
            g_2.a_2.a setHash23 = a_2.d(composerV, composerV, measure23, composerV, locals23);
            if (composerV.q() || !y6.i_2.a(composerV.g(), hash23)) {
                m1_2.y(hash23, composerV, hash23, setHash23);
            }
            z2_2.b(composerV);
            content23.invoke(z2_2.a(composerV), composerV, Integer.valueOf(0));
            composerV.f(2058660585);
            m3_2.b("\u8bbe\u7f6e", null, ColorKt.getThemeTextSecondary(), a0.n_2.U(12), null, p_2.a_2.b(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 199686, 0, 131026);
            composerV.B();
            composerV.C();
            composerV.B();
            composerV.B();
            composerV.B();
            composerV.C();
            composerV.B();
            composerV.B();
            composerV.B();
            composerV.C();
            composerV.B();
            composerV.B();
            e0_2.b traceEndMarker = e0_2.a_5;
            // hasLastPractice is reassigned so the restart receives the flag the card used. In the
            // skip branch it keeps the incoming value.
            hasLastPractice = showLastPractice;
        }
        // Recompose with the same arguments when this scope is invalidated.
        l2_2 scope = composerV.Y();
        if (scope != null) {
            // Holds every argument plus the three changed words and defaults, so a restart calls
            // HomeScreen with the same inputs.
            final class _HomeScreen$16 extends y6.j_2 implements x6.p_2 {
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
                final x6.a_2<k_2> $onFiveStages;
                final x6.a_2<k_2> $onIndependentPractice;
                final x6.a_2<k_2> $onMyProgress;
                final x6.a_2<k_2> $onMyScoreLibrary;
                final x6.a_2<k_2> $onViewReport;
                final x6.a_2<k_2> $onSettings;
                final x6.a_2<k_2> $onMyPlans;
                final x6.a_2<k_2> $onMyHomework;
                final int $weaknessCount;
                final x6.a_2<k_2> $onWeakness;
                final x6.a_2<k_2> $onMusicBasics;
                final x6.a_2<k_2> $onTuner;
                final boolean $isTeacher;
                final x6.a_2<k_2> $onTeacherWorkbench;
                final String $身份;
                final x6.l_2<String, k_2> $onSwitchIdentity;
                final int $待评价数;
                final x6.a_2<k_2> $on待评价;
                final int $$changed;
                final int $$changed1;
                final int $$changed2;
                final int $$default;

                public _HomeScreen$16(boolean hardwareConnected, int hardwareBattery, String lastPracticePiece, int lastPracticeStage, int lastPracticeScore, boolean hasLastPractice, int progressCount, int progressAvgScore, int progressDays, int myPlanCount, int homeworkCount, x6.a_2<k_2> onFiveStages, x6.a_2<k_2> onIndependentPractice, x6.a_2<k_2> onMyProgress, x6.a_2<k_2> onMyScoreLibrary, x6.a_2<k_2> onViewReport, x6.a_2<k_2> onSettings, x6.a_2<k_2> onMyPlans, x6.a_2<k_2> onMyHomework, int weaknessCount, x6.a_2<k_2> onWeakness, x6.a_2<k_2> onMusicBasics, x6.a_2<k_2> onTuner, boolean isTeacher, x6.a_2<k_2> onTeacherWorkbench, String 身份, x6.l_2<? super String, k_2> onSwitchIdentity, int 待评价数, x6.a_2<k_2> on待评价, int changed, int changed1, int changed2, int defaults) {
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
                    $onSwitchIdentity = (x6.l_2<String, k_2>) onSwitchIdentity;
                    $待评价数 = 待评价数;
                    $on待评价 = on待评价;
                    $$changed = changed;
                    $$changed1 = changed1;
                    $$changed2 = changed2;
                    $$default = defaults;
                }

                @Override
                public Object invoke(Object composer, Object flags) {
                    invoke((j1.i_2) composer, ((Number) flags).intValue());
                    return k_2.a;
                }

                public final void invoke(j1.i_2 composer, int flags) {
                    // Setting bit 0 of the first changed word makes the first skip test fail, so a
                    // restart always runs the body again. changed1 and changed2 pass through as
                    // they were. The same defaults mask makes the restart apply the same defaults.
                    HomeScreenKt.HomeScreen($hardwareConnected, $hardwareBattery, $lastPracticePiece, $lastPracticeStage, $lastPracticeScore, $hasLastPractice, $progressCount, $progressAvgScore, $progressDays, $myPlanCount, $homeworkCount, $onFiveStages, $onIndependentPractice, $onMyProgress, $onMyScoreLibrary, $onViewReport, $onSettings, $onMyPlans, $onMyHomework, $weaknessCount, $onWeakness, $onMusicBasics, $onTuner, $isTeacher, $onTeacherWorkbench, $身份, $onSwitchIdentity, $待评价数, $on待评价, composer, c_2.P0($$changed | 1), c_2.P0($$changed1), c_2.P0($$changed2), $$default);
                }
            }
            // This passes the resolved values, not the raw ones: lastPracticePiece2 and the
            // callbacks already hold their defaults. The original changed words are passed, so the
            // slot information from this call carries into the restart.
            scope.b(new _HomeScreen$16(hardwareConnected, hardwareBattery, lastPracticePiece2, lastPracticeStage, lastPracticeScore, hasLastPractice, progressCount, progressAvgScore, progressDays, myPlanCount, homeworkCount, onFiveStages2, onIndependentPractice2, onMyProgress2, onMyScoreLibrary2, onViewReport2, onSettings2, onMyPlans2, onMyHomework2, weaknessCount, onWeakness2, onMusicBasics2, onTuner2, isTeacher, onTeacherWorkbench2, 身份2, onSwitchIdentity2, 待评价数, on待评价2, changed, changed1, changed2, defaults));
        }
    }

    /**
     * Card that opens the music-basics screen. changed uses one three-bit slot at mask 0xe, the
     * same layout as HomeScreen's first argument. HomeScreen passes that slot shifted down from
     * dirty2.
     */
    private static final void 音基入口卡(x6.a_2<k_2> onMusicBasics, j1.i_2 composer, int changed) {
        j1.j_2 composerV = composer.v(1645166518);
        // This is the skip rule for a single argument: bit 0 clear, bit 1 set and bit 3 clear
        // under the 0xb mask. Example: a slot of 4 gives 4 & 0xb = 0, which is not 2, so the body
        // runs. A slot of 2 or 6 gives 2, so skipping is allowed.
        if ((((changed & 0xe) == 0 ? (composerV.m(onMusicBasics) ? 4 : 2) | changed : changed) & 0xb) == 2 && composerV.y()) {
            composerV.e();
        } else {
            e0_2.b traceMarker = e0_2.a_5;
            androidx.compose.ui.e.a_2 companion = androidx.compose.ui.e.a_2.c;
            androidx.compose.ui.e fullWidth = d_2.e(companion, 1.0F);
            float dp2 = 2;
            androidx.compose.ui.e cardBackground = m1_2.m(c_2.F(androidx.compose.foundation.layout.c_2.i(fullWidth, 0.0F, dp2, 0.0F, 8, 5), f_2.a(14)), composerV, 1157296644);
            boolean callbackChanged = composerV.F(onMusicBasics);
            Object clickAction = composerV.f0();
            if (callbackChanged || clickAction == j1.i_2.a_2.a) {
                final class _1 extends y6.j_2 implements x6.a_2 {
                    final x6.a_2<k_2> $onMusicBasics;

                    public _1(x6.a_2<k_2> callback) {
                        super(0);
                        $onMusicBasics = callback;
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return k_2.a;
                    }

                    public final void invoke_2() {
                        $onMusicBasics.invoke();
                    }
                }
                clickAction = new _1(onMusicBasics);
                composerV.O0(clickAction);
            }
            composerV.V(false);
            androidx.compose.ui.e cardModifier = androidx.compose.foundation.layout.c_2.f(androidx.compose.foundation.e.c(cardBackground, false, (x6.a_2) clickAction, 7), 16, 13);
            composerV.f(733328855);
            b0_2 boxMeasure = x0.e.c(u1.a_2.a_3.a, false, composerV);
            composerV.f(-1323940314);
            int boxHash = c_2.U(composerV);
            e2_2 boxLocals = composerV.Q();
            g_2.g_3.getClass();
            n2.b0_2.a nodeFactory = g_2.a_2.b_4;
            q1.a_2 boxContent = s_2.b(cardModifier);
            j1.d_2 applier = composerV.a;
            if (!(applier instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            composerV.x();
            if (composerV.M) {
                composerV.o(nodeFactory);
            } else {
                composerV.s();
            }
            g_2.a_2.d setMeasure = g_2.a_2.f_4;
            c_2.D0(composerV, boxMeasure, setMeasure);
            g_2.a_2.f setLocals = g_2.a_2.e_2;
            c_2.D0(composerV, boxLocals, setLocals);
            g_2.a_2.a setHash = g_2.a_2.i;
            if (composerV.M || !y6.i_2.a(composerV.f0(), boxHash)) {
                m_2.G(boxHash, composerV, boxHash, setHash);
            }
            r_2.A(0, boxContent, new z2_2<>(composerV), composerV, 2058660585);
            u1.b_2.b_3 rowAlignment = u1.a_2.a_3.g;
            composerV.f(693286680);
            b0_2 rowMeasure = f1_2.a(b_2.a, rowAlignment, composerV);
            composerV.f(-1323940314);
            int rowHash = c_2.U(composerV);
            e2_2 rowLocals = composerV.Q();
            q1.a_2 rowContent = s_2.b(companion);
            if (!(applier instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            composerV.x();
            if (composerV.M) {
                composerV.o(nodeFactory);
            } else {
                composerV.s();
            }
            c_2.D0(composerV, rowMeasure, setMeasure);
            c_2.D0(composerV, rowLocals, setLocals);
            if (composerV.M || !y6.i_2.a(composerV.f0(), rowHash)) {
                m_2.G(rowHash, composerV, rowHash, setHash);
            }
            r_2.A(0, rowContent, new z2_2<>(composerV), composerV, 2058660585);
            音基入口Kt.认谱图标(d_2.k(companion, 22), composerV, 6);
            c_2.i(d_2.n(companion, 10), composerV, 6);
            // A weight must be greater than zero. The literal 1.0 meets that, so this exception is
            // not thrown here.
            if ((1.0F > 0.0 ? 1 : 0) == 0) {
                String message = r_2.t("invalid weight ", 1.0F, "; must be greater than zero");
                throw new IllegalArgumentException(message.toString());
            }
            LayoutWeightElement element = m1_2.l(1.0F, true, composerV, -483455358);
            b0_2 columnMeasure = x0.k_2.a(b_2.c, u1.a_2.a_3.i, composerV);
            composerV.f(-1323940314);
            int columnHash = c_2.U(composerV);
            e2_2 columnLocals = composerV.Q();
            q1.a_2 columnContent = s_2.b(element);
            if (!(applier instanceof j1.d_2)) {
                c_2.a0();
                throw null;
            }
            composerV.x();
            if (composerV.M) {
                composerV.o(nodeFactory);
            } else {
                composerV.s();
            }
            c_2.D0(composerV, columnMeasure, setMeasure);
            c_2.D0(composerV, columnLocals, setLocals);
            if (composerV.M || !y6.i_2.a(composerV.f0(), columnHash)) {
                m_2.G(columnHash, composerV, columnHash, setHash);
            }
            columnContent.invoke(new z2_2(composerV), composerV, Integer.valueOf(0));
            composerV.f(2058660585);
            m3_2.b("\u97f3\u57fa\u81ea\u5b66", null, ColorKt.getThemeTextPrimary(), a0.n_2.U(15), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
            c_2.i(d_2.g(companion, dp2), composerV, 6);
            m3_2.b("\u8ba4\u8c31 \u00b7 \u97f3\u51c6 \u00b7 \u8282\u594f\uff08\u4e0d\u5224\u5206\uff0c\u4e0d\u8fdb\u7efc\u5408\u8bc4\u4ef7\uff09", null, ColorKt.getThemeTextSecondary(), a0.n_2.T(11.5), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
            s0.a_2.f(composerV, false, true, false, false);
            long arrowSize = a0.n_2.U(18);
            m3_2.b("\u203a", null, ColorKt.getThemeTextHint(), arrowSize, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerV, 3078, 0, 131058);
            s0.a_2.f(composerV, false, true, false, false);
            s0.a_2.f(composerV, false, true, false, false);
        }
        l2_2 scope = composerV.Y();
        if (scope != null) {
            final class _2 extends y6.j_2 implements x6.p_2 {
                final x6.a_2<k_2> $onMusicBasics;
                final int $$changed;

                public _2(x6.a_2<k_2> callback, int changed) {
                    super(2);
                    $onMusicBasics = callback;
                    $$changed = changed;
                }

                @Override
                public Object invoke(Object composer, Object flags) {
                    invoke((j1.i_2) composer, ((Number) flags).intValue());
                    return k_2.a;
                }

                public final void invoke(j1.i_2 composer, int flags) {
                    // Setting bit 0 forces the body to run on restart, as in HomeScreen.
                    HomeScreenKt.音基入口卡($onMusicBasics, composer, c_2.P0($$changed | 1));
                }
            }
            scope.d = new _2(onMusicBasics, changed);
        }
    }

    /**
     * Reads the expand flag that the toggle label and the expanded block depend on.
     */
    private static final boolean HomeScreen$lambda$1(t1_2<Boolean> state) {
        return state.getValue().booleanValue();
    }

    /**
     * Writes the expand flag. Only the toggle click calls this.
     */
    private static final void HomeScreen$lambda$2(t1_2<Boolean> state, boolean value) {
        state.setValue(value);
    }

    /**
     * Builds the greeting from the hour in the default Calendar. Hours 0–5, 6–11, 12–17 and 18–23
     * map to the four texts in order. Example: 5 gives the first text, 6 the second and 18 the
     * fourth.
     */
    private static final String greetingLine() {
        // Field 11 is the hour of the day.
        int hour = Calendar.getInstance().get(11);
        return hour < 6 ? "\u591c\u6df1\u4e86"
                : hour < 12 ? "\u65e9\u4e0a\u597d" : hour < 18 ? "\u4e0b\u5348\u597d" : "\u665a\u4e0a\u597d";
    }
}
