/*
 * Defers a call that carries up to three values, plus a kind that chooses the receiving handler.
 * The four-argument constructor stores its values in order as first, second and third. The
 * three-argument constructor fixes kind 9 and stores the exception in second and the labels in
 * third. Each case of run() must therefore read its slots in the order its constructor filled
 * them.
 */
package com.alsanex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;

// Hands up to three arguments to the callback selected by kind.
public final class MultiArgDispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public MultiArgDispatchRunnable(Object first, Object second, Object third, int i) {
        this.kind = i;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Example: new MultiArgDispatchRunnable(flags, labels, e) sets first = flags, second = e and
     * third = labels. Case 9 then passes third before second to showError.
     */
    public MultiArgDispatchRunnable(boolean[] flags, TextView[] textViews, Exception exception) {
        this.kind = 9;
        this.first = flags;
        this.third = textViews;
        this.second = exception;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (i) {
            case 0:
                // Case 0 has no owner object: the TextView, the Exception and the AlertDialog go
                // straight to the handler.
                DetectSettingsActivity$4.showError((TextView) first, (Exception) second, (AlertDialog) third);
                return;
            case 1:
                PlanActivity$3.onPlanResult((PlanActivity$3) first, (String) second, (PlanActivity.PracticePlan) third);
                return;
            case 2:
                SelfStudyActivity$8.onResult((SelfStudyActivity$8) first, (ProgressDialog) second, (String) third);
                return;
            case 3:
                SelfStudyActivity$9.onDataLoaded((SelfStudyActivity$9) first, (JSONArray) second, (SelfStudyActivity) third);
                return;
            case 4:
                TeacherRecordingActivity$5.handleResponse((TeacherRecordingActivity$5) first, (String) second, (String) third);
                return;
            case 5:
                TeacherWorkbenchActivity$1.onResponse((TeacherWorkbenchActivity$1) first, (String) second, (String) third);
                return;
            case 6:
                HardwareActivateActivity.onActivateResult((HardwareActivateActivity) first, (UserManager) second, (String) third);
                return;
            case 7:
                HomeActivity.onResponse((HomeActivity) first, (String) second, (String) third);
                return;
            case 8:
                // Case 8 reads the TextView array from second, whereas case 9 reads it from third.
                SelfStudyActivity.updateButtons((boolean[]) first, (TextView[]) second, (Button[]) third);
                return;
            case 9:
                SelfStudyActivity.showError((boolean[]) first, (TextView[]) third, (Exception) second);
                return;
            default:
                // Every kind above 9 or below 0 ends here.
                u76d2u5b50u8054u52a8Activity.onResponse((u76d2u5b50u8054u52a8Activity) first, (String) second, (String) third);
                return;
        }
    }
}
