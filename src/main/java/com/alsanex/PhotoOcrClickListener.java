/*
 * Routes clicks on PhotoOcrActivity controls to six handlers chosen by caseIndex: 0 the login
 * prompt, 1 the tech toggle, 2 the gallery, 3 the shared library, 4 recheck, and any other value
 * back. One class covers all these buttons, so whoever attaches it must pass the index that
 * matches the view.
 */
package com.alsanex;

import android.view.View;

public final class PhotoOcrClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final PhotoOcrActivity activity;

    public PhotoOcrClickListener(PhotoOcrActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0:
                PhotoOcrActivity.onLoginPromptClicked(this.activity, view);
                break;
            case 1:
                PhotoOcrActivity.onTechToggleClicked(this.activity, view);
                break;
            case 2:
                PhotoOcrActivity.onGalleryClicked(this.activity, view);
                break;
            case 3:
                PhotoOcrActivity.onSharedLibraryClicked(this.activity, view);
                break;
            case 4:
                PhotoOcrActivity.onRecheckClicked(this.activity, view);
                break;
            default:
                PhotoOcrActivity.onBackClicked(this.activity, view);
                break;
        }
    }
}
