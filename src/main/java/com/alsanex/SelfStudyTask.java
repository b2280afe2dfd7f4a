/*
 * Holds the twenty-two values the practice-start step needs and hands them, in the same order, to
 * SelfStudyActivity$6.lambda$onStart$0 when run() executes. The arrays and sets are stored by
 * reference, not copied, so the task and its creator share them. Any change made through them by
 * either side is seen by the other.
 */
package com.alsanex;

import android.os.Handler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

// Carries the state captured by the practice start callback into its deferred step.
public final class SelfStudyTask implements Runnable {
    public final SelfStudyActivity$6 owner;
    /**
     * count, like ratio, is a primitive, so unlike the arrays it is frozen at construction.
     */
    public final int count;
    public final List notes;
    public final boolean[] flags;
    public final boolean[] otherFlags;
    public final Button startButton;
    public final Button stopButton;
    public final int[] indices;
    public final TextView[] labels;
    public final Set keys;
    public final WebView webView;
    public final int[] scores;
    public final int[] counts;
    public final long[] times;
    public final Set pending;
    public final Handler handler;
    public final boolean[] enabled;
    public final int[] steps;
    public final SelfStudyActivity.PitchGaugeView[] gauges;
    public final Button[] buttonsA;
    public final Button[] buttonsB;
    public final float ratio;

    public SelfStudyTask(SelfStudyActivity$6 owner, int count, List notes, boolean[] flags, boolean[] otherFlags, Button startButton, Button stopButton, int[] indices, TextView[] labels, Set keys, WebView webView, int[] scores, int[] counts, long[] times, Set pending, Handler handler, boolean[] enabled, int[] steps, SelfStudyActivity.PitchGaugeView[] gauges, Button[] buttonsA, Button[] buttonsB, float ratio) {
        this.owner = owner;
        this.count = count;
        this.notes = notes;
        this.flags = flags;
        this.otherFlags = otherFlags;
        this.startButton = startButton;
        this.stopButton = stopButton;
        this.indices = indices;
        this.labels = labels;
        this.keys = keys;
        this.webView = webView;
        this.scores = scores;
        this.counts = counts;
        this.times = times;
        this.pending = pending;
        this.handler = handler;
        this.enabled = enabled;
        this.steps = steps;
        this.gauges = gauges;
        this.buttonsA = buttonsA;
        this.buttonsB = buttonsB;
        this.ratio = ratio;
    }

    @Override
    public final void run() {
        // Arguments are passed by position, so the constructor and this call must keep the same
        // order. Many neighbours share a type, such as the three boolean arrays and the four int
        // arrays, and swapping two of them would still compile.
        SelfStudyActivity$6.lambda$onStart$0(this.owner, this.count, this.notes, this.flags, this.otherFlags, this.startButton, this.stopButton, this.indices, this.labels, this.keys, this.webView, this.scores, this.counts, this.times, this.pending, this.handler, this.enabled, this.steps, this.gauges, this.buttonsA, this.buttonsB, this.ratio);
    }
}
