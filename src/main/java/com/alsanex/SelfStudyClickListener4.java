/*
 * Holds the exam-analysis context and forwards a click to SelfStudyActivity.onExamAnalysisClick
 * together with the clicked view.
 */
package com.alsanex;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SelfStudyClickListener4 implements android.view.View.OnClickListener {
    public final SelfStudyActivity activity;
    /**
     * Stored by reference, so if the handler fills or replaces entries, other holders of the same
     * array see the change.
     */
    public final WebView[] webViews;
    public final int index;
    public final String content;
    public final LinearLayout container;
    public final TextView titleView;
    public final TextView infoView;
    /**
     * The three counts are copied when the listener is built, so later changes in the activity do
     * not reach this listener. New totals need a new listener.
     */
    public final int correctCount;
    public final int wrongCount;
    public final int totalCount;
    public final Dialog dialog;

    public SelfStudyClickListener4(SelfStudyActivity activity, WebView[] webViews, int index, String content, LinearLayout container,
            TextView titleView, TextView infoView, int correctCount, int wrongCount, int totalCount, Dialog dialog) {
        this.activity = activity;
        this.webViews = webViews;
        this.index = index;
        this.content = content;
        this.container = container;
        this.titleView = titleView;
        this.infoView = infoView;
        this.correctCount = correctCount;
        this.wrongCount = wrongCount;
        this.totalCount = totalCount;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        SelfStudyActivity.onExamAnalysisClick(this.activity, this.webViews, this.index, this.content, this.container, this.titleView, this.infoView, this.correctCount, this.wrongCount, this.totalCount, this.dialog, view);
    }
}
