/*
 * Forwards a dialog dismissal to SelfStudyActivity.onPendingDialogDismiss along with state
 * captured when the dialog was built: a boolean array, an array of Runnables, a Handler and a set
 * of pending entries. The arrays and set are held by reference, so the activity and this listener
 * share them.
 */
package com.alsanex;

import android.content.DialogInterface;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

public final class SelfStudyDismissListener implements DialogInterface.OnDismissListener {
    public final SelfStudyActivity activity;
    public final boolean[] flags;
    public final Runnable[] tasks;
    public final Handler handler;
    public final Set pending;

    public SelfStudyDismissListener(SelfStudyActivity activity, boolean[] flags, Runnable[] tasks, Handler handler, HashSet pending) {
        this.activity = activity;
        this.flags = flags;
        this.tasks = tasks;
        this.handler = handler;
        this.pending = pending;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        SelfStudyActivity.onPendingDialogDismiss(this.activity, this.flags, this.tasks, this.handler, this.pending, dialogInterface);
    }
}
