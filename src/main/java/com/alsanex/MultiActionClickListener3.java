/*
 * Binds a click to a handler that needs two values besides the clicked view: a target and one
 * extra argument, both stored as Object. The kind chosen at construction decides how onClick casts
 * them and which static handler receives the target, the argument and the view. Every kind
 * therefore relies on its creator passing the matching types.
 */
package com.alsanex;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alsanex.evaluation.BeatEvaluator;
import com.alsanex.v2.model.ScoreLibrary;

// Click listener carrying a target and one extra argument; kind selects the handler.
public final class MultiActionClickListener3 implements View.OnClickListener {
    public final int kind;
    /**
     * Usually the activity that owns the handler, but kind 5 stores an AlertDialog here and kind 6
     * stores an int array.
     */
    public final Object target;
    /**
     * Kind 5 stores the NewMainActivity here, the reverse of the usual activity-first order.
     */
    public final Object argument;

    public MultiActionClickListener3(Object target, int i, Object argument) {
        this.kind = i;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object argument = this.argument;
        Object target = this.target;
        switch (i) {
            case 0:
                ErrorAnalysisActivity.onCardClicked((ErrorAnalysisActivity) target, (ErrorAnalysisActivity.ErrorRecord) argument, view);
                return;
            case 1:
                BarEvaluationReportActivity.onBeatResultClick((BarEvaluationReportActivity) target, (BeatEvaluator.BeatResult) argument, view);
                return;
            case 2:
                BluetoothConnectActivity.onCommandButtonClick((BluetoothConnectActivity) target, (String) argument, view);
                return;
            case 3:
                IndependentPracticeActivity.onOptionClick((IndependentPracticeActivity) target, (String) argument, view);
                return;
            case 4:
                MyScoreLibraryActivity.startWholeSongDetect((MyScoreLibraryActivity) target, (ScoreLibrary.ScoreEntry) argument, view);
                return;
            case 5:
                NewMainActivity.declinePrivacyPolicy((AlertDialog) target, (NewMainActivity) argument, view);
                return;
            case 6:
                // Kind 6 has no activity at all: the int array and the TextView go straight to the
                // handler.
                PlanListActivity.onValueOptionClick((int[]) target, (TextView) argument, view);
                return;
            case 7:
                PlanListActivity.onInputConfirmClick((PlanListActivity) target, (EditText) argument, view);
                return;
            case 8:
                RecordRefActivity.dispatchBuildLayoutClick3((RecordRefActivity) target, (TextView) argument, view);
                return;
            case 9:
                // Two different ScoreLibrary types are in play. Kind 4 casts to
                // com.alsanex.v2.model.ScoreLibrary.ScoreEntry, while kind 9 needs
                // com.alsanex.music.ScoreLibrary.ScoreInfo, so one argument cannot serve both
                // kinds.
                ScoreLibraryActivity.onScoreCardClicked((ScoreLibraryActivity) target, (com.alsanex.music.ScoreLibrary.ScoreInfo) argument, view);
                return;
            case 10:
                SelfStudyActivity.lambda$configureWholeSongPracticeWebView$16((SelfStudyActivity) target, (WebView) argument, view);
                return;
            case 11:
                SelfStudyActivity.onTextViewClick((SelfStudyActivity) target, (TextView) argument, view);
                return;
            case 12:
                TeacherClassDetailActivity.onTextViewClick((TeacherClassDetailActivity) target, (TextView) argument, view);
                return;
            default:
                // Kinds above 12 or below 0 reach the TunerActivity handler.
                TunerActivity.onTextViewClick((TunerActivity) target, (TextView) argument, view);
                return;
        }
    }
}
