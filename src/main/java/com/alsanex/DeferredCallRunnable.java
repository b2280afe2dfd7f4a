/*
 * Stores a target, one int and two object values so that a call to one of nine static handlers,
 * chosen by kind, can run later. The three constructors differ only in where the int sits among
 * their parameters. All three fill the same fields, so the constructor a caller used has no effect
 * on run(). Each case casts first and second to its handler's types, and these casts are only
 * checked when run() executes.
 */
package com.alsanex;

import android.webkit.WebView;
import android.widget.TextView;

import java.util.Set;

import org.json.JSONArray;

public final class DeferredCallRunnable implements Runnable {
    public final Object target;
    public final int index;
    public final Object first;
    public final Object second;
    public final int kind;

    public DeferredCallRunnable(Object target, int index, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.first = first;
        this.second = second;
    }

    public DeferredCallRunnable(Object target, Object first, int index, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.index = index;
        this.second = second;
    }

    public DeferredCallRunnable(Object target, Object first, Object second, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.index = index;
    }

    @Override
    public void run() {
        // The cases reorder the stored values to fit each handler's parameters. For example, kind
        // 3 passes index first and second before first, and kind 7 treats the target as a boolean
        // array. Any kind beyond 7 goes to syncWebViewState, which needs a WebView target and two
        // Sets.
        switch (kind) {
            case 0:
                TeacherRecordingActivity$5.invokeDownloadAndSave((TeacherRecordingActivity$5) target, index, (String) first, (String) second);
                return;
            case 1:
                ApiService.dispatchAnalyzeUserAudioSuccess((ApiService.ApiUserAudioCallback) target, (JSONArray) first, (JSONArray) second, index);
                return;
            case 2:
                IndependentPracticeActivity.runPlayMelodyNote((IndependentPracticeActivity) target, (int[]) first, index, (Runnable) second);
                return;
            case 3:
                IndependentPracticeActivity.callMelodyReferenceTask(index, (IndependentPracticeActivity) target, (PitchMeterView) second, (int[]) first);
                return;
            case 4:
                IndependentPracticeActivity.runPitchDetection((IndependentPracticeActivity) target, index, (String) first, (String) second);
                return;
            case 5:
                IndependentPracticeActivity.invokeRhythmMenuSelect((IndependentPracticeActivity) target, (String[]) first, index, (String[]) second);
                return;
            case 6:
                MetronomeActivity.runMetronomeLoop((MetronomeActivity) target, (short[]) first, (short[]) second, index);
                return;
            case 7:
                SelfStudyActivity.updateWebViewAndLabels((boolean[]) target, (WebView) first, index, (TextView[]) second);
                return;
            default:
                SelfStudyActivity.syncWebViewState((WebView) target, index, (Set) first, (Set) second);
        }
    }
}
