/*
 * Relays a dialog button press, with a stored position, ratio and count, to RecordRefActivity:
 * insertNoteAfter for action 0 and relayInsertNoteAfter for any other code.
 */
package com.alsanex;

import android.content.DialogInterface;

/** 静态点击转发。 */
public final class RecordRefWeightDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final RecordRefActivity activity;
    public final float ratio;
    public final int count;
    public final int position;

    /**
     * Position comes before ratio and count and action comes last. All four are primitives copied
     * at construction, so later changes by the caller are not seen.
     */
    public RecordRefWeightDialogListener(RecordRefActivity activity, int position, float ratio, int count, int action) {
        this.action = action;
        this.activity = activity;
        this.position = position;
        this.ratio = ratio;
        this.count = count;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                com.alsanex.RecordRefActivity.insertNoteAfter(activity, position, ratio, count, dialog, which);
                break;
            default:
                com.alsanex.RecordRefActivity.relayInsertNoteAfter(activity, position, ratio, count, dialog, which);
                break;
        }
    }
}
