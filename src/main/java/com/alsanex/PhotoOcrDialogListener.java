/*
 * Maps a button press in a PhotoOcrActivity dialog to its handler by caseIndex, passing the dialog
 * and button id through unchanged. Index 0 confirms a suspect result, 1 opens manual score entry,
 * and 2 handles login dismissal. 3 and 5 choose all pages or stop in the multi-page prompt, 4
 * picks the audio reference on a quota prompt, 6 fixes the last measure, and any other value
 * handles the disabled-feature prompt.
 */
package com.alsanex;

import android.content.DialogInterface;

public final class PhotoOcrDialogListener implements DialogInterface.OnClickListener {
    public final int caseIndex;
    public final PhotoOcrActivity activity;

    public PhotoOcrDialogListener(PhotoOcrActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        switch (this.caseIndex) {
            case 0:
                PhotoOcrActivity.onSuspectConfirmed(this.activity, dialogInterface, id);
                break;
            case 1:
                PhotoOcrActivity.onManualScoreClicked(this.activity, dialogInterface, id);
                break;
            case 2:
                PhotoOcrActivity.onLoginDismissed(this.activity, dialogInterface, id);
                break;
            case 3:
                PhotoOcrActivity.onMultiPageAllPages(this.activity, dialogInterface, id);
                break;
            case 4:
                PhotoOcrActivity.onQuotaAudioRefClicked(this.activity, dialogInterface, id);
                break;
            case 5:
                PhotoOcrActivity.onMultiPageStop(this.activity, dialogInterface, id);
                break;
            case 6:
                PhotoOcrActivity.onThreeExitsFixLastMeasure(this.activity, dialogInterface, id);
                break;
            default:
                PhotoOcrActivity.onFeatureDisabledShared(this.activity, dialogInterface, id);
                break;
        }
    }
}
