/*
 * Binds one button click to SelfStudyActivity.onWebViewButtonClick with every captured value,
 * including the shared WebView array, the button and the container layout.
 */
package com.alsanex;

import android.view.View;

public final class SelfStudyButtonClickListener implements View.OnClickListener {
    public final SelfStudyActivity activity;

    /**
     * Only the array reference is stored, so entries the activity replaces after construction are
     * what the handler sees when the click fires.
     */
    public final android.webkit.WebView[] webViews;

    public final int webIndex;

    public final android.widget.Button button;

    public final int index;

    public final int count;

    public final android.widget.LinearLayout container;

    public SelfStudyButtonClickListener(SelfStudyActivity activity, android.webkit.WebView[] webViews, int webIndex, android.widget.Button button, int index, int count, android.widget.LinearLayout container) {
        this.activity = activity;
        this.webViews = webViews;
        this.webIndex = webIndex;
        this.button = button;
        this.index = index;
        this.count = count;
        this.container = container;
    }

    @Override
    public final void onClick(android.view.View view) {
        SelfStudyActivity.onWebViewButtonClick(activity, webViews, webIndex, button, index, count, container, view);
    }
}
