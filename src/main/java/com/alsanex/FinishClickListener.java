package com.alsanex;

import android.view.KeyEvent;
import android.view.View;

/**
 * A reusable {@link View.OnClickListener} that dispatches a click to the handler of the stored
 * target, selected by {@code mode}.
 */
public final class FinishClickListener implements View.OnClickListener {
    /** Selects which handler to call on click. */
    public final int mode;
    /**
     * The cast in onClick must match the mode, or the click throws ClassCastException rather than
     * reaching a handler.
     */
    public final KeyEvent.Callback target;

    public FinishClickListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 to 25 each name one handler, in the alphabetical run of screens below. Mode 26
        // or any other value, including negatives, reaches the Wi-Fi setup handler. A new screen
        // needs a new numbered case before the default. If the listener is created with an
        // unmatched mode, the default branch takes it and its target is cast to WifiSetupActivity.
        switch (mode) {
            case 0:
                AudioReferenceActivity.onViewClick((AudioReferenceActivity) target, view);
                break;
            case 1:
                BluetoothConnectActivity.onViewClick((BluetoothConnectActivity) target, view);
                break;
            case 2:
                EvaluationReportActivity.onViewClick((EvaluationReportActivity) target, view);
                break;
            case 3:
                FreePracticeActivity.onViewClick((FreePracticeActivity) target, view);
                break;
            case 4:
                HomeActivity.onViewClick((HomeActivity) target, view);
                break;
            case 5:
                JoinClassActivity.onViewClick((JoinClassActivity) target, view);
                break;
            case 6:
                MetronomeActivity.onViewClick((MetronomeActivity) target, view);
                break;
            case 7:
                MusicBasicsActivity.onViewClick((MusicBasicsActivity) target, view);
                break;
            case 8:
                MyScoreLibraryActivity.onViewClick((MyScoreLibraryActivity) target, view);
                break;
            case 9:
                NewMainActivity.onViewClick((NewMainActivity) target, view);
                break;
            case 10:
                OnboardingActivity.onViewClick((OnboardingActivity) target, view);
                break;
            case 11:
                PasswordResetActivity.onViewClick((PasswordResetActivity) target, view);
                break;
            case 12:
                PlanListActivity.onViewClick((PlanListActivity) target, view);
                break;
            case 13:
                // This case passes a target of another type to a second PlanListActivity handler.
                // PlanListActivity therefore owns handlers for two modes, 12 and 13.
                PlanListActivity.onBottomSheetViewClick((com.google.android.material.bottomsheet.b_2) target, view);
                break;
            case 14:
                PracticeActivity.onViewClick((PracticeActivity) target, view);
                break;
            case 15:
                PrivacyPolicyActivity.onViewClick((PrivacyPolicyActivity) target, view);
                break;
            case 16:
                ProgressActivity.onViewClick((ProgressActivity) target, view);
                break;
            case 17:
                // The target here is cast directly to View, not to an activity, before it goes to
                // the second ProgressActivity handler.
                ProgressActivity.onTargetViewClick((View) target, view);
                break;
            case 18:
                ScoreDetailActivity.onViewClick((ScoreDetailActivity) target, view);
                break;
            case 19:
                ScoreLibraryActivity.onViewClick((ScoreLibraryActivity) target, view);
                break;
            case 20:
                ScoreSelectionActivity.onViewClick((ScoreSelectionActivity) target, view);
                break;
            case 21:
                SolfegeQuizActivity.onViewClick((SolfegeQuizActivity) target, view);
                break;
            case 22:
                TeacherClassesActivity.onViewClick((TeacherClassesActivity) target, view);
                break;
            case 23:
                TeacherStudentsActivity.onViewClick((TeacherStudentsActivity) target, view);
                break;
            case 24:
                TeacherWorkbenchActivity.onViewClick((TeacherWorkbenchActivity) target, view);
                break;
            case 25:
                TunerActivity.onViewClick((TunerActivity) target, view);
                break;
            default:
                // Any mode outside 0 to 25 lands here. A mistaken mode shows up as a
                // ClassCastException unless the target happens to be a WifiSetupActivity.
                WifiSetupActivity.onViewClick((WifiSetupActivity) target, view);
                break;
        }
    }
}
