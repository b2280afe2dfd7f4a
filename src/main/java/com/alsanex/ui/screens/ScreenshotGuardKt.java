/*
 * Composable with no UI that keeps the hosting activity's window secure while it is in
 * composition. It walks from the LocalView context through ContextWrapper base contexts to the
 * first Activity and adds the flag inside a DisposableEffect keyed on Unit. The effect returns a
 * ScreenshotFlagDisposable that clears the flag again. The restart-group calls let Compose skip
 * the body when nothing changed and rerun it when the scope is invalidated.
 */
package com.alsanex.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

/** 防截屏 — 挂 FLAG_SECURE，让截屏/录屏出黑屏。
 */
public final class ScreenshotGuardKt {

    public static final void 防截屏(Composer parentComposer, int changed) {
        // Opens a restartable group with a fixed key. Every path reaches the endRestartGroup
        // below, which keeps the group balanced.
        Composer composer = parentComposer.startRestartGroup(1503789079);
        // The body runs when the caller reports changes or when the composer cannot skip.
        if (changed != 0 || !composer.getSkipping()) {
            View view = (View)composer.consume(AndroidCompositionLocals_androidKt.getLocalView());
            /** 找到所在 Activity 挂 FLAG_SECURE, 离开时撤掉.*/
            class DisposeEffectBlock extends Lambda<DisposableEffectResult> implements Function1<DisposableEffectScope, DisposableEffectResult> {
                final View view;
                public DisposeEffectBlock(View view) { super(1); this.view = view; }
                public final DisposableEffectResult invoke(DisposableEffectScope scope) {
                    Intrinsics.checkNotNullParameter(scope, "$this$DisposableEffect");
                    Context ctx = view.getContext();
                    ObjectRef activity = new ObjectRef();
                    // Unwraps contexts until an Activity is found or a context is not a wrapper.
                    // With no Activity in the chain, element stays null and no flag is set.
                    while (ctx != null && activity.element == null) {
                        if (ctx instanceof Activity) activity.element = ctx;
                        // The Activity test comes first because Activity is itself a
                        // ContextWrapper. Once element is set, the loop condition ends the walk.
                        if (ctx instanceof ContextWrapper) ctx = ((ContextWrapper)ctx).getBaseContext();
                        else ctx = null;
                    }
                    Activity activity2 = (Activity)activity.element;
                    if (activity2 != null) {
                        Window window = activity2.getWindow();
                        if (window != null) window.addFlags(8192); // FLAG_SECURE
                    }
                    // The same ObjectRef is handed over, so disposal acts on exactly the activity
                    // flagged here, or on none.
                    return new ScreenshotFlagDisposable(activity);
                }
            }
            // Keying on Unit.INSTANCE runs the effect once on entering composition and disposes it
            // only on leaving, not on each recomposition.
            EffectsKt.DisposableEffect(Unit.INSTANCE, new DisposeEffectBlock(view), composer, 6);
        } else {
            // Skipping keeps the earlier effect in place.
            composer.skipToGroupEnd();
        }
        ScopeUpdateScope updateScope = composer.endRestartGroup();
        if (updateScope != null) {
            /** 重组时再调 防截屏. */
            class UpdateBlock extends Lambda implements Function2 {
                final int changed;
                public UpdateBlock(int changed) { super(2); this.changed = changed; }
                public Object invoke(Object composer, Object flags) { invoke((Composer)composer, ((Number)flags).intValue()); return Unit.INSTANCE; }
                public final void invoke(Composer composer, int flags) {
                    // ORs in bit 1, which Compose treats as a forced call, so the rerun body does
                    // not skip.
                    ScreenshotGuardKt.防截屏(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                }
            }
            // endRestartGroup returns null when no restart is needed; otherwise this registers how
            // to rerun the function.
            updateScope.updateScope(new UpdateBlock(changed));
        }
    }
}
