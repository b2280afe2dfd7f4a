/*
 * A second click router for DetectSettingsActivity, with a different set of handlers from
 * DetectSettingsClickListener, so the same id means different actions in the two classes. Each
 * instance keeps one id and one activity and forwards the clicked view to the matching static
 * method.
 */
package com.alsanex;

import android.view.View;

public final class DetectSettingsSecondClickListener implements View.OnClickListener {
    public final int id;
    public final DetectSettingsActivity activity;

    public DetectSettingsSecondClickListener(DetectSettingsActivity detectSettingsActivity, int i) {
        this.id = i;
        this.activity = detectSettingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Ids 0 to 5 are matched exactly, and 6 and every other unmatched id call
        // invokeStartPracticeOnCreate. For example, id 3 here calls invokeClearReferenceClick,
        // while id 3 in DetectSettingsClickListener calls invokeShowSearchDialog.
        switch (this.id) {
            case 0:
                DetectSettingsActivity.invokeTapTempoClick(this.activity, view);
                return;
            case 1:
                DetectSettingsActivity.invokeStartPracticeClick(this.activity, view);
                return;
            case 2:
                DetectSettingsActivity.invokePickAudioClick(this.activity, view);
                return;
            case 3:
                DetectSettingsActivity.invokeClearReferenceClick(this.activity, view);
                return;
            case 4:
                DetectSettingsActivity.invokeUpdateStage2Click(this.activity, view);
                return;
            case 5:
                DetectSettingsActivity.invokeUpdateStage4Click(this.activity, view);
                return;
            default:
                DetectSettingsActivity.invokeStartPracticeOnCreate(this.activity, view);
                return;
        }
    }
}
