/*
 * Holds one object and a kind code. When run, it casts the object to the type that kind expects
 * and calls one static method on it. The runnable is shared by many screens, from login and plan
 * lists to audio analysis and scan timeouts. The pairing of kind and target type is therefore the
 * only contract between whoever builds it and this class.
 */
package com.alsanex;

public final class DeferredActionRunnable implements Runnable {
    public final int kind;

    /**
     * The runtime type must match the cast in the branch for kind. For kind 9 this is a
     * BluetoothGatt, for kind 16 a TextView array, and for kind 11 an ApiService.ApiArrayCallback
     * rather than an activity.
     */
    public final Object target;

    public DeferredActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        // Kinds 0 to 20 are explicit, 22 branches counting the default. Any other value, including
        // 21 and negatives, falls to onScanTimeout. A mismatched target throws ClassCastException
        // before the static method runs.
        switch (kind) {
            case 0:
                DetectSettingsActivity$3.invokeShowParseError(
                        (DetectSettingsActivity$3) target);
                return;
            case 1:
                LoginActivity$2.invokeRoleHomeLambda((LoginActivity$2) target);
                return;
            case 2:
                LoginActivity$3.invokeMainLambda((LoginActivity$3) target);
                return;
            case 3:
                PlanActivity$2.onParseFailed((PlanActivity$2) target);
                return;
            case 4:
                PlanListActivity$4.invokeDeleteSuccess((PlanListActivity$4) target);
                return;
            case 5:
                SelfStudyActivity$10.refreshPractice((SelfStudyActivity$10) target);
                return;
            case 6:
                SelfStudyActivity$9.refreshPractice((SelfStudyActivity$9) target);
                return;
            case 7:
                SubscriptionActivity$1.refreshStatus((SubscriptionActivity$1) target);
                return;
            case 8:
                TeacherRecordingActivity$5.invokeInvalidIdToast(
                        (TeacherRecordingActivity$5) target);
                return;
            case 9:
                // This branch and the next call the same class with different target types, a
                // BluetoothGatt here and the class instance in kind 10, so the two codes cannot be
                // swapped.
                u76d2u5b50u8054u52a8Activity$3.discoverServicesQuietly((android.bluetooth.BluetoothGatt) target);
                return;
            case 10:
                u76d2u5b50u8054u52a8Activity$3.onCharacteristicMissing((u76d2u5b50u8054u52a8Activity$3) target);
                return;
            case 11:
                ApiService.dispatchUploadRecordingEmpty((ApiService.ApiArrayCallback) target);
                return;
            case 12:
                AudioReferenceActivity.runAnalysis((AudioReferenceActivity) target);
                return;
            case 13:
                CountdownActivity.tickCountdown((CountdownActivity) target);
                return;
            case 14:
                FreePracticeActivity.speakTempoPrompt((FreePracticeActivity) target);
                return;
            case 15:
                HardwareActivateActivity.showActivateNetworkError(
                        (HardwareActivateActivity) target);
                return;
            case 16:
                SelfStudyActivity.updateTextViews((android.widget.TextView[]) target);
                return;
            case 17:
                SingScoreActivity.runAnalysis((SingScoreActivity) target);
                return;
            case 18:
                TeacherRecordingActivity.startRecordingAfterCountIn(
                        (TeacherRecordingActivity) target);
                return;
            case 19:
                TunerActivity.runListenLoop((TunerActivity) target);
                return;
            case 20:
                WifiSetupActivity.resetSearchResult((WifiSetupActivity) target);
                return;
            default:
                u76d2u5b50u8054u52a8Activity.onScanTimeout((u76d2u5b50u8054u52a8Activity) target);
                return;
        }
    }
}
