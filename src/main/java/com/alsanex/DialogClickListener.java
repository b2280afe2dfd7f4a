/*
 * Lets one OnClickListener class serve several dialog buttons. Each instance keeps a Dialog and a
 * kind, and onClick passes the dialog and the clicked view to the handler the kind selects.
 */
package com.alsanex;

import android.app.Dialog;
import android.view.View;

// Click listener for dialog buttons; kind selects the handler.
public final class DialogClickListener implements View.OnClickListener {
    /**
     * Kind 0 goes to PlanActivity. Kinds 1 to 3, and every other value, go to SelfStudyActivity
     * handlers.
     */
    public final int kind;
    public final Dialog dialog;

    public DialogClickListener(Dialog dialog, int i) {
        this.kind = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Dialog dialog = this.dialog;
        switch (i) {
            case 0:
                PlanActivity.onDialogButtonClick(dialog, view);
                return;
            case 1:
                SelfStudyActivity.onDialogButtonClick(dialog, view);
                return;
            case 2:
                SelfStudyActivity.lambda$showWholeSongPracticeDialog$19(dialog, view);
                return;
            case 3:
                SelfStudyActivity.lambda$showCustomBpmSearchDialog$32(dialog, view);
                return;
            default:
                // Any kind other than 0 to 3 ends here.
                SelfStudyActivity.lambda$onPagePickedByAnalysis$66(dialog, view);
                return;
        }
    }
}
