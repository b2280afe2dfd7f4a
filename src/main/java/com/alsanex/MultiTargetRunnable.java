/*
 * Carries one deferred callback as a Runnable shared by many screens and API callbacks. The
 * constructor stores a target object, an action code and one argument. When run, the code chooses
 * a static helper, and target and argument are cast to the types that helper takes. Most cases
 * deliver a String message or a JSON result to a callback object, while a few pass views, a bitmap
 * or a pitch result, so the caller must pair each code with objects of the matching types.
 */
package com.alsanex;

public final class MultiTargetRunnable implements Runnable {
    public final int action;
    /**
     * Usually the callback or activity the helper acts on, but for action 2 it is a WebView and
     * for 11 a TextView, so its real type is known only through action.
     */
    public final Object target;
    /**
     * The single value handed to the helper. Its type also depends on action, for example a List
     * for 0, a Bitmap for 5, a JSONArray for 16, 17 and 21, and an Exception for 20.
     */
    public final Object argument;

    /**
     * Parameter order is target, action, argument, unlike the field order; new
     * MultiTargetRunnable(cb, 25, msg) later delivers msg to dispatchErrorResult with cb.
     */
    public MultiTargetRunnable(Object target, int action, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override public void run() {
        int cmd = action;
        Object arg = argument;
        Object tgt = target;
        // A code paired with objects of the wrong type is accepted at construction and throws
        // ClassCastException only here, when run executes; a null target or argument passes any
        // cast.
        switch (cmd) {
            case 0:
                com.alsanex.DetectActivity.AnalysisResultCallback.showResultToast((com.alsanex.DetectActivity.AnalysisResultCallback) tgt, (java.util.List) arg);
                break;
            case 1:
                com.alsanex.DetectSettingsActivity$3.invokeShowUploadError((com.alsanex.DetectSettingsActivity$3) tgt, (String) arg);
                break;
            case 2:
                com.alsanex.IndependentPracticeStaffClient.runPageReadyCheck((android.webkit.WebView) tgt, (com.alsanex.RhythmStaffView) arg);
                break;
            case 3:
                com.alsanex.JoinClassActivity$2.forwardError((com.alsanex.JoinClassActivity$2) tgt, (String) arg);
                break;
            case 4:
                com.alsanex.LoginActivity$4.invokeErrorLambda((com.alsanex.LoginActivity$4) tgt, (String) arg);
                break;
            case 5:
                com.alsanex.PhotoOcrActivity.CaptureCallback.forwardJpeg((com.alsanex.PhotoOcrActivity.CaptureCallback) tgt, (android.graphics.Bitmap) arg);
                break;
            case 6:
                com.alsanex.PlanActivity$2.onRefAnalyzed((com.alsanex.PlanActivity$2) tgt, (String) arg);
                break;
            case 7:
                com.alsanex.PlanListActivity$1.invokeLoadSuccess((com.alsanex.PlanListActivity$1) tgt, (org.json.JSONObject) arg);
                break;
            case 8:
                com.alsanex.PlanListActivity$3.invokeUpdateError((com.alsanex.PlanListActivity$3) tgt, (String) arg);
                break;
            case 9:
                com.alsanex.PracticeActivity$1.dispatchPitchResult((com.alsanex.PracticeActivity$1) tgt, (com.alsanex.audio.YinPitchDetector.PitchResult) arg);
                break;
            case 10:
                com.alsanex.RecordRefActivity.ReferenceListener.dispatchProgress((com.alsanex.RecordRefActivity.ReferenceListener) tgt, (String) arg);
                break;
            case 11:
                com.alsanex.SelfStudyActivity$10.showParseError((android.widget.TextView) tgt, (android.app.AlertDialog) arg);
                break;
            case 12:
                com.alsanex.SettingsActivity$1.onDeleteSuccess((com.alsanex.SettingsActivity$1) tgt, (com.alsanex.UserManager) arg);
                break;
            case 13:
                com.alsanex.TeacherAssignActivity$3.showAssignError((com.alsanex.TeacherAssignActivity$3) tgt, (String) arg);
                break;
            case 14:
                com.alsanex.TeacherClassDetailActivity$1.showAddFailure((com.alsanex.TeacherClassDetailActivity$1) tgt, (String) arg);
                break;
            case 15:
                com.alsanex.TeacherClassDetailActivity$1$1.showJoinSuccess((com.alsanex.TeacherClassDetailActivity$1$1) tgt, (String) arg);
                break;
            case 16:
                com.alsanex.TeacherClassDetailActivity$2.showLoadedStudents((com.alsanex.TeacherClassDetailActivity$2) tgt, (org.json.JSONArray) arg);
                break;
            case 17:
                com.alsanex.TeacherClassesActivity$2.handleClassesLoaded((com.alsanex.TeacherClassesActivity$2) tgt, (org.json.JSONArray) arg);
                break;
            case 18:
                com.alsanex.TeacherRecordingActivity$4.invokeOnErrorLambda((com.alsanex.TeacherRecordingActivity$4) tgt, (String) arg);
                break;
            // Codes 19 and 20 expect the same target type but differ in argument: a String for the
            // not-found toast and an Exception for the processing error.
            case 19:
                com.alsanex.TeacherRecordingActivity$5.invokeNotFoundForNameToast((com.alsanex.TeacherRecordingActivity$5) tgt, (String) arg);
                break;
            case 20:
                com.alsanex.TeacherRecordingActivity$5.invokeProcessErrorToast((com.alsanex.TeacherRecordingActivity$5) tgt, (Exception) arg);
                break;
            case 21:
                com.alsanex.TeacherStudentsActivity$1.showStudents((com.alsanex.TeacherStudentsActivity$1) tgt, (org.json.JSONArray) arg);
                break;
            case 22:
                com.alsanex.TeacherStudentsActivity$2.showCodeError((com.alsanex.TeacherStudentsActivity$2) tgt, (String) arg);
                break;
            case 23:
                com.alsanex.TeacherStudentsActivity$4$1.showReportError((com.alsanex.TeacherStudentsActivity$4$1) tgt, (String) arg);
                break;
            case 24:
                com.alsanex.u76d2u5b50u8054u52a8Activity$1.dispatchLinkedActivityFetchError((com.alsanex.u76d2u5b50u8054u52a8Activity$1) tgt, (String) arg);
                break;
            // Codes 25 to 27 route to ApiService helpers that each take a different callback
            // interface, so the target must implement the one that the chosen code casts to.
            case 25:
                com.alsanex.ApiService.dispatchErrorResult((com.alsanex.ApiService.ApiCallback) tgt, (String) arg);
                break;
            case 26:
                com.alsanex.ApiService.dispatchFreeAnalysisSuccess((com.alsanex.ApiService.ApiFreeAnalysisCallback) tgt, (org.json.JSONObject) arg);
                break;
            case 27:
                com.alsanex.ApiService.dispatchUploadRecordingFailureAlt((com.alsanex.ApiService.ApiArrayCallback) tgt, (String) arg);
                break;
            case 28:
                com.alsanex.BoxCodeReaderActivity.onLicenseRead((com.alsanex.BoxCodeReaderActivity) tgt, (com.alsanex.net.BoxHttpApi.LicenseInfo) arg);
                break;
            // Every code outside 0 to 28, including negatives, reaches this branch and casts
            // target to HardwareActivateActivity. Like code 28, it takes a LicenseInfo argument,
            // so a wrong code fails here with an exception instead of being ignored.
            default:
                com.alsanex.HardwareActivateActivity.showBoxLicenseResult((com.alsanex.HardwareActivateActivity) tgt, (com.alsanex.net.BoxHttpApi.LicenseInfo) arg);
                break;
        }
    }
}
