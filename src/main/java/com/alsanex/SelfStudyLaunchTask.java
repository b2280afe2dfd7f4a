/*
 * Captures all twenty-two values that SelfStudyActivity.runPitchTrackingLoop takes and runs that
 * loop when run() is called. Most fields are arrays, lists or sets. The final fields hold
 * references to them, so the loop and any other code holding the same objects see each other's
 * changes. Position and count are plain ints and stay as they were at construction.
 */
package com.alsanex;

import android.os.Handler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.alsanex.audio.AudioRecorder;
import com.alsanex.audio.YinPitchDetector;

import java.util.List;
import java.util.Set;

public final class SelfStudyLaunchTask implements Runnable {
    public final SelfStudyActivity activity;
    public final boolean[] flags;
    public final boolean[] doneFlags;
    public final int[] indexes;
    public final List noteList;
    public final long[] timestamps;
    public final List itemList;
    public final Set idSet;
    public final boolean[] checkedFlags;
    public final int[] counts;
    public final Handler handler;
    public final WebView webView;
    public final TextView[] textViews;
    public final YinPitchDetector pitchDetector;
    public final Set pitchSet;
    public final SelfStudyActivity.PitchGaugeView[] gaugeViews;
    public final long[] durations;
    public final int position;
    public final int count;
    public final Button[] buttons;
    public final int[] sampleIndexes;
    public final AudioRecorder recorder;

    /**
     * Stores each parameter unchanged, in the same order run() passes them on. Adding a value
     * means changing the constructor, the fields and the call together.
     */
    public SelfStudyLaunchTask(SelfStudyActivity activity, boolean[] flags, boolean[] doneFlags,
                        int[] indexes, List noteList, long[] timestamps, List itemList,
                        Set idSet, boolean[] checkedFlags, int[] counts, Handler handler,
                        WebView webView, TextView[] textViews, YinPitchDetector pitchDetector,
                        Set pitchSet, SelfStudyActivity.PitchGaugeView[] gaugeViews, long[] durations,
                        int position, int count, Button[] buttons, int[] sampleIndexes,
                        AudioRecorder recorder) {
        this.activity = activity;
        this.flags = flags;
        this.doneFlags = doneFlags;
        this.indexes = indexes;
        this.noteList = noteList;
        this.timestamps = timestamps;
        this.itemList = itemList;
        this.idSet = idSet;
        this.checkedFlags = checkedFlags;
        this.counts = counts;
        this.handler = handler;
        this.webView = webView;
        this.textViews = textViews;
        this.pitchDetector = pitchDetector;
        this.pitchSet = pitchSet;
        this.gaugeViews = gaugeViews;
        this.durations = durations;
        this.position = position;
        this.count = count;
        this.buttons = buttons;
        this.sampleIndexes = sampleIndexes;
        this.recorder = recorder;
    }

    @Override
    public void run() {
        // The argument order must match runPitchTrackingLoop exactly. Several values share a type,
        // such as the boolean arrays flags, doneFlags and checkedFlags, or the int arrays indexes,
        // counts and sampleIndexes. A swap among them would still compile.
        SelfStudyActivity.runPitchTrackingLoop(activity, flags, doneFlags, indexes, noteList,
                timestamps, itemList, idSet, checkedFlags, counts, handler,
                webView, textViews, pitchDetector, pitchSet, gaugeViews,
                durations, position, count, buttons, sampleIndexes, recorder);
    }
}
