/*
 * Forwards a click with a stored index to SolfegeQuizActivity or SelfStudyActivity, casting the
 * generic activity field to whichever class the action code needs.
 */
package com.alsanex;

import android.view.View;

/** 静态点击转发。 */
public final class SolfegeSelfStudyClickListener implements View.OnClickListener {
    public final int action;
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final int index;

    public SolfegeSelfStudyClickListener(androidx.appcompat.app.AppCompatActivity activity, int index, int action) {
        this.action = action;
        this.activity = activity;
        this.index = index;
    }

    @Override public void onClick(View v) {
        switch (action) {
            // Codes 0 and 1 call SolfegeQuizActivity instance methods directly, 1 without the
            // view. Any other code needs a SelfStudyActivity, or the cast throws
            // ClassCastException.
            case 0:
                ((com.alsanex.SolfegeQuizActivity) activity).selectClef(index, v);
                break;
            case 1:
                ((com.alsanex.SolfegeQuizActivity) activity).onSolfegeClick(index);
                break;
            default:
                com.alsanex.SelfStudyActivity.onSessionRowClick((com.alsanex.SelfStudyActivity) activity, index, v);
                break;
        }
    }
}
