/*
 * Bridges a dialog choice to one of four activities while keeping an index captured when the
 * dialog was built. The dialog and its which value are forwarded together with that index, so the
 * target method sees both the captured position and the pressed item.
 */
package com.alsanex;

import android.content.DialogInterface;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final androidx.appcompat.app.AppCompatActivity activity;

    /**
     * Fixed at construction, unlike which, which the dialog supplies on each click.
     */
    public final int index;

    public DialogChoiceListener(androidx.appcompat.app.AppCompatActivity activity, int index, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        int kind = this.kind;
        int index = this.index;
        androidx.appcompat.app.AppCompatActivity activity = this.activity;
        // Kinds 0 to 2 are explicit. Any other value assumes a SelfStudyActivity, and a mismatched
        // activity throws ClassCastException when the dialog is clicked.
        switch (kind) {
            case 0:
                PhotoOcrActivity.onContinueNextPage(
                        (PhotoOcrActivity) activity,
                        index,
                        dialog,
                        which);
                return;
            case 1:
                PlanListActivity.confirmDeletePlan(
                        (PlanListActivity) activity,
                        index,
                        dialog,
                        which);
                return;
            case 2:
                RecordRefActivity.onRippleForwardChosen(
                        (RecordRefActivity) activity,
                        index,
                        dialog,
                        which);
                return;
            default:
                SelfStudyActivity.onChoiceClick(
                        (SelfStudyActivity) activity,
                        index,
                        dialog,
                        which);
                return;
        }
    }
}
