/*
 * Bundles the recorder, YIN pitch detector, UI views and shared state of a self-study session into
 * a Runnable whose run calls SelfStudyActivity.runPitchTracking with all of them. Arrays, lists
 * and sets are held by reference, so values that runPitchTracking writes into them stay visible to
 * other holders of the same objects between runs. time and scale are fixed copies taken when the
 * Runnable is built.
 */
package com.alsanex;

import android.os.Handler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alsanex.audio.AudioRecorder;
import com.alsanex.audio.YinPitchDetector;

import java.util.List;
import java.util.Set;

public final class SelfStudyStartRunnable implements Runnable {
    public final SelfStudyActivity activity;
    public final boolean[] firstFlags;
    public final int[] firstCounts;
    public final List firstList;
    public final List secondList;
    public final YinPitchDetector pitchDetector;
    public final int[] secondCounts;
    public final int[] thirdCounts;
    /**
     * time is a primitive copied at construction, so every execution of run passes the same value,
     * however often it repeats.
     */
    public final long time;
    public final Handler handler;
    public final TextView textView;
    public final SelfStudyActivity.PitchGaugeView gaugeView;
    public final boolean[] secondFlags;
    public final int[] fourthCounts;
    public final boolean[] thirdFlags;
    public final Set set;
    public final List thirdList;
    public final boolean[] fourthFlags;
    public final WebView webView;
    /**
     * runnables is an array, not a single Runnable, so code holding the same array can replace an
     * element after construction, and runPitchTracking then sees the new one.
     */
    public final Runnable[] runnables;
    public final boolean[] fifthFlags;
    public final LinearLayout layout;
    public final ScrollView scrollView;
    public final float scale;
    public final Button button;
    public final AudioRecorder recorder;

    /**
     * Twenty-six parameters are stored one to one and forwarded in the same order, and several
     * share a type: five boolean arrays, four int arrays and three Lists. A swap at the call site
     * still compiles yet passes the wrong object to runPitchTracking.
     */
    public SelfStudyStartRunnable(SelfStudyActivity selfStudyActivity, boolean[] zArr, int[] iArr, List list, List list2, YinPitchDetector yinPitchDetector, int[] iArr2, int[] iArr3, long j, Handler handler, TextView textView, SelfStudyActivity.PitchGaugeView pitchGaugeView, boolean[] zArr2, int[] iArr4, boolean[] zArr3, Set set, List list3, boolean[] zArr4, WebView webView, Runnable[] runnableArr, boolean[] zArr5, LinearLayout linearLayout, ScrollView scrollView, float f, Button button, AudioRecorder audioRecorder) {
        this.activity = selfStudyActivity;
        this.firstFlags = zArr;
        this.firstCounts = iArr;
        this.firstList = list;
        this.secondList = list2;
        this.pitchDetector = yinPitchDetector;
        this.secondCounts = iArr2;
        this.thirdCounts = iArr3;
        this.time = j;
        this.handler = handler;
        this.textView = textView;
        this.gaugeView = pitchGaugeView;
        this.secondFlags = zArr2;
        this.fourthCounts = iArr4;
        this.thirdFlags = zArr3;
        this.set = set;
        this.thirdList = list3;
        this.fourthFlags = zArr4;
        this.webView = webView;
        this.runnables = runnableArr;
        this.fifthFlags = zArr5;
        this.layout = linearLayout;
        this.scrollView = scrollView;
        this.scale = f;
        this.button = button;
        this.recorder = audioRecorder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SelfStudyActivity.runPitchTracking(this.activity, this.firstFlags, this.firstCounts, this.firstList, this.secondList, this.pitchDetector, this.secondCounts, this.thirdCounts, this.time, this.handler, this.textView, this.gaugeView, this.secondFlags, this.fourthCounts, this.thirdFlags, this.set, this.thirdList, this.fourthFlags, this.webView, this.runnables, this.fifthFlags, this.layout, this.scrollView, this.scale, this.button, this.recorder);
    }
}
