/*
 * Serves as one click listener type for sixteen handlers across many screens. It stores a target
 * and an argument, both as Object, and on click passes them with the clicked view to the static
 * handler the kind selects. The constructor takes kind between target and argument. Only the casts
 * in onClick check the types, so a mismatch between kind and stored values throws
 * ClassCastException at click time, not when the listener is built.
 */
package com.alsanex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsanex.v2.model.ScoreLibrary;

import org.json.JSONObject;

public final class MultiActionClickListener4 implements View.OnClickListener {
    public final Object target;
    public final Object argument;
    public final int kind;

    public MultiActionClickListener4(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onClick(View view) {
        // In some cases the target is not an activity. Kinds 2 and 8 carry a LinearLayout, and
        // kind 11 carries an int array.
        switch (kind) {
            case 0:
                ErrorAnalysisActivity.onReviewClicked((ErrorAnalysisActivity) target, (ErrorAnalysisActivity.ErrorRecord) argument, view);
                return;
            case 1:
                u76d2u5b50u8054u52a8Activity$2.connectDevice((u76d2u5b50u8054u52a8Activity$2) target, (BluetoothDevice) argument, view);
                return;
            case 2:
                BarEvaluationReportActivity.onStage3DetailClick((LinearLayout) target, (boolean[]) argument, view);
                return;
            case 3:
                HardwareHubActivity.startCardActivity((HardwareHubActivity) target, (Class) argument, view);
                return;
            case 4:
                IndependentPracticeActivity.runRecordingStartGate((IndependentPracticeActivity) target, (Runnable) argument, view);
                return;
            case 5:
                IndependentPracticeActivity.runMainMenuText((IndependentPracticeActivity) target, (String) argument, view);
                return;
            case 6:
                MetronomeActivity.onToggleClick((MetronomeActivity) target, (TextView) argument, view);
                return;
            case 7:
                MyScoreLibraryActivity.startSelfStudy((MyScoreLibraryActivity) target, (ScoreLibrary.ScoreEntry) argument, view);
                return;
            case 8:
                MyScoreLibraryActivity.toggleSection((LinearLayout) target, (TextView) argument, view);
                return;
            case 9:
                // This case passes the argument first, the AlertDialog before the NewMainActivity,
                // unlike the other cases.
                NewMainActivity.agreePrivacyPolicy((AlertDialog) argument, (NewMainActivity) target, view);
                return;
            case 10:
                PlanListActivity.startAssignmentClicked((PlanListActivity) target, (JSONObject) argument, view);
                return;
            case 11:
                PlanListActivity.incrementTimes((int[]) target, (TextView) argument, view);
                return;
            case 12:
                PlanListActivity.incrementBpm((PlanListActivity) target, (EditText) argument, view);
                return;
            case 13:
                RecordRefActivity.onSheetEditorDialogClick((RecordRefActivity) target, (Dialog) argument, view);
                return;
            case 14:
                // Two different ScoreLibrary classes are in use. Kind 7 takes
                // com.alsanex.v2.model.ScoreLibrary.ScoreEntry, while kinds 14 and 15 take types
                // from com.alsanex.music.ScoreLibrary.
                ScoreLibraryActivity.onInstrumentTabClicked((ScoreLibraryActivity) target, (com.alsanex.music.ScoreLibrary.Instrument) argument, view);
                return;
            default:
                // Any kind above 14, or a negative one, is handled as a score card click and needs
                // a ScoreSelectionActivity target.
                ScoreSelectionActivity.onScoreCardClicked((ScoreSelectionActivity) target, (com.alsanex.music.ScoreLibrary.ScoreInfo) argument, view);
        }
    }
}
