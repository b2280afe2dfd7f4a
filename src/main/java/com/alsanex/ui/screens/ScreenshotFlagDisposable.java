/*
 * Disposal result for the effect that sets FLAG_SECURE. When the effect leaves composition, it
 * clears the flag on the activity window found earlier.
 */
package com.alsanex.ui.screens;

import android.app.Activity;
import android.view.Window;

import androidx.compose.runtime.DisposableEffectResult;

import kotlin.jvm.internal.Ref.ObjectRef;

/** 离开组合时清掉 FLAG_SECURE.*/
public final class ScreenshotFlagDisposable implements DisposableEffectResult {
    /**
     * Holder filled by the effect. element stays null when no Activity was found, and dispose then
     * does nothing.
     */
    final ObjectRef activityRef;
    public ScreenshotFlagDisposable(ObjectRef activityRef) { this.activityRef = activityRef; }

    @Override public void dispose() {
        Activity activity = (Activity)activityRef.element;
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) window.clearFlags(8192); // FLAG_SECURE
        }
    }
}
