/*
 * Defers one callback call. A caller builds the object with a target, a kind number and one
 * argument, and when run() executes, the kind picks which static handler receives the target and
 * the argument. Both values are stored as Object, so the kind alone decides how they are cast.
 * Pairing a kind with a target or argument of another type throws a ClassCastException only when
 * run() executes, not when the object is built. All three fields are final, so an instance makes
 * the same call every time it runs.
 */
package com.alsanex;

import android.widget.TextView;

import org.json.JSONObject;

// Hands a single result argument to the callback selected by kind.
public final class ArgumentDispatchRunnable implements Runnable {
    /**
     * Selector for the switch in run(). Values 0 to 28 each name one handler, and any other value
     * selects the default branch.
     */
    public final int kind;
    /**
     * Receiver passed as the first handler argument. Its real type depends on kind: a
     * JoinClassActivity$2 for kind 0, for example, or a UserManager for kind 26.
     */
    public final Object target;
    /**
     * Value handed on as the second handler argument. Depending on kind it is a JSONObject,
     * String, Exception, PracticePlan, UserManager or TextView.
     */
    public final Object argument;

    /**
     * The kind is the middle parameter, so the call order is target, kind, argument.
     */
    public ArgumentDispatchRunnable(Object target, int i, Object argument) {
        this.kind = i;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object argument = this.argument;
        Object target = this.target;
        // Each case casts both values to the types its handler expects and returns at once, so
        // exactly one handler runs per call.
        switch (i) {
            case 0:
                JoinClassActivity$2.onResponse((JoinClassActivity$2) target, (JSONObject) argument);
                return;
            case 1:
                JoinClassActivity$3.onResponse((JoinClassActivity$3) target, (JSONObject) argument);
                return;
            case 2:
                PhotoOcrActivity.CaptureCallback.onResult((PhotoOcrActivity.CaptureCallback) target, (String) argument);
                return;
            case 3:
                PlanActivity$3.onPlanReady((PlanActivity$3) target, (PlanActivity.PracticePlan) argument);
                return;
            case 4:
                PlanListActivity$1.onResult((PlanListActivity$1) target, (String) argument);
                return;
            case 5:
                PlanListActivity$4.onResult((PlanListActivity$4) target, (String) argument);
                return;
            case 6:
                RecordRefActivity.ReferenceListener.handleResponse((RecordRefActivity.ReferenceListener) target, (String) argument);
                return;
            case 7:
                SettingsActivity$1.onResult((SettingsActivity$1) target, (String) argument);
                return;
            case 8:
                SettingsActivity$3.onResult((SettingsActivity$3) target, (String) argument);
                return;
            case 9:
                TeacherAssignActivity$3.onResponse((TeacherAssignActivity$3) target, (JSONObject) argument);
                return;
            case 10:
                TeacherClassDetailActivity$1$1.onResult((TeacherClassDetailActivity$1$1) target, (String) argument);
                return;
            case 11:
                TeacherClassDetailActivity$2.onResult((TeacherClassDetailActivity$2) target, (String) argument);
                return;
            case 12:
                TeacherClassesActivity$1.onResult((TeacherClassesActivity$1) target, (String) argument);
                return;
            case 13:
                TeacherClassesActivity$2.onResult((TeacherClassesActivity$2) target, (String) argument);
                return;
            case 14:
                TeacherRecordingActivity$4.lambda$onSuccess$0((TeacherRecordingActivity$4) target, (String) argument);
                return;
            case 15:
                TeacherRecordingActivity$5.lambda$onFailure$1((TeacherRecordingActivity$5) target, (Exception) argument);
                return;
            case 16:
                TeacherRecordingActivity$5.lambda$onResponse$0((TeacherRecordingActivity$5) target, (String) argument);
                return;
            case 17:
                TeacherStudentsActivity$1.onResult((TeacherStudentsActivity$1) target, (String) argument);
                return;
            case 18:
                TeacherWorkbenchActivity$1.onResult((TeacherWorkbenchActivity$1) target, (String) argument);
                return;
            case 19:
                TeacherWorkbenchActivity$2.onResult((TeacherWorkbenchActivity$2) target, (String) argument);
                return;
            case 20:
                u76d2u5b50u8054u52a8Activity$1.onResponse((u76d2u5b50u8054u52a8Activity$1) target, (JSONObject) argument);
                return;
            case 21:
                u76d2u5b50u8054u52a8Activity$3.onResult((u76d2u5b50u8054u52a8Activity$3) target, (String) argument);
                return;
            case 22:
                // Kinds 22 and 23 take an ApiService callback interface as the target. The
                // JSONObject form goes to notifyCallback and the String form goes to
                // notifyArrayCallback.
                ApiService.notifyCallback((ApiService.ApiCallback) target, (JSONObject) argument);
                return;
            case 23:
                ApiService.notifyArrayCallback((ApiService.ApiArrayCallback) target, (String) argument);
                return;
            case 24:
                BoxCodeReaderActivity.handleResult((BoxCodeReaderActivity) target, (String) argument);
                return;
            case 25:
                HardwareActivateActivity.showMessage((HardwareActivateActivity) target, (String) argument);
                return;
            case 26:
                // Kind 26 reverses the usual roles and makes the UserManager the target. Kind 27
                // instead passes a UserManager as the argument, with the activity as the target.
                HardwareActivateActivity.applyUserResult((UserManager) target, (String) argument);
                return;
            case 27:
                HardwareActivateActivity.onUserReady((HardwareActivateActivity) target, (UserManager) argument);
                return;
            case 28:
                HomeActivity.onResult((HomeActivity) target, (String) argument);
                return;
            default:
                // Every kind not listed above reaches this branch, so the target must then be an
                // IndependentPracticeActivity and the argument a TextView.
                IndependentPracticeActivity.updateLabel((IndependentPracticeActivity) target, (TextView) argument);
                return;
        }
    }
}
