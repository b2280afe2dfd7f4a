package com.alsanex.ui.theme;

import androidx.compose.material3.c1_2;
import androidx.compose.material3.m0_2;
import androidx.compose.material3.n0_2;

import com.alsanex.ThemeMode;

import i1.c_2;

import j1.i_2;
import j1.j_2;
import j1.l2_2;

import l6.k_2;

import x6.p_2;

import z1.s_2;
import z1.u_2;

public final class ThemeKt {
    /**
     * The bits in changed describe content. The body runs inside the chosen colour scheme.
     */
    public static final void LianbanTheme(final p_2<? super i_2, ? super Integer, k_2> content, i_2 composer, final int changed) {
        int dirty;
        y6.i_2.f(content, "content");
        j_2 activeComposer = composer.v(1546146154);
        // If the low flag bits for content are clear, the caller gave no state, so content is
        // checked here and 4 or 2 is merged in.
        if ((changed & 14) == 0) {
            dirty = (activeComposer.m(content) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // The body is skipped only when the bits equal 2 and activeComposer.y() returns true.
        if ((dirty & 11) != 2 || !activeComposer.y()) {
            boolean dark = ThemeMode.isDark();
            // The colour scheme is remembered and rebuilt only when the dark mode flag changes
            activeComposer.f(1157296644);
            boolean darkChanged = activeComposer.F(Boolean.valueOf(dark));
            Object colorScheme = activeComposer.f0();
            if (darkChanged || colorScheme == i_2.a_2.a) {
                // The light branch reuses the inline hover value from ColorKt.getThemeCardHover.
                colorScheme = dark ? new m0_2(ColorKt.getPrimary(), ColorKt.getTextPrimary(), c_2.l, c_2.g, c_2.c, ColorKt.getSuccess(), ColorKt.getTextPrimary(), c_2.n, c_2.h, ColorKt.getAccent(), c_2.i, c_2.o, c_2.j, ColorKt.getBgDeep(), ColorKt.getTextPrimary(), ColorKt.getBgSurface(), ColorKt.getTextPrimary(), ColorKt.getBgSurfaceLight(), ColorKt.getTextSecondary(), ColorKt.getPrimary(), c_2.d, c_2.b, ColorKt.getError(), c_2.e, c_2.a, c_2.f, ColorKt.getBorder(), c_2.k, c_2.m) : n0_2.c(ColorKt.getPrimary(), s_2.c, ColorKt.getSuccess(), s_2.c, ColorKt.getAccent(), ColorKt.getLightBg(), ColorKt.getLightTextPrimary(), ColorKt.getLightSurface(), ColorKt.getLightTextPrimary(), u_2.b(4293783029L), ColorKt.getLightTextSecondary(), ColorKt.getError(), ColorKt.getLightBorder(), 465051036);
                activeComposer.O0(colorScheme);
            }
            activeComposer.V(false);
            // Content's flag bits 1 to 3 are moved to bits 10 to 12, the 7168 mask. For example,
            // dirty 4 becomes 2048.
            c1_2.a((m0_2) colorScheme, null, null, content, activeComposer, (dirty << 9) & 7168, 6);
        } else {
            activeComposer.e();
        }
        l2_2 scope = activeComposer.Y();
        if (scope != null) {
            // Re-invokes this composable when its scope is recomposed
            final class LianbanThemeRestart extends y6.j_2 implements p_2 {
                LianbanThemeRestart() {
                    super(2);
                }

                @Override
                public Object invoke(Object composerArg, Object changedArg) {
                    invoke((i_2) composerArg, ((Number) changedArg).intValue());
                    return k_2.a;
                }

                public final void invoke(i_2 restartComposer, int restartChanged) {
                    // The lowest bit is set on changed before it is passed on.
                    ThemeKt.LianbanTheme(content, restartComposer, g2.c_2.P0(changed | 1));
                }
            }
            scope.d = new LianbanThemeRestart();
        }
    }
}
