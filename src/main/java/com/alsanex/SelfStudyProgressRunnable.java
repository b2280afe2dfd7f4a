/*
 * Defers one of two SelfStudyActivity$8 calls, each given the stored owner and progress dialog.
 * Kind 0 calls dismissAndRefreshNotes and any other kind calls showParseFailed.
 */
package com.alsanex;

import android.app.ProgressDialog;

public final class SelfStudyProgressRunnable implements Runnable {
    public final int kind;
    public final ProgressDialog dialog;
    public final SelfStudyActivity$8 owner;

    public SelfStudyProgressRunnable(SelfStudyActivity$8 owner, ProgressDialog dialog, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                SelfStudyActivity$8.dismissAndRefreshNotes(owner, dialog);
                return;
            default:
                SelfStudyActivity$8.showParseFailed(owner, dialog);
        }
    }
}
