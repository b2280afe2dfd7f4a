/*
 * Lets one View.OnClickListener class serve many controls. Each instance stores a kind number and
 * a target object, and onClick uses the kind to pick the handler that receives the target together
 * with the clicked view. The target is typed Object, so a kind paired with a target of a different
 * class throws a ClassCastException at click time, not when the listener is built.
 */
package com.alsanex;

import android.view.View;

// Routes a click to the handler selected by kind.
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Switch selector. Values 0 to 20 name specific handlers, and every other value falls to the
     * WelcomeActivity default.
     */
    public final int kind;
    public final Object target;

    /**
     * The kind comes first and the target second. Sibling listeners such as DialogClickListener
     * take the kind last.
     */
    public ClickDispatcher(int i, Object target) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object target = this.target;
        switch (i) {
            case 0:
                // Kind 0 is the only kind whose target is a TeacherClassesActivity$2 rather than
                // an activity. Kind 17 handles TeacherClassesActivity itself.
                TeacherClassesActivity$2.onViewClick((TeacherClassesActivity$2) target, view);
                return;
            case 1:
                AudioReferenceActivity.onViewClick((AudioReferenceActivity) target, view);
                return;
            case 2:
                BarEvaluationReportActivity.onViewClick((BarEvaluationReportActivity) target, view);
                return;
            case 3:
                BluetoothConnectActivity.onBackButtonClick((BluetoothConnectActivity) target, view);
                return;
            case 4:
                BoxPracticeInfoActivity.onViewClick((BoxPracticeInfoActivity) target, view);
                return;
            case 5:
                ((CountdownActivity) target).cancelCountdown(view);
                return;
            case 6:
                DetectActivity.onViewClick((DetectActivity) target, view);
                return;
            case 7:
                ErrorAnalysisActivity.onViewClick((ErrorAnalysisActivity) target, view);
                return;
            case 8:
                EvaluationReportActivity.onViewClick((EvaluationReportActivity) target, view);
                return;
            case 9:
                JoinClassActivity.onViewClick((JoinClassActivity) target, view);
                return;
            case 10:
                PlanListActivity.onViewClick((PlanListActivity) target, view);
                return;
            case 11:
                ProgressActivity.onViewClick((ProgressActivity) target, view);
                return;
            case 12:
                RecordActivity.onViewClick((RecordActivity) target, view);
                return;
            case 13:
                ScoreLibraryActivity.onViewClick((ScoreLibraryActivity) target, view);
                return;
            case 14:
                ScoreSelectionActivity.onViewClick((ScoreSelectionActivity) target, view);
                return;
            case 15:
                SingScoreActivity.onBackClick((SingScoreActivity) target, view);
                return;
            case 16:
                TeacherClassDetailActivity.onViewClick((TeacherClassDetailActivity) target, view);
                return;
            case 17:
                TeacherClassesActivity.onViewClick((TeacherClassesActivity) target, view);
                return;
            case 18:
                TeacherStudentsActivity.onViewClick((TeacherStudentsActivity) target, view);
                return;
            case 19:
                TeacherWebActivity.onViewClick((TeacherWebActivity) target, view);
                return;
            case 20:
                TunerActivity.onViewClick((TunerActivity) target, view);
                return;
            default:
                // Any kind above 20, or any negative kind, lands here and requires the target to
                // be a WelcomeActivity.
                WelcomeActivity.openLoginByPassword((WelcomeActivity) target, view);
                return;
        }
    }
}
