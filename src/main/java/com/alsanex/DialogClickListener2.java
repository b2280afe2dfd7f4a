/*
 * Dialog button listener shared by eight screens. The kind picks which static handler receives the
 * target, the dialog and the pressed button or item index, so one class serves dialogs in several
 * activities.
 */
package com.alsanex;

import android.content.DialogInterface;
import android.widget.Spinner;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {

    /**
     * Its type depends on kind: PlanActivity$3 for 0, a SongListCallback for 1, a Spinner for 6,
     * otherwise an activity. It is cast only when a button is pressed.
     */
    public final Object target;
    public final int kind;

    public DialogClickListener2(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        Object obj = this.target;
        // The which value i is forwarded unchanged, and each handler decides what that button or
        // item index means.
        switch (i2) {
            case 0:
                PlanActivity$3.onCancelExit((PlanActivity$3) obj, dialogInterface, i);
                return;
            case 1:
                TeacherAssignActivity.SongListCallback.choosePhotoOcr((TeacherAssignActivity.SongListCallback) obj, dialogInterface, i);
                return;
            case 2:
                BarEvaluationReportActivity.onDialogButtonClicked((BarEvaluationReportActivity) obj, dialogInterface, i);
                return;
            case 3:
                BoxCodeReaderActivity.onNeutralClicked((BoxCodeReaderActivity) obj, dialogInterface, i);
                return;
            case 4:
                DetectActivity.onRealtimeDialogDismissed((DetectActivity) obj, dialogInterface, i);
                return;
            case 5:
                MainActivity.onNewPracticeDialogClick((MainActivity) obj, dialogInterface, i);
                return;
            case 6:
                PlanListActivity.resetSpinnerToFirst((Spinner) obj, dialogInterface, i);
                return;
            // 7 and any other kind reach this handler.
            default:
                u76d2u5b50u8054u52a8Activity.onDialogButtonClick((u76d2u5b50u8054u52a8Activity) obj, dialogInterface, i);
                return;
        }
    }
}
