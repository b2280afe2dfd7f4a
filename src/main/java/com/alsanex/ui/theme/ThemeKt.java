/*
 * Wraps content in MaterialTheme with a dark or light colour scheme, built from ColorKt's plain
 * getters and chosen by ThemeMode.isDark(). The scheme is stored in the composition's remembered
 * slot and rebuilt only when the flag differs from the last composition. Afterwards the function
 * registers a restart lambda with the returned scope, so the runtime can rerun it by itself with
 * the same content.
 */
package com.alsanex.ui.theme;

import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;

import com.alsanex.ThemeMode;
import com.alsanex.ui.ComposeJava;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import static androidx.compose.ui.graphics.ColorKt.Color;

public final class ThemeKt {
    public static final void LianbanTheme(final Function2<? super Composer, ? super Integer, Unit> content, Composer composer, final int changed) {
        int dirty;
        Intrinsics.checkNotNullParameter(content, "content");
        Composer activeComposer = composer.startRestartGroup(1546146154);
        // Bits 1 to 3 of changed describe content. When the caller left them at zero, the composer
        // is asked directly, which marks 4 for a different instance and 2 for the same one.
        if ((changed & 14) == 0) {
            dirty = (activeComposer.changedInstance(content) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // The body is skipped only when content is reported unchanged (the masked value is 2 with
        // bit 0 clear) and the composer also allows skipping.
        if ((dirty & 11) != 2 || !activeComposer.getSkipping()) {
            boolean dark = ThemeMode.isDark();
            // The colour scheme is remembered and rebuilt only when the dark mode flag changes
            activeComposer.startReplaceableGroup(1157296644);
            boolean darkChanged = activeComposer.changed(dark);
            Object colorScheme = activeComposer.rememberedValue();
            if (darkChanged || colorScheme == Composer.Companion.getEmpty()) {
                // Both schemes take 13 colours in the same order. Primary, Success, Accent and
                // Error appear in both, so changing one of them alters the light and dark modes
                // together.
                colorScheme = dark ? ComposeJava.darkColorScheme(ColorKt.getPrimary(), ColorKt.getTextPrimary(), ColorKt.getSuccess(), ColorKt.getTextPrimary(), ColorKt.getAccent(), ColorKt.getBgDeep(), ColorKt.getTextPrimary(), ColorKt.getBgSurface(), ColorKt.getTextPrimary(), ColorKt.getBgSurfaceLight(), ColorKt.getTextSecondary(), ColorKt.getError(), ColorKt.getBorder()) : ComposeJava.lightColorScheme(ColorKt.getPrimary(), Color(0xFFFFFFFFL), ColorKt.getSuccess(), Color(0xFFFFFFFFL), ColorKt.getAccent(), ColorKt.getLightBg(), ColorKt.getLightTextPrimary(), ColorKt.getLightSurface(), ColorKt.getLightTextPrimary(), Color(4293783029L), ColorKt.getLightTextSecondary(), ColorKt.getError(), ColorKt.getLightBorder());
                activeComposer.updateRememberedValue(colorScheme);
            }
            activeComposer.endReplaceableGroup();
            // Shifting left by 9 and masking with 7168 moves content's three bits from 1–3 to
            // 10–12, the slot for MaterialTheme's fourth parameter. The final 6 marks the two null
            // arguments as defaults.
            MaterialThemeKt.MaterialTheme((ColorScheme) colorScheme, null, null, content, activeComposer, (dirty << 9) & 7168, 6);
        } else {
            activeComposer.skipToGroupEnd();
        }
        ScopeUpdateScope scope = activeComposer.endRestartGroup();
        if (scope != null) {
            // Re-invokes this composable when its scope is recomposed
            final class LianbanThemeRestart extends kotlin.jvm.internal.Lambda implements Function2 {
                LianbanThemeRestart() {
                    super(2);
                }

                @Override
                public Object invoke(Object composerArg, Object changedArg) {
                    invoke((Composer) composerArg, ((Number) changedArg).intValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(Composer restartComposer, int restartChanged) {
                    // Replays the call with the content captured from this invocation and with bit
                    // 0 set in the original flags.
                    ThemeKt.LianbanTheme(content, restartComposer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                }
            }
            scope.updateScope(new LianbanThemeRestart());
        }
    }
}
