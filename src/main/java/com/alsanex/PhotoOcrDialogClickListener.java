/*
 * Handles button presses for several PhotoOcrActivity dialogs, with id choosing among six static
 * handlers. Each handler receives the activity, the dialog and the which index that
 * DialogInterface supplied.
 */
package com.alsanex;

import android.content.DialogInterface;

public final class PhotoOcrDialogClickListener implements DialogInterface.OnClickListener {
    public final int id;
    public final PhotoOcrActivity activity;

    /**
     * Unlike DialogOptionClickListener, no extra argument is stored, so a handler has only the
     * activity, the dialog and the index to work from.
     */
    public PhotoOcrDialogClickListener(PhotoOcrActivity photoOcrActivity, int i) {
        this.id = i;
        this.activity = photoOcrActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.id) {
            case 0:
                PhotoOcrActivity.onAudioRefFallbackClicked(this.activity, dialogInterface, i);
                return;
            case 1:
                PhotoOcrActivity.onLoginConfirmed(this.activity, dialogInterface, i);
                return;
            case 2:
                PhotoOcrActivity.onRetakeCloserHint(this.activity, dialogInterface, i);
                return;
            case 3:
                PhotoOcrActivity.onMultiPageFirstOnly(this.activity, dialogInterface, i);
                return;
            case 4:
                PhotoOcrActivity.onMultiPageCancelled(this.activity, dialogInterface, i);
                return;
            // Id 5 and every unmatched id call onThreeExitsRetake.
            default:
                PhotoOcrActivity.onThreeExitsRetake(this.activity, dialogInterface, i);
                return;
        }
    }
}
