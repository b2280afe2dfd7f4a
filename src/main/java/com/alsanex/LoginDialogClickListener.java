package com.alsanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int mode;

    /**
     * Mode comes first in the parameter list, unlike the other dispatchers here, which take their
     * targets first.
     */
    public LoginDialogClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which value reaches each handler unchanged. Modes 0 to 11 are matched, and 12 or any
        // other value falls to the default handler, which takes a plain Activity.
        switch (mode) {
            case 0:
                PlanActivity$3.onDialogClick((PlanActivity$3) target, dialog, which);
                break;
            case 1:
                TeacherAssignActivity.SongListCallback.onDialogClick((TeacherAssignActivity.SongListCallback) target, dialog, which);
                break;
            case 2:
                BoxCodeReaderActivity.onDialogClick((BoxCodeReaderActivity) target, dialog, which);
                break;
            case 3:
                DetectSettingsActivity.onDialogClick((DetectSettingsActivity) target, dialog, which);
                break;
            case 4:
                FreePlayAnalyzeActivity.onDialogClick((FreePlayAnalyzeActivity) target, dialog, which);
                break;
            case 5:
                // The target for this mode must be a Runnable rather than a LoginActivity
                // instance.
                LoginActivity.onDialogClick((Runnable) target, dialog, which);
                break;
            case 6:
                PlanActivity.onDialogClick((PlanActivity) target, dialog, which);
                break;
            case 7:
                RecordRefActivity.onDialogClick((RecordRefActivity) target, dialog, which);
                break;
            case 8:
                // The target is an AlertDialog passed to a second RecordRefActivity handler, in
                // addition to the dialog that was clicked.
                RecordRefActivity.onNestedDialogClick((AlertDialog) target, dialog, which);
                break;
            case 9:
                RunLog.onDialogClick((RunLog) target, dialog, which);
                break;
            case 10:
                TeacherAssignActivity.onDialogClick((TeacherAssignActivity) target, dialog, which);
                break;
            case 11:
                TeacherRecordingActivity.onDialogClick((TeacherRecordingActivity) target, dialog, which);
                break;
            default:
                u9690u79c1u540cu610f.onDialogClick((Activity) target, dialog, which);
                break;
        }
    }
}
