/*
 * Stores the activity, flag array, task array, handler, collections and views needed by
 * SelfStudyActivity's status handler. On click it passes them, with the clicked view, to
 * handleStatusClick in constructor order.
 */
package com.alsanex;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 静态点击转发。 */
public final class SelfStudyStatusClickListener implements View.OnClickListener {
    public final SelfStudyActivity activity;
    public final boolean[] flags;
    public final Runnable[] tasks;
    public final Handler handler;
    public final Set pending;
    public final List devices;
    public final List history;
    public final TextView statusView;
    public final SelfStudyActivity.PitchGaugeView gauge;
    public final Button button;

    /**
     * The HashSet and ArrayList arguments are kept as Set and List references, not copied, so
     * changes made by the handler or by their owner are seen by both.
     */
    public SelfStudyStatusClickListener(SelfStudyActivity activity, boolean[] flags, Runnable[] tasks, Handler handler, HashSet pending, ArrayList devices, ArrayList history, TextView statusView, SelfStudyActivity.PitchGaugeView gauge, Button button) {
        this.activity = activity;
        this.flags = flags;
        this.tasks = tasks;
        this.handler = handler;
        this.pending = pending;
        this.devices = devices;
        this.history = history;
        this.statusView = statusView;
        this.gauge = gauge;
        this.button = button;
    }

    @Override public void onClick(View v) {
        com.alsanex.SelfStudyActivity.handleStatusClick(activity, flags, tasks, handler, pending, devices, history, statusView, gauge, button, v);
    }
}
