/*
 * Routes a dialog button press to one of nine static handlers, chosen by the caseIndex fixed at
 * construction. Each instance carries the handler's owner in target and one extra argument in
 * payload. Both are stored as Object, cast back in onClick to the types that handler expects, and
 * forwarded together with the dialog and the pressed button id.
 */
package com.alsanex;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TimePicker;

import com.alsanex.photo.PhotoVerdict;

import java.util.Set;

import org.json.JSONArray;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    /**
     * Values 0 to 7 select explicit cases. Any other value, including a negative one, falls
     * through to the TeacherAssignActivity handler.
     */
    public final int caseIndex;
    public final Object target;
    public final Object payload;

    public DialogClickDispatcher(Object target, int caseIndex, Object payload) {
        this.caseIndex = caseIndex;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        // Nothing checks the casts at construction. A target or payload that does not match its
        // caseIndex, such as caseIndex 3 with a String payload, fails with ClassCastException only
        // when the button is pressed.
        switch (this.caseIndex) {
            case 0:
                PlanListCallback.applyPlan((PlanListCallback) this.target, (JSONArray) this.payload, dialogInterface, id);
                break;
            case 1:
                DetectSettingsActivity.invokeCustomTimeSigConfirm((DetectSettingsActivity) this.target, (EditText) this.payload, dialogInterface, id);
                break;
            case 2:
                PhotoOcrActivity.onSuspectRetry((PhotoOcrActivity) this.target, (PhotoVerdict.Info) this.payload, dialogInterface, id);
                break;
            case 3:
                PlanActivity.onTimeChosen((PlanActivity) this.target, (TimePicker) this.payload, dialogInterface, id);
                break;
            case 4:
                PlanActivity.onExactAlarmConfirmed((PlanActivity) this.target, (String) this.payload, dialogInterface, id);
                break;
            case 5:
                ProgressActivity.saveOrShareCardFromClick((ProgressActivity) this.target, (Bitmap) this.payload, dialogInterface, id);
                break;
            case 6:
                SelfStudyActivity.onSelectionConfirmed((SelfStudyActivity) this.target, (Set) this.payload, dialogInterface, id);
                break;
            case 7:
                SelfStudyActivity.onItemConfirmed((SelfStudyActivity) this.target, (String) this.payload, dialogInterface, id);
                break;
            default:
                TeacherAssignActivity.onManualSongConfirm((TeacherAssignActivity) this.target, (EditText) this.payload, dialogInterface, id);
                break;
        }
    }
}
