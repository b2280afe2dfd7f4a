/*
 * Reports a selection dialog's dismissal to SelfStudyActivity, together with the flag array and
 * the selected set captured at construction.
 */
package com.alsanex;

import java.util.HashSet;

public final class SelfStudyDismissListener2 implements android.content.DialogInterface.OnDismissListener {
    public final SelfStudyActivity activity;

    public final boolean[] flags;

    public final java.util.Set selected;

    /**
     * Accepts only a HashSet but stores it as a Set; the same instance, not a copy, reaches the
     * handler.
     */
    public SelfStudyDismissListener2(SelfStudyActivity activity, boolean[] flags, HashSet selected) {
        this.activity = activity;
        this.flags = flags;
        this.selected = selected;
    }

    @Override
    public final void onDismiss(android.content.DialogInterface dialog) {
        SelfStudyActivity.onSelectionDialogDismiss(activity, flags, selected, dialog);
    }
}
