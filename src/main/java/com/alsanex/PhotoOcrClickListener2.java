/*
 * Routes PhotoOcrActivity button clicks to one of four static handlers by the id given at
 * construction, passing along the activity and the clicked view.
 */
package com.alsanex;

import android.view.View;

public final class PhotoOcrClickListener2 implements View.OnClickListener {
    public final int id;
    public final PhotoOcrActivity activity;

    public PhotoOcrClickListener2(PhotoOcrActivity photoOcrActivity, int i) {
        this.id = i;
        this.activity = photoOcrActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Ids 0 to 2 are exact matches; 3 and any other id call onPublishClicked, so a wrong id
        // does not do nothing but reaches that handler.
        switch (this.id) {
            case 0:
                PhotoOcrActivity.onTakePhotoClicked(this.activity, view);
                return;
            case 1:
                PhotoOcrActivity.onScanDocClicked(this.activity, view);
                return;
            case 2:
                PhotoOcrActivity.onRetryUploadClicked(this.activity, view);
                return;
            default:
                PhotoOcrActivity.onPublishClicked(this.activity, view);
                return;
        }
    }
}
