/*
 * Serves as a single Runnable type for twenty-two unrelated deferred actions across many screens,
 * each a static call taking one object. The constructor stores caseIndex and that object, and run
 * casts target to the type the chosen case needs. The pair must agree, or a ClassCastException
 * occurs when the task finally runs. The cases range over scheduler, login, dialog and display
 * steps.
 */
package com.alsanex;

import android.app.ProgressDialog;

public final class LifecycleCleanupRunnable implements Runnable {
    public final int caseIndex;
    /**
     * Held as Object because its type varies by case. It is usually the object whose method is
     * called, but it is a ProgressDialog for case 9 and a UserManager for case 19.
     */
    public final Object target;

    public LifecycleCleanupRunnable(int caseIndex, Object target) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                DetectActivity.FixedBeatScheduler.hideCountdownLayout((DetectActivity.FixedBeatScheduler) this.target);
                break;
            case 1:
                LoginActivity$1.invokeMainLambda((LoginActivity$1) this.target);
                break;
            case 2:
                LoginActivity$3.invokeWelcomeLambda((LoginActivity$3) this.target);
                break;
            case 3:
                LoginActivity$4.invokeSuccessLambda((LoginActivity$4) this.target);
                break;
            case 4:
                LoginActivity$5.invokeRoleHomeLambda((LoginActivity$5) this.target);
                break;
            case 5:
                MainActivity.PlansCallback.showLoadFailed((MainActivity.PlansCallback) this.target);
                break;
            case 6:
                PlanActivity$2.onNoPitchFound((PlanActivity$2) this.target);
                break;
            case 7:
                PlanListActivity$3.invokeUpdateSuccess((PlanListActivity$3) this.target);
                break;
            case 8:
                RecordRefActivity.SheetBridge.dispatchSheetScroll((RecordRefActivity.SheetBridge) this.target);
                break;
            case 9:
                // Unlike its neighbours, this case takes a ProgressDialog rather than an owning
                // object, so the caller must supply the dialog itself.
                SelfStudyActivity$8.showAnalyzing((ProgressDialog) this.target);
                break;
            case 10:
                TeacherAssignActivity.SongListCallback.showNoSongDialog((TeacherAssignActivity.SongListCallback) this.target);
                break;
            case 11:
                // Cases 10 and 11 both call into TeacherAssignActivity.SongListCallback but take different
                // targets: case 10 takes the TeacherAssignActivity.SongListCallback instance and case 11 takes
                // the TeacherAssignActivity.
                TeacherAssignActivity.SongListCallback.openManualInput((TeacherAssignActivity) this.target);
                break;
            case 12:
                TeacherClassDetailActivity$1.showStudentNotFound((TeacherClassDetailActivity$1) this.target);
                break;
            case 13:
                TeacherRecordingActivity$5.invokeNoFileToast((TeacherRecordingActivity$5) this.target);
                break;
            case 14:
                AudioReferenceActivity.runAnalysisFinished((AudioReferenceActivity) this.target);
                break;
            case 15:
                BluetoothConnectActivity.onScanTimeout((BluetoothConnectActivity) this.target);
                break;
            case 16:
                CountdownActivity.tickCountdown((CountdownActivity) this.target);
                break;
            case 17:
                DetectSettingsActivity.invokeResetTimeSigSuppress((DetectSettingsActivity) this.target);
                break;
            case 18:
                FreePlayAnalyzeActivity.autoStopRecording((FreePlayAnalyzeActivity) this.target);
                break;
            case 19:
                HardwareActivateActivity.sendYearlyVipActivation((UserManager) this.target);
                break;
            case 20:
                SolfegeQuizActivity.clearWrongFlashAndRender((SolfegeQuizActivity) this.target);
                break;
            default:
                // Any index above 20 or below 0 ends here, so target must then be a TunerActivity.
                TunerActivity.postDisplayUpdate((TunerActivity) this.target);
                break;
        }
    }
}
