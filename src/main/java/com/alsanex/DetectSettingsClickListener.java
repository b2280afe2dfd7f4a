/*
 * Routes clicks from several DetectSettingsActivity views through one listener class, each
 * instance tied to one handler by its id. onClick hands the activity and the clicked view to the
 * static method for that id and does nothing else.
 */
package com.alsanex;

import android.view.View;

public final class DetectSettingsClickListener implements View.OnClickListener {
    public final int id;
    public final DetectSettingsActivity activity;

    public DetectSettingsClickListener(DetectSettingsActivity detectSettingsActivity, int i) {
        this.id = i;
        this.activity = detectSettingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Ids 0 to 4 map to their own handlers; any other id, not only 5, falls through to the
        // stage 3 update.
        switch (this.id) {
            case 0:
                DetectSettingsActivity.invokeFinishClick(this.activity, view);
                return;
            case 1:
                DetectSettingsActivity.invokeStartFreePracticeClick(this.activity, view);
                return;
            case 2:
                DetectSettingsActivity.invokePickAudioOnClick(this.activity, view);
                return;
            case 3:
                DetectSettingsActivity.invokeShowSearchDialog(this.activity, view);
                return;
            case 4:
                DetectSettingsActivity.invokeUpdateStage1Click(this.activity, view);
                return;
            default:
                DetectSettingsActivity.invokeUpdateStage3Click(this.activity, view);
                return;
        }
    }
}
