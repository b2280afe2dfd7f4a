/*
 * Defers one of two SelfStudyActivity$8 calls on a progress dialog, each given the stored owner
 * and dialog. Kind 0 calls dismissAndRefresh and any other kind calls showNoPitchDetected.
 */
package com.alsanex;

import android.app.ProgressDialog;

public final class SelfStudyProgressTask implements Runnable {
    public final ProgressDialog dialog;
    public final int kind;
    public final SelfStudyActivity$8 owner;

    public SelfStudyProgressTask(SelfStudyActivity$8 owner, ProgressDialog dialog, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                SelfStudyActivity$8.dismissAndRefresh(owner, dialog);
                return;
            default:
                SelfStudyActivity$8.showNoPitchDetected(owner, dialog);
                return;
        }
    }
}
