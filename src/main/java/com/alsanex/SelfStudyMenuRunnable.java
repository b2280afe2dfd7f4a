/*
 * Defers one of two SelfStudyActivity$9 calls for the activity. Kind 0 calls showEmptySampleDialog
 * and any other kind calls showSampleLoadError.
 */
package com.alsanex;

public final class SelfStudyMenuRunnable implements Runnable {
    public final SelfStudyActivity activity;
    public final int kind;

    public SelfStudyMenuRunnable(SelfStudyActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                SelfStudyActivity$9.showEmptySampleDialog(activity);
                return;
            default:
                SelfStudyActivity$9.showSampleLoadError(activity);
        }
    }
}
