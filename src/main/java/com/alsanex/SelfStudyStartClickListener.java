/*
 * Captures the views, state holders and collaborators that SelfStudyActivity's start handler
 * needs, so a single click can call handleStartClick with all of them. Every constructor argument
 * is stored as given and passed on in the same order, followed by the clicked view. Arrays, sets
 * and lists are held by reference, so whatever handleStartClick writes into them is visible to
 * every other holder of the same objects.
 */
package com.alsanex;

import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alsanex.audio.YinPitchDetector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 静态点击转发。 */
public final class SelfStudyStartClickListener implements View.OnClickListener {
    public final SelfStudyActivity activity;
    /**
     * final fixes which array is referenced, not its elements, so the handler can still change the
     * values inside.
     */
    public final boolean[] enabled;
    public final Button button;
    public final TextView label;
    public final SelfStudyActivity.PitchGaugeView gauge;
    public final Runnable[] tasks;
    public final Handler handler;
    public final boolean[] playing;
    public final int[] sectionIndex;
    public final Set pending;
    public final int[] noteIndex;
    public final List noteList;
    public final boolean[] visible;
    public final int[] stepIndex;
    public final List history;
    public final WebView webView;
    public final boolean[] recording;
    public final List sessionList;
    public final YinPitchDetector detector;
    public final boolean[] active;
    public final LinearLayout container;
    public final ScrollView scrollView;
    /**
     * The only field that is copied rather than shared: a float fixed at construction.
     */
    public final float scrollDelay;

    /**
     * Five boolean[] and three int[] parameters sit close together; swapping two of the same type
     * still compiles but hands the wrong state to the handler.
     */
    public SelfStudyStartClickListener(SelfStudyActivity activity, boolean[] enabled, Button button, TextView label, SelfStudyActivity.PitchGaugeView gauge, Runnable[] tasks, Handler handler, boolean[] playing, int[] sectionIndex, HashSet pending, int[] noteIndex, ArrayList noteList, boolean[] visible, int[] stepIndex, ArrayList history, WebView webView, boolean[] recording, List sessionList, YinPitchDetector detector, boolean[] active, LinearLayout container, ScrollView scrollView, float scrollDelay) {
        this.activity = activity;
        this.enabled = enabled;
        this.button = button;
        this.label = label;
        this.gauge = gauge;
        this.tasks = tasks;
        this.handler = handler;
        this.playing = playing;
        this.sectionIndex = sectionIndex;
        this.pending = pending;
        this.noteIndex = noteIndex;
        this.noteList = noteList;
        this.visible = visible;
        this.stepIndex = stepIndex;
        this.history = history;
        this.webView = webView;
        this.recording = recording;
        this.sessionList = sessionList;
        this.detector = detector;
        this.active = active;
        this.container = container;
        this.scrollView = scrollView;
        this.scrollDelay = scrollDelay;
    }

    @Override public void onClick(View v) {
        com.alsanex.SelfStudyActivity.handleStartClick(activity, enabled, button, label, gauge, tasks, handler, playing, sectionIndex, pending, noteIndex, noteList, visible, stepIndex, history, webView, recording, sessionList, detector, active, container, scrollView, scrollDelay, v);
    }
}
