/*
 * Dispatches clicks on two MyScoreLibraryActivity buttons to their handlers by type.
 */
package com.alsanex;

public final class MyScoreLibraryClickListener implements android.view.View.OnClickListener {
    // Selects which activity handler this listener forwards to
    public final int type;
    public final MyScoreLibraryActivity activity;

    public MyScoreLibraryClickListener(MyScoreLibraryActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.type) {
            case 0:
                MyScoreLibraryActivity.onPhotoOcrClick(this.activity, view);
                return;
            // Any type other than 0 runs import, so only type 0 reaches photo OCR.
            default:
                MyScoreLibraryActivity.onImportClick(this.activity, view);
                return;
        }
    }
}
