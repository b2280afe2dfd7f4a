/*
 * Holds a SelfStudyActivity, a WebView array, four int indices, a dialog and a tag. On click it
 * forwards all of them, plus the clicked view, to onDialogWebViewClick.
 */
package com.alsanex;

import android.view.View;

public final class SelfStudyDialogClickListener implements View.OnClickListener {
    public final SelfStudyActivity activity;

    public final android.webkit.WebView[] webViews;

    public final int firstIndex;

    public final int secondIndex;

    public final int thirdIndex;

    public final int fourthIndex;

    public final android.app.Dialog dialog;

    public final String tag;

    public SelfStudyDialogClickListener(SelfStudyActivity activity, android.webkit.WebView[] webViews, int firstIndex, int secondIndex, int thirdIndex, int fourthIndex, android.app.Dialog dialog, String tag) {
        this.activity = activity;
        this.webViews = webViews;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.thirdIndex = thirdIndex;
        this.fourthIndex = fourthIndex;
        this.dialog = dialog;
        this.tag = tag;
    }

    /**
     * Arguments keep the constructor order, so the four indices reach the handler first to fourth.
     * Because all four are ints, reordering them here would still compile and would silently mix
     * them up.
     */
    @Override
    public final void onClick(android.view.View view) {
        SelfStudyActivity.onDialogWebViewClick(activity, webViews, firstIndex, secondIndex, thirdIndex, fourthIndex, dialog, tag, view);
    }
}
