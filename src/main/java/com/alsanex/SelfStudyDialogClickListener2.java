/*
 * Bundles the whole exam dialog state for a DialogInterface click and forwards it, with the dialog
 * and the which value, to SelfStudyActivity.onExamListDialogClick. Every field is passed straight
 * through, and the listener itself neither reads nor changes any of them.
 */
package com.alsanex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelfStudyDialogClickListener2 implements DialogInterface.OnClickListener {
    public final SelfStudyActivity activity;
    public final List questions;
    public final boolean[] answered;
    public final boolean[] correct;
    public final Button prevButton;
    public final Button nextButton;
    /**
     * currentIndex and score are int arrays held by reference. The handler can move the current
     * question or change the score in place, and every other holder of the same arrays sees the
     * new values.
     */
    public final int[] currentIndex;
    public final int[] score;
    public final WebView webView;
    public final TextView titleView;
    public final List answers;
    public final Set selected;
    public final Dialog dialog;
    public final Button[] optionButtons;
    public final Handler handler;

    public SelfStudyDialogClickListener2(SelfStudyActivity activity, ArrayList questions, boolean[] answered, boolean[] correct,
            Button prevButton, Button nextButton, int[] currentIndex, int[] score, WebView webView, TextView titleView,
            List answers, Set selected, Dialog dialog, Button[] optionButtons, Handler handler) {
        this.activity = activity;
        this.questions = questions;
        this.answered = answered;
        this.correct = correct;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
        this.currentIndex = currentIndex;
        this.score = score;
        this.webView = webView;
        this.titleView = titleView;
        this.answers = answers;
        this.selected = selected;
        this.dialog = dialog;
        this.optionButtons = optionButtons;
        this.handler = handler;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The which argument i is forwarded last, after all captured fields, so the handler can
        // tell which list entry was clicked.
        SelfStudyActivity.onExamListDialogClick(this.activity, this.questions, this.answered, this.correct, this.prevButton, this.nextButton, this.currentIndex, this.score, this.webView, this.titleView, this.answers, this.selected, this.dialog, this.optionButtons, this.handler, dialogInterface, i);
    }
}
